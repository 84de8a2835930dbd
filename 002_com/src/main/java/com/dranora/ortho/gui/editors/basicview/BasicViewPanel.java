/*
 * Base tab panel that builds its components on demand the first time it becomes visible. It keeps
 * a warning text area fixed at the bottom of the vertical flow, and that area is shown only while
 * a message is set. becomingVisible first resets the shared toolbar if its selection is gone or
 * hidden, and then runs initComponents once. setWarningMessage dereferences fields that are null
 * before initComponents and again after dispose, so it is only usable between those calls.
 */
package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarSystem;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public abstract  class BasicViewPanel extends MTLVerticalFlowPanel
    implements MTLDisposable
{
    protected final static int TITLE_MAX_SIZE = 25;
    
    private JPanel mWarningTextPanel;
    private JTextArea mWarningMessage;
    
    /**
     * Set only after both initComponents and setVisible succeed, so any exception leaves it false
     * and the next becomingVisible runs initComponents again.
     */
    private boolean mInitialised = false;    
    //---------------------------------------------------------------//
    
    public abstract String getTabTitle();
    
    public abstract String getTabTooltipText();
    
    public void setWarningMessage(String msg)
    {
        // A null message hides the panel but leaves the previous text in place. Any non-null
        // message, even an empty one, shows it.
        mWarningTextPanel.setVisible(msg != null);
        if (msg != null)
        {
            mWarningMessage.setText(msg);
        }
    } // setWarningMessage(String)
    
    public void dispose() 
    {
        // Clears the children and drops both warning references. A later setWarningMessage needs
        // initComponents to have rebuilt them.
        removeAll(); 
        mWarningTextPanel = null;
        mWarningMessage = null;        
    }
    
    public void becomingVisible()
    {
        // reset the toolbar if its selected component is no longer showing
        ToolBarComponent currentSelection = ToolBarSystem.getSelectedComponent();
        // A null selection also counts as not showing, so the toolbar is reset in both cases.
        if (currentSelection == null || !currentSelection.isShowing())
        {
            ToolBarSystem.resetToolBar();
        }
            
        if (!mInitialised)
        {
            try
            {
                initComponents();
                setVisible(true);
                mInitialised = true;
            }
            catch (Exception e)
            {
                Log.reportException("Exception during BasicViewPanel initialisation.", e);
            } // try/catch
        } // if
    } // becomingVisible()
    
    
    public void becomingInvisible()
    {
    
    }
    
    /**
     * Subclasses override this and call it first. The warning area therefore exists before they
     * add their own components to the top.
     */
    protected void initComponents()
    {
        mWarningTextPanel = new JPanel();
        mWarningTextPanel.setLayout(new BoxLayout(mWarningTextPanel, BoxLayout.Y_AXIS));
        mWarningTextPanel.setBorder(OVBorderFactory.createLineBorder(1));

        mWarningMessage = new JTextArea();
        mWarningMessage.setLineWrap(true);
        mWarningMessage.setWrapStyleWord(true);
        mWarningMessage.setEditable(false);
        mWarningMessage.setForeground(OVColorFactory.getHilightColor());
        mWarningTextPanel.add(mWarningMessage);        
      
        // set initial state of warning message        
        setWarningMessage(null);
        
        // Pinned to the bottom at a fixed size, below whatever subclasses add at the top.
        add(mWarningTextPanel, VFPosition.BOTTOM, VFMode.FIXED);
    } // initComponents()
    
    

} // BasicViewPanel
