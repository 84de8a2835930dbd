/*
 * Runs tasks through the static MTLTaskManager, using latches to hold each task at a known point.
 * The first test keeps a task blocked to see it listed while running, then releases it and waits
 * for its removal; the second cancels a sleeping task and expects it removed at once and
 * interrupted.
 */
package com.pellarix.thread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellarix.common.env.Signature;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MTLTaskManagerTest
{
    /**
     * One signature serves every task in both tests.
     */
    private static final Signature SIGNATURE = Signature.createSignature("test", "test task");

    @Test
    public void addedTaskRunsAndLeavesWhenDone() throws Exception
    {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        MTLTask task = MTLTaskFactory.makeTask(new Runnable()
        {
            public void run()
            {
                started.countDown();
                try
                {
                    // Blocking here keeps the task running while the test checks that the manager
                    // still lists it.
                    release.await();
                }
                catch (InterruptedException ex)
                {
                    // ends the task
                }
            }
        }, SIGNATURE, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);

        MTLTaskManager.addTask(task);
        // Waiting for the start means contains is not checked before the task begins; the 5 second
        // bound fails the test instead of hanging it.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        assertTrue(MTLTaskManager.contains(task));
        release.countDown();
        // The task leaves the manager some time after run returns, so the test polls.
        waitUntilGone(task);
        assertFalse(MTLTaskManager.contains(task));
    }

    @Test
    public void cancelInterruptsRunningTask() throws Exception
    {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        MTLTask task = MTLTaskFactory.makeTask(new Runnable()
        {
            public void run()
            {
                started.countDown();
                try
                {
                    // The 60 second sleep ends early only through the interrupt that cancelTask is
                    // expected to send.
                    Thread.sleep(60000);
                }
                catch (InterruptedException ex)
                {
                    interrupted.countDown();
                }
            }
        }, SIGNATURE, MTLTask.Value.INFINITE, MTLTask.Value.LOW);

        MTLTaskManager.addTask(task);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        MTLTaskManager.cancelTask(task);
        // Removal is expected as soon as cancelTask returns, before the interrupt is seen.
        assertFalse(MTLTaskManager.contains(task));
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
    }

    /**
     * Polls up to 500 times every 10 ms, about 5 seconds, and returns quietly on timeout so the
     * caller's assert reports the failure.
     */
    private static void waitUntilGone(MTLTask task) throws InterruptedException
    {
        for (int i = 0; i < 500 && MTLTaskManager.contains(task); i++)
        {
            Thread.sleep(10);
        }
    }
}
