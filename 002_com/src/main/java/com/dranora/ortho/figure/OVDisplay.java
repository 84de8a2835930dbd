package com.dranora.ortho.figure;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.VectorPad;
import com.dranora.display.model.colour.BasicColourManager;
import com.dranora.display.model.colour.ColourManager;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.preferences.OVPrefColourProvider;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;

/**
 * This class the abstract superclass for the differing types of needed
 * label rendering, which support labels without having to use Swing
 * (and all its overhead).
 */
public abstract class OVDisplay implements MTLDisposable
{
    ////////////////////////////////////////////////////////////////////////
    //  INSTANCE DATA
    ////////////////////////////////////////////////////////////////////////

    private Action mCurrentAction;
    private ArrayList<ActionListener> mActionListeners = new ArrayList<> ();

    private boolean mOpaque;
    private boolean mVisible = true;
    private boolean mEnabled = true;

    private int mDefaultCursorType = -1;
    // non-default cursor
    private int mActionCursorType = 6;

    private String mToolTipText = "";
    /**
     * The text starts empty, so a first setText with non-empty text counts as a change and an
     * empty one does not.
     */
    private String mText = "";

    private VectorPad mParent;
    private Rectangle mBounds = new Rectangle ();
    private Font mFont;
    private double mFontFactor = 1.0;
    private OVFontFactory mFontType;        // preferred font type
    private OVFontFactory mI18nFontType;    // font needed for I18N
    private boolean mSelected;
    
    private ColourManager mColourManager = new BasicColourManager (this);


    ////////////////////////////////////////////////////////////////////////
    //  METHODS
    ////////////////////////////////////////////////////////////////////////

    public OVDisplay ()
    {
    }
    
    @Override
    public void     dispose ()
    {
        DisposeUtils.clearCollection (mActionListeners);
        // After dispose the listener list and bounds are null. The display must not be sized,
        // located or given listeners again.
        mActionListeners = null;
        
        mCurrentAction = null;
        
        mParent = null;
        mBounds = null;
        
        mFont = null;
        mFontType = null;
        mI18nFontType = null;
        
        // The display is hidden so that paint implementations checking isVisible draw nothing.
        mVisible = false;
    }
    
    public void setColourAncestor (ColourProvider colourAncestor) {
        mColourManager.setAncestor (colourAncestor);
    }
    
    /** Set the action for this display, making sure we'll be notified
     * of any action to perform when we're clicked.
     */
    public void setAction (Action action)
    {
        mCurrentAction = action;
        // The action must be non-null. Its name becomes the label text.
        mEnabled = action.isEnabled ();
        String name = (String) action.getValue (Action.NAME);
        setText (name == null ? "" : name);
        addActionListener (action);
    }

    /** Retrieve the action listener, used mostly to control enabling. */
    public Action getAction ()
    {
        return mCurrentAction;
    }

    /** Perform the action, if one was defined. */
    public void doActions ()
    {
        // The enabled state is a snapshot taken by setAction. Later changes to the action's
        // enabled flag do not reach it.
        if (mEnabled) {
            // do main action first
            if (mCurrentAction != null) {
                String actcmd = (String) mCurrentAction.getValue (Action.ACTION_COMMAND_KEY);
                mCurrentAction.actionPerformed (
                    new ActionEvent (this, ActionEvent.ACTION_PERFORMED, actcmd));
            }
            // then any sub-actions defined by callers
            Iterator i = mActionListeners.iterator ();
            while (i.hasNext ()) {
                Object o = i.next ();
                // setAction also registers the action as a listener, so it is skipped here to
                // avoid running it twice. Sub-listeners receive an empty command; only the main
                // action gets its ACTION_COMMAND_KEY.
                if (o != mCurrentAction) {
                    ActionListener l = (ActionListener) o;
                    l.actionPerformed (
                            new ActionEvent (this, ActionEvent.ACTION_PERFORMED, ""));
                }
            }
        }
    }

    /** Add an action listener to this display, making sure we'll be notified
     * of any action to perform when we're clicked.
     */
    public void addActionListener (ActionListener listener)
    {
        // Null and duplicate listeners are ignored, so each listener runs at most once per
        // doActions.
        if (listener != null && !mActionListeners.contains (listener)) {
            mActionListeners.add (listener);
        }
    }

