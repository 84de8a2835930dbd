/*
 * Builds a button from stacked layers in a layered pane: a panel with the icon and text, a toggle
 * button behind it that gives the rollover and selected look, and a translucent cover on top for
 * the disabled state. One shared MouseManager listens on the pane and on the two lower layers. It
 * drives rollover and selection and passes events on to the registered mouse, action and popup
 * listeners. Most setters end in update(), which recomputes layer visibility and opacity and a
 * fixed size from the icon, border, text metrics and popup arrow. update() does nothing until the
 * constructor has finished.
 */
package com.pellarix.swing.button;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.icons.TriangleIcon;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.SuperimposeLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class MTLIconButton
extends JLayeredPane
implements MTLDisposable {
    /**
     * Every component is 1, with alpha 0, so the colour is fully transparent.
     */
    public static final Color TRANSPARENT = new Color(1,1,1,0);

    /**
     * The preferred width given to the popup arrow panel.
     */
    private static final int POPUP_CONTROL_WIDTH = 18;
    private static final int POPUP_CONTROL_WIDTH_REDUCTION = 1;
    
    
    private String mText;
    private Icon mNormalIcon;
    private Icon mSelectedIcon;
    private boolean mRollover;
    private boolean mSelected;
    private RolloverLayer mRolloverLayer;
    private NormalLayer mNormalLayer;
    private DisabledLayer mDisabledLayer;
    private MouseManager mMouseManager;
    private boolean mIsToogleEnabled;
    private Color mBackgroundColor;
    /**
     * The floor for the computed height; 0 means none. It is applied only at the next update().
     */
    private int mMinimumHeight = 0;
    /**
     * The padding on each side, taken either from the border argument or from the icon size.
     */
    private int mBorderX  = 0;
    private int mBorderY  = 0;
    /**
     * Never null, because setBorder(null) puts an empty border here instead.
     */
    private Border mBorder = BorderFactory.createEmptyBorder();
    /**
     * Stays false until update() obtains a Graphics to measure text; until then paintComponent
     * calls update() before painting.
     */
    private boolean tGraphicsInitialised;
    /**
     * setBackground in the constructor calls update() before the layers exist; this flag makes
     * those early calls return at once.
     */
    private boolean tIsInitialised = false;
    private Font mFont;
    
    /**
     * Text-only button with a border of 5.
     */
    public MTLIconButton(final String text, final Color backgroundColor) {
    	this(text, 5, backgroundColor);
    }
   
    public MTLIconButton(final String text, final int border, final Color backgroundColor) {
    	this(null, null, text,  border, backgroundColor);
    }
   
    /**
     * Icon paths are resolved as class resources; a path that is missing gives a null icon.
     */
    public MTLIconButton(final String iconPath, final String text, final Color backgroundColor) {
    	this(getIcon(iconPath), text, backgroundColor);
    }


    public MTLIconButton(final String normalIconPath, final String selectedIconPath, final String text, final Color backgroundColor) {
    	this(getIcon(normalIconPath), getIcon(selectedIconPath), text, -1,  backgroundColor);
    }


    public MTLIconButton(final Icon icon, final String text, final Color backgroundColor) {
    	this(icon, null, text, -1,  backgroundColor);
    }


    public MTLIconButton(final Icon icon, final String text, final int border, final Color backgroundColor) {
    	this(icon, null, text,  border,  backgroundColor);
    }


    public MTLIconButton(final Icon normalIcon, final Icon selectedIcon, final String text, final Color backgroundColor) {
    	this(normalIcon, selectedIcon, text, -1,  backgroundColor);
    }

    /**
     * -1 for border asks for padding derived from the normal icon's size.
     */
    public MTLIconButton(final Icon normalIcon, final Icon selectedIcon, final String text, final int border, final Color backgroundColor) {
        super();
        tGraphicsInitialised = false;
        setLayout(new SuperimposeLayout());
        setBackground(backgroundColor);

        // Registered through super because this class's own addMouseListener puts listeners into
        // the manager rather than on the component.
        mMouseManager = new MouseManager(this);
        super.addMouseListener(mMouseManager);

        mNormalIcon = normalIcon;
        mSelectedIcon = selectedIcon;
        mNormalLayer = new NormalLayer(backgroundColor);
        mNormalLayer.setIcon(mNormalIcon);
        mNormalLayer.addMouseListener(mMouseManager);
        // In a JLayeredPane higher depths draw on top: the disabled cover (100) is above the
        // normal layer (10), which is above the rollover toggle (5). The normal layer is made
        // non-opaque whenever the toggle must show through.
        add(mNormalLayer, new Integer(10));
 
        mRolloverLayer = new RolloverLayer();
        mRolloverLayer.addMouseListener(mMouseManager);
        add(mRolloverLayer, new Integer(5));

        // mBackgroundColor was already set by the setBackground call above. getSize() is still 0x0
        // here.
        mDisabledLayer = new DisabledLayer(mBackgroundColor, getSize());
        add(mDisabledLayer, new Integer(100));
        
        // The padding is the smaller of the two spacers. For a 32x24 icon: 2*(32/6)=10 and
        // 2*(24/6)=8, so both borders are 8.
        if(mNormalIcon != null && border == -1) {
            final int widthspacer = 2 * (mNormalIcon.getIconWidth() / 6);
            final int heightspacer = 2 * (mNormalIcon.getIconHeight() / 6);
            mBorderX = widthspacer > heightspacer ? heightspacer : widthspacer;
            mBorderY = mBorderX;
        }
        else {
        	mBorderX = border;
            mBorderY = border;
        }

        // The label starts with no text, so setText alone does not show it; setTextVisible then
        // shows the text only when there is no icon.
        setText(text);
        setTextVisible(mNormalIcon == null);
        setBorder(null);

        // From here on, update() does real work; the call below sizes the button for the first
        // time.
        tIsInitialised = true;
        update();
    }

    /**
     * Clears all listener sets and drops the manager. Later calls to the listener methods or to
     * update() would dereference the null manager, so this must be the last use of the button.
     */
    public void dispose() {
    	mMouseManager.dipose();
    	mMouseManager = null;
    }
    
    /**
     * Sets only the inner label's colour; the pane's own foreground is left unchanged.
     */
    public void setForeground(final Color foregound) {
    	mNormalLayer.mIcon.setForeground(foregound);
    }
    
    /**
     * Returns null for a null name or for a resource that is not found.
     */
    private static Icon getIcon(final String name) {
        Icon image = null;

        if (name != null) {
			final URL url = MTLIconButton.class.getResource(name);
			if (url != null) {
				image = new ImageIcon(url);
			}
        }
        return image;
    }

    /**
     * Each pass halves the saturation and moves the brightness halfway to 1, so a brightness of
     * 0.4 becomes 0.7 and then 0.85. Alpha is not carried over.
     */
    private static Color paler (final Color c, final int multiplier) {
    	Color returnColor = c;
        for(int i=0; i < multiplier; i++) {
            final float[] comp = Color.RGBtoHSB(returnColor.getRed(),
            	returnColor.getGreen(),
            	returnColor.getBlue(),
            	null);
            comp[1] /= 2;
            comp[2] = (1 + comp[2]) / 2;
            returnColor = new Color(Color.HSBtoRGB(comp[0],comp[1],comp[2]));
        }
        return returnColor;
    }

    @Override
    public void setBackground(final Color background) {
        // Stored before the call to super, because super.setBackground can reach back into
        // update(); the layer is null during construction.
        mBackgroundColor = background;
        super.setBackground(background);
        if(mNormalLayer != null) {
            mNormalLayer.setBackground(background);
        }
        update();
    }

    @Override
    public void setFont (final Font font) {
        // Kept so that each update() can push the font onto the label.
        mFont = font;
        super.setFont(font);
    	update();
    }

    /**
     * No update() here; the new height is used at the next update().
     */
    public void setMinimumHeight(final int height) {
        mMinimumHeight = height;
    }

    public String getText() {
        return mText;
    }

    /**
     * When the label shows no text, the value is only stored until setTextVisible(true).
     */
    public void setText(final String text) {
        mText = text;
        if (mNormalLayer.hasTextVisible()) {
            setTextVisible(true);
        }
    }

    /**
     * While the button is selected and a selected icon exists, that icon stays shown; the new
     * normal icon appears on deselection.
     */
    public void setIcon(final Icon icon) {
        mNormalIcon = icon;
        mNormalLayer.setIcon(mSelected && mSelectedIcon != null ? mSelectedIcon : mNormalIcon);
        update();
    }

    public void setSelectedIcon(final Icon icon) {
        mSelectedIcon = icon;
        mNormalLayer.setIcon(mSelected && mSelectedIcon != null ? mSelectedIcon : mNormalIcon);
        update();
    }

    @Override
    public void setBorder(final Border border) {
        if (border != null) {
        	mBorder = border;
        }
        else {
        	mBorder = BorderFactory.createEmptyBorder();
        }
        update();
    }

    /**
     * The mnemonic goes to the rollover toggle button.
     */
    public void setMnemonic(final int mnemonic) {
        mRolloverLayer.setMnemonic(mnemonic);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        update();
    }

    public void setToogleEnabled(final boolean enabled) {
        mIsToogleEnabled = enabled;
        update();
    }

    public boolean isToogleEnabled() {
        return mIsToogleEnabled;
    }

    /**
     * Hiding clears the label only when there is an icon, so a button without an icon always keeps
     * its text.
     */
    public void setTextVisible(final boolean visible) {
        if (visible) {
            mNormalLayer.setText(mText);
        } else if (mNormalIcon != null) {
            mNormalLayer.setText(null);
        }
        update();
    }

    public void resetButton() {
        mSelected = false;
        mRollover = false;
        update();
    }

    /**
     * Returns early when nothing changes, which avoids a relayout on each mouse event.
     */
    public void setRollover(final boolean rollover) {
        if (rollover != mRollover) {
            mRollover = rollover;
            update();
        }
    }

    public boolean isRollover() {
        return mRollover;
    }

    /**
     * Switches the label to the selected icon when one exists and back to the normal icon
     * otherwise.
     */
    public void setSelected(final boolean selected) {
        if (selected != mSelected) {
            mSelected = selected;
            if(isSelected() && mSelectedIcon != null) {
                mNormalLayer.setIcon(mSelectedIcon);
            }
            else {
                mNormalLayer.setIcon(mNormalIcon);
            }
            update();
        }
    }

    public boolean isSelected() {
        return mSelected;
    }

    /**
     * The tooltip is put on the normal layer because that layer covers the pane and receives the
     * hover.
     */
    @Override
    public void setToolTipText(final String text) {
        mNormalLayer.setToolTipText(text);
    }

    /**
     * Listeners are kept by the manager and get events converted to this button's coordinates;
     * null is ignored.
     */
    public void addMouseListener(final MouseListener mouseListener) {
        mMouseManager.addMouseListener(mouseListener);
    }

    public void removeMouseListener(final MouseListener mouseListener) {
        mMouseManager.removeMouseListener(mouseListener);
    }

    public void addActionListener(final ActionListener actionListener) {
        mMouseManager.addActionListener(actionListener);
    }

    public void removeActionListener(final ActionListener actionListener) {
        mMouseManager.removeActionListener(actionListener);
    }

    /**
     * A popup listener adds the arrow and widens the button, so the size is recomputed.
     */
    public void addPopupActionListener(final ActionListener actionListener) {
        mMouseManager.addPopupActionListener(actionListener);
        update();
    }

    public void removePopupActionListener(final ActionListener actionListener) {
        mMouseManager.removePopupActionListener(actionListener);
        update();
    }

    /**
     * Forces update() on the first paints until a Graphics was available there, so the text width
     * gets measured once the pane is displayable.
     */
    @Override
    public void paintComponent (final Graphics graphics) {
        if (!tGraphicsInitialised) {
        	update();
        }
        super.paintComponent(graphics);
    }

    protected void update() {
        if (tIsInitialised) {
	        super.setBorder(mBorder);
	
	        mNormalLayer.setFont(mFont);
	
	        mDisabledLayer.setBackground(mBackgroundColor);
	
	        // In toggle mode the rollover toggle copies the selection; the opacity set here is
	        // overridden just below while enabled.
	        if (isToogleEnabled()) {
	            mRolloverLayer.setSelected(isSelected());
	
	            mNormalLayer.setOpaque(!isSelected());
	        }
	
	        // When enabled, the toggle shows behind a transparent normal layer on hover or on
	        // toggle selection. When disabled, the cover is shown only if the background has
	        // non-zero alpha.
	        if (isEnabled()) {
	            mDisabledLayer.setVisible(false);
	
	            if (isRollover() || (isSelected() && isToogleEnabled())) {
	                mRolloverLayer.setVisible(true);
	                mNormalLayer.setOpaque(false);
	            } else {
	                mRolloverLayer.setVisible(false);
	                mNormalLayer.setOpaque(true);
	            }
	        } else {
	            mRolloverLayer.setVisible(false);
	            mNormalLayer.setOpaque(true);
	            mDisabledLayer.setVisible(mBackgroundColor.getAlpha() > 0);
	        }
	
	        final boolean showPopup = mMouseManager.hasPopupActions();
	
	        // Example with a 32x24 icon, border 8 and text 14x15: start at 0x16, the icon gives
	        // 48x40, the text padding gives 64x48, the measured text gives 78x48, and a popup
	        // gives 88x48.
	        final Dimension buttonDimension = new Dimension(0, mBorderY * 2);
	
	        if (mNormalIcon != null) {
				buttonDimension.width += mBorderX * 2;
				buttonDimension.width += mNormalIcon.getIconWidth();
	            buttonDimension.height += mNormalIcon.getIconHeight();
	        }
	
	        // The text is read from the label, so hidden text adds nothing and an icon adds a
	        // trailing space.
	        final String text = mNormalLayer.mIcon.getText();
	        if (text != null) {
				buttonDimension.width += mBorderX * 2;
				buttonDimension.height += mBorderY;
	        }
	
	        if ((mNormalIcon != null) && (text != null)) {
	        }
	
	        mNormalLayer.setPopupVisible(showPopup);
	        mRolloverLayer.setPopupVisible(showPopup);
	
	        // getGraphics returns null until the pane is displayable; then the text width is left
	        // out until paintComponent retries.
	        final Graphics g = getGraphics();
	        if (g != null) {
	        	tGraphicsInitialised = true;
	            if (text != null) {
	                // Measured with the pane's font, which setFont keeps equal to the label's
	                // font.
	                final Rectangle2D stringBounds = g.getFontMetrics(getFont()).getStringBounds(text, g);
	
	                final int height = (int)stringBounds.getHeight();
	                buttonDimension.width += stringBounds.getWidth();
	                if (height> buttonDimension.height) {
	                    buttonDimension.height = height;
	                }
	            }
	            // Releases the Graphics obtained from getGraphics.
	            g.dispose();
	        }
	
			if (buttonDimension.height < mMinimumHeight) {
				buttonDimension.height = mMinimumHeight;
			}
			
			if (showPopup) {
				buttonDimension.width += 10;
			}
			
			
	        // Making all four sizes equal stops layout managers from stretching or shrinking the
	        // button.
	        setSize(buttonDimension);
	        setPreferredSize(buttonDimension);
	        setMaximumSize(buttonDimension);
	        setMinimumSize(buttonDimension);
	
	        invalidate();
	        validate();
	        repaint();
        }
    }

    
    /**
     * Listens on the pane and on the normal and rollover layers, turns raw mouse events into
     * rollover and selection changes, and fans them out to three listener sets.
     */
    private static class MouseManager
    implements MouseListener {
        private MTLIconButton mParentButton;
        private Set<MouseListener> mMouseListeners;
        private Set<ActionListener> mActionListeners;
        private Set<ActionListener> mPopupActionListeners;

        private MouseManager(final MTLIconButton parentButton) {
            mParentButton= parentButton;
            mMouseListeners = new HashSet<MouseListener>();
            mActionListeners = new HashSet<ActionListener>();
            mPopupActionListeners = new HashSet<ActionListener>();
        }

        /**
         * Empties the three sets; the set objects themselves stay in place.
         */
        public void dipose() {
        	DisposeUtils.clearCollection(mMouseListeners);
        	DisposeUtils.clearCollection(mActionListeners);
        	DisposeUtils.clearCollection(mPopupActionListeners);
        }
        
        public boolean hasPopupActions() {
            return !mPopupActionListeners.isEmpty();
        }

        public void addPopupActionListener(final ActionListener actionListener) {
            mPopupActionListeners.add(actionListener);
        }

        public void removePopupActionListener(final ActionListener actionListener) {
            mPopupActionListeners.remove(actionListener);
        }

        public void removePopupActionListeners() {
            mPopupActionListeners.clear();
        }

        /**
         * A null listener is ignored, and the set stores each listener only once.
         */
        public void addActionListener(final ActionListener actionListener) {
            if (actionListener != null) {
                mActionListeners.add(actionListener);
            }

        }

        public void removeActionListener(final ActionListener actionListener) {
            mActionListeners.remove(actionListener);
        }

        public void removeActionListeners() {
            mActionListeners.clear();
        }

        public void addMouseListener(final MouseListener mouseListener) {
            if (mouseListener != null) {
                mMouseListeners.add(mouseListener);
            }

        }

        public void removeMouseListener(final MouseListener mouseListener) {
            mMouseListeners.remove(mouseListener);
        }

        public void removeMouseListeners() {
            mMouseListeners.clear();
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            for(final MouseListener mouseListener: mMouseListeners) {
            	// The source layer's coordinates are converted to the parent button's, so
            	// listeners see positions relative to the button.
            	final MouseEvent updatedEvent = SwingUtilities.convertMouseEvent((JComponent)e.getSource(), e, mParentButton);
                mouseListener.mouseClicked(updatedEvent);
            }
        }

        @Override
        public void mouseEntered(final MouseEvent e) {
            // Each layer reports its own enter and exit, so moving between layers can briefly
            // reset rollover.
            mParentButton.setRollover(true);
            for(final MouseListener mouseListener: mMouseListeners) {
            	final MouseEvent updatedEvent = SwingUtilities.convertMouseEvent((JComponent)e.getSource(), e, mParentButton);
                mouseListener.mouseEntered(updatedEvent);
            }
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            mParentButton.setRollover(false);
            for(final MouseListener mouseListener: mMouseListeners) {
            	final MouseEvent updatedEvent = SwingUtilities.convertMouseEvent((JComponent)e.getSource(), e, mParentButton);
                mouseListener.mouseExited(updatedEvent);
            }
        }

        @Override
        public void mousePressed(final MouseEvent e) {
            for(final MouseListener mouseListener: mMouseListeners) {
            	final MouseEvent updatedEvent = SwingUtilities.convertMouseEvent((JComponent)e.getSource(), e, mParentButton);
                mouseListener.mousePressed(updatedEvent);
            }
        }

        /**
         * Ignored while the button is disabled. A release on the popup arrow fires only the popup
         * listeners. Any other release clears rollover, flips the selection even when toggling is
         * off, then notifies the mouse listeners and then the action listeners. The events carry
         * the mouse event's id and an empty command.
         */
        @Override
        public void mouseReleased(final MouseEvent e) {
          	if (mParentButton.isEnabled()) {
          		final JComponent component = (JComponent)e.getSource();
            	// Looks up the child under the point in the source layer; on the normal layer,
            	// this finds the PopupControl in the east strip.
            	final Component componentAt = component.getComponentAt(e.getPoint());
          		if ((componentAt instanceof MTLIconButton.PopupControl)) {
          			for(final ActionListener actionListener: mPopupActionListeners) {
          				final ActionEvent updatedEvent = new ActionEvent(mParentButton,
          						e.getID(),
          						"",
          						e.getWhen(),
          						e.getModifiers()
          				);
          				actionListener.actionPerformed(updatedEvent);
          			}
          		}
          		else {
          			mParentButton.setRollover(false);
          			mParentButton.setSelected(!mParentButton.isSelected());
          			for(final MouseListener mouseListener: mMouseListeners) {
	            		final MouseEvent updatedEvent = SwingUtilities.convertMouseEvent(component, e, mParentButton);
	                    mouseListener.mouseReleased(updatedEvent);
	                }

	                for(final ActionListener actionListener: mActionListeners) {
	            		final ActionEvent updatedEvent = new ActionEvent(mParentButton,
	            				e.getID(),
	            				"",
	            				e.getWhen(),
	            				e.getModifiers()
	            		);
	                    actionListener.actionPerformed(updatedEvent);
	                }
          		}
          	}
        }
    }

    /**
     * A panel with the icon/text label in the centre and, while popups exist, the arrow panel on
     * the east side.
     */
    private static class NormalLayer
    extends JPanel {
        private JLabel mIcon;
        private PopupControl mPopup;

        public NormalLayer(final Color backgroundColor) {
            super(new BorderLayout());
            mIcon = new JLabel();
            mIcon.setFont(OVFontFactory.SMALL_FONT.getFont());
            mPopup = new PopupControl();
            setBackground(backgroundColor);
            setPopupVisible(false);
        }

        public void setPopupVisible(final boolean visible) {
            // Rebuilt from scratch so the arrow panel is present only when visible; update()
            // validates the layout afterwards.
            removeAll();
        	if (visible) {
                add(mIcon, BorderLayout.CENTER);
                add(mPopup, BorderLayout.EAST);
        	}
            else {
                add(mIcon, BorderLayout.CENTER);
            }
        }

        public boolean hasTextVisible() {
            return mIcon.getText() != null;
        }

        public void setIcon(final Icon icon) {
        	mIcon.setHorizontalAlignment(JLabel.CENTER);
            mIcon.setIcon(icon);
        }

        @Override
        public void setFont (final Font font) {
        	// The guard covers calls made before mIcon is assigned, such as during the JPanel
        	// superclass construction.
        	if (mIcon != null) {
        		mIcon.setFont(font);
        	}
        }
        
        public void setText(String text) {
            // A trailing space separates the text from the icon when both are present.
            if ((text!=null)&&(mIcon.getIcon()!=null)) {
                text += " ";
            }
            mIcon.setText(text);
        }

        @Override
        public void setBackground(final Color background) {
            super.setBackground(background);
            if(mIcon != null) {
                mIcon.setBackground(background);
            }
        }
    }


    /**
     * A toggle button painted behind the normal layer; with popups it adds two divider lines near
     * its right edge.
     */
    private static class RolloverLayer
    extends JToggleButton {
        private boolean mPopupVisible;

        public RolloverLayer() {
            super();
            setLayout(new BorderLayout());
            setVisible(false);
        }


        public void setPopupVisible(final boolean visible) {
            mPopupVisible = visible;
        }
        @Override
        public void paint(final Graphics g) {
            super.paint(g);
            if (mPopupVisible) {
                // For bounds x=0 and width 100, the lines sit at x=81 (light gray) and x=82 (gray)
                // and run from the top to height-3.
                final int width = 19;
                final Rectangle bounds = getBounds();
                final Color savedColor = g.getColor();
                g.setColor(Color.LIGHT_GRAY);
                g.drawLine(bounds.x+bounds.width-width, bounds.y, bounds.x+bounds.width-width, bounds.height-3);
                g.setColor(Color.GRAY);
                g.drawLine(bounds.x+bounds.width-(width-1), bounds.y, bounds.x+bounds.width-(width-1), bounds.height-3);
                g.setColor(savedColor);
            }
        }
    }

    /**
     * A transparent panel whose opaque label tints the whole button when it is disabled.
     */
    private static class DisabledLayer
    extends JPanel {
        private JLabel mDisabledLabel;

        public DisabledLayer(final Color backgroundColor, final Dimension preferredSize) {
            super();
            setLayout(new BorderLayout());
            setOpaque(false);
            mDisabledLabel = new JLabel(" ");
            mDisabledLabel.setOpaque(true);
            mDisabledLabel.setPreferredSize(preferredSize);
            add(mDisabledLabel, BorderLayout.CENTER);
        }

        @Override
        public void setVisible(final boolean visible) {
            mDisabledLabel.setVisible(visible);
        }

        @Override
        public void setBackground(final Color color) {
            // Alpha 200 out of 255 gives a translucent cover in the background colour. The guard
            // covers calls made before the label exists.
            if (mDisabledLabel != null)  {
                mDisabledLabel.setBackground(new Color(color.getRed(),color.getGreen(),color.getBlue(),200));
            }
        }

    }

    /**
     * The popup arrow, a small down-pointing triangle, whose preferred width is fixed while its
     * height is kept from the layout's default.
     */
    private static class PopupControl
    extends JPanel {
        public PopupControl () {
            super();
            setOpaque(false);
            setLayout(new BorderLayout());
            add(new JLabel(new TriangleIcon(4, 2, TriangleIcon.Direction.DOWN)), BorderLayout.CENTER);
            setPreferredSize(new Dimension(POPUP_CONTROL_WIDTH, (int)getPreferredSize().getHeight()));
        }
    }

}
