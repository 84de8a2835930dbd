package com.dranora.ortho.gui.saveoptions;

import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for save options that are not schedulers. Each default here means no scheduler and no
 * default transfer, and subclasses override only what applies to them.
 */
public abstract class AbstractSaveOption implements SaveOption
{
   /**************************************************************************
    * Get the save option name - for UI
    * @return the name
    **************************************************************************
    */
   @Override
   public final String toString()
   {
      // This is final, so the label shown for any option is always getName(). A subclass cannot
      // give its list entry different text.
      return getName();
   }

   /**************************************************************************
    * Get the default transfer option
    * (Default behaviour = none)
    * @return the transfer option name
    **************************************************************************
    */
   public String getDefaultTransferOption() { return null; }

   /**************************************************************************
    * Is this a scheduler option
    * (Default behaviour = no)
    * @return true if so
    **************************************************************************
    */
   public boolean isScheduler() { return false; }

   /**************************************************************************
    * Get the scheduler case options
    * (Default behaviour = none - not a scheduler)
    * @return the options
    **************************************************************************
    */
   public List<SchedulerEntryOption> getSchedulerCaseOptions(
                                                             final String transferOption)
   {
      // Returns a new mutable list on each call, so callers can add to it without affecting any
      // other option.
      return new ArrayList<SchedulerEntryOption>();
   }

   /**************************************************************************
    * Get the scheduler default option
    * (Default behaviour = none - not a scheduler)
    * @param transferOption - whom we're sending to 
    * @return the option
    **************************************************************************
    */
   public SchedulerEntryOption getDefaultSchedulerCaseOption(
                                                             String transferOption)
   {
      return null;
   }
}
