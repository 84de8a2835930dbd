/*
 * Shows the DICOM outgoing queue in an OutgoingQueueListPanel, with side buttons to delete, retry
 * or bring local entries, and text that changes depending on whether the application is starting
 * or exiting. The dialog observes the list panel, and each ExamListNotification enables or
 * disables the per-entry buttons. showQueueDialog displays the dialog. When it is modal, it blocks
 * the caller: on the event dispatch thread it pumps events itself, and on any other thread it
 * waits on the tree lock. It stays blocked until the dialog is closed or disposed, or until the
 * dialog is hidden and outgoing sending has finished. An optional closing thread polls the queue
 * and closes the dialog once it has drained. After showQueueDialog returns, callers read
 * closeParentApplication: closeDialog sets it to true, and the Return action resets it to false.
 */
package com.dranora.ortho.gui.editors.basket;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVDialogs;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A dialog for showing the outgoing study queue.
 */

public class OutgoingQueueDialog extends OVDialogs implements Observer{
    
    /**
     * Shared by every instance; all button labels, tooltips and texts below are keys looked up in
     * this bundle.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basket.ResBundle");
    
    /**
     * Initial size in pixels, applied before the dialog is centred on its frame.
     */
    private static int DIALOG_WIDTH     = 600;
    private static int DIALOG_HEIGHT    = 400;
    
    /* GUI components */
    /** A delete all button */
    private static final String     DELETE_ALL_BUTTON           = "queue_delete_all_button";
    /** A delete all button tooltip */
    private static final String     DELETE_ALL_BUTTON_TOOLTIP   = "queue_delete_all_button_tooltip";
    /** A retry all button */
    private static final String     RETRY_ALL_BUTTON            = "queue_retry_all_button";
    /** A retry all button tooltip */
    private static final String     RETRY_ALL_BUTTON_TOOLTIP    = "queue_retry_all_button_tooltip";
    /** A bring all local button */
    private static final String     BRING_ALL_LOCAL_BUTTON            = "queue_bring_all_local_button";
    /** A bring all local button tooltip */
    private static final String     BRING_ALL_LOCAL_BUTTON_TOOLTIP    = "queue_bring_all_local_button_tooltip";
    /** A delete button */
    private static final String     DELETE_BUTTON                   = "queue_delete_button";
    /** A delete button tooltip */
    private static final String     DELETE_BUTTON_TOOLTIP           = "queue_delete_button_tooltip";
    /** A bring local button */
    private static final String     BRING_LOCAL_BUTTON      = "queue_bring_local_button";
    /** A bring local button tooltip */
    private static final String     BRING_LOCAL_BUTTON_TOOLTIP = "queue_bring_local_button_tooltip";
    /** A return button */
    private static final String     RETURN_BUTTON                   = "queue_return_button";
    /** A return button tooltip */
    private static final String     RETURN_BUTTON_TOOLTIP           = "queue_return_button_tooltip";
    /** A close button */
    private static final String     CLOSE_BUTTON                    = "queue_close_button";
    /** An exit button */
    private static final String     EXIT_BUTTON                     = "queue_exit_button";

    /** How often the timeout should be checked */   
    private static final int       TIMEOUT_CHECK_TIME          = OVFeatureManager.getOutgoingQueueTimeout(); // seconds
    
    /** The main panel */
    private JPanel                  mMainPanel;
    /** The main list panel */
    private OutgoingQueueListPanel  mOutgoingListPanel;
    
    /* Side panel */
    /** A delete button */
    private JButton                 mDeleteButton;
    /** A bring local button */
    private JButton                 mBringLocalButton;
    
    /** Exiting the application? */
    private boolean                 mExiting;
    /** Is there anything in the inbasket? */
    private boolean                 mHasInBasket = false;
    /** Close the parent application or not */
    private boolean                 mCloseParentApplication = false;
    /** Did we get an action to close the dialog? */
    private boolean                 mCloseDialogActioned = false;
    
