/*
 * Downloads one URL with OkHttp into a downloads folder on external storage, reporting progress
 * through ProgressListener. build makes an instance; start stores the URL and listener, creates a
 * main-thread Handler and enqueues the request. onComplete streams the body to the file on
 * OkHttp's callback thread, posting update and success to the main thread, while error is called
 * directly on the thread that hit the problem. After a completed copy, the URL and saved path are
 * recorded through PreferencesUtil. destroy needs start to have run first, since the Handler is
 * created there.
 */
package com.bramenia.auctionstore.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bramenia.auctionstore.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadUtil {

    public static final String TAG = "DownloadUtil";
    String mUrl;
    String mAbsSavedUrl;
    ProgressListener progressListener;
    String mSaveDir = "downloads";
    private Handler mhander;

    private DownloadUtil() { }

    public static DownloadUtil build() {
        return new DownloadUtil();
    }

    public interface ProgressListener {
        void error();
        void update(long current, long total, int percent);
        void success();
    }

    public void start(String url, ProgressListener listener) {
        mUrl = url;
        progressListener = listener;
        // Bound to the main looper so posted progress callbacks can touch views.
        mhander = new Handler(Looper.getMainLooper());
        run();
    }

    public void destroy() {
        // Drops every progress or success callback still waiting in the queue.
        mhander.removeCallbacksAndMessages(null);
    }

    private void run() {
        Request request = new Request.Builder().url(mUrl).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressListener.error();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response outside the 2xx range is closed here because its body is never read.
                if (response.isSuccessful()) {
                    onComplete(response.body());
                } else {
                    response.close();
                    progressListener.error();
                }
            }
        });
    }

    /**
     * Joins the save directory and the URL's last path segment, adding a slash only when the
     * directory lacks one; null means external storage is not mounted.
     */
    public String getAbsUrl () {
        String dir = getSaveDir(mSaveDir);
        if (dir == null) {
            return null;
        }
        String name = getNameFromUrl();
        if (dir.endsWith("/")) {
            return dir + name;
        }
        return dir + "/" + name;
    }

    private void onComplete(ResponseBody body) {
        mAbsSavedUrl = getAbsUrl();
        if (mAbsSavedUrl == null) {
            progressListener.error();
            ToastUtil.show(AppContext.shared(), "获取地址错误");
            return;
        }
        long total;
        InputStream inputStream = null;
        byte[] buf = new byte[1024 * 5];
        int len;
        FileOutputStream fileOutputStream = null;
        long current = 0;
        try {
            File file = new File(mAbsSavedUrl);
            // The size reported with the response is the denominator for the percent passed to
            // update.
            total = body.contentLength();
            inputStream = body.byteStream();
            fileOutputStream = new FileOutputStream(file);
            while ((len = inputStream.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                current += len;
                // A copy of current is taken because the lambda posted to the main thread can only
                // capture an effectively final value.
                long _current = current;
                // Percent is current/total rounded, e.g. 2560 of 10240 bytes gives 25.
                mhander.post(() -> progressListener.update(_current, total, (int) Math.round(_current * 1.0 / total * 100)));
            }
            // success is posted before the saved path is recorded and before the stream is
            // flushed; both streams are closed in the finally block.
            mhander.post(() -> progressListener.success());
            PreferencesUtil.getInstance(AppContext.shared()).setDownloadUrl(mUrl, mAbsSavedUrl);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            progressListener.error();
        } catch (IOException e) {
            e.printStackTrace();
            progressListener.error();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getNameFromUrl() {
        // The file name is the text after the last slash, e.g. a URL ending in /files/app.apk
        // saves as app.apk.
        String[] split = mUrl.split("/");
        return split[split.length - 1];
    }

    private String getSaveDir(String saveDir) {
        // Only mounted external storage yields a directory; otherwise null makes onComplete report
        // an error and show a toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.i(TAG, "full path:" + saveDir);
            File file = new File(Environment.getExternalStorageDirectory() + "/" + saveDir);
            file.mkdirs();
            if (!file.mkdirs()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String absolutePath = file.getAbsolutePath();
            Log.i(TAG, "" + absolutePath);
            return absolutePath;
        } else {
            return null;
        }
    }
}
