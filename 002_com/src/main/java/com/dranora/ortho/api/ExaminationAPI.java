/*
 * Opens an examination for the host API and reacts to run-control requests from outside.
 * openExamination picks its storage from the given file list, a DICOM service's first imported
 * folder, or the first exam folder in the in-basket. Archived or saved storage is restored on the
 * Swing event thread before it is attached to the current series, and then the new-series action
 * starts integration. When a single folder is opened with timer checks on, a RemoteActionMonitor
 * calls the remote action methods, and each of these asks the current series for a forced stop.
 * The class also holds the series numbers for new images and reports.
 */
package com.dranora.ortho.api;

import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteActionMonitor;
import com.dranora.ortho.remoteservices.RemoteActionMonitorInterface;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Opens examinations for the API and handles external run control actions.
 */

public class ExaminationAPI implements RemoteActionMonitorInterface {

    ///////////////////////////////////////////////////////
    // Examination Related stuff
    ///////////////////////////////////////////////////////

    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.api.ResBundle");

    // An action monitor to handle external run control, e.g. End Exam
    private RemoteActionMonitor mActionMonitor;
    /**
     * -1 until the host sets a number.
     */
    private transient int mNewImageSeriesNumber = -1;
    /**
     * -1 means no separate report series, so the getter falls back to the image series number.
     */
    private transient int mNewReportSeriesNumber = -1;

    /**
       Sets the Series number for new images created
     */
    public void setNewImageSeriesNumber(int serNum) {
        mNewImageSeriesNumber = serNum;
    }

    /**
      Sets the series number of the report series (may be -1)
     */
    public void setNewReportSeriesNumber(int serNum) {
        mNewReportSeriesNumber = serNum;
    }

    /**
       Returns the New Image Number
     */
    public int getNewImageSeriesNumber() {
        return mNewImageSeriesNumber;
    }

    /**
      Returns the New Report Series Number
     */
    public int getNewReportSeriesNumber() {
        // Example: with image 5 and report -1 it returns 5. With report 7 it returns 7, unless
        // single-series mode is forced, which gives 5.
        if (OVFeatureManager.getForceSingleSeries() || (mNewReportSeriesNumber == -1)) {
            return mNewImageSeriesNumber;
        }
        return mNewReportSeriesNumber;
    }

