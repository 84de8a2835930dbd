/*
 * A modal dialog asks for a procedure side (RIGHT, CENTRAL or LEFT) using three radio buttons in
 * one group. showDialog packs and shows the dialog and blocks until it closes. It then returns
 * OK_OPTION only if OK was pressed; any other way out leaves CANCEL_OPTION. getLaterality returns
 * the accepted choice, or the value last passed to setLaterality. The chosen side is found by
 * mapping the selected button's text back through ProcedureLaterality.getProcedureLaterality, so
 * the button labels must stay the localized strings of those values.
 */
package com.dranora.ortho.gui.blueman;

import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class LateralityDialog extends JDialog implements ActionListener
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.ResBundle");
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JButton buttonOK = new JButton();
    private JButton buttonCancel = new JButton();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JPanel jPanel2 = new JPanel();
    private ButtonGroup lateralityButtonGroup = new ButtonGroup();
    private JRadioButton mLateralLeft = new JRadioButton();
    private JRadioButton mLateralRight = new JRadioButton();
    private JRadioButton mLateralBilat = new JRadioButton();
    private JLabel spacer2 = new JLabel();
    private JLabel spacer1 = new JLabel();
    /**
     * Set by setLaterality, starting at CENTRAL from the constructor, and overwritten with the
     * selected option when OK is pressed.
     */
    private ProcedureLaterality mProcedureLaterality;
    private FlowLayout flowLayout2 = new FlowLayout();
    private TitledBorder titledBorder1;

    // How the user exited this dialog
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;

    /**
     * Starts at CANCEL_OPTION so closing the window without pressing OK counts as a cancel.
     */
    private int mUserSelection = CANCEL_OPTION;

    /**
     * Creates a new LateralityDialog
     * @param frame the parent frame
     */
    public LateralityDialog(Frame frame)
    {
        // Passing true makes the dialog modal, which is what lets showDialog block until the user
        // answers.
        super(frame, true);

        // A failure while building the layout is only logged; the constructor still sets the
        // title, labels and default selection.
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            Log.reportException("Unable to initialise LateralityDialog", e);
        }
        setTitle(mResBundle.getString("laterality_dialog_title"));

        // These labels are also the lookup keys that getSelectedOption maps back to a
        // ProcedureLaterality.
        mLateralBilat.setText(ProcedureLaterality.CENTRAL.getI18NString());
        mLateralRight.setText(ProcedureLaterality.RIGHT.getI18NString());
        mLateralLeft.setText(ProcedureLaterality.LEFT.getI18NString() );
        buttonOK.addActionListener( this );
        buttonCancel.addActionListener( this);

        // CENTRAL is preselected, so pressing OK straight away returns CENTRAL.
        setLaterality( ProcedureLaterality.CENTRAL );
    }

    /**
     * Handles button press events.  If OK is pressed, the selected option will
     * be remembered and then the dialog is closed.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Any other source, that is Cancel, just closes the dialog and leaves both the laterality
        // and the result code as they were.
        if (actionEvent.getSource().equals(buttonOK ))
        {
            mProcedureLaterality = getSelectedOption();
            mUserSelection = OK_OPTION;
        }
        // Disposing ends the modal loop, so setVisible in showDialog returns and the stored result
        // is read.
        this.dispose();
    }

    /**
     * Shows this dialog to the user and doesn't return until they have
     * made their selection. This checks if the user just closed the
     * dialog or pressed the OK button, so you can actually tell if the
     * user didn't just change their mind about the change.
     * @return OK_OPTION if the user pressed ok or CANCEL_OPTION if they
     * didn't  (just closed the dialog).
     */
    public int showDialog()
    {
        this.pack();
        // Blocks here until the dialog is disposed by a button or hidden by the window's close
        // control.
        setVisible(true);
        return mUserSelection;
    }

    /**
     *
     * @return the currently selected option.
     */
    public ProcedureLaterality getLaterality()
    {
        return mProcedureLaterality;
    }

    /**
     * Finds out what option the user has selected.
     * @return the selected laterality, or null if none is selected
     */
    private ProcedureLaterality getSelectedOption()
    {
        // Scans the group and stops at the first selected button; it returns null when none is
        // selected, and in that case OK stores null.
        ProcedureLaterality laterality = null;

        Enumeration elements = lateralityButtonGroup.getElements();
        while ( laterality == null && elements.hasMoreElements() )
        {
            JToggleButton btnToTest = (JToggleButton)elements.nextElement();
            if (btnToTest.isSelected())
            {
                laterality = ProcedureLaterality.getProcedureLaterality(btnToTest.getText());
            }
        }

        return laterality;
    }

    /**
     * Sets the current laterality option
     * @param laterality the option.
     */
    public void setLaterality(ProcedureLaterality laterality)
    {
        // Each button is selected only if it matches the argument; the argument is stored as given
        // even if it is none of the three.
        mLateralLeft.setSelected( laterality == ProcedureLaterality.LEFT);
        mLateralRight.setSelected( laterality == ProcedureLaterality.RIGHT );
        mLateralBilat.setSelected(laterality == ProcedureLaterality.CENTRAL );
	    mProcedureLaterality = laterality;
    }

    private void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder(OVBorderFactory.createTitledBorder(mResBundle.getString("laterality_dialog_message")));
        mLateralBilat.setHorizontalAlignment(SwingConstants.CENTER);
        mLateralBilat.setHorizontalTextPosition(SwingConstants.CENTER);
        mLateralBilat.setVerticalAlignment(SwingConstants.BOTTOM);
        mLateralBilat.setVerticalTextPosition(SwingConstants.BOTTOM );
        mLateralRight.setHorizontalAlignment(SwingConstants.CENTER );
        mLateralRight.setHorizontalTextPosition(SwingConstants.CENTER);
        mLateralRight.setVerticalAlignment(SwingConstants.BOTTOM);
        mLateralRight.setVerticalTextPosition(SwingConstants.BOTTOM);
        mLateralLeft.setHorizontalAlignment(SwingConstants.CENTER);
        mLateralLeft.setHorizontalTextPosition(SwingConstants.CENTER);
        mLateralLeft.setVerticalAlignment(SwingConstants.BOTTOM);
        mLateralLeft.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Closing through the window hides the dialog, which also ends the modal wait with the
        // result still at CANCEL_OPTION.
        this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        this.setResizable(false);
        this.getContentPane().setLayout(borderLayout1);
        buttonOK.setToolTipText("");
        buttonOK.setText("OK");
        buttonCancel.setSelectedIcon(null);
        buttonCancel.setText("Cancel");
        jPanel1.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        jPanel2.setLayout(flowLayout2);
        spacer2.setText("");
        spacer1.setText("");

        jPanel2.setBorder(titledBorder1);
        jPanel2.setMinimumSize(new HDimension(300, 75));
        jPanel2.setPreferredSize(new HDimension(300, 75));
        // Added right, central, left, so the visual order is RIGHT, CENTRAL, LEFT.
        jPanel2.add(mLateralRight, null);
        jPanel2.add(mLateralBilat, null);
        jPanel2.add(mLateralLeft, null);
        jPanel2.add(spacer2, null);
        jPanel2.add(spacer1, null);
        jPanel1.add(buttonOK, null);
        jPanel1.add(buttonCancel, null);
        this.getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER );
        this.getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        // Grouping the buttons allows only one of them to be selected at a time.
        lateralityButtonGroup.add(mLateralBilat);
        lateralityButtonGroup.add( mLateralRight);
        lateralityButtonGroup.add( mLateralLeft);

    }
}
