/*
 * Holds one shared instance with two executors: a pool that runs tasks in parallel, and a single
 * thread that runs tasks one after another in submission order.
 */
package com.ke51.market.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    private static final int POOL_CORE_SIZE = 2;
    private static final int POOL_MAX_SIZE = 6;
    private static TaskManager mTaskManager;
    private ThreadPoolExecutor mExecutorAsync = null;
    private ExecutorService mExecutorSync = null;

    private TaskManager() {
        // Core and maximum size are both six, so up to six tasks run at once. The unbounded queue
        // holds the rest, and idle threads are kept because core threads do not time out by
        // default.
        mExecutorAsync = new ThreadPoolExecutor(POOL_MAX_SIZE,
                POOL_MAX_SIZE, 30,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutorSync = Executors.newSingleThreadExecutor();
    }

    public static TaskManager get() {
        if (mTaskManager == null) {
            mTaskManager = new TaskManager();
        }
        return mTaskManager;
    }

    public void addTask(ThreadPoolExecutor executor, Task task) {
        executor.execute(task);
    }

    public void addTask(Task task) {
        addTask(mExecutorAsync, task);
    }
    
    public void addSyncTask(Task task) {
        mExecutorSync.execute(task);
    }

    public void removeTask(Task task) {
        // Removes a task only while it still waits in the async queue; a running task is not
        // stopped.
        mExecutorAsync.remove(task);
    }

    public ExecutorService getExecutorSync() {
        return mExecutorSync;
    }

    public ThreadPoolExecutor getExecutorAsync() {
        return mExecutorAsync;
    }
}
