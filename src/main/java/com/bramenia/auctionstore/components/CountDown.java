/*
 * Drives a send-verification-code button. A click reads the mobile number through GetMobile and,
 * if it has 11 characters, disables the button and calls OnSend. The sender calls the OnEnd it
 * receives to start a 60-second countdown on the button label, and the countdown's finish restores
 * the button. setClick and setMobile must both be called before the button is clicked.
 */
package com.bramenia.auctionstore.components;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.bramenia.auctionstore.AppContext;
import com.bramenia.auctionstore.utils.ToastUtil;

public class CountDown implements View.OnClickListener {
    AppCompatButton btn;
    OnSend onSend;
    CountDownTimer timer;
    GetMobile getMobile;

    /**
     * Only stores the button; no click listener is attached until setClick runs.
     */
    public CountDown(AppCompatButton btn){
        this.btn = btn;
    }

    public void setClick(OnSend onSend){
        this.onSend = onSend;
        this.btn.setOnClickListener(this);
    }

    public void setMobile(GetMobile getMobile){
        this.getMobile = getMobile;
    }

    public void startTimer(){
        // Ticks once a second for 60 seconds; each call creates a new timer, so a previous one is
        // not stopped here.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the whole seconds left, for example 59999 ms gives "59秒".
                btn.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                btn.setText("发送验证码");
                btn.setEnabled(true);
            }
        };

        timer.start();
    }

    public void cancel(){
        if (timer == null){
            return;
        }

        // CountDownTimer.cancel does not run onFinish, so the button keeps its last label and
        // enabled state.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {
        Log.i("COUNT_DOWN", "CLICK " + getMobile.getMobile().length() );
        if (getMobile.getMobile().length() == 11){
            // Disabled before sending so repeat clicks cannot fire a second send; only onFinish
            // enables it again, which needs OnEnd to be called.
            btn.setEnabled(false);
            onSend.send(()->{
                startTimer();
            });
        }
        else {
            ToastUtil.show(AppContext.shared(), "请输入11位手机号码");
        }
    }

    public interface OnSend {
        void send(OnEnd onEnd);
    }

    public interface OnEnd{
        void end();
    }

    public interface GetMobile{
        String getMobile();
    }
}