    /**
     *Constructor
     * 
     * @param frame The parent frame
     * @param modal This dialog is modal
     * @param exiting The dialog should be displayed for exiting the application.
     * @param hasInBasket There is something in the in basket
     */
    
    
    public OutgoingQueueDialog(JFrame frame, boolean modal,
                                boolean exiting, boolean hasInBasket) {
        // Help.NONE is passed first; the real help context is attached only when the help system
        // has already been initialised, so building the dialog never depends on help being ready.
        super(frame, modal, Help.NONE, true);
       
        if(Help.hasBeenInitialised()) {
            setHelpContext(Help.getContextInstance(
                        HelpContextCategoryID.INBASKET, 
                        HelpContextSectionID.DICOM_OUTGOING_QUEUE));
        }
        
        // Both flags must be set before initComponents, which reads them to choose the top text,
        // the close button label and whether the Return button and bring-local buttons appear.
        mExiting = exiting;
        mHasInBasket = hasInBasket;
        setTitle(mResBundle.getString("Outgoing_queue_title"));
        // The size is set before centring so that setMiddleOfComponent places a 600x400 dialog,
        // not an unsized one.
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        initComponents();
        OVDialogFactory.setMiddleOfComponent(this, frame);
    }

    
    /**
     * Builds the layout: a wrapping message at the top, then the list on the left and a column of
     * action buttons on the right, and finally fills the list.
     */
    private void initComponents() {
        
        // The list
        mMainPanel = new JPanel();
        mMainPanel.setLayout(new BorderLayout());
        mOutgoingListPanel = new OutgoingQueueListPanel();
        // update drives the enabled state of the per-entry side buttons from this panel's
        // notifications.
        mOutgoingListPanel.addObserver(this);
        mMainPanel.add(mOutgoingListPanel); 
        
        // Create the top panel of the dialog
        JTextArea exitingTextArea = new JTextArea();
        // A read-only, non-focusable text area acts as a label that wraps long messages at word
        // boundaries.
        exitingTextArea.setEditable(false);
        exitingTextArea.setFocusable(false);
        exitingTextArea.setWrapStyleWord(true);
        exitingTextArea.setLineWrap(true);
        
        // Both messages include the product name; only the exiting message is drawn in the
        // highlight colour.
        if(mExiting) {
            exitingTextArea.setText(mResBundle.getString("queue_exiting_text", I18NString.getI18NString(OVFeatureManager.getProductName())));
            exitingTextArea.setForeground(OVColorFactory.getHilightColor()); // Change text colour to highlight
        } else {
            exitingTextArea.setText(mResBundle.getString("queue_starting_text", I18NString.getI18NString(OVFeatureManager.getProductName())));
        }
        // The outer panel has a 3-pixel empty border, with the message in NORTH and the list plus
        // buttons in CENTER.
        JPanel panel = new JPanel();
        panel.setBorder(OVBorderFactory.createEmptyBorder(3));
        panel.setLayout(new BorderLayout());
        panel.add(exitingTextArea, BorderLayout.NORTH);
        
        // The center panel for the dialog
        JPanel centerPanel = new JPanel();
        // X_AXIS lays the list out first, on the left, and the button column second, on the right.
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        
        // Add the list panel to the dialog
        centerPanel.add(mMainPanel);

        // Add the side panel to the dialog        
        centerPanel.add(createSideContainer());
        
        panel.add(centerPanel, BorderLayout.CENTER);
        
        setPanel(panel);
        
        // When exiting, the close button becomes an exit button, and a Return button is offered
        // only if the in-basket has content, so the user can go back instead of exiting.
        if(mExiting) {
            setCloseButtonText(mResBundle.getString(EXIT_BUTTON));
            if(mHasInBasket) {
                JButton returnButton = addButton(RETURN_BUTTON, RETURN_BUTTON_TOOLTIP,
                        new ReturnAction(this), false);
                addRightButton(returnButton);
            }
        } else {
            setCloseButtonText(mResBundle.getString(CLOSE_BUTTON));
        }
        // Initial fill of the list once all components, including the side buttons that update
        // touches, exist.
        mOutgoingListPanel.refresh(true);
    }

    
    /**
     * Builds the right-hand column: two per-entry buttons of equal size at the top, then the bulk
     * actions below them.
     */
    private Container createSideContainer() {
        
        // The delete button's preferred size is the starting point for the shared button size.
        mDeleteButton = addButton(DELETE_BUTTON, DELETE_BUTTON_TOOLTIP, new DeleteAction(this), false);
        Dimension maxPreferredSize = mDeleteButton.getPreferredSize();

        mBringLocalButton = addButton(BRING_LOCAL_BUTTON, BRING_LOCAL_BUTTON_TOOLTIP, new BringLocalAction(this), false);
        Dimension preferredButtonSize = mBringLocalButton.getPreferredSize();
      
        // Only width is compared, but setSize copies both dimensions; for example, delete 80x25
        // and bring local 110x26 give both buttons 110x26, while a narrower bring local keeps the
        // delete button's size.
        if(preferredButtonSize.getWidth() > maxPreferredSize.getWidth()) {
            maxPreferredSize.setSize(preferredButtonSize);
        }              

        // Fixing minimum, maximum and preferred sizes stops the layout from stretching or
        // shrinking either button independently.
        mDeleteButton.setMaximumSize(maxPreferredSize);
        mDeleteButton.setMinimumSize(maxPreferredSize);
        mDeleteButton.setPreferredSize(maxPreferredSize);
      
        mBringLocalButton.setMaximumSize(maxPreferredSize);
        mBringLocalButton.setMinimumSize(maxPreferredSize); 
        mBringLocalButton.setPreferredSize(maxPreferredSize); 
          
        // Nothing is selected yet; update enables these buttons once the list reports a selection.
        mDeleteButton.setEnabled(false);
        mBringLocalButton.setEnabled(false);    
        
        JButton retryAllButton = addButton(RETRY_ALL_BUTTON, RETRY_ALL_BUTTON_TOOLTIP,
                new RetryAllAction(this), false);
        JButton deleteAllButton = addButton(DELETE_ALL_BUTTON, DELETE_ALL_BUTTON_TOOLTIP,
                new DeleteAllAction(this), false);
        JButton bringAllLocalButton = addButton(BRING_ALL_LOCAL_BUTTON, BRING_ALL_LOCAL_BUTTON_TOOLTIP,
                        new BringAllLocalAction(this), false);
        
        // Bring-local actions are offered only with in-basket content and when either the
        // committed or the saved data send type is "UserControl". Otherwise those buttons are
        // built but never added, so they stay hidden even though update still toggles them.
        boolean allowBringLocal = mHasInBasket &&
                (OVFeatureManager.getCommittedDataSendType().equals("UserControl") ||
                 OVFeatureManager.getSavedDataSendType().equals("UserControl"));
        
        // Per-entry buttons are placed at TOP and bulk actions at CENTER, separated by 8-pixel
        // struts and spaced by 2-pixel struts.
        MTLVerticalFlowPanel buttonPanel = new MTLVerticalFlowPanel("OutgoingQueueDialog.controls");
        buttonPanel.add(Box.createVerticalStrut(8),VFPosition.TOP, VFMode.FIXED);
        buttonPanel.add(mDeleteButton,VFPosition.TOP, VFMode.FIXED);
        if(allowBringLocal) {
            // Struts added without a position or mode use the panel's defaults.
            buttonPanel.add(Box.createVerticalStrut(2));
            buttonPanel.add(mBringLocalButton,VFPosition.TOP, VFMode.FIXED);
        }            
        buttonPanel.add(Box.createVerticalStrut(8),VFPosition.TOP, VFMode.FIXED);
        buttonPanel.add(retryAllButton,VFPosition.CENTER, VFMode.FIXED);
        buttonPanel.add(Box.createVerticalStrut(2));
        buttonPanel.add(deleteAllButton,VFPosition.CENTER, VFMode.FIXED);
        if(allowBringLocal) {
            buttonPanel.add(Box.createVerticalStrut(2));
            buttonPanel.add(bringAllLocalButton,VFPosition.CENTER, VFMode.FIXED);
        }
        return buttonPanel;
    }
    

