package com.dranora.ortho.series;

import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.examstorage.ExamResourceFactory;
import com.dranora.examstorage.ExamResourceInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.gui.OVProgressBar;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.editors.basket.InBasketEditor;
import com.dranora.ortho.gui.editors.examination.ExaminationEditor;
import com.dranora.ortho.gui.splash.OVSplashFrame;
import com.dranora.ortho.remoteservices.RemoteAction;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.util.DebugUtils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a Dicom import request, either as files or a folder.
 * Is responsible for displaying the import progress to the user.
 */
public class DicomImport {
    /**
     * Nothing in this class clears these warnings. Each exam header read through importFile adds
     * to them.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.series.ResBundle");
    // Minimum number of leading characters that must match between an instance UID and a file name
    private static final int CONFIDENCE_NUMBER = 30;

    // This is the format to try to import
    private String[] mImportFormat;
    private StringBuffer mDicomWarnings = new StringBuffer();
    /**
     * Set only when a file is actually copied. A file already in the InBasket leaves it false.
     */
    private boolean mSomethingImported = false;

    /**
     * True if something was imported.
     */
    public boolean wasSomethingImported() {
        return mSomethingImported;
    }

    /**
     * Get Accumulated warnings for this object.
     */
    public StringBuffer getWarnings() {
        return mDicomWarnings;
    }

    /**
     * True if the folder or any of its subfolders has a new exam marker.
     *
     * @param dicomFolder  Folder to search recursively.
     * @return true if a new exam marker is found within this folder or any subfolder.
     */
    public boolean folderContainsNewExamsFiles(RemoteResource dicomFolder) {
        // The folder's own marker counts. Its children are searched only while no marker has been
        // found.
        boolean isNewExam = dicomFolder.hasNewExam();
        RemoteResource[] dicomFiles = dicomFolder.expandResource(true, false);
        if (dicomFiles != null) {
            int i = 0;
            // The update clause tests the current child's subtree before advancing, so the loop
            // stops at the first child whose subtree holds a marker.
            for (; i < dicomFiles.length && !isNewExam; isNewExam = folderContainsNewExamsFiles(dicomFiles[i]), i++) {
            }
        }
        return isNewExam;
    }

    /**
     * Imports every entry below dicomDir once for each configured search path. It does nothing
     * unless DICOM import is enabled. Any exception, including one from a single file, ends the
     * whole import and is logged. The busy state and the status bar are always restored.
     */
    public void importDicomFromFolder(boolean importOnNewExamFileOnly, RemoteResource dicomDir, boolean deleteAfterImport) {
        if (!OVFeatureManager.useDicomImport()) {
            return;
        }
        Component currentComponent = OVDialogFactory.getCurrentComponent();
        try {
            TimePassing.addBusyComponent(currentComponent); // Prevent user from interacting
            RemoteResource[] dicomFiles = dicomDir.expandResource(true, true);

            if (dicomFiles != null && dicomFiles.length > 0) {
                // Progress counts top-level entries, and a step is shown only for each top-level
                // folder.
                setStatusBarMaximum(dicomFiles.length);
                setStatus(mResBundle.getString("status_import"), 1);

                String search = OVFeatureManager.getImportSearchPaths();
                // Example: "XRAY,*:IMG" gives two passes, with formats {"XRAY","*"} and {"IMG"}.
                // Each pass walks the same top-level entries again.
                String searchPaths[] = search.split(":");
                for (int i = 0; i < searchPaths.length; i++) {
                    // importDirectory reads this field, so it must be set before each call. An
                    // empty search string still gives one pass with format {""}, which accepts any
                    // first-level folder.
                    mImportFormat = searchPaths[i].split(",");
                    importDirectory(importOnNewExamFileOnly, dicomFiles, 0, deleteAfterImport);
                }
            }
        } catch (Exception ex) {
            Log.reportException("Problem Importing DICOM from " + dicomDir.toString(), ex);
        } finally {
            TimePassing.removeBusyComponent(currentComponent); // Allow user to interact
            setStatus("", -1);
        }
    }


