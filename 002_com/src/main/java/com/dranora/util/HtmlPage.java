package com.dranora.util;

import com.dranora.util.html.AppletJavascriptCaller;

import java.applet.Applet;
import java.lang.reflect.Method;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * Access to the HTML page holding an applet, through the browser's JavaScript bridge.
 */
public final class HtmlPage
{
	private HtmlPage()
	{
	}

	/**
	 * @return the page window of the applet, through the browser plugin's JSObject.getWindow
	 * @throws IllegalStateException when the runtime has no browser plugin bridge
	 */
	private static JSObject getWindow(Applet applet)
	{
		try
		{
			Method getWindow = JSObject.class.getMethod("getWindow", Applet.class);
			return (JSObject) getWindow.invoke(null, applet);
		}
		catch (NoSuchMethodException ex)
		{
			throw new IllegalStateException("No browser plugin JavaScript bridge in this runtime", ex);
		}
		catch (Exception ex)
		{
			throw new IllegalStateException("Cannot reach the page of the applet", ex);
		}
	}

	/**
	 * Closes the browser window of the applet.
	 */
	public static void closeWindow(JApplet applet)
	{
		getWindow(applet).eval("window.close()");
	}

	/**
	 * Calls a JavaScript function of the page with the parameters.
	 */
	public static void callJavascript(AppletJavascriptCaller applet, String function, Object[] parameters)
	{
		AppletJavascriptCaller.printDebug("HtmlPage.callJavascript(" + function + ")");
		getWindow(applet).call(function, parameters);
	}

	/**
	 * Shows the message in the status bar of the browser.
	 */
	public static void setStatus(AppletJavascriptCaller applet, String message)
	{
		applet.showStatus(message);
	}
}
