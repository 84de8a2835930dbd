package com.dranora.ortho.figure;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DisplayCallbackHandler;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.event.ActionListener;

/**
 * This class is the parent of a heirarchy of classes which
 * construct figure labels built with text-like display objects
 * (OVDisplay).
 *
 */
public abstract class AbstractLabelFigure extends Figure {

    /**
     * The OVDisplay object representing the label text.
     */

    protected OVDisplay mLabel;

    /**
     * Text to show on the label - if null then use the auto-calculated label
     * text. Applied by method setText; removed by calling setForcedText(null).
     */
    protected String mForcedText = null;

    /**
     * Whether the measurements are to be shown.
     */

    protected boolean mLabelVisible;

    /**
     * Used to optimise drawing graphics for the label. Font is saved for the
     * duration of drawUnderlyingFigue.
     */
    protected transient Font mSavedFont = null;

    /**
     * Constructs a Figure. This should only ever be instantiated
     * by subclasses.
     *
     * @param label The label display for this figure
     */
    public AbstractLabelFigure(OVDisplay label) {
        this(label, true);
    }

    /**
     * Constructs a Figure. This should only ever be instantiated
     * by subclasses.
     *
     * @param label   The label display for this figure
     * @param visible not used; the measures start visible.
     */
    public AbstractLabelFigure(OVDisplay label, boolean visible) {
        mLabel = label;
        // mLabelVisible is the user's choice for the measures. It is kept apart from the label's
        // own visibility, which setVisible and draw change.
        mLabelVisible = true;
    }

    /**
     * Dispose of any resources used by this Figure.
     */
    @Override
    public void dispose() {
        // mLabel is set to null after disposal. Only hide, refreshSize and getLabelSize check for
        // null, so the other methods need a figure that has not been disposed.
        DisposeUtils.dispose(new MTLDisposable[]{mLabel});
        mLabel = null;
        super.dispose();
    }

    /**
     * Passes the flag on to the label and to the figure itself.
     *
     * @param h the flag passed to the label's setVisible and to the parent
     */

    @Override
    public void hide(boolean h) {
        if (mLabel != null) mLabel.setVisible(h);
        super.hide(h);
    }

    /**
     * Return the display object representing the label on this figure.
     *
     * @return the display object.
     */

    public OVDisplay getDisplay() {
        return mLabel;
    }

    /**
     * setColourAncestor set both the line colour and the colour for
     * the measurements label.
     */

    @Override
    public void setColourAncestor(ColourProvider source) {
        super.setColourAncestor(source);
        mLabel.setColourAncestor(source);
    }

    @Override
    public void setSelected(boolean s) {
        mLabel.setSelected(s);
    }

    public void setToolTipText(String s) {
        mLabel.setToolTipText(s);
    }

    /**
     * Adds the specified action listener to receive events from this clicking on
     * figure or label. The action resulting from the click on label is added.
     *
     * @param l the ActionListener to add.
     */

    public void addActionListener(ActionListener l) {
        mLabel.addActionListener(l);
    }

    /**
     * Removes an ActionListener from this figure or its label.
     *
     * @param l the ActionListener to remove
     */
    public void removeActionListener(ActionListener l) {
        mLabel.removeActionListener(l);
    }

    /***
     * Returns the action listeners attached currently to this figure or its
     * label.
     *
     * @return the action listeners attached to this figure.
     */
    public ActionListener[] getActionListeners() {
        return mLabel.getActionListeners();
    }

    /***
     * Determines whether there is an action listener attached to
     * this figure's label.
     *
     * @return true if there is at least one action listener installed.
     */
    public boolean hasActionListener() {
        return mLabel.hasActionListener();
    }

    /**
     * A forced text is displayed on the label. Normally, figures
     * update their labels during the draw method. However, certain
     * applications may wish to substitute their own text from a
     * transient or task-specific context.
     * <p>
     * The label is refreshed upon calling this method.
     *
     * @param s The text to display
     */

    public void setForcedText(String s) {
        // Store the forced text first: setText substitutes mForcedText, so the new text is shown
        // at once.
        mForcedText = s;
        setText(s);

    }

    /**
     * This accessor returns the text to use if the label on
     * the measures is to have its text forced.
     *
     * @return the text to force to described in the method
     * {@link #setForcedText(String)}.
     */

    public String getForcedText() {
        return mForcedText;
    }

    /**
     * Refreshes the geometry of the displayed label.
     */
    public void refreshSize() {
        if (mLabel != null) mLabel.refreshSize();
    }

    /**
     * Returns the size of the label.
     *
     * @return a Dimension object containing the size of the label.
     */

    public Dimension getLabelSize() {
        // A figure without a label reports a 0 by 0 size instead of failing.
        Dimension dim = new Dimension(0, 0);
        if (mLabel != null) {
            dim.width = mLabel.getWidth();
            dim.height = mLabel.getHeight();
        }

        return dim;
    }

    /**
     * Returns the bounds of the label or an empty shape if not visible.
     *
     * @return the bounds of the label (a 0, 0, 0, 0 rectangle if not visible).
     */

