/*
 * Runs a subclass's runTask on a daemon worker thread, which does not keep the JVM alive, and
 * reports each stage to an optional GuiUpdater: init on construction, begun and ended around
 * runTask on the worker thread, and monitor on each updateGUI call.
 */
package com.dranora.util;

public abstract class Backgrounder implements Runnable {
    public static final int INIT = 10;
    public static final int BEGUN = 11;
    public static final int MONITOR = 12;
    public static final int ENDED = 13;

    private GuiUpdater mUpdater;
    private Thread mWorkerThread;

    public Backgrounder(GuiUpdater updater) {
        mUpdater = updater;
        mWorkerThread = new Thread(this, "GuiUpdater");
        mWorkerThread.setDaemon(true);
        if (mUpdater != null) {
            mUpdater.init();
        }
    }

    public void updateGUI() {
        mUpdater.monitor();
    }

    public boolean isEnded() {
        // Also returns true before startTask has been called, since a thread that has not started
        // is not alive.
        return !mWorkerThread.isAlive();
    }

    public void run() {
        if (mUpdater != null) {
            mUpdater.begun();
        }
        runTask();
        if (mUpdater != null) {
            mUpdater.ended();
        }
    }

    protected void startTask() {
        mWorkerThread.start();
    }


    protected abstract void runTask();

    protected GuiUpdater getUpdater() {
        return mUpdater;
    }

}
