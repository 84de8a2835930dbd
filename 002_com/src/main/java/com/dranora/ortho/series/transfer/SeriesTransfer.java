package com.dranora.ortho.series.transfer;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.Series;

/**
 * Base class for transferring through the CaptureHost's protocol, such as SCP, FTP, etc. Note this differs from Study
 * and StudyTransferList: in those classes, an implementation of DataTransfer handles transfering all series, whereas in
 * this impl one transfer will be made for each series.
 **/
public abstract class SeriesTransfer implements DataTransfer {

  /**
   * Shared do-nothing transfer: doTransfer is empty, isEnabled is false and the message is empty.
   */
  public static final SeriesTransfer NO_TRANSFER = new NoSeriesTransfer();


/* PUBLIC *********************************************************************/

  public abstract void doTransfer(Series series) throws TransferFailedException;


  /**
   * Get the save type that indicates the type of file saved for an exported report. Will return SAVE_NONE if no report
   * is to be exported.
   */
  public SaveType getReportSaveType(RemoteResource resource) {
    // SAVE_NONE unless the report feature is on and the source suits the requested format; DICOM
    // then replaces JPG.
    SaveType reportSave = SAVE_NONE;
    if (OVFeatureManager.commitExportReport() && imagesCompatibleWithSaveType(resource)) {
      reportSave = SAVE_JPG;
      // Only reached for DICOM when the source already holds a DICOM image or report.
      if (dicomRequested()) {
        reportSave = SAVE_DICOM;
      }
    }
    return reportSave;
  }


  /**
   * Get the save type that indicates the type of file saved for exported images. Will return SAVE_NONE if no images
   * are to be exported.
   */
  public SaveType getImageSaveType(RemoteResource resource) {
    SaveType imageSave = SAVE_NONE;
    // Same rules as the report save type, but gated by the x-ray export feature instead.
    if (OVFeatureManager.commitExportXrays() && imagesCompatibleWithSaveType(resource)) {
      imageSave = SAVE_JPG;
      if (dicomRequested()) {
        imageSave = SAVE_DICOM;
      }
    }
    return imageSave;
  }


  /**
   * If the transfer is done, should the series be deleted. This should only be done if 1) the output folder is used and
   * 2) the Series should be deleted on cancel.
   */
  public boolean deleteSeriesOnCompletion(Series inSeries) {
    boolean retVal = false;
    // Both conditions must hold; either one alone leaves the series in place.
    if (OVFeatureManager.useOutputFolder() && inSeries.shouldDeleteOnCancel()) {
      retVal = true;
    }
    return retVal;
  }


  /**
   * Prefs indicate when auto rename of the series files needs to be done: always, or only when the series folder
   * holds dicom images or reports.
   */
  public boolean renameSeriesOnCompletion(Series inSeries) {
    boolean retVal = false;
    // The pref is compared case-insensitively; any value other than Always or Dicom_Only means no
    // rename, as does a null series path.
    if (OVFeatureManager.getRenameOnSaveType().equalsIgnoreCase("Always")) {
      retVal = true;
    } else if (OVFeatureManager.getRenameOnSaveType().equalsIgnoreCase("Dicom_Only")){ 
    	RemoteResource dir = inSeries.getSeriesPath();
    	if (dir != null && (dir.hasDcmImage() || dir.hasDcmReport())) {
    		retVal = true;
    	}
    }
    return retVal;
  }

/* PRIVATE ********************************************************************/


  private boolean imagesCompatibleWithSaveType(RemoteResource srcPath) {
    boolean retVal = true;
    // Without a DICOM request every source, even null, is compatible; with one, a null source or
    // one without DICOM content is not.
    if (dicomRequested()) {
      if (srcPath != null && (srcPath.hasDcmImage() || srcPath.hasDcmReport())) {
        retVal = true;
      }
      else {
        retVal = false;
      }
    }
    return retVal;
  }


  private boolean dicomRequested() {
    boolean returnValue = false;
    // Any of these three format names, in any case, counts as a DICOM request.
    if (OVFeatureManager.getExportImageFormat(true).equalsIgnoreCase("DICOM")
        || OVFeatureManager.getExportImageFormat(true).equalsIgnoreCase("DICOM_COLOR")
        || OVFeatureManager.getExportImageFormat(true).equalsIgnoreCase("DICOM_COLOR_RAW")) {
      returnValue = true;
    }
    return returnValue;
  }

  /**
   * No data transfer
   */
  private static class NoSeriesTransfer extends SeriesTransfer {

    @Override
    public void doTransfer(Series series) throws TransferFailedException {
    }


    public boolean isEnabled() {
      return false;
    }


    public String getTransferMessage() {
      return "";
    }
  }


}