    public Shape getLabelBounds() {
        if (mLabel.isVisible()) {
            return mLabel.getBounds();
        }

        return EMPTY_BOUNDARY;
    }

    /**
     * Returns whether the measures are visible or not.
     */

    public boolean getMeasuresVisible() {
        return mLabelVisible;
    }

    /**
     * Turns on or off the meaures display.
     *
     * @param v whether to show the measures
     */
    public void setMeasuresVisible(boolean v) {
        mLabelVisible = v;
        mLabel.setVisible(mLabelVisible);
    }

    /**
     * setVisible controls whether a figure including handles is drawn or not
     */

    @Override
    public void setVisible(boolean v) {
        // Showing the figure shows the label only if the measures are switched on; hiding the
        // figure always hides the label.
        super.setVisible(v);
        if (v) {
            if (mLabelVisible) {
                mLabel.setVisible(v);
            }
        } else {
            mLabel.setVisible(v);
        }
    }

    /**
     * Calculates whether the figure's measurements label should be visible.
     * This is purely based on the user preference of label visibility and
     * the current figure visibility - like the figure itself, the label
     * is not included in the calculation for bounds and hit-testing.
     *
     * @return whether the measurements label should be visible
     * ({@code true}) or not ({@code false}).
     */
    protected boolean shouldMeasuresBeVisible() {
        DrawingModel p = getDrawingModel();
        DisplayCallbackHandler v = p.getView();
        // With no view (figure not shown in any view), only the figure's own flag counts;
        // otherwise the view's flag must also be on.
        if (v == null) {
            return getMeasuresVisible();
        } else {
            return getMeasuresVisible() && v.getMeasuresVisible();
        }
    }

    /**
     * Set the font and depending on the language, set the internationalised font.
     * Whenever we set a font, we must ensure that the label is refreshed.
     */
    public boolean setFont(OVFontFactory f, OVFontFactory isocharsF) {
        boolean bResult;
        bResult = mLabel.setFont(f, isocharsF);
        // The label's size depends on its font, so it is measured again after every font change.
        mLabel.refreshSize();

        return bResult;
    }

    @Override
    public void setColor(Color c) {
        super.setColor(c);
        mLabel.setForeground(c);
    }

    public void setFontFactor(int factor) {
        mLabel.setFontFactor(factor);
        mLabel.refreshSize();
    }

    @Override
    public void setFontResizeFactor(double factor) {
        super.setFontResizeFactor(factor);
        // The label gets the factor as the parent stored it, read back through
        // getFontResizeFactor.
        mLabel.setFontFactor(getFontResizeFactor());
        mLabel.refreshSize();
    }

    /**
     * Draws the figure, including its handles.
     *
     * @param h  an array of handles (corners) of the figure.
     * @param g  the graphics context.
     * @param sf whether to mark the figure as selected or not.
     * @param vf whether to draw the figure or not.
     */
    @Override
    public final void draw(VectorPad panel,
                           Handle[] h,
                           Graphics g,
                           boolean sf,
                           boolean vf) {
        // Order matters: the panel is set before the label state is worked out from the handles,
        // and the label's visibility is settled before the subclass draws. The method is final, so
        // subclasses change drawing only through updateLabelState and drawUnderlyingFigure.
        setVectorPanel(panel);
        updateLabelState(h, g, sf);
        // Recomputed on every draw, so any earlier setVisible on the label lasts only until the
        // next draw.
        mLabel.setVisible(vf && shouldMeasuresBeVisible());
        gSetupStroke(panel, g, sf);
        drawUnderlyingFigure(panel, h, g, sf, vf);
    }

    /**
     * Updates any state associated with the label (typically
     * its content) are refreshed according to the arrangement
     * of handles.
     *
     * @param h  the handles used to draw the figure.
     * @param g  a graphics context.
     * @param sf whether to draw the label as selected or not.
     */
    public abstract void updateLabelState(Handle[] h, Graphics g, boolean sf);

    /**
     * Draw the figure underlying the label. Does nothing here;
     * subclasses draw their figure by overriding it.
     */
    public void drawUnderlyingFigure(VectorPad panel, Handle[] h,
                                        Graphics g, boolean sf, boolean vf) {
    }

    /**
     * Set the text of the label. If a forced text has been set by using the
     * method setForcedText then it is this text that is displayed, not
     * the text passed to the setText method.
     *
     * @param s the string to display
     */
    public boolean setText(String s) {
        // A forced text always wins over the text that callers or updateLabelState pass in.
        if (mForcedText != null) s = mForcedText;
        boolean ret = mLabel.setText(s);
        mLabel.refreshSize();
        return ret;
    }

    /**
     * Return the text content of the label.
     *
     * @return the text content.
     */
    public String getText() {
        return mLabel.getText();
    }

    /**
     * Removes this figure from the vector view.
     */

    @Override
    public void removeFigureAction() {
        // Only the panel link is dropped here; the label is kept until dispose.
        setVectorPanel(null);
    }
}
