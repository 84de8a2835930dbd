/*
 * Builds the header strip of icon buttons for one procedure panel: edit the name, switch
 * laterality, start or end the reduction animation, select recommendations, and delete the
 * procedure. The constructor creates the argument actions first, because getCommands wraps only
 * the non-null actions in OVCommand objects and caches that array until dispose. refresh sets each
 * command's visibility and enablement from the workflow stage and the procedure panel's state,
 * then refreshes the CommandPanel, whose buttons are laid out by ProcedureIconControlPanel. A
 * button click runs the command, which calls back into executeCommand; that method matches the
 * command by identity, acts on the procedure panel, and then asks the current series to update its
 * view displays.
 */
package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.button.MTLIconButton;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentAction;
import com.dranora.env.commands.OVArgumentException;
import com.dranora.env.commands.OVArgumentToggleAction;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVCommand;
import com.dranora.env.commands.OVCommandExecutor;
import com.dranora.env.commands.OVCommandKey;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.commands.CommandPanel;
import com.dranora.gui.commands.panels.CommandControlPanel;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Control panel used by the <code>ProcedurePanel</code> to display control icons for various procedure
 * related actions.
 *
 */
public class ProcedureCommandsPanel extends JPanel implements OVCommandExecutor, MTLDisposable
{
    /**
     * Both bundles are static, so every text, tip and icon constant below is resolved once, when
     * the class loads.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.ResImages");
    /**
     * Every icon below is loaded at this size from the image bundle.
     */
    private static final int ICON_SIZE = 20;

    /*
     * Edit name command
     */
    private static final String EDIT_NAME_ARG = "editname_arg";
    private static final I18NString EDIT_NAME_TEXT = I18NString.getI18NString (mResBundle.getString ("editname_text"));
    private static final I18NString EDIT_NAME_TIP = I18NString.getI18NString (mResBundle.getString ("editname_tip"));
    /**
     * This key is built from the tip alone. Keys are compared with == in refresh, executeCommand
     * and the control panel, so each command needs exactly one static key instance.
     */
    private static final OVCommandKey EDIT_NAME = new OVCommandKey (EDIT_NAME_TIP);
    private static final Icon EDIT_ICON = mImgBundle.getIcon ("Edit", ICON_SIZE);

    /*
     * Laterality command
     */
    private static final String LATERALITY_L2R_ARG = "procedureLateralityL2R_arg";
    /**
     * Only one of the two laterality argument keys is used, chosen by the procedure's side in the
     * constructor. The control panel reads the key back to pick the left or right icon pair.
     */
    private static final String LATERALITY_R2L_ARG = "procedureLateralityR2L_arg";
    private static final I18NString LATERALITY_TEXT = I18NString.getI18NString (mResBundle.getString ("procedureLaterality_text"));
    private static final I18NString LATERALITY_TIP = I18NString.getI18NString (mResBundle.getString ("procedureLaterality_tip"));
    /**
     * The ipsilateral and contralateral labels come from the BodyLaterality constants, not from
     * the resource bundle; only their tips come from the bundle.
     */
    private static final I18NString LATERALITY_IPS_TEXT = I18NString.getI18NString (BodyLaterality.IPSILATERAL.getI18NString ());
    private static final I18NString LATERALITY_IPS_TIP = I18NString.getI18NString (mResBundle.getString ("procedureLaterality_tip_ips"));
    private static final I18NString LATERALITY_CONT_TEXT = I18NString.getI18NString (BodyLaterality.CONTRALATERAL.getI18NString ());
    private static final I18NString LATERALITY_CONT_TIP = I18NString.getI18NString (mResBundle.getString ("procedureLaterality_tip_con"));
    /**
     * This is the only command key built with both a text and a tip.
     */
    private static final OVCommandKey LATERALITY = new OVCommandKey (LATERALITY_TEXT, LATERALITY_TIP);
    /**
     * The IpsiRight and IpsiLeft icons are the unselected images and the Contra icons the selected
     * images; ProcedureIconControlPanel.refresh picks one side's pair.
     */
    private static final Icon LATERALITY_RB_ICON = mImgBundle.getIcon ("IpsiRight", ICON_SIZE);
    private static final Icon LATERALITY_RR_ICON = mImgBundle.getIcon ("ContraRight", ICON_SIZE);
    private static final Icon LATERALITY_LB_ICON = mImgBundle.getIcon ("IpsiLeft", ICON_SIZE);
    private static final Icon LATERALITY_LR_ICON = mImgBundle.getIcon ("ContraLeft", ICON_SIZE);

