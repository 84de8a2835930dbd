package com.pellarix.swing.util;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.pellarix.thread.MTLTaskManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * @brief Refreshes a Component every given number of milliseconds. This is not
 * persistant as the ComponentRefresher stops when the threads running it are
 * stopped.
 * 
 */
public class ComponentRefresher implements Runnable {
	/** The Component to refresh. */
	private Component mComponent;
	
	/** The time to sleep between refreshes */
	private int mSleepMillis;
	
	/** The refresh task */
	private MTLTask mTask;
	
	/** The flag to run this task */
	private volatile boolean mRunTask;
	
	/** The list of objects currently refreshing this Component. If there are
	 * no objects in this list the Refresh stops. This way, we don't continually
	 * update an Component no one cares about.
	 */
	private List mRefreshObjects;

	/**
	 * @brief Create a ComponentRefresher around a @a component. This
	 * component is refreshed every @a millis milliseconds.
	 * @param component the component to refresh
	 * @param millis the number of milliseconds to wait between refreshes
	 */
	public ComponentRefresher(Component component, int millis) {
		mComponent = component;
		mSleepMillis = millis;
		mRunTask = false;
		mRefreshObjects = new ArrayList();
		// component must be non-null, because its name is read here for the task signature.
		Signature signature = Signature.createSignature(
				"ComponentRefresher: "+mComponent.getName(), 
				"Refreshes a Component every "+mSleepMillis+" millis");
		mTask = MTLTaskFactory.makeTask(this, signature, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
	}
	
	/**
	 * @brief Start refreshing this Component.
	 * @param componentRefresh the ComponentRefresh that contains this Component
	 */
	public synchronized void startRefresh(Object componentRefresh) {
		mRunTask = true;
		// Each owner is listed once, so a single stopRefresh from it removes it.
		if (!mRefreshObjects.contains(componentRefresh)) {
			mRefreshObjects.add(componentRefresh);
		}
		// If this task is not currently running in the MTLTaskManager
		if (!MTLTaskManager.contains(mTask)) {
			// Start refreshing
			MTLTaskManager.addTask(mTask);
		}
	}
	
	/**
	 * @brief Stop refreshing this Component.
	 * @param componentRefresh the ComponentRefresh that contains this Component
	 */
	public synchronized void stopRefresh(Object componentRefresh) {
		// The task stops only when the last owner is gone. Removing an unknown owner changes
		// nothing.
		mRefreshObjects.remove(componentRefresh);
		
		// Check if anyone else still cares
		if (mRefreshObjects.isEmpty()) {
			// As long as we're running, stop
			mRunTask = false;
			if (MTLTaskManager.contains(mTask)) {
				MTLTaskManager.cancelTask(mTask);
			}
		}
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The loop ends only once mRunTask is false. The first refresh happens at once, then one
		// per sleep period.
		while(mRunTask) {
			mComponent.invalidate();
			mComponent.validate();
			mComponent.repaint();
			try {
				// An interrupt is printed and the loop goes on, so interrupting alone does not
				// stop refreshing.
				Thread.sleep(mSleepMillis);
			}
			catch(InterruptedException e) {e.printStackTrace();}
		}
	}
}
