package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVCustomDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.fields.keycheck.DoubleFieldAdapter;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Abstract class representing axis definition in the metaphysis-area
 * of a bone.
 * <br>
 * 
 * This abstract class provides the foundation for calculating the measurements
 * for the metaphysis.
 */

public abstract class MetaphysisAxisDefiner extends AxisDefiner {

  /**
   * Constant for default minimum angle in degrees.
   * 
   */

  private static final int DEFAULT_MINIMUM_ANGLE = 30;

  /**
   * Constant for default maximum angle in degrees.
   * 
   */

  private static final int DEFAULT_MAXIMUM_ANGLE = 150;

  /**
   * Shared by the nested listener classes for dialog labels and error messages.
   */
  private static final OVResourceBundle mResBundle = OVResourceBundle
      .getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

  /**
   * Constructor
   * 
   */

  protected MetaphysisAxisDefiner(AbstractDeformityPlanner aParent,
      I18NString aName, TemplatingView aView, int aNumberOfHandles,
      Integer aHelpContextElementNumber, MeasurementLaterality aLaterality) {
    // Pass parameters to superclass
    super(aParent, aName, aView, aNumberOfHandles, aHelpContextElementNumber,
        aLaterality);

    mRefVect = new DPoint();
  }// End Constructor

  /**
   * Constructor
   */

  protected MetaphysisAxisDefiner(I18NString aName) {
    super(aName);
    mRefVect = new DPoint();
  }

  /**
   * Sets the axis angle, in radians.
   */
  public abstract void setAngle(double angle);
  
  /**
   * Returns the axis angle, in radians.
   */
  public abstract double getAngle();

  /**
   * Calculate outline of the non-mobile part of the bone.
   * 
   * @return An empty outline; no clipping is done for this axis.
   */
  @Override
  public UPoint[] calculateBoneDownOutline(boolean timeIsPostOp) {
    return new UPoint[] {};
  }// End calculateBoneDownOutline

  /**
   * Calculate outline of the mobile part of the bone.
   * 
   * @return An empty outline; no clipping is done for this axis.
   */
  @Override
  public UPoint[] calculateBoneUpOutline(boolean timeIsPostOp) {
    return new UPoint[] {};
  }// End calculateBoneUpOutline

  /**
   * Initialise the key points of this axis.
   * 
   * @param showRight
   *          Boolean to decide which side the key points are displayed on.
   */
  public abstract void initialiseKeyPoints(boolean showRight);

  /**
   * Inner class to handle the angle input.
   * 
   */
  protected static class AngleActionListener implements ActionListener {

    private MetaphysisAxisDefiner mDefiner;

    /**
     * In degrees, like the user's input; the stored axis angle is in radians.
     */
    private double mMinAngle = DEFAULT_MINIMUM_ANGLE;

    private double mMaxAngle = DEFAULT_MAXIMUM_ANGLE;

    /**
     * Constructor
     * 
     * @param aDefiner
     *          The Axis being managed
     */
    public AngleActionListener(MetaphysisAxisDefiner aDefiner) {

      mDefiner = aDefiner;
    }// End Constructor

    /**
     * Constructor
     * 
     * @param aDefiner
     *          The Axis being managed
     * @param aMinAngle
     *          The minimum angle the user may input.
     * @param aMaxAngle
     *          The maximum angle the user may input.
     */
    public AngleActionListener(MetaphysisAxisDefiner aDefiner, double aMinAngle,
        double aMaxAngle) {
      mDefiner = aDefiner;
      mMinAngle = aMinAngle;
      mMaxAngle = aMaxAngle;
    }// End Constructor

    /**
     * Method to handle the Input of the Axis's Angle.
     * 
     * @param aEvent
     *          The event triggering this action.
     */
    public void actionPerformed(ActionEvent aEvent) {
      // getAngle() is in radians, so it is converted to degrees for the dialog, which shows and
      // accepts degrees.
      String lInitialAng = NumberParser.asString1(Math.toDegrees(
          mDefiner.getAngle()));
      // Drop a trailing ".0"
      int lPointZeroLoc = lInitialAng.indexOf(".0");
      // For example "45.0" is shown as "45".
      if (lPointZeroLoc != -1) {
        lInitialAng = lInitialAng.substring(0, lPointZeroLoc);
      }
      showAngleDialog(lInitialAng);
    }