    /**
     * Both strings are resource keys, not display text; every caller here passes bold as false.
     */
    private static JButton addButton( String buttonText, String helpButtonText, ActionListener listener, boolean bold) {
        JButton button = new JButton();
        button.setText(mResBundle.getString(buttonText));
        if(bold) {
            button.setFont( OVFontFactory.STANDARD_BOLD_FONT.getFont());
        }
        button.setToolTipText(mResBundle.getString(helpButtonText));
        button.addActionListener(listener);
        return button;
    }

    
    /** 
     * Handle the change in state depending on the selected object in the list.
     * 
    */
    
    @Override
    public void update(Observable o, Object arg) {
         // Only list notifications are handled; any other observed argument is ignored.
         if(arg instanceof ExamListNotification) {
             ExamListNotification notify = (ExamListNotification) arg;
            ExaminationStorageListPanel panel = notify.getPanel();
                     
             // CLEAR means no selection and SELECT means a selection. Any other code leaves the
             // buttons as they are.
             switch (notify.getOperation() ) {
                 case ExamListNotification.CLEAR: // no items selected
                     
                     mDeleteButton.setEnabled(false);
                     mBringLocalButton.setEnabled(false);
                     
                     break;
                 case ExamListNotification.SELECT: // item selected
                             
                     // The buttons follow the panel's actual selection, so a SELECT that leaves
                     // nothing selected still disables them.
                     if (panel.itemSelected()) { 
                         mDeleteButton.setEnabled(true);
                         mBringLocalButton.setEnabled(true);
                     }
                     else {
                         mDeleteButton.setEnabled(false);
                         mBringLocalButton.setEnabled(false);
                     }
                     
                     break;
             }
         }
      }
  
