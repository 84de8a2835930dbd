package com.dranora.ortho.gui.editors.basket;

import com.dranora.ortho.series.PatientDetails;

/** A class to notify subscribed listeners of events e.g. clear event,
 * selected event.
 */
public class ExamListNotification {
  ExaminationStorageListPanel mPanel;
  PatientDetails mPatientDetails;
  int mOperation;

  /**
   * Operation codes for mOperation. The constructors do not check that the value is one of these.
   */
  public static final int CLEAR=0;
  public static final int SELECT=1;
  public static final int SEND=2;
  public static final int BRING_LOCAL=3;
  public static final int TRANSFER=4;
  public static final int DECRYPT=5;

  /** Constructor.
   * @param panel The ExaminationStorageListPanel that has sent the message.
   * @param operation The operation that has occurred
   */
  public ExamListNotification( ExaminationStorageListPanel panel, int operation )
  {
    mPanel=panel;
    mOperation=operation;
    // Operations created without patient details leave them null, so callers of getPatientDetails
    // must handle null.
    mPatientDetails=null;
  }

  /** Constructor.
   * @param panel The ExaminationStorageListPanel that has sent the message.
   * @param operation The operation that has occurred
   * @param patientDetails The PatientDetails created by the operation.
   */
  public ExamListNotification( ExaminationStorageListPanel panel, int operation, PatientDetails patientDetails )
  {
    mPanel=panel;
    mOperation=operation;
    mPatientDetails=patientDetails;
  }

  /** Method to fetch the sending panel.
   * @return The ExaminationStorageListPanel whose operation generated the notification.
   */
  public ExaminationStorageListPanel getPanel()
  {
    return mPanel;
  }

  /** Method to fetch the operation describing the notification.
   * @return The operation e.g. CLEAR, SELECT, SEND
   */
  public int getOperation()
  {
    return mOperation;
  }

  /** Method to fetch the PatientDetails created as part of the operation.
   * @return The PatientDetails
   */
  public PatientDetails getPatientDetails()
  {
    return mPatientDetails;
  }
}
