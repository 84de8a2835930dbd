/*
 * Loads one export scenario from an XML template resource and runs the export it describes for a
 * series. The constructor calls loadXML, which reads the title, the silent_save flag and a record
 * or table format, and for a table also builds the measurement list from its measurement_keys
 * children; if loading fails, the constructor throws IllegalStateException carrying the collected
 * warnings. exportData picks a destination from the format's folder and file name, the current
 * series' storage or the export preference, may let the user choose through a file chooser, then
 * appends to or overwrites an existing file and writes the format's buffer in the configured
 * charset.
 */
package com.dranora.ortho.env.dataexport;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class DataExportScenario implements DataExportConstants {
	
	/**
	 * Localized strings for display titles and for the warnings and dialog messages shown on
	 * errors.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
	.getBundle("com.dranora.ortho.env.dataexport.ResBundle");
	
	/**
	 * Number of lines read from an existing file by matchHeaders; a format header spread over more
	 * lines than this cannot match.
	 */
	private static final int HEADER_LENGTH = 5;
	/**
	 * Byte order mark bytes, written one by one before the data when enabled and the file is not
	 * being appended to.
	 */
	private static final int[] BOM = {239,187,191};

	/**
	 * Set from the last record or table element in the template; it stays null if neither appears,
	 * and exportData then returns false.
	 */
	private DataExportFormat mExportFormat;
	private RemoteResource mRemoteResource;
	private String mTitle = "";
	/**
	 * Zero makes getDisplayTitle use the title-only format.
	 */
	private int mVersion = 0;
	private String mFilename = null;
	private boolean mAppendMode = false;
	/**
	 * Read from the root's silent_save attribute; when true and the format supplies both a folder
	 * and a file name, the file is written without a chooser.
	 */
	private boolean mSilentSave;
	private List mMeasurements;
	/**
	 * True only once the reader returned a non-null root; the constructor throws when it is still
	 * false.
	 */
	private transient boolean tXMLLoaded = false;

	/**
	 * Collects localized read-error messages until getWarnings hands them over.
	 */
	private transient StringBuffer tWarnings = new StringBuffer();

	// ---------------------------------------------------------------------

	public DataExportScenario(RemoteResource file) {
		// The list must exist before loadXML adds table measurements to it.
		this.mMeasurements = new ArrayList();
		if (!loadXML(file)) {
			// getWarnings also clears the buffer, so the messages end up only in the exception.
			throw new IllegalStateException(getWarnings().toString());
		}
	}

	public boolean hasXMLLoaded() {
		return tXMLLoaded;
	}

	/**
	 * Returns the text after the last '/' of the resource path, the whole path if it has no slash,
	 * or an empty string without a resource; e.g. "a/b/x.xml" gives "x.xml".
	 */
	public String getFileName() {
		String fileName = new String("");

		if (this.mRemoteResource != null) {
			String path = this.mRemoteResource.getFile();
			int lastSlash = path.lastIndexOf('/');
			if (lastSlash < 0)
				fileName = path;
			else
				fileName = path.substring((lastSlash + 1), path.length());
		}

		return fileName;
	}
	
	/**
	 * Returns the current buffer and starts a fresh one, so each message is handed out once.
	 */
	public StringBuffer getWarnings() {
		StringBuffer buffer = tWarnings;
		tWarnings = new StringBuffer();
		return buffer;
	}


	/**
	 * A scenario counts as empty when it has no measurements or an empty title.
	 */
	public boolean isEmpty()
	{
		return (this.mMeasurements.isEmpty() || this.mTitle.length() == 0);
	}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getTitle() {
		return this.mTitle;
	}

	public int getVersion() {
		return this.mVersion;
	}

	/**
	 * Uses the version format for a non-zero version, the title-only format otherwise, and returns
	 * null for a null title.
	 */
	public String getDisplayTitle() {
		if (getTitle() != null) {
			if (getVersion() != 0)
				return mResBundle.getString("display_w_version",
						new I18NString[] {
								I18NString.getI18NString(getTitle()),
								I18NString.getI18NString(getVersion()) });
			else {
				return mResBundle.getString("display_wo_version",
						I18NString.getI18NString(getTitle()));
			}
		}
		return null;
	}
	
	public RemoteResource getRemoteResource() {
		return mRemoteResource;
	}

	public Iterator getMeasurementsIterator() {
		return this.mMeasurements.iterator();
	}

	public String toString() {
		return getDisplayTitle();
	}

	/**
	 * Scans the whole list and keeps the last measurement whose key equals the argument, so with
	 * duplicate keys the later entry wins; returns null if none match.
	 */
	public DataExportMeasurement getDataExportMeasurement(MeasurementKey key) {
		DataExportMeasurement foundMeasurement = null;
		Iterator i = this.mMeasurements.iterator();
		while (i.hasNext()) {
			DataExportMeasurement measurement = (DataExportMeasurement) (i
					.next());
			if (measurement.getKey().equals(key))
				foundMeasurement = measurement;
		}
		return foundMeasurement;
	}

	// -------------------------- load XML --------------------------
	private boolean loadXML(RemoteResource resource) {
		
		// Kept even when loading fails, so getRemoteResource and getFileName still report the
		// file.
		mRemoteResource = resource;

		// A null or nonexistent resource skips reading entirely, adds no warning, and leaves
		// tXMLLoaded false, so the constructor throws with an empty message.
		if (mRemoteResource != null && mRemoteResource.exists()) {
			DataExportXMLReader xmlReader = new DataExportXMLReader(
					DataExportDTDGenerator.getDTDFileContent(), mRemoteResource);

			Element root = null;
			switch (xmlReader.readXML()) {
			case DataExportXMLReader.OK: { // read succeeded
				root = xmlReader.getRootElement();
				if (root != null) {
					tXMLLoaded = true;
					
					Attribute att = root.getAttribute("silent_save");
					// A silent_save value that cannot be converted to a boolean is logged and
					// treated as false.
					try {
						mSilentSave = att.getBooleanValue();
					} catch (DataConversionException e) {
						mSilentSave = false;
						Log.reportError("DataExport error while parsing silent save boolean");
					}

					List rootItemList = root.getChildren(); // title, record/table
					Iterator rootItemIterator = rootItemList.iterator();
					while (rootItemIterator.hasNext()) {
						Element dataExportElement = (Element) rootItemIterator.next();
						String elementName = dataExportElement.getName();

						// Child names are compared ignoring case; children other than title,
						// record and table are skipped.
						if (elementName.equalsIgnoreCase("title")) {
							this.mTitle = dataExportElement.getText();
						} else if (elementName.equalsIgnoreCase("record")) {
							// A later record or table element replaces any format built from an
							// earlier one.
							this.mExportFormat = new DataExportRecord(this);
							this.mExportFormat.readXMLTemplateFile(dataExportElement);
						} else if (elementName.equalsIgnoreCase("table")) {
							this.mExportFormat = new DataExportTable(this);
							this.mExportFormat.readXMLTemplateFile(dataExportElement);
							// the table's measurement keys are the scenario's measurements, labelled by key
							Element keys = dataExportElement.getChild("measurement_keys");
							// A table without a measurement_keys child contributes no
							// measurements.
							Iterator keyIterator = keys == null ? new ArrayList().iterator() : keys.getChildren("measurement").iterator();
							while (keyIterator.hasNext()) {
								Element keyElement = (Element) keyIterator.next();
								MeasurementKey key = StaticMeasurementKey.getMeasurementKey(keyElement.getAttributeValue("key"));
								// Keys that resolve to the blank key are left out of the
								// measurement list.
								if (key != StaticMeasurementKey.BLANK_MKEY) {
									DataExportMeasurement measurement = new DataExportMeasurement();
									measurement.setKey(key);
									measurement.setLabel(key.toString());
									this.mMeasurements.add(measurement);
								}
							}
						}
					}				
				}
				break;
			}
			// Each failure case logs the reader's message and queues a localized warning, leaving
			// tXMLLoaded false.
			case DataExportXMLReader.ERROR_IO: { // IOException while reading
				Log.reportError("DataExport IOException while loading xml file ("
						+ xmlReader.getRemoteResource().getFile()
						+ ").\n Exception:" + xmlReader.getErrorMessage());
				tWarnings.append(mResBundle.getString("io_error"));
				break;
			}
			case DataExportXMLReader.ERROR_JDOM: { // JDOMException while reading
				Log.reportError("DataExport JDOMException while loading xml file ("
						+ xmlReader.getRemoteResource().getFile()
						+ ").\n Exception:" + xmlReader.getErrorMessage());
				tWarnings.append(mResBundle.getString("xml_error"));
				break;
			}
			default: {
				Log.reportError("DataExport error while loading xml file ("
						+ xmlReader.getRemoteResource().getFile()
						+ ").\n Exception:" + xmlReader.getErrorMessage());
				tWarnings.append(mResBundle.getString("reading_error"));
				break;
			}
			}
		}
		return tXMLLoaded;
	}

	// -------------------------- run export --------------------------
	/**
	 * Exports measurements as specified in this scenario.
	 * 
	 * @return false if the export failed, e.g. if the export file could not be
	 *         created.
	 */
	public boolean exportData(Series series) {
		// Stays false when the chooser is cancelled or no path exists; declining an overwrite sets
		// it to true, so that is not reported as a failure.
		boolean success = false;

		File savePath = null;
		boolean showFileChooser = true;
		boolean saveCancelled = false;

		File saveFolder = null;
		String fileName = null;
		boolean haveCustomDest = false;

		if (this.mExportFormat != null) {

			saveFolder = this.mExportFormat.getSaveFolder();
			fileName = this.mExportFormat.getSaveFileName();

			// A custom destination needs both a folder and a file name from the format.
			haveCustomDest = (saveFolder != null && fileName != null);

			if (fileName != null) {
				// A name without any dot gets the configured extension, e.g. "report" becomes
				// "report." plus that extension; a name containing a dot anywhere is kept as is.
				if (fileName.indexOf('.') < 0) {
					// No file extension found. Add one to make things nice.
					String ext = OVFeatureManager.getDataExportFileExtension();
					fileName = fileName.concat(".");
					fileName = fileName.concat(ext);
				}
			}
		}

		// Nothing can be exported without a record or table format.
		if (this.mExportFormat == null)
			return false;

		// Without a full custom destination, a format that saves in the series uses the current
		// series' storage folder, and the chooser then opens in that folder.
		if (!haveCustomDest && this.mExportFormat.isSavingInSeries()) {
			// copy to series folder if defined.
			ExaminationStorage storage = Series.getCurrentSeries().getStorage();
			if (storage != null)
				saveFolder = new File(storage.getSeriesPath()
						.getStrippedFilePath());
		}

		// where should we save?
		if (mSilentSave && haveCustomDest) {
			// Silent save writes straight to the custom file without asking.
			savePath = new File(saveFolder, fileName);
			showFileChooser = false;
		} else if (!mSilentSave && haveCustomDest) {
			// The chooser opens with the custom file preselected so the user can confirm or change
			// it.
			savePath = new File(saveFolder, fileName);
			showFileChooser = true;
		} else {
			// No saveFile defined, or we could not construct it.
			// Use default or prev used dir and show the file chooser.
			showFileChooser = true;
			// Falls back to the export folder from the preferences when no folder is known.
			if (saveFolder != null)
				savePath = saveFolder;
			else
				savePath = new File(OVPreferences.getExportURL().getFile());
		}

		// Show filechooser if we do not have silent save. Else if we have no
		// savepath, make sure user knows something is wrong.
		if (savePath == null) {
			OVDialogFactory.showMessage(mResBundle.getString("cannot_export_invalid_path"),
					OVDialogType.ERROR);
		} else if (showFileChooser) {
			JFileChooser picker = new JFileChooser();

			// A directory becomes the chooser's starting folder; any other path is preselected as
			// the file.
			if (savePath.isDirectory())
				picker.setCurrentDirectory(savePath);
			else
				picker.setSelectedFile(savePath);
			picker.setFileHidingEnabled(true);
			picker.setMultiSelectionEnabled(false);
			picker.setFileSelectionMode(JFileChooser.FILES_ONLY);
			picker.setDialogType(JFileChooser.SAVE_DIALOG);
			int rval = picker.showSaveDialog(OVDialogFactory.getCurrentComponent());
			// Only approval replaces savePath; cancel stops the export before anything is written.
			if (rval == JFileChooser.APPROVE_OPTION)
				savePath = picker.getSelectedFile();
			else if (rval == JFileChooser.CANCEL_OPTION)
				saveCancelled = true;
		}

		if (savePath != null & !saveCancelled) {
			try {

				boolean append = false;
				boolean abort = false;

				// Check for existing file
				if (savePath.exists()) {
					// An append-mode format appends only when the existing header matches;
					// otherwise the user chooses between overwriting (yes) and aborting (no).
					if (mExportFormat.shouldAppend()) {
						append = true;
						// Check that headers match
						if (!this.matchHeaders(savePath, this.mExportFormat)) {
							String msg = mResBundle.getString("non_matching_table_header",
									I18NString.getI18NString(savePath.getName()));
							if (OVDialogFactory.showConfirmationYesNo(msg,
									OVDialogType.WARNING))
								append = false;
							else
								abort = true;
						}

					} else {
						// Check if the user wants to overwrite file.
						String msg = mResBundle.getString("already_exists_do_you",
								I18NString.getI18NString(savePath.getName()));
						// Declining the overwrite aborts the write but reports success.
						if (!OVDialogFactory.showConfirmationYesNo(msg,
								OVDialogType.WARNING)) {
							abort = true;
							success = true;
						}
					}
				}

				if (!abort) {
					
					PrintStream ps = null;
					FileOutputStream fos = null;
					try {
						boolean useBOM = OVFeatureManager.getDataExportUsingBOM();
						String charset = OVFeatureManager.getDataExportCharset();
						// The file is opened for appending only when the header check allowed it;
						// otherwise it is truncated.
						fos = new FileOutputStream(savePath, append);
						ps = new PrintStream(fos, true, charset); // Automatic flush whenever println, printf or write is called.

						StringBuilder buff = new StringBuilder();
						// The buffer must be set before fillOutputData, which writes the output
						// into it.
						this.mExportFormat.setWriteBuffer(buff);
						this.mExportFormat.fillOutputData(append);

	 					// The BOM goes only at the start of a new or overwritten file; with a
	 					// charset other than UTF-8 it is still written, after logging a warning.
	 					if(useBOM && !append) {
							if(!charset.equalsIgnoreCase("UTF-8"))
								Log.reportError("DataExportScenario.exportData() - Warning! BOM bytes are being appended to the output when the charset is not UTF-8");
							for (int i=0;i < BOM.length; i++)
								ps.write(BOM[i]);
						}
						
						// The whole output goes out in one print, encoded in the configured
						// charset, after any BOM.
						ps.print(buff.toString());
						success = true;
					} finally {
						// Both streams are closed with errors ignored, so a close failure does not
						// change the result.
						if (ps != null) {
							try {
								ps.close();
							} catch (Exception ignored) {
							}
						}
						
						if(fos != null) {
							try {
								fos.close();
							} catch(Exception ignored) {}
						}
					}
				}

			}catch(UnsupportedEncodingException e) {
				// Reached when the PrintStream constructor rejects the configured charset name.
				success = false;				
				String msg = "Broke";
				OVDialogFactory.showMessage(msg,
						OVDialogType.ERROR);
	        }catch (FileNotFoundException ex) {
				// Reached when the file cannot be opened for writing, e.g. when the path is a
				// directory.
				success = false;
				String msg = mResBundle.getString(
						"cannot_export_file_not_found",
						I18NString.getI18NString(savePath.getName()));
				OVDialogFactory.showMessage(msg,
						OVDialogType.ERROR);
			}
		}
		return success;
	}

	/**
	 * Reads up to HEADER_LENGTH lines from the existing file in the export charset and joins them
	 * without line breaks, drops a leading BOM character, strips spaces, tabs and newlines from
	 * both texts, and matches when the file text starts with the format header. E.g. file lines "A
	 * B" and "1 2" give "AB12", a header "A\tB\n" gives "AB", so they match.
	 */
	private boolean matchHeaders(File sourceFile, DataExportFormat formatData) {
		boolean match = false;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(sourceFile), OVFeatureManager.getDataExportCharset()));
			StringBuffer sourceData = new StringBuffer();
			String line = null;
			for (int i = 0; i < HEADER_LENGTH; i++) {
				line = in.readLine();
				if (line != null)
					sourceData.append(line);
			}
			in.close();
			String fileHeader = sourceData.toString();
			if (fileHeader.startsWith("\uFEFF"))
				fileHeader = fileHeader.substring(1);
			fileHeader = fileHeader.replaceAll(" ", "");
			fileHeader = fileHeader.replaceAll("\t", "");
			fileHeader = fileHeader.replaceAll("\n", "");

			String formatHeader = formatData.getHeader().toString();
			formatHeader = formatHeader.replaceAll(" ", "");
			formatHeader = formatHeader.replaceAll("\t", "");
			formatHeader = formatHeader.replaceAll("\n", "");

			if (fileHeader.startsWith(formatHeader))
				match = true;
		} catch (FileNotFoundException e) {
			Log.reportError("Error while checking fileHeader: "
					+ e.getMessage());
		} catch (IOException e) {
			Log.reportError("Error while checking fileHeader: "
					+ e.getMessage());
		}
		return match;
	}
}