      /** 
       * Starts closing thread
       */
     private void startClosingThread() {
         // start the closing thread:
         Thread closingThread = new Thread(new Runnable() {
             // Sleeps one interval, then polls each interval until the list is empty and outgoing
             // sending has finished, then waits two more intervals and closes the dialog. For
             // example, with a 5-second timeout, the first check is after 5s and the dialog closes
             // 10s after the queue drains. Interrupts only cut a sleep short.
             public void run() {
                 try {
                     Thread.sleep(1000*TIMEOUT_CHECK_TIME);
                 } catch(InterruptedException ie) {}

                 // Both conditions must hold to stop polling: an empty list alone is not enough
                 // while the outgoing service is still working.
                 while(!mOutgoingListPanel.isEmpty() ||
                         !OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing().hasFinished()) {
                     try {
                         Thread.sleep(1000*TIMEOUT_CHECK_TIME);
                     } catch(InterruptedException ie) {}
                 }
                 try {
                     // A grace period of twice the interval before closeDialog, which also sets
                     // mCloseParentApplication to true.
                     Thread.sleep(2000*TIMEOUT_CHECK_TIME);
                 } catch(InterruptedException ie) {}
                 // Close the dialog...
                 closeDialog();
             }
         });
         // A named thread is easier to spot in thread dumps; it is started after the dialog is
         // already visible.
         closingThread.setName("Closing Thread");
         closingThread.start();
     }

     // ================================
     // Actions
     // ================================

    
    // Delete all
    private static class DeleteAllAction implements ActionListener {
        /**
         * Each action holds its dialog so that, as a static nested class, it can reach the
         * dialog's private panels.
         */
        private OutgoingQueueDialog mParentOutgoingQueueDialog;

