package com.dranora.ortho.extend.communication.corba;

import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Implements the DranoRa CORBA interface operations.
 */
public class DranoRaCorbaServerGuts implements DranoRaCorbaInterfaceOperations {
   private ActionSet mActions;


   DranoRaCorbaServerGuts(ActionSet actions) {
      super();
      mActions = actions;
   }
   

   /**
    * Called when a new image is ready
    */
   public boolean newImageDataReady() {
      return mActions.getNewSeriesAction().newImageDataReady();
   }


   /**
    * Not implemented; logs a warning and returns false.
    * @param path - the image path
    */
   public boolean newImageDataReady(String path) {
      Log.reportError("WARNING: newImageDataReady("+path+") not implemented.");
      return false;
   }

   public boolean show() {
      return mActions.getShowAction().doIt();
   }

   public boolean hide() {
      return mActions.getHideAction().doIt();
   }

   /**
    * Sets DranoRa's user name.
    * In multi-user mode the user is changed first and the host user name is
    * only set if that succeeded.
    * @param userName - the user name.
    * 
    * @return true if the user was set successfully. 
    */
   public boolean setUser(String userName) {
      String password = "";
      ActionSet.ChangeToUserAction action = mActions.getChangeToUserAction();
      boolean succeeded = true;
      if (Environment.getAPI().isMultiUser()) {
         action.primeUser(userName, password);
         action.doIt();
         succeeded = action.userSetOK();
         if ( succeeded ) {
            Environment.getAPI().setHostUserName(userName, password);
         }
         DebugUtils.println(DranoRaDebugControl.CORBA,
               "DranoRaCorbaServerGuts.setUser( userName=" + userName + ") returns " + succeeded);
      } else {
         Environment.getAPI().setHostUserName(userName, password);
         DebugUtils.println(DranoRaDebugControl.CORBA,
               "DranoRaCorbaServerGuts.setUser( hostUserName=" + userName + ") returns " + succeeded);
         
      }
      return succeeded;
   }

   /**
    * Called by Centricity. Does nothing.
    * @return always true.
    */
   public boolean logout() {
      return true;
   }

   /**
    * Called by Centricity. 
    * @return whether quitting was accomplished.
    */
   public boolean quit() {
      boolean ok = Environment.quit( true, false );
      DebugUtils.println(DranoRaDebugControl.CORBA,
            "DranoRaCorbaServerGuts.quit() returns " + ok);
      return ok;
   }

   /**
    * Called by Centricity. 
    * @return the exam ID of the current series, or the empty string if there is none
    */
   public String getCurrentExamID() {
      String seriesID = null;
      Series s = Series.getCurrentSeries();
      if ( s != null ) {
         seriesID = s.getExamID();
      }
      if ( seriesID == null ) {
         // If no current series, return the empty string (not null)
         seriesID = "";
      }
      DebugUtils.println(DranoRaDebugControl.CORBA,
            "DranoRaCorbaServerGuts.getCurrentSeriesID() returns " + seriesID);
      return seriesID;
   }

   /**
    * Called by Centricity. 
    * @return true if PACS data is available, else false
    */
   public boolean anyImagesDirty() {
      boolean anyDirty = Environment.isPACSDataAvailable(); 
      DebugUtils.println(DranoRaDebugControl.CENTRICITY,
            "DranoRaCorbaServerGuts.anyImagesDirty() returns " + anyDirty);
      return anyDirty;
   }

   
   public String getObjectReference() {
      //returns "DranoRaCorbaInterface" + local IP address
      String strObjectReference = "invalid CorbaInterface";
      try {
         InetAddress inet = InetAddress.getLocalHost();
         String strIPAddress = inet.getHostAddress();
         strObjectReference = "DranoRaCorbaInterface" + strIPAddress;
      } catch ( UnknownHostException exception ) {
         Log.reportException( "Exception while trying to find DranoRaCorbaInterface", exception );
      }
      return strObjectReference;
   }


}
