/*
 * Starts an AsyncTask on the shared thread-pool executor, so several tasks can run at once instead
 * of one after another.
 */
package com.quavetia.app.base.zxingm.common;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public class AsyncTaskRunner {

    /***
     *
     * @param task 保证 AsyncTask 运行到多线程池中，而不是默认的单例线程池
     */
    @SuppressLint("NewApi")
    public static void execAsync(AsyncTask<?, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
