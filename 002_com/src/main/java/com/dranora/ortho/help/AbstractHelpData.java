/*
 * Loads help data at most once on a background task and lets callers block until that load ends.
 * One latch of count two serves as both the once-only flag and the completion gate.
 */
package com.dranora.ortho.help;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;

import java.util.concurrent.CountDownLatch;

/**
 * Provides basic help data loading functionality, loading the data once in a background task.
 */

public abstract class AbstractHelpData
    implements HelpData {

  private final Signature mTaskSignature;
  private final CountDownLatch mCountDownLatch = new CountDownLatch(2);

  public AbstractHelpData(Signature taskSignature) {
    mTaskSignature = taskSignature;
  }

  public final void load() {
    boolean load;
    synchronized (mCountDownLatch) {
      // A count above one means no call has claimed the load yet. Checking and decrementing under
      // one lock stops two callers from both starting it.
      load = mCountDownLatch.getCount() > 1;
      if (load) {
        mCountDownLatch.countDown();
      }
    }

    if (load) {
      final Runnable loadData = new Runnable() {
        public void run() {
          try {
            loadData();
          } finally {
            mCountDownLatch.countDown();
          }
        }
      };
      MTLTaskManager.addTask(MTLTaskFactory.makeTask(loadData, mTaskSignature, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT));
    }
  }

  protected abstract void loadData();

  protected final void checkLoading() {
    try {
      // This waits forever if load() is never called, since only the queued task releases the last
      // count.
      mCountDownLatch.await();
    } catch (InterruptedException ex) {
    }
  }
}
