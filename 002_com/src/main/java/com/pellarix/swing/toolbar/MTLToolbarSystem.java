/*
 * Hosts a set of toolbars in a left-aligned wrapping layout and gives them one right-click popup
 * menu. That menu has a check box per toolbar to show or hide it, plus three radio items that
 * choose the text mode. The text mode lives here: toolbars read it when they refresh, and
 * setTextMode pushes each change to every toolbar and then to the registered change listeners. The
 * system is its own listener, so once preferences are set, each mode or visibility change is
 * written to them; updateFromPreferences and updateToPreferences copy both settings in and out.
 */
package com.pellarix.swing.toolbar;

import com.pellarix.swing.layout.WrappingLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.plaf.UIResource;

public class MTLToolbarSystem extends JPanel implements MTLToolbarChangeListener {

    static final int BORDER = 0;

    private String mToolbarKey;

    private SeparatorIcon mSeparatorIcon;

    private Color mSeparatorToolBarColor;

    private Color mSeparatorElementColor;

    private int mPreferredHeight;

    private MouseListener mMouseListener;

    private JPopupMenu mToolbarPopup;

    private JRadioButtonMenuItem mShowAllMenuItem;

    private JRadioButtonMenuItem mShowSelectedMenuItem;

    private JRadioButtonMenuItem mShowIconsMenuItem;

    private MTLToolbarTextMode mMode;

    private Collection<MTLToolbarChangeListener> mListeners;

    private MTLToolbarPreferences mPreferences;

    public MTLToolbarSystem(String toolbarKey, int preferredHeight, Color separatorToolbarColor, Color background, MTLToolbarLabels labels) {
        mToolbarKey = toolbarKey;
        setLayout(new WrappingLayout(WrappingLayout.Alignment.LEFT, 0, 0));
        setBorder(BorderFactory.createLineBorder(background, 2));
        setBackground(background);
        mSeparatorToolBarColor = separatorToolbarColor;
        // Keeps the RGB of the given separator color but sets alpha to 127, about half opacity;
        // this color draws the separator lines.
        mSeparatorElementColor = new Color(mSeparatorToolBarColor.getRed(), mSeparatorToolBarColor.getGreen(), mSeparatorToolBarColor.getBlue(), 127);

        // Separator icons are 8 pixels wide and as tall as the toolbar height.
        mSeparatorIcon = new SeparatorIcon(background, mSeparatorElementColor, 8, preferredHeight);
        mPreferredHeight = preferredHeight;

        // One listener instance is shared by the panel and every toolbar, so a right-click on any
        // of them opens the same popup.
        mMouseListener = new ToolbarMouseListener(this);
        addMouseListener(mMouseListener);

        mToolbarPopup = new JPopupMenu();
        ButtonGroup group = new ButtonGroup();

        mShowAllMenuItem = createTextModeItem(MTLToolbarTextMode.ALL, labels, group);
        mShowSelectedMenuItem = createTextModeItem(MTLToolbarTextMode.SELECTED, labels, group);
        mShowIconsMenuItem = createTextModeItem(MTLToolbarTextMode.ICONS, labels, group);
        // setTextMode below iterates this list, so it must exist first.
        mListeners = new ArrayList<MTLToolbarChangeListener>();
        buildPopupMenu();

        // Must be done after everything else.
        setTextMode(MTLToolbarTextMode.ALL);
        addChangeListener(this);
    }

    public void dispose() {
        // Saves the current settings first; afterwards the listener list is null, so this system
        // should not change mode or visibility again.
        updateToPreferences();
        mListeners.clear();
        mListeners = null;
    }