        public DeleteAllAction(OutgoingQueueDialog outgoingQueueDialog) {
            mParentOutgoingQueueDialog = outgoingQueueDialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // The root pane is marked busy for the whole operation, and the finally block
                // clears the mark even if the delete throws.
                TimePassing.addBusyComponent(mParentOutgoingQueueDialog.mMainPanel.getRootPane());
                // Deletes every file in the outgoing service, then refreshes so the list matches
                // the emptied queue.
                OVDicomServiceUtils.getOVDicomServices().deleteAllFiles();
                mParentOutgoingQueueDialog.mOutgoingListPanel.refresh(true);
            } finally {
                TimePassing.removeBusyComponent(mParentOutgoingQueueDialog.mMainPanel.getRootPane());
            }
        }
    }
    
    // Bring all local
    private static class BringAllLocalAction implements ActionListener {
        private OutgoingQueueDialog mParentOutgoingQueueDialog;

        public BringAllLocalAction(OutgoingQueueDialog outgoingQueueDialog) {
            mParentOutgoingQueueDialog = outgoingQueueDialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                TimePassing.addBusyComponent(mParentOutgoingQueueDialog.mMainPanel.getRootPane());
                // Brings every queued file local, then refreshes the list to show the result.
                OVDicomServiceUtils.getOVDicomServices().bringAllFilesLocal();
                mParentOutgoingQueueDialog.mOutgoingListPanel.refresh(true);
            } finally {
                TimePassing.removeBusyComponent(mParentOutgoingQueueDialog.mMainPanel.getRootPane());
            }
        }
    }
    
    // Retry all
    private static class RetryAllAction implements ActionListener {
        private OutgoingQueueDialog mParentOutgoingQueueDialog;

        public RetryAllAction(OutgoingQueueDialog outgoingQueueDialog) {
            mParentOutgoingQueueDialog = outgoingQueueDialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                TimePassing.addBusyComponent(mParentOutgoingQueueDialog.mMainPanel.getRootPane());
                // The list is refreshed before and after clearQueue, so the user sees the state
                // both going into and coming out of the retry.
                mParentOutgoingQueueDialog.mOutgoingListPanel.refresh(true);
                OVDicomOutgoing outgoing = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
                outgoing.clearQueue(30);
                mParentOutgoingQueueDialog.mOutgoingListPanel.refresh(true);
            } finally {
                TimePassing.removeBusyComponent(mParentOutgoingQueueDialog.mMainPanel.getRootPane());  
            }
        }
    }
    
    // Bring Local
    private static class BringLocalAction implements ActionListener {
        private OutgoingQueueDialog mParentOutgoingQueueDialog;

        public BringLocalAction(OutgoingQueueDialog outgoingQueueDialog) {
            mParentOutgoingQueueDialog = outgoingQueueDialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Acts only on the entry selected in the list; this button is enabled only while
            // update reports a selection.
            mParentOutgoingQueueDialog.mOutgoingListPanel.bringSelectedLocal();
            mParentOutgoingQueueDialog.mOutgoingListPanel.refresh(true);
        }
    }

    // Delete
    private static class DeleteAction implements ActionListener {
        private OutgoingQueueDialog mParentOutgoingQueueDialog;

        public DeleteAction(OutgoingQueueDialog outgoingQueueDialog) {
            mParentOutgoingQueueDialog = outgoingQueueDialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Removes the selected entry, then refreshes so the removed row disappears and the
            // selection notifications disable the buttons again.
            mParentOutgoingQueueDialog.mOutgoingListPanel.deleteSelectedEntry();
            mParentOutgoingQueueDialog.mOutgoingListPanel.refresh(true);
        }
    }
    
    // Return
    private static class ReturnAction implements ActionListener {
        private OutgoingQueueDialog mParentOutgoingQueueDialog;

        public ReturnAction(OutgoingQueueDialog outgoingQueueDialog) {
            mParentOutgoingQueueDialog = outgoingQueueDialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // closeDialog sets mCloseParentApplication to true, so the reset must come after it;
            // swapping the two lines would make Return behave like Exit.
            mParentOutgoingQueueDialog.closeDialog();
            mParentOutgoingQueueDialog.mCloseParentApplication = false;
        }
    }

     @Override
     protected void closeDialog() {
         // Any close through this path, whether by button or by the closing thread, asks the
         // caller to exit, and also ends the blocking loops in showQueueDialog through
         // mCloseDialogActioned.
         mCloseParentApplication = true;
         mCloseDialogActioned = true;
         super.closeDialog();
     }
    
     /**
      * Close the parent application as well as the dialog?
      * @return      <code>true</code> if the parent is to exit or not, according 
      *              to whether an exit button was pushed.
      */
     public boolean closeParentApplication() {
         // False until closeDialog runs, true after it, and false again if Return was chosen.
         return mCloseParentApplication;
     }
     
     /**
      * Overrides dispose to ensure we release the modal loop
      */
     @Override
     public void dispose() {
         // Setting the flag here lets the modal loops in showQueueDialog end even when the dialog
         // is disposed without going through closeDialog.
         mCloseDialogActioned = true;
         super.dispose();
     }
     
     /**
      * Shows the queue.
      * @param startCloseThread     <code>true</code> if we need to start the close thread.
      *                              This should always be <code>true</code> except if we
      *                              are only viewing the current queue without needing
      *                              to know that we can exit.
      */
     public void showQueueDialog(boolean startCloseThread) {
         // mParent and mModal come from the superclass. Without a parent, the dialog is simply
         // shown and this method does not block.
         if (mParent != null) {
             // Cleared so that a close from an earlier showing does not end the new modal loop
             // immediately.
             mCloseDialogActioned = false;
             boolean blockParent = mModal;
             // A modal dialog disables its parent and stops it from taking focus; a non-modal one
             // leaves the parent usable.
             mParent.setEnabled(!blockParent);
             mParent.setFocusableWindowState(!blockParent);
             
             // Run the window...
             OutgoingQueueDialog.this.setVisibleOverride(true);
             if(startCloseThread) {
                 startClosingThread();
             }
             // Now we are showing we can add a listener.
             if (blockParent) {
                 // The parent listener is added only in blocking mode, and is removed again only
                 // if the loop throws.
                 mParent.addWindowListener(mParentWindowListener);
                 try {
                     // On the event dispatch thread the method cannot simply wait, because that
                     // would freeze the UI, so it dispatches events itself until the dialog is
                     // closed or disposed, or until it is hidden and sending has finished.
                     if (SwingUtilities.isEventDispatchThread()) {
                         EventQueue theQueue = getToolkit().getSystemEventQueue();
                         while ((isVisible() || !OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing().hasFinished()) &&
                                 !mCloseDialogActioned) {
                             // Bring a hidden queue back up unless the frame is iconified and nothing is locked or failed
                             if(!isVisible() &&
                                 (mOutgoingListPanel.hasLockedOrFailedEntries()||
                                      (OVDialogFactory.getCurrentFrame().getExtendedState() & Frame.ICONIFIED) != 
                                           Frame.ICONIFIED)) {
                                 // A hidden dialog is shown again while entries are locked or
                                 // failed, or while the current frame is not iconified. For
                                 // example, if the user hides it mid-send with the frame in normal
                                 // state, it reappears on the next pass.
                                 OutgoingQueueDialog.this.setVisibleOverride(true);
                             }
                             // getNextEvent blocks until an event arrives, so each pass of the
                             // loop handles exactly one event.
                             AWTEvent event = theQueue.getNextEvent();
                             Object src = event.getSource();
                             // ActiveEvents run themselves, component events go to their source
                             // component, and any other event is dropped.
                             if (event instanceof ActiveEvent) {
                                 ((ActiveEvent)event).dispatch();
                             } else if (src instanceof Component) {
                                 ((Component)src).dispatchEvent(event);
                             }
                         }
                     } else {
                         // Off the event dispatch thread, the method polls under the tree lock
                         // instead, rechecking the same conditions every 500 ms.
                         synchronized(getTreeLock()) {
                             while ((isVisible() || !OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing().hasFinished()) &&
                                     !mCloseDialogActioned) {
                                 try {
                                     // Bring a hidden queue back up unless the frame is iconified and nothing is locked or failed
                                     if(!isVisible() &&
                                         (mOutgoingListPanel.hasLockedOrFailedEntries() ||
                                                 (MainFrame.getFrame().getExtendedState() & Frame.ICONIFIED) != 
                                                     Frame.ICONIFIED)) {
                                         // Same re-show rule as on the event dispatch thread, but
                                         // iconification is read from MainFrame's frame.
                                         OutgoingQueueDialog.this.setVisibleOverride(true);
                                     }
                                     // wait releases the tree lock while sleeping, so UI work that
                                     // needs the lock can still run.
                                     getTreeLock().wait(500);
                                 } catch (InterruptedException e) {
                                     // An interrupt ends the wait loop and returns control to the
                                     // caller.
                                     break;
                                 }
                             }
                         }
                     }
                 } catch (Exception ex) {
                     // On failure the parent listener is removed, runtime exceptions are rethrown
                     // as they are, and checked exceptions are wrapped in IllegalStateException.
                     if (mParent != null) {
                         mParent.removeWindowListener(mParentWindowListener);
                     }
                     if (ex instanceof RuntimeException) {
                         throw (RuntimeException) ex;
                     }
                     throw new IllegalStateException(ex);
                 }
             } else if (mParent != null) {
                 // In non-blocking mode the parent listener is removed rather than kept.
                 mParent.removeWindowListener(mParentWindowListener);
             }
         } else {
             // mParent is null...
             OutgoingQueueDialog.this.setVisibleOverride(true);
             if(startCloseThread) {
                 startClosingThread();
             }
         }
     }
}
