/*
 * Builds three shared executors once, in the static block, and makes the serial one the default.
 * On HONEYCOMB and later, SERIAL_EXECUTOR is a SerialExecutor that queues tasks and hands one at a
 * time to THREAD_POOL_EXECUTOR, so tasks run in submission order but possibly on different
 * threads. Before HONEYCOMB it is a single-thread executor. THREAD_POOL_EXECUTOR is bounded and
 * drops its oldest queued task when full. FIXED_THREAD_EXECUTOR runs up to two tasks at once.
 */
package com.xy.superbooster.util;

import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步任务所用的执行器:
 * <ul>
 * <li>线性执行器, HONEYCOMB及以后按顺序把任务交给线程池执行, 之前为单线程执行器</li>
 * <li>线程池执行器, 队列满时丢弃最旧的任务</li>
 * <li>固定两个线程的线程池</li>
 * </ul>
 */
public abstract class AsyncTask<Params, Progress, Result> {

    // CPU核心数
    private static final int CPU_COUNT;
    // 核心线程数 ： CPU核心数 + 1
    private static final int CORE_POOL_SIZE;
    // 最大线程数 ： CPU核心数 * 2 + 1
    private static final int MAXIMUM_POOL_SIZE;
    // 空闲线程保持时间（秒）
    private static final int KEEP_ALIVE = 1;
    // 线程工厂
    private static final ThreadFactory THREAD_FACTORY;
    // 轮循队列
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE;

    //线性执行异步任务
    public static final Executor SERIAL_EXECUTOR;
    //并行执行异步任务，固定线程池
    public static final Executor FIXED_THREAD_EXECUTOR;
    public static final Executor THREAD_POOL_EXECUTOR;
    // 默认线程池执行程序
    private static volatile Executor sDefaultExecutor;


    static {
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        // With 4 available processors, the pool keeps 5 core threads and grows to at most 9.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        THREAD_FACTORY = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            public Thread newThread(Runnable runnable) {
                // All three executors share this one factory, so the number in the thread name
                // counts threads across every pool.
                return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
            }
        };

        // Holds at most 10 waiting tasks. ThreadPoolExecutor adds threads beyond the core count
        // only once this queue is full, and past the maximum the DiscardOldestPolicy drops the
        // task at the head of the queue to admit the new one.
        POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);
        // SerialExecutor only touches THREAD_POOL_EXECUTOR when a task is scheduled, so building
        // it before that pool in this block does no harm.
        SERIAL_EXECUTOR = isHoneycombOrLater() ? new SerialExecutor() : Executors.newSingleThreadExecutor(THREAD_FACTORY);
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.DiscardOldestPolicy());
        FIXED_THREAD_EXECUTOR = Executors.newFixedThreadPool(2, THREAD_FACTORY);
        sDefaultExecutor = SERIAL_EXECUTOR;

    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public enum Status {
        /*
        * 表明，任务等待执行.
        * */
        PENDING,
        /**
         * 表明，任务正在执行
         */
        RUNNING,
        /**
         * 表明已经完成
         */
        FINISHED
    }

    /*
    * 默认线性执行器
    * */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
        Runnable mActive;

        /**
         * Takes the next wrapped task and submits it to the pool. mActive becomes null when the
         * deque is empty, and that null marks the executor as idle.
         */
        protected synchronized void scheduleNext() {
            if ((this.mActive = this.mTasks.poll()) != null)
                THREAD_POOL_EXECUTOR.execute(this.mActive);
        }

        public synchronized void execute(final Runnable command) {

            this.mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        command.run();
                    } finally {
                        // Sits in finally so the chain still advances when the command throws.
                        SerialExecutor.this.scheduleNext();
                    }
                }
            });
            // Starts the chain only when idle. Otherwise the running task's finally block picks
            // this task up later.
            if (this.mActive == null)
                scheduleNext();
        }
    }

}