    /**
     * Performs actions required if the OK option was selected.
     * 
     * @param aAngle
     *          The input angle as a String.
     * @return true if the angle was valid and has been applied.
     */
    private boolean performOKAction(String aAngle) {
      boolean lSuccess = false;
      try {
        double lNewAngle = NumberParser.parseDouble(aAngle);
        // Both limits are inclusive, so with the defaults 30 and 150 are accepted and 29.9 is not.
        // On rejection the axis is left unchanged and false keeps the dialog open.
        if (lNewAngle < mMinAngle || lNewAngle > mMaxAngle) {
          I18NString[] lArguments = { I18NString.getI18NString(mMinAngle),
              I18NString.getI18NString(mMaxAngle) };
          OVDialogFactory.showMessage(
              mResBundle.getString("limited_number", lArguments),
              OVDialogType.ERROR);
        } else {
          // Converted back to radians, as setAngle expects, before the view's measurements are
          // refreshed.
          mDefiner.setAngle(Math.toRadians(lNewAngle));
          mDefiner.getView().updateMeasurements();
          lSuccess = true;
        }
      } catch (Exception ex) {
        // Any failure while parsing or applying ends here. lSuccess stays false, so the dialog
        // stays open for another try.
        OVDialogFactory.showMessage(mResBundle
            .getString("Please_enter_a_number"), OVDialogType.ERROR);
      }
      return lSuccess;
    }

    /**
     * Exposes and handles the dialog box used to enter the angle.
     * 
     * @param aInitialAng
     *          The angle to initially go into the dialog box.
     */
    private void showAngleDialog(String aInitialAng) {
      // Components
      JLabel lMsg = new JLabel(mResBundle.getString("Enter_Angle"));
      lMsg.setFont(OVFontFactory.STANDARD_FONT.getFont());
      JTextField lAngleText = new JTextField(aInitialAng);
      JComponent[] lComps = { lMsg, lAngleText };

      // Buttons
      JButton lOKButton = new JButton(mResBundle.getString("OK"));
      lOKButton.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
      JButton lCloseButton = new JButton(mResBundle.getString("Cancel"));
      JButton[] lActions = { lOKButton, lCloseButton };

      // Dialog
      OVCustomDialog lDialog = OVDialogFactory.createCustom(MainFrame
          .getCurrentDataPanel(), mResBundle.getString("Input"), lComps,
          OVDialogType.QUESTION, lActions);

      // Listeners
      lCloseButton.addActionListener(new CloseDialogAction(lDialog));
      // A single listener serves the OK button and the keyboard, so Enter and OK go through the
      // same validation.
      AngleFieldListener lListener = new AngleFieldListener(this, lDialog,
          lAngleText);
      lOKButton.addActionListener(lListener);

      // Also attached to the label, so Enter and Escape are handled while either component has
      // focus.
      lAngleText.addKeyListener(lListener);
      lMsg.addKeyListener(lListener);

      lAngleText.requestFocus();

      lDialog.setVisible(true);

      // Cleanup
      lAngleText.removeKeyListener(lListener);
      lMsg.removeKeyListener(lListener);
    }

    /**
     * Inner class to handle the closure of the dialog.
     * 
     */
    private static class CloseDialogAction implements ActionListener {

      private OVCustomDialog mDialog;

      /**
       * Constructor.
       * 
       * @param aDialog
       *          The Dialog to close.
       */
      public CloseDialogAction(OVCustomDialog aDialog) {
        mDialog = aDialog;
      }// End Constructor

      /**
       * Method that closes the angle dialog.
       * 
       * @param aEvent
       *          Action triggering the closure of the dialog.
       */
      public void actionPerformed(ActionEvent aEvent) {
        // The option value is set to cancel before hiding, so the pane reports a cancel rather
        // than a stale value.
        mDialog.getOptionPane().setValue(JOptionPane.CANCEL_OPTION);
        mDialog.getDialog().setVisible(false);
      }
    }// End Inner Class CloseDialogAction

