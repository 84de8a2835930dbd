/*
 * An abstract Swing panel that draws the displayables of an attached drawing model and forwards
 * every mouse event to that model as a numbered input code. The constructor registers the starting
 * layer, one shared mouse handler, the standard line width and an action listener. setDrawingModel
 * must then attach a model and parent pad before the panel paints or receives mouse input, because
 * painting, rescale and the mouse handler all use them. Each paint optionally installs a round
 * anti-aliased stroke, draws the messaging layer, the model's top layer and then its text displays
 * in two passes, and finally overlays the parent pad's cursor text. dispose clears the model and
 * pad, removes the listeners it added and disposes the action listener and mouse handler.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.ExtendedVectorPad;
import com.dranora.display.api.OVKeyListener;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class VectorPanel extends JPanel
		implements ExtendedVectorPad,
				   MTLDisposable
{
	/**
	 * Uses HDimension.size(1) but never less than 1, so a result of 0 gives a default width of
	 * 1.0f.
	 */
	private static final float DEFAULT_LINE_WIDTH = (float)(HDimension.size(1) < 1 ? 1 : HDimension.size(1));

	/**
	 * Layers this panel shows; drawContent draws only when the model's top layer is in this set,
	 * and adding a layer twice has no effect.
	 */
	private final transient Set<DrawingLayerID> mLayerIDs = EnumSet.noneOf(DrawingLayerID.class);

	private DrawingModel mDrawingModel;
	/**
	 * Source of the cursor text drawn in paintComponent and receiver of every cursor location the
	 * mouse handler records; null until setDrawingModel and again after dispose.
	 */
	private transient DrawPad mParentPad;

	/**
	 * A do-nothing listener for view-only panels, otherwise whatever createActionListener returns;
	 * it is disposed together with the mouse handler.
	 */
	private final transient DisposableActionListener mActionListener;
    private final transient VectorPanelMouseHandler mVectorPanelMouseHandler;

	/**
	 * Width of the stroke installed in paintComponent, used only when the anti-alias preference is
	 * on.
	 */
	private transient float mStandardLineWidth;

	public VectorPanel(String defaultToolTip,
					   boolean viewOnly,
					   DrawingLayerID layerID)
	{
		// NO_LAYER_ID is not stored, so such a panel starts with an empty layer set and draws
		// nothing until addLayer is called.
		if (layerID != DrawingLayerID.NO_LAYER_ID)
			addLayer(layerID);

		setOpaque(false);
		setForeground(new Color(200, 200, 200));
		setEnabled(true);

		// One handler serves both motion and button events, and the viewOnly flag is passed into
		// every userInput call it makes.
		mVectorPanelMouseHandler = new VectorPanelMouseHandler(this, viewOnly);

		addMouseMotionListener(mVectorPanelMouseHandler);
		addMouseListener(mVectorPanelMouseHandler);

		mStandardLineWidth = DEFAULT_LINE_WIDTH;

		setFont(OVFontFactory.STANDARD_FONT.getFont());

		// createActionListener runs during this constructor, before a subclass's own field
		// initialisers, so an override must not rely on subclass fields.
		if (viewOnly)
			mActionListener = new DONothingActionListener();
		else
			mActionListener = createActionListener();
	}

	/**
	 * Gets the action listener for this vector panel.
	 * 
	 * @return the action listener or <code>null</code>.
	 */
	public ActionListener getActionListener()
	{ return mActionListener; }

	/**
	 * Hook for editable panels; this default gives the same no-op behaviour as a view-only panel.
	 */
	protected DisposableActionListener createActionListener()
	{ return new DONothingActionListener(); }

	/**
	 * Checks if the passed layer is displayed in this DrawPad.
	 *
	 * @param layerID the potential layer ID.
	 *
	 * @return <code>true</code> if the passed layer is displayed and <code>false</code> if not.
	 */
	public boolean displaysLayer(DrawingLayerID layerID)
	{ return mLayerIDs.contains(layerID); }

	public void addLayer(DrawingLayerID layerID)
	{ mLayerIDs.add(layerID); }

	public void removeLayer(DrawingLayerID layerID)
	{ mLayerIDs.remove(layerID); }

	/**
	 * Gets an unmodifiable list of the layers displayed in this VectorPanel.
	 *
	 * @return all layers displayed in this VectorPanel.
	 */
	public Set<DrawingLayerID> getDisplayedLayers()
	{ return Collections.unmodifiableSet(mLayerIDs); }

	/**
	 * Causes the current drawing model to preform re-scaling.
	 */
	@Override
	public void rescale()
	{ mDrawingModel.reScale(); }

    /**
     * Builds a new listener over the current model on each call, separate from the one
     * setDrawingModel adds to the panel.
     */
    @Override
    public OVKeyListener getKeyListener()
    { return new OVKeyStrokeListener(mDrawingModel); }

    @Override
    public void setStandardLineWidth(float width)
    { mStandardLineWidth = width; }

    @Override
    public float getStandardLineWidth()
    { return mStandardLineWidth; }

	/**
	 * Set the font resize factor
	 * @param resize scale factor
	 */
	@Override
	public void setFontResizeFactor(double resize)
	{ mDrawingModel.setFontResizeFactor(resize); }

    @Override
    public void setSavingMode(boolean saving)
    { mDrawingModel.setSavingMode(saving); }

	@Override
	public DrawingModel getDrawingModel()
	{ return mDrawingModel; }

	@Override
	public Component getComponent()
	{ return this; }

    @Override
	public boolean isFocusable()
    { return true; }

	@Override
    public void paintChildren(final Graphics g)
    { super.paintChildren(g); }

    @Override
    public void paintComponent(final Graphics g)
    {
		// Store current color to reset after drawing.
		final Color saved = g.getColor();

		// With anti-aliasing on, the current BasicStroke is replaced by one of mStandardLineWidth
		// with round caps and joins and the same miter limit; the null dash array makes it solid,
		// and any other Stroke type is left in place.
		if (OVPreferences.getAntiAlias())
		{
			Graphics2D g2d = (Graphics2D)g;

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			Stroke currStroke = g2d.getStroke();

			if (currStroke instanceof BasicStroke)
			{
				BasicStroke curr = (BasicStroke)currStroke;
				int newCap = BasicStroke.CAP_ROUND;
				int newJoin = BasicStroke.JOIN_ROUND;
				BasicStroke changedEndCap = new BasicStroke(mStandardLineWidth, newCap, newJoin, curr.getMiterLimit(), null, 0f);
				g2d.setStroke(changedEndCap);
			}
		}

    	// The panel is set non-opaque, so the superclass paint does no background fill and
    	// whatever lies behind shows through.
    	super.paintComponent(g);
        if (this.isVisible())
			if (drawingDisplayList())
				drawContent(g);

        // getMousePosition is null while the pointer is outside the panel, so the cursor text
        // appears only over the panel and only when the pad's text is non-empty.
        Point mousePosition = getMousePosition();
		String cursorText = mParentPad.getCursorText();

		if (mousePosition != null && cursorText.length() > 0)
        {
            // The text is offset down and right: a pointer at (100, 40) draws a black copy at
            // (116, 56) and the white text over it at (115, 55), giving a shadow.
            mousePosition = new Point(mousePosition.x+15, mousePosition.y+15);
			Color savedColor = g.getColor();
			Font savedFont = g.getFont();
			g.setFont(OVFontFactory.BIG_FONT.getFont());
			g.setColor(Color.BLACK);
			g.drawString(cursorText, mousePosition.x+1, mousePosition.y+1);
			g.setColor(Color.WHITE);
			g.drawString(cursorText, mousePosition.x, mousePosition.y);
			g.setColor(savedColor);
			g.setFont(savedFont);
       }

		// Restore the last draw color.
		g.setColor(saved);
    }

	/**
	 * True only when the model's calibration status equals 3; subclasses may override this to draw
	 * regardless of calibration.
	 */
	public boolean drawingDisplayList()
	{ return (mDrawingModel.getScaling().getCalibratedStatus() == 3); }

	public void setIndicatorRoots(final DPoint[] roots)
	{
		mDrawingModel.setIndicatorRoots(roots);
		// Repaints so the new indicator roots are drawn straight away.
		repaint();
	}

	public void setDrawingModel(final DrawingModel model,
								final DrawPad parentPad)
	{
		// A model can be set once, or set again with the same model and pad. Any other change
		// throws until dispose clears the model. The key listener is added when no model was set;
		// dispose removes it.
		if (mDrawingModel == null || mDrawingModel == model && mParentPad == parentPad)
		{
			if (mDrawingModel == null)
				addKeyListener(new OVKeyStrokeListener(model));
			mDrawingModel = model;
			mParentPad = parentPad;
			// Runs on every accepted call, including a repeat with the same model and pad.
			setDefaultActionListener(model);
		}
		else
			throw new IllegalStateException("A model was already associated with this panel");
	}

	/**
	 * Empty hook; subclasses may override it to attach model-specific actions.
	 */
	public void setDefaultActionListener(DrawingModel model)
	{}

	public DrawPad getParentPad()
	{ return mParentPad; }

	@Override
	public void dispose()
	{
		// After the model is cleared, setDrawingModel accepts a new model again and adds a fresh
		// key listener.
		mDrawingModel = null;
		mParentPad = null;

		removeMouseMotionListener(mVectorPanelMouseHandler);
		removeMouseListener(mVectorPanelMouseHandler);
		// Only OVKeyStrokeListener instances are removed; any other key listeners stay on the
		// panel.
		for (KeyListener listener : getKeyListeners())
			if (listener instanceof OVKeyStrokeListener)
				removeKeyListener(listener);

		DisposeUtils.dispose(new MTLDisposable[] { mActionListener, mVectorPanelMouseHandler });

		removeAll();
	}

	/**
	 * Draws the messaging layer, then the top layer, then text displays, but only when the model's
	 * top layer is one this panel shows; the colour is reset to light grey before each item
	 * because an item's draw may change it.
	 */
	private void drawContent(final Graphics g)
	{
		DrawingLayerID currLayerID = mDrawingModel.getTopLayer();

		if (getDisplayedLayers().contains(currLayerID))
		{
			Iterator<Displayable> messagingIter = mDrawingModel.getDisplayblesIterator(DrawingLayerID.MESSAGING_ID);
			while (messagingIter.hasNext())
			{
				g.setColor(Color.LIGHT_GRAY);
				messagingIter.next().draw(this, g);
			}

			// Once the model is calibrated the tooltip is removed.
			if (mDrawingModel.isCalibrated())
				setToolTipText(null);

			Iterator<Displayable> layerIter = mDrawingModel.getDisplayblesIterator(currLayerID);
			while (layerIter.hasNext())
			{
				g.setColor(Color.LIGHT_GRAY);
				layerIter.next().draw(this, g);
			}

			// Paint the text displays after the other objects so they
			// stay visible where there are overlaps.
			paintDisplays(currLayerID, g);

			// Called after the layer's shapes and texts are drawn.
			mDrawingModel.clearMoved(currLayerID);
		}
	}

	/**
	 * Every item in the layer is cast to DisplayListItem, so the layer must hold only those; all
	 * items draw with false before any with true, so texts from the second pass lie on top.
	 */
	private void paintDisplays(DrawingLayerID layerID, final Graphics g)
	{
		Iterator<Displayable> firstIter = mDrawingModel.getDisplayblesIterator(layerID);
		while (firstIter.hasNext())
		{
			g.setColor(Color.LIGHT_GRAY);
			((DisplayListItem)firstIter.next()).drawTextDisplays(this, g, false);
		}

		Iterator<Displayable> secondIter = mDrawingModel.getDisplayblesIterator(layerID);
		while (secondIter.hasNext())
		{
			g.setColor(Color.LIGHT_GRAY);
			((DisplayListItem)secondIter.next()).drawTextDisplays(this, g, true);
		}
	}

	// --------------------------------------------------------------------------

	private static class VectorPanelMouseHandler
		implements MouseListener,
				   MouseMotionListener,
				   MTLDisposable
	{
		/**
		 * Not final so dispose can clear it.
		 */
		private VectorPanel mParent;
		private final boolean mViewOnly;

		private VectorPanelMouseHandler(VectorPanel parent, boolean viewOnly)
		{
			mParent = parent;
			mViewOnly = viewOnly;
		}

		/**
		 * One click sends code 1 and two clicks send code 5; three or more clicks send no input.
		 */
		public void mouseClicked(MouseEvent e)
		{
			rememberMouseLoc(e);
			if (e.getClickCount() == 1)
				mParent.getDrawingModel().userInput(1, e, mViewOnly);
			else
			if (e.getClickCount() == 2)
				mParent.getDrawingModel().userInput(5, e, mViewOnly);
		}
		public void mouseEntered(MouseEvent e)
		{
			rememberMouseLoc(e);
			mParent.getDrawingModel().userInput(6, e, mViewOnly);
		}
		public void mouseExited(MouseEvent e)
		{
			rememberMouseLoc(e);
			mParent.getDrawingModel().userInput(7, e, mViewOnly);
		}
		/**
		 * gotHit is called before input code 2 is sent, and focus is requested afterwards so the
		 * panel's key listener receives keystrokes.
		 */
		public void mousePressed(MouseEvent e)
		{
			rememberMouseLoc(e);
			mParent.getDrawingModel().gotHit();
			mParent.getDrawingModel().userInput(2, e, mViewOnly);
			mParent.requestFocus();
		}
		public void mouseDragged(MouseEvent e)
		{
			rememberMouseLoc(e);
 			mParent.getDrawingModel().userInput(4, e, mViewOnly);
		}
		public void mouseReleased(MouseEvent e)
		{
			rememberMouseLoc(e);
			mParent.getDrawingModel().userInput(3, e, mViewOnly);
		}
		public void mouseMoved(MouseEvent e)
		{
			rememberMouseLoc(e);
			mParent.getDrawingModel().userInput(8, e, mViewOnly);
		}

		/**
		 * Every handler calls this first, so the parent pad holds the cursor position before the
		 * model reacts; it needs a parent pad to be set.
		 */
		private final void rememberMouseLoc(MouseEvent e)
		{
			final int cursorX = e.getX();
			final int cursorY = e.getY();
			mParent.getParentPad().rememberCursorLoc(cursorX, cursorY);
		}

		public void dispose()
		{ mParent = null; }
	}

	/**
	 * Pairs action handling with disposal so the panel can dispose whichever listener it holds.
	 */
	protected interface DisposableActionListener
		extends ActionListener,
				MTLDisposable
	{}

	private static class DONothingActionListener
		implements DisposableActionListener
	{
		public void actionPerformed(ActionEvent e)
		{}

		public void dispose()
		{}
	}
}