    /*
     * Recommendations command
     */
    private static final String RECOMMENDATIONS_ARG = "templateRecommendations_arg";
    private static final I18NString RECOMMENDATIONS_TEXT = I18NString.getI18NString (mResBundle.getString ("templateRecommendations_text"));
    private static final I18NString RECOMMENDATIONS_TIP = I18NString.getI18NString (mResBundle.getString ("templateRecommendations_tip"));
    private static final OVCommandKey RECOMMENDATIONS = new OVCommandKey (RECOMMENDATIONS_TIP);
    private static final Icon RECOMMENDATIONS_ICON = mImgBundle.getIcon ("Recommendations", ICON_SIZE);

    /*
     * Reduction animation command
     */
    private static final String REDUCTION_ARG = "templateReduction_arg";
    private static final I18NString REDUCTION_TEXT = I18NString.getI18NString (mResBundle.getString ("templateReduction_text"));
    private static final I18NString REDUCTION_TIP = I18NString.getI18NString (mResBundle.getString ("templateReduction_tip"));
    private static final I18NString REDUCE_START_TEXT = I18NString.getI18NString (mResBundle.getString ("templateReductionStart_text"));
    private static final I18NString REDUCE_START_TIP = I18NString.getI18NString (mResBundle.getString ("templateReductionStart_tip"));
    private static final I18NString REDUCE_END_TEXT = I18NString.getI18NString (mResBundle.getString ("templateReductionEnd_text"));
    private static final I18NString REDUCE_END_TIP = I18NString.getI18NString (mResBundle.getString ("templateReductionEnd_tip"));
    /**
     * refresh swaps this tip in whenever the panel does not allow the animator, and restores the
     * start tip once it does.
     */
    private static final I18NString REDUCE_DISABLED_TIP = I18NString.getI18NString (mResBundle.getString ("templateReductionDisabled_tip"));
    private static final OVCommandKey REDUCTION = new OVCommandKey (REDUCTION_TIP);
    /**
     * These are the unselected and selected images of the reduction toggle button.
     */
    private static final Icon REDUCTION_START_ICON = mImgBundle.getIcon ("Reduce", ICON_SIZE);
    private static final Icon REDUCTION_END_ICON = mImgBundle.getIcon ("Unreduce", ICON_SIZE);

    /*
     * Delete procedure command
     */
    private static final String DELETE_ARG = "procedureDelete_arg";
    private static final I18NString DELETE_TEXT = I18NString.getI18NString (mResBundle.getString ("procedureDelete_text"));
    private static final I18NString DELETE_TIP = I18NString.getI18NString (mResBundle.getString ("procedureDelete_tip"));
    private static final OVCommandKey DELETE = new OVCommandKey (DELETE_TIP);
    private static final Icon DELETE_ICON = mImgBundle.getIcon ("Delete", ICON_SIZE);


    /**
     * An action stays null if its constructor threw OVArgumentException, and getCommands then
     * leaves its command out.
     */
    private OVArgumentAction mEditAction;
    private OVArgumentToggleAction mLateralityAction;
    private OVArgumentToggleAction mReductionAction;
    private OVArgumentAction mRecommendationsAction;
    private OVArgumentAction mDeleteAction;

    private ProcedurePanel mProcedurePanel;
    /**
     * Built lazily by getCommands and reused after that; dispose releases it and sets it back to
     * null.
     */
    private transient OVCommand [] mCommandSet;
    private CommandPanel mCommandPanel;


