package com.dranora.ortho.api;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;

import java.util.List;

/**
 * Test API that runs without a PathSpeed host.
 */

public class PathspeedTestAPI extends CommonAPI {


  public PathspeedTestAPI() {
    super();
  }

  /**
   * Always succeeds. No host or server is started.
   */
  public boolean init() {
      super.init();
      return true;
  }

  /**
   * readyForData method called when data is ready. Fakes the
   * newImageDataReady() call.
   */
  public void readyForData(List files) {

      // Nothing has been connected - we must be run standalone
      // so fake the newImageDataReady() call
      Log.reportError(
          "Environment.setHostServer() GEPathSpeed host is null." + " Faking a newImageDataReady() call.");

      // Always fakes the data-ready call. The files argument is ignored.
      Environment.getActions().getNewSeriesAction().newImageDataReady();
    return;
  }
}
