package com.dranora.util;

import java.io.OutputStream;

/**
 * Discards every byte; inherited array writes go through write(int) and are discarded too.
 */
public class NullOutputStream extends OutputStream {
  
  /**
   * Accept and ignore output stream writes
   */
  @Override
  public void write(int bytes) {
    // We do nothing;
  }
}
