/*
 * Keeps the ordered list of ProcedureData entries for an examination, along with a current entry
 * that falls back to the first entry when none is chosen. Adding an entry also places templates
 * for each of its prostheses on every view of the current series that has an X-ray frame, while
 * deleting or clearing disposes entries. The list is written to and read back from the object
 * archive one ProcedureData record at a time. restoreToAction then restores each entry and turns
 * the faulty or changed prostheses they report into an exception or a user message.
 */
package com.dranora.ortho.series;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.archive.RestoreException;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisList;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * contains the ProcedureData objects that provides information about the selections done by a user
 * to a list of prostheses. Implicit the list also contains the prostheses.
 */
public class ProcedureList implements DranoRaArchivable {
    /**
     * Supplies the localized template_error and template_has_changed texts used by
     * restoreToAction.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");
    /**
     * Current selection. It stays null until it is set or until getCurrentProcedureData falls back
     * to the first entry, and it returns to null when that entry is deleted or the list is cleared
     * or disposed.
     */
    private ProcedureData mCurrentProcedureData = null;
 
    /**
     * Entries in insertion or archive order. Duplicates are allowed, since addProcedureData only
     * logs them.
     */
    private final List<ProcedureData> mProcedureData = new ArrayList<ProcedureData>();

    /**
     * Returns true only when the argument differs from the current entry and is in the list.
     * Otherwise the selection is left unchanged and false is returned, so an entry not yet added
     * cannot become current.
     */
    public boolean setCurrentProcedureData(ProcedureData procedureData) {
        
        boolean changed = false;
        if ((mCurrentProcedureData != procedureData) && mProcedureData.contains(procedureData)) {
            mCurrentProcedureData = procedureData;
            changed = true;
        }
        return changed;
    }

    /**
     * Lazily picks the first entry when nothing is selected. With an empty list it returns null
     * instead of calling getFirstProcedureData, which would throw.
     */
    public ProcedureData getCurrentProcedureData() {
        if (mCurrentProcedureData == null && !mProcedureData.isEmpty()) {
            mCurrentProcedureData = getFirstProcedureData();
        }
        return mCurrentProcedureData;
    }

    /**
     * A duplicate is logged but still appended, so the same entry can appear twice. Templates are
     * only made when the entry has at least one prosthesis.
     */
    public void addProcedureData(ProcedureData ps) {
        if (mProcedureData.contains(ps)) {
            DebugUtils.println("ProcedureList.addProcedureData() addition of a duplicate ProcedureData! "+ps);
        }
        mProcedureData.add(ps);

        if (ps.getProsthesisList().size() > 0) {
            // Templates go to the views of the current series, not to a series held by this list.
            Series series = Series.getCurrentSeries();
            TemplatingViewList viewList = series.getViewList();
            for (int viewCount = 0, numViews=viewList.size(); viewCount < numViews; viewCount++) {

                TemplatingView view = viewList.get(viewCount);
                // Views with no X-ray frame get no templates and are not redrawn.
                if (view == null || view.getXRayFrame() == null) {
                    continue;
                }
                // add the templates to the views
                DrawingModel model = view.getDrawingModel();

                // for each prosthesis
                for (Iterator<Prosthesis> prosthesisItt=ps.getProsthesisList().iterator(); prosthesisItt.hasNext();) {
                    List<ProsthesisTemplate> templatesToAdd = prosthesisItt.next().makeAllTemplates(view);
                    // add each figure
                    for (Iterator<ProsthesisTemplate> templateItt=templatesToAdd.iterator(); templateItt.hasNext();) {
                        ProsthesisTemplate template = templateItt.next();
                        model.addOverlay(DrawingLayerID.TEMPLATING_ID, template);
                        // Overlays are always placed in the templating layer. Only when the view
                        // is showing that layer are they also positioned as movable.
                        if (view.getLayerID() == DrawingLayerID.TEMPLATING_ID) {
                            // we are in the templating layer, so make sure they are movable
                            template.positionFigureFromWizard(true);
                        }
                    }
                }
                // Each view is redrawn once, after the templates of all prostheses of the entry
                // have been added.
                view.updateDisplay(true);
            }
        }
    }


