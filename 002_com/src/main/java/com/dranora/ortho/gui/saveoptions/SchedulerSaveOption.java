/*
 * Offers saving a series to a surgical scheduler: the first choice is a surgeon, then a case for
 * that surgeon, and performing the save attaches a SchedulerTransfer for that pair to the series.
 * getTransferOptions lists surgeon names, getSchedulerCaseOptions takes the chosen name and lists
 * case entries, and perform receives both back. Values from Arguments can lock the choices to one
 * surgeon ID or one case ID. Each scheduler failure is logged and shown in an error dialog, and
 * the method then returns what it built so far. SaveOptionsCreator adds this option whenever the
 * scheduler factory instance is not NO_SCHEDULER.
 */
package com.dranora.ortho.gui.saveoptions;

import com.pellarix.integrations.scheduler.Scheduler;
import com.pellarix.integrations.scheduler.SchedulerCase;
import com.pellarix.integrations.scheduler.SchedulerException;
import com.pellarix.integrations.scheduler.SchedulerSurgeon;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.integrations.scheduler.OVSchedulerFactory;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerCaseEntryOption;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerNewPlanEntryOption;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.transfer.SchedulerTransfer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SchedulerSaveOption extends AbstractSaveOption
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
      return mResBundle.getString("transfer_to_zimmer");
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
      boolean transferred = false;

      try
      {
         Scheduler scheduler = OVSchedulerFactory.getInstance();

         SchedulerSurgeon surgeon = scheduler.getNamedSurgeon(transferOption);
         // schedulerAction must not be null, as getCase is called on it; it is expected to be one
         // of the entries built by getSchedulerCaseOptions, while transferOption is a surgeon name
         // looked up just above.
         SchedulerTransfer sTransfer = new SchedulerTransfer(
                                                             scheduler,
                                                             surgeon,
                                                             schedulerAction
                                                                   .getCase(),
                                                             transferNotes,
                                                             false);
         // Reached only when the lookup and the transfer construction did not throw, so on failure
         // the series keeps its previous transfer and the result stays false.
         series.setSeriesTransfer(sTransfer);
            
         transferred = true;
      }
      catch (SchedulerException ex)
      {
         Log.reportException("Failed to setup scheduler transfer", ex);
         // The error message is filled with the surgeon name that was asked for, so the user sees
         // which target failed.
         OVDialogFactory.showMessage(
                                     MainFrame.getFrame(),
                                     mResBundle
                                           .getString(
                                                      "failed_scheduler_create",
                                                      new I18NString[] { I18NString
                                                            .getI18NString(transferOption) }),
                                     OVDialogType.ERROR);
      }

      return transferred;
   }
   
   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getTransferOptions()
    **************************************************************************
    */
   @Override
   public List<String> getTransferOptions()
   {
      List<String> options = new ArrayList<String>();

      try
      {
         Scheduler scheduler = OVSchedulerFactory.getInstance();
         // The TreeMap only survives in the locked branch; the unlocked branch replaces it with
         // the map listSurgeons returns, whose value order then decides the list order.
         Map<String, SchedulerSurgeon> surgeonList = new TreeMap<String, SchedulerSurgeon>();
         
         if (Arguments.getSchedulerSurgeonID() != null)
         {
            // With a locked surgeon ID only that one surgeon is fetched and stored under its name.
            SchedulerSurgeon surgeon = scheduler
                  .getSurgeonFromID(Arguments.getSchedulerSurgeonID());
            surgeonList.put(surgeon.getName(), surgeon);
         }
         else
         {
            surgeonList = scheduler.listSurgeons();
         }
         Collection surgeons = surgeonList.values();
         Iterator i = surgeons.iterator();
         while (i.hasNext())
         {
            SchedulerSurgeon surgeon = (SchedulerSurgeon)i.next();
            
            // If we are locked to a particular surgeon ID - then check it
            if ((Arguments.getSchedulerSurgeonID() != null) && 
                (!Arguments.getSchedulerSurgeonID().equals(surgeon.getID())))
            {
               // When locked, an entry is skipped unless its ID equals the locked ID; for example,
               // locking to "7" and getting back a surgeon whose ID is "7" lists just that
               // surgeon's name, and any other ID leaves the list empty.
               continue;
            }
            options.add(surgeon.getName());
         }
      }
      catch (SchedulerException ex)
      {
         Log.reportException("Failed to get surgeon list", ex);
         // After the dialog, the names gathered before the exception are still returned, so the
         // list may be empty or partial.
         OVDialogFactory.showMessage(
                                     MainFrame.getFrame(),
                                     mResBundle
                                           .getString("failed_scheduler_surgeon_list"),
                                     OVDialogType.ERROR);
      }

      return options;
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#isScheduler()
    **************************************************************************
    */
   @Override
   public boolean isScheduler()
   {
      // Overrides the base false, making this the one save option in these files that reports
      // itself as a scheduler.
      return true;
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getSchedulerCaseOptions(java.lang.String)
    **************************************************************************
    */
   @Override
   public List<SchedulerEntryOption> getSchedulerCaseOptions(
                                                             final String surgeonName)
   {
      List<SchedulerEntryOption> options = new ArrayList<SchedulerEntryOption>();

      // NOT POSSIBLE to add new plan if the record is LOCKED to a particular 
      // record      
      if (Arguments.getSchedulerCaseID() == null)
      {
         // Added ahead of the scheduler's cases, so when present it always sits at index 0.
         options.add(new SchedulerNewPlanEntryOption());
      }

      try
      {
         Scheduler scheduler = OVSchedulerFactory.getInstance();

         SchedulerSurgeon surgeon = scheduler.getNamedSurgeon(surgeonName);
         // Cases are fetched for the surgeon found by name and come keyed by Long; entries follow
         // the order of the returned map's values.
         Map<Long, SchedulerCase> plannerList = scheduler.listCases(surgeon);

         Collection plannerRecords = plannerList.values();
         Iterator i = plannerRecords.iterator();

         while (i.hasNext())
         {
            SchedulerCaseEntryOption entry = new SchedulerCaseEntryOption(
                                                                          (SchedulerCase)i
                                                                                .next());
            
            // If we are locked to a particular case ID - then check it
            if ((Arguments.getSchedulerCaseID() != null) && 
                (!Arguments.getSchedulerCaseID().equals(entry.getID())))
            {
               // With a locked case ID, only the case whose entry ID equals it is kept; for
               // example, a lock to 42 with cases 41 and 42 yields a one-entry list holding case
               // 42, and no new-plan entry.
               continue;
            }
            options.add(entry);
         }
      }
      catch (SchedulerException ex)
      {
         Log.reportException("Failed to list cases for surgeon " + surgeonName,
                             ex);
         // After a failure the list still holds the new-plan entry when it was added, so the
         // result is not empty unless a case ID is locked.
         OVDialogFactory.showMessage(
                                     MainFrame.getFrame(),
                                     mResBundle
                                           .getString("Failed_list_scheduler_cases",
                                                      new I18NString[] { I18NString
                                                            .getI18NString(surgeonName) }),
                                     OVDialogType.ERROR);
      }

      return options;
   }

   /**************************************************************************
    * @see com.dranora.ortho.gui.saveoptions.SaveOption#getDefaultSchedulerCaseOption(java.lang.String)
    **************************************************************************
    */
   @Override
   public SchedulerEntryOption getDefaultSchedulerCaseOption(
                                                             String transferOption)
   {
      // No case is preselected, the same as the base class default.
      return null;
   }
}
