package com.dranora.ortho.series.transfer;

import com.dranora.ortho.env.lang.I18NString;

/**
 * An exception indicating a transfer could not be made for any reason.
 **/
public class TransferException extends Exception {

  /**
   * The localized text for the user, kept apart from the technical message; stored as given, so it
   * may be null.
   */
  I18NString mUserMessage;


  public TransferException(String message, I18NString userMsg) {
    super(message);
    mUserMessage = userMsg;
  }


  public TransferException(String message, Throwable cause, I18NString userMsg) {
    super(message, cause);
    mUserMessage = userMsg;
  }


  /**
   * Return a localized message describing the error. This should be something user-friendly.
   */
  public I18NString getUserMessage() {
    return mUserMessage;
  }

}