    /**
     * Constructor specifying the procedure panel to interact with.
     *
     * @param	procPanel	procedure panel to update on activity
     */
    public ProcedureCommandsPanel (ProcedurePanel procPanel)
    {
        // This is assigned first because the view lookup and the laterality lookup below both go
        // through the procedure panel.
        mProcedurePanel = procPanel;

        // ensure templating view is available
        TemplatingView tView = mProcedurePanel.getView ();
        // This is the same fallback as getProcedureView: the current series' view is used when the
        // panel has none. If both are null, the next line fails with a NullPointerException.
        if (tView == null)
            tView = Series.getCurrentSeries().getCurrentView ();

        // establish the actions, matching the underlying side for this procedure
        Side procedureSide = Side.getSide (mProcedurePanel.getProcedureLaterality(), tView.getCurrentXrayView(), BodyLaterality.IPSILATERAL);

        // A failed construction is swallowed, so the edit command is just omitted from the command
        // set.
        try
        { mEditAction = new OVArgumentAction (EDIT_NAME_ARG, EDIT_NAME_TEXT, EDIT_NAME_TIP, EDIT_NAME_TEXT); }
        catch (OVArgumentException e)
        {}

        // For example, a LEFT side gives the L2R key. Any other result, RIGHT or anything else,
        // gives the R2L key.
        String arg = (procedureSide == Side.LEFT) ? LATERALITY_L2R_ARG : LATERALITY_R2L_ARG;
        // This toggle holds two display states: the ipsilateral tip and text when unselected, and
        // the contralateral tip and text when selected. refresh keeps the selection in line with
        // the procedure's body laterality.
        try
        { mLateralityAction = new OVArgumentToggleAction (arg, LATERALITY_TEXT, LATERALITY_IPS_TIP, LATERALITY_IPS_TEXT, LATERALITY_CONT_TIP, LATERALITY_CONT_TEXT); }
        catch (OVArgumentException e)
        {}

        // The start text and tip come first and the end text and tip second, matching the start
        // and end icons used by the button.
        try
        { mReductionAction = new OVArgumentToggleAction (REDUCTION_ARG, REDUCTION_TEXT, REDUCE_START_TIP, REDUCE_START_TEXT, REDUCE_END_TIP, REDUCE_END_TEXT); }
        catch (OVArgumentException e)
        {}

        try
        { mRecommendationsAction = new OVArgumentAction (RECOMMENDATIONS_ARG, RECOMMENDATIONS_TEXT, RECOMMENDATIONS_TIP, RECOMMENDATIONS_TEXT); }
        catch (OVArgumentException e)
        {}

        try
        { mDeleteAction = new OVArgumentAction (DELETE_ARG, DELETE_TEXT, DELETE_TIP, DELETE_TEXT); }
        catch (OVArgumentException e)
        {}

        // create a command panel using the installed set
        List<Class> list = new ArrayList<Class> ();
        // This list holds the control panel classes handed to the CommandPanel. Only the icon
        // layout below is supplied.
        list.add (ProcedureIconControlPanel.class);
        // This is the first getCommands call, so the command set is fixed here. A later change to
        // the auto-recommend preference does not add or remove the recommendations command for
        // this panel.
        mCommandPanel = new CommandPanel (getCommands(), list);

        // assemble the panel
        setLayout (new BorderLayout());
        // The outer empty border pads left and right by 5 pixels. Inside it, the matte border
        // draws the left, bottom and right edges with no top edge.
        setBorder (new CompoundBorder(OVBorderFactory.createEmptyBorder (0, 5, 0, 5),
                                      OVBorderFactory.createMatteBorder (0, 1, 1, 1)));
        add (mCommandPanel, BorderLayout.CENTER);
    }

//-------------------------------------------------------------------------------------------------

    /**
     * Dispose of any resources associated with this panel.
     */
    public void dispose ()
    {
        // After this the actions are null as well, so a later getCommands call would build an
        // empty set. mProcedurePanel is also null, so refresh and executeCommand must not be
        // called afterwards.
        DisposeUtils.disposeArray (mCommandSet);
        mCommandSet = null;
        mEditAction = null;
        mLateralityAction = null;
        mReductionAction = null;
        mRecommendationsAction = null;
        mDeleteAction = null;
        mProcedurePanel = null;
    }

//-------------------------------------------------------------------------------------------------

    /**
     * @return the procedure panel's view, or the current view when the panel has none.
     */
    private TemplatingView getProcedureView ()
    {
        // This requires the panel not to be disposed, because mProcedurePanel is read directly.
        TemplatingView tView = mProcedurePanel.getView ();
        if (tView == null)
            tView = Series.getCurrentSeries().getCurrentView ();
        return tView;
    }

//-------------------------------------------------------------------------------------------------

