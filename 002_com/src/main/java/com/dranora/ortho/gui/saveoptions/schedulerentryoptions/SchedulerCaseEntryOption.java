/*
 * Wraps one scheduler case as an entry option, labelling it with a localized text built from the
 * case ID and surgery date, and handing back that ID and the case itself.
 */
package com.dranora.ortho.gui.saveoptions.schedulerentryoptions;

import com.pellarix.integrations.scheduler.SchedulerCase;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class SchedulerCaseEntryOption extends SchedulerAbstractEntryOption {
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.saveoptions.schedulerentryoptions.ResBundle");

  SchedulerCase mCaseEntry = null;

  public SchedulerCaseEntryOption(SchedulerCase caseEntry) {
    super();
    mCaseEntry = caseEntry;
  }

  @Override
  public String getName() {
    // The Case_ID pattern gets the case ID as its first argument and the surgery date as its
    // second; a null case passed to the constructor makes this and getID throw
    // NullPointerException.
    String caseName = mResBundle.getString("Case_ID", new I18NString[] {I18NString.getI18NString(mCaseEntry.getID()),
                                           I18NString.getI18NString(mCaseEntry.getSurgeryDate())});
    return caseName;

  }

  @Override
  public String getID() {
    return mCaseEntry.getID();
  }

  @Override
  public SchedulerCase getCase() {
    return mCaseEntry;
  }
}