    /**
     * Removes the action listener from this display.
     * @param listener    The listener to remove.
     */
    public void removeActionListener (ActionListener listener)
    {
        // Removing the current action also clears it, so doActions no longer runs it as the main
        // action.
        if (mCurrentAction != null && mCurrentAction.equals (listener)) {
            mCurrentAction = null;
        }
        if (mActionListeners.contains (listener)) {
            mActionListeners.remove (listener);
        }
    }

    /**
     * Returns an array of listeners which are subscribed to the action event.
     * @return Array of the listeners.
     */
    public ActionListener[] getActionListeners ()
    {
        ActionListener[] ret = new ActionListener[mActionListeners.size ()];
        ret = mActionListeners.toArray (ret);
        return ret;
    }

    /** Removes all the action listeners from this display. */
    public void removeActionListeners ()
    {
        // This also clears the main action, so the default cursor type applies afterwards.
        mActionListeners.clear ();
        mCurrentAction = null;
    }

    public boolean isSelected ()
    {
        return mSelected;
    }

    /** Returns whether this display has an action listener. */
    public boolean hasActionListener ()
    {
        return (mCurrentAction != null || !mActionListeners.isEmpty ());
    }

    /**  Show the text as a tool tip if parent available.
     * @param x The x-coordinate of the tip.  <br/>
     * @param y The y-coordinate of the tip.
     */
    protected void showToolTip (int x, int y)
    {
        if (mParent != null) {
            // Tool tips need a parent; without one, nothing is shown or hidden.
            mParent.getDrawingModel ().getPad ().showTip (mToolTipText, x, y);
        }
    }
    
    /** Hide the current tool tip. */
    protected void hideToolTip ()
    {
        if (mParent != null) {
            mParent.getDrawingModel ().getPad ().hideTip ();
        }
    }

    public void mouseEntered (int hitX, int hitY)
    {
        showToolTip (hitX, hitY);
    }

    public void mouseExited ()
    {
        // nothing to do when the mouse leaves
    }

    /**
     * Return the display's bounds.
     *
     * @return    display bounds
     */
    public Shape getBounds ()
    {
        return mBounds;
    }

    /**
     * Provide the foreground color for the display.
     *
     * @return    color of foreground
     */
    public Color getForeground ()
    {
        Color fg = mColourManager.getColor ();
        if (fg == null) {
            // Green is used when no colour is set. If drawing in colour is off, the result is
            // always white.
            fg = Color.GREEN;
        }

        // Whether to draw in color depends on the preferences and on
        // whether we're saving.
        boolean color = false;
        if (mParent != null) {
            color = mParent.getDrawingModel ().weAreSaving ();
        }          
        // The saving state, which is false without a parent, is passed to the preference check,
        // and that check makes the final decision.
        color = OVPrefColourProvider.getDrawInColor (color);
        if (! color) {
            fg = Color.WHITE;
        }
        
        return fg;
    }

    /**
     * Provide the metrics for a given font.
     *
     * @return    metrics of display font
     */
    public FontMetrics getFontMetrics (Font f)
    {
        // This needs a parent. Within this class it is reached only after getFont has returned a
        // font, which implies one.
        return mParent.getFontMetrics (f);
    }

    /** Provide display height.
     *
     * @return    height of display
     */
    public int getHeight ()
    {
        return mBounds.height;
    }

    /** Provide reference to display container.
     *
     * @return    reference to paint component
     */
    public Container getParent ()
    {
        // The parent must also be a Container, or this cast fails.
        return (Container) mParent;
    }

    /** Provide the height and width of the display.
     *
     * @return    (height,width) of the display bounds
     */
    public Dimension getSize ()
    {
        return mBounds.getSize ();
    }

    /** Returns the current text of the display.
     * @return    String containing display text.
     */
    public String getText ()
    {
        return mText;
    }

    /** Get the tooltip text.
     * @return The tooltip text.
     */
    public String getToolTipText ()
    {
        return mToolTipText;
    }

    /**
     * Return the display's width.
     *
     * @return    display width
     */
    public int getWidth ()
    {
        return mBounds.width;
    }

    /**
     * Return the upper left x-coordinate of the label in the display.
     *
     * @return    the display x coordinate
     */
    public int getX ()
    {
        return mBounds.x;
    }