    /**
     * Refresh the visibility and enablement of the contained commands and control panel
     * buttons based upon the workflow stage and the state of the procedure panel.
     */
    public void refresh ()
    {
        // This counts the commands left visible after this pass; the count decides whether the
        // whole panel is shown.
        int total = 0;

        // assess the type of procedure panel requiring this command panel
        WorkflowStage wfStage = mProcedurePanel.getWorkflowStage ();
        // A stage that is neither scaling nor templating shows edit, laterality and delete, but
        // hides reduction and recommendations.
        boolean isScaling = (wfStage == WorkflowStage.SCALING);
        boolean isTemplating = (wfStage == WorkflowStage.TEMPLATING);

        // iterate over all commands
        OVCommand [] commands = getCommands ();
        for (int i=0; i<commands.length;i++)
        {
            OVCommand c = commands [i];

            // handle the editable name command
            if (c.getKey() == EDIT_NAME)
            {
                // Enablement is updated only while the command is visible; a hidden command keeps
                // its last enabled state.
                c.setVisible (!isScaling);
                if (c.isVisible())
                    c.setEnabled (!mProcedurePanel.isReadOnly());
            }

            // handle the laterality command
            else if (c.getKey() == LATERALITY)
            {
                // Laterality needs a non-scaling stage and a panel that allows contralateral use.
                // It is disabled while the animator is active, and its toggle is selected exactly
                // when the procedure is contralateral.
                c.setVisible (!isScaling && mProcedurePanel.allowContralateralUse());
                if (c.isVisible())
                {
                    c.setEnabled (!mProcedurePanel.hasAnimatorActive());
                    boolean contraLat = (mProcedurePanel.getBodyLaterality() == BodyLaterality.CONTRALATERAL);
                    mLateralityAction.setSelected (contraLat);
                }
            }

            // display the reduction animation control
            else if (c.getKey() == REDUCTION)
            {
                // Reduction shows only in templating when the panel supports the animator. It is
                // enabled when the panel allows the animator, and the toggle selection follows
                // whether the animator is active.
                c.setVisible (isTemplating && mProcedurePanel.hasAnimatorSupported());
                if (c.isVisible())
                {
                    boolean allowed = mProcedurePanel.hasAnimatorAllowed();
                    c.setEnabled (allowed);
                    if (c.isEnabled())
                    {
                        // The start tip is restored here because an earlier refresh may have
                        // replaced it with the disabled tip. The same display value feeds the
                        // button tooltip when the buttons are rebuilt.
                        mReductionAction.getDisplayValue().setToolTip (REDUCE_START_TIP);
                        mReductionAction.setSelected (mProcedurePanel.hasAnimatorActive());
                    }
                    else
                        mReductionAction.getDisplayValue().setToolTip (REDUCE_DISABLED_TIP);
                }
            }

            // default recommendations enablement is whether the whole panel is not
            // read only and it has recommendations to present
            else if (c.getKey() == RECOMMENDATIONS)
            {
                // Recommendations show only in the templating stage. They are enabled when the
                // panel is writable and has recommendations to present.
                c.setVisible (isTemplating);
                if (c.isVisible())
                    c.setEnabled (!mProcedurePanel.isReadOnly() && mProcedurePanel.hasRecommendations());
            }

            // delete procedure command
            else if (c.getKey() == DELETE)
            {
                c.setVisible (!isScaling);
                if (c.isVisible())
                {
                    // For example, with a procedure list of size 1 delete is disabled, and with
                    // size 2 it is enabled if the panel is writable. executeCommand checks the
                    // same rule again.
                    boolean enable = !mProcedurePanel.isReadOnly();
                    enable = enable && (getProcedureView ().
                                        getSeries().
                                        getProcedureList().
                                        size() > 1);
                    c.setEnabled (enable);
                }
            }

            // increment the total number of visible commands
            total += (c.isVisible() ? 1 : 0);
        }

        // refresh the command panel and adjust this panels visibility
        if (mCommandPanel != null)
            mCommandPanel.refresh ();
        // The panel shows only when at least two commands are visible. In the scaling stage none
        // of the five is visible, so the panel hides. A single visible command also hides it.
        setVisible (total > 1);
    }

//-------------------------------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.dranora.env.commands.OVCommandExecutor#getCommands()
     */
    public OVCommand [] getCommands ()
    {
        // create the standard procedure commands as needed
        if (mCommandSet == null)
        {
            // The order commands are added here is the left-to-right order of their buttons.
            List<OVCommand> list = new ArrayList<OVCommand> ();
            if (mEditAction != null)
                list.add (new OVCommand (this, EDIT_NAME, mEditAction));
            if (mLateralityAction != null)
                list.add (new OVCommand (this, LATERALITY, mLateralityAction));
            if (mReductionAction != null)
                list.add (new OVCommand (this, REDUCTION, mReductionAction));
            // The recommendations command is left out entirely when the auto-recommend preference
            // is on. The preference is checked only when the set is first built.
            if (!OVPreferences.isAutoRecommendEnabled() && mRecommendationsAction != null)
                list.add (new OVCommand (this, RECOMMENDATIONS, mRecommendationsAction));
            if (mDeleteAction != null)
                list.add (new OVCommand (this, DELETE, mDeleteAction));

            // The array is cached, so later calls return the same OVCommand instances;
            // executeCommand relies on this for its identity match.
            mCommandSet = list.toArray (new OVCommand[list.size()]);
        }

        return mCommandSet;
    }

//-------------------------------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.dranora.env.commands.OVCommandExecutor#executeCommand(javax.swing.JComponent, com.dranora.env.commands.OVCommand, com.dranora.env.commands.OVArgument, com.dranora.env.commands.OVArgumentValue)
     */
    public void executeCommand (JComponent executedComponent,
                                                OVCommand command,
                                                OVArgument arg,
                                                OVArgumentValue value)
    {
        // iterate to find the matching command
        boolean found = false;
        // Matching is by reference against the cached set. A command from any other executor falls
        // through to the exception below.
        OVCommand [] commands = getCommands ();
        for (int i=0; i<commands.length;i++)
        {
            if (commands [i] == command)
            {
                // present a dialog to enact editing of the procedure name
                if (command.getKey() == EDIT_NAME)
                {
                    // The dialog is seeded with the current name. A null result leaves the name
                    // unchanged, but the command still counts as handled.
                    String name = OVDialogFactory.
                                                  showInputTextOKCancel (executedComponent,
                                                                         mResBundle.getString ("Procedure_Name_text"),
                                                                         mProcedurePanel.getProcedureData().getName ());
                    if (name != null)
                    {
                        mProcedurePanel.getProcedureData().setName (name);
                        mProcedurePanel.updateEditor ();
                    }
                    found = true;
                }

                // handle the laterality switching
                else if (command.getKey() == LATERALITY)
                {
                    // The laterality is switched on the procedure data, and updateEditor is called
                    // after it so the editor reflects the change.
                    mProcedurePanel.getProcedureData().switchBodyLaterality ();
                    mProcedurePanel.updateEditor ();
                    found = true;
                }

                // handle a reduction animation or cancel; a failed toggle counts as not executed
                else if (command.getKey() == REDUCTION)
                {
                    // When the toggle returns false, found stays false and the method throws
                    // below, even though the command was matched.
                    boolean ok = mProcedurePanel.toggleAnimatorMode ();
                    if (ok)
                    {
                        mProcedurePanel.becomingVisible ();
                        if (mProcedurePanel.hasAnimatorActive())
                            Help.setHelpContext (Help.getContextInstance(HelpContextCategoryID.TEMPLATING_ANIMATION));
                        found = true;
                    }
                }

                // recommendations selection is handled by the view
                else if (command.getKey() == RECOMMENDATIONS)
                {
                    // This uses the panel's own view with no fallback to the series' view; a null
                    // view skips the selection but still counts as handled.
                    TemplatingView tView = mProcedurePanel.getView();
                    if (tView != null)
                        tView.selectAllRecommendations (true);
                    found = true;
                }

                // handle deleting the whole procedure
                else if (command.getKey() == DELETE)
                {
                    // The view is captured in a local variable here because dispose below clears
                    // mProcedurePanel, and the series is still needed afterwards.
                    TemplatingView tView = getProcedureView ();
                    ProcedureList procList = tView.getSeries().getProcedureList();
                    // With one procedure or fewer, a message is shown and nothing is deleted; with
                    // more, deletion waits for a Yes in the warning dialog.
                    if (procList.size() <= 1)
                    {
                        OVDialogFactory.showMessage (executedComponent,
                                                     mResBundle.getString ("no_delete_last_proc"),
                                                     mResBundle.getString ("Delete_Procedure_Title"),
                                                     OVDialogType.QUESTION);
                    }
                    else if (OVDialogFactory.showConfirmationYesNo (executedComponent,
                                                                    mResBundle.getString ("Delete_Procedure_Text"),
                                                                    mResBundle.getString ("Delete_Procedure_Title"),
                                                                    OVDialogType.WARNING))
                    {
                        // The order matters: the data is removed while mProcedurePanel is still
                        // set, then dispose nulls it and the command set, then the editors are
                        // rebuilt through the saved view.
                        procList.deleteProcedureData (mProcedurePanel.getProcedureData());
                        dispose ();
                        tView.getSeries().rebuildEditors();
                    }
                    found = true;
                }

                // The loop stops at the first matching command, so at most one branch runs per
                // call.
                break;
            }
        }

        // This also runs after a delete, because found was set before the break.
        if (!found)
            throw new IllegalArgumentException ("unrecognised command " + command);

        // broadcast the update
        Series.getCurrentSeries().updateViewDisplaysLater();
    }

//-------------------------------------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.dranora.env.commands.OVCommandExecutor#showExecutor()
     */
    public void showExecutor ()
    { }

//-------------------------------------------------------------------------------------------------

