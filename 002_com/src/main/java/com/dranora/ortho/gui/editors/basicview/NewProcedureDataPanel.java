/*
 * Tab where the user picks a procedure and a side, then adds them as a new procedure to the
 * current series. The panel observes its selector, and each notification, like each time the tab
 * becomes visible, rechecks the choices. The create button is enabled only when both are chosen.
 * Clicking it runs NewProcedureAction, which adds the selector's ProcedureData to the series and
 * makes it current in the series and in each view's editor. The action then rebuilds the editors
 * and gives the selector a fresh ProcedureData for the same species and life stage.
 */
package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.swing.panel.collapsible.MTLAbstractCollapsePane;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.activity.deformity.DeformityProcedure;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.blueman.BluemanSelectorPanel;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;

import java.awt.event.ActionEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class NewProcedureDataPanel extends BasicViewPanel
    implements Observer, BasicViewTab
{

    /**
     * Static so that the nested NewProcedureAction can read its button label from the bundle
     * inside its constructor.
     */
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.ResBundle");

    private BluemanSelectorPanel mOperationSelector;
    private JButton mNewProcedureButton;    
    //----------------------------------------------------------------//
    
    public String getTabTitle()
    {
        return mResBundle.getString("add_new_procedure");
    }

    //----------------------------------------------------------------//

    public String getTabTooltipText()
    {
        return mResBundle.getString("add_new_procedure_tooltip");
    }

    //----------------------------------------------------------------//
    
    public void becomingVisible()
    {
        // The superclass builds the components on the first call. That has to happen before the
        // check below, which dereferences the selector and the button.
        super.becomingVisible();
        checkCreateProcedureButton();
    } // becomingVisible
    
    //----------------------------------------------------------------//

    public void becomingInvisible()
    {
        super.becomingInvisible();
    } // becomingInvisible()
    
    //----------------------------------------------------------------//
    
    public void dispose()
    {
        // Both fields are still null if the tab was never shown, and they are nulled after the
        // first dispose, so repeated calls skip these steps.
        if (mOperationSelector != null)
        {
            // The observer is removed before the selector is disposed, so the selector stops
            // calling update on this panel.
            mOperationSelector.removeObserver(this);
            mOperationSelector.dispose();
            mOperationSelector = null;
        }
        if (mNewProcedureButton != null)
        {
            // Clearing the action drops the button's reference to NewProcedureAction, which in
            // turn holds this panel.
            mNewProcedureButton.setAction(null);
            mNewProcedureButton = null;
        }
        super.dispose();
    }

    
    //----------------------------------------------------------------//
    
    /**
     * Watches for clicks on the procedure type panel.
     */
    public void update(Observable o, Object str)
    {
        // Both arguments are ignored, so any notification from the selector just recomputes the
        // button state.
        checkCreateProcedureButton();
    } // update()
    
    //----------------------------------------------------------------//
    
    protected void initComponents()
    {
        super.initComponents();
        
        // Step numbers appear in the section titles. The selector's sections start at 1.
        int step = 1;
        mOperationSelector = new BluemanSelectorPanel(Series.getSpeciesType(Series.getCurrentSeries()), 
            LifeStage.ALL, step, Help.getContextInstance(HelpContextCategoryID.EXAMINATION,
                                                         HelpContextSectionID.PROCEDURE_DETAILS), false);
        mOperationSelector.addObserver(this);
        add(mOperationSelector, VFPosition.TOP, VFMode.FIXED);
    
        // The button section's number follows on from the selector's child count. A selector with
        // 2 children gives 1 + 2, so this section is titled step 3.
        MTLAbstractCollapsePane button = createButtonPanel(step+mOperationSelector.getComponentCount());
        button.setName("CreateProcedureButton");
        add(button, VFPosition.TOP, VFMode.FIXED);    
    } // initComponents()
    
    //----------------------------------------------------------------//

    private MTLAbstractCollapsePane createButtonPanel(int step)
    {
        String message = mResBundle.getString("step_Create_procedure", I18NString.getI18NString(step));
        OVTitledCollapsiblePane mainPanel = new OVTitledCollapsiblePane(message);
        mainPanel.setToolTipText(message);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        
        mNewProcedureButton = new JButton(new NewProcedureAction(this));
        mNewProcedureButton.setToolTipText(mResBundle.getString("Please_select"));
        mNewProcedureButton.addMouseListener(
            Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.EXAMINATION, 
                                                   HelpContextSectionID.PROCEDURE_DETAILS), false));
        // The button starts disabled with the "select" tooltip until checkCreateProcedureButton
        // sees both choices made.
        mNewProcedureButton.setEnabled(false);
        buttonPanel.add(mNewProcedureButton);        
        buttonPanel.add(Box.createHorizontalGlue());
        mainPanel.add(buttonPanel);
        
        return mainPanel;
    } // createButtonPanel()
    
    //----------------------------------------------------------------//
    
    private void checkCreateProcedureButton()
    {
        // A procedure alone or a side alone is not enough. The button stays disabled unless both
        // are selected.
        if (mOperationSelector.isProcedureSelected() && mOperationSelector.isSideSelected())
        {
            mNewProcedureButton.setEnabled(true);
            mNewProcedureButton.setToolTipText(mResBundle.getString("Click_here_to_plan"));
        }
        else
        {
            mNewProcedureButton.setEnabled(false);
            mNewProcedureButton.setToolTipText(mResBundle.getString("Please_select"));
        }
    } // checkCreateProcedureButton()

    //----------------------------------------------------------------//
    
    private void resetPanel()
    {
        // Called after the selector has received a fresh ProcedureData, so the button state
        // matches the new, empty choice.
        checkCreateProcedureButton();
    } // resetPanel()
    
    //----------------------------------------------------------------//
    
    public ProcedureLaterality getProcedureLaterality()
    {
        // Always returns NOT_SET, whatever side is chosen in the selector.
        return ProcedureLaterality.NOT_SET;
    } // getProcedureLaterality()
    
    //----------------------------------------------------------------//
    
    private static class NewProcedureAction extends AbstractAction
    {
        /**
         * Holds the owning panel, whose private selector this nested class reads directly.
         */
        private NewProcedureDataPanel mPatentNewProsthesisSetPanel;
        
        public NewProcedureAction(NewProcedureDataPanel newProsthesisSetPanel)
        {
            super(mResBundle.getString("Add_Procedure"));
            mPatentNewProsthesisSetPanel = newProsthesisSetPanel;
        }
        
        //------------------------------------------------------------//
        
        public void actionPerformed(ActionEvent e)
        {
            // Apply the Procedure in Series
            ProcedureData pd = mPatentNewProsthesisSetPanel.mOperationSelector.getProcedureData();
            
            // The series is looked up at click time, so the procedure goes into whichever series
            // is current then.
            Series series = Series.getCurrentSeries();
            ProcedureList psl = series.getProcedureList();
            psl.addProcedureData(pd);
            // The procedure is added to the list before it is made current in the series.
            series.setCurrentProcedureData(pd); 
            
            TemplatingViewList viewList = series.getViewList();
            // Each view's editor is pointed at the new procedure.
            for (int v = 0; v < viewList.size(); v++)
            {
                TemplatingView view = viewList.get(v);
                BasicViewEditor editor = view.getEditor();
                editor.setCurrentProcedureData(pd, true);
                                
                // Deformity is a special case where we go straight to the measuring tab.
                if (pd.getUserSelection().getProcedure() instanceof DeformityProcedure)
                {
                    // The procedure type is checked separately for each view, so a deformity
                    // procedure switches every view in the series to measuring.
                    view.toMeasuring();
                }
            } // for
            // Editors are rebuilt once, after all views have been updated.
            series.rebuildEditors();
                        
            // Clear out the panel
            UserSelection us = new UserSelection(Series.getSpeciesType(Series.getCurrentSeries()),
                pd.getUserSelection().getLifeStage());
            ProcedureData psNew = new ProcedureData(us);
            // The selector now holds a new ProcedureData rather than pd, the one just added to the
            // series.
            mPatentNewProsthesisSetPanel.mOperationSelector.setProcedureData(psNew);
            mPatentNewProsthesisSetPanel.resetPanel();
        } // actionPerformed()
    } // NewProcedureAction
} // NewProcedureDataPanel
