/*
 * Sends DICOM files to the store-capable connections in the preferences through one DicomOutBox
 * per connection, keyed by address, port and AE title. start builds these boxes from the
 * preferences, and sendFiles puts report and templated files into the matching box, creating that
 * box on demand. The number of files waiting is worked out by walking the shared outgoing folder
 * tree. Pending worklist entries are resolved against that same tree, and the dialog methods use
 * the count to decide whether the application may exit. A separate sender process can be launched
 * instead; mUseSender then turns off the worklist checks done here.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVOutgoingQueueStatus;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.editors.basket.OutgoingQueueDialog;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.WorklistManager;
import com.dranora.util.DebugUtils;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import ncase.dicom.DicomEvent;
import ncase.dicom.DicomEventListener;
import ncase.dicom.DicomOutBox;
import ncase.util.DicomFile;
import ncase.util.MessageItem;

/**
 * Each outbox made here registers this instance as its listener, so all box events arrive at
 * dicomActionPerformed.
 */
class DicomOutgoing implements DicomEventListener, OVDicomOutgoing
{
  private static final OVResourceBundle mResBundle=OVResourceBundle.getBundle("com.dranora.dicomservices.pukkaj.ResBundle");    // resource bundle
  /**
   * Single shared instance, created lazily by getDicomOutgoing because the constructor is private.
   */
  private static DicomOutgoing mDicomOutgoing;
  /**
   * Map from getMapKey strings to live outboxes. Puts and clear are done under a lock on the map
   * itself, and ClearQueue copies the values under that same lock before using them.
   */
  TreeMap<String, DicomOutBox> mOutBoxMap=new TreeMap<String, DicomOutBox>();
  /**
   * Becomes true once at least one outbox has been started, and false again after closeAll.
   * sendFiles, clearQueue and the dialogs test it.
   */
  private boolean mIsReady=false;
  /**
   * Set true on every launchSenderService call and false only when the launch wait times out.
   * While it is false, hasFinished and checkStatuses resolve pending worklist files themselves.
   */
  private boolean mUseSender;
  
  
  private DicomOutgoing()
  {
  }
  
  
  /**
   * The instance is built on the first call, and every later call returns the same object.
   */
  public static DicomOutgoing getDicomOutgoing()
  {
    if (mDicomOutgoing==null)
    {
      mDicomOutgoing=new DicomOutgoing();
    }
    return mDicomOutgoing;
  }
  
  
  public boolean isReady()
  {
    return mIsReady;
  }

  
  /**
   * The port counts as in use when a ServerSocket cannot bind to it. A successful bind is closed
   * at once and gives false. Any IOException, not only a bind conflict, gives true.
   */
  public boolean alreadyRunning(int port)
  {
    boolean isRunning=false;
    
    try
    {
      ServerSocket sock=new ServerSocket(port);
      sock.close();
    }
    catch (IOException ex)
    {
      DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Socket Exception " + ex.getMessage());
      isRunning=true;
    }
    return isRunning;
  }
  
  
  /**<pre>
   *  Launch the JNLP sender process
   * @param autoLaunchSenderService
   * @param codebase
   * @param args
   */
  public boolean launchSenderService(boolean autoLaunchSenderService, URL codebase, String[] args)
  {
    // A sender that is already listening is reused and not launched again. In that case the method
    // returns true straight away.
    boolean isRunning=alreadyRunning(OVFeatureManager.getDicomSenderPort());
    mUseSender=true;
    
    if (!isRunning&&prefsSetupOK())
    {
      try
      {  // launch the JNLP sender
        JNLPSenderLaunch.launchJNLP(autoLaunchSenderService, codebase, args);
        
        //wait for the other process to start up
        boolean waitForLaunch=true;
        int waitTimeout=0;
        
        // Polls once a second. The sender counts as up as soon as binding its port fails, and each
        // successful bind counts one second towards the timeout. For example, with a timeout of 30
        // the loop gives up after the 31st free-port check.
        while (waitForLaunch)
        {
          Thread.sleep(1000);
          
          // check to see if the sender is running
          try
          {
            ServerSocket sock=new ServerSocket(OVFeatureManager.getDicomSenderPort());
            sock.close();
            waitTimeout++;
            
            if (waitTimeout>OVFeatureManager.getDicomSenderWaitTimeout())
            {
              waitForLaunch=false;  // no point in waiting for remote sender forever
              mUseSender=false;
              Log.reportError("Failed to start sender application - will try to use integral sender");
            }
          }
          catch (IOException ex)
          {  // failed to open a socket - therefore sender has been started
            isRunning=true;
            waitForLaunch=false;
          }
        }
      }
      catch (Exception ex)
      {
        // If the launch itself throws, the result stays false but mUseSender stays true.
        Log.reportException("JNLP launch Exception", ex);
      }
    }
    return isRunning;
  }
  
  
  /**                         
   * @return true only when all queues are empty.
   */
  public boolean hasFinished()
  {
    // Finished means three things: no outbox reports any job status, no files are left in the
    // outgoing tree, and, when no separate sender is used, the pending worklist files have been
    // processed.
    boolean hasFinished=true;
    Collection<DicomOutBox> outboxes=mOutBoxMap.values();
    
    Iterator it=outboxes.iterator();
    
    while (it.hasNext())
    {
      DicomOutBox outbox=(DicomOutBox) it.next();
      String jobsStatus[]=outbox.getJobsStatus();
      
      if (jobsStatus!=null&&jobsStatus.length>0)
      {
        hasFinished=false;
        break;
      }
    }
    
    // filesNotSent walks the folder tree and may delete empty subfolders along the way, so this
    // check has side effects.
    if (hasFinished&&filesNotSent()>0)
    {   // can exit if no files or error status remain
      hasFinished=false;
    }
    
    if (hasFinished&&(!mUseSender))
    {
      checkWorklistStatusFiles();
    }
    return hasFinished;
  }
  
  
  /**<pre>
   *  Start The Dicom Outgoine Queue
   *
   */
  public boolean start()
  {
    // A restart closes and forgets every existing box first, so a changed connection list takes
    // effect.
    if (mIsReady)
    {
      closeAll();
      mIsReady=false;
    }
    
    if (prefsSetupOK())
    {
      Collection<OVDicomConnection> connectList=OVPreferences.getDicomConnections().getConnections();
      Iterator<OVDicomConnection> it=connectList.iterator();
      
      while (it.hasNext())
      {
        OVDicomConnection connection=it.next();
        // Only connections whose type can do a store get a box. With none of them, mIsReady stays
        // false and an error is logged.
        if (connection.getType().canDoStore())
        {   // then set up a connection
          DicomOutBox outBox=createOutBox(connection);
          
          if (outBox!=null)
          {
            synchronized (mOutBoxMap)
            {
              mOutBoxMap.put(getMapKey(connection), outBox);
            }
            mIsReady=true;
          }
          else
          {
            Log.reportError("Failed to setup Outgoing Dicom Box " + connection.getName());
          }
        }
      }
      
      if (!mIsReady)
      {
        Log.reportError("Failed to setup Any Outgoing Dicom Box");
      }
    }
    else
    {
      DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom Outgoing settings not setup");
    }
    return mIsReady;
  }
  
  
  /**<pre>
   *  Create one dicom Outbox
   *
   * @param connection
   * @return
   */
  private DicomOutBox createOutBox(OVDicomConnection connection)
  {
    // On any exception the box is discarded and null is returned. Callers treat null as a failure
    // and do not put it in the map.
    DicomOutBox outBox=new DicomOutBox();
    
    try
    {
      RemoteResource outgoingRoot=RemoteServices.getDicomOutgoingFolder();
      
      RemoteResource connectionRoot=outgoingRoot.getChild(connection.getName(), false);
      connectionRoot.exists(true);
      String folderPath=connectionRoot.getFile();
      outBox.setRoot(folderPath);
      DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom Outbox using = \"" + folderPath+ "\"");
      
      String destination="dicom://"+connection.getIPAddress()+":"+connection.getPort()+"/"+connection.getAETitle()+"/"+OVPreferences.getDicomOutgoingLocalConnection().getAETitle();
      outBox.setDefaultDestination(destination);
      
      outBox.setGZip(OVPreferences.getDicomOutgoingCompress());
      
      // Each box listens on its own port. The search starts at the sender port plus the number of
      // boxes already mapped and moves up past busy ports. For example, with a base of 5000 and 2
      // boxes it tries 5002, then 5003 if 5002 is taken, and it stops searching at base plus 100.
      int port=OVFeatureManager.getDicomSenderPort()+mOutBoxMap.size();
      
      while (alreadyRunning(port) && (port-OVFeatureManager.getDicomSenderPort())<100) {
	  port++;
      }

      DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Using port = \"" + Integer.toString(port)+ "\"");
      outBox.setPort(port);
      outBox.addBoxListener(this);

