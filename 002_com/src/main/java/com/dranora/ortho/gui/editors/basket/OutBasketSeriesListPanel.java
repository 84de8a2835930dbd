/*
 * Out-basket list that shows only the archive and save exams from the series list. refresh clears
 * the table model, rescans the in-basket location and adds a row for each item marked archive or
 * save. deleteAllInList deletes the series of those same kinds of item. Column settings are
 * restored and saved under the out-basket table key as the panel is shown and hidden. The
 * permission methods always refuse opening, bringing local, transferring and scheduling, and tie
 * duplicating, archive deletion and sending to feature settings.
 */
package com.dranora.ortho.gui.editors.basket;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.preferences.user.TablePreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.SeriesList;

import java.util.Iterator;

public class OutBasketSeriesListPanel extends ExaminationStorageListPanel
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basket.ResBundle" );
    private static final String TABLE_KEY = "OutBasket";

	SeriesList mSeriesList = Environment.getSeriesList();

	/** creates an extension to the ExaminationStorageListPanel for the OutBasket
     */
    public OutBasketSeriesListPanel()
    {
        // Passes true where the in-basket panel passes false; the flag goes to the base panel
        // unchanged.
        super( mResBundle.getString( "Examination_List" ),
               Help.getContextInstance( HelpContextCategoryID.OUTBASKET,
                                        HelpContextSectionID.EXPORT_LIST ), 
               true, CollapseMode.MANUAL );

    }
    
    @Override
    public void becomingVisible()
    {
         mTable.setColumnSettings( OVPreferences.getTableColumnSettings( TablePreferences.TableKey.OUTBASKET ) );
    }

    @Override
    public void becomingInvisible()
    {
         OVPreferences.setTableColumnSettings( TablePreferences.TableKey.OUTBASKET, mTable.getColumnSettings() );
    }


    @Override
    public void deleteAllInList()
    {
        // Only Archive/Save ExaminationStorage items are deleted and other items are skipped. Series
        // folders are kept, unlike in deleteSeries.
        Iterator listInterator = mSeriesList.iterator();
        while ( listInterator.hasNext() )
        {
            Object item = listInterator.next();
            if ( item instanceof ExaminationStorage && item instanceof SeriesList.SeriesListItem
                 && ( ( ( SeriesList.SeriesListItem )item ).isArchive()
                      || ( ( SeriesList.SeriesListItem )item ).isSave() ) )
            {
                ExaminationStorage storage = ( ExaminationStorage )item;
                storage.deleteSeries();
            }
        }
            
        refreshTable();
    }
    
    
    /**
     * Unlike deleteAllInList, a single deletion also removes the series folder.
     */
    @Override
    public void deleteSeries(ExaminationStorage storage)
    {
        storage.deleteSeries();
        storage.deleteSeriesFolder();
    }

    @Override
    public void refresh(boolean updateStatusBar)
    {
        // Here the model is cleared before the scan, the reverse of the in-basket order; no DICOM
        // import runs, and updateStatusBar is not passed on.
        clearModel();
        
        // Scans the same in-basket location as the in-basket panel and filters the result below,
        // instead of reading a separate list.
        mSeriesList.scan( RemoteServices.getInBasketList(), true );
        
       	//Read in SeriesListItems and pick out Archive/Save exams only.
		Iterator i = mSeriesList.iterator();
		while ( i.hasNext() )
		{
			Object obj = i.next();
			SeriesList.SeriesListItem item = ( SeriesList.SeriesListItem )obj;
			// An item marked neither archive nor save gets no row, so a plain in-basket exam is
			// not listed here.
			if ( item.isArchive() || item.isSave() )
			    addItem(new ExaminationStorageTableEntry( item));	
		}
		
		refreshTable();
	}

	@Override
	public boolean canOpenItem()
	{
	    // Opening is always refused here, whereas the in-basket panel always allows it.
	    return false;
	}

	@Override
    public boolean canDuplicateItem()
	{
	    return OVFeatureManager.allowDuplicateExam();
	}

	@Override
    public boolean canDeleteArchiveItem()
	{
        // Archive deletion is offered only when image archiving is switched off.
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
       // Transfer is always refused here; the in-basket panel follows the transfer preference
       // instead.
       return false;
    }
	    
    @Override
    public boolean canScheduleItem()
    {
        // Scheduling is always refused here, whereas the in-basket panel always allows it.
        return false;
    }
}