    /**
     * Import the given Dicom File into the InBasket.
     *
     * @param importFile file to import
     * @return RemoteResource imported file.
     */
    public RemoteResource importDicomFile(RemoteResource importFile, boolean deleteAfterImport) {
        RemoteResource dicomFile = null;
        Component currentComponent = OVDialogFactory.getCurrentComponent();
        try {
            TimePassing.addBusyComponent(currentComponent); // Prevent user from interacting.
            // There are three progress steps: start, the named file, and done.
            setStatusBarMaximum(3);
            setStatus(mResBundle.getString("status_import"), 1);
            // Shows the entry as "1 of 1", because there is only one file.
            String statusMessage = mResBundle.getString("status_import_entry",
                    new I18NString[]{I18NString.getI18NString(1), I18NString.getI18NString(1),
                                     I18NString.getI18NString(importFile.getName())});
            setStatus(statusMessage, 2);
            // Returns null when the file was not imported. A logged exception also leaves null.
            dicomFile = importFile(importFile, deleteAfterImport);
            setStatus("", 3);
        } catch (Exception ex) {
            Log.reportException("Problem Importing DICOM file " + importFile.toString(), ex);
        } finally {
            TimePassing.removeBusyComponent(currentComponent); // Allow user to interact
            setStatus("", -1);
        }
        return dicomFile;
    }

    /**
     * Set Status of applications
     *
     * @param statusMessage message to give to user, or "" if no message required
     * @param status        New progress value, or -1 to reset to idle.
     */
    private void setStatus(String statusMessage, int status) {
        // The splash screen takes messages only. An empty message falls through to the main
        // frame's status bar, where -1 resets it. If neither window is visible, nothing is shown.
        if (OVSplashFrame.isSplashScreenVisible() && statusMessage.length() > 0) {
            OVProgressBar statusBar = OVSplashFrame.getFrame().getSplashScreen().getStatusBar();
            statusBar.setStatus(statusMessage);
        } else if (MainFrame.hasVisibleFrame()) {
            OVProgressBar statusBar = Environment.getStatusBar();
            if (status == -1) {
                statusBar.reset2Idle();
            } else {
                if (statusMessage.length() > 0) {
                    statusBar.setStatus(statusMessage, status);
                } else {
                    statusBar.setStatus(status);
                }
            }
        }
    }

    /**
     * Sets the Status Bar's maximum value
     *
     * @param maxProgress maximum progress value
     */
    private void setStatusBarMaximum(int maxProgress) {
        // Without a visible main frame, the maximum is not set.
        if (MainFrame.hasVisibleFrame()) {
            OVProgressBar statusBar = Environment.getStatusBar();
            statusBar.setStatusBarMaximum(maxProgress);
        }
    }

    /**
     * Handle the transfer of a image from the InBasket to an appropriate Series.
     *
     * @param fileImportedTo -- final file asset imported to
     */
    private void checkInSeries(RemoteResource fileImportedTo) {
        if (fileImportedTo != null) {
            InBasketEditor inbasket = InBasketEditor.getInBasketEditor();
            if (inbasket != null) {
                inbasket.rescan(false);
                Series curr = Series.getCurrentSeries();
                Environment.getAPI().showWindow();
                // The file reaches a series only while that series is being edited, and only when
                // the file's folder is that series' folder.
                if (curr != null && !curr.getEditingIdle()) {
                    DebugUtils.println(DranoRaDebugControl.DICOM_NETWORK,
                            "Dicom Incoming file \"" + fileImportedTo.getFile() + "\" added to current series");
                    if (curr.getSeriesPath().getFile().equals(fileImportedTo.getParent().getFile())) {
                        // In current series, so need to show user.
                        dropFileInCurrentSeries(fileImportedTo);
                    }
                }
            }
        }
    }