    public void addChangeListener(MTLToolbarChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeChangeListener(MTLToolbarChangeListener listener) {
        mListeners.remove(listener);
    }

    protected int getPreferredHeight() {
        return mPreferredHeight;
    }

    public MTLToolbar createToolBar(String key, String menuText, boolean canHide) {
        MTLToolbar newToobar = new MTLToolbar(this, key, menuText, canHide);
        newToobar.addMouseListener(mMouseListener);
        add(newToobar);
        // The rebuild adds a check box for the new toolbar.
        buildPopupMenu();
        return newToobar;
    }

    public void setVisibilityMap(Map<String, Boolean> map) {

        Component[] components = getComponents();
        Component component;
        MTLToolbar toolbar;

        for (int i = 0; i < components.length; i++) {
            component = components[i];
            if (component instanceof MTLToolbar) {
                toolbar = (MTLToolbar) component;
                // Toolbars whose key is missing from the map keep their current visibility; the
                // popup rebuild that follows re-syncs each check box and, through
                // ToolbarMenuItem.setSelected, notifies listeners once per toolbar.
                Boolean visible = map.get(toolbar.getKey());
                if (visible != null)
                    toolbar.setVisible(visible);
            }
        }
        buildPopupMenu();
    }

    public Map<String, Boolean> getVisibilityMap() {

        Map<String, Boolean> map = new HashMap<String, Boolean>();

        Component[] components = getComponents();
        Component component;
        MTLToolbar toolbar;

        for (int i = 0; i < components.length; i++) {
            component = components[i];
            if (component instanceof MTLToolbar) {
                toolbar = (MTLToolbar) component;
                // If two toolbars share a key, the later one in component order wins.
                map.put(toolbar.getKey(), toolbar.isVisible());
            }
        }
        return map;
    }

    public void setTextMode(MTLToolbarTextMode mode) {
        // Setting the current mode again does nothing, so listeners hear only real changes.
        if (mMode != mode) {
            mMode = mode;
            Component[] components = getComponents();
            for (int i = 0; i < components.length; i++) {
                Component component = components[i];
                if (component instanceof MTLToolbar)
                    ((MTLToolbar) component).updateToolbarTextMode();
            }

            // Selecting one radio item clears the others through their shared ButtonGroup;
            // SELECTED is handled by the default branch.
            switch (mMode) {
                case ALL:
                    mShowAllMenuItem.setSelected(true);
                    break;

                case ICONS:
                    mShowIconsMenuItem.setSelected(true);
                    break;

                default:
                    mShowSelectedMenuItem.setSelected(true);
                    break;
            }

            // Everything that is registered is notified of the change.
            for (MTLToolbarChangeListener listener:mListeners)
                listener.notifyTextModeChanged(this);
        }
    }

    public MTLToolbarTextMode getTextMode() {
        return mMode;
    }

    public void updateFromPreferences() {
        if (mPreferences != null) {
            // The mode is applied before the map; because this system listens to itself, both
            // values can be written straight back to the same preferences.
            setTextMode(mPreferences.getToolbarTextMode(mToolbarKey));
            setVisibilityMap(mPreferences.getToolbarVisibilityMap(mToolbarKey));
        }
    }

    public void updateToPreferences() {
        if (mPreferences != null) {
            mPreferences.setToolbarTextMode(mToolbarKey, getTextMode());
            mPreferences.setToolbarVisibilityMap(mToolbarKey, getVisibilityMap());
        }
    }

    protected void setPreferences(MTLToolbarPreferences preferences) {
        // Until this is called, every preferences read and write in this class is skipped.
        mPreferences = preferences;
    }

    @Override
    public void notifyTextModeChanged(MTLToolbarSystem toolbarSystem) {
        if (mPreferences != null) {
            // Registered on itself in the constructor, this keeps preferences current after each
            // text mode change.
            mPreferences.setToolbarTextMode(mToolbarKey, toolbarSystem.getTextMode());
        }
    }

    @Override
    public void notifyVisibilityChanged(MTLToolbarSystem toolbarSystem) {
        if (mPreferences != null) {
            // Runs on each check box toggle and once per toolbar on every popup rebuild, rewriting
            // the whole map each time.
            mPreferences.setToolbarVisibilityMap(mToolbarKey, toolbarSystem.getVisibilityMap());
        }
    }

    protected SeparatorIcon getSeparatorIcon() {
        return mSeparatorIcon;
    }

    private JRadioButtonMenuItem createTextModeItem(MTLToolbarTextMode mode, MTLToolbarLabels labels, ButtonGroup group) {
        // The label comes from labels for this mode, and choosing the item calls setTextMode with
        // that mode.
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(labels.getText(mode));
        group.add(item);
        item.addActionListener(new TextModeActioner(this, mode));
        return item;
    }

    private void buildPopupMenu() {
        // Rebuilds the menu from scratch: one check box per toolbar in component order, a
        // separator if the panel has any components, then the three radio items, which are reused
        // so their selection carries over.
        mToolbarPopup.removeAll();
        Component[] components = getComponents();
        if (components.length > 0) {
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof MTLToolbar) {
                    mToolbarPopup.add(new ToolbarMenuItem(this, (MTLToolbar) components[i]));
                }
            }
            mToolbarPopup.addSeparator();
        }
        mToolbarPopup.add(mShowAllMenuItem);
        mToolbarPopup.add(mShowSelectedMenuItem);
        mToolbarPopup.add(mShowIconsMenuItem);
    }

    /**
     * Icon for toolbar separators; its foreground color also paints the strip at the start of each
     * toolbar.
     */
    protected static class SeparatorIcon implements Icon, UIResource {

        private Color mBackgroundColor;

        private Color mForegroundColor;

        private int mWidth;

        private int mHeight;

        public SeparatorIcon(Color backgroundColor, Color foregroundColor, int seperatorWidth, int toolbarHeight) {
            mBackgroundColor = backgroundColor;
            mForegroundColor = foregroundColor;
            mWidth = seperatorWidth;
            mHeight = toolbarHeight;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.Icon#getIconHeight()
         */
        public int getIconHeight() {
            return mHeight;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.Icon#getIconWidth()
         */
        public int getIconWidth() {
            return mWidth;
        }

        public Color getForegroundColor() {
            return mForegroundColor;
        }

        public Color getBackgroundColor() {
            return mBackgroundColor;
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Fills the icon with the background, then draws a vertical line one pixel left of
            // center from one eighth to seven eighths of the height; for width 8 and height 32 at
            // (0,0), that is x = 3 from y = 4 to y = 28.
            g.setColor(mBackgroundColor);
            g.fillRect(x, y, getIconWidth(), getIconHeight());
            g.setColor(mForegroundColor);
            int xPos = x + getIconWidth()/2 - 1;
            int yPosS = y + getIconHeight()/8;
            int yPosE = y + (getIconHeight() - (getIconHeight()/8));
            g.drawLine(xPos, yPosS, xPos, yPosE);
        }
    }

    protected static class ToolbarMouseListener extends MouseAdapter {

        private MTLToolbarSystem mToolbarSystem;

        public ToolbarMouseListener(MTLToolbarSystem toolbarSystem) {
            mToolbarSystem = toolbarSystem;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only BUTTON3 clicks open the popup, placed at the click point in the coordinates of
            // whichever component was clicked: the panel or a toolbar.
            if (e.getButton() == MouseEvent.BUTTON3) {
                Point point = e.getPoint();
                mToolbarSystem.mToolbarPopup.show((JComponent) e.getSource(), point.x, point.y);
            }
        }
    }

    /**
     * Check box that mirrors one toolbar's visibility.
     */
    private static class ToolbarMenuItem extends JCheckBoxMenuItem {

        private MTLToolbarSystem mToolbarSystem;

        private MTLToolbar mToolbar;

        public ToolbarMenuItem(MTLToolbarSystem toolbarSystem, MTLToolbar toolbar) {
            super(toolbar.getMenuText());
            mToolbarSystem = toolbarSystem;
            mToolbar = toolbar;
            // This call already runs the override below, so building the item re-applies the
            // toolbar's visibility and notifies every listener.
            setSelected(toolbar.isVisible());
            setEnabled(mToolbar.canControlVisibiliy());
            addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The click has already toggled the model; calling setSelected with that state
                    // runs the override, so the toolbar's visibility follows and listeners are
                    // notified.
                    setSelected(isSelected());
                }
            });
        }

        /*
         * (non-Javadoc)
         * @see javax.swing.JMenuItem#setSelected(boolean)
         */
        @Override
        public void setSelected(boolean b) {
            super.setSelected(b);
            // Skips any call made before the constructor assigns mToolbar, such as one from the
            // superclass constructor.
            if (mToolbar != null) {
                mToolbar.setVisible(b);
                // Everything that is registered is notified of the change.
                for (MTLToolbarChangeListener listener:mToolbarSystem.mListeners)
                    listener.notifyVisibilityChanged(mToolbarSystem);
            }
        }
    }

    private static class TextModeActioner implements ActionListener {

        private MTLToolbarSystem mToolbarSystem;

        private MTLToolbarTextMode mMode;

        public TextModeActioner(MTLToolbarSystem toolbarSystem, MTLToolbarTextMode mode) {
            mToolbarSystem = toolbarSystem;
            mMode = mode;
        }

        public void actionPerformed(ActionEvent e) {
            mToolbarSystem.setTextMode(mMode);
        }
    }

}
