/*
 * Receives a task's outcome, which Task.run posts on the main thread.
 */
package com.ke51.market.task;

public interface TaskListener {
    void onSucceed();

    void onFailed(String msg);
}