    /**
     * Drop file into current series
     *
     * @param fileName filename to add.
     */
    private void dropFileInCurrentSeries(RemoteResource fileName) {
        // Adds the file through the add-images action and then tells the user. The shorter message
        // is used when an examination editor is current.
        List<File> files = new ArrayList<File>();

        // Assume we are pointing to a local Hard disk
        File file = new File(fileName.getFile());
        files.add(file);
        // The file list must be set before doIt runs the action.
        Environment.getActions().getAddImagesAction().setFiles(files);
        Environment.getActions().getAddImagesAction().doIt();

        String output = mResBundle.getString("newfile_arrived");
        if (Series.getCurrentSeries() != null && Series.getCurrentSeries().getCurrentEditor() != null &&
                Series.getCurrentSeries().getCurrentEditor() instanceof ExaminationEditor) {
            output = mResBundle.getString("newfile_arrived_short");
        }
        OVDialogFactory.showMessage(output, OVDialogType.INFORMATION);
    }

    /**
     * @param files files to import and check
     * @return true if from DICOM cache and imported,
     *         false if not applicalbe or not imported.
     */
    public boolean importFromDicomCache(List files) {
        boolean imported = false;
        // Runs only when tags are taken from file names and the list is not empty. List elements
        // must be File objects. The result comes from the last file checked.
        if (OVFeatureManager.extractDicomTagFromFilename() && !files.isEmpty()) {
            RemoteResourceFile importFolder = null;
            try {
                String tmp = RemoteServiceUtilFile.getTemporaryInternetFolder();
                if (tmp == null) {
                    Log.reportError("Failed to locate TemporaryInternetFolder, while trying to import " + files);
                } else {
                    importFolder = new RemoteResourceFile(tmp, true);
                    Iterator i = files.iterator();
                    while (i.hasNext()) {
                        File file = (File) i.next();
                        // The UID is the name up to the last dot, so "abc.def.dcm" gives
                        // "abc.def". A name with no dot throws, and the catch below then ends the
                        // scan of the remaining files.
                        String filename = file.getName();
                        // The file name without its extension is taken as the instance UID
                        String instanceUID = filename.substring(0, filename.lastIndexOf('.'));
                        if (instanceUID != null) {
                            DebugUtils.println(DranoRaDebugControl.PATHS,
                                    "instance UID of host file" + instanceUID);
                            imported = checkForReferencedFile(instanceUID, importFolder);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.reportException("Failed to locate Dicom files:-", ex);
            }
        }
        return imported;
    }

    //***********************
    // Internal Methods
    //***********************

    /**
     * @param importFiles Files to import
     * @param level       curent folder level
     * @return true if all files Imported
     */
    private boolean importDirectory(boolean importOnNewExamFileOnly, RemoteResource[] importFiles, int level, boolean deleteAfterImport) {
        // Folders are entered only while level is within mImportFormat and their name matches that
        // level's entry. An empty entry or "*" matches any name. Otherwise the upper-cased folder
        // name must start with the entry, so entries must be upper case to match. Files are
        // imported at any level. Each entry and each recursive call overwrites allCopied.
        boolean allCopied = true;
        for (int i = 0; i < importFiles.length; i++) {
            if (importFiles[i].isFolder()) {
                // Update progress bar for each of the series
                if (level == 0) {
                    // Progress is reported only for top-level folders, as "i+1 of n".
                    String statusMessage = mResBundle.getString("status_import_entry",
                            new I18NString[]{I18NString.getI18NString(i + 1),
                                             I18NString.getI18NString(importFiles.length),
                                             I18NString.getI18NString(importFiles[i].getName())});
                    setStatus(statusMessage, i + 1);
                }
                if (mImportFormat == null) {
                    // Search whole hierarchy for files, recurse into it.
                    RemoteResource[] thisFolder = importFiles[i].expandResource(true, true);
                    // With no format, every nested folder is walked with level reset to 0.
                    allCopied = importDirectory(importOnNewExamFileOnly, thisFolder, 0, deleteAfterImport);
                } else {
                    if (level < mImportFormat.length) {
                        // The folder level or wild card search
                        String importFolderName = mImportFormat[level];
                        if (importFolderName.length() == 0 ||
                                importFolderName.equalsIgnoreCase("*") ||
                                importFiles[i].getName().toUpperCase().startsWith(importFolderName)) {
                            RemoteResource[] thisFolder = importFiles[i].expandResource(true, true);
                            if (thisFolder != null) {
                                // One level deeper, so the next format entry applies to this
                                // folder's subfolders.
                                allCopied = importDirectory(importOnNewExamFileOnly, thisFolder, level + 1, deleteAfterImport);

                                // If we have a NEWEXAM marker, delete it, it has been imported.
                                if (importFiles[i].hasNewExam()) {
                                    RemoteResource newExamLock = RemoteAction.ACTION_FILE_NEW_EXAM.getResource(importFiles[i], true);
                                    if (newExamLock != null) {
                                        newExamLock.delete();
                                        // Once its marker is removed, the folder counts as fully
                                        // imported and can be deleted below, whatever the
                                        // recursive result was.
                                        allCopied = true;
                                    }
                                }
                                // If we have import delete
                                if (allCopied && deleteAfterImport) {
                                    // Deletes the folder with its contents, only after its entries
                                    // were imported or its marker was cleared.
                                    if (!importFiles[i].delete(true)) {
                                        Log.reportError("InBasketEditor.importDirectory: Can't delete folder: " +
                                                importFiles[i]);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // A file whose folder tree has no new exam marker is left in place, and its folder
                // is then not deleted.
                if (importOnNewExamFileOnly && !folderContainsNewExamsFiles(importFiles[i].getParent())) {
                    allCopied = false;
                } else {
                    if (importFiles[i].isNewExam()) {
                        // New Exam file so don't count it, or import it or delete it
                        allCopied = true;
                    } else {
                        if (importFile(importFiles[i], deleteAfterImport) == null) {
                            allCopied = false;
                        }
                    }
                }
            }
        }
        return allCopied;
    }


    /**
     * @param importFile file to import
     * @return new file imported to, null if file not found or imported
     */
    private RemoteResource importFile(RemoteResource importFile, boolean deleteAfterImport) {
        // Copies one file into the InBasket folder named by its grouping. Each grouping is tried
        // in order until one gives a destination. Returns that destination, even when it already
        // existed, or null. Exceptions from reading the file reach the caller after cleanup.
        RemoteResource dicomFile = null;
        RemoteResource xrayRoot = RemoteServices.getInBasket();

        if (importFile != null) {
            ExamResourceInterface examSrc = null;
            try {
                examSrc = ExamResourceFactory.createExamResource(importFile, false);
                // A file whose header cannot be read is not imported and gives null.
                if (examSrc.isHeaderOK()) {
                    // Determine the InBasket folder this exam will be stored in.
                    String dicomGrouping[] = null;
                    // A pending DICOM retrieve determines the containing folder.
                    if (OVDicomServiceUtils.getOVDicomServices().getDicomRetrieveString() != null) {
                        dicomGrouping = new String[1];
                        dicomGrouping[0] = OVDicomServiceUtils.getOVDicomServices().getContainingFolderName();
                    } else if (examSrc.wasMadeByUs()) {
                        dicomGrouping = new String[1];
                        dicomGrouping[0] = examSrc.getStudyMetaInfo().getSeriesInstanceUID();
                    } else {
                        // Otherwise the configured grouping supplies candidate folder names in
                        // order.
                        dicomGrouping = examSrc.getImportOrder(OVFeatureManager.getDicomGrouping());
                    }
                    for (int d = 0; d < dicomGrouping.length && dicomFile == null; d++) {
                        String dicomUID = dicomGrouping[d];
                        DebugUtils.println(DranoRaDebugControl.PATHS, "Dicom Grouping = " + dicomUID);
                        // Skips a grouping that is blank, contains a separator, or is "." or "..".
                        // This keeps the folder a single name below the InBasket root.
                        if (dicomUID != null && dicomUID.length() > 0 && isPlainName(dicomUID.trim())) {
                            String importFileName = null;
                            if (OVFeatureManager.useUniqueImportNames()) {
                                importFileName = examSrc.getXRayMetaInfo().getInstanceUID();
                            }
                            // Falls back to the source file name when the instance UID is absent
                            // or not a plain name.
                            if (importFileName == null || importFileName.length() == 0 || !isPlainName(importFileName)) {
                                importFileName = importFile.getName();
                            }
                            DebugUtils.println(DranoRaDebugControl.PATHS, "Import Filename = " + importFileName);
                            String dicomExtension1 = RemoteResource.getDicomFileExtension1();
                            String dicomExtension2 = RemoteResource.getDicomFileExtension2();
                            // The extension test ignores case. A name with neither extension gets
                            // the first one, so "IM0001" becomes "IM0001." followed by that
                            // extension.
                            if (!importFileName.toLowerCase().endsWith(dicomExtension1.toLowerCase()) &&
                                    !importFileName.toLowerCase().endsWith(dicomExtension2.toLowerCase())) {
                                importFileName += "." + dicomExtension1;
                            }
                            RemoteResource dicomFolder = xrayRoot.makeChildFolder(dicomUID.trim() + "/");
                            dicomFile = dicomFolder.getChild(importFileName, false);
                            // A folder holding a READY file takes no more files. dicomFile becomes
                            // null, so the next grouping is tried.
                            RemoteResource readyFile = RemoteAction.ACTION_FILE_READY.getResource(dicomFolder, false);
                            if (readyFile != null && readyFile.exists()) {
                                Log.reportError("InBasketEditor.importFile: Can't copy dicom file: " + dicomFile +
                                        " as folder has a READY.OVL file");
                                dicomFile = null;
                            } else {
                                if (dicomFile != null) {
                                    // An existing destination counts as imported and is returned.
                                    // mSomethingImported is left unchanged and no series is
                                    // updated.
                                    if (dicomFile.exists()) {
                                        // Already imported so just delete the original file and return dicom file.
                                        if (deleteAfterImport) {
                                            if (!importFile.delete()) {
                                                Log.reportError("InBasketEditor.importFile: Can't delete file: " +
                                                        importFile);
                                            }
                                        }
                                    } else {
                                        if (dicomFile.copyFrom(importFile)) {
                                            Log.getUsageLog().println("Imported Dicom File " + importFile +
                                                    " to " + dicomFile);
                                            mSomethingImported = true;
                                            // Runs only after a successful copy, before the source
                                            // is deleted.
                                            checkInSeries(dicomFile);
                                            // The source is deleted only if it still exists after
                                            // the copy.
                                            if (deleteAfterImport && importFile.exists()) {
                                                if (!importFile.delete()) {
                                                    Log.reportError("InBasketEditor.importFile: Can't delete file: " +
                                                            importFile);
                                                }
                                            }
                                        } else {
                                            Log.reportError("InBasketEditor.importFile: Can't copy dicom file: " +
                                                    importFile + " to " + dicomFile);
                                            dicomFile = null;
                                        }
                                    }
                                } else {
                                    Log.reportError("InBasketEditor.importFile: Can't copy dicom file: " + importFile +
                                            " to null file");
                                    dicomFile = null;
                                }
                            }
                        }
                    }
                }
            } finally {
                if (examSrc != null) {
                    // Warnings from the header read are kept even when the import fails.
                    String err = examSrc.getRecentError();
                    if (err != null) {
                        mDicomWarnings.append(err);
                    }
                    examSrc.cleanup();
                    examSrc = null;
                }
                try {
                    // An IOException from closing is ignored. Other exceptions propagate.
                    importFile.getInputStream().close();
                } catch (IOException ex) {
                    // No problem
                }
            }
        }
        return dicomFile;
    }

    /**
     * Scan the folder given and if instanceUID matches then query for the referenced image
     *
     * @param instanceUID The Dicom Tag as a original unique name of file
     * @param fileToCheck The file to check
     * @return true if queried, false if not applicable for import
     */
    private boolean checkForReferencedFile(String instanceUID, RemoteResource fileToCheck) {
        // Searches depth-first and stops after the first file that leads to a query. A failing
        // file is logged and the search continues.
        boolean imported = false;
        RemoteResource filesToCheck[] = fileToCheck.expandResource(true, true, true);
        for (int i = 0; i < filesToCheck.length && !imported; i++) {
            if (filesToCheck[i].isFolder()) {
                imported = checkForReferencedFile(instanceUID, filesToCheck[i]);
            } else {
                String name = filesToCheck[i].getName();
                try {
                    // The prefix check only preselects candidates. The full UID is compared after
                    // the header is read.
                    if (confidenceCheck(instanceUID, name, CONFIDENCE_NUMBER)) {
                        DebugUtils.println(DranoRaDebugControl.PATHS,
                                " Found Matching file " + name);
                        imported = queryUsingExtractedDetails(instanceUID, filesToCheck[i]);
                    }
                } catch (Exception ex) {
                    Log.reportException("Extracting file :- " + name, ex);
                }
            }
        }
        return imported;
    }

    /**
     * Query using the info in the FILE
     *
     * @param instanceUID instanceUID to search for
     * @return true if image is being queried.
     */
    private boolean queryUsingExtractedDetails(String instanceUID, RemoteResource fileToRead) {
        // Reads only DICOM images and reports. Exceptions are logged and give false.
        boolean queried = false;
        try {
            if (fileToRead.isDicom() || fileToRead.isDcmReport()) {
                ExamResourceInterface examResource = ExamResourceFactory.createExamResource(fileToRead, false);
                if (examResource.isHeaderOK()) {
                    StudyMetaInfoInterface info = examResource.getStudyMetaInfo();
                    XRayMetaInfoInterface xrayMetaInfo = examResource.getXRayMetaInfo();
                    // Stays empty when there is no X-ray info, so the match below fails.
                    String examResourceInstanceUID = "";
                    if (xrayMetaInfo != null) {
                        examResourceInstanceUID = xrayMetaInfo.getInstanceUID();
                    }

                    if (info != null && instanceUID.equals(examResourceInstanceUID)) {
                        String studyUID = info.getStudyInstanceUID();
                        String seriesUID = info.getSeriesInstanceUID();
                        // Study Instance UID, Series Instance UID and SOP Instance UID tags, in hex
                        String queryUID = "[0x0020][0x000d]=" + studyUID + "," +
                                "[0x0020][0x000e]=" + seriesUID + "," +
                                "[0x0008][0x0018]=" + instanceUID;
                        // Example: study "S", series "R" and instance "I" give
                        // "[0x0020][0x000d]=S,[0x0020][0x000e]=R,[0x0008][0x0018]=I". The
                        // retrieval string must be set before getImages runs.
                        OVDicomServiceUtils.getOVDicomServices().setRetrievalString(queryUID);
                        DebugUtils.println(DranoRaDebugControl.PATHS, " Querying for image " + studyUID + ":" +
                                seriesUID + ":" + instanceUID);
                        OVDicomServiceUtils.getOVDicomServices().getImages(null);
                        queried = true;
                    }
                } else {
                    Log.reportError("Not DICOM file " + fileToRead.getName());
                }
            }
        } catch (Exception ex) {
            Log.reportException("Exception extracting file " + fileToRead.getName(), ex);
        }
        return queried;
    }

    /**
     * True if the name is a single path element, with no separators and no relative references.
     *
     * @param name name to check
     */
    private static boolean isPlainName(String name) {
        // "a/b", "a\\b", "." and ".." are rejected. "..." and "a.b" pass.
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.equals(".") && !name.equals("..");
    }

    /**
     * Check that two strings share enough leading characters.
     *
     * @param expected   Correct string to check against
     * @param test       String to be checked for correctness
     * @param confidence Minimum confidence value ie the first N characters are correct
     */
    private boolean confidenceCheck(String expected, String test, int confidence) {
        // Both strings must be at least confidence characters long. With 30, names sharing their
        // first 30 characters pass even if they differ later. A first difference at index 29
        // fails.
        if (test.length() >= confidence && expected.length() >= confidence) {
            // Count the matching leading characters
            int result = 0;
            for (int i = 0; i < expected.length() && i < test.length(); i++) {
                if (expected.charAt(i) == test.charAt(i)) {
                    result++;
                } else {
                    // Can exit
                    break;
                }
            }
            if (result >= confidence) {
                return true;
            }
        }
        return false;
    }

}
