/*
 * Downloads a URL to a file through one shared OkHttp client, with a 10 s connect and 60 s read
 * timeout. Bytes go first to a ".tmp" file. Only after the whole body is written is the tmp file
 * renamed to the final name, replacing any older file of that name. The listener gets a failure
 * message, or progress updates followed by one final 100 and then success. Every exit path closes
 * the response.
 */
package com.ke51.market.util;

import android.os.Environment;

import com.ke51.market.net.http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 描述：文件下载（okhttp）
 * download() saves the url's file under the external storage folder saveDir, named after the text
 * behind the url's last slash, and reports progress in percent on okhttp's worker thread.
 */
public class DownloadUtil {

    private static DownloadUtil downloadUtil;
    private final OkHttpClient okHttpClient;

    public static DownloadUtil get() {
        if (downloadUtil == null) {
            downloadUtil = new DownloadUtil();
        }
        return downloadUtil;
    }

    private DownloadUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * @param url      下载地址
     * @param saveDir  外部存储下的保存目录
     * @param listener 下载监听
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        // Only the request goes to the address HttpManager.local returns; the saved file name
        // still comes from the url as passed.
        Request request = new Request.Builder().url(HttpManager.local(url)).build();
        // enqueue returns at once, so download() does not block, and every listener call comes
        // later from OkHttp's callback.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed("下载失败：" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx reply is reported with its status code, e.g. "下载失败：404", and nothing
                // is written to disk.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed("下载失败：" + response.code());
                    return;
                }
                ResponseBody body = response.body();
                InputStream is = null;
                FileOutputStream fos = null;
                File file = null;
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                    // mkdirs may fail when storage is missing or not writable; the exception turns
                    // that into an onDownloadFailed message.
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IOException("创建目录失败：" + dir.getPath());
                    }
                    file = new File(dir, getNameFromUrl(url));
                    // 先写临时文件，完整下载后再改名，避免留下半个文件被当成已下载
                    File tmp = new File(dir, file.getName() + ".tmp");
                    is = body.byteStream();
                    fos = new FileOutputStream(tmp);
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported until the final 100.
                    long total = body.contentLength();
                    long sum = 0;
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // The product is computed in long, so large files do not overflow;
                            // 5,000,000 of 20,000,000 bytes gives 25.
                            int progress = (int) (sum * 100 / total);
                            // Progress is reported only when the percentage changes, so the
                            // listener gets at most 101 progress calls however small the chunks
                            // are.
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloading(progress);
                            }
                        }
                    }
                    fos.flush();
                    // The stream is closed before the rename so that every byte is on disk.
                    // Setting fos to null keeps finally from closing it twice.
                    fos.close();
                    fos = null;
                    // An older file of the same name is deleted first, because renameTo may not
                    // replace an existing target.
                    if (file.exists() && !file.delete()) {
                        throw new IOException("无法覆盖文件：" + file.getPath());
                    }
                    if (!tmp.renameTo(file)) {
                        throw new IOException("保存文件失败：" + file.getPath());
                    }
                    // This makes sure the listener always sees 100 before success, including when
                    // the length was unknown.
                    if (lastProgress != 100) {
                        listener.onDownloading(100);
                    }
                    listener.onDownloadSuccess(file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onDownloadFailed("下载失败：" + e.getMessage());
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (IOException ignored) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (IOException ignored) {
                    }
                    response.close();
                }
            }
        });
    }

    /**
     * 与 DownLoadTask 相同：最后一个斜杠后的文本，这样它能认出已下载的文件
     */
    private static String getNameFromUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Its methods are called on OkHttp's callback thread, so an implementation that touches views
     * must post to the main thread.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功，apkPath 为保存的文件路径
         */
        void onDownloadSuccess(String apkPath);

        /**
         * 下载进度（0-100）
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(String e);
    }
}
