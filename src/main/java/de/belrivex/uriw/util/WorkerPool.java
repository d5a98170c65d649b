package de.belrivex.uriw.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A single pool of at most 20 threads. Further tasks wait in an unbounded FIFO queue, so submit
 * never blocks the caller.
 */
public class WorkerPool {

    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static final WorkerPool sInstance = new WorkerPool();
    private final BlockingQueue<Runnable> mDecodeWorkQueue;
    private final ThreadPoolExecutor mDecodeThreadPool;


    private WorkerPool() {
        // Instantiates the queue of Runnables as a LinkedBlockingQueue
        mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();

        // Creates a thread pool manager; with an unbounded queue it never grows past its core size,
        // so the core is the max and idle threads end after the keep-alive time
        mDecodeThreadPool = new ThreadPoolExecutor(
                20,       // Core pool size
                20,       // Max pool size
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue);
        mDecodeThreadPool.allowCoreThreadTimeOut(true);
    }

    public static void submit(Runnable t) {
        sInstance.mDecodeThreadPool.execute(t);
    }

}
