/*
 * Queues item loaders for loading on one shared low-priority daemon thread. The thread is created
 * on the first add, then takes loaders from an unbounded queue in order and calls load on each.
 */
package com.dranora.resources;

import com.dranora.util.DebugUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class OVHolderBackgroundLoader {
	private static OVHolderLoaderRunner mLoadingSingleton;

	private OVHolderBackgroundLoader() {
	}

	static synchronized void addLoader(AbstractOVHolderURLLoader loader) {
		if (mLoadingSingleton == null) {
			mLoadingSingleton = new OVHolderLoaderRunner();

			Thread thread = new Thread(mLoadingSingleton, OVHolderBackgroundLoader.class.getSimpleName());
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.setDaemon(true);
			thread.start();
		}

		try {
			mLoadingSingleton.add(loader);
		}
		catch (IllegalStateException ise) {
			// A full queue is reported and the loader is not queued; its item still loads on first
			// use through getItem.
			DebugUtils.println("Background loader has reached maximum capacity.", true, ise);
		}
	}

	private static class OVHolderLoaderRunner implements Runnable {
		private final BlockingQueue<AbstractOVHolderURLLoader> mLoadersQueue = new LinkedBlockingQueue<AbstractOVHolderURLLoader>();

		public void run() {
			try {
				AbstractOVHolderURLLoader holderToLoadClipFrom;

				while (true) {
					holderToLoadClipFrom = mLoadersQueue.take();
					holderToLoadClipFrom.load();
				}
			}
			catch (InterruptedException ie) {
				// Shut down thread and allow it to be garbage collected.
			}
			finally {
				// Clears the shared runner when the thread ends, for example after an interrupt,
				// so the next add starts a new thread.
				mLoadingSingleton = null;
			}
		}

		private void add(AbstractOVHolderURLLoader clipHolder) {
			mLoadersQueue.add(clipHolder);
		}
	}
}
