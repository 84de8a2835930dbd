/*
 * Builds a fixed set of shared cursors when the class loads, each resolved through a three-step
 * fallback. createCursor first tries a look-and-feel folder named by the UIManager key
 * "Cursor.location", taking the hotspot from per-cursor UIManager keys. It then tries the bundled
 * icon folder with the hotspot given to the constructor, and finally uses a predefined AWT cursor.
 * Animated cursors are arrays of frames whose names get the frame index appended.
 */
package com.pellarix.swing.cursors;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.UIManager;

public class MTLCursor
{
	private static final String CURSOR_LOCATION = "/com/pellarix/swing/cursors/icons";

	public static final MTLCursor POINTER = new MTLCursor("CursorPointer", 0, 0, Cursor.DEFAULT_CURSOR);
	public static final MTLCursor POINTER_ADD = new MTLCursor("CursorPointerAdd", 0, 0, Cursor.DEFAULT_CURSOR);
	public static final MTLCursor POINTER_DEL = new MTLCursor("CursorPointerDel", 0, 0, Cursor.DEFAULT_CURSOR);
	public static final MTLCursor POINTER_PADLOCK = new MTLCursor("CursorPointerPadlock", 0, 0, Cursor.DEFAULT_CURSOR);

	public static final MTLCursor HAND_SCROLL = new MTLCursor("CursorHandOpen", 15, 15, Cursor.HAND_CURSOR);
	public static final MTLCursor HAND_FINGER = new MTLCursor("CursorHandFinger", 12, 7, Cursor.DEFAULT_CURSOR);
	public static final MTLCursor HAND_GRAB = new MTLCursor("CursorHandClosed", 15, 15, Cursor.HAND_CURSOR);

	public static final MTLCursor CROSSHAIRS = new MTLCursor("CursorCrosshairs", 15, 15, Cursor.CROSSHAIR_CURSOR);
	public static final MTLCursor MOVE = new MTLCursor("CursorMove", 0, 0, Cursor.MOVE_CURSOR);

	/**
	 * Eight frames named CursorHGlass0 to CursorHGlass7, each falling back to the wait cursor
	 * because the fallback list has a single entry.
	 */
	public static final MTLCursor[] WAITING = createAnimatedCursor("CursorHGlass", 8, 0, 0, new int[] { Cursor.WAIT_CURSOR });

	private String mCursorName;

	private Cursor mCursor;

	private int mPredefinedCursor;

	/**
	 * Name and fallback id must be assigned before createCursor runs, because it reads both to
	 * build image paths and the last-resort cursor.
	 */
	protected MTLCursor(String cursorName, int mouseOffsetX, int mouseOffsetY, int predefinedCursor)
	{
		mCursorName = cursorName;
		mPredefinedCursor = predefinedCursor;
		mCursor = createCursor(mouseOffsetX, mouseOffsetY);
	}

	/**
	 * Builds count frames and hands out the fallback cursors round-robin, so fallbacks {A, B} over
	 * three frames give A, B, A. An empty fallback array leaves 0, which is Cursor.DEFAULT_CURSOR,
	 * and a count of 0 returns an empty array.
	 */
	protected static MTLCursor[] createAnimatedCursor(String cursorName, int count, int mouseOffsetX, int mouseOffsetY, int[] predefinedCursors)
	{
		MTLCursor[] cursorList = new MTLCursor[count];
		int counter = 0;

		for (int i = 0; i < cursorList.length; i++)
		{
			int predefinedCursor = 0;

			if (predefinedCursors.length > 0)
			{
				// cycle through the fallback cursors
				predefinedCursor = predefinedCursors[counter];
				counter = counter + 1 < predefinedCursors.length ? counter + 1 : 0;
			}

			cursorList[i] = new MTLCursor(cursorName + i, mouseOffsetX, mouseOffsetY, predefinedCursor);
		}

		return cursorList;
	}

	public String getCursorName()
	{
		return mCursorName;
	}

	public Cursor getCursor()
	{
		return mCursor;
	}

	protected Cursor createCursor(int mouseOffsetX, int mouseOffsetY)
	{
		Cursor cursor = null;

		// Null when the look and feel defines no cursor folder, which skips straight to the
		// bundled images.
		String systemCursorLocation = UIManager.getString("Cursor.location");

		if (systemCursorLocation != null)
		{
			// UIManager.getInt yields 0 when the key is absent, so an undefined hotspot lands on
			// the top-left pixel.
			int mousePositionX = UIManager.getInt("Cursor." + mCursorName + ".x");
			int mousePositionY = UIManager.getInt("Cursor." + mCursorName + ".y");

			String cursorPath = systemCursorLocation + "/" + mCursorName + ".gif";

			cursor = createCursor(cursorPath, mousePositionX, mousePositionY);
		}

		// Reached when there was no look-and-feel folder or its image was not found.
		if (cursor == null)
		{
			String cursorPath = CURSOR_LOCATION + "/" + mCursorName + ".gif";

			cursor = createCursor(cursorPath, mouseOffsetX, mouseOffsetY);
		}

		if (cursor == null)
		{
			cursor = Cursor.getPredefinedCursor(mPredefinedCursor);
		}

		return cursor;
	}

	/**
	 * Looks the path up as a class-path resource and returns null when it is missing, which tells
	 * the caller to try the next source.
	 */
	protected Cursor createCursor(String cursorPath, int mouseOffsetX, int mouseOffsetY)
	{
		Cursor cursor = null;

		URL imageURL = MTLCursor.class.getResource(cursorPath);

		if (imageURL != null)
		{
			Image img = Toolkit.getDefaultToolkit().getImage(imageURL);

			if (img != null)
			{
				cursor = Toolkit.getDefaultToolkit().createCustomCursor(img, new Point(mouseOffsetX, mouseOffsetY), mCursorName);
			}
		}

		return cursor;
	}
}
