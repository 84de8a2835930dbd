package com.dranora.examstorage;

import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;

/**
 * Read-only view of patient details taken from the image header. Any getter may return null, and
 * the issuer of the patient ID is not exposed here.
 */
public interface PatientMetaInfoInterface 
{
	/**
	* Saves image information into a data set so that it can be saved 
	* back to a DICOM/OVT file.
	* @param dataSet The container.
	*/
	public void savePatientInfo(ImageDataSet dataSet);

	/**
	* Releases any resources held - called by callers who are not aware of the implementation.
	*/
	public void cleanup();

	/**
	* @return True if all the necessary info has been read.
	*/
	public boolean isComplete();

	/**
	* @return The patient ID, or null if unknown.
	*/
	public String getPatientID();

	/**
	* @return The patient name, or null if unknown.
	*/
	public PersonName getPatientName();

	/**
	* @return The patient gender, or null if unknown.
	*/
	public String getPatientGender();

	/**
	* @return The patient date of birth, or null if unknown.
	*/
	public InterpretedDate getPatientDOB();

	/**
	* @return The patient national ID, or null if unknown or not known.
	*/
	public String getPatientNationalID();

	/**
	* @return The patient weight, or null if unknown or not known.
	*/
	public String getPatientWeight();

	/**
	* @return The patient other ID, or null if unknown or not known.
	*/
	public String getPatientOtherID();
}
