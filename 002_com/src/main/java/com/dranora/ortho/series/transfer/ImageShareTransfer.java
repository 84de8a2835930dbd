/*
 * Uploads a series' storage folder, under the exam name, to a given user through the remote
 * services, and is enabled only when a user is set. Deletion of the local copy is requested only
 * when the last upload succeeded, and renaming is never requested.
 */
package com.dranora.ortho.series.transfer;

import com.dranora.gui.dialogs.MessageDialogController;
import com.dranora.gui.dialogs.MessageDialogManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.Series;

public class ImageShareTransfer extends SeriesTransfer
{
  
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.transfer.ResBundle");

  private User mUser;
  /**
   * Set true just before the upload and back to false only on failure, so it stays false until the
   * first doTransfer runs.
   */
  private boolean mTransferOK = false;


  public ImageShareTransfer(User user)
  {
    mUser = user;
  }

  public String getTransferMessage()
  {
    // Reads the user's full name, so it needs a non-null user.
    return mResBundle.getString(
        "Image_Share_Dialog_Message", 
        new I18NString[] { I18NString.getI18NString(mUser.getFullName()) });
  }

  public boolean isEnabled()
  {
    return mUser != null;
  }

  public void doTransfer(Series series) throws TransferFailedException
  {
    ExaminationStorage storage = series.getStorage();

    mTransferOK = true;
    if (! RemoteServices.uploadTransferFolder(storage.getSeriesPath(), series.getExamName(), mUser))
    {
      mTransferOK = false;
      // The message names both the exam and the receiving user.
      String userMessage = mResBundle.getString(
          "failed_image_transfer", 
          new I18NString[] { I18NString.getI18NString(series.getExamName()), I18NString.getI18NString(mUser.getFullName()) });
      throw new TransferFailedException(
          "ImageShareTransfer.doTransfer() Failed to upload folder " + storage.getSeriesPath(),
          I18NString.getI18NString(userMessage));
    }
  }

  public boolean deleteSeriesOnCompletion(Series ser)
  {
    return mTransferOK;
  }

  public boolean renameSeriesOnCompletion(Series ser)
  {
    return false;
  }


  /**
   * Dialog controller whose run only hides the dialog given through setDialog, so setDialog must
   * come before run; dialogClosing does nothing.
   */
  private class ImageShareTransferThread implements MessageDialogController
  {

    private OVResourceBundle mResBundle;
    private MessageDialogManager mDialog;
    private Series mSeries;

    public ImageShareTransferThread(OVResourceBundle resBundle, Series ser)
    {
      mResBundle = resBundle;
      mSeries    = ser;
    }

    public void setDialog(MessageDialogManager dialog)
    {
      mDialog = dialog;
    }

    public void dialogClosing()
    {
    }

    public void run()
    {                  
      mDialog.setVisible(false);
    }

  }

}
