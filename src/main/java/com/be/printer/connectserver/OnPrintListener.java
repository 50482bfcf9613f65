package com.be.printer.connectserver;

/**
 * 打印结果回调
 * <br> The connection services call it once per written copy (isSuc true, info "") and once for
 * each connect or write failure (isSuc false, info is the message to show the cashier). It is
 * called on the service's own thread, never on the main thread.
 */
public interface OnPrintListener {

    /**
     * @param isSuc 是否打印成功
     * @param info  失败原因；成功时为空字符串
     */
    void onPrintCompleted(boolean isSuc, String info);
}
