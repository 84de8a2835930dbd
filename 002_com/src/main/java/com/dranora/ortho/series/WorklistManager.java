/*
 * Writes and files worklist status entries on remote storage through RemoteServices.
 * createNewWorklistStatusEntry writes a one-line status file for a study and series at the
 * location RemoteServices resolves. filesSent later either renames that pending file into the
 * worklist status folder under the next free numbered name or deletes it, depending on a feature
 * flag. getSuffix picks that number by scanning the status folder.
 */
package com.dranora.ortho.series;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utility for creating entries in worklist.
 */
public class WorklistManager {

    private static final String STATUS_LABEL = "Status=";

    private WorklistManager() {}

    /**
     * @return true if file created OK
     */
    public static boolean createNewWorklistStatusEntry(String connectionName, String requiredStudyID, String seriesUID, String status) {
        boolean createdOK = false;

        // Nothing is written and false is returned when either ID is null.
        if (requiredStudyID != null && seriesUID != null) {

            RemoteResource worklistStatusFile = RemoteServices.getWorklistFile(connectionName, "OUTBOXSCP",
                                                                        "OUTBOXSCU",
                                                                        requiredStudyID,
                                                                        seriesUID);

            // The parent folder is created first, so the write below has a folder to go into.
            RemoteResource parent = worklistStatusFile.getParent();
            if (!parent.exists()) {
                parent.createFolder();
            }

            createdOK = writeStatus(worklistStatusFile, status);
        }

        return createdOK;
    }

    public static void filesSent(RemoteResource pendingFile) {
        try {
            String studyUID = pendingFile.getRoot();

            Log.getUsageLog().println("Templated Series from Study " + studyUID + " has been sent to PACS");

            // When this flag is off, the pending file is deleted instead of kept.
            if (OVFeatureManager.generateWorklistStatus()) {

                int numSuffix = getSuffix(studyUID);
                // A negative suffix comes only from a folder that could not be listed; the
                // IOException is caught below and logged, and the pending file stays where it is.
                if (numSuffix < 0) {
                    throw new IOException("Worklist status folder could not be listed");
                }

                String extraZero = "";
                // Pads to two digits: suffix 5 gives studyUID_05 and suffix 12 gives studyUID_12.
                if (numSuffix < 10) {
                    extraZero = "0";
                }

                RemoteResource statusFolder = RemoteServices.getWorklistStatusFolder();
                RemoteResource newName = statusFolder.makeRemoteResource(studyUID + "_" + extraZero + Integer.toString(numSuffix) + "." + RemoteResource.getWorklistStatusFileExtension(), statusFolder, false);

                // Rename file so it is no longer in the outbox.
                pendingFile.rename(newName);
            } else {
                pendingFile.delete(false);
            }
        } catch (Exception ex) {
            Log.reportException("Failed to update Worklist on Dicom send", ex);
        }
    }

    /**
     * @return true if created OK.
     */
    private static boolean writeStatus(RemoteResource file, String status) {
        boolean createdOK = false;
        // Example: status COMPLETE gives the line Status="COMPLETE" and a newline, encoded with
        // the platform default charset.
        String outString = STATUS_LABEL + "\"" + status + "\"\n";
        OutputStream outStream = null;

        try {

            outStream = file.getOutputStream();
            outStream.write(outString.getBytes());
            // Set only once the write returns; a failure while closing the stream is ignored and
            // does not change the result.
            createdOK = true;

        } catch (IOException ex) {
            Log.reportException("Failed to write worklist file " + file.getName(), ex);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ex) {
                }
            }
        }

        return createdOK;
    }

    private static int getSuffix(String nameStem) {
        // Returns one more than the highest two-digit number found right after the stem and one
        // separator character, 0 when no name matches, and -1 when the folder cannot be listed.
        // Example: files ABC_00.x and ABC_03.x give 4.
        RemoteResource[] worklistStatusFiles = RemoteServices.getWorklistStatusFolderList();

        int numSuffix = -1;
        if (worklistStatusFiles != null) {

            String stemSuffix;

            for (int i = 0; i < worklistStatusFiles.length; i++) {
                // Names too short to hold two digits after the stem, or whose two characters do
                // not parse, are skipped by the empty catch.
                try {
                    stemSuffix = null;
                    String filename = worklistStatusFiles[i].getName();

                    if (filename.startsWith(nameStem)) {
                        stemSuffix = filename.substring(nameStem.length() + 1, nameStem.length() + 3);
                    }

                    if (stemSuffix != null) {
                        int suffix = NumberParser.parseIntegerUK(stemSuffix);
                        if (suffix > numSuffix) {
                            numSuffix = suffix;
                        }
                    }

                } catch (Exception ex) {}
            }

            numSuffix++;
        }

        return numSuffix;
    }
}
