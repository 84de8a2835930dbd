package com.dranora.ortho.gui.editors.basket;

import com.dranora.dicomservices.OVDicomOutgoing;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.dicomservices.OVOutgoingQueueStatus;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.SeriesList;
import com.dranora.util.DebugUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The OutgoingQueueListPanel class shows the exams waiting in the outgoing
 * DICOM queue together with their send status.
 */
public class OutgoingQueueListPanel extends ExaminationStorageListPanel
{
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basket.ResBundle");

  // The number of seconds to wait between attempts to refresh the screen.
  private static final int TIMEOUT_CHECK_TIME = OVFeatureManager.getOutgoingQueueTimeout();

  private SeriesList mSeriesList;
  private Timer mTimer;
  private OVOutgoingQueueStatus mQueueStatus = null;

  /**
   * Creates a new outgoing queue list panel.
   */
  public OutgoingQueueListPanel()
  {
    super(mResBundle.getString("Outgoing_List"),
          Help.getContextInstance(HelpContextCategoryID.OUTBASKET, HelpContextSectionID.EXPORT_LIST),
          false, CollapseMode.SHOW_WHEN_CONTENT);

    // Starts collapsed; under SHOW_WHEN_CONTENT, the first refresh that adds entries expands it.
    setCollapsed(true);
    mSeriesList = new SeriesList();
    createTimer();
  }

  /**
   * Releases the refresh timer.
   */
  public void dispose()
  {
    if(mTimer != null)
    {
      mTimer.stop();
    }
    // Once disposed, the panel must not be refreshed, shown or hidden again, because those paths
    // use mTimer without a null check.
    mTimer = null;
  }

  /**
   * Override the delete all in the list from the base class to perform our
   * delete all method via the OVDicomServiceUtils.
   */
  public void deleteAllInList()
  {
    OVDicomServiceUtils.getOVDicomServices().deleteAllFiles();

    refreshTable();
  }

  /**
   * When this panel becomes visible, we need to refresh it once immediately to
   * make sure its display is up to date. The refresh starts the timer again to
   * check the status periodically.
   */
  public void becomingVisible()
  {
    // This refresh also restarts the timer when the queue has entries.
    refresh(true);
  }

  /**
   * When this panel becomes invisible, stop the timer so that it doesn't go
   * off unnecessarily.
   */
  public void becomingInvisible()
  {
    // becomingVisible restarts the timer through refresh.
    mTimer.stop();
  }

  /**
   * Delete the provided series
   */
  public void deleteSeries(ExaminationStorage storage)
  {
    OVDicomServiceUtils.getOVDicomServices().deleteOutgoingExam(storage.getSeriesPath());
  }

