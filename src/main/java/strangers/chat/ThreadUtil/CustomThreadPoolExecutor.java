package strangers.chat.ThreadUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's worker pool: a fixed number of threads, none of them the UI thread, so every task
 * handed in here must post its view changes back with runOnUiThread or a Handler.
 */
public class CustomThreadPoolExecutor extends ScheduledThreadPoolExecutor {

    public CustomThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    /**
     * Runs the task on the pool and blocks the calling thread until it ends. The result is
     * returned as whatever type the caller assigns it to, so a result of another type fails with
     * a ClassCastException at the caller. An exception thrown by the task comes back wrapped in
     * an ExecutionException.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeAndWait(Callable<?> task) throws Exception {
        return (T) submit(task).get();
    }

    /**
     * Fire-and-forget: the result and any exception of the task are dropped.
     */
    public void execute(Callable<?> task) {
        submit(task);
    }

    public void submitTaskAndLeave(Runnable task) {
        execute(task);
    }

    /**
     * Runs the task once, delayMs milliseconds from now.
     */
    public void scheduleTaskAndLeave(Runnable task, long delayMs) {
        schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
