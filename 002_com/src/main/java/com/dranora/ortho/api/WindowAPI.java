/*
 * Shows, hides or iconifies the main application frame and the help frame through static calls.
 * Showing clears the frame's iconified bit, asks native code to raise the window found by its
 * title, then raises it in Java. Hiding either iconifies the frame or lowers it in Java and then
 * natively. Native positioning runs only when the feature manager allows it, and its failures are
 * logged, not thrown.
 */
package com.dranora.ortho.api;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.util.DebugUtils;

import javax.swing.JFrame;

public class WindowAPI
{

    // Z-order positions passed to the native window positioning call
    private static final int W_TOPMOST     = 0;
    private static final int W_NO_TOPMOST  = 1;
    private static final int W_TO_FG       = 2;
    private static final int W_TO_BG       = 3;

    private static final boolean FORCE_TO_TOPMOST                = false;

    /**
     * Display the main window.
     */
    static public void showMainWindow ()
    {
        showWindow(OVDialogFactory.getCurrentFrame());
    }

    /**
     *  Show the help window
     */
    static public void showHelpWindow ()
    {
       showWindow(Help.getHelpPagesFrame());
    }

    /**
     * Help frame is hidden before the main frame; a null frame is skipped by hideWindow.
     */
    static public void hideAllWindows(boolean iconify)
    {
        DebugUtils.println(DranoRaDebugControl.CENTRICITY, "hideAllWindows()");
        hideWindow(Help.getHelpPagesFrame(), iconify);
        hideWindow(OVDialogFactory.getCurrentFrame(), iconify);
    }
    /**
     * Restore the given window and bring it to front.
     */
    static private void showWindow(JFrame frame)
    {
        if (frame != null)
        {
            int state = frame.getExtendedState();
            // Extended state is a bit mask, so only ICONIFIED is cleared: ICONIFIED|MAXIMIZED_BOTH
            // becomes MAXIMIZED_BOTH and the window comes back maximised.
            if ((state & JFrame.ICONIFIED) != 0)
            {
                // we need to un-iconify the window
                state &=  ~JFrame.ICONIFIED;
                frame.setExtendedState(state);
            }

            // Now merely bring the window to front
            setWindowPos(frame.getTitle(), W_TO_FG);

            // Runs whether or not the native call succeeded or was skipped.
            frame.toFront();
        }
        else
        {
            DebugUtils.println("forceWindowToFront() no windows are both initialised and visible");
        }
    }


    static public void hideWindow(JFrame frame, boolean iconify)
    {
        if (frame != null)
        {
            if (iconify)
            {
                int state = frame.getExtendedState();
                // Other state bits are kept; an already iconified frame is left untouched.
                if ((state & JFrame.ICONIFIED) == 0)
                {
                    state |= JFrame.ICONIFIED;
                    frame.setExtendedState(state);
                }
            }
            else
            {
                frame.toBack();
                setWindowPos(frame.getTitle(), W_TO_BG);
            }
        }
    }

    static private void setWindowPos(String winTitle, int zPos)
    {
        if (OVFeatureManager.bringToFront())
        {
            try
            {
                // The JVM ignores repeat loads of a loaded library; a missing library or native
                // method throws an Error, caught below so showing or hiding still completes.
                System.loadLibrary("ortholib");
                boolean succeeded = Environment.setWindowPosNative( winTitle, zPos );
                DebugUtils.println(DranoRaDebugControl.CENTRICITY,
                    "**** Environment.integrationAppToPos( "+winTitle+", "+zPos+") "+(succeeded?"succeeded":"failed"));
            }
            catch (Throwable ex)
            {
                Log.reportException("Can't find native method setWindowPosNative( String title, int zPos). The 'ortholib' DLL is not installed correctly.", ex);
            }
        }
    }
}
