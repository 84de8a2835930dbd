package com.dranora.ortho.api;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.extend.adapters.pathspeed.GEPathSpeed;
import com.dranora.ortho.extend.communication.corba.DranoRaCorbaServer;
import com.dranora.ortho.feature.OVFeatureManager;

import java.util.List;

/**
 * API used when running with a PathSpeed host over CORBA.
 */

public class PathspeedAPI extends CommonAPI {

  ///////////////////////////////////////////////////////
  // Examination Related stuff
  ///////////////////////////////////////////////////////

  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.api.ResBundle");

  ////////////////////////////////////////////////////////
  // CORBA related stuff
  ////////////////////////////////////////////////////////

  private GEPathSpeed mCorbaHost = null;

  // Our CORBA server
  private DranoRaCorbaServer mServer;

  public PathspeedAPI() {
    super();
  }

  /**
   * Returns true only when the server exists and reports running after the host check.
   */
  public boolean init() {

    boolean overallStatus = false;
    super.init();

    // Initialize communication method(s) with outside world,
    // supporting both Pathspeed and CORBA operation
    GEPathSpeed pathspeed = null;
    // Any Throwable from creating or starting the server is printed. A null mServer afterwards is
    // reported as an error.
    try {
      // now for the CORBA part
      mServer = new DranoRaCorbaServer(getActions());
      mServer.start();
    }
    catch (Throwable err) {
      System.out.println("DranoRa.<init> got err while starting CorbaServer: " + err);
    }
    finally {
      // Report any potential problems to user
      if ( mServer == null ) {
        Log.reportError("Unable to start " +
                        OVFeatureManager.getProductName() +
                        " CORBA server. Please contact support.");
      }
    }

    // Check if embedded
    try {
      pathspeed = new GEPathSpeed();
      // When the host is not connected, the server is deactivated before the running check below.
      if ( pathspeed.isConnected() == false ) {
        if ( mServer != null ) {
          mServer.deactivateCorbaServer();
        }
      }
    } catch (Exception p) {
      Log.reportException("Failed to connect to PathSpeed Server because:", p);
    }

    // With no server at all, the user is told the product is starting standalone, and init returns
    // false.
    if (mServer == null) {
      String message =
          mResBundle.getString(
              "starting_standalone",
              new I18NString[] {
                I18NString.getI18NString(OVFeatureManager.getProductName()),
                I18NString.getI18NString(OVFeatureManager.getHostName()) });
      OVDialogFactory.showMessage(message, OVDialogType.ERROR);
    }
    else if (mServer.isRunning()) {
      // Now check if embedded actually started and running
      overallStatus = true;
      // The host is kept only when the server runs. readyForData treats a null host as standalone.
      mCorbaHost = pathspeed;
      Log.getUsageLog().println("CONNECTED to Pathspeed");
    }

    return overallStatus;
  }

  /**
   * readyForData method called when data is ready. Without a host it fakes
   * the newImageDataReady() call, otherwise it checks that the host responds.
   */
  public void readyForData(List files) {

    boolean connectionTestedOK = false;

    if (mCorbaHost == null) {
      // Nothing has been connected - we must be run standalone
      // so fake the newImageDataReady() call
      Log.reportError(
          "Environment.setHostServer() GEPathSpeed host is null." + " Faking a newImageDataReady() call.");

      Environment.getActions().getNewSeriesAction().newImageDataReady();
    }
    else { // Check the DLL was installed correctly
      int processID;
      try {
        // The native library must load before nGetPID() is called. Any failure here is caught as
        // Throwable and leads to quit.
        System.loadLibrary("ortholib");
        processID = Environment.nGetPID();
        if ( this.mCorbaHost.setProcessID( "DranoRa", processID )) {
          connectionTestedOK = true;
        }
        else {
          Log.reportError("setProcessID(" + processID + ") failed by Centricity. DranoRa quitting.");
        }
      } catch (Throwable ex) {
        Log.reportError("Can't find native method nGetPID(). The 'ortholib' DLL is not installed correctly." +
                        " DranoRa quitting.");
      }
      // Now check the status and quit if demanded
      if (connectionTestedOK == false) {
        Log.reportError(
            OVFeatureManager.getHostName()
                + " is present but is not responding to commands."
                + " Please contact support.");
        Environment.quit();
      }
    }
    return;
  }


  public GEPathSpeed getHostServer() {
      return mCorbaHost;
  }

    /**
     * Hides, then tells the host, if one is connected.
     */
    public void hideWindow(boolean iconify) {
        super.hideWindow(iconify);

        if (mCorbaHost != null) {
            mCorbaHost.notifyHiding();
        }
    }
}
