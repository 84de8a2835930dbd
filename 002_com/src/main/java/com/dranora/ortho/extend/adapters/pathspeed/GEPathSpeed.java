package com.dranora.ortho.extend.adapters.pathspeed;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.util.DebugUtils;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;

/**
 * Provides CORBA communication between DranoRa and Centricity PathSpeed
 */
public class GEPathSpeed {

   private boolean                      m_isConnected;
   private CorbaInterface               mCorbaInterface;
   
   private final static OVResourceBundle      mResBundle 
                                       = OVResourceBundle
                                             .getBundle("com.dranora.ortho.extend.adapters.pathspeed.ResBundle");

   public GEPathSpeed() {
	   connect();
	   if ( !isConnected()) {
		   I18NString args[] = { I18NString.getI18NString(OVFeatureManager.getProductName()),
				   			     I18NString.getI18NString(OVFeatureManager.getHostName())};
		   String message = mResBundle.getString("cannotconnect", args);
		   OVDialogFactory.showMessage(message, OVDialogType.ERROR);
	   }
   }



   /**
    * Passes the application name and process ID to the PathSpeed server.
    * If connected but no server interface is available, a newImageDataReady()
    * call is faked locally.
    * 
    * @param appName
    *            the application name sent to the server.
    * @param processID
    *            the process ID sent to the server.
    * @return true if the call succeeded.
    */
   public boolean setProcessID( String appName, int processID) {
	   boolean OK = false;
	   if (m_isConnected ) {
		   if ( mCorbaInterface != null ) {
			   OK = mCorbaInterface.setProcessID( appName, processID );
		   } else {
			   Log.reportError("GEPathSpeed.setProcessID() GE server interface is null. Faking a newImageDataReady() call.");
			   Environment.getActions().getNewSeriesAction().newImageDataReady();
			   OK = true;
		   }
	   }
	   return OK;
   }


   /**
    * Notifies PathSpeed that DranoRa is hiding by calling show() on the
    * server interface.
    * 
    * @return the result of the show() call, or false if not connected.
    */
   public boolean notifyHiding() {
	   DebugUtils.println(DranoRaDebugControl.CENTRICITY,
          "GEPathSpeed.notifyHiding() called");
      boolean OK = false;
      if ( m_isConnected ) {
    	  if ( mCorbaInterface != null ) {
    		  // calls CorbaInterface.show() in PathSpeed
    		  OK = mCorbaInterface.show();
    		  DebugUtils.println(DranoRaDebugControl.CENTRICITY,
    		          "   ... show() called on Centricity. Returned " + OK);
    	  }
      } 
      return OK;
   }

   /**
    * Sends the location of saved metadata to PathSpeed.
    * 
    * @param strArrayStudyInstanceUID 
    *  identifies the study associated with the metadata.
    *  
    * @param file
    *   the location of the metadata, sent in external form.
    *    
    * @return an integer status code; unknown codes are mapped to 50.
    */
   public int saveMetaData( String strArrayStudyInstanceUID, URL file ) {
	   String send = file.toExternalForm();
      int status = 0;
      if (OVPreferences.getInhibitCommit()) {
    	  Log.reportError("GEPathSpeed.saveMetaData() WARNING: commit to Host is inhibited so saveMetaData() NOT sent");
    	  status = 0;
      } else 	if ( m_isConnected ) { 
    	  if ( mCorbaInterface != null ) {
    		  DebugUtils.println(DranoRaDebugControl.CENTRICITY,
    				  	   "    GEPathSpeed.saveMetaData() calling real CORBA stub");
    		  status = mCorbaInterface.saveMetaData( strArrayStudyInstanceUID, send );
    		  // known status codes are passed through unchanged
    		  switch ( status ) {
	         case 0:
	         case 10:
	         case 11:
	         case 12:
	         case 21:
	         case 50:
	         case 51:
	         case 52:
	         case 53:
	         case 54:
	         case 55:
	         case 56:
	        	 break;
	         default:
	        	 Log.reportError("GEPathSpeed.saveMetaData() returned unknown "
	        	       + "error code (" + status + "). Assuming permanent failure.");
	        	 status = 50;
	        	 break;
    		  }
    	  } else {
    		  DebugUtils.println(DranoRaDebugControl.CENTRICITY,
    				  "    GEPathSpeed.saveMetaData() mCorbaInterface is null so message not sent");
    	  }
      } else {
		  DebugUtils.println(DranoRaDebugControl.CENTRICITY,
				  "    GEPathSpeed.saveMetaData() NOT connected so message not sent");
      }
	  DebugUtils.println(DranoRaDebugControl.CENTRICITY,
	          "    GEPathSpeed.saveMetaData() Returning code" + status);
      return status;
   }
   
