// Stand-in for the maker's scheduler client library (its server can't be had): the plan of one
// examination, saved against a case as plan.properties in the case's plans folder.
package com.pellarix.integrations.scheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

public class SchedulerPlanningEntry
{
    private final Scheduler mScheduler;
    private final SchedulerSurgeon mSurgeon;
    private final Properties mPlan = new Properties();
    private File mFolder;

    SchedulerPlanningEntry(Scheduler scheduler, String examID, String examName, SchedulerSurgeon surgeon)
    {
        mScheduler = scheduler;
        mSurgeon = surgeon;
        mPlan.setProperty("examID", examID);
        mPlan.setProperty("examName", examName == null ? "" : examName);
        mPlan.setProperty("surgeonID", surgeon.getID());
    }

    /** The name parts (family, given, middle, prefix, suffix) and the patient ID. */
    public void addPatientDetails(String family, String given, String middle, String prefix, String suffix, String id)
    {
        mPlan.setProperty("patientName", family + "^" + given + "^" + middle + "^" + prefix + "^" + suffix);
        mPlan.setProperty("patientID", id);
    }

    public void addParts(Map<String, SchedulerPart> parts)
    {
        int i = 0;
        for (SchedulerPart part : parts.values())
        {
            mPlan.setProperty("part." + (i++), part.describe());
        }
    }

    public void addBodySide(SchedulerBodySide side)
    {
        mPlan.setProperty("bodySide", side.name());
    }

    public void addNote(String note)
    {
        mPlan.setProperty("note", note == null ? "" : note);
    }

    /** Saves the plan against the case; a null case makes a new case for the surgeon. */
    public void savePlanningEntry(SchedulerCase sCase) throws SchedulerException
    {
        SchedulerCase target = sCase != null ? sCase : mScheduler.createCase(mSurgeon);
        mFolder = new File(mScheduler.caseFolder(target), "plans" + File.separator + mPlan.getProperty("examID"));
        mFolder.mkdirs();
        mPlan.setProperty("caseID", target.getID());
        try (OutputStream out = new FileOutputStream(new File(mFolder, "plan.properties")))
        {
            mPlan.store(out, "Planning entry");
        }
        catch (IOException ex)
        {
            throw new SchedulerException("Cannot save plan " + mPlan.getProperty("examID"), ex);
        }
    }

    /** Where the saved plan lies; null before it is saved. */
    File getFolder()
    {
        return mFolder;
    }
}
