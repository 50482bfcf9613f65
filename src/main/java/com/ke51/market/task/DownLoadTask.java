/*
 * Fetches a file from a URL into a folder under external storage. The file name is the text after
 * the URL's last slash. Unless overwriting is requested, a file with that name already in the
 * folder is reported to the listener by its full path instead of being downloaded again.
 */
package com.ke51.market.task;

import android.os.Environment;
import android.text.TextUtils;

import com.ke51.market.util.DownloadUtil;

import java.io.File;
import java.io.IOException;

public class DownLoadTask extends Task {

    private String mUrl;
    private String mSaveDir;
    private boolean mCover;
    /**
     * Gets the success callback directly when an existing file is reused, and is handed to
     * DownloadUtil otherwise.
     */
    private final DownloadUtil.OnDownloadListener mDownloadListener;

    public DownLoadTask(String url, boolean mCover, DownloadUtil.OnDownloadListener listener) {
        // Uses download_market as the folder under external storage.
        this(url, "download_market", mCover, listener);
    }

    public DownLoadTask(String mUrl, String mSaveDir, boolean mCover, DownloadUtil.OnDownloadListener mDownloadListener) {
        this.mUrl = mUrl;
        this.mSaveDir = mSaveDir;
        this.mCover = mCover;
        this.mDownloadListener = mDownloadListener;
    }

    @Override
    public void exec() throws Exception {

        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        // E.g. a URL ending in /apk/shop.apk gives shop.apk, while a URL ending in a slash gives
        // an empty name and the IOException below.
        String fileName = getNameFromUrl(mUrl);

        if (TextUtils.isEmpty(fileName)) {
            throw new IOException("下载地址有误：" + mUrl);
        }

        File dir = new File(Environment.getExternalStorageDirectory(), mSaveDir);

        if (!dir.exists()) {
            boolean res = dir.mkdir();

            if (!res) {
                error("创建缓存目录失败,请检查文件读取权限");
            }
        }

        // With mCover true the download always runs, even if the file exists.
        if (!mCover && isExistFile(mSaveDir, fileName)) {
            mDownloadListener.onDownloadSuccess(
                    Environment.getExternalStorageDirectory().getPath()
                            + "/" + mSaveDir + "/" + fileName);
        } else {
            DownloadUtil.get().download(mUrl, mSaveDir, mDownloadListener);
        }
    }

    public boolean isExistFile(String dirName, String fileName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), dirName);

        if (!file.exists()) {
            return false;
        }

        // list returns null when the path is not a directory or cannot be read, which is treated
        // as no match.
        String[] files = file.list();
        if (files == null) {
            return false;
        }

        for (String one : files) {
            if (one.equals(fileName)) {
                return true;
            }
        }

        return false;
    }

    private String getNameFromUrl(String url) {
        String name = "";
        try {
            name = url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
        }

        return name;
    }

    /**
     * Affects only later exec calls.
     */
    public void setCover(boolean cover) {
        mCover = cover;
    }
}
