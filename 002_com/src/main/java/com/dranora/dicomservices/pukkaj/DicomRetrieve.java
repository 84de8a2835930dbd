/*
 * Imports the files returned by a DICOM retrieval and counts the ones that fail. importFiles sorts
 * each DataFile by kind: text files carry transfer error messages, JPEG and BMP secondary captures
 * are copied into the in basket, and DICOM files go through DicomImport. Templated output files
 * are skipped and may be deleted. importDicom records the first destination folder and whether
 * later files landed elsewhere, and isTemplatedOutputFile counts skipped templated files. These
 * values build up over every call on the same instance and are read through the three getters.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.DicomImport;

import java.net.MalformedURLException;
import java.util.List;

import ncase.util.DataFile;
import ncase.util.DicomFile;
import ncase.util.SecondaryCaptureFile;
import ncase.util.TextFile;

/**
 * This class provides dicom retrieval functionality for the DranoRa application.
 */ 
public class DicomRetrieve{
    
    private static OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.dicomservices.pukkaj.ResBundle");   
    private RemoteResource mFirstImportedFolder;
    private boolean mMultipleParents;
    private int mTemplatedOutputFiles;

    /**
     * Import files.
     *
     * @param dataFiles DataFile[] which are the dicom responses.
     * @param doImporting boolean. If false the files received will not be imported
     * @param allowDelete boolean. If true the files received will be deleted after
     * import.
     * @param messages List which records any messages back to the user.
     * @return int num import failures if any.
     */    
    public int importFiles(DataFile[] dataFiles, final boolean doImporting, final boolean allowDelete, final List messages){ 
        int failures = 0;
        // Set by the first plain non-DICOM file and kept for the rest of the loop, so that message
        // is added only once.
        boolean reportedNonDicom = false;
        
        for(int i = 0; i<dataFiles.length; i++){
            boolean isNonDicomImageFile = false;
            RemoteResource importFile = null;
            DicomFile dFile = null;
            boolean importedOK = false;
            boolean ignoredFile = false;
            String fileName = "";
            try {
                // The file path is used when present; otherwise the name comes from a tag in the
                // file, which may give null.
                if(dataFiles[i].path != null){
                    fileName = dataFiles[i].path;
                }
                else {
                    fileName = dataFiles[i].getString("[0x0088][0x0130]");
                }
                if(dataFiles[i] instanceof TextFile){
                    TextFile txtFile = (TextFile) dataFiles[i];
                    String fileMessage = txtFile.getData();
                    // A message starting with fetchFiles has that prefix removed before it is
                    // shown. When the feature flag is on, the file is marked ignored, so the
                    // message is still recorded but no failure is counted.
                    if(fileMessage != null && fileMessage.startsWith("fetchFiles")){
                        fileMessage = fileMessage.replace("fetchFiles", "");   
                        if(OVFeatureManager.ignorePukkaJFetchFilesMessages()){
                            ignoredFile = true;
                        }
                    }
                    messages.add(mResBundle.getString("File_transfer_failed",I18NString.getI18NString(fileMessage)));
                    Log.reportError("file transfer failed. : error = "+fileMessage);  
                }
                else if(dataFiles[i] instanceof SecondaryCaptureFile){
                    // When fileName is null neither branch runs, importFile stays null and the
                    // file counts as a failure.
                    if(fileName != null){
                        // Example: for a name ending in scan.JPG the extension is JPG, which
                        // matches case-insensitively. A name with no dot gives an empty extension,
                        // so the file is ignored.
                        int lastDot = fileName.lastIndexOf('.');
                        String fileExtension = "";
                        if(lastDot >= 0){
                            fileExtension = fileName.substring(lastDot + 1);                           
                        }
                        if(fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("jpeg") || fileExtension.equalsIgnoreCase("bmp")){
                            isNonDicomImageFile = true;
                            importFile = new RemoteResourceFile("file:////"+fileName, false);
                        }
                        else{
                            // Ignored files are not counted as failures, and with importFile left
                            // null nothing is deleted.
                            ignoredFile = true;
                            fileName = null;
                        }
                    }
                }
                else if(dataFiles[i] instanceof DicomFile && doImporting){
                    // Only a file that has a path and no .gz ending is used as it is and imported
                    // from that path. Any other file is wrapped in a new DicomFile and imported
                    // from a resource that DicomServiceUtils generates for it.
                    if(dataFiles[i].path != null && !dataFiles[i].path.endsWith(".gz")){
                        dFile = (DicomFile)dataFiles[i];
                    }
                    if(dFile == null){
                        dFile= new DicomFile(dataFiles[i]);
                        if(dFile != null){
                            importFile = DicomServiceUtils.generateDicomFileResource(dataFiles[i]);
                        }
                    }
                    else{
                        importFile = new RemoteResourceFile("file:////"+fileName, false);
                    }
                    // A templated output file is counted and marked ignored, so below it is
                    // deleted when allowDelete is set instead of being imported.
                    if(dFile != null && isTemplatedOutputFile(dFile)){
                       ignoredFile = true;                        
                    }                
                }
                else if(!(dataFiles[i] instanceof DicomFile)){
                    if(!reportedNonDicom){
                        messages.add(mResBundle.getString("Only_dicom_can_be_imported",I18NString.getI18NString(fileName)));
                        Log.reportError("Failed to import non dicom file "+fileName);
                        reportedNonDicom = true;
                    }
                }
                else if(fileName == null){
                    messages.add(mResBundle.getString("Failed_to_import_unknown_file"));
                    Log.reportError("Failed to import unknown file ");
                }
                else{        
                    importedOK = true;    
                }            
                // importFile stays null for text files, plain non-DICOM files and skipped
                // captures, so only resources built above reach the import or delete paths.
                if(importFile != null){
                    if(isNonDicomImageFile){
                        importedOK = importNonDicom(importFile);
                    }
                    else if(ignoredFile){
                        if(allowDelete){
                            importFile.delete(); 
                        }
                    }
                    else {                   
                        importedOK = importDicom(dFile, importFile, allowDelete);                
                    }
                }
            }
            catch (Exception ex) {
                messages.add(mResBundle.getString("Failed_to_import_file_unknown_reason",I18NString.getI18NString(fileName)));
                Log.reportException("Failed to import file " +  fileName, ex);
            }
            finally{
                // A file counts as a failure when it was neither imported nor ignored and no
                // non-DICOM file has been reported so far in this call. Exceptions above also
                // arrive here with importedOK false.
                if(!importedOK && !reportedNonDicom && !ignoredFile){
                    failures++;
                    if(fileName == null){
                        fileName="";
                    }
                    Log.reportError("Failed to import file " +  fileName);
                }
            }
        }
        return failures;
    }