    /**
     * Returns the template side for all defined procedureData objects in a given examination.
     *
     * @return the template laterality currently valid
     */
    public MeasurementLaterality[] getCurrentTemplateSide() {
        Iterator<ProcedureData> procedureDataItt = mProcedureData.iterator();
        // Collects the distinct lateralities derived from each entry's procedure laterality and
        // body laterality; the set drops repeats.
        Set<MeasurementLaterality> measurementLats = new HashSet<MeasurementLaterality>();
        while (procedureDataItt.hasNext()) {
            ProcedureData pd = procedureDataItt.next();
            measurementLats.add(MeasurementLaterality.getMeasurementLaterality(pd.getUserSelection().getProcedureLaterality(), pd.getBodyLaterality()));
        }
        MeasurementLaterality[] laterality = null;
        // One distinct value gives its singleton array, and exactly LEFT and RIGHT give the shared
        // LEFT_AND_RIGHT array. For example, three entries that are LEFT, RIGHT and LEFT reduce to
        // two values and yield LEFT_AND_RIGHT.
        if (measurementLats.size() == 1) {
            laterality = measurementLats.iterator().next().getSingletonArray();
        } else if ((measurementLats.size() == 2) &&
                   measurementLats.contains(MeasurementLaterality.LEFT) &&
                   measurementLats.contains(MeasurementLaterality.RIGHT)) {
            laterality = MeasurementLaterality.LEFT_AND_RIGHT;
        }
        // Any other mix falls through to a plain array built from the set, whose order follows
        // HashSet iteration. An empty list also lands here and gives a zero-length array, never
        // null.
        if (laterality == null) {
            laterality = new MeasurementLaterality[measurementLats.size()];
            laterality = measurementLats.toArray(laterality);
        }
        return laterality;
    }
    
    /**
     * Returns the first entry in list order whose prosthesis list contains the prosthesis, or null
     * if none does.
     */
    public ProcedureData getProcedureDataForProsthesis(Prosthesis prosthesis) {
        ProcedureData procedureData = null;
        
        for (Iterator<ProcedureData> i=mProcedureData.iterator(); i.hasNext();) {
            final ProcedureData pd = i.next();
            if (pd.getProsthesisList().contains(prosthesis)) {
                procedureData = pd;
                break;
            }
        }
        
        return procedureData;
    }

    /**
     * An entry that is not in the list is logged and still disposed. The selection is dropped only
     * when the removed entry was current, so the next getCurrentProcedureData call falls back to
     * the first remaining entry.
     */
    public void deleteProcedureData(ProcedureData ps) {
        if (!mProcedureData.contains(ps)) {
            DebugUtils.println("ProcedureList.deleteProcedureData() ProcedureData is not in list! "+ps);
        }
        if (mProcedureData.remove(ps)) {
            if (ps == mCurrentProcedureData) {
                mCurrentProcedureData = null;
            }
        }
        DisposeUtils.dispose(ps);
    }

    public boolean contains(ProcedureData procedureData) {
        return mProcedureData.contains(procedureData);
    }

    public Iterator<ProcedureData> iterator() {
        return mProcedureData.iterator();
    }

    public int size() {
        return mProcedureData.size();
    }

    public boolean isEmpty() {
        return mProcedureData.isEmpty();
    }

    /**
     * Calls clear on every entry instead of disposing it, then empties the list and the selection.
     * Compare clear, which disposes each entry.
     */
    public void dispose() {

        if (mProcedureData != null) {
            for (Iterator<ProcedureData> i=mProcedureData.iterator(); i.hasNext();) {
                final ProcedureData pd = i.next();
                pd.clear();
            }
            mProcedureData.clear();
        }
        mCurrentProcedureData = null;

    }

    public void clear() {

        // The list and selection are emptied first and the entries are then disposed from this
        // copy, so mProcedureData is already empty when each dispose runs.
        List<ProcedureData> copiedProcedureData = new ArrayList<ProcedureData>(mProcedureData);
        mProcedureData.clear();
        mCurrentProcedureData = null;

        for (Iterator<ProcedureData> i=copiedProcedureData.iterator(); i.hasNext();) {
            final ProcedureData pd = i.next();
            DisposeUtils.dispose(pd);
        }

    }

    /**
     * Returns a read-only view that still reflects later additions and removals.
     */
    public List<ProcedureData> getProcedureData() {
        return Collections.unmodifiableList(mProcedureData);
    }

