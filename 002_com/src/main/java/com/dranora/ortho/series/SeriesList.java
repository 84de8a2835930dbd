/*
 * Keeps the list of examinations found in a set of remote folders, each wrapped as a
 * SeriesListItem with an out-basket status. scan rebuilds the list from the given resources.
 * Previous items are kept, re-analysed or dropped depending on the folder's lock, ready, unsaved
 * and change state, and folders not yet listed are read as new ExaminationStorage objects. A
 * preference change, reported through prefsChanged, makes the next scan re-analyse the matched
 * items. During a scan the main frame is marked busy and the status bar can show progress.
 */
package com.dranora.ortho.series;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteAction;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceInformation;
import com.dranora.util.DebugUtils;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

/**
 * list of {@link ExaminationStorage} objects, also used for 'OutBasket' content
 */
public class SeriesList implements OVPreferences.OVPreferencesChangedListener {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");

    /**
     * Status values for an item: a new item starts as READY and markExported moves it to EXPORTED.
     */
    public static final int OUTBASKET_ITEM_READY = 0;
    public static final int OUTBASKET_ITEM_EXPORTED = 1;

    private List<SeriesListItem> mContents = new ArrayList<SeriesListItem>();
    /**
     * Set by prefsChanged and cleared after the first pass of the next scan.
     */
    private boolean mPrefChanged = false;


    public void prefsChanged() {
        mPrefChanged = true;
    }

    public void clear() {
        mContents.clear();
    }

    /**
     * Same as the three-argument scan, with archive extraction enabled.
     */
    public void scan(RemoteResource[] currInBasketResources, boolean updateStatusBar) {
        scan(currInBasketResources, true, updateStatusBar);
    }

    public void scan(RemoteResource[] currInBasketResources, boolean extractArchives, boolean updateStatusBar) {

        final JFrame frame = MainFrame.getFrame();
        try {
            TimePassing.addBusyComponent(frame);
            // With three resources the bar maximum is 4. The scan message takes step 1, and each
            // entry then reports its index plus one, so steps 1 to 3.
            if (updateStatusBar && currInBasketResources.length > 0) {
                MainFrame.getStatusBar().setStatusBarMaximum(currInBasketResources.length + 1);
                MainFrame.getStatusBar().setStatus(mResBundle.getString("status_scan"), 1);
            }

            // rebuild the previous list, keeping only exams whose resource is still listed
            List<ExaminationStorage> exams = new ArrayList<ExaminationStorage>();
            for (Iterator<SeriesListItem> examItt = mContents.iterator(); examItt.hasNext();) {
                SeriesListItem prevExam = examItt.next();
                RemoteResource prevExamRes = prevExam.getSeriesPath();

                // release pixel data of exams that are not the current series
                if (Series.getCurrentSeries().getStorage() != prevExam)
                    prevExam.clearPixels();

                boolean prevLock = prevExam.isLocked();
                // A previous item is kept only if a matching resource is found and that resource
                // is an exam folder. Items with no match, or whose folder is no longer an exam,
                // are dropped.
                for (int inBasketResN = 0; inBasketResN < currInBasketResources.length; inBasketResN++) {
                    if (prevExamRes.equals(currInBasketResources[inBasketResN])) {
                        currInBasketResources[inBasketResN].analyseFolderContents();
                        boolean curIsExam = currInBasketResources[inBasketResN].isExamFolder();
                        if (curIsExam) {
                            boolean curIsReady = currInBasketResources[inBasketResN].hasReady();
                            boolean curHasUnsaved = currInBasketResources[inBasketResN].hasUnsaved();
                            boolean curHasLock = currInBasketResources[inBasketResN].hasLock();

                            // A lock on either side or a preference change forces a re-read, and
                            // the item is kept only if it still reads OK.
                            if (prevLock || curHasLock || mPrefChanged) {
                                prevExam.reAnalyse();
                                if (prevExam.hasReadOK()) {
                                    exams.add(prevExam);
                                }
                            } else if (curIsReady || curHasUnsaved) {
                                if (mPrefChanged) {
                                    prevExam.reAnalyse();
                                }
                            } else {
                                // Otherwise the item is re-read only when hasChanged reports a
                                // different folder state or preferences changed, and it is kept if
                                // it reads OK.
                                if (prevExam.hasChanged(currInBasketResources[inBasketResN]) || mPrefChanged) {
                                    prevExam.reAnalyse();
                                }
                                if (prevExam.hasReadOK()) {
                                    exams.add(prevExam);
                                }
                            }
                        }
                        break; // matching current resource found and handled
                               // for the previous exam
                    }
                }
            }

            // Cleared here, so a preference change triggers only one round of re-analysis.
            mPrefChanged = false;

            // add new resources
            for (int inResN = 0; inResN < currInBasketResources.length; inResN++) {
                boolean present = false;
                // A resource already matched to a kept item only updates the status text, which
                // also keeps it from being read again as a new exam.
                for (Iterator<ExaminationStorage> examN = exams.iterator(); examN.hasNext();) {
                    ExaminationStorage prevExam = examN.next();

                    if (!currInBasketResources[inResN].equals(prevExam.getSeriesPath())) {
                        continue;
                    }

                    if (updateStatusBar) {
                        String statusText = mResBundle.getString("status_scan_entry", new I18NString[] { I18NString.getI18NString(inResN + 1), I18NString.getI18NString(currInBasketResources.length),
                                I18NString.getI18NString(prevExam.getExamName()) });
                        MainFrame.getStatusBar().setStatus(statusText, inResN + 1);
                    }

                    present = true;
                    break; // listed exam already present and
                    // updated
                }

                if (!present) {
                    try {
                        ExaminationStorage newExam = new ExaminationStorage(currInBasketResources[inResN],
                                                           extractArchives);

                        if (updateStatusBar) {
                            String statusText = mResBundle.getString("status_scan_entry", new I18NString[] { I18NString.getI18NString(inResN + 1), I18NString.getI18NString(currInBasketResources.length),
                                    I18NString.getI18NString(newExam.getExamName()) });
                            MainFrame.getStatusBar().setStatus(statusText, inResN + 1);
                        }

                        RemoteResource res = newExam.getSeriesPath();
                        //ignore invalid series, if configured to not read DICOM, ignore exam also if it is currently unsaved (folder has SAVED file) or ready
                        if((newExam.isValid() || (!extractArchives && newExam.isDicom())) && !RemoteAction.ACTION_FILE_READY.exists(res) && !RemoteAction.ACTION_FILE_UNSAVED.exists(res)){
                            if (newExam.hasReadOK()) {
                                exams.add(newExam);
                            }
                        }

                    } catch (Exception ex) {
                        Log.reportException("Could not read Examination from " + currInBasketResources[inResN] +
                            " because an exception was thrown:\n", ex);
                    }
                }
            }

            // Every kept exam, including previous items, is wrapped in a new SeriesListItem. Its
            // status therefore returns to OUTBASKET_ITEM_READY and its folder information is
            // captured again.
            mContents.clear();
            for (Iterator<ExaminationStorage> i=exams.iterator(); i.hasNext();) {
                ExaminationStorage exam = (i.next());
                SeriesListItem item = new SeriesListItem(exam);
                mContents.add(item);
            }

        } catch (Exception e) {
            // Any exception escaping the scan is logged, not rethrown. If it occurs before the
            // rebuild, mContents keeps its previous items.
            Log.reportException("Could not scan the series list because an exception was thrown:\n", e);
        } finally {
            // The busy marker is removed and the status bar reset whether or not the scan
            // succeeded.
            TimePassing.removeBusyComponent(frame);
            if (updateStatusBar)
                MainFrame.getStatusBar().reset2Idle();
        }
    }

