package com.dranora.util;

import com.dranora.util.debug.BasicDebugControl;
import com.dranora.util.debug.DebugSignature;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Debug output to the console. General output appears when the debug level (feature
 * debug_level_int) is above 0; output for a DebugSignature appears when that signature is switched
 * on (feature debug_sig_str). The forms with a boolean force the output when it is true, for
 * messages that must always be seen.
 */
public final class DebugUtils
{
	/** Half the length of the cross drawn by drawCoord, in pixels */
	private static final double COORD_SIZE = 4.0;

	private static BasicDebugControl mDebugControl = null;

	private DebugUtils()
	{
	}

	/**
	 * Sets the control that holds the debug level and signatures. Until it is set, only forced
	 * output is printed.
	 */
	public static synchronized void setDebugControl(BasicDebugControl debugControl)
	{
		mDebugControl = debugControl;
	}

	/**
	 * @return true when the debug level is above 0
	 */
	public static synchronized boolean isEnabled()
	{
		return (mDebugControl != null) && (mDebugControl.getLevel() > 0);
	}

	/**
	 * @return true when the signature is switched on in the current debug control
	 */
	public static synchronized boolean isSignatureActive(DebugSignature signature)
	{
		return (mDebugControl != null) && mDebugControl.isSignatureActive(signature);
	}

	/**
	 * @return the keys of the active signatures, comma separated (e.g. "paths,gui"), or "" if none
	 */
	public static synchronized String getEnabledSignatures()
	{
		StringBuffer buff = new StringBuffer();
		if (mDebugControl != null)
		{
			for (Iterator<DebugSignature> iter = mDebugControl.getSignatures().iterator(); iter.hasNext();)
			{
				DebugSignature signature = iter.next();
				if (signature.isEnabled())
				{
					if (buff.length() > 0)
						buff.append(',');
					buff.append(signature.getSignatureKey());
				}
			}
		}
		return buff.toString();
	}

	public static void println(String message)
	{
		println(message, false);
	}

	public static void println(String message, boolean force)
	{
		if (force || isEnabled())
			System.out.println(message);
	}

	public static void println(String message, boolean force, Throwable ex)
	{
		if (force || isEnabled())
		{
			System.out.println(message);
			if (ex != null)
				ex.printStackTrace(System.out);
		}
	}

	/**
	 * Prints the message after the class name of its source, e.g. "MediaIOImageSource: message".
	 */
	public static void println(String message, Object source)
	{
		println(getClassName(source) + ": " + message, false);
	}

	public static void println(DebugSignature signature, String message)
	{
		println(signature, message, false);
	}

	public static void println(DebugSignature signature, String message, boolean force)
	{
		if (force || isSignatureActive(signature))
			System.out.println(message);
	}

	public static void print(String message)
	{
		print(message, false);
	}

	public static void print(String message, boolean force)
	{
		if (force || isEnabled())
			System.out.print(message);
	}

	/**
	 * Prints the message after the class name of its source, e.g. "ObjectRestoreStream: message".
	 */
	public static void print(String message, boolean force, Object source)
	{
		print(getClassName(source) + ": " + message, force);
	}

	public static void print(DebugSignature signature, String message)
	{
		print(signature, message, false);
	}

	public static void print(DebugSignature signature, String message, boolean force)
	{
		if (force || isSignatureActive(signature))
			System.out.print(message);
	}

	/**
	 * @return the class name of the object without its package, e.g. "DranoRa"; "null" for null
	 */
	public static String getClassName(Object object)
	{
		if (object == null)
			return "null";
		String name = object.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * Draws a small red cross at a display point (a DPoint).
	 */
	public static void drawCoord(Graphics2D g2D, Point2D point)
	{
		Color oldColor = g2D.getColor();
		g2D.setColor(Color.RED);
		g2D.draw(new Line2D.Double(point.getX() - COORD_SIZE, point.getY(), point.getX() + COORD_SIZE, point.getY()));
		g2D.draw(new Line2D.Double(point.getX(), point.getY() - COORD_SIZE, point.getX(), point.getY() + COORD_SIZE));
		g2D.setColor(oldColor);
	}

	/**
	 * Draws a message at a display point.
	 */
	public static void drawMessage(Graphics g, String message, Point2D.Double point)
	{
		Color oldColor = g.getColor();
		g.setColor(Color.RED);
		g.drawString(message, (int) point.x, (int) point.y);
		g.setColor(oldColor);
	}

	/**
	 * When debugging is enabled, adds a "Debug" sub menu with a check box for each signature that
	 * can be switched while running.
	 */
	public static synchronized void addMenuItems(JMenu menu)
	{
		if (!isEnabled())
			return;

		JMenu debugMenu = new JMenu("Debug");
		for (Iterator<DebugSignature> iter = mDebugControl.getSignatures().iterator(); iter.hasNext();)
		{
			final DebugSignature signature = iter.next();
			if (signature.isMenuSwitchable())
			{
				final JCheckBoxMenuItem item = new JCheckBoxMenuItem(signature.getLabel(), signature.isEnabled());
				if (signature.getDescription().length() > 0)
					item.setToolTipText(signature.getDescription());
				item.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent event)
					{
						signature.setEnabled(item.isSelected());
					}
				});
				debugMenu.add(item);
			}
		}
		menu.addSeparator();
		menu.add(debugMenu);
	}
}
