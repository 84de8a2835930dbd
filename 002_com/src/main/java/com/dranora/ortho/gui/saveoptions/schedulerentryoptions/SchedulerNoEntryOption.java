/*
 * Entry option labelled with the localized Not_Applicable text, with a null ID.
 */
package com.dranora.ortho.gui.saveoptions.schedulerentryoptions;

import com.pellarix.integrations.scheduler.SchedulerCase;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class SchedulerNoEntryOption extends SchedulerAbstractEntryOption {


  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.saveoptions.schedulerentryoptions.ResBundle");

  public SchedulerNoEntryOption() {
    super();
  }

  @Override
  public String getName() {

    return mResBundle.getString("Not_Applicable");
  }

  @Override
  public String getID() {
    return null;
  }

  @Override
  public SchedulerCase getCase() {
    // Unlike the other entry options, which return a case or null, this one throws, so callers
    // must check for this type before asking it for a case.
    throw new UnsupportedOperationException("Not supported.");
  }
}
