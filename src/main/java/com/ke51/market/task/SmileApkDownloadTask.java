/*
 * Downloads an installer package. It first asks the server for a download address, keeping a
 * built-in one when the reply's address is empty. It then starts a DownLoadTask and maps its
 * callbacks to the abstract loading, failed and succeed methods. mState tracks the current stage,
 * so callers can ask whether a download is in progress.
 */
package com.ke51.market.task;

import android.text.TextUtils;

import com.ke51.market.Constant;
import com.ke51.market.bean.result.SmileApkDownloadUrlResult;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.util.DownloadUtil;

import java.util.HashMap;

public abstract class SmileApkDownloadTask extends Task {

    private final int STATE_READY = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_SUCCEED = 2;
    private final int STATE_FAILED = 3;

    private int mState = STATE_READY;
    private String mUrl = Constant.SMILE_APK_DOWNLOAD_URL;
    private boolean mCover;

    @Override
    public void exec() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        SmileApkDownloadUrlResult result = HttpManager.getServerApi().getSmileApkDownloadUrl(map).execute().body();
        // Without a successful reply no download starts, and failed is called.
        if (result == null || !result.isSucceed()) {
            mState = STATE_FAILED;
            failed("获取下载地址失败");
            return;
        }

        if (!TextUtils.isEmpty(result.url)) mUrl = result.url;
        // mCover is passed through to the download, so setCover has to be called before exec.
        DownLoadTask downLoadTask = new DownLoadTask(mUrl, "download_market", mCover, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String apkPath) {
                mState = STATE_SUCCEED;
                succeed(apkPath);
            }

            @Override
            public void onDownloading(int progress) {
                mState = STATE_LOADING;
                loading(progress);
            }

            @Override
            public void onDownloadFailed(String e) {
                mState = STATE_FAILED;
                failed(e);
            }
        });
        // Called directly rather than through TaskManager.
        downLoadTask.run();
    }

    /**
     * True only after a progress report and before success or failure.
     */
    public boolean isLoading(){
        return mState == STATE_LOADING;
    }

    public void setCover(boolean cover) {
        mCover = cover;
    }

    public abstract void loading(int progress);

    public abstract void failed(String msg);

    public abstract void succeed(String path);
}
