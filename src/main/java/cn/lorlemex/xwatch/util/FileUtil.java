/*
 * Downloads an image over HTTP on a new background thread, decodes it, and hands the bitmap, or
 * null on any failure, to a listener on the main thread through AppApplication.runUiThread. Each
 * call starts its own thread and shares no state with other calls.
 */
package cn.lorlemex.xwatch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lorlemex.xwatch.AppApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件/网络图片工具
 */
public class FileUtil {

    /**
     * 图片下载完成的回调, 在主线程调用; 失败时 bitmap 为 null
     */
    public interface DownloadImageListener {
        void onDownloadFinished(Bitmap bitmap);
    }

    /**
     * 在后台线程用 HTTP GET 下载图片并解码, 结果回到主线程交给 listener
     */
    public static void downloadImage(Context context, final String url, final DownloadImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // The two 15-second limits bound connecting and reading, so a dead host ends
                    // in an exception and a null result instead of a hung thread.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    // Any status other than 200 leaves bitmap null without reading the body.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        // decodeStream returns null when the bytes are not a decodable image.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final Bitmap result = bitmap;
                AppApplication.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the download still runs, but its result is dropped.
                        if (listener != null) {
                            listener.onDownloadFinished(result);
                        }
                    }
                });
            }
        }).start();
    }
}