    /**
     * A specialist control panel for use with the procedure panel. This is designed
     * to present the procedure command icons in a lay out to suit the header panel
     * for a procedure.
     */
    public static class ProcedureIconControlPanel extends CommandControlPanel
    {
        /**
         * This panel is emptied and refilled on every refresh.
         */
        private JPanel mContents;

//-------------------------------------------------------------------------------------------------

        public ProcedureIconControlPanel (OVCommand [] commands)
        {
            // refresh is called last in this constructor, after mContents exists, because refresh
            // clears and fills it.
            super (commands);

            // construct this panel
            setLayout (new BorderLayout());
            setBorder (OVBorderFactory.createEmptyBorder (2));

            // create the contents
            mContents = new JPanel ();
            mContents.setLayout (new BoxLayout(mContents, BoxLayout.X_AXIS));

            // assemble the panel
            add (mContents, BorderLayout.CENTER);

            // trigger construction
            refresh ();
        }

//-------------------------------------------------------------------------------------------------

        /* (non-Javadoc)
         * @see com.dranora.gui.commands.panels.CommandControlPanel#hasCommands()
         */
        public boolean hasCommands ()
        {
            // determine if there are available commands
            OVCommand [] commands = getAvailableCommands ();
            // A null or empty command array gives false.
            if ((commands != null) && (commands.length > 0))
                return (true);
            else
                return (false);
        }

//-------------------------------------------------------------------------------------------------