      outBox.setRetrySecs(OVFeatureManager.getDicomOutgoingRetrySeconds());
      outBox.setIdleSecs(OVFeatureManager.getDicomOutgoingIdleSeconds());
      outBox.setFileMinAge(OVFeatureManager.getDicomOutgoingStableSeconds());
      // The box is started only after its root, destination, port, listener and timing values are
      // all set.
      outBox.start();
    }
    catch (Exception ex)
    {
      Log.reportException("Failed to start Outbox", ex);
      outBox=null;
    }
    return outBox;
  }
  
  
  /**<pre>
   *  Close All Outboxes.
   *
   */
  private void closeAll()
  {
    // Does nothing unless ready. A failure to close one box is logged, and the remaining boxes are
    // still closed.
    if (isReady())
    {
      Collection<DicomOutBox> connectList=mOutBoxMap.values();
      Iterator<DicomOutBox> it=connectList.iterator();
      
      while (it.hasNext())
      {
        DicomOutBox outbox=it.next();
        
        try
        {
          outbox.close();
        }
        catch (Exception ex)
        {
          DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Failed to close Outgoing Connection");
        }
      }
      synchronized (mOutBoxMap)
      {
        mOutBoxMap.clear();
      }
      mIsReady=false;
      DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "All Dicom Outgoing connections closed");
    }
  }
  
  
  /**<pre>
   *  Get all the internal status strings them outboxes
   *
   * @return
   */
  public List<String> getAllStatuses()
  {
    // Joins the job status strings of every box into one flat list. The order follows the map's
    // sorted keys, and boxes that return null add nothing.
    ArrayList<String> allStatuses=new ArrayList<String>();
    Collection<DicomOutBox> connectList=mOutBoxMap.values();
    Iterator<DicomOutBox> it=connectList.iterator();
    
    while (it.hasNext())
    {
      String boxStatuses[]=null;
      DicomOutBox outbox=it.next();
      boxStatuses=outbox.getJobsStatus();
      
      if (boxStatuses!=null)
      {
        for(int i=0; i<boxStatuses.length; i++)
        {
          allStatuses.add(boxStatuses[i]);
        }
      }
    }
    return allStatuses;
  }
  
  
  /**<pre>
   * Sends files to a dicom server
   *
   * @param connection
   * @param files
   */
  public boolean sendFiles(OVDicomConnection connection, RemoteResource files[])
  {
    // Collects only the files that parse. A file that fails to load or to read its tags is logged
    // and skipped, and the rest are still sent.
    Vector filesToSend=new Vector();
    boolean sent=false;
    
    if (mIsReady)
    {
      for (int i=0; i<files.length; i++)
      {
        // Only templated DICOM files and DICOM reports are queued. Any other resource in the array
        // is ignored without a message.
        if (files[i].isTemplatedDcm()||files[i].isDcmReport())
        {
          DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom file \""+files[i].getFile()+"\" put in Outgoing Queue");
          DicomFile dfl=null;
          
          try
          {
            dfl=new DicomFile(true, files[i].getFile());
            
            // The study and series UIDs become the key of any worklist status entry written below.
            String studyUID=dfl.getString("[0x0020][0x000d]");
            String seriesUID=dfl.getString("[0x0020][0x000e]");
            String archiveType="";
            if (dfl.containsKey("[0x0021][0x1002]"))
            {
              archiveType=depadPrivateData((byte[])dfl.get("[0x0021][0x1002]"));
            }
            filesToSend.add(dfl);
            
            // Archive type OVA records the entry as Committed and OVS as Saved. Any other value,
            // including an empty one when the private tag is absent, creates no worklist entry.
            if (archiveType.equalsIgnoreCase("OVA"))
            {
              WorklistManager.createNewWorklistStatusEntry(connection.getName(), studyUID, seriesUID, "Committed");
            }
            else if (archiveType.equalsIgnoreCase("OVS"))
            {
              WorklistManager.createNewWorklistStatusEntry(connection.getName(), studyUID, seriesUID, "Saved");
            }
            
            DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "File to add - Output Study UID = "+studyUID+" Series UID = "+seriesUID);
          }
          catch (Exception ex)
          {
            Log.reportException("Failed to add file "+files[i].getFile()+"to Outbox", ex);
          }
        }
      }
    }
    else
    {
      Log.reportError("Attempt to send files when Outgoing Dicom not set up ");
      String message=mResBundle.getString("start_server");
      OVDialogFactory.showMessage(message, OVDialogType.ERROR);
    }
    
    // When not ready, or when nothing parsed, filesToSend is empty. The method then returns false
    // without a second dialog, and an empty files array ends the same way.
    if (filesToSend.size()>0)
    {
      String mapKey=getMapKey(connection);
      DicomOutBox outbox=mOutBoxMap.get(mapKey);
      
      // Creates a missing box for this connection, for example one lost after the boxes were
      // closed.
      if (outbox==null&&connection.getType().canDoStore())
      {   // if file was not sent when outgoing closed
        outbox=createOutBox(connection);
        
        if (outbox!=null)
        {
          synchronized (mOutBoxMap)
          {
            mOutBoxMap.put(mapKey, outbox);
          }
        }
      }
      
      if (outbox!=null)
      {
        try
        {
          // The destination is set again on every call, so preference changes to the local AE
          // title reach an existing box.
          String destination="dicom://"+connection.getIPAddress()+":"+connection.getPort()+"/"+connection.getAETitle()+"/"+OVPreferences.getDicomOutgoingLocalConnection().getAETitle();
          outbox.setDefaultDestination(destination);
          
          outbox.addFiles(filesToSend);
          sent=true;
        }
        catch (Exception ex)
        {
          Log.reportException("Failed to send files to Outbox", ex);
        }
      }
      
      if (!sent)
      {
        // The error message names only the first file of the input array, whichever file actually
        // failed.
        String message=mResBundle.getString("Failed_to_send", I18NString.getI18NString(files[0].getFile()));
        OVDialogFactory.showMessage(message, OVDialogType.ERROR);
      }
    }
    return sent;
  } // end of sendFiles
  
  
  /**<pre>
   *  Check Statuses of all outgoing files.
   *
   */
  public OVOutgoingQueueStatus checkStatuses()
  {

    // When no separate sender is used, each status check also resolves the pending worklist files.
    OVOutgoingQueueStatus queueStatus=new OutgoingQueueStatus(this);
    queueStatus.addStatuses();
    
    if (!mUseSender)
    {
      checkWorklistStatusFiles();
    }
    return queueStatus;
  } // END of checkStatuses.
  
  
  public static void checkWorklistStatusFiles()
  {
    checkPendingWorklistFiles(RemoteServices.getDicomPendingWorklistFolder());
  }
  
  
  /**<pre>
   *
   *  Show the result of all files sent so far
   *
   *  Return true if OK to exit.
   */
  public boolean showQueueDialogForce(boolean exiting, boolean autoClose)
  {
    boolean okToClose=true;
    
    try
    {
      // Passes whether the in-basket option is available to the dialog.
      boolean hasInBasket=InBasketEditor.useInBasket()&&Arguments.getApplicationType()!=8;
      OutgoingQueueDialog dialog=new OutgoingQueueDialog(OVDialogFactory.getCurrentFrame(), true, exiting, hasInBasket);
      dialog.showQueueDialog(autoClose);
      
      // When exiting, the method waits the configured exit timeout to give queued sends time to
      // finish. Otherwise it starts a background queue clear limited to 5 seconds.
      if (exiting)
      {
        try
        {
          Thread.sleep(OVFeatureManager.getCSendExitTimeout());
        }
        catch (InterruptedException ex)
        {   // wait a bit longer?
        }
      }
      else
      {
        clearQueue(5);
      }
      
      okToClose=dialog.closeParentApplication();
      
      dialog.dispose();
    }
    catch (Exception ex)
    {
      Log.reportException("Failed to check unsent files", ex);
      okToClose=true;
      
      if ((OVDialogFactory.getCurrentFrame().getExtendedState()&Frame.ICONIFIED)==Frame.ICONIFIED)
      {
        Environment.getAPI().showWindow();
      }
    }
    return okToClose;
  }
  
  
  /**<pre>
   *
   *  Show the result of all files sent so far if manual mode set
   *
   *
   */
  public boolean showQueueDialogAuto(boolean exiting)
  {
    // Returns true without showing anything unless outgoing is ready, sending happens in this
    // application and files are still waiting.
    boolean okToClose=true;
    
    if (isReady()) {    // if outgoing dicom set up
      if (!mUseSender) {   // if sending integrally in this application
        boolean stillSending=(filesNotSent()>0);

        if (exiting && stillSending&&OVFeatureManager.isOutgoingQueueAutoHidden()) {   // site prefers to wait for sending to complete
          boolean waitForSendingToComplete=stillSending;

          // Re-counts every half second until the queue is empty. It also stops early once any
          // status is failed, retry or unknown, since those will not clear quickly.
          while (waitForSendingToComplete) {
            try {
              Thread.sleep(500);
            }
            catch (Exception ex) {
            }
            stillSending=(filesNotSent()>0);
            waitForSendingToComplete=stillSending;
            OVOutgoingQueueStatus checkStatuses=checkStatuses();
            if (checkStatuses.hasStatus(ExaminationStorage.SendStatus.SEND_STATUS_FAILED)||
                checkStatuses.hasStatus(ExaminationStorage.SendStatus.SEND_STATUS_RETRY)||
                checkStatuses.hasStatus(ExaminationStorage.SendStatus.SEND_STATUS_UNKNOWN)) {
              waitForSendingToComplete=false;  // no point in waiting for retries forever
            }
          }
        }

            // even if still sending - this call force it to exit       
          if (stillSending)
          {
            // autoClose is passed as true, so the dialog is allowed to close on its own.
            okToClose=showQueueDialogForce(exiting, true);
          }
      }
    }
    return okToClose;
  }
  
  
  /**
   * Walks the tree depth first. In each folder, only the first child that is a file is examined.
   * If that child is DICOM, the whole folder is moved into the in-basket and its matching worklist
   * folder is deleted. Either way, the rest of that folder's children are skipped.
   */
  public static void moveExamFolder(RemoteResource parent)
  {
    RemoteResource children[]=parent.expandResource(true, true);
    
    for(int i=0; i<children.length; i++)
    {
      if (children[i].isFolder())
      {
        moveExamFolder(children[i]);
      }
      else
      {
        try
        {
          if (children[i].isDcmReport()||children[i].isDicom()||children[i].isTemplatedDcm())
          {
            deleteAssociatedWorklistFolder(children[i].getParent());
            
            RemoteResource XRayFolder=RemoteServices.getInBasket();
            File destination=new File(XRayFolder.getFile(), parent.getName());
            int i2=0;
            
            // Avoids overwriting an existing in-basket folder by adding a counter. For example, if
            // name and name_0 exist, the folder becomes name_1.
            while (destination.exists())
            {
              destination=new File(XRayFolder.getFile(), parent.getName()+"_"+i2);
              i2++;
            }
            File parentFile=new File(parent.getFile());
            // File.renameTo reports failure by returning false, so the failure is turned into an
            // exception to reach the error dialog.
            if (!parentFile.renameTo(destination))
            {
              throw new IOException("Failed to rename "+parentFile.getPath()+" to "+destination.getPath());
            }
          }
        }
        catch (Exception ex)
        {
          Log.reportException("Failed move outgoing folder "+parent.getName(), ex);
          String message=mResBundle.getString("Failed_to_move", I18NString.getI18NString(parent.getName()));
          OVDialogFactory.showMessage(message, OVDialogType.ERROR);
        }
        break;
      }
    }
  }
  
  
  /**<pre>
   * DicomEvent listener
   * @param dicomEvent
   */
  public void dicomActionPerformed(DicomEvent dicomEvent)
  {
    boolean eventInteresting=true; //examine DICOM message identifiers here...
    boolean fileInteresting=false;
    
    // Events with id 100 are ignored. So is any event whose data is not a MessageItem or whose tag
    // cannot be read, because the cast or the read throws.
    if (dicomEvent.eventId==100)
    {
      eventInteresting=false;
    }
    else
    {
      try
      {
        MessageItem it=(MessageItem) dicomEvent.eventData;
        String aes=it.getString("[0x0032][0x1021]");  //FILE_STORE_LOCATION
        DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom Outgoing message location= \""+aes+"\"");
      }
      catch (Exception notOurEvent)
      {
        eventInteresting=false;
      }
    }
    
    if (eventInteresting)
    { // then extract the caller AET of any other irritant
      String file=null;
      
      try
      {
        MessageItem it=(MessageItem) dicomEvent.eventData;
        file=getStringFromMessage(it, "[0x0088][0x0130]");  // SIMESENS_STORAGE_MEDIA_FILESET_ID is usually the file path
        
        if (file!=null)
        {
          fileInteresting=true;
          RemoteResource outgoingRoot=RemoteServices.getDicomOutgoingFolder();
          
          // A file counts only if its path contains the outgoing folder's name. The method then
          // only writes debug output and changes no state.
          if (file.indexOf(outgoingRoot.getName())<0)
          {
            
            fileInteresting=false;
          }
          
          if (fileInteresting)
          {
            DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Dicom Outgoing message file= \""+file+"\"");
          }
        }
      }
      catch (Exception ex)
      {
        Log.reportException("Failed to look at outgoing file "+file, ex);
      }
    }
  }
  

  /**<pre>
   *    Clear the Queue
   *
   * @param totalTimeToWaitInSecs - total seconds to wait for the queues to clear
   */
  public void clearQueue(int totalTimeToWaitInSecs)
  {
    // Does nothing when no box is ready. Otherwise the work runs on a new thread, so the caller is
    // not blocked while the queues drain.
    if (mIsReady)
    {
      Runnable cQueue=new ClearQueue(totalTimeToWaitInSecs, 20, this);
      Thread cqThread=new Thread(cQueue, "ClearQueue");
      cqThread.start();
    }
  }
  
  
