/*
 * Runs a callback on the AWT event thread after a delay. run(), called on a worker thread, waits
 * on a lock until the timeout or until end() notifies it. It then queues an InvokeExecutor, which
 * calls delayedExecution() and then end() once, dropping its parent reference.
 */
package com.dranora.util;

import java.awt.EventQueue;

public class GuiDelay implements Runnable
{
    private final Object mLock = new Object();

    private InvokeExecutor mInvokeExecutor;
    private int mWaitTime = 500;

    public GuiDelay( Executor executor, int delayInSec )
    {
        mInvokeExecutor = new InvokeExecutor( this, executor );
        // Seconds become milliseconds for wait(); a delay of 0 makes run() wait until end() is
        // called.
        mWaitTime = delayInSec * 1000;
    }


    public void end()
    {
        synchronized( mLock )
        {
            mLock.notifyAll();
        }
    }


    public void run()
    {
        try
        {
            synchronized( mLock )
            {
                mLock.wait( mWaitTime );
            }
        }
        catch( InterruptedException ex ) {}
        EventQueue.invokeLater( mInvokeExecutor );
    }


    private static class InvokeExecutor implements Runnable
    {
        private GuiDelay  mParent;
        private Executor  mExecutor;

        public InvokeExecutor( GuiDelay parent, Executor executor )
        {
            mParent = parent;
            mExecutor = executor;
        }


        public void run()
        {
            mExecutor.delayedExecution();
            if( mParent != null )
            {
                mParent.end();
                mParent = null;
            }
        }

    }


    public interface Executor
    {
        void delayedExecution();
    }
}
