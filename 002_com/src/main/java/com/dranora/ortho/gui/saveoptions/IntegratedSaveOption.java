/*
 * Offers a local save labelled for PACS storage when no other local or remote choice applies.
 * Performing it clears the series transfer, just as the in-basket option does, and its one list
 * entry is also its default. SaveOptionsCreator inserts it first only when the list already holds
 * a scheduler or user-transfer option but neither remote nor in-basket saving, so the list then
 * has at least two entries and this one is never the only choice.
 */
package com.dranora.ortho.gui.saveoptions;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.SeriesTransfer;

import java.util.ArrayList;
import java.util.List;

public class IntegratedSaveOption extends AbstractSaveOption
{
   private static final OVResourceBundle mResBundle = OVResourceBundle
         .getBundle("com.dranora.ortho.gui.saveoptions.ResBundle");

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getName()
    **************************************************************************
    */
   @Override
   public String getName()
   {
      // Uses the same display name key as the in-basket option, so the two read alike in the UI;
      // only the list entry tells them apart.
      return mResBundle.getString("store_locally_to");
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#perform(java.lang.String, SchedulerEntryOption, com.dranora.ortho.series.Series, java.lang.String)
    **************************************************************************
    */
   @Override
   public boolean perform(
                          final String transferOption,
                          final SchedulerEntryOption schedulerAction,
                          final Series series,
                          final String transferNotes)
   {
      // NO_TRANSFER replaces any earlier transfer on the series, and success is reported whatever
      // the arguments are.
      series.setSeriesTransfer(SeriesTransfer.NO_TRANSFER);
      return true;
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getTransferOptions()
    **************************************************************************
    */
   @Override
   public List<String> getTransferOptions()
   {
      List<String> options = new ArrayList<String>();

      options.add(mResBundle.getString("Store_to_Pacs"));

      return options;
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getDefaultTransferOption()
    **************************************************************************
    */
   @Override
   public String getDefaultTransferOption()
   {
       return mResBundle.getString("Store_to_Pacs");
   }
}
