package com.dranora.ortho.gui.saveoptions;

import com.dranora.ortho.gui.saveoptions.schedulerentryoptions.SchedulerEntryOption;
import com.dranora.ortho.series.Series;

import java.util.List;

/******************************************************************************
 * A description of a save option - local only, users, scheduler
 ******************************************************************************
 */
public interface SaveOption
{
   /**************************************************************************
    * Get the save option name - for UI
    * @return the name
    **************************************************************************
    */
   String getName();

   /**************************************************************************
    * Get the save option name - for UI
    * @return the name
    **************************************************************************
    */
   String toString();

   /**************************************************************************
    * Perform this action
    * @param transferOption - the transfer location to save to
    * @param schedulerAction - the action for the scheduler
    * @param series - the series to save
    * @param transferNotes - user transfer notes
    * @return true if successfully saved
    **************************************************************************
    */
   boolean perform(
                   final String transferOption,
                   final SchedulerEntryOption schedulerAction,
                   final Series series,
                   final String transferNotes);

   /**************************************************************************
    * Get the list of transfer options for this option (empty if not valid)
    * @return a list of transfer options
    **************************************************************************
    */
   List<String> getTransferOptions();

   /**************************************************************************
    * Get the default transfer option associated with this option
    * @return the transfer option name
    **************************************************************************
    */
   String getDefaultTransferOption();

   /**************************************************************************
    * Get the scheduler case options
    * @param transferOption - whom we're sending to 
    * @return the options
    **************************************************************************
    */
   List<SchedulerEntryOption> getSchedulerCaseOptions(
                                                      final String transferOption);

   /**************************************************************************
    * Get the scheduler default option
    * @param transferOption - whom we're sending to 
    * @return the option
    **************************************************************************
    */
   SchedulerEntryOption getDefaultSchedulerCaseOption(
                                                      final String transferOption);

   /**************************************************************************
    * Is this a scheduler option
    * @return true if so
    **************************************************************************
    */
   boolean isScheduler();
}
