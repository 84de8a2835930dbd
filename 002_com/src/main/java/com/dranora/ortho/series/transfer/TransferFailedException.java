package com.dranora.ortho.series.transfer;

import com.dranora.ortho.env.lang.I18NString;

/**
 * An exception indicating a transfer could not be made for any reason.
 **/
public class TransferFailedException extends TransferException {
  

  /**
   * Adds no state; it is the type doTransfer declares, so callers can catch it apart from other
   * transfer exceptions.
   */
  public TransferFailedException(String message, I18NString userMsg) {
    super(message, userMsg);
  }


  public TransferFailedException(String message, Throwable cause, I18NString userMsg) {
    super(message, cause, userMsg);
  }


}
