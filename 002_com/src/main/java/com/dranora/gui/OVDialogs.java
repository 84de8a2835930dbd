package com.dranora.gui;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Monitors;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Abstract base dialog that handles modality itself. The underlying JDialog is always non-modal,
 * and setVisible blocks the parent window and waits until the dialog is hidden.
 */
public abstract class OVDialogs extends JDialog implements OVComponentInterface, MTLDisposable {

    // resource bundle for misc strings.
    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.gui.ResBundle");

    private OVPanel mMainPanel;
    private ControlPanel mControlPanel;
    private HelpContext mHelpContext = Help.NONE;
    protected boolean mModal = false;
    protected WindowAdapter mParentWindowListener;
    protected Window mParent;

    /**
     * OVDialogs constructor.
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     * @param helpContext the help context
     */
    public OVDialogs(JFrame parent, boolean isModal, HelpContext helpContext) {
        this(parent, isModal, helpContext, true);
    }

    /**
     * OVDialogs constructor.
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     * @param helpContext the help context. Also enables/disables help button.
     */
    public OVDialogs(JDialog parent, boolean isModal, HelpContext helpContext) {
        this(parent, isModal, helpContext, true);
    }

    /**
     * OVDialogs constructor.
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     */
    public OVDialogs(JFrame parent, boolean isModal) {
        this(parent, isModal, Help.NONE, false);
    }

    /**
     * OVDialogs constructor.
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     */
    public OVDialogs(JDialog parent, boolean isModal) {
        this(parent, isModal, Help.NONE, false);
    }


    /**
     * OVDialogs constructor.
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     * @param helpContext the help context
     * @param showClose if true then the close button is created, else no
     *                  close button is visible.
     */
    public OVDialogs(JFrame parent, boolean isModal, HelpContext helpContext, boolean showClose) {
        // The Swing modal flag stays false. Modality comes only from mModal in setVisible, so
        // passing isModal here would make Swing block as well.
        super(parent, false);
        initDialog(parent, isModal, helpContext, showClose);
    }

    /**
     * OVDialogs constructor.
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     * @param helpContext the help context. Also enables/disables help button.
     * @param showClose if true then the close button is created, else no
     *                  close button is visible.
     */
    public OVDialogs(JDialog parent, boolean isModal, HelpContext helpContext, boolean showClose) {
        super(parent, false);
        initDialog(parent, isModal, helpContext, showClose);
    }

    /**
     * disposes the OVDialogs to free up any used resources.
     * all mMainPanel contents are removed, all references to other
     * dialogs and frames are reset etc.
     */
    public void dispose() {
        // Fields are nulled after super.dispose, so setTitle, setHelpContext and becomingVisible
        // do nothing afterwards. The button and title-component methods must not be called after
        // dispose.
        if (isVisible())
            setVisible(false);
        removeAll();
        super.dispose();
        mMainPanel = null;
        mControlPanel = null;
        // listener attached to mParent.
        mParentWindowListener = null;
        // reference to parent
        mParent = null;
    }

