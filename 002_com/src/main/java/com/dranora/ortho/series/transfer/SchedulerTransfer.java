/*
 * Turns a series into a planning entry in an external scheduler and uploads the series folder's
 * files to it. doTransfer gathers the exam ID and name, the part numbers of the current view's
 * templates, the patient's name and ID, a single body side derived from all procedures, and a
 * note, saves the entry against the chosen case, then uploads. Reports and images are saved as
 * JPG, and deletion of the local copy is requested only after both the save and the upload
 * succeeded.
 */
package com.dranora.ortho.series.transfer;

import com.pellarix.integrations.scheduler.Scheduler;
import com.pellarix.integrations.scheduler.SchedulerBodySide;
import com.pellarix.integrations.scheduler.SchedulerCase;
import com.pellarix.integrations.scheduler.SchedulerException;
import com.pellarix.integrations.scheduler.SchedulerPart;
import com.pellarix.integrations.scheduler.SchedulerPlanningEntry;
import com.pellarix.integrations.scheduler.SchedulerSurgeon;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.ortho.env.dataexport.ProsthesisReportData;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.TemplateList;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.ProcedureList;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class SchedulerTransfer extends SeriesTransfer
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.transfer.ResBundle");
    
    private Scheduler       mScheduler;
    private SchedulerSurgeon   mSurgeon;
    private SchedulerCase   mCase;
    private String          mNotes;
    private boolean         mUploadImages;
    /**
     * Read by deleteSeriesOnCompletion and reset at the start of each doTransfer.
     */
    private boolean         mTransferOK = false;
    
    public SchedulerTransfer(Scheduler scheduler, SchedulerSurgeon surgeon, SchedulerCase sCase, String schedulerNotes, boolean uploadImages)
    {
        mScheduler = scheduler;
        mSurgeon   = surgeon;
        mCase      = sCase;
        mNotes     = schedulerNotes;
        // Passed unchanged to uploadPlannerFiles as its image flag.
        mUploadImages = uploadImages;
    }
    
    public String getTransferMessage()
    {
        return mResBundle.getString("Scheduler_Dialog_Message");
    }
    
    public boolean isEnabled()
    {
        // Always enabled; no field of this object is checked.
        return true;
    }

    public void doTransfer(Series series) throws TransferFailedException
    {
        mTransferOK = false;
        try
        {
            SchedulerPlanningEntry entry = mScheduler.createPlanningEntry(
                series.getExamID(), 
                series.getExamName(),
                mSurgeon);

            entry.addParts(getParts(series.getCurrentView()));
            setupPatientInfo(entry, series.getPatient());   
            entry.addBodySide(getLaterality(series.getProcedureList()));
            entry.addNote(mNotes);

            // Saved before the upload, which is handed the same entry.
            entry.savePlanningEntry(mCase);

            mScheduler.uploadPlannerFiles(
                entry, 
                new File(series.getStorage().getSeriesPath().getFile()), 
                mUploadImages);
            
            // Reached only when no step, the upload included, threw a SchedulerException.
            mTransferOK = true;
        }
        catch (SchedulerException ex)
        {
            // Any scheduler failure, whichever step it came from, gives the same user message
            // naming the exam ID.
            String message = mResBundle.getString("failed_transfer", I18NString.getI18NString(series.getExamID()));
            throw new TransferFailedException(
                "SchedulerTransfer.doTransfer() Failed to Save Scheduler Plan",
                I18NString.getI18NString(message));
        }
    }

    public SaveType getReportSaveType(RemoteResource folder)
    {
        return DataTransfer.SAVE_JPG;
    }

    public SaveType getImageSaveType(RemoteResource folder)
    {
        return DataTransfer.SAVE_JPG;
    }

    public boolean deleteSeriesOnCompletion(Series ser)
    {
        return mTransferOK;
    }

    public boolean renameSeriesOnCompletion(Series ser)
    {
        return false;
    }

    private void setupPatientInfo(SchedulerPlanningEntry entry, PatientDetails details)
    {
        // With no details, five empty name parts and the ID "0" are sent; with details but no
        // DICOM name, the name parts are empty and the real ID is kept.
        if (details != null)
        {
            PersonName name = details.getDicomName();
            if (name == null)
            {
                entry.addPatientDetails("", "", "", "", "", details.getID());                
            }
            else
            {
                // Name components 0 to 4 are passed in order as the five name arguments.
                entry.addPatientDetails(
                    name.getComponent(0), 
                    name.getComponent(1), 
                    name.getComponent(2), 
                    name.getComponent(3), 
                    name.getComponent(4), 
                    details.getID());
            }
        }
        else
            entry.addPatientDetails("", "", "", "", "", "0");
    }

    /**
     * Collects one SchedulerPart per distinct part number across all templates of the view, keyed
     * and sorted by part number; a null view or template list gives an empty map.
     */
    private Map<String,SchedulerPart> getParts(TemplatingView tView)
    {
        ProsthesisReportData reportData;
        String description;
        TreeSet partNumbers;
        SchedulerPart part;
        TreeMap<String, SchedulerPart> partMap = new TreeMap<String, SchedulerPart>();

        if (tView != null)
        {
            TemplateList templateList = tView.getTemplateList();
            if (templateList != null)
            {
                Iterator it = templateList.iterator();
                while (it.hasNext())
                {
                    ProsthesisTemplate template = (ProsthesisTemplate)it.next();
                    reportData = new ProsthesisReportData(template.getProsthesis());

                    // The description is built per template but used only when a part number is
                    // first seen, so a part shared by two templates keeps the first template's
                    // description.
                    description = 
                        reportData.getManufacturer() + 
                        " " + reportData.getProsthesis() + 
                        " " + reportData.getProsthesisType() + 
                        " " + reportData.getSelectionDetails();

                    partNumbers = reportData.getPartNumberList();
                    Iterator i = partNumbers.iterator();
                    while (i.hasNext())
                    {
                        String partNum = (String)i.next();
                        // A part number already in the map only raises its quantity: two templates
                        // both listing part "A1" give one "A1" entry incremented once from its
                        // starting quantity.
                        if (partMap.containsKey(partNum))
                        {
                            part = partMap.get(partNum);
                            part.incrementQuantity();
                        }
                        else
                        {
                            // Empty part numbers are never added.
                            if (partNum != null && partNum.length() > 0)
                            {
                                part = new SchedulerPart(partNum, description);
                                partMap.put(partNum, part);
                            }
                        }
                    }
                }
            }
        }
        return partMap;
    }


    /**
     * Gives a body side only when the procedures agree on one laterality.
     */
    private SchedulerBodySide getLaterality(ProcedureList procedures)
    {
        ProcedureData pData;
        SchedulerBodySide bodySide       = SchedulerBodySide.UNKNOWN;
        ProcedureLaterality laterality   = ProcedureLaterality.NOT_SET;
        ProcedureLaterality pLaterality  = ProcedureLaterality.NOT_SET;

        if (procedures != null)
        {
            Iterator itp = procedures.iterator();
            while (itp.hasNext())
            {
                pData = (ProcedureData)itp.next();
                // While no reference is held, each procedure's value becomes the reference, so
                // leading NOT_SET procedures are passed over; once set, the first procedure that
                // differs resets it to NOT_SET and ends the loop. LEFT, LEFT gives LEFT; NOT_SET,
                // RIGHT gives RIGHT; LEFT, RIGHT and LEFT, NOT_SET both give NOT_SET.
                if (laterality == ProcedureLaterality.NOT_SET)
                {
                    pLaterality = pData.getProcedureLaterality();
                    laterality = pLaterality;
                }
                else
                {
                    if (pData.getProcedureLaterality() != laterality)
                    {
                        laterality = ProcedureLaterality.NOT_SET;
                        break;
                    }
                }
            }
        }

        // CENTRAL maps to BILATERAL; NOT_SET and any other laterality leave UNKNOWN, as does a
        // null or empty list.
        if (laterality == ProcedureLaterality.LEFT)
            bodySide = SchedulerBodySide.LEFT_SIDE;
        else if(laterality == ProcedureLaterality.RIGHT)
            bodySide = SchedulerBodySide.RIGHT_SIDE;
        else if (laterality == ProcedureLaterality.CENTRAL)
            bodySide = SchedulerBodySide.BILATERAL;

        return bodySide;
    }


} // End SchedulerTransfer
