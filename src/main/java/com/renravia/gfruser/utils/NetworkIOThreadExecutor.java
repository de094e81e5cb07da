/*
 * Wraps a fixed-size scheduled thread pool behind the AppExecutor interface and passes both
 * immediate tasks and millisecond-delayed tasks straight to it. The constructor is
 * package-private, so only code in this package can create one and choose its thread count.
 */
package com.renravia.gfruser.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求IO线程池
 */
public class NetworkIOThreadExecutor implements AppExecutor {
    /**
     * 定时线程池
     */
    private final ScheduledExecutorService mNetworkIO;

    NetworkIOThreadExecutor(int number) {
        mNetworkIO = Executors.newScheduledThreadPool(number);
    }

    @Override
    public void schedule(Runnable command, long delayInMillis) {
        mNetworkIO.schedule(command, delayInMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void execute(Runnable command) {
        mNetworkIO.execute(command);
    }
}