        /* (non-Javadoc)
         * @see com.dranora.gui.commands.panels.CommandControlPanel#getUsedCommands()
         */
        protected OVCommand [] getUsedCommands ()
        { return (getAvailableCommands()); }

//-------------------------------------------------------------------------------------------------

        /* (non-Javadoc)
         * @see com.dranora.gui.commands.panels.CommandControlPanel#refresh()
         */
        public void refresh ()
        {
            // This counts the buttons created; the count decides this panel's visibility.
            int total = 0;
            // Clearing first lets repeated refreshes avoid duplicate buttons. For example, two
            // buttons give strut, button, strut, button, strut.
            mContents.removeAll ();
            mContents.add (Box.createHorizontalStrut(5));

            // iterate over each available command
            OVCommand [] commands = getAvailableCommands ();
            for (int i=0; i<commands.length; i++)
            {
                OVCommand c = commands [i];

                // present an entry if visible
                if (c.isVisible())
                {
                    // create an icon button for each of the arguments
                    OVArgument [] args = c.getArguments ();
                    // One button is made for each argument of a visible command. A command with an
                    // unrecognised key gets no button.
                    for (int j=0; j<args.length; j++)
                    {
                        OVArgument a = args [j];

                        CommandIconButton button = null;
                        if (c.getKey() == EDIT_NAME)
                            button = new CommandIconButton (this, EDIT_ICON, c, a);
                        else if (c.getKey() == LATERALITY)
                        {
                            // The first argument's key decides the icon pair. L2R gives the
                            // IpsiLeft and ContraLeft icons, and R2L gives the IpsiRight and
                            // ContraRight icons.
                            boolean styleRightFirst = LATERALITY_L2R_ARG.equals (c.getArguments()[0].getKey());
                            Icon icon1 = (styleRightFirst ? LATERALITY_LB_ICON : LATERALITY_RB_ICON);
                            Icon icon2 = (styleRightFirst ? LATERALITY_RR_ICON : LATERALITY_LR_ICON);
                            // The two-icon constructor takes no parent, so laterality and
                            // reduction buttons pass a null component when they execute.
                            button = new CommandIconButton (icon1, icon2, c, a);
                        }
                        else if (c.getKey() == REDUCTION)
                            button = new CommandIconButton(REDUCTION_START_ICON, REDUCTION_END_ICON, c, a);
                        else if (c.getKey() == RECOMMENDATIONS)
                            button = new CommandIconButton (this, RECOMMENDATIONS_ICON, c, a);
                        else if (c.getKey() == DELETE)
                            button = new CommandIconButton (this, DELETE_ICON, c, a);

                        // add the button if defined and update the number of commands
                        if (button != null)
                        {
                            // total counts buttons rather than commands, so a command with several
                            // arguments counts more than once.
                            total += 1;
                            mContents.add (button);
                            mContents.add (Box.createHorizontalStrut(5));
                        }
                    }
                }
            }

            // determine the visibility of this panel
            setVisible (total > 0);

            // lay out the rebuilt contents
            revalidate ();
        }
    }

//-------------------------------------------------------------------------------------------------