    /**
     * Initializer method to handle cosntructors
     * @param parent the parent.
     * @param isModal the new mModal state of the Dialog.
     * @param helpContext the help context. Also enables/disables help button.
     * @param showClose if true then the close button is created, else no
     *                  close button is visible.
     */
    private void initDialog(Window parent, boolean isModal, HelpContext helpContext, boolean showClose) {
        mParent = parent;
        mModal = isModal;
        mHelpContext = helpContext;

        // This listener is attached to the parent only while a modal show is in progress.
        // Activating the parent then beeps and hands focus back to this dialog.
        mParentWindowListener = new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                if (isVisible())
                    parentWindowActivated();
            }
        };

        // mHelpContext is assigned above before the ControlPanel is built, because its constructor
        // reads getHelpContext to decide whether the help button shows.
        mMainPanel = new OVPanel(this, false);
        mControlPanel = new ControlPanel(this);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mMainPanel, BorderLayout.CENTER);
        // The control panel is always built, but it is attached only when showClose is true.
        // Without it, buttons added through addLeftButton and the like are not displayed.
        if (showClose) mMainPanel.setControlPanel(mControlPanel);

        try {
            // The close box does not hide or dispose the window by itself. It routes through
            // closeDialog, so subclasses decide and the parent gets re-enabled.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowListener() {
                public void windowActivated(WindowEvent e) {
                }

                public void windowDeactivated(WindowEvent e) {
                }

                public void windowIconified(WindowEvent e) {
                }

                public void windowDeiconified(WindowEvent e) {
                }

                public void windowOpened(WindowEvent e) {
                }

                public void windowClosed(WindowEvent e) {
                }

                public void windowClosing(WindowEvent e) {
                    closeDialog();
                }
            }
            );
        } catch (Exception e) {
            Log.reportException("Exception during dialog load:", e);
        }
    }

    /**
     * called when the parent window for the dialog box is activated.
     * Just beeps to let user know the parent was activated and
     * returns control to dialog box.
     */
    private void parentWindowActivated() {
        Toolkit.getDefaultToolkit().beep();
        transferFocus();
    }

    /**
     * Calls super.setVisible directly, bypassing the modal handling
     * of setVisible.
     * @param visible, the visibiliy to set.
     */
    public void setVisibleOverride(boolean visible) {
        super.setVisible(visible);
    }

    /**
     * setVisible() method for OVDialogs. if setVisible is called with true, disable the
     * mParent Frame. When the dialog goes away, re-enable the the mParent window.
     * Also sets enables the parents window listener which calls parentWindowActivated.
     * @param visible, the visibiliy to set.
     */
    public void setVisible(boolean visible) {
        if (mParent != null) {
            // The parent is blocked only when a modal dialog is shown. Hiding, or showing
            // non-modally, re-enables the parent and makes it focusable again.
            boolean blockParent = visible && mModal;

            // The parent is disabled before the dialog appears so no input reaches it in between.
            mParent.setEnabled(!blockParent);
            mParent.setFocusableWindowState(!blockParent);
            super.setVisible(visible);
            if (blockParent) {
                try {
                    mParent.addWindowListener(mParentWindowListener);

                    // Off the event thread, the caller polls every 500 ms under the tree lock
                    // until the dialog is hidden. An interrupt ends the wait early, and the call
                    // can return while the dialog is still showing.
                    if (!SwingUtilities.isEventDispatchThread()) {
                        synchronized (getTreeLock()) {
                            while (isVisible()) {
                                try {
                                    getTreeLock().wait(500);
                                } catch (InterruptedException ie) {
                                    break;
                                }
                            }
                        }
                    } else {
                        // On the event thread the call cannot block, so it pumps the system queue
                        // itself. setVisible(true) then returns only after the dialog is hidden,
                        // and other windows keep repainting meanwhile.
                        EventQueue theQueue = getToolkit().getSystemEventQueue();

                        while (isVisible()) {
                            AWTEvent event = theQueue.getNextEvent();
                            Object src = event.getSource();

                            // ActiveEvents such as invokeLater runnables dispatch themselves.
                            // Other events go to their source component, and events with a
                            // non-component source are dropped.
                            if (event instanceof ActiveEvent)
                                ((ActiveEvent) event).dispatch();
                            else if (src instanceof Component)
                                ((Component) src).dispatchEvent(event);
                        }
                    }
                } catch (InterruptedException ie) {
                    Log.reportException("Problem getting next Event", ie);
                    mParent.removeWindowListener(mParentWindowListener);
                }
            } else {
                mParent.removeWindowListener(mParentWindowListener);
            }
        } else {
            super.setVisible(visible);
        }
    }

    /**
     * setModal method for OVDialogs. Determines whether
     * the dialog is mModal within JVM or just windowing system.
     * @param modal, true if mModal dialog.
     */
    public void setModal(boolean modal) {
        // Only the flag changes; Swing's modality is untouched. The new value takes effect on the
        // next setVisible call.
        this.mModal = modal;
    }

    /**
     * set the title
     * @param title the dialog title
     */
    public void setTitle(String title) {
        // The title is shown by the main panel, not the window's title bar. The null check makes
        // calls after dispose a no-op.
        if (mMainPanel != null) {
            mMainPanel.setTitle(title);
        }
    }

    /**
     * If a OVDialogs requires more layouts options, then
     * it can have its own and setTitleComponent can be used
     * to add a new title component.
     * override setTitle() to display the title as eccpected.
     * @param component the titlecomponent
     */
    public void setTitleComponent(JComponent component) {
        mMainPanel.setTitleComponent(component);
    }

    /**
     * Set the help context for this particular dialog
     * @param helpContext the context to set
     */
    public void setHelpContext(HelpContext helpContext) {
        // After dispose the call is ignored and the previous context is kept.
        if (mMainPanel != null) {
            mHelpContext = helpContext;
            mControlPanel.updateHelpButonEnablement(mHelpContext);
        }
    }

    /**
     * Get the help context
     * @return the help context
     */
    public HelpContext getHelpContext() {
        return mHelpContext;
    }

    /**
     * Add a components to the right of the button bar at the
     * bottom of the panel
     */
    public void addRightButton(JComponent button) {
        mControlPanel.addRightButton(button);
    }

    /**
     * Add a components to the center of the button bar at the
     * bottom of the panel
     */
    public void addCenterButton(JComponent button) {
        mControlPanel.addCenterButton(button);
    }

    /**
     * Add a components to the left of the button bar at the
     * bottom of the panel
     */
    public void addLeftButton(JComponent button) {
        mControlPanel.addLeftButton(button);
    }

    /**
     * Override the setting of text label on Close button
     *
     * @param string the new button text label
     */
    public void setCloseButtonText(String string) {
        mControlPanel.setCloseButtonText(string);
    }

    /**
     * Method to handle the closing of the dialog
     */
    protected void closeDialog() {
        setVisible(false);
    }

    /**
     * Method to handle the closing of the dialog from anywhere
     */
    public void close() {
        // The dialog is hidden before dispose so the parent is re-enabled and the listener removed
        // while mParent is still set.
        setVisible(false);
        dispose();
    }

    /**
     * inherited, in the event properties need to be reloaded and displayed.
     */
    @Override
    public void refreshProperties() {
    }

    /**
     * Force a fixed size for the dialog.
     * @param width - horizontal size in pixels
     * @param height - vertical size in pixels
     */
    public void setDialogSize(int width, int height) {
        // The sidebar width is added to the requested width. For example, width 400 with a
        // 150-pixel sidebar gives 550. The final size is then taken from the main panel in
        // becomingVisible.
        Rectangle bounds = getBounds();
        int side = mMainPanel.getSideBarWidth();
        mMainPanel.setSize(width + side, height);
        mMainPanel.revalidate();
        super.setBounds(bounds.x, bounds.y, width + side, height);
        super.setSize(width + side, bounds.height);
        // Make sure dialog gets right size
        becomingVisible();
    }

    /**
     * Resizes the dialog to match the main panel's current size. Does nothing after dispose.
     */
    public void becomingVisible() {
        if (mMainPanel != null) {
            mMainPanel.revalidate();
            setSize(mMainPanel.getSize());
            mMainPanel.doLayout();
        }
    }

    /**
     * Set the panel component to be displayed in this dialog
     *
     * @param panel The main panel to add to this dialog.
     */
    public void setPanel(JComponent panel) {
        if (panel != null)
            mMainPanel.setPanel(panel);
    }

    /**
     * If a OVDialogs requires more layouts options, then
     * it can have its own and setTopRight can be used
     * to add a new top right component.
     * override setTopRight() to display the topright as expected.
     * @param component the topright component
     */
    public void setTopRight(JComponent component) {
        if (component != null)
            mMainPanel.setTopRight(component);
    }

    /**
     * Position is only adjusted when the dialog is hidden. The requested origin is passed through
     * Monitors.validateBounds together with the current size. toFront runs before setVisible
     * because a modal setVisible does not return until the dialog is hidden.
     */
    public void show(int x, int y) {
        if (false == isVisible()) {
            Rectangle before = new Rectangle(x, y, getWidth(), getHeight());
            Rectangle after = Monitors.validateBounds(before, getWidth(), getHeight());
            setLocation(after.x, after.y);
        }
        toFront();
        setVisible(true);
    }

    /**
     * Class that houses the close panel at the bottom of the dialog with
     * controls such as help, etc.
     */
    public static class ControlPanel extends JPanel {
        private JPanel mLeftPanel = new JPanel();
        private JPanel mCenterPanel = new JPanel();
        private JPanel mRightPanel = new JPanel();
        private JButton mCloseButton;
        private JButton mHelpButton;

        public ControlPanel(OVDialogs parentDialog) {
            // Left to right the row is: help, left panel, glue, center panel, glue, right panel, a
            // 12-pixel gap, close. The two glues keep the center panel centered in the free space.
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            mLeftPanel.setLayout(new BoxLayout(mLeftPanel, BoxLayout.X_AXIS));
            mCenterPanel.setLayout(new BoxLayout(mCenterPanel, BoxLayout.X_AXIS));
            mRightPanel.setLayout(new BoxLayout(mRightPanel, BoxLayout.X_AXIS));
            // Add help button
            mHelpButton = new JButton(mResBundle.getString("Help"));
            mHelpButton.addActionListener(new HelpAction(parentDialog));
            updateHelpButonEnablement(parentDialog.getHelpContext());
            add(mHelpButton);
            add(mLeftPanel);
            add(Box.createHorizontalGlue());
            add(mCenterPanel);
            add(Box.createHorizontalGlue());
            add(mRightPanel);
            add(Box.createHorizontalStrut(12));
            {
                // Add a close button
                mCloseButton = new JButton(mResBundle.getString("Close"));
                mCloseButton.addActionListener(new CloseAction(parentDialog));
                add(mCloseButton);
            }
        }

        private void updateHelpButonEnablement(HelpContext helpContext) {
            // The help button is hidden only for the Help.NONE instance, compared by identity.
            mHelpButton.setVisible((helpContext != Help.NONE));
        }

        private void setCloseButtonText(String string) {
            mCloseButton.setText(string);
        }

        private void addLeftButton(JComponent button) {
            mLeftPanel.add(button);
        }

        private void addCenterButton(JComponent button) {
            // A 5-pixel gap goes between consecutive center buttons, with none before the first.
            if (mCenterPanel.getComponentCount() > 0)
                mCenterPanel.add(Box.createHorizontalStrut(5));
            mCenterPanel.add(button);
        }

        private void addRightButton(JComponent button) {
            mRightPanel.add(button);
        }
    }


    /**
     * Close the dialog
     */
    private static class CloseAction implements ActionListener {
        OVDialogs parentDialog;

        private CloseAction(OVDialogs dialog) {
            this.parentDialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            parentDialog.closeDialog();
        }
    }

    private static class HelpAction implements ActionListener {
        private OVDialogs parentDialog;

        private HelpAction(OVDialogs dialog) {
            this.parentDialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            // The context is read at click time, so a later setHelpContext takes effect without
            // rebuilding the button.
            Help.displayHelpContext(parentDialog.getHelpContext());
        }
    }

};
