/*
 * Uploads a batch of stored offline orders to the server. Each order is sent as an enqueued
 * request. An accepted order is deleted from the local database, while a rejected or failed one
 * stays for a later attempt. The callbacks count successes and failures, report the running total
 * through onProgressUpdate and call onCompleted once the total equals the batch size.
 */
package com.ke51.market.task;

import com.ke51.market.bean.OfflineOrder;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;

import java.util.HashMap;
import java.util.List;

public abstract class SyncOrderTask extends Task {
    private int mCount;
    private int mFailedCount;
    private int mSucceedCount;
    private List<OfflineOrder> mListOfflineOrder;

    public SyncOrderTask(List<OfflineOrder> listOfflineOrder){
        mListOfflineOrder = listOfflineOrder;
        // The batch size is fixed at construction; with an empty list nothing is sent and
        // onCompleted is never called.
        mCount = mListOfflineOrder.size();
    }

    @Override
    public void exec() throws Exception {
        for (final OfflineOrder offlineOrder : mListOfflineOrder) {
            HashMap<String, String> map = new HashMap<>();
            map.put("order", offlineOrder.order);
            map.put("no", offlineOrder.no);
            map.put("market_id", offlineOrder.market_id);
            HttpManager.getServerApi().syncOrder(map).enqueue(new CallbackPro<BaseResult>() {
                @Override
                public void success(BaseResult httpRes) {
                    if (httpRes.isSucceed()) {
                        mSucceedCount++;
                        DaoManager.get().getOffLineOrderDao().delete(offlineOrder);
                    } else {
                        mFailedCount++;
                    }
                    onProgressUpdate(mSucceedCount+mFailedCount);
                    // For 5 orders with 4 accepted and 1 rejected, the fifth callback brings the
                    // total to 5 and calls onCompleted(4, 1).
                    if (mSucceedCount + mFailedCount == mCount) {
                        onCompleted(mSucceedCount,mFailedCount);
                    }
                }

                @Override
                public void failure(CallbackPro.ErrorType errorType, int statusCode) {
                    mFailedCount++;
                    onProgressUpdate(mSucceedCount+mFailedCount);
                    if (mSucceedCount + mFailedCount == mCount) {
                        onCompleted(mSucceedCount,mFailedCount);
                    }
                }
            });
        }
    }

    public void onProgressUpdate(int progress){

    }

    public void onCompleted(int succeedCount,int failedCount){
    }
}