    /**
     * Precondition: the list must not be empty, otherwise Iterator.next throws
     * NoSuchElementException.
     */
    public ProcedureData getFirstProcedureData() {
        Iterator<ProcedureData>i = mProcedureData.iterator(); 
        return i.next();
    }

    /**
     * Writes this list under PROCEDURE_LIST_ARC. Its entries are written by saveObjectArchiveData.
     */
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        save.writeComplexObject(this, PROCEDURE_LIST_ARC);
    }



    public void saveObjectArchiveData(ObjectArchiveStream save)
        throws IOException, ClassNotFoundException {

        // Each entry is written in list order under PROCEDURE_DATA_ARC, the tag that
        // restoreObjectArchiveData reads back.
        for (Iterator<ProcedureData> i=mProcedureData.iterator(); i.hasNext();) {
            final ProcedureData pd = i.next();
            save.writeComplexObject(pd, PROCEDURE_DATA_ARC);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException,
        ClassNotFoundException, IOException {

        // Handles one archived child at a time by its class ID. PROCEDURE_DATA_ARC records are
        // restored into fresh ProcedureData objects, and anything else is skipped.
        switch (restore.getClassID()) {

            case PROCEDURE_DATA_ARC: {
                ProcedureData pd = restore.restoreObjectReference(new ProcedureData());
                // Appends directly instead of going through addProcedureData, so no duplicate
                // check runs and no templates are placed on views at this point.
                mProcedureData.add(pd);
                break;
            }

            default:
                restore.skipObject();
                break;
        }

    }

    public void restoreToAction(final Object o) {

        // grab all of the prostheses
        List faultyProsthesis = new ArrayList();
        List changedProsthesis = new ArrayList();
        // Each entry is restored first, then its faulty and changed prosthesis messages are
        // gathered across all entries.
        for (Iterator<ProcedureData> setItt=this.iterator(); setItt.hasNext();) {
            ProcedureData pd = setItt.next();
            pd.restoreToAction(o);
            faultyProsthesis.addAll(pd.getFaultyProstheses());
            changedProsthesis.addAll(pd.getChangedProstheses());
        }
        // format the 'faulty' list for user / error report
        if (!faultyProsthesis.isEmpty()) {
            //output a formatted list of prosthesis that have issues
            StringBuilder outputDialogSB = new StringBuilder();
            StringBuilder outputLogSB = new StringBuilder();
            for (Iterator i=faultyProsthesis.iterator(); i.hasNext();) {

                ProsthesisList.ProsthesisLoadingMessage info = (ProsthesisList.ProsthesisLoadingMessage)i.next();
                // Newlines separate entries only after the first. Dialog lines get a '  - '
                // bullet, while the log gets the plain log messages.
                if (outputLogSB.length() > 0) {
                    outputDialogSB.append('\n');
                    outputLogSB.append('\n');
                }
                outputDialogSB.append("  - ");
                outputDialogSB.append(info.getDisplayMessage());

                outputLogSB.append(info.getLogMessage());
            }
            // log and throw the exception
            String logMessage = "Error while trying to creating WIP ProsthesisList with:\n" + outputLogSB;
            String displayMessage = mResBundle.getString("template_error", I18NString.getI18NString(outputDialogSB.toString()));
            throw new RestoreException(logMessage, displayMessage, true);
        }
        // format the 'changed' list for user
        if (!changedProsthesis.isEmpty()) {
            //output a formatted list of prosthesis that are different
            StringBuilder outputDialogSB = new StringBuilder();
            for (Iterator i=changedProsthesis.iterator(); i.hasNext();) {
                ProsthesisList.ProsthesisLoadingMessage info = (ProsthesisList.ProsthesisLoadingMessage)i.next();
                if (outputDialogSB.length() > 0) {
                    outputDialogSB.append('\n');
                }
                outputDialogSB.append("  ");
                outputDialogSB.append(info.getDisplayMessage());
            }
            // alert the user
            String message = mResBundle.getString("template_has_changed", I18NString.getI18NString(outputDialogSB.toString()));
            // Changed prostheses do not stop the restore; the user is only told, through an error
            // dialog.
            OVDialogFactory.showMessage(message, OVDialogType.ERROR);
        }

    }

}
