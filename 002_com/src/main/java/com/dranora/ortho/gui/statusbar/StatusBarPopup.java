/*
 * Shows a status-bar toggle button whose selected state controls a popup holding one content
 * component. The popup is either docked inside the main frame just above the status bar or shown
 * in a separate always-on-top frame. The constructor reads stored visibility, frame bounds and
 * mode from OVPreferences, builds the side panel, content panel and hidden frame, and attaches the
 * docked panel to the main frame. Toggling, pop-out, dock, hide, setting content and moving or
 * resizing the main frame all lead to refresh, which moves the single content panel between the
 * docked panel and the frame. savePreferences writes the state back and must run before dispose,
 * which releases the frame and panels.
 */
package com.dranora.ortho.gui.statusbar;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.images.filters.RotateFilter;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class StatusBarPopup extends MTLIconButton {
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.gui.statusbar.ResBundle");
    
    private static final OVImageResourceBundle mImgBundle =
            OVImageResourceBundle.getBundle("com.dranora.ortho.gui.statusbar.ResImages");
    
    /**
     * Width of the vertical control strip on the popup's left; it is added to the popup width in
     * the constructor and subtracted again when sizing the content panel.
     */
    private static final int SIDE_PANEL_WIDTH = 30;
    /**
     * Extra height allowed for the pop-out frame's title bar when checking or setting frame
     * bounds.
     */
    private static final int HEADER_HEIGHT = 20;
    private static final int ICON_SIZE = 16;
    private static final int BUTTON_BORDER = 2;
    
    // Misc initialization variables 
    private String mPreferencesKey;
    private StatusBar mStatusBar;
    
    /**
     * Alignment of the popup on the toolbar
     */
    public enum Alignment {
        /**
         * Align to the left-hand edge of the toolbar
         */
        LEFT,
        /**
         * Align to the right-hand edge of the toolbar
         */
        RIGHT,
        /**
         * Treated like LEFT by refresh: the x position stays at 0 before the x offset and
         * right-edge clamp are applied.
         */
        COMPONENT
    }
    
    /**
     * Read only by refresh when docked.
     */
    private Alignment mAlignment = Alignment.COMPONENT;
    
    // Popup components.
    private JFrame mPopOutFrame;
    private JPanel mWindowPanel;
    private JPanel mContentPanel;
    /**
     * True when the content is shown in mPopOutFrame rather than the docked mWindowPanel; flipped
     * by the side-panel buttons and persisted by savePreferences.
     */
    private boolean mFrameMode = false;
        
    // Design element fields.  
    private Rectangle mFrameBounds = new Rectangle(0,0,0,0);
    private MTLIconButton mFramePopOutControl;
    private MTLIconButton mFrameCloseControl;
    
    // Layout helper fields.
    private Dimension mPopupSize = new Dimension();
    private int mXOffSet = 0;
    private MainFrameListener mMainFrameListener;
    private JLabel mTitleLabel;
    /**
     * Set once setContent has run; until then refresh only hides the popup.
     */
    private boolean mHasMainContent = false;
        
    /**
     * @param title Used as the title on the side of the panel and the text on the window title
     * @param buttonIcon Icon to display on the button
     * @param preferencesKey a (preferably guaranteed unique) key to associate with this popup, used when saving preferences
     * @param popupSize the minimum size for the popup (the window title is added to this)
     * @param background the background color
     * @param defaultVisibility the default visibility (this is ignored after the first call of savePreferences() is called)
     */    
    public StatusBarPopup(StatusBar statusBar, String title, ImageIcon buttonIcon, String preferencesKey, Dimension popupSize, Color background, boolean defaultVisibility) {
        // The title also becomes the button text passed to the superclass.
        super(buttonIcon, title, BUTTON_BORDER, background);
        mStatusBar = statusBar;
        mPreferencesKey = preferencesKey;
        mPopupSize = popupSize;
        // Widens the stored size in place so it covers the side panel. For example, a 200x100
        // request becomes 230x100, and the minimum frame becomes 230x120.
        mPopupSize.width = mPopupSize.width + SIDE_PANEL_WIDTH;
        
        // Saved visibility overrides the default only once preferences for this key exist. Saved
        // bounds are used only when both sides are non-negative.
        if(OVPreferences.hasPopupPanelBeenSetup(mPreferencesKey)) {
            defaultVisibility = OVPreferences.isPopupPanelVisible(mPreferencesKey); 
            
            Rectangle preferencesFrameBounds = OVPreferences.getPopupFrameBounds(mPreferencesKey);
            if(preferencesFrameBounds.width >= 0 && preferencesFrameBounds.height >= 0) {
                mFrameBounds = preferencesFrameBounds;
            }
        } 
        
        // Too-small or unset bounds are replaced by a frame centred on the monitor. With monitor
        // bounds 0,0,1920x1080 and a 230x100 popup, x = (1920-230)/2 = 845 and y = (1080-120)/2 =
        // 480, giving a 230x120 frame.
        if(mFrameBounds.width < mPopupSize.width || mFrameBounds.height < (mPopupSize.height + HEADER_HEIGHT)) {
            Rectangle dranoRaMonitorBounds = Monitors.getDranoRaMonitorBounds();
            
            mFrameBounds.x = dranoRaMonitorBounds.x + (dranoRaMonitorBounds.width - mPopupSize.width) / 2;
            mFrameBounds.y = dranoRaMonitorBounds.y + ((dranoRaMonitorBounds.height - (mPopupSize.height + HEADER_HEIGHT)) / 2);        
            mFrameBounds.width = mPopupSize.width;
            mFrameBounds.height = mPopupSize.height + HEADER_HEIGHT;
        } 
        
        mFrameMode = OVPreferences.isPoppupPanelFrameMode(mPreferencesKey);
        
        // Must run after mFrameBounds is settled, because the frame's initial location is taken
        // from it.
        initalisePopupComponents(title, defaultVisibility);
        
        setToogleEnabled(true);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        // Calls the superclass directly so this class's setSelected override, and thus refresh, is
        // not triggered here. Refresh would only hide the popup anyway, since no content has been
        // set yet.
        super.setSelected(defaultVisibility);
    }

    @Override
    public void dispose() {
        // The status bar is still needed here to reach the main frame, so it is cleared only after
        // the listener is removed.
        MainFrame frame = mStatusBar.getMainFrame();
        
        frame.getContentPane().removeHierarchyBoundsListener(mMainFrameListener);
        mMainFrameListener = null;
        
        mStatusBar = null;
        mPreferencesKey = null;
        
        mPopOutFrame.removeAll();
        mPopOutFrame.dispose();
        mPopOutFrame = null;
        
        // The docked panel was added to the main frame in initalisePopupComponents, so it is
        // detached from whatever parent holds it.
        if (mWindowPanel.getParent() != null) {
            mWindowPanel.getParent().remove(mWindowPanel);
        }
        
        mWindowPanel.removeAll();
        mWindowPanel = null;
        
        mContentPanel.removeAll();
        mContentPanel = null;
    }

    /**
     * Records the current selection as visibility, the mode, and the frame's present bounds. It
     * depends on mPopOutFrame, so it cannot be called after dispose.
     */
    public void savePreferences() {
        OVPreferences.setPopupPanelVisible(mPreferencesKey, isSelected());
        OVPreferences.setPopupPanelFrameMode(mPreferencesKey, mFrameMode);
        OVPreferences.setPopupFrameBounds(mPreferencesKey, mPopOutFrame.getBounds());
    }
    
    /**
     * Takes effect on the next refresh and only affects docked placement.
     */
    public void setPopupAlignment(Alignment alignment) {
        mAlignment = alignment;
    }

    
    /**
     * Builds the docked panel, the side strip of controls with the title, the content panel and
     * the hidden pop-out frame. It then registers the move/resize listener and hands the docked
     * panel to the main frame. It requires mStatusBar and mFrameBounds to be set first.
     */
    private void initalisePopupComponents(String title, boolean defaultVisibility) {
        Color borderColour = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2);
        
        mWindowPanel = new JPanel();
        mWindowPanel.setOpaque(true);
        mWindowPanel.setLayout(new BorderLayout());
        mWindowPanel.setBorder(new CompoundBorder(
                BorderFactory.createMatteBorder(BUTTON_BORDER, BUTTON_BORDER, 0, 2, borderColour),
                OVBorderFactory.createEmptyBorder(0)));

        MTLVerticalFlowPanel sidePanel = new MTLVerticalFlowPanel("StatusBarPopupWindow");
        sidePanel.setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(),4));
        sidePanel.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, borderColour));
        sidePanel.setPreferredSize(new HDimension(SIDE_PANEL_WIDTH, SIDE_PANEL_WIDTH));
        // Hide button: stores the frame bounds, then deselects the toggle, which through
        // setSelected and refresh hides everything.
        MTLIconButton hidePopOutControl = new MTLIconButton(
                mImgBundle.getIcon("popHideButton", ICON_SIZE), "X", getBackground());
        hidePopOutControl.setToolTipText(mResBundle.getString("popHideButton_Tooltip"));
        hidePopOutControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mFrameBounds = mPopOutFrame.getBounds();
                setSelected(false);
            }
        });
        sidePanel.add(hidePopOutControl, VFPosition.TOP, VFMode.FIXED);

        // Pop-out button, shown only while docked; switches to frame mode.
        mFramePopOutControl = new MTLIconButton(
                mImgBundle.getIcon("openFrameButton", ICON_SIZE), "+", getBackground());
        mFramePopOutControl.setToolTipText(mResBundle.getString("openFrameButton_Tooltip"));
        mFramePopOutControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mFrameMode = true;
                refresh();
            }
        });
        sidePanel.add(mFramePopOutControl, VFPosition.TOP, VFMode.FIXED);

        // Dock button, shown only in frame mode; saves the frame's bounds before returning the
        // content to the docked panel.
        mFrameCloseControl = new MTLIconButton(
                mImgBundle.getIcon("closeFrameButton", ICON_SIZE), "-", getBackground());
        mFrameCloseControl.setToolTipText(mResBundle.getString("closeFrameButton_Tooltip"));
        mFrameCloseControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mFrameMode = false;
                mFrameBounds = mPopOutFrame.getBounds();
                refresh();
            }
        });
        sidePanel.add(mFrameCloseControl, VFPosition.TOP, VFMode.FIXED);
        
        
        mTitleLabel = new JLabel(title);
        // Its text is replaced on the first visible refresh by a rotated image of the same text.
        sidePanel.add(mTitleLabel, VFPosition.BOTTOM, VFMode.ADAPTIVE);
        
        
        // Popup content
        mContentPanel = new JPanel();
        mContentPanel.setLayout(new BorderLayout());
        mContentPanel.setFocusable(false);
        // The side strip sits in WEST, so setContent's component fills the remaining CENTER area.
        mContentPanel.add(sidePanel, BorderLayout.WEST);
        
        // Popup window
        mPopOutFrame = new JFrame();
        mPopOutFrame.setLayout(new BorderLayout());
        mPopOutFrame.setResizable(false);
        mPopOutFrame.setFocusable(false);
        mPopOutFrame.setAlwaysOnTop(true);
        mPopOutFrame.setIconImage(mStatusBar.getMainFrame().getIconImage());
        mPopOutFrame.setTitle(title);
        mPopOutFrame.setVisible(false);
        mPopOutFrame.setLocation(mFrameBounds.getLocation());
        // Closing or minimising the frame is turned into deselecting the toggle, so the button
        // state matches and the frame's last bounds are kept.
        mPopOutFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowevent) {
                mFrameBounds = mPopOutFrame.getBounds();
                setSelected(false);
            }
            
            @Override
            public void windowIconified(WindowEvent e) {
                mFrameBounds = mPopOutFrame.getBounds();
                setSelected(false);
            }
        });
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu();
        bar.add(menu);
        Help.fillMenu(menu);
        // A zero preferred size lets the Help menu bar stay attached to the frame without taking
        // visible space.
        bar.setPreferredSize(new Dimension(0,0));
        mPopOutFrame.setJMenuBar(bar);

        // Listener to allow repositioning when the main frame moves
        MainFrame frame = mStatusBar.getMainFrame();
        mMainFrameListener = new MainFrameListener(this);
        // Lets docked placement be recomputed when the main frame's content pane ancestors move or
        // resize.
        frame.getContentPane().addHierarchyBoundsListener(mMainFrameListener);

        frame.addPopup(mWindowPanel);
    }
    
    /**
     * Stored as given, with no SIDE_PANEL_WIDTH added as in the constructor, so the dimension must
     * already include the side strip. Used on the next refresh.
     */
    public void setPopupSize(Dimension dimension) {
        mPopupSize = dimension;
    }
    
    /**
     * An offset that is applied to the x position of the Window relative to the button.
     * @param offset The number of pixels to adjust the offset.
     */
    public void setXOffset(int offset) {
        mXOffSet = offset;
    }
    
    /**
     * Hides the content children as well as both containers; the mode and selection are left
     * unchanged, so a later refresh can show the popup again.
     */
    public void hidePopup() {
        Component[] components = mContentPanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setVisible(false);
        }
        mWindowPanel.setVisible(false);
        mPopOutFrame.setVisible(false);
    }

    @Override
    public void setSelected(boolean b) {
        super.setSelected(b);
        refresh();
    }
    
    /**
     * Shows the popup only when the main frame is visible, content has been set and the toggle is
     * selected; otherwise hides it. The branch on mFrameMode decides which container receives the
     * content panel.
     */
    public void refresh() {
        if(mStatusBar.getMainFrame().isVisible() && mHasMainContent && isSelected()) {
            // The label text is cleared once the image is set, so the rotation happens only once.
            // If createImage returns null because the button is not yet displayable, the text is
            // kept and the rotation is retried on a later refresh.
            if(mTitleLabel.getText() != null && mTitleLabel.getText().length() > 0) {
                Font font = OVFontFactory.BIG_FONT.getFont();
                font = font.deriveFont(font.getSize()+5f);
                Image titleImage = createRotatedText(mTitleLabel.getText(), font, OVColorFactory.getForegroundColor(), getBackground());
                if(titleImage != null) {
                    mTitleLabel.setIcon(new ImageIcon(titleImage));
                    mTitleLabel.setBorder(OVBorderFactory.createEmptyBorder(0, BUTTON_BORDER, 0, 0));
                    mTitleLabel.setText(null);
                }
            }
            if (mFrameMode) {
                // Frame bounds smaller than the popup plus header are grown to that minimum; only
                // the size is applied here, and the location set at creation is left as is.
                if(mFrameBounds.width < mPopupSize.width || mFrameBounds.height < (mPopupSize.height + HEADER_HEIGHT)) {
                    mFrameBounds.width = mPopupSize.width;
                    mFrameBounds.height = mPopupSize.height + HEADER_HEIGHT;
                }
                mWindowPanel.setVisible(false);
                mWindowPanel.remove(mContentPanel);
                mFramePopOutControl.setVisible(false);
                mFrameCloseControl.setVisible(true);
                mPopOutFrame.add(mContentPanel, BorderLayout.CENTER);
                // Restores the frame if it had been minimised.
                mPopOutFrame.setState(Frame.NORMAL);
                mPopOutFrame.setSize(new Dimension(mFrameBounds.width, mFrameBounds.height));
                mPopOutFrame.setVisible(true);
                mContentPanel.invalidate();
                mContentPanel.validate();
                mContentPanel.repaint();
            } else {
                Point statusBarlocationOnScreen = mStatusBar.getLocation();
                int statusBarWidth = mStatusBar.getWidth();
                int statusBarHeight = mStatusBar.getHeight();
                
                Point popupLocationOnScreen = new Point(0,0);
                
                int yOffSet = MainFrame.getFrame().getMainMenuOffSetHeight();
                // Puts the popup's bottom at the status bar's bottom, shifted by the main menu
                // offset. With the status bar at y=700, height 24, popup height 100 and offset 20,
                // y = 700+24-100+20 = 644.
                popupLocationOnScreen.y = statusBarlocationOnScreen.y + statusBarHeight - mPopupSize.height + yOffSet;
                
                switch(mAlignment) {
                case RIGHT:
                    // Right-aligns within the status bar width. With width 800 and popup width
                    // 230, x = 570.
                    popupLocationOnScreen.x = statusBarWidth - mPopupSize.width;
                    break;
                case COMPONENT:
                    //TODO See if we need this
                    break;
                default:
                    // Do nothing, this puts it at the left position of the area occupied by the status bar.
                }
                
                // Adjust the position to account for the custom x offset.
                popupLocationOnScreen.x += mXOffSet;

                // Keeps the right edge inside the status bar. With RIGHT at 570 and an offset of
                // 50, x would be 620; since 620+230 > 800, it is pulled back to 570.
                if(popupLocationOnScreen.x + mPopupSize.width > statusBarWidth) {
                    popupLocationOnScreen.x = statusBarWidth - mPopupSize.width;
                }

                // Coming back from frame mode: the frame's bounds are kept for the next pop-out,
                // and the content is detached so it can be added to the docked panel.
                if(mPopOutFrame.isVisible()) {
                    // Store the old size and move the location for the next render.
                    mFrameBounds = mPopOutFrame.getBounds();
                    mPopOutFrame.setVisible(false);
                    mPopOutFrame.remove(mContentPanel);
                }
                mFramePopOutControl.setVisible(true);
                mFrameCloseControl.setVisible(false);
                mWindowPanel.setLocation(popupLocationOnScreen);
                mWindowPanel.add(mContentPanel, BorderLayout.CENTER);
                mWindowPanel.setSize(mPopupSize);
                // All four size hints are pinned to the popup size minus the side strip, so the
                // layout gives the content exactly the remaining width.
                mContentPanel.setMinimumSize(new Dimension(mPopupSize.width - SIDE_PANEL_WIDTH, mPopupSize.height));
                mContentPanel.setPreferredSize(new Dimension(mPopupSize.width - SIDE_PANEL_WIDTH, mPopupSize.height));
                mContentPanel.setMaximumSize(new Dimension(mPopupSize.width - SIDE_PANEL_WIDTH, mPopupSize.height));
                mContentPanel.setSize(new Dimension(mPopupSize.width - SIDE_PANEL_WIDTH, mPopupSize.height));
                mWindowPanel.setVisible(true);
            }
            mContentPanel.invalidate();
            mContentPanel.validate();
            mContentPanel.repaint();
            // Undoes hidePopup, which made each child invisible.
            Component[] components = mContentPanel.getComponents();
            for (int i = 0; i < components.length; i++) {
                components[i].setVisible(true);
            }
        } else {
            hidePopup();
        }
    }
    
    /**
     * Enables refresh through mHasMainContent and shows the popup immediately if the toggle is
     * already selected.
     */
    public void setContent(JComponent component) {
        mContentPanel.add(component, BorderLayout.CENTER);
        mHasMainContent = true;
        refresh();
    }
    
    /**
     * Renders the text left to right into an image 8 pixels wider than the text, with 4 pixels on
     * each side and one font line high, filled with the background. It then turns the image 90
     * degrees with RotateFilter for the vertical side strip. It returns null when createImage
     * cannot make an image.
     */
    private Image createRotatedText(String text, Font textFont, Color textColor, Color backgroundColor) {
        // Measure the text in the given font.
        final FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(textFont);
        final int width = fm.stringWidth(text);
        final int height = fm.getHeight();
        final int ascent = fm.getMaxAscent();
        final int leading = fm.getLeading();
        final int verMarzin = (this.size().height - height) / 2;
        final int h = verMarzin + ascent + leading;
        
        Image image = createImage(width+8, height);
        if (image != null) {
            Graphics gr = image.getGraphics();
            gr.setColor(backgroundColor);
            gr.fillRect(0, 0, image.getWidth(this), image.getHeight(this));
            gr.setFont(textFont);
            gr.setColor(textColor);
            // Baseline at ascent plus leading, so the tallest glyphs start at the top of the
            // image.
            gr.drawString(text, 4, ascent+leading);
            
            ImageFilter filter = new RotateFilter(90.0);
            ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
            image = createImage(producer);    
        }
        return image;
    }
    
    /**
     * Static, so it holds the popup only through its explicit field; dispose removes it from the
     * content pane.
     */
    private static class MainFrameListener implements HierarchyBoundsListener {
        private StatusBarPopup mPopupWindow;
        public MainFrameListener(StatusBarPopup popupWindow) {
            mPopupWindow = popupWindow;
        }
        public void ancestorMoved(HierarchyEvent e) {
            processAncestor(e);
        }
        public void ancestorResized(HierarchyEvent e) {
            processAncestor(e);
        }
        private void processAncestor(HierarchyEvent e) {
            // Only the docked popup follows the main frame, by hiding and then recomputing its
            // position; a popped-out frame is left where it is.
            if((e.getID() == HierarchyEvent.ANCESTOR_MOVED || e.getID() == HierarchyEvent.ANCESTOR_RESIZED) && mPopupWindow.mFrameMode == false) {
                mPopupWindow.hidePopup();
                mPopupWindow.refresh();
            }
        }
    }
    
    
    
}
