/*
 * Keeps one shared splash frame that owns the OVSplashScreen window and handles close requests
 * during start-up. getFrame creates the frame hidden under the class lock. It then queues a task
 * on the event thread that shows the frame and moves it to the monitor from
 * Monitors.getDranoRaMonitorBounds, but only if that instance is still the current one. closeFrame
 * hides, disposes and clears the instance, and can also quit. The static fields are guarded by the
 * class lock, so setDefaultFrameType must run before the first getFrame to take effect.
 * getSplashScreen builds the splash window on its first call and, for a decorated frame, sizes and
 * centres the frame around it.
 */
package com.dranora.ortho.gui.splash;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class OVSplashFrame extends JFrame
{
    /**
     * A title of spaces only, so a decorated frame shows an empty title bar.
     */
    private static final String SPLASH_SCREEN_TITLE = "       ";
    
    /**
     * Null until getFrame runs and again after closeFrame; every static method except
     * hasVisibleFrame reads it under the class lock.
     */
    private static OVSplashFrame mFrame;
    /**
     * Read only when a frame is created, and false by default, so frames are decorated unless
     * setDefaultFrameType(false) is called first.
     */
    private static boolean mDefaultUndecorated;
    /**
     * Checked in windowClosing; while false, a close request quits the application.
     */
    private boolean mTestDisplay = false;
    private OVSplashScreen mSplashScreen;

    private OVSplashFrame(boolean undecorated)
    {
        super(SPLASH_SCREEN_TITLE);
        
        // Close requests go only to SplashFrameEventHandler, so the window system neither hides
        // nor disposes the frame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconImage(Environment.getIconImage());
        setResizable(false);
        addWindowListener(new SplashFrameEventHandler(this));
        // This is only a starting position. Once shown, the frame is moved to the DranoRa
        // monitor by the runnable in getFrame.
        setLocation(Monitors.getRightMonitorBounds().x,
                    Monitors.getRightMonitorBounds().y);

        // Must come before pack, because pack makes the frame displayable and setUndecorated then
        // throws IllegalComponentStateException.
        if (undecorated)
        {
            setUndecorated(true);
        }
        
        pack();
        
        // The frame stays hidden until the task queued in getFrame runs.
        setVisible(false);
    }
    
    public static synchronized void setDefaultFrameType(boolean decorated)
    {
        mDefaultUndecorated = !decorated;
    }
    
    /**
     * Returns false when no frame exists or its splash window has not been built; otherwise
     * reports the splash window's visibility, not the frame's.
     */
    public static synchronized boolean isSplashScreenVisible()
    {
        boolean visible = false;
        
        if ((mFrame != null) && (mFrame.hasSplashScreen()))
        {
            visible = mFrame.mSplashScreen.isVisible();
        }
        
        return (visible);
    }

    /**
     * Returns the frame at once while it is still hidden. It is shown and moved to the DranoRa
     * monitor later, on the event thread.
     */
    public static synchronized OVSplashFrame getFrame()
    {
        if (mFrame == null)
        {
            mFrame = new OVSplashFrame(mDefaultUndecorated);
            // Captured so the queued task can tell whether this exact frame is still the current
            // one when it runs.
            final OVSplashFrame frame = mFrame;

            Runnable splashFrameShower = new Runnable()
            {
                public void run()
                {
                    // Checked and shown under the lock, so closeFrame cannot close it in between.
                    synchronized (OVSplashFrame.class)
                    {
                        // If closeFrame ran, or a new frame replaced this one before the task ran,
                        // nothing is shown.
                        if (mFrame == frame)
                        {
                            frame.setVisible(true);
                            Rectangle monitorRect = Monitors.getDranoRaMonitorBounds();
                            frame.setLocation(monitorRect.x,monitorRect.y);
                        }
                    }
                }
            };

            SwingUtilities.invokeLater(splashFrameShower);
        }

        return (mFrame);
    }
    
    public static synchronized boolean hasSplashFrame()
    {
        return (mFrame != null);
    }
    
    public static boolean hasVisibleFrame()
    {
        // Reads the field once into a local, so the null check and isVisible see the same instance
        // even if closeFrame clears the field meanwhile.
        OVSplashFrame frame = mFrame;
        return ((frame != null) && (frame.isVisible()));
    }
    
    public static synchronized void closeFrame(boolean kill)
    {
        // With no frame nothing is disposed, but kill still quits the application.
        if (mFrame != null)
        {
            mFrame.setVisible(false);
            mFrame.dispose();
            // Clearing the field also makes a pending show task from getFrame do nothing.
            mFrame = null;
        }
        
        if (kill)
        {
            Environment.quit(false, true);
        }
    }
    
    public void dispose()
    {
        // Disposes the window first, then the splash screen, and drops the reference so
        // hasSplashScreen returns false afterwards.
        super.dispose();
        
        DisposeUtils.dispose(new MTLDisposable[]{mSplashScreen});
        mSplashScreen = null;
    }

    public synchronized OVSplashScreen getSplashScreen()
    {
        if (mSplashScreen == null)
        {
            // The splash window is built once on the configuration from Monitors.getSplashConfig,
            // and later calls return the same instance until dispose.
            GraphicsConfiguration gc = Monitors.getSplashConfig();
            
            mSplashScreen = new OVSplashScreen(this, gc);
            
            int xPosition = 0;
            int yPosition = 0;

            // Only a decorated frame hosts the splash content itself; an undecorated one leaves
            // positioning and showing to OVSplashScreen.update.
            if (isUndecorated() == false)
            {
                setBounds(mSplashScreen.getBounds ());
                if (gc != null)
                {
                    Rectangle winRect = gc.getBounds();
                    // Centres the frame on the monitor, e.g. bounds x=1920, width=1920 and a frame
                    // width of 650 give 1920 + (1920 - 650) / 2 = 2555.
                    xPosition = winRect.x + ((winRect.width  - getWidth ()) / 2);
                    yPosition = winRect.y + ((winRect.height - getHeight()) / 2);
                }
                else
                {
                    // Without a configuration the position is half the frame's own size, e.g.
                    // 325,155 for a 650 by 310 frame.
                    xPosition = getWidth()/2;
                    yPosition = getHeight()/2;
                }

                // Adding the layered panel here takes it out of the splash window's content pane,
                // since a Swing component has only one parent.
                getContentPane().add(mSplashScreen.getContentPanel());
                setSize(mSplashScreen.getWidth(), mSplashScreen.getHeight());

                setLocation(xPosition, yPosition);
                DebugUtils.println(DranoRaDebugControl.MONITORS, 
                                   "SplashFrame Position: x=" + xPosition + ", y=" + yPosition);
            }
        }

        return (mSplashScreen);
    }

    public synchronized boolean hasSplashScreen()
    {
        return (mSplashScreen != null);
    }

    private static class SplashFrameEventHandler extends WindowAdapter
    {
        private OVSplashFrame mSplashFrame;
        
        public SplashFrameEventHandler(OVSplashFrame frame)
        {
            mSplashFrame = frame;
        }
        
        public void windowClosing(WindowEvent e)
        {
            // A close request quits the application unless the frame is flagged as a test display.
            if (mSplashFrame.mTestDisplay == false)
            {
                Environment.quit ();
            }
        }
    }
}