  /**
   * This is the method call to refresh the series list.
   *
   * @param updateStatusBar passed on to the series list scan.
   */
  public void refresh(boolean updateStatusBar)
  {
    // Counted before the model is cleared so that SHOW_WHEN_CONTENT can tell growth from a plain
    // rebuild. With 2 entries before and 3 after, the panel expands; with 3 before and 3 after,
    // the user's collapse stays in place.
    int startCount = mTable.getEntryCount();

    try
    {
      // The model is rebuilt from scratch on every refresh, so exams gone from the queue disappear
      // and none are listed twice.
      clearModel();

      // Bring in the entries to pass to the series list for analysing.
      RemoteResource[] resourceList = getResourceList();

      // Archives are not extracted: the queued reports themselves are read, and the queue folders
      // stay as queued (Bring local moves a folder by its first file, which must be DICOM).
      mSeriesList.scan(resourceList, false, updateStatusBar);

      // The snapshot is kept in mQueueStatus because the timer asks it whether the queue has
      // changed, and the timer only triggers a refresh when it answers yes.
      mQueueStatus = checkStatuses();
      for(Iterator i = mSeriesList.iterator(); i.hasNext();)
      {
        SeriesList.SeriesListItem item = (SeriesList.SeriesListItem) i.next();
        if(item.isDicom())
        {
          ExaminationStorage storage = item;

          // Statuses are looked up by the exam folder's name, not by its full path.
          ExaminationStorage.SendStatus status = mQueueStatus.getStatus(storage.getSeriesPath().getName());
          storage.setSendStatus(status);

          // Re-analysis happens before the validity test below, so an exam whose send failed or is
          // unknown is judged on fresh data rather than on the scan's result.
          if((status == ExaminationStorage.SendStatus.SEND_STATUS_FAILED) || (status == ExaminationStorage.SendStatus.SEND_STATUS_UNKNOWN))
          {
            // Analyse the exam again for failed or unknown sends.
            storage.reAnalyse();
          }

          // Exams that are not DICOM, or neither valid nor a DICOM report, are left out of the
          // table without notice. A queued exam holds only its DICOM report (the archive inside
          // it is not extracted here), so it is not valid but is listed.
          if((storage.isValid() || storage.isDcmReport()) && storage.isDicom())
          {
            addItem(new OutgoingQueueTableEntry(storage));
          }
        }
      }

      int endCount = mTable.getEntryCount();

      CollapseMode refreshMode = getCollapseMode();

      // MANUAL and any other mode leave the collapsed state as the user set it.
      switch(refreshMode)
      {
        case FULLY_AUTOMATIC:
        {
          // collapse when no entries
          setCollapsed(endCount == 0);

          break;
        }
        case SHOW_WHEN_CONTENT:
        {
          // expand when new entries have appeared
          if(endCount > 0)
          {
            if(startCount < endCount)
            {
              setCollapsed(false);
            }
          }

          break;
        }
        case MANUAL:
        default:
        {
        }
      }

      // and check if no entries, stop timer for next refresh
      if(endCount > 0)
      {
        // Polling runs only while the table has entries. An empty queue stops the timer, and
        // nothing new is picked up until an explicit refresh such as becomingVisible.
        if(!mTimer.isRunning())
        {
          mTimer.start();
        }
      }
      else
      {
        mTimer.stop();
      }

      refreshTable();
    }
    catch(Exception ex)
    {
      // Protect the scheduled timed updates from throwing exceptions.
      DebugUtils.println("OutgoingQueueListPanel.refresh() Exception thrown during refresh:- " + ex.toString());

      // Keep the timer running so that a later refresh can try again.
      if(!mTimer.isRunning())
      {
        // Any exception lands here, including one thrown after clearModel; in that case the table
        // keeps only the rows added before the failure.
        mTimer.start();
      }
    }
  }

  /**
   * We don't allow series in the table to be opened.
   *
   * @return False - cannot open in this pane.
   */
  public boolean canOpenItem()
  {
    return false;
  }

  /**
   * We don't allow series in the table to be duplicated.
   *
   * @return False - cannot duplicate here.
   */
  public boolean canDuplicateItem()
  {
    return false;
  }

  /**
   * We don't allow series in the table to be deleted.
   *
   * @return False - cannot delete archive items here.
   */
  public boolean canDeleteArchiveItem()
  {
    return false;
  }

  /**
   * We don't allow series in the table to be locked.
   *
   * @return False - cannot lock items here.
   */
  public boolean canLockItem()
  {
    return false;
  }

  /**
   * We don't allow series in the table to be sent.
   *
   * @return False - cannot send items here.
   */
  public boolean canSendItem()
  {
    return false;
  }

  /**
   * Defines whether an item can be brought local.
   *
   * @return True if the in basket is used and either the committed or the
   *         saved data send type is under user control, false otherwise.
   */
  public boolean canBringLocal()
  {
    boolean canMoveLocal = false;
    if(InBasketEditor.useInBasket())
    {
      // The send types must match "UserControl" exactly, case included.
      if((OVFeatureManager.getCommittedDataSendType().equals("UserControl")) || (OVFeatureManager.getSavedDataSendType().equals("UserControl")))
      {
        canMoveLocal = true;
      }
    }
    return canMoveLocal;
  }

  /**
   * We don't allow series in the table to be transferred.
   *
   * @return False - cannot transfer items here.
   */
  public boolean canTransferItem()
  {
    return false;
  }