    public RemoteResource getFirstImportedFolder(){
        return mFirstImportedFolder;
    }
    
    public boolean hasMultipleImportedFolders(){
        return mMultipleParents;
    }
        
    public int numTemplatedOutputFiles(){
        return mTemplatedOutputFiles;
    }
    
    private boolean importDicom(DicomFile dFile, RemoteResource importFile, final boolean shouldDelete){
        boolean importedOK = false;
        DicomImport dImport = new DicomImport();
        // DicomImport returns where the file was placed, or null when it was not imported, in
        // which case this method returns false.
        RemoteResource fileImportedTo = dImport.importDicomFile(importFile, shouldDelete);
        if(fileImportedTo != null){
            if(mFirstImportedFolder == null){
                mFirstImportedFolder = fileImportedTo.getParent();
            }
            else if(!mFirstImportedFolder.equals(fileImportedTo.getParent())){
                mMultipleParents = true;
            }
            String instanceUID = dFile.getString("[0x0008][0x0018]");
            Log.getUsageLog().println("Retrieved Dicom file instance UID:-"+instanceUID);
            importedOK = true;
        }  
        return importedOK;
    }
    
/**
 * Import non dicom files into a folder of the in basket named after the file's parent folder.
 * 
 * @param fileToImport RemoteResource containing the file. 
 * @return boolean success or not
 */    
    private boolean importNonDicom(RemoteResource fileToImport){
        boolean importedOK = false;
        try {
            // Example: a file in a folder named exam12 is copied under its own name into exam12
            // inside the in basket. Nothing is copied when the in basket or the source file does
            // not exist, or when the folder check fails.
            RemoteResource placeToImport = RemoteServices.getInBasket();
            if (placeToImport.exists() && fileToImport.exists()) {
                RemoteResource parent = fileToImport.getParent();
                String parentName = parent.getName();
                RemoteResource examFolder = new RemoteResourceFile(parentName, placeToImport, true);
                if(examFolder.exists(true)){
                    RemoteResource destination = new RemoteResourceFile(fileToImport.getName(), examFolder, false);
                    fileToImport.copyTo(destination);
                    importedOK = true;
                }
            }
        }
        catch (MalformedURLException e) {}
        return importedOK;
    }

    private boolean isTemplatedOutputFile(final DicomFile dFile){
        boolean templatedOutputFile = false;
        // A match needs both this tag and an image type equal to the auto DICOM type, ignoring
        // case. Each match also raises the instance counter, so checking one file twice counts it
        // twice.
        if(dFile.containsKey("[0x0021][0x1011]")){
            String imageType = DicomServiceUtils.getImageTag(dFile);
            if(RemoteResource.getAutoDicomType().equalsIgnoreCase(imageType)){
                templatedOutputFile = true;
                mTemplatedOutputFiles++;
            }
        }
        return templatedOutputFile;
    }    
    
}