    /**
     * openExamination method
     */
    public void openExamination(List files) {
        ExaminationStorage storage = null;

        // With no files from the host, an examination has to be found instead.
        if ((files == null) || files.isEmpty()) {
        	RemoteResource exam = null;
            // A non-null retrieve string selects the DICOM service over the in-basket search.
            if (OVDicomServiceUtils.getOVDicomServices().getDicomRetrieveString() != null ) {
                // get something from the service
                exam = OVDicomServiceUtils.getOVDicomServices().getFirstImportedFolder();
            } else {
                // the old way
                exam = findFirstExaminationFolder();
            }
            // If neither source finds an exam, storage stays null and the error branch at the end
            // quits.
            if (exam != null) {
                storage = new ExaminationStorage(exam);
                DebugUtils.println(DranoRaDebugControl.PATHS, "ExaminationAPI.openExamination() storage (first folder)="+storage.getSeriesPath());
            }
        } else {
            // The cast requires that list entries are File objects; any other type throws
            // ClassCastException.
            File first = (File)files.get(0);
            DebugUtils.println(DranoRaDebugControl.PATHS, "ExaminationAPI.openExamination() firstFile="+first.getPath());
            // several files or a single file give a file based storage, a single folder an exam folder
            if (files.size() > 1 || first.isFile()) {
                // Reached for several entries or for a single plain file, and builds storage from
                // every entry in the list.
                storage = ExaminationStorage.createStorage(files.iterator());
                DebugUtils.println(
                    DranoRaDebugControl.PATHS,
                    "ExaminationAPI.openExamination() storage (files)="
                        + storage.getSeriesPath());
            } else {
                try {
                    RemoteResource remR = new RemoteResourceFile(first);
                    // A folder that is not an exam folder leaves storage null, though the monitor
                    // below can still start for it.
                    if (remR.isExamFolder()) {
                        storage = new ExaminationStorage(remR);
                        DebugUtils.println(
                            DranoRaDebugControl.PATHS,
                            "ExaminationAPI.openExamination() storage (folder)="
                                + storage.getSeriesPath());
                    }
                    // Monitoring starts only on this single-folder path; its callbacks are the
                    // remote action methods below.
                    if (OVFeatureManager.doRemoteActionChecksOnTimer()) {
                        mActionMonitor = new RemoteActionMonitor(this, remR, OVFeatureManager.getRemoteActionCheckTime());
                        mActionMonitor.start();
                    }
                } catch (MalformedURLException ex) {
                    // After this, storage stays null and leads to the no-image-data error.
                    Log.reportException("ExaminationAPI.openExamination() Malformed URL =", ex);
                }
            }
        }

        if (storage != null) {
            if (storage.isArchive() || storage.isSave()) {
              // Final copy so the anonymous Runnable can capture it.
              final ExaminationStorage restoreStorage = storage;
              Runnable restoreInEDT = new Runnable() {
                public void run() {
                   restoreStorage.restoreArchive();
                }
              };

              // invokeAndWait may not be called from the event thread itself, so there the restore
              // runs directly.
              if (SwingUtilities.isEventDispatchThread()) {
                restoreInEDT.run();
              }
              else {
                try {
                  SwingUtilities.invokeAndWait(restoreInEDT);
                }
                catch (Exception e) {
                  // Any failure or interrupt of the restore aborts openExamination before the
                  // storage is attached.
                  throw new IllegalStateException("An Exception has occurred during the EDT restore", e);
                }                
              }
                // A null examination after the restore means nothing usable was restored, and the
                // application quits.
                if (storage.getExamination() != null) {
                    Series.getCurrentSeries().specifyStorage(storage);
                } else {
                    Environment.quit();
                }
            } else {
                // Storage that is neither archive nor save is attached with setStorage, not
                // specifyStorage.
                Series.getCurrentSeries().setStorage(storage);
            }
            Environment.getActions().getNewSeriesAction().integrationStart();

        } else {
            // Logs the error, shows it to the user, then quits.
            Log.reportError("Error: No Image Data Available");
            String message = mResBundle.getString("noimagedata");
            OVDialogFactory.showMessage(message, OVDialogType.ERROR);
            Environment.quit();
        }

    }

    /**
     * Returns the first in-basket entry that is an exam folder, or null if the list is null or no
     * entry qualifies.
     */
    public RemoteResource findFirstExaminationFolder() {
        RemoteResource found = null;
        RemoteResource[] serieslist = null;
        // RemoteServices will hold this list
        serieslist = RemoteServices.getInBasketList();
        if (serieslist != null) {
            for (int i = 0; i < serieslist.length; i++) {
                RemoteResource store = serieslist[i];
                if (store.isExamFolder()) {
                    found = serieslist[i];
                    break;
                }
            }
        }
        return found;
    }
    //	Action monitoring callbacks
    public void remoteStopAction(final RemoteResource r) {
        r.delete();

        Log.getUsageLog().println("DranoRa quit requested by external STOP");
        // STOP lets the series save before it stops.
        checkForcedSave(true, false);
    }

    public void remoteStopNowAction(final RemoteResource r) {
        r.delete();

        Log.getUsageLog().println("DranoRa quit requested by external STOP NOW");
        // STOP NOW asks for a stop with no save.
        checkForcedSave(false, false);
    }

    public void remoteChangePatientAction(final RemoteResource r) {
        // Delete the file!

        r.delete();

        // Stop the series so demographic changes don't confuse things
        Log.getUsageLog().println("DranoRa quit requested by external PATIENT CHANGE");
        // Allows a save and flags the stop as caused by a patient change.
        checkForcedSave(true, true);
    }

    public void remoteNewExamAction(final RemoteResource r) {
        // This is a non operation for the API based systems.
        // The API already makes the concept of a new exam
        // through the import method
    }

    /**
       Asks the current series, if any, to perform a forced stop,
       optionally allowing it to save
     */
    private void checkForcedSave(boolean allowSave, boolean patientChange) {
        Series current = Series.getCurrentSeries();
        // Without a current series the request is ignored.
        if (current != null) {
            current.checkForcedStop(allowSave, patientChange);
        }
    }
}