    /**
     * Return the upper left y-coordinate of the label in the display.
     *
     * @return    the display y coordinate
     */
    public int getY ()
    {
        return mBounds.y;
    }

    /**
     * Indicate if the display is to be rendered.
     *
     * @return    true if display is visible
     */
    public boolean isVisible ()
    {
        return mVisible;
    }

    public boolean isOpaque ()
    {
        return mOpaque;
    }

    /**
     * Set the default cursor type for this display - cursor to show when
     * entering it, if there is no action.
     *
     * @param cursorType One of the types defined in Cursor, for example, WAIT_CURSOR.
     */
    public void setDefaultCursorType (int cursorType)
    {
        mDefaultCursorType = cursorType;
    }

    /**
     * Set the cursor type for this display (cursor to show when
     * entering it), when there is an action to perform.
     *
     * @param cursorType One of the types defined in Cursor, for example, WAIT_CURSOR.
     */
    public void setActionCursorType (int cursorType)
    {
        mActionCursorType = cursorType;
    }

    protected int getDefaultCursorType ()
    {
        return mDefaultCursorType;
    }

    protected int getActionCursorType ()
    {
        return mActionCursorType;
    }

    /**
     * Return the current cursor type to show in display (action or default).
     */
    public int getCursorType ()
    {
        int type;
        // The action cursor applies when either a main action or any listener exists.
        if (hasActionListener ()) {
            type = getActionCursorType ();
        } else {
            type = getDefaultCursorType ();
        }
        return type;
    }

    /**
     * Set the display foreground color.
     *
     * @param    fg is foreground color of display
     */
    public void setForeground (Color fg)
    {        
        mColourManager.setColor (fg);
    }

    /**
     * Set the upper left corner of the display.
     *
     * @param    x is upper-left x coordinate of display
     * @param    y is upper-left y coordinate of display
     */
    public void setLocation (int x, int y)
    {
        // This moves the bounds without changing their size. MeterDisplay calls it after measuring
        // to centre itself.
        mBounds.setLocation (x, y);
    }

    /**
     * Set the opaque state: false means transparent, with
     * only text showing.
     *
     * @param    isOpaque is true if display is to be drawn opaque
     */
    public void setOpaque (boolean isOpaque)
    {
        mOpaque = isOpaque;
    }

    /**
     * Set parent for this display, used for fonts and tool tips.
     *
     * @param    parent is parent vector panel
     */
    public void setParent (VectorPad parent)
    {
        mParent = parent;
    }

    /**
     * Set the display width and height.
     *
     * @param    w is width of the display
     * @param    h is height of the display
     */
    public void setSize (int w, int h)
    {
        mBounds.setSize (w, h);
    }

    /**
     * Set the tool tip, but not the current tip text.
     *
     * @param    text to use as tool tip for this display
     */
    public void setToolTipText (String text)
    {
        // This only stores the text; it is displayed by the next showToolTip.
        mToolTipText = text;
    }

    /**
     * Show or hide the display on the screen.
     *
     * @param    isVisible is true if display is to be made visible
     */
    public void setVisible (boolean isVisible)
    {
        mVisible = isVisible;
    }

    /**
     * Set whether this display is selected.
     */
    public void setSelected (boolean selected)
    {
        mSelected = selected;
    }
    ////////////////////////////////////////////////////////////////////////
    //  RENDERING METHODS
    ////////////////////////////////////////////////////////////////////////
    /**
     * Render this display to the given graphics context.
     */
    public abstract void   paint (Graphics g);

    @Override
    public String toString ()
    {
        return "<OVDisplay: " + mText + ">";
    }


    /**
     * Set the text of label. NOTE: this method must always be called
     * prior to making the associated display visible.
     *
     * @param    text contains the label
     */
    public boolean setText (String text)
    {
        boolean changed = false;

        // Before setting text, convert embbeded newlines, if any.
        text = convertToHTMLIfMultiLine (text);
        // The comparison uses the converted text, so setting the same multi-line string again is
        // not a change. The font and size are recomputed only on a change, and the return value
        // lets subclasses track this.
        if (! mText.equals (text)) {
            mText = text;
            setAppropriateFontType (text);
            refreshSize ();
            changed = true;
        }
        return changed;
    }

