/*
 * Base class for updates drawn on the AWT event thread. init(), begun(), monitor() and ended() set
 * a stage code from 10 to 13 and queue this object, and run() passes the current stage to
 * updateGui(). update() requeues without changing the stage.
 */
package com.dranora.util;

import java.awt.EventQueue;
import java.util.Map;

public abstract class GuiUpdater implements Runnable
{

	private Map mParams;
    private int mStage = 10;

	public GuiUpdater( Map params )
	{
		mParams = params;
	}


    public final void run()
    {
        // The stage is read when the event thread runs this, so quick successive calls may all
        // show the latest stage.
        updateGui( mStage );
    }


	public abstract void updateGui( int stage );


	protected Map getParams()
	{
		return mParams;
	}


    protected void update()
    {
        EventQueue.invokeLater( this );
    }


    protected final void init()
    {
        mStage = 10;
        EventQueue.invokeLater( this );
    }


    protected final void begun()
    {
        mStage = 11;
        EventQueue.invokeLater( this );
    }


    protected final void monitor()
    {
        mStage = 12;
        EventQueue.invokeLater( this );
    }


    protected final void ended()
    {
        mStage = 13;
        EventQueue.invokeLater( this );
    }

}
