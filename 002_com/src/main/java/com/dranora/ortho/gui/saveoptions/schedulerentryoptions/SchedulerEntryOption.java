package com.dranora.ortho.gui.saveoptions.schedulerentryoptions;

import com.pellarix.integrations.scheduler.SchedulerCase;

public interface SchedulerEntryOption {
  /**
   * Get the name to display in the edit field and drop-down list
   *
   * @return The case name
   */
  public String getName();

  public String toString();

  /**
   * Options that do not refer to a case return null.
   */
  public String getID();

  public SchedulerCase getCase();

}
