/*
 * Offers saving a series to the local in-basket with no outward transfer. It has a single choice
 * and that choice is also the default, so the selection is fixed once this option is picked.
 * SaveOptionsCreator adds it only when the in-basket is in use and local saving is allowed, and
 * puts it first when remote storage is also offered and the matching save-local or commit-local
 * preference is set.
 */
package com.dranora.ortho.gui.saveoptions;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.SeriesTransfer;

import java.util.ArrayList;
import java.util.List;

public class InBasketSaveOption extends AbstractSaveOption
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

      // Setting NO_TRANSFER replaces any transfer set earlier, so the series stays local; the save
      // is reported as successful in every case.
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

      options.add(mResBundle.getString("Store_to_Inbasket"));

      return options;
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getDefaultTransferOption()
    **************************************************************************
    */
   @Override
   public String getDefaultTransferOption()
   {
      // Returns the same bundle string as the single list entry, so the default always matches
      // that entry.
      return mResBundle.getString("Store_to_Inbasket");
   }
}
