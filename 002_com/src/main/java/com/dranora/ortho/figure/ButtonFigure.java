package com.dranora.ortho.figure;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Graphics;

import javax.swing.Action;

/**
 * Special case of label figure which is a button attached to a handle. Clicking on a button
 * performs an action.
 */
public class ButtonFigure extends AbstractLabelFigure
{

	/**
	 * Constructor
	 *
	 * @param hID The single handle the button is attached to. It must be within the range of the
	 * handles passed in subsequent calls to updateLabelState
	 */
	public ButtonFigure(int hID, I18NString label, ActionSet.SafeAction action, I18NString toolTip)
	{
		this(hID, label, action, toolTip, false);
	}

	public ButtonFigure(
			int hID,
			I18NString label,
			ActionSet.SafeAction action,
			I18NString toolTip,
			boolean hideWhenNotSelected)
	{
		// The display carries the label and tool tip, and it gates hover, clicks and tool tips on
		// selection.
		super(new ButtonDisplay(label, toolTip, hideWhenNotSelected));

		mHandleID = hID;
		mMyHandles = new int[1];
		// The button has only its one handle to draw.
		mMyHandles[0] = mHandleID;

		addActionListener(action);

		// The command is copied only when the action defines ACTION_COMMAND_KEY. A value that is
		// not a String fails this cast.
		String command = (String) action.getValue(Action.ACTION_COMMAND_KEY);

		if (command != null)
			((ButtonDisplay) mLabel).setCommand(command);
	}

	public void dispose()
	{
		// The label is disposed before the reference is dropped, and super.dispose runs last.
		DisposeUtils.dispose(new MTLDisposable[] { mLabel });
		mLabel = null;
		mView = null;
		super.dispose();
	}

	public Boundary getBounds(Handle[] handles)
	{
		return new Boundary(getLabelBounds());
	}

	public void updateLabelState(Handle[] handles, Graphics g, boolean selected)
	{
		// After dispose mLabel is null, so later updates do nothing.
		if (mLabel != null)
		{
			// mHandleID must index into handles. The position is set before prepare so that the
			// refresh centres on the new point.
			DPoint c = handles[mHandleID].getDisplayPoint();
			((ButtonDisplay) mLabel).setPosition(c);
			((ButtonDisplay) mLabel).prepare(g, selected);
		}
	}

	//
	// Data
	//
	protected int mHandleID;
	protected int[] mMyHandles;
	private transient TemplatingView mView;
}
