/*
 * Holds the fixed set of DICOM element tags used by query and filter code, and builds tag sets
 * from them on demand. Each constant is created once, when the class loads, through
 * DicomExamSource.createDicomElementTag(group, value, name). The three methods return sets built
 * fresh on every call, so a caller may add or remove entries without affecting later calls.
 * getNationalIDList starts from getQueryFullList, while getQueryExcludeList depends on the DICOM
 * query filter type stored in OVPreferences.
 */
package com.dranora.examstorage.dicom;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;

import java.util.Set;
import java.util.TreeSet;

public class DicomElementTagLibrary
{
	/**
	 * The first two arguments go straight to the tag as its group and value, and the string is its
	 * name. Source AE, destination AE and study date are the three tags that getQueryExcludeList
	 * adds for every filter type except the basic one.
	 */
	public	static final DicomElementTag DICOM_SOURCE_AE = 
	DicomExamSource.createDicomElementTag(
			0,
			4144,
			"Source_AE");
	public	static final DicomElementTag DICOM_DESTINATION_AE =
	DicomExamSource.createDicomElementTag(
			0,
			1536,
			"Destination_AE");
	public	static final DicomElementTag DICOM_STUDY_DATE =
	DicomExamSource.createDicomElementTag(
			8, 
			32, 
			"Study_Date");
	public	static final DicomElementTag DICOM_ACCESSION_NUMBER =
	DicomExamSource.createDicomElementTag(
			8,
			80,
			"Accession_ID");
	public	static final DicomElementTag DICOM_MODALITY =
	DicomExamSource.createDicomElementTag(
			8,
			96,
			"Modality");
	public	static final DicomElementTag DICOM_FROM_INSTITUTION =
	DicomExamSource.createDicomElementTag(
			8,
			128,
			"From_Institution");
	public	static final DicomElementTag DICOM_REFERRING_PHYSICIAN =
	DicomExamSource.createDicomElementTag(
			8,
			144,
			"Referring_Physician");
	public	static final DicomElementTag DICOM_STUDY_DESCRIPTION =
	DicomExamSource.createDicomElementTag(
			8, 
			4144,
			"Study_Description");
	public	static final DicomElementTag DICOM_PATIENT_NAME =
	DicomExamSource.createDicomElementTag(
			16, 
			16, 
			"Patient_Name");
	public	static final DicomElementTag DICOM_PATIENT_ID =
	DicomExamSource.createDicomElementTag(
			16, 
			32, 
			"Patient_ID");
	public	static final DicomElementTag DICOM_PATIENT_DOB =
	DicomExamSource.createDicomElementTag(
			16,
			48,
			"Patient_Birth_Date");
	public	static final DicomElementTag DICOM_STUDY_UID =
	DicomExamSource.createDicomElementTag(
			32, 
			13, 
			"Study_Instance_UID");
	public	static final DicomElementTag DICOM_STUDY_ID =
	DicomExamSource.createDicomElementTag(
			32,
			16,
			"Study_ID");
	public	static final DicomElementTag DICOM_STUDY_STATUS =
	DicomExamSource.createDicomElementTag(
			50,
			10,
			"Study_Status");
	public	static final DicomElementTag DICOM_PROCEDURE =
	DicomExamSource.createDicomElementTag(
			50,
			4192,
			"Study_Description");
	public	static final DicomElementTag DICOM_PATIENT_SEX =
	DicomExamSource.createDicomElementTag(
			16, 
			64,
			"Patient_Sex");
	public	static final DicomElementTag DICOM_PATIENT_ADDRESS =
	DicomExamSource.createDicomElementTag(
			16, 
			4160, 
			"Patient_Address");
	public	static final DicomElementTag DICOM_PHONE_NUMBERS =
	DicomExamSource.createDicomElementTag(
			16, 
			8532, 
			"Patient_Phone_Numbers");
	public	static final DicomElementTag DICOM_STUDY_TIME =
	DicomExamSource.createDicomElementTag(
			8, 
			48, 
			"Study_Time");	
	public	static final DicomElementTag DICOM_INSERT_DATE =
	DicomExamSource.createDicomElementTag(
			8, 
			18, 
			"Study_Insert_Date");
	/**
	 * Series description, series UID, body part, weight and comments are not in getQueryFullList.
	 * getNationalIDList adds them, together with the other-ID tag, on top of the full list.
	 */
	public	static final DicomElementTag DICOM_STUDY_SERIES_DESCRIPTION =
	DicomExamSource.createDicomElementTag(
			8,
			4158,
			"Series_Description");	
	public	static final DicomElementTag DICOM_SERIES_UID =
	DicomExamSource.createDicomElementTag(
			32, 
			14,
			"Series_Instance_UID");
	public	static final DicomElementTag DICOM_BODY_PART =
	DicomExamSource.createDicomElementTag(
			24,
			21,
			"Body_Part");
	public	static final DicomElementTag DICOM_PATIENT_WEIGHT =
	DicomExamSource.createDicomElementTag(
			16,
			4144,
			"Patient_Weight");
	public	static final DicomElementTag DICOM_PATIENT_COMMENT =
	DicomExamSource.createDicomElementTag(
			16,
			16384,
			"Patient_Comments");
	public	static final DicomElementTag DICOM_PATIENT_OTHER_ID =
	DicomExamSource.createDicomElementTag(
			16,
			4096,
			"Patient_Other_ID");

	
	public static Set<DicomElementTag> getQueryExcludeList()
	{
		// TreeSet orders entries and drops duplicates using DicomElementTag's own ordering, so
		// every tag put into it must be comparable.
		Set<DicomElementTag> set = new TreeSet<DicomElementTag>();
		String dqft = OVPreferences.getDicomQueryFilterType();
    	// In the basic mode, the exclude list comes entirely from the feature manager's string
    	// array, and the three address and date tags are not added.
    	if (dqft.equals("Filter_Type_Basic"))
    	{
    		set = DicomElementTag.processStringArray(OVFeatureManager.getQueryExcludeList());
    	}
    	else
    	{
    		// In custom mode, the stored custom filter is the base set. Any other filter type
    		// keeps the empty TreeSet. Either way, the three tags below are then added. For
    		// example, an unrecognised type returns exactly {Source_AE, Destination_AE,
    		// Study_Date}.
    		if (dqft.equals("Filter_Type_Custom"))
    		{
    			set = OVPreferences.getDicomQueryCustomFilter();
    		}
    		set.add(DICOM_SOURCE_AE);
    		set.add(DICOM_DESTINATION_AE);
    		set.add(DICOM_STUDY_DATE);  
    	}
		return set;
	}
	public static Set<DicomElementTag> getNationalIDList()
	{
		// The method starts from a newly built full query list, so the additions and removals
		// below only change this returned copy.
		Set<DicomElementTag> set = getQueryFullList();
		 
		set.add(DICOM_STUDY_SERIES_DESCRIPTION);
		set.add(DICOM_SERIES_UID);
		set.add(DICOM_BODY_PART);
		set.add(DICOM_PATIENT_WEIGHT);
		set.add(DICOM_PATIENT_COMMENT);
		set.add(DICOM_PATIENT_OTHER_ID);

		// Patient ID, name and birth date are removed last. This keeps them out of the result even
		// though getQueryFullList includes them.
		set.remove(DICOM_PATIENT_ID);
		set.remove(DICOM_PATIENT_NAME);
		set.remove(DICOM_PATIENT_DOB); 
		 
		return set;
	}
	public static Set<DicomElementTag> getQueryFullList()
	{
		// The method builds the standard query tag set anew on each call. Callers such as
		// getNationalIDList rely on getting a private, modifiable copy.
		TreeSet<DicomElementTag> set = new TreeSet<DicomElementTag>();
		set.add(DICOM_ACCESSION_NUMBER);
		set.add(DICOM_MODALITY);
		set.add(DICOM_FROM_INSTITUTION);
		set.add(DICOM_REFERRING_PHYSICIAN);
		set.add(DICOM_STUDY_DESCRIPTION);
		set.add(DICOM_PATIENT_NAME);
		set.add(DICOM_PATIENT_ID);
		set.add(DICOM_PATIENT_DOB);
		set.add(DICOM_STUDY_UID);
		set.add(DICOM_STUDY_ID);
		set.add(DICOM_STUDY_STATUS);
		set.add(DICOM_PROCEDURE);
		set.add(DICOM_PATIENT_OTHER_ID);
		set.add(DICOM_PATIENT_SEX);
		set.add(DICOM_PATIENT_ADDRESS);
		set.add(DICOM_PHONE_NUMBERS);
		set.add(DICOM_STUDY_TIME);
		set.add(DICOM_INSERT_DATE);
		 
		return set;
	}
	
	
}
