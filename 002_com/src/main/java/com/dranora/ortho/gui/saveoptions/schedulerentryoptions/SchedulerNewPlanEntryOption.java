/*
 * Entry option for saving with no scheduler case: its label is the localized No_Case text, and
 * both its ID and, through the base class, its case are null.
 */
package com.dranora.ortho.gui.saveoptions.schedulerentryoptions;

import com.dranora.ortho.env.lang.OVResourceBundle;

public class SchedulerNewPlanEntryOption extends SchedulerAbstractEntryOption {


  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.saveoptions.schedulerentryoptions.ResBundle");

  public SchedulerNewPlanEntryOption() {
    super();
  }

  @Override
  public String getName() {

    return mResBundle.getString("No_Case");
  }

  @Override
  public String getID() {
    return null;
  }
}