    /**
     * Set the font factor.
     */
    public boolean setFontFactor (double factor)
    {
        boolean changed = false;
        // This is an exact comparison. Any different factor resizes, even 0, which getFont then
        // ignores.
        if (mFontFactor != factor) {
            mFontFactor = factor;
            refreshSize ();
            changed = true;
        }
        return changed;
    }

    /**
     * Refresh the size of this display due to text size change.
     */
    public void refreshSize ()
    {
        // Subclasses override this to add margins. setText, setFont and setFontFactor call it, so
        // an override runs on every text or font change.
        refreshSize (0, 0);
    }

    /**
     * Refresh the size of this display due to text size change including
     * the given margin.
     */
    public final void refreshSize (int xMargin, int yMargin)
    {
        int labelWidth = 2*xMargin;
        int labelHeight = 2*yMargin;
        // Without a parent getFont is null, so getFontMetrics, which needs the parent, is reached
        // only when one is set. Otherwise the size is just the margins plus 1.
        Font f = getFont ();
        if (f != null) {            
            // Height uses the ascent plus margins, with no descent. A text width of 50, ascent 12
            // and margins of 4 give 59 by 21.
            labelWidth += getFontMetrics (f).stringWidth (getText ()); 
            labelHeight += getFontMetrics (f).getAscent ();
        }
        setSize (labelWidth + 1, labelHeight + 1); // +1 to allow for zero sizes
    }

    /**
     * Return either our font, or our parent's font if there is none.
     * @return the effective font.
     */
    public Font getFont ()
    {
        Font tempFont = null;
        if (mParent != null) {
            tempFont = mParent.getFont ();
            if (mFont != null) {
                tempFont = mFont;
            }
            // The display's own font takes precedence over the parent's. A factor of 0 or below
            // leaves the size unscaled; otherwise the point size is truncated. For example, 12 at
            // 1.5 gives 18, and at 0.9 gives 10.
            if (tempFont != null && mFontFactor > 0) {
                tempFont = new Font (tempFont.getName (), 
                                     tempFont.getStyle (), 
                                     (int)(tempFont.getSize () * mFontFactor));
            }
        }
        return tempFont;
    }

    /**
     * Convert to HTML if multi-lines; otherwise return same object unchanged.
     * 
     * @param text The original string, possibly containing \n`s. 
     * @return The original string with the single \n`s converted to
     * <br>... and the <>`s enclosed in a leading and trailing "html" tag.
     */
    public static String convertToHTMLIfMultiLine (String text)
    {
        if (text != null) {
            // String.split drops trailing empty parts. "a\nb" becomes "<html>a<br>b</html>", while
            // "a\n" splits into one part and is returned unchanged.
            String[] split = text.split ("\n");
            if (split.length > 1) { // text contains \n`s
                StringBuffer newString = new StringBuffer ("<html>");
                for (int i=0; i<split.length; i++) {
                    if (i > 0) {
                        newString.append ("<br>"); 
                    }
                    newString.append (split[i]);
                }
                newString.append ("</html>");
                text = newString.toString ();
            }
        }
        return text;
    }
  
    /**
     * Sets the font kinds to use for this display.
     * This forces an update of the font we'll use.
     * @return Whether this resulted in a change.
     */
    protected boolean setFont (OVFontFactory font, OVFontFactory i18nFont)
    {
        boolean changed = false;
        // Font kinds are compared by identity. A change reselects the font for the current text
        // and resizes.
        if (mFontType != font) {
            mFontType = font;
            changed = true;
        }
        if (mI18nFontType != i18nFont) {
            mI18nFontType = i18nFont;
            changed = true;
        }
        if (changed) {
            setAppropriateFontType (mText);
            refreshSize ();
        }
        return changed;
    }

    /**
     * Sets the font to the font kind to that appropriate for this text.
     */
    protected void setAppropriateFontType (String text)
    {
        // Default font kinds are chosen on first use, since no constructor sets them.
        if (mFontType == null) { // not yet fully initialized
            mFontType = OVFontFactory.STANDARD_FONT;
            mI18nFontType = OVFontFactory.BIG_FONT;
        }
        // The preferred font is used when it can show every character; otherwise the I18N font
        // kind picks one for this text.
        if (mFontType.canDisplayString (text)) {
            mFont = mFontType.getFont ();
        } else {
            mFont = mI18nFontType.getAppropriateFont (text);
        }
    }

}