////////////////////////////////////////////////////////////////////////////////
 private String depadPrivateData(byte paddedData[])
    {
        byte[] data;
        // Removes at most one trailing zero byte, which pads the private value. For example, 4
        // bytes ending in 0 give a 3-byte string, while 4 bytes with no trailing zero are kept
        // whole. An empty array throws, and sendFiles then skips that file.
        if (paddedData[paddedData.length-1]==0)
        {
            data=new byte[paddedData.length-1];
            System.arraycopy(paddedData, 0, data, 0, data.length);
        }
        else
        {
            data=paddedData;
        }
        // Bytes are decoded with the platform default charset.
        return new String(data);
    }
 
  /**<pre>
   * Runnable that clears the queue of every outbox
   */
////////////////////////////////////////////////////////////////////////////////
  private static class ClearQueue implements Runnable
  {
    private int mTotalTimeToWaitInSecs;
    private int mRecheckInSeconds;
    /**
     * The DicomOutgoing whose boxes are cleared.
     */
    private DicomOutgoing mPatentDicomOutgoing;
    
    
    public ClearQueue(int totalTimeToWaitInSecs, int recheckInSeconds, DicomOutgoing patentDicomOutgoing)
    {
      mTotalTimeToWaitInSecs=totalTimeToWaitInSecs;
      mRecheckInSeconds=recheckInSeconds;
      mPatentDicomOutgoing=patentDicomOutgoing;
    }
    
    
    public void run()
    {
      if (mPatentDicomOutgoing.isReady())
      {
        DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Forcing Queue Clear- items = " + filesNotSent());
        Collection<DicomOutBox> connectList;
        // Copies the values under the map lock so the loop does not see puts made by sendFiles or
        // start while it runs.
        synchronized (mPatentDicomOutgoing.mOutBoxMap)
        {
          connectList=new ArrayList<DicomOutBox>(mPatentDicomOutgoing.mOutBoxMap.values());
        }
        Iterator<DicomOutBox> it=connectList.iterator();
        
        while (it.hasNext())
        {
          // Boxes are cleared one after another on this thread, and each gets the same total and
          // recheck values. The 20-second recheck comes from clearQueue.
          DicomOutBox outbox=it.next();
          outbox.clearQueue(mTotalTimeToWaitInSecs, mRecheckInSeconds);
          DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK, "Queue Cleared - items = " + filesNotSent());
        }
      }
    }
  }
  
  
  public static void bringAllFilesLocal()
  {
    // Moves outgoing exams into the in-basket, then rescans the in-basket if it has an editor
    // open.
    moveExamFolder(RemoteServices.getDicomOutgoingFolder());
    
    InBasketEditor inbasket=InBasketEditor.getInBasketEditor();
    if (inbasket!=null)
    {
      inbasket.rescan(true);
    }
  }
  
  
  public static void deleteAllFiles()
  {
    // Empties the outgoing tree. The root folder itself is kept.
    deleteChildDicomFiles(RemoteServices.getDicomOutgoingFolder());
  }


  public static void deleteOutgoingExam(RemoteResource examFolder)
  {
      // Removes the pending worklist folder first, then the exam's contents. The folder passed in
      // is not deleted itself.
      deleteAssociatedWorklistFolder(examFolder);
      deleteChildDicomFiles(examFolder);
  }

  
  /**<pre>
   * The number of files waiting in the outgoing queue.
   *
   * @return
   */
  public static int filesNotSent()
  {
    int numFiles=0;
    // The outgoing root may not exist yet, in which case the count is 0. Because counting can
    // delete empty subfolders, each poll of this method also tidies the tree.
    RemoteResource res=RemoteServices.getDicomOutgoingFolder();
    
    if (res.exists())
    {
      numFiles=getNumChildDicomFiles(res);
    }
    return numFiles;
  }

    
  /**<pre>
   * Check to see that preferences setup - not good enough yet
   *
   * @return
   */
  private boolean prefsSetupOK()
  {
    boolean setup=false;
    // Preferences count as set up when at least one connection can store.
    if (OVPreferences.getDicomConnections().getNumStoreConnections()>0)
    {
      setup=true;
    }
    return setup;
  }

    
  /**
   * Returns true as soon as any file at any depth is a report, a DICOM file or a templated file.
   */
  private static boolean containsDicomFiles(RemoteResource parent)
  {
    RemoteResource children[]=parent.expandResource(true, true);
    if (children!=null)
    {
      for(int i=0; i<children.length; i++)
      {
        if (children[i].isFolder() ? containsDicomFiles(children[i]) : (children[i].isDcmReport()||children[i].isDicom()||children[i].isTemplatedDcm()))
        {
          return true;
        }
      }
    }
    return false;
  }


  /**<pre>
   *  Number of "dicom files" to be sent in a given queue
   *
   * @return
   */
  private static int getNumChildDicomFiles(RemoteResource parent)
  {
    int numFiles=0;
    boolean haveReport=false;
    
    // A folder counts only if it holds a report, or if a subfolder already contributed files. A
    // folder of images with no report therefore returns 0, but the caller keeps it until its
    // report arrives.
    RemoteResource children[]=parent.expandResource(true, true);
    
    if (children!=null)
    {
      // The test at the end uses the running total, so files counted before a subfolder are
      // included. For example, 3 images plus a report gives 4. A folder holding only 3 images
      // gives 0. A parent holding a subfolder worth 4 gives 4.
      for(int i=0; i<children.length; i++)
      {
        if (children[i].isFolder())
        {
          int numFilesInFolder=getNumChildDicomFiles(children[i]);
          
          // A folder that counts 0 is deleted only if it also holds no DICOM files at all. A
          // folder of images still waiting for its report is therefore kept.
          if (numFilesInFolder==0&&!containsDicomFiles(children[i]))
          {
            try
            {  // tidy up, no children were dicum - and folder probably not visited b4
              // Side effect: counting the queue deletes any subfolder that holds no DICOM files.
              children[i].delete(true);
            }
            catch (Exception ex)
            {
            }
          }
          numFiles+=numFilesInFolder;
          
          if (numFiles>0)
          {
            haveReport=true;
          }
        }
        else
        {
          if (children[i].isDcmReport())
          {
            haveReport=true;
            numFiles++;
          }
          else if (children[i].isDicom()||children[i].isTemplatedDcm())
          {
            numFiles++;
          }
        }
      }
    }
    
    if (!haveReport)
    {
      numFiles=0;
      
    }
    return numFiles;
  }
  
  
  /**<pre>
   *
   *
   * @return # of files NOT checked
   */
  private static int checkPendingWorklistFiles(RemoteResource parent)
  {
    // Starts with one count per child and subtracts each child that is resolved. A resolved child
    // is a subfolder that was emptied and deleted, or a worklist file whose outgoing files are
    // gone. So 0 means this folder can be deleted.
    int numChildren=0;
    
    try
    {
      RemoteResource children[]=parent.expandResource(true, true);
      
      if (children!=null)
      {
        numChildren=children.length;
        
        for(int i=0; i<children.length; i++)
        {
          // A failure anywhere in the walk is only written to debug output. The count reached so
          // far is returned.
          if (children[i].isFolder()&&children[i].exists())
          {
            
            int numFilesInFolder=checkPendingWorklistFiles(children[i]);
            
            if (numFilesInFolder==0)
            {
              try
              {  // tidy up, no children were dicom - and folder probably not visited b4
                children[i].delete(true);
              }
              catch (Exception ex)
              {
              }
              numChildren--;
            }
          }
          else if (children[i].isWorklistFile()&&children[i].exists())
          {
            boolean sent=checkAssociatedFilesSent(children[i]);
            
            if (sent)
            {
              numChildren--;  // worklist entry updated
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      DebugUtils.println("DicomOutgoing().checkPendingWorklistFiles Exception thrown during worklist processing:- "+ex.toString());
    }
    return numChildren;
  }
  
  
  /**<pre>
   *
   * @param worklistFile
   * @return
   */
  private static boolean checkAssociatedFilesSent(RemoteResource worklistFile)
  {
    boolean filesSent=true;
    
    try
    {
      RemoteResource parentFolder=worklistFile.getParent();
      String parentPath=parentFolder.getFile();
      // The worklist file's folder path, relative to the pending root, names the matching folder
      // under the outgoing root. For example, pendingRoot/study/series maps to
      // outgoingRoot/study/series.
      String hierarchy=parentPath.substring(RemoteServices.getDicomPendingWorklistFolder().getFile().length());
      RemoteResource outgoingFiles=RemoteServices.getDicomOutgoingFolder();
      RemoteResource folder=RemoteServices.makeDicomResource(hierarchy, outgoingFiles, true);
      
      if (folder.exists())
      {
        folder.analyseFolderContents();
        
        // Any report or image still in that outgoing folder means the files are not all sent, so
        // the worklist entry is left unchanged.
        if (folder.hasDcmReport()||folder.hasDcmImage())
        {
          filesSent=false;
        }
        else
        {     // folder not in queue so assume all files sent.
          WorklistManager.filesSent(worklistFile);
        }
      }
      else
      {
          // An outgoing folder that no longer exists counts as fully sent.
          WorklistManager.filesSent(worklistFile);
      }
    }
    catch (Exception ex)
    {
      // On error the worklist file is treated as unsent and kept, so the check is tried again on
      // the next pass.
      filesSent=false;  // assume all files not sent - so do not upodate
    }
    return filesSent;
  }


  private static void deleteChildDicomFiles(RemoteResource parent)
  {
    RemoteResource children[]=parent.expandResource(true, true);
    
    // Deletes depth first. Every child is removed, not only DICOM files, and each subfolder's
    // matching pending worklist folder is removed too.
    for(int i=0; i<children.length; i++)
    {
      if (children[i].isFolder())
      {
        deleteChildDicomFiles(children[i]);
        deleteAssociatedWorklistFolder(children[i]);
      }
      children[i].delete(true);
    }
  }

  
  /**<pre>
   *  Delete the worklist folder that equates to this outgoing examination folder
   *
   * @param outgoingFolder
   */
  private static void deleteAssociatedWorklistFolder(RemoteResource outgoingFolder)
  {
    // Precondition: the folder must lie under the outgoing root, because its path is cut at the
    // root's length to form the relative part.
    String parentPath=outgoingFolder.getFile();
    String hierarchy=parentPath.substring(RemoteServices.getDicomOutgoingFolder().getFile().length());
    RemoteResource worklistFiles=RemoteServices.getDicomPendingWorklistFolder();
    RemoteResource folder=RemoteServices.makeDicomResource(hierarchy, worklistFiles, true);
    
    if (folder.exists())
    {
      folder.delete(true);
    }
  }

  /**<pre>
   *  Map keys in TreeMaps
   *
   * @param connection
   * @return
   */
  private String getMapKey(OVDicomConnection connection)
  {
    // The key joins address, port and AE title with colons. For example, address A, port 104 and
    // title X give A:104:X, so two connections with the same three values share one box.
    return connection.getIPAddress()+":"+connection.getPort()+":"+connection.getAETitle();
  }
  
  
  /**
   * @param it
   * @param stringID
   * @return
   */
  private String getStringFromMessage(MessageItem it, String stringID)
  {
    // The value is trimmed, and null passes through unchanged.
    String message=it.getString(stringID);
    if (message!=null)
    {
      message=message.trim();
    }
    return message;
  }

}  // end of DicomOutgoing class