   /**
    * Return true if connected to an ORB orbServer.
    * 
    * @return true if connected to an ORB orbServer.
    */
   public final boolean isConnected() {
      return m_isConnected;
   }

   /**
    * Set whether I'm connected or not. Private so that #connect() is the only method
    * able to set connection status.
    * 
    * @param isConnected
    *            boolean indicating connection status.
    */
   private final void setConnected(boolean isConnected) {
      m_isConnected = isConnected;
   }

   /**
    * Returns true if successfully connected
    * @return true if successfully connected
    */
   private boolean connect() {
      boolean hasSucceeded = false;
      if (!isConnected()) {
         hasSucceeded = connectToCorbaObject();
         setConnected(hasSucceeded);
      }
      return hasSucceeded;
   }

   /**
    * Returns true if its connection to an ORB orbServer succeeded.
    * @return boolean   true if its connection to an ORB orbServer succeeded.
    */
   private boolean connectToCorbaObject() {
      String[] args = new String[0];

         if (System.getProperty("vbroker.agent.port") == null) {
            System.getProperty("vbroker.agent.port", "14000");
         }
         if (System.getProperty("org.omg.CORBA.ORBClass") == null) {
            System.getProperty("org.omg.CORBA.ORBClass",
                  "com.inprise.vbroker.orb.ORB");
         }
         if (System.getProperty("org.omg.CORBA.ORBSingletonClass") == null) {
            System.getProperty("org.omg.CORBA.ORBSingletonClass",
                  "com.inprise.vbroker.orb.ORB");
         }
         // The program's CORBA server (DranoRaCorbaServer) holds the persistent port in this
         // process, so this client ORB takes any free port.
         Properties props = (Properties) System.getProperties().clone();
         props.setProperty("com.sun.corba.ee.POA.ORBPersistentServerPort", "0");
         ORB orb = ORB.init(args, props);

         //Get the manager Id and poa
         byte[] managerId = getObjectReference().getBytes();
         String strPoaReference = getPoaReference();

         try {
            mCorbaInterface = 
                           CorbaInterfaceHelper.bind(orb, strPoaReference, managerId);
         } catch (OBJECT_NOT_EXIST exception) {
          Log.reportException(
               "GEPathSpeed.connectToCorbaObject() Unable to bind to the PathSpeed Corba Interface",
               exception);
         } catch (Throwable err) {
            Log.reportException(err);
         }
         if (mCorbaInterface == null) {
            orb.destroy();
         }
      return (mCorbaInterface != null);
   }

   /**
    * Returns the strObjectReference
    * @return String the strObjectReference
    */
   private final String getObjectReference() {
      //returns "CorbaInterface" + local IP address
      String strObjectReference = "invalid CorbaInterface";
      try {
         InetAddress inetAddress = InetAddress.getLocalHost();
         String strIPAddress = inetAddress.getHostAddress();
         strObjectReference = "CorbaInterface" + strIPAddress;
      } catch (UnknownHostException exception) {
         Log.reportException("GEPathSpeed.getObjectReference() Exception: Unknown host",
               exception);
      } catch (Throwable err) {
         Log.reportException(err);
      }
      return strObjectReference;
   }

   /**
    * returns orb POA reference
    * @return String  orb POA reference
    */
   private String getPoaReference() {
      //returns "/CorbaInterface_poa" + local IP address
      String strPoaReference = "invalid VoxtoolInterface";
      try {
         InetAddress inetAddress = InetAddress.getLocalHost();
         String strIPAddress = inetAddress.getHostAddress();
         strPoaReference = "/CorbaInterface_poa" + strIPAddress;
      } catch (UnknownHostException exception) {
         Log.reportException("GEPathSpeed.getPoaReference() Exception: Unknown host",
               exception);
      } catch (Throwable err) {
         Log.reportException(err);
      }
      return strPoaReference;
   }
}