    /**
     * Class to handle data validation and OK button actions.
     * 
     */
    private static class AngleFieldListener extends DoubleFieldAdapter implements
        ActionListener {
      /**
       * A status from checkVal, where 0 means no error. getErrorMessage maps this value to
       * "decimal_error" and sends all other statuses to the superclass.
       */
      private static final int DECIMAL_ERROR = 4;

      private AngleActionListener mParent;

      private OVCustomDialog mDialog;

      private JTextField mAngleText;

      /**
       * Constructor.
       * 
       * @param aParent
       *          The listener that applies the entered angle.
       * @param aDialog
       *          The dialog containing the managed field.
       * @param aAngleText
       *          The Angle text being managed.
       */
      public AngleFieldListener(AngleActionListener aParent,
          OVCustomDialog aDialog, JTextField aAngleText) {
        super(aDialog.getDialog());
        mParent = aParent;
        mDialog = aDialog;
        mAngleText = aAngleText;
      }// End Constructor

      /**
       * KeyListener method triggered when Key is Released.
       * 
       * @param aEvent
       *          The event that triggered the invocation of this method.
       * 
       */
      @Override
      public void keyReleased(KeyEvent aEvent) {
        super.keyReleased(aEvent);
        // Enter
        if (aEvent.getKeyCode() == KeyEvent.VK_ENTER) {
          // Same effect as the OK button. Invalid input shows an error and leaves the dialog open.
          performOKAction();
        }
        // Escape
        else if (aEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
          mDialog.getOptionPane().setValue(JOptionPane.CANCEL_OPTION);
          mDialog.setVisible(false);
        }
      }// End keyReleased

      /**
       * ActionListener method, triggered when the OK button is pressed.
       * 
       * @param aEvent
       *          The event triggering the action.
       */
      public void actionPerformed(ActionEvent aEvent) {
        performOKAction();
      }

      /**
       * Performs actions required if the OK option was selected.
       * 
       */
      private void performOKAction() {
        // The dialog closes only when the parent has accepted and applied the angle. Otherwise its
        // error has already been shown.
        if (mParent.performOKAction(mAngleText.getText())) {
          mDialog.getOptionPane().setValue(JOptionPane.OK_OPTION);
          mDialog.setVisible(false);
        }
      }

      /**
       * Validate the input text. In addition to the checks of the superclass,
       * more than one decimal digit gives DECIMAL_ERROR.
       * 
       * @param aVal
       *          Value to be validated.
       * @return The error status of the input field.
       */
      @Override
      protected int checkVal(String aVal) {
        int lErrorStatus = super.checkVal(aVal);

        // The decimal check runs only on text the superclass already accepts.
        if (lErrorStatus == 0) {
          // Allows at most one digit after the first point. "12.5" (point at 2, length 4) passes,
          // while "12.55" (length 5 > 4) gives DECIMAL_ERROR. "12." and "12" pass.
          int lIndex = aVal.indexOf(".");
          // Check for number of decimal digits
          if (lIndex != -1 && aVal.length() > lIndex + 2) {
            lErrorStatus = DECIMAL_ERROR;
          }
        }

        return lErrorStatus;
      }// End checkVal

      /**
       * Returns the message to be displayed for a corresponding error.
       * 
       * @param aErrorStatus
       *          Error Status
       * @return String The error message.
       */
      @Override
      protected String getErrorMessage(int aErrorStatus) {
        String lErrorMessage;
        switch (aErrorStatus) {
        case DECIMAL_ERROR:
          lErrorMessage = mResBundle.getString("decimal_error");
          break;
        default:
          lErrorMessage = super.getErrorMessage(aErrorStatus);
        }
        return lErrorMessage;
      }
    }// End Inner Class AngleFieldListener

  }// End Inner Class AngleActionListener

}// End class MetaphysisAxisDefiner
