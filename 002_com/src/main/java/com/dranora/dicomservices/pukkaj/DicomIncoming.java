/*
 * Runs a DICOM inbox on the incoming port from preferences and imports each file it receives into
 * the application. The constructor first registers the inbox as the port's service through
 * connectPort. setupInbox then roots the DicomInBox thread at the incoming folder, adds this
 * object as a listener and starts it. isReady stays false if any step fails, and a failure dialog
 * is shown. Each event carrying a saved-file path under the incoming folder is imported via
 * DicomImport, then removed from the inbox's store. close stops the inbox and drops the port
 * registration, doing nothing when not ready.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDicomIncoming;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.DicomImport;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;

import java.net.MalformedURLException;

import ncase.dicom.DicomEvent;
import ncase.dicom.DicomEventListener;
import ncase.dicom.DicomInBox;
import ncase.query.DicomStudyRootList;
import ncase.util.DicomHdr;
import ncase.util.MessageItem;
import ncase.util.NCaseUI;

public class DicomIncoming implements DicomEventListener, OVDicomIncoming
{
   private final static OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.dicomservices.pukkaj.ResBundle");
   private DicomInBox mInBox;
   /**
    * Set true only at the end of setupInbox and cleared by close; it guards close and triggers the
    * constructor's failure dialog.
    */
   private boolean mIsReady;
   /** The port the inbox was opened on; close removes the service there. */
   private int mPort;
   
   public DicomIncoming()
   {
      super();
      try
      {
         if (DebugUtils.isSignatureActive(DranoRaDebugControl.DICOM_NETWORK))
         {
            NCaseUI.addProperty("DicomService.Debug", "true");
         }
         
         mPort = OVPreferences.getDicomIncomingLocalConnection().getPort();
         // The inbox object must exist before connectPort, which registers it as the service on
         // this port.
         mInBox = new DicomInBox(mPort,
               OVPreferences.getDicomIncomingLocalConnection().getAETitle(),
               "OVINBOXMONITOR");
         if (connectPort())
         {
            setupInbox();
         }
         else
         {
            Log.reportError("Port already in use");
         }
      }
      catch (Exception ex)
      {
         Log.reportException("Failed to start Inbox", ex);
      }
      finally
      {
         // deal with possible failure
         if (!isReady())
         {
            // Shown from finally whenever setup didn't finish, whether connectPort refused the
            // port or an exception was thrown.
            String message = mResBundle.getString("Failed_to_start_inbox");
            OVDialogFactory.showMessage(message, OVDialogType.ERROR);
         }
      }
   }
   
   @Override
   public void close()
   {
      if (isReady())
      {
         mInBox.close();
         
         // The registry entry is removed only while it is still a DicomInBox, so any other kind of
         // service registered on that port is left in place.
         Thread service = NCaseUI.getService(mPort);
         if (service != null && service instanceof DicomInBox)
         {
            NCaseUI.removeService(mPort);
            DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Incoming service removed");
         }
         mIsReady = false;
         DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom Incoming closed");
      }
   }
   
   @Override
   public void addInboxListener(DicomEventListener listen)
   {
      // Listeners are attached directly to the inbox, next to this object.
      mInBox.addBoxListener(listen);
   }
   
   @Override
   public boolean isReady()
   {
      return mIsReady;
   }
   
   @Override
   public void dicomActionPerformed(DicomEvent dicomEvent)
   {
      // Events with id 100 are ignored, as are events whose data can't be cast to MessageItem or
      // read for the location tag. For the rest, the saved-file path is read, and only paths
      // containing the incoming folder's name are imported. An accepted file is deleted in finally
      // whether its import succeeded or threw.
      boolean eventInteresting = true;
      boolean fileInteresting = false;
      // FIXME remove this crass code
      if (dicomEvent.eventId == 100)
      {
         eventInteresting = false;
      }
      else
      {
         try
         {
            MessageItem it = (MessageItem) dicomEvent.eventData;
            String aes = it.getString("[0x0032][0x1021]");
            DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                  "Dicom Incoming message location= \"" + aes + "\"");
         }
         catch (Exception notOurEvent)
         {
            eventInteresting = false;
         }
      }
      
      if (eventInteresting)
      {
         String file = null;
         
         try
         {
            MessageItem it = (MessageItem) dicomEvent.eventData;
            // get saved to file
            
            file = getStringFromMessage(it, "[0x0089][0x0130]");
            
            if (file != null)
            {
               // got a file, is it one of ours???
               
               fileInteresting = true;
               RemoteResource incomingRoot = RemoteServices.getDicomIncomingFolder();
               
               // A plain substring test, so the folder name matching anywhere in the path is
               // enough.
               if (file.indexOf(incomingRoot.getName()) < 0)
               {
                  fileInteresting = false;
               }
               
               if (fileInteresting)
               {
                  DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                        "Dicom Incoming message file= \"" + file + "\"");
                  importFile(file);
               }
            }
         }
         catch (Exception ex)
         {
            Log.reportException("Failed to import file " + file, ex);
            // The dialog appears only once a path was read; errors before that are only logged.
            if (file != null)
            {
               String message = mResBundle.getString("Failed_to_import_incoming",
                                                     I18NString.getI18NString(file));
               OVDialogFactory.showMessage(message, OVDialogType.ERROR);
            }
         }
         finally
         {
            // always delete the file - what if crippling error occurs ?
            
            if (fileInteresting)
            {
               deleteFile(file);
            }
         }
      }
      
   }
   
   /**
    * The root, listener, daemon flag and gzip setting are applied before start(), since a Thread's
    * daemon flag can't change once it runs. Because the inbox is a daemon, the JVM can exit
    * without close being called. mIsReady turns true only after all of these succeed.
    */
   private void setupInbox()
   {
      RemoteResource incomingRoot = RemoteServices.getDicomIncomingFolder();
      DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
            "Dicom incoming using = \"" + incomingRoot.getFile() + "\"");
      mInBox.setRoot(incomingRoot.getFile());
      mInBox.addBoxListener(this);
      mInBox.setDaemon(true);
      mInBox.setGZip(false);
      mInBox.start();
      mInBox.getBoxQuery();
      mIsReady = true;
   }
   
   /**
    * Returns true when the port had no registered service, or already holds a DicomInBox. Any
    * other kind of service there gives false.
    */
   private boolean connectPort()
   {
      boolean connected = false;
      Thread service = NCaseUI.getService(OVPreferences.getDicomIncomingLocalConnection().getPort());
      if (service == null)
      {
         try
         {
            NCaseUI.reserveService(OVPreferences.getDicomIncomingLocalConnection().getPort());
            NCaseUI.addService(OVPreferences.getDicomIncomingLocalConnection().getPort(), mInBox);
            DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom Incoming connected");
         }
         catch (Exception ex)
         {
            Log.reportException("Failed to reserve service", ex);
         }
         connected = true;
      }
      else
      {
         // hmm. It's probably our one
         if (service instanceof DicomInBox)
         {
            connected = true;
         }
      }
      return connected;
   }
   
   /**
    * Trims surrounding whitespace from the tag value before it is used as a path; a null value
    * passes through unchanged.
    */
   private String getStringFromMessage(MessageItem it, String stringID)
   {
      String message = it.getString(stringID);
      if (message != null)
      {
         message = message.trim();
      }
      return message;
   }
   
   /**
    * Only DICOM images or reports are imported. Returns true once DicomImport gives back a
    * destination. The in-basket rescan, status reset and window display happen only when an
    * in-basket editor exists.
    */
   private boolean importFile(String file)
   {
      
      boolean imported = false;
      
      RemoteResource importFile = null;
      
      try
      {
         // A bad URL is reported here and leaves importFile null, so the import steps are skipped
         // and false is returned.
         importFile = new RemoteResourceFile("file:////" + file, false);
      }
      catch (MalformedURLException ex)
      {
         Log.reportException("Failed to import file " + file, ex);
         String message = mResBundle.getString("Failed_to_import_incoming",
                                               I18NString.getI18NString(file));
         OVDialogFactory.showMessage(message, OVDialogType.ERROR);
      }
      
      if (importFile != null )
      {
         // see if it's something we can deal with
         if (importFile.isDicom() || importFile.isDcmReport())
         {
            // try to import
            
            DicomImport dImport = new DicomImport();
            RemoteResource fileImportedTo = dImport.importDicomFile(importFile, false);
            
            if (fileImportedTo != null)
            {
               // Dump out a message
               DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                     "Dicom Incoming imported file= \"" + importFile.getFile() +
                     "\" to \"" + fileImportedTo.getFile() + "\"");
               
               // so far so good !
               
               imported = true;
               
               // now rebuild basket and select up whatever was imported
               
               InBasketEditor inbasket = InBasketEditor.getInBasketEditor();
               if (inbasket != null)
               {
                  inbasket.rescan(false);
                  
                  // FIXME - select whatever we brought in with the focus where it says
                  Series.getCurrentSeries();
                  
                  // FIXME clear any message here or status bar stays red
                  
                  Environment.getStatusBar().reset2Idle();
                  // show the window
                  Environment.getAPI().showWindow();
               }
            }
         }
      }
      
      return imported;
   }
   
   /**
    * Reads the study, series and instance UIDs from the file's header and asks the inbox's query
    * to delete that instance from its cache. The file is deleted directly only when reading the
    * header or that deletion throws. A file that no longer exists is skipped, and other errors are
    * logged.
    */
   private void deleteFile(String file)
   {
      RemoteResource fileToDelete = null;
      try
      {
         fileToDelete = new RemoteResourceFile("file:////" + file, false);
         if (fileToDelete.exists())
         {
            try
            {
               DicomHdr dHdr = new DicomHdr(file);
               if (dHdr != null)
               {
                  // Standard DICOM tags for the study, series and SOP instance UIDs, which
                  // together identify the single cached instance.
                  String studyUID = dHdr.getString("[0x0020][0x000d]");
                  String seriesUID = dHdr.getString("[0x0020][0x000e]");
                  String instanceUID = dHdr.getString("[0x0008][0x0018]");
                  
                  // take advantage of fact that we are pacs host and know we have
                  // cached images.
                  
                  DicomStudyRootList q = mInBox.getBoxQuery();
                  if (q != null)
                  {
                     q.deleteInstance(studyUID, seriesUID, instanceUID, false);
                  }
                  
                  // FIXME catch exceptions generically here and just delete them.
               }
            }
            catch (Exception ex)
            {
               fileToDelete.delete();
            }
         }
      }
      catch (Exception ex)
      {
         Log.reportException("Failed to delete file " + file, ex);
      }
   }
   
}
