/*
 * Interface for running a task either at once or after a delay given in milliseconds.
 */
package com.renravia.gfruser.utils;

/**
 * 可立即或延时执行任务的线程池
 */
public interface AppExecutor {

    void schedule(Runnable command, long delayInMillis);

    void execute(Runnable command);
}
