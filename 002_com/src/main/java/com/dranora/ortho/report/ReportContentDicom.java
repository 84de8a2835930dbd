package com.dranora.ortho.report;

import com.dranora.examstorage.dicom.DicomEncoder;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.Series;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * This class builds a DICOM Report.
 *
 *  */
public class ReportContentDicom extends ReportContentImage {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.report.ResBundle");

   /** Should the .ov archive be added to the DICOM file. */
   boolean mIncludeArchive = false;
	
	/**
	 * Constructs a <code>ReportContentDicom</code> instance.
	 */
	public ReportContentDicom(ReportMetrics metrics) {
		// The archive is not embedded unless asked for.
		this(metrics, false);
	}

   /**
	 * Constructs a <code>ReportContentDicom</code> instance with a specific setting for
    * embedding the archive.
	 */
	public ReportContentDicom(ReportMetrics metrics, boolean includeArchive) {
		super(metrics);
      mIncludeArchive = includeArchive;
	}

	/**
	 * Get the name of this report (for the save file chooser).
	 */
	protected File reportFileName() {
		return new File("Report.DCM");
	}

	/**
	 * Write or send the analysis report.
	 */
	protected void writeImage(RemoteResource out) throws IOException {
		
		// Works on the current series. An invalid study shows an error and returns without
		// writing, and finish sees no exception.
		ExaminationStorage storage = Series.getCurrentSeries().getStorage();
		DicomStudy study = storage.getDicomStudy();
      if (!study.isValid()) {
         String message = mResBundle.getString("Cannot_create_dicom");
         OVDialogFactory.showMessage(message, OVDialogType.ERROR);
         return;
      }
		DicomEncoder encoder = new DicomEncoder(mImage, study,  null, null);
      if (mIncludeArchive) {
         ByteArrayOutputStream archiveStream = new ByteArrayOutputStream();
         storage.saveArchive(Series.getCurrentSeries(), archiveStream);
         byte[] arcBytes = archiveStream.toByteArray();
         // DICOM values must have even length, so an odd-sized archive gets one zero byte: 1001
         // bytes are stored as 1002. The stream, not arcBytes, is read again below so the pad byte
         // is included.
         int arcSize = arcBytes.length;
         // pad the archive to an even length
         if ((arcSize & 0x01) == 0x01) {
            archiveStream.write(0);
         }
         encoder.setArchive(archiveStream.toByteArray(), storage.getArchiveTypeName());
      }

      // Raw colour output is used only when the export format setting equals DICOM_COLOR_RAW,
      // ignoring case.
      boolean saveRawColorDicom = OVFeatureManager.getExportImageFormat(false).equalsIgnoreCase("DICOM_COLOR_RAW");
      // Storage is changed only when the encoder reports success.
      if (encoder.write(out, saveRawColorDicom, 1, Series.getCurrentSeries().getReportSeriesNumber(),
         storage.getBodyPart(), false)) {
         
         // if we're not in "place report in the ...Output folder" mode -
         // set the study information for this newly created file.
         if (!OVFeatureManager.useOutputFolder()) {
         
            // If we're making a report on saved files - there are no
            // images to save, the report replaces them.
            storage.deleteXRays();
            
            // replace the archive if we're in "replace the ..Temp dir"
            // mode.
            storage.renameTempArcFiles();
            // Reanalyse only after the X-rays are deleted and the temp archives renamed.
            storage.reAnalyse();
         }
         // finishSave runs in both output modes once the write has succeeded.
         storage.finishSave(Series.getCurrentSeries(), out);
      }  
	}
}