    /**
     * A button used by a control panel to provide textless input on a given result for a given argument.
     */
    private static class CommandIconButton extends MTLIconButton
    {
        /**
         * Only the single-icon constructor sets this field; it is passed on as the executing
         * component when the command runs.
         */
        private JComponent mParentComponent;
        private OVCommand mCommand;
        private OVArgument mArgument;

//-------------------------------------------------------------------------------------------------

        public CommandIconButton (JComponent parentPanel, Icon icon, OVCommand command, OVArgument arg)
        {
            // The button starts with empty text and the standard background colour; init later
            // fills in the text from the argument.
            super (icon, "", 4, OVColorFactory.getBackgroundColor ());
            mParentComponent = parentPanel;
            mCommand = command;
            mArgument = arg;

            init ();
        }

//-------------------------------------------------------------------------------------------------

        public CommandIconButton (Icon activeIcon, Icon selectedIcon, OVCommand command, OVArgument arg)
        {
            // This form gives the button separate images for the unselected and selected states,
            // which suits the toggle actions.
            super (activeIcon, selectedIcon, "", 4, OVColorFactory.getBackgroundColor ());
            mCommand = command;
            mArgument = arg;

            init ();
        }

//-------------------------------------------------------------------------------------------------

        /**
         * Take this button to a state suitable for displaying in the control panel.
         */
        private void init ()
        {
            // establish a relatively small font for the command
            Font buttonFont = OVFontFactory.RULER_FONT.getFont ();
            // The button font is the ruler font resized to 10 points.
            buttonFont = buttonFont.deriveFont (10.0f);
            setFont (buttonFont);

            // establishing the base state of this button
            setEnabled (mCommand.isEnabled());
            // The text is set below but stays hidden, so only the icon and tooltip show.
            setTextVisible (false);
            // The selection is copied only at construction. Because refresh rebuilds every button,
            // each refresh picks up the toggle's current state.
            if (mArgument instanceof OVArgumentToggleAction)
                setSelected (((OVArgumentToggleAction)mArgument).isSelected());
            // The text and tooltip are read from the argument's display value as it stands now, so
            // a tooltip set by the outer refresh shows on the rebuilt button.
            OVArgumentValue value = mArgument.getDisplayValue ();
            setText (value.getValue().toString());
            setToolTipText (value.getToolTip());

            // assign an action listener to perform the command
            addActionListener (new ActionListener()
            {
                // The display value is read again at click time, not captured when the listener is
                // created.
                public void actionPerformed (ActionEvent e)
                { mCommand.executeCommand (mParentComponent, mArgument, mArgument.getDisplayValue()); }
            });
        }
    }
}
