/*
 * Collapsible pane framed by a drawn line border. Its header holds an optional toggle icon, a
 * title and a line that carries extra controls. The header sits NORTH, vertical strips sit WEST
 * and EAST, and a closing strip sits SOUTH in the outer layout, while content added through the
 * inherited add methods goes to the centre panel. Clicking the toggle label flips the collapsed
 * state, which resizes the pane, notifies listeners and then updates the icon. getBorderSize sums
 * the strips' preferred sizes so the base class can add them to the content size.
 */
package com.pellarix.swing.panel.collapsible;

import com.pellarix.swing.icons.TriangleIcon;
import com.pellarix.swing.panel.collapsible.MTLCollapseBorderComponents.BottomLinePanel;
import com.pellarix.swing.panel.collapsible.MTLCollapseBorderComponents.ControlLinePanel;
import com.pellarix.swing.panel.collapsible.MTLCollapseBorderComponents.TopCornerLinePanel;
import com.pellarix.swing.panel.collapsible.MTLCollapseBorderComponents.VerticalLinePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MTLCollapseBorderPane extends MTLAbstractCollapsePane
{
	private JPanel mNorth;
	private JLabel mLabel;

	private VerticalLinePanel mWest;
	private VerticalLinePanel mEast;
	private BottomLinePanel mSouth;

	private TopCornerLinePanel mTopLeft;
	private TopCornerLinePanel mTopRight;

	private ControlLinePanel mAdditionalControlsPanel;

	private MTLCollapseToogleIcon mIcon;

	private int mBorderSize;

	public MTLCollapseBorderPane(int headerHeight, int borderSize)
	{
		this("", headerHeight, borderSize);
	}

	public MTLCollapseBorderPane(String title, int headerHeight, int borderSize)
	{
		// The default icon is a triangle half the header height, so a header of 24 gives size 12.
		this(title, headerHeight, borderSize, new CollapseTriangleIcon(headerHeight / 2));
	}

	public MTLCollapseBorderPane(String title, int headerHeight, int borderSize, MTLCollapseToogleIcon toggleIcon)
	{
		mBorderSize = borderSize * 4;

		Color borderColour = Color.BLACK;

		mLabel = new JLabel(title);
		mNorth = new JPanel();
		mNorth.setLayout(new BorderLayout());

		// The left side of the border.
		JPanel leftSide = new JPanel();
		leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.X_AXIS));

		// The corners.
		mTopLeft = new TopCornerLinePanel(borderSize, headerHeight, borderColour, true);
		mTopRight = new TopCornerLinePanel(borderSize, headerHeight, borderColour, false);

		leftSide.add(mTopLeft);

		mIcon = toggleIcon;
		// With a null icon, no toggle label is added, so only calls to setCollapsed can collapse
		// the pane.
		if (mIcon != null)
		{
			JLabel iconLabel = new JLabel(mIcon);
			iconLabel.setToolTipText(mIcon.getToolTipText());

			iconLabel.addMouseListener(getToogleListener());

			leftSide.add(iconLabel);
		}

		leftSide.add(mLabel);
		// Adds a 5-pixel gap between the title and the control line.
		leftSide.add(Box.createHorizontalStrut(5));

		mNorth.add(leftSide, BorderLayout.WEST);
		mAdditionalControlsPanel = new ControlLinePanel(borderColour);
		mNorth.add(mAdditionalControlsPanel, BorderLayout.CENTER);
		mNorth.add(mTopRight, BorderLayout.EAST);

		mWest = new VerticalLinePanel(borderSize, borderColour);
		mEast = new VerticalLinePanel(borderSize, borderColour);
		// All four border pieces must exist before getPreferredSize runs next, because it calls
		// recalculateSize, which reads them through getBorderSize.
		mSouth = new BottomLinePanel(borderSize, borderColour);

		// Calculate the preferred size for the NORTH panel manually.
		mNorth.setPreferredSize(new Dimension(getPreferredSize().width, headerHeight));

		// Border pieces must go through addBorderComponent, because the public add methods would
		// put them inside the content panel.
		addBorderComponent(mNorth, BorderLayout.NORTH);
		addBorderComponent(mWest, BorderLayout.WEST);
		addBorderComponent(mEast, BorderLayout.EAST);
		addBorderComponent(mSouth, BorderLayout.SOUTH);
	}

	/**
	 * Add a Button (or any other component) to the right side of the title panel.
	 * 
	 * @param component
	 *            Component to add.
	 */
	public void addActionButton(JComponent component)
	{
		// Null components are ignored.
		if (component != null)
		{
			mAdditionalControlsPanel.addControl(component);
		}
	}

	/**
	 * Add an Icon to the right side of the title panel, which will perform some action when clicked.
	 * 
	 * @param icon
	 *            MTLCollapseActionIcon to add to the MTLCollapseBorderPane.
	 * @see MTLCollapseActionIcon
	 */
	public void addActionIcon(MTLCollapseActionIcon icon)
	{
		if (icon != null)
		{
			JLabel iconLabel = new JLabel(icon);
			iconLabel.setToolTipText(icon.getToolTipText());
			// The icon's own listener receives clicks on its label.
			iconLabel.addMouseListener(icon.getActionListener());

			mAdditionalControlsPanel.addControl(iconLabel);
		}
	}

	public void setBorderColor(Color borderColor)
	{
		// Only a TriangleIcon is recoloured, taking the pane's current background.
		if (mIcon instanceof TriangleIcon)
		{
			((TriangleIcon) mIcon).setForeground(borderColor);
			((TriangleIcon) mIcon).setBackground(getBackground());
		}

		mWest.setForeground(borderColor);
		mEast.setForeground(borderColor);
		mSouth.setForeground(borderColor);

		mTopLeft.setForeground(borderColor);
		mTopRight.setForeground(borderColor);

		mAdditionalControlsPanel.setForeground(borderColor);
	}

	public void setTitleColor(Color titleColor)
	{
		mLabel.setForeground(titleColor);
	}

	public void setTitle(String title)
	{
		mLabel.setText(title);
	}

	/**
	 * The icon is updated only after the base class has resized the pane and notified listeners.
	 */
	public void setCollapsed(boolean collapse)
	{
		super.setCollapsed(collapse);

		if (mIcon != null)
		{
			mIcon.setToggleState(collapse);
		}
	}

	protected Dimension getBorderSize()
	{
		// For example, with a border size of 2 and a header of 24, this gives a width of 4+4=8 and
		// a height of 24+4=28.
		int width = (mWest.getPreferredSize().width + mEast.getPreferredSize().width);
		int height = (mNorth.getPreferredSize().height + mSouth.getPreferredSize().height);

		return new Dimension(width, height);
	}

	protected MouseListener getToogleListener()
	{
		return new MouseAdapter()
		{
			public void mouseReleased(MouseEvent arg0)
			{
				// Each mouse release flips the state, whatever it was before.
				setCollapsed(!isCollapsed());
			}
		};
	}

	public static class CollapseTriangleIcon extends TriangleIcon implements MTLCollapseToogleIcon
	{
		private boolean mToggleState = false;

		public CollapseTriangleIcon(int size)
		{
			super(size, 6);
			setToggleState(false);
		}

		@Override
		public void setToggleState(boolean state)
		{
			// A collapsed state points the triangle down and an expanded state points it left, so
			// a new icon starts out pointing left.
			mToggleState = state;
			if (mToggleState)
			{
				setDirection(Direction.DOWN);
			}
			else
			{
				setDirection(Direction.LEFT);
			}
		}

		@Override
		public String getToolTipText()
		{
			// The empty tooltip is set on the toggle label.
			return "";
		}
	}
}
