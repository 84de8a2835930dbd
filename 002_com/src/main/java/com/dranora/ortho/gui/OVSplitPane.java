/*
 * Wraps a JSplitPane so that its two sides are fixed holder panels: the side panel on the left and
 * the main panel on the right. setLeftComponent and setRightComponent replace the holders'
 * contents, not the split pane's children. refresh applies the current Mode, setting the border,
 * the enabled state and the divider position. mLocation holds the divider position used in NORMAL
 * mode. With a preference key, that position is loaded from OVPreferences at construction and
 * written back whenever the divider moves in NORMAL mode.
 */
package com.dranora.ortho.gui;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.SplitPanePreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;

public class OVSplitPane extends JSplitPane {
    public enum Mode {
        NORMAL, FULLSCREEN };
        
    private static final Color BORDER_COLOR = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2);
    /**
     * A one-pixel line on the left edge of the main panel, which is the edge beside the divider.
     */
    private static final Border BORDER_VISIBLE = BorderFactory.createMatteBorder(0, 1, 0, 0, BORDER_COLOR);
    private static final Border BORDER_HIDDEN = BorderFactory.createEmptyBorder();
    
    private JPanel mMainComponent;
    private JPanel mSideComponent;
    
    private Mode mStatus = Mode.NORMAL;
    /**
     * A value of -1 means there is no position to apply, and refresh then leaves the divider where
     * it is.
     */
    private int mLocation = -1;
    
    private boolean mControllable = true;
    
    private SplitPanePreferences.SplitPaneKey mPreferenceKey = null;
    
    // ----------------------------------------------------------------------- Constructors and init methods.
    
    public OVSplitPane(int defaultLocation, boolean controllable) {
        // This constructor has no preference key, so the position is never loaded or saved.
        this(defaultLocation, controllable, null);
    }
    
    /**
     * Panes with a preference key are always controllable.
     */
    public OVSplitPane(int defaultLocation, final SplitPanePreferences.SplitPaneKey preferenceKey) {
        this(defaultLocation, true, preferenceKey);
    }
    
    private OVSplitPane(int defaultLocation, boolean controllable, final SplitPanePreferences.SplitPaneKey preferenceKey) {
        setBorder(OVBorderFactory.createEmptyBorder());
        
        mLocation = defaultLocation;
        
        mControllable = controllable;
        
        mPreferenceKey = preferenceKey;
        
        mMainComponent = new JPanel();
        mMainComponent.setLayout(new BorderLayout());
        
        mSideComponent = new JPanel();
        mSideComponent.setLayout(new BorderLayout());
        
        // The super calls install the holder panels as the real split pane children; the overrides
        // below would instead put a component inside the holders.
        super.setLeftComponent(mSideComponent);
        super.setRightComponent(mMainComponent);
        
        setDividerSize(5);
        setOneTouchExpandable(false);
        
        refresh();
                
        if (mPreferenceKey != null) {
            int preferenceLocation = OVPreferences.getSplitPaneDividerLocation(mPreferenceKey);
            
            // A stored value of -1 is treated as "nothing saved", and the default location is
            // kept.
            if (preferenceLocation != -1) {            
                mLocation = preferenceLocation;
                
                refresh();
            }
            
            // The listener is added after the initial refresh calls, so placing the loaded
            // position is not written back to preferences.
            addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals(JSplitPane.DIVIDER_LOCATION_PROPERTY)) {
                        // In FULLSCREEN the divider is forced to 0. Skipping that case keeps the
                        // collapsed position from overwriting the saved NORMAL position.
                        if (getStatus() == Mode.NORMAL) {
                            mLocation = getDividerLocation();
                        
                            OVPreferences.setSplitPaneDividerLocation(mPreferenceKey, mLocation);
                        }
                    }
                }
            });
        } else {
            // This runs after refresh(), which applies the controllable flag in NORMAL mode, so
            // this call repeats the initial enabled state.
            setEnabled(controllable);
        }
    }
    
    // ----------------------------------------------------------------------- Public methods.
    
    public void setDividerLocation(int location) {
        // The value is remembered even in FULLSCREEN; it is applied the next time refresh runs in
        // NORMAL mode.
        mLocation = location;
        
        refresh();
    }

    public void setRightComponent(Component component) {
        // JSplitPane's own constructor runs before the holder fields are assigned and can call
        // this override, so the null check makes that early call do nothing.
        if (mMainComponent != null) {
            mMainComponent.removeAll();
            mMainComponent.add(component, BorderLayout.CENTER);
            mMainComponent.revalidate();            
        }
    } 
    
    public void setLeftComponent(Component component) {
        if (mSideComponent != null) {
            mSideComponent.removeAll();
            mSideComponent.add(component, BorderLayout.CENTER);
            mSideComponent.revalidate();
        }
    }
    
    public Mode getStatus() {
        return mStatus;
    }
    
    /**
     * Setting the same mode again does nothing, so the divider is not reset.
     */
    public void updateStatus(Mode status) {
        if (mStatus != status) {
            mStatus = status;
            
            refresh();
        }
    }
    
    // ----------------------------------------------------------------------- Protected methods.
    
    protected void refresh() {
        // NORMAL shows the border, enables the pane if controllable and uses the remembered location. FULLSCREEN
        // hides the border and collapses the divider to 0, which hides the side panel.
        int location = -1;
        
        switch (mStatus) {
        case NORMAL:
            mMainComponent.setBorder(BORDER_VISIBLE);
            setEnabled(mControllable);
            location = mLocation;
            break;
        case FULLSCREEN:
            // FULLSCREEN does not call setEnabled, so the enabled state stays as the last NORMAL
            // refresh left it.
            mMainComponent.setBorder(BORDER_HIDDEN);
            location = 0;
            break;
        default:
            location = 0;
        }
     
        revalidate();
        repaint();
                
        if (location != -1) {
            // The divider is never placed left of the side panel's preferred width. For example,
            // with a location of 150 and a preferred width of 200, the divider goes to 200. A
            // location of 0 skips this, so FULLSCREEN can fully collapse the side panel.
            if (location > 0 && mSideComponent != null) {
                int sideComponentWidth = mSideComponent.getPreferredSize().width;
                
                if (sideComponentWidth > location) {
                    location = sideComponentWidth;
                }
            }
            
            // super is used because the override would store the adjusted value in mLocation and
            // call refresh again.
            super.setDividerLocation(location); 
        }  
    }
}
