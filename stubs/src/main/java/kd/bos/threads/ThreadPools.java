// Stand-in for the host platform's ThreadPools: creates named java.util.concurrent pools (daemon threads, queued work) and keeps them, so a host can wait for their work.
package kd.bos.threads;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工厂 (pool factory). Threads are daemons named "name-n", so a pool never keeps the host alive.
 */
public class ThreadPools {

    private static final List<ThreadPoolExecutor> CREATED = new CopyOnWriteArrayList<>();

    /**
     * 缓存线程池：至多 maxSize 个线程，空闲 60 秒回收，多余的任务排队
     * (up to maxSize threads, idle threads end after 60 s, extra work waits in the queue; coreSize is
     * the number of threads kept when idle).
     */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        int threads = Math.max(1, Math.max(coreSize, maxSize));
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), factory(name));
        executor.allowCoreThreadTimeOut(true);
        CREATED.add(executor);
        return new ThreadPool(executor);
    }

    /** 固定线程池 (a pool of a fixed number of threads; threads end after 60 s idle). */
    public static ThreadPool newFixedThreadPool(String name, int size) {
        return newCachedThreadPool(name, size, size);
    }

    /** 等待已建各池的工作（含其间新交的）全部结束 (waits until all work of the pools created here has ended, work handed in meanwhile included). */
    public static void awaitIdle() throws InterruptedException {
        while (CREATED.stream().anyMatch(executor -> executor.getCompletedTaskCount() < executor.getTaskCount())) {
            Thread.sleep(20L);
        }
    }

    private static ThreadFactory factory(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