  /**
   * We don't allow series in the table to be scheduled.
   *
   * @return False - cannot schedule items here.
   */
  public boolean canScheduleItem()
  {
    return false;
  }

  /**
   * Creates and returns the panel explaining the send status icons.
   *
   * @return Panel holding the various status icons.
   */
  protected JPanel getIconPanel()
  {
    JPanel iconPanel = new JPanel();
    iconPanel.setLayout( new BoxLayout( iconPanel, BoxLayout.X_AXIS ));

    // Each legend icon is preceded by a 4-pixel gap.
    iconPanel.add(Box.createHorizontalStrut(4));
    iconPanel.add(addIcon(Icons.getSendingIcon(), mResBundle.getString("outgoing_sending")));

    iconPanel.add(Box.createHorizontalStrut(4));
    iconPanel.add(addIcon(Icons.getPendingIcon(), mResBundle.getString("outgoing_pending")));

    iconPanel.add(Box.createHorizontalStrut(4));
    iconPanel.add(addIcon(Icons.getRetryIcon(), mResBundle.getString("outgoing_retry")));

    iconPanel.add(Box.createHorizontalStrut(4));
    iconPanel.add(addIcon(Icons.getFailedIcon(), mResBundle.getString("outgoing_failed")));

    return iconPanel;
  }

  /**
   * Determines the current send status of each of the exams and stores that information for use when
   * the display is being constructed.
   */
  private OVOutgoingQueueStatus checkStatuses()
  {
    OVDicomOutgoing outgoing = OVDicomServiceUtils.getOVDicomServices().getDicomOutgoing();
    return outgoing.checkStatuses();
  }

  /**
   * Checks whether the outgoing queue has changed since the last status check.
   *
   * @return true if the queue has changed.
   */
  private boolean checkQueueChanged()
  {
    return (mQueueStatus == null) || mQueueStatus.checkQueueChanged();
  }

  /**
   * Create the timer for refreshing the outgoing queue status.
   */
  private void createTimer()
  {
    // The delay is in milliseconds, so a setting of 5 seconds gives 5000. The Swing Timer fires on
    // the event thread, so refresh runs there like any other UI update. The timer is created
    // stopped, and refresh starts it.
    mTimer = new Timer(TIMEOUT_CHECK_TIME * 1000, new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        if (checkQueueChanged())
        {
          refresh(true);
        }
      }
    });
  }

  private RemoteResource[] getResourceList()
  {
    // An absent outgoing folder yields an empty array, never null, so scan always receives an
    // array.
    RemoteResource[] resourceList = new RemoteResource[0];

    RemoteResource res = RemoteServices.getDicomOutgoingFolder();

    Vector examFolders = new Vector();

    if(res.exists())
    {
      getResource(res, examFolders);

      // Insert the elements into an array of RemoteResource objects.
      int numResources = examFolders.size();

      resourceList = new RemoteResource[numResources];
      for(int thisResource = 0; thisResource < numResources; thisResource++)
      {
        resourceList[thisResource] = (RemoteResource) examFolders.get(thisResource);
      }
    }

    return resourceList;
  }

  /**
   * Walks the folder tree depth first and collects every folder that directly holds at least one
   * DICOM report file. The added flag keeps each folder to one entry however many reports it
   * holds. Subfolders are searched whether or not the parent qualifies, so if folder A has
   * children [B, r], B's exam folders are collected before A itself.
   */
  private static void getResource(RemoteResource parent, Vector examFolders /* Vector<RemoteResource> */)
  {
    boolean added = false;
    RemoteResource[] children = parent.expandResource(true, true);
    // A null child array is treated as an empty folder.
    if(children != null)
    {
      for(int i = 0; i < children.length; i++)
      {
        if(children[i].isFolder())
        {
          getResource(children[i], examFolders);
        }
        else if(!added && children[i].isDcmReport())
        {
          examFolders.add(parent);
          added = true;
        }
      }
    }
  }
}
