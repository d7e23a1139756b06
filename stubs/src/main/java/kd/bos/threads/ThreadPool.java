// Stand-in for the host platform's ThreadPool: a java.util.concurrent pool whose workers run under the RequestContext handed in with the work.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/**
 * 线程池 (thread pool). The given RequestContext is the worker thread's context while the work
 * runs, and is cleared afterwards.
 */
public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(Runnable command, RequestContext context) {
        executor.execute(() -> {
            RequestContext.set(context);
            try {
                command.run();
            } finally {
                RequestContext.set(null);
            }
        });
    }

    public <T> Future<T> submit(Callable<T> task, RequestContext context) {
        return executor.submit(() -> {
            RequestContext.set(context);
            try {
                return task.call();
            } finally {
                RequestContext.set(null);
            }
        });
    }
}
