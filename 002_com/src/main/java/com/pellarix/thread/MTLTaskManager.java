package com.pellarix.thread;

import com.pellarix.logging.MTLLog;
import com.pellarix.logging.MTLLogManager;
import com.pellarix.logging.MTLSeverity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs {@link MTLTask}s in background (daemon) threads. Every task gets a thread
 * of its own, so a task running until cancelled never holds up another.
 * A task is contained from {@link #addTask(MTLTask)} until it ends or is cancelled.
 */
public final class MTLTaskManager
{
    private static final Object LOCK = new Object();
    private static final Map<MTLTask, TaskFuture> mTasks = new HashMap<MTLTask, TaskFuture>();
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool(new TaskThreadFactory());

    // ---- Init ----------------------------------------------

    private MTLTaskManager()
    {
    }

    // ---- Methods -------------------------------------------

    /**
     * Start the task. A task that is already queued or running is not started again.
     * @param task the task to run
     */
    public static void addTask(MTLTask task)
    {
        synchronized (LOCK)
        {
            if (!mTasks.containsKey(task))
            {
                TaskFuture future = new TaskFuture(task);
                mTasks.put(task, future);
                mExecutor.execute(future);
            }
        }
    }

    /**
     * Cancel the task: a queued task never runs, a running one is interrupted.
     * Unknown or ended tasks are ignored.
     * @param task the task to cancel
     */
    public static void cancelTask(MTLTask task)
    {
        TaskFuture future;
        synchronized (LOCK)
        {
            future = mTasks.remove(task);
        }
        if (future != null)
        {
            future.cancel(true);
        }
    }

    /**
     * @param task the task to look for
     * @return true if the task is queued or running
     */
    public static boolean contains(MTLTask task)
    {
        synchronized (LOCK)
        {
            return mTasks.containsKey(task);
        }
    }

    // ---- Local Classes -------------------------------------

    /**
     * One run of a task; when it ends it leaves the manager and reports a crash to the log.
     */
    private static final class TaskFuture extends FutureTask<Object>
    {
        private final MTLTask mTask;

        TaskFuture(final MTLTask task)
        {
            super(new Runnable()
            {
                public void run()
                {
                    Thread thread = Thread.currentThread();
                    String threadName = thread.getName();
                    thread.setName(threadName + " " + task);
                    thread.setPriority(task.getPriority() == MTLTask.Value.LOW ? Thread.MIN_PRIORITY : Thread.NORM_PRIORITY);
                    try
                    {
                        task.getRunnable().run();
                    }
                    finally
                    {
                        thread.setName(threadName);
                        thread.setPriority(Thread.NORM_PRIORITY);
                    }
                }
            }, null);
            mTask = task;
        }

        @Override
        protected void done()
        {
            synchronized (LOCK)
            {
                mTasks.remove(mTask, this);
            }
            try
            {
                get();
            }
            catch (CancellationException ex)
            {
                // cancelled by cancelTask
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
            catch (ExecutionException ex)
            {
                MTLLog log = MTLLogManager.createLogManager().getDefaultLog();
                if (log != null && mTask.getSignature() != null)
                {
                    log.logEx(MTLSeverity.ERROR, mTask.getSignature(), "Task crashed", ex.getCause());
                }
                else if (log != null)
                {
                    log.logEx(MTLSeverity.ERROR, "Task " + mTask + " crashed", ex.getCause());
                }
                else
                {
                    ex.getCause().printStackTrace();
                }
            }
        }
    }

    private static final class TaskThreadFactory implements ThreadFactory
    {
        private final AtomicInteger mCount = new AtomicInteger();

        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable, "MTLTask-" + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
