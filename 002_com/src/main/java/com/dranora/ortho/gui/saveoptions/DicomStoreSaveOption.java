/*
 * Offers remote DICOM storage as a save choice: the choices are the names of configured
 * connections that can store, and performing the save attaches a DicomTransfer for the chosen
 * connection to the series. Nothing is sent here; the series only carries the transfer until it is
 * saved. SaveOptionsCreator adds this option only when DICOM network export is enabled, the exam
 * folder is non-null and holds a DICOM image, and the send type allows remote.
 */
package com.dranora.ortho.gui.saveoptions;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.DicomTransfer;

import java.util.ArrayList;
import java.util.List;

public class DicomStoreSaveOption extends AbstractSaveOption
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
      return mResBundle.getString("store_remotely_to");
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
      
      // Store it for transfer when saved
   
      OVDicomConnection connection = OVPreferences.getNamedDicomConnection(
                                                                          transferOption);
      // The named connection is passed through the outgoing-preferences check, which may hand back
      // a different connection; that returned connection is what the transfer uses and what is
      // compared against NO_CONNECTION below.
      connection = OVDicomServiceUtils.getOVDicomServices()
            .checkOutgoingPrefsSetup(connection);
      DicomTransfer sTransfer = new DicomTransfer(connection);
      // The transfer is attached before the result is known, so a false return still leaves the
      // series holding a DicomTransfer built from whatever connection the check returned.
      series.setSeriesTransfer(sTransfer);

      return (connection != DicomConnection.NO_CONNECTION);
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getTransferOptions()
    **************************************************************************
    */
   @Override
   public List<String> getTransferOptions()
   {
      List<String> options = new ArrayList<String>();

      OVDicomConnectionList list = OVPreferences.getDicomConnections();
      for (OVDicomConnection connect : list.getConnections())
      {
         // Only connections whose type supports store are listed, in the order the preferences
         // list returns them; when none can store, the list is empty.
         if (connect.getType().canDoStore())
         {
            options.add(connect.getName());
         }
      }

      return options;
   }
   
   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getDefaultTransferOption()
    **************************************************************************
    */
   @Override
   public String getDefaultTransferOption()
   {
      OVDicomConnection defaultConnection = OVPreferences
            .getDefaultDicomOutgoingConnection();
      // Gives the default outgoing connection by its name, the same kind of key that perform later
      // passes to getNamedDicomConnection.
      return defaultConnection.getName();
   }
}
