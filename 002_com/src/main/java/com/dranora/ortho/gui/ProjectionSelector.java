package com.dranora.ortho.gui;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.grid.MTLGridLayoutMode;
import com.pellarix.swing.panel.grid.MTLGridObject;
import com.pellarix.swing.panel.grid.MTLRadioButtonGroupListener;
import com.pellarix.swing.panel.grid.MTLRadioButtonPanel;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Offers one radio button per XrayView available for the templating view. Each option carries the
 * XrayView itself as its data, so the selection getters return that object.
 */
public class ProjectionSelector extends JPanel implements MTLDisposable {
    // Used image bundle.
    private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.gui.ResImages");
    
    // Radio button panel.
    private MTLRadioButtonPanel mRadioButtonPanel;
    
    // ------------------------------------------------------------------------------- Constructors and factory methods.

    /*
     * Instantiates a new projection selector.
     * 
     * @param templatingView the templating view
     * @param radioGroupListener the radio group listener
     * @param helpContext the help context
     */
    public ProjectionSelector(TemplatingView templatingView, MTLRadioButtonGroupListener radioGroupListener, 
            HelpContext helpContext) {
        setLayout(new BorderLayout());
        
        List xrayViewList = XrayView.getList(templatingView);
        List radioButtonList = new Vector();
        
        XrayView xrayView;
        int count = 0;
    
        for (Iterator iterator = xrayViewList.iterator(); iterator.hasNext(); ) {
            xrayView = (XrayView) iterator.next();
            
            // @note: XrayView as data container.
            radioButtonList.add(new MTLGridObject(
                    xrayView, 
                    xrayView.getI18NString(), 
                    xrayView.toTooltipString(), 
                    getIcon(xrayView)));
            
            ++count;
        }
        
        mRadioButtonPanel = new MTLRadioButtonPanel();
        mRadioButtonPanel.setMode(1, MTLGridLayoutMode.ROW);
        mRadioButtonPanel.setOptions(radioButtonList);
        
        // @note: select current xray view projection.
        setSelectedXrayView(templatingView.getCurrentXrayViewProjection());
        
        mRadioButtonPanel.setListener(radioGroupListener);
        mRadioButtonPanel.addMouseListener(Help.makeMouseListener(helpContext, false));
        
        add(mRadioButtonPanel, BorderLayout.CENTER);
    }

    // ------------------------------------------------------------------------------- Public interface.

   /* (non-Javadoc)
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling a JPanel does not disable its children, so the state is forwarded to the radio
        // panel.
        mRadioButtonPanel.setEnabled(enabled);
    }
    
    /**
     * Selects an specific xray view.
     * 
     * @param xrayView the xray view
     */
    public void setSelectedXrayView(XrayView xrayView) {
        mRadioButtonPanel.setSelectedItem(xrayView);
    }
    
    /**
     * Gets the selected XrayView.
     * 
     * @return xray view selected.
     */
    public XrayView XrayView() {
        // Returns null when nothing is selected. The cast relies on every option carrying an
        // XrayView.
        return (XrayView) mRadioButtonPanel.getSelectedItem();
    }

    /**
     * Checks for selected xray view.
     * 
     * @return true, if an xray view is selected
     */
    public boolean hasSelectedXrayView() {
        return (mRadioButtonPanel.getSelectedItem() != null);        
    }

    /* (non-Javadoc)
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    public void dispose() {
        // After disposal the panel field is null, so setEnabled and the selection methods throw
        // NullPointerException.
        DisposeUtils.dispose(mRadioButtonPanel);

        mRadioButtonPanel = null;
    }

    // ---------------------------------------------------------------- Private methods.
    /**
     * Gets the icon for the XrayView.
     * 
     * @param xrayView the xray view
     * 
     * @return the icon, or null if the xray view has none
     */
    private ImageIcon getIcon(XrayView xrayView) {
        // Only LL and RL have icons. Their paths come from the image bundle, and the icon is
        // loaded immediately from the JAR. Every other view gets null and shows no icon.
        ImageIcon icon = null;
        String iconpath = null;
        
        if (xrayView == XrayView.LL) {
            iconpath = mImgBundle.getString("LL");
        } else if (xrayView == XrayView.RL) {
            iconpath = mImgBundle.getString("RL");
        }

        if (iconpath != null) {
            OVIconHolder resourceHolder = ResourceLoaderJAR.getResourceAsIconHolder(
                    iconpath,
                    OVHolderLoaderType.NOW);
            
            icon = resourceHolder.getIcon();
        }
        
        return icon;
    }
}
