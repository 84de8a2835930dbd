/*
 * Base for scheduler entry options: toString is fixed to return getName, so any list showing these
 * objects shows their display names, and getCase defaults to null.
 */
package com.dranora.ortho.gui.saveoptions.schedulerentryoptions;

import com.pellarix.integrations.scheduler.SchedulerCase;

public abstract class SchedulerAbstractEntryOption implements SchedulerEntryOption {
  @Override
  public final String toString() {
    return getName();
  }

  @Override
  public abstract String getName();

  @Override
  public abstract String getID();

  @Override
  public SchedulerCase getCase() {
    return null;
  }
}
