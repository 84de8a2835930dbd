package com.dranora.examstorage;

import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;

/**
* Holds patient information extracted from the image file meta data on disk - 
* i.e. in the dicom header.
*/
public abstract class PatientMetaInfo implements PatientMetaInfoInterface 
{
	/** True if all the necessary info has been read. */
	private boolean mIsComplete;

	/** The patient ID. */
	private String mID;

	/** The patient name. */
	private PersonName mName;

	/** The patient gender. */
	private String mGender;

	/** The patient date of birth. */
	private InterpretedDate mDOB;

	/** The patient national ID. */
	private String mNationalID;

	/** The patient weight. */
	private String mWeight;

	/** The patient other ID. */
	private String mOtherID;

	/** The issuer of the patient ID. */
	private String mIssuerOfPatientID;

	/**
	* Default constructor.
	*/
	protected PatientMetaInfo() 
	{
	}

	/**
	* Saves image information into a data set so that it can be saved 
	* back to a DICOM/OVT file.
	* @param dataSet The container.
	*/
	public abstract void savePatientInfo(ImageDataSet dataSet);

	/**
	*Does nothing - called by callers who are not aware of the implementation.
	*/
	public void cleanup() 
	{
		// Deliberately empty in case sub-classes don't need it.
	}

	/**
	 * False until a subclass calls setComplete(true); setPatientInfo alone does not change it.
	 */
	public boolean isComplete() 
	{
		return mIsComplete;
	}

	public String getPatientID() 
	{
		return mID;
	}

	public PersonName getPatientName() 
	{
		return mName;
	}

	public String getPatientGender() 
	{
		return mGender;
	}

	public InterpretedDate getPatientDOB() 
	{
		return mDOB;
	}

	public String getPatientNationalID() 
	{
		return mNationalID;
	}

	public String getPatientWeight() 
	{
		return mWeight;
	}

	public String getPatientOtherID()
	{
		return mOtherID;
	}

	/**
	 * Not declared on PatientMetaInfoInterface, so callers need this class type to reach it.
	 */
	public String getIssuerOfPatientID()
	{
		return mIssuerOfPatientID;
	}

	/**
	* Sets whether all the required information has been read.
	* @param complete True if the necessary information has been read.
	*/
	protected void setComplete(boolean complete) 
	{
		mIsComplete = complete;
	}

	/**
	 * Replaces all fields in one call, so a null argument clears that field. Values are stored as
	 * given, and completeness is left unchanged. Until this is called, every getter returns null.
	 */
	protected void setPatientInfo(
		String patientID,
		PersonName patientName,
		String gender,
		InterpretedDate dob,
		String nationalID,
		String weight,
		String otherPatientID,
		String issuerOfPatientID) 
	{
		mID = patientID;
		mName = patientName;
		mGender = gender;
		mDOB = dob;
		mNationalID = nationalID;
		mWeight = weight;
		mOtherID = otherPatientID;
		mIssuerOfPatientID = issuerOfPatientID;
	}
}
