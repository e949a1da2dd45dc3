/*
 * Scans a QR code with the back camera and returns the text to the caller. initViews sets up the
 * reader with this activity as listener, while onResume and onPause start and stop the camera in
 * step with the lifecycle. The first text read is kept and decoding is switched off. The activity
 * then finishes with result code 2 and the text in the resultCode extra.
 */
package com.bramenia.auctionstore.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.util.Log;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.bramenia.auctionstore.R;
import com.bramenia.auctionstore.base.BaseActivity;
import com.bramenia.auctionstore.utils.CommonUtil;

public class QRCodeDecoder extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {
    QRCodeReaderView qrCodeReaderView;
    String resultCode;

    @Override
    protected void initViews() {
        super.initViews();

        qrCodeReaderView = findViewById(R.id.qrdecoderview);

        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        // Refocuses every 2000 ms, and the torch stays on while scanning.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setTorchEnabled(true);
        qrCodeReaderView.setBackCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Keeps only the first read, because later callbacks before finish takes effect then do
        // nothing. An empty decoded text would not set this guard.
        if(CommonUtil.isEmptyString(resultCode)) {
            resultCode = text;
            qrCodeReaderView.setQRDecodingEnabled(false);
            Intent intent = new Intent();
            intent.putExtra("resultCode", resultCode);
            setResult(2, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        qrCodeReaderView.startCamera();

        Log.i(TAG, "start camera");

    }

    @Override
    protected void onPause() {
        super.onPause();
        qrCodeReaderView.stopCamera();
    }

    @Override
    protected boolean isShowBackIcon() {
        return true;
    }

    @Override
    public int getViewLayout() {
        return R.layout.activity_qrcode_decoder;
    }
}
