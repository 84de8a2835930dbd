/*
 * Lists the in-basket examinations in a table and reacts to external commands picked up by a
 * remote action monitor. refresh may first import DICOM files from the DICOM folder. It then
 * rescans the series list from the in-basket location, rebuilds the table model from every
 * ExaminationStorage entry, and starts the monitor when timer checks are enabled. The monitor's
 * callbacks delete the command resource and then either stop the current series or import new
 * exams and refresh. Table column settings are restored when the panel becomes visible and saved
 * when it becomes invisible.
 */
package com.dranora.ortho.gui.editors.basket;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.TablePreferences;
import com.dranora.ortho.remoteservices.RemoteActionMonitor;
import com.dranora.ortho.remoteservices.RemoteActionMonitorInterface;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.DicomImport;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.SeriesList;

import java.util.Iterator;

public class InBasketSeriesListPanel extends ExaminationStorageListPanel implements RemoteActionMonitorInterface
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basket.ResBundle" );
    private static final String TABLE_KEY = "InBasket";

    /**
     * Source of the table rows; refresh rescans it before rebuilding the model, and
     * deleteAllInList walks it as it stands.
     */
    private SeriesList mSeriesList = Environment.getSeriesList();
    /**
     * Created by createTimer only when remote action checks run on a timer, otherwise it stays
     * null.
     */
    private RemoteActionMonitor mActionMonitor;

    /** creates an extension to the ExaminationStorageListPanel for the InBasket
     */
    public InBasketSeriesListPanel()
    {
        // The false flag and manual collapse mode go straight to the base panel; the out-basket
        // panel passes true in the same position.
        super( mResBundle.getString( "Examination_List" ),
                Help.getContextInstance( HelpContextCategoryID.INBASKET, HelpContextSectionID.SERIES_AVAILABLE ),
                false, CollapseMode.MANUAL );

        // Called after the base panel is built, because the monitor is given this panel as its
        // callback target.
        createTimer();
    }

    @Override
    public void becomingVisible()
    {
         mTable.setColumnSettings( OVPreferences.getTableColumnSettings( TablePreferences.TableKey.INBASKET ) );
    }

    @Override
    public void becomingInvisible()
    {
         OVPreferences.setTableColumnSettings( TablePreferences.TableKey.INBASKET, mTable.getColumnSettings() );
    }

    @Override
    public void deleteAllInList()
    {
        // Deletes the series of each ExaminationStorage in the list but keeps their folders,
        // unlike deleteSeries; items of other types are skipped.
        Iterator listInterator = mSeriesList.iterator();
        while ( listInterator.hasNext() )
        {
            Object item = listInterator.next();
            if ( item instanceof ExaminationStorage )
            {
                ExaminationStorage storage = ( ExaminationStorage )item;
                storage.deleteSeries();
            }
        }
      
        // Redraws the table once, after all deletions have run.
        refreshTable();
    }
    
    @Override
    public void deleteSeries(ExaminationStorage storage)
    {
        storage.deleteSeries();
        storage.deleteSeriesFolder();
    }

    /**
     * Synchronized because remoteNewExamAction, a monitor callback, also calls it while the UI may
     * be calling it too.
     */
    @Override
    public synchronized void refresh(boolean updateStatusBar)
    {
        // Importing first lets files placed in the DICOM folder appear in the scan below; this
        // passes false, where remoteNewExamAction passes true.
        if (OVPreferences.getDicomAutoImport()) { // auto import from DICOM-Folder
			DicomImport dImport = new DicomImport();
			dImport.importDicomFromFolder(false, RemoteServices.getDicomFolder(),	OVPreferences.getDicomDeleteAfterImport());
        }

        // The list is rescanned before the model is cleared and refilled, so the new rows match
        // the fresh scan.
        mSeriesList.scan( RemoteServices.getInBasketList(), true, updateStatusBar);
        clearModel();

        Iterator listInterator = mSeriesList.iterator();
        while ( listInterator.hasNext() )
        {
            Object item = listInterator.next();
            if ( item instanceof ExaminationStorage )
            {
                addItem(new ExaminationStorageTableEntry((ExaminationStorage) item));
            }
        }
        
        refreshTable();
        // Same check as createTimer, the only place the monitor is created, so the monitor exists
        // whenever this branch runs.
        if ( OVFeatureManager.doRemoteActionChecksOnTimer() )
            mActionMonitor.start();
        
        mTable.repaint();
	}
	
	@Override
	public boolean canOpenItem()
	{
		return true;
	}

	@Override
	public boolean canDuplicateItem()
	{
	    return OVFeatureManager.allowDuplicateExam();
	}

	@Override
	public boolean canDeleteArchiveItem()
	{
	    return !OVFeatureManager.archiveImages();
	}

	@Override
	public boolean canLockItem()
	{
		return true;
	}

	@Override
	public boolean canSendItem()
	{
	    return OVFeatureManager.doDicomNetworkExports();
	}

	@Override
	public boolean canBringLocal() {
		return false;
	}

    @Override
    public boolean canTransferItem()
    {
       return OVPreferences.isTransferEnabled();
    }
    
    //------------------------------------------------
    //Following Structure is for the Timers that check 
    //Remote Services for Work.
   
    private void createTimer()
    {
        if ( OVFeatureManager.doRemoteActionChecksOnTimer() )
            mActionMonitor = new RemoteActionMonitor( this, RemoteServices.getDicomFolder(),
                                                      OVFeatureManager.getRemoteActionCheckTime() );
    }
             
    /**
     * External STOP passes allowSave true, so the current series may be saved before it stops.
     */
    public void remoteStopAction( RemoteResource file )
    {
         Log.getUsageLog().println("DranoRa quit requested by external STOP");
         doStop( file, true );
    }

    /**
     * STOP NOW passes allowSave false, so the current series stops without the save option.
     */
    public void remoteStopNowAction( RemoteResource file )
    {
        Log.getUsageLog().println("DranoRa quit requested by external STOP NOW");
        doStop( file, false );
    }

    /**
     * A change-patient request is handled only by deleting its command resource.
     */
    public void remoteChangePatientAction( RemoteResource file )
    {
        file.delete();
    }

    /**
     * Imports from the DICOM folder, then raises the window and refreshes only when at least one
     * exam arrived; an empty import leaves the UI as it was.
     */
    public void remoteNewExamAction( RemoteResource file )
    {
        DicomImport dImport = new DicomImport();
        dImport.importDicomFromFolder( true, RemoteServices.getDicomFolder(),
                                       OVPreferences.getDicomDeleteAfterImport() );
        if ( dImport.wasSomethingImported() ) 
        {
            Environment.getAPI().showWindow();
            refresh( true );
        }
    }
      
    /**
     * The command resource is deleted first; when no series is current, nothing more happens.
     */
    private void doStop( RemoteResource file, boolean allowSave )
    {
        file.delete();
        Series current = Series.getCurrentSeries();
        if ( current != null )
            current.checkForcedStop( allowSave, false );
    }

    @Override
    public boolean canScheduleItem()
    {
        return true;
    }
}