    public Iterator<SeriesListItem> iterator() {
        return mContents.iterator();
    }

    public List<SeriesListItem> getContents() {
        // Returns the live list, so changes made by the caller alter this list.
        return mContents;
    }

    public void dumpContent(PrintStream out) {
        out.println("SeriesList has " + mContents.size() + " items. Content:");
        for (Iterator<SeriesListItem> i = iterator(); i.hasNext();)
            out.println("   " + i.next().toString());
    }


    public static class SeriesListItem extends ExaminationStorage {
        private int mStatus;
        private RemoteResourceInformation mLastFolderInfo;
        /**
         * The wrapped storage; reAnalyse reads its series path to refresh mLastFolderInfo.
         */
        private final ExaminationStorage mExamStore;

        public SeriesListItem(ExaminationStorage ser) {
            super(ser);
            mExamStore = ser;
            mStatus = OUTBASKET_ITEM_READY;
            // Folder information at wrap time, the baseline against which hasChanged compares
            // modification times.
            mLastFolderInfo = ser.getSeriesPath().getInformation();
        }

        public void markExported() {
            mStatus = OUTBASKET_ITEM_EXPORTED;
        }

        public int getStatus() {
            return mStatus;
        }

        /**
         * Reports a change when the commit or save flag differs from this item's archive or save
         * state. It also does so when a DICOM report is present in a folder that is neither
         * archive nor save, or when the modification time differs from the remembered one.
         */
        public boolean hasChanged(RemoteResource folderToCheck) {
            boolean hasChanged = false;
            boolean curArchive = folderToCheck.hasCommit();
            boolean curSave = folderToCheck.hasSave();
            boolean curDcmReport = folderToCheck.hasDcmReport();
            RemoteResourceInformation currInfo = folderToCheck.getInformation();
            if ((curArchive != isArchive()) || (curSave != isSave()) || (!isArchive() && !isSave() && curDcmReport) || (currInfo.getModificationLong() != mLastFolderInfo
                .getModificationLong())) {

                hasChanged = true;
            }

            return hasChanged;
        }

        /**
         * Re-reads the examination and remembers the current folder information for {@link #hasChanged}.
         */
        public void reAnalyse() {
            super.reAnalyse();
            mLastFolderInfo = mExamStore.getSeriesPath().getInformation();
        }

    }


}
