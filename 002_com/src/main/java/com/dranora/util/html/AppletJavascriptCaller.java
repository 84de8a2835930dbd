/*
 * Applet base that, on init, sets the background colour, reads the "script" and "debug" applet
 * parameters, and passes the subclass's getParameters() array to a JavaScript function via
 * HtmlPage.callJavascript. Failures go to the page status bar, and to standard output when
 * debugging is on.
 */
package com.dranora.util.html;

import com.dranora.gui.OVColorFactory;
import com.dranora.util.HtmlPage;

import java.awt.Container;

import javax.swing.JApplet;

public abstract class AppletJavascriptCaller extends JApplet
{
    private static boolean mDebug = false;

    @Override
    public void init()
    {
        setGUI();
        
        String script = getParameter("script");
        String debug  = getParameter("debug");
        // Any non-empty "debug" value turns debug output on; mDebug is static, so it is shared by
        // every instance and by static callers of printDebug.
        mDebug        = ((debug != null) && !debug.equals(""));
    
        Object[] returnParameters = getParameters();
        
        try
        {
            if ((script == null) || (script.length() == 0)) script = "alert";
            HtmlPage.callJavascript(this,script,returnParameters);
        }
        catch (Exception ex)
        {
            String errorMessage = "AppletJavascriptCaller.init() Exception=" + ex.getMessage(); 
            HtmlPage.setStatus(this,errorMessage);
            printDebug(errorMessage);
        }
    }

    public static void printDebug(String message)
    {
        if (mDebug)
        {
            System.out.println(message);
        }
    }
    
    public void setGUI()
    {
        Container appletPane = this.getContentPane();
        appletPane.setBackground(OVColorFactory.getBackgroundColor());
    }
    
    public abstract Object[] getParameters();
}
