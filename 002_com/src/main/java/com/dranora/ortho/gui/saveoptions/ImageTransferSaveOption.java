/*
 * Offers sending a series to another user: the choices are user names drawn from preferences, and
 * performing the save attaches an ImageShareTransfer for the chosen user to the series. The list
 * holds each user who accepts transfers plus the current user, and the current user is the
 * default. SaveOptionsCreator adds this option only when transfers are enabled in preferences.
 */
package com.dranora.ortho.gui.saveoptions;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.env.security.UserTransferDetails;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.ImageShareTransfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ImageTransferSaveOption extends AbstractSaveOption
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
      return mResBundle.getString("transfer_to_user");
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
      // transferOption is a user name as listed by getTransferOptions and is resolved to its User
      // here; every call that reaches the return reports success.
      ImageShareTransfer iTransfer = new ImageShareTransfer(OVPreferences
            .getUser(transferOption));
      series.setSeriesTransfer(iTransfer);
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

      Collection userNames = OVPreferences.getUserNames();
      Iterator i = userNames.iterator();
      while (i.hasNext())
      {
         String name = (String) i.next();
         User user = OVPreferences.getUser(name);
         UserTransferDetails transfer = user.getTransferDetails();

         // Add all who will accept transfers
         // - plus don't exclude ourselves!
         if ((transfer.allowTransfers())
               || (name.equalsIgnoreCase(OVPreferences.getCurrentUser())))
         {
            // A user is listed when their transfer details allow transfers, or when the name
            // matches the current user ignoring case; for example, with current user "B", users
            // "a" (allowing) and "b" (not allowing) are both listed.
            options.add(name);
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
      // The default is the current user's name, which the filter above lets through whenever that
      // name is among the preference user names.
      return OVPreferences.getCurrentUser();
   }
}
