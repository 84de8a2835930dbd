/*
 * Gathers the exam resources that make up one study, and fixes the patient and study metadata from
 * the first image added. It also answers questions over those images for report generation.
 * getLargestPreExistingSeries and getImageReferences skip any image whose wasMadeByUs() is true,
 * so generated output does not feed back into them. getRefImage supplies the first image's x-ray
 * info as the template for encoded reports.
 */
package com.dranora.examstorage.dicom;

import com.dranora.examstorage.ExamResourceInterface;
import com.dranora.examstorage.PatientMetaInfoInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class DicomStudy
implements DicomConstants
{
	PatientMetaInfoInterface	mPatient;
	StudyMetaInfoInterface		mStudy;
	/**
	 * This flag is reset to false whenever addImage takes patient and study from an image, and can
	 * be set only through setStudy.
	 */
	boolean						mUsedStudy;		// True if we already had a dataset	
	ArrayList<ExamResourceInterface>	mImages = new ArrayList<ExamResourceInterface>();
	
	public DicomStudy()
	{
	}
	public void clear()
	{ 
		mImages.clear();
		mPatient		= null;
		mStudy			= null;
		mUsedStudy	 	= false; 
	}
	public void clearImages()	{ mImages.clear(); }
	/**
	 * A study counts as valid only when it has both patient and study metadata and at least one
	 * image.
	 */
	public boolean isValid()	
	{ 
		return (mPatient != null && mStudy != null && mImages.size() > 0); 
	}
	public boolean isUsed()		{ return mUsedStudy; }
	
	public void addImage(ExamResourceInterface examResource, PatientMetaInfoInterface patientOverrideData)					
	{ 
		// Metadata is taken only while patient or study is missing, and the override replaces the
		// image's own patient data. Later images are just appended. clearImages keeps the existing
		// patient and study.
		if (mPatient == null || mStudy == null)
		{
			mPatient 	= examResource.getPatientMetaInfo();
            
			if (patientOverrideData != null)
			{
				mPatient	= patientOverrideData;
			}

			mStudy	 	= examResource.getStudyMetaInfo();
		    mUsedStudy	= false;
		}
		mImages.add(examResource); 
	}
	
	/**
	 * This returns 0 when there are no images, or when every image was made by us. For example,
	 * series 1 and 3 from the exam plus a generated series 5 give 3.
	 */
	public int getLargestPreExistingSeries() 
	{ 
		int largest = 0;
		Iterator i = mImages.iterator();
		while (i.hasNext()) 
		{
			ExamResourceInterface img = (ExamResourceInterface)i.next();
			int seriesNum = img.getStudyMetaInfo().getSeriesNum();
			if (seriesNum > largest)
			{
				// Ignore images that we've already made!
				if (!img.wasMadeByUs())
				{
					largest = seriesNum;
				}
			}
		}
		
		return largest; 
	}
	
	/**
	 * One reference is built from each image's x-ray info. The order follows the order in which
	 * images were added, again skipping generated images.
	 */
	public ArrayList getImageReferences() 
	{ 
		ArrayList<DicomEntityReference> refs = new ArrayList<DicomEntityReference>();
		Iterator i = mImages.iterator();
		while (i.hasNext()) 
		{
			ExamResourceInterface res = (ExamResourceInterface)i.next();
			// Ignore images that we've already made!
			if (!res.wasMadeByUs())
			{
				DicomEntityReference theRef	= res.getXRayMetaInfo().makeReference();
				refs.add( theRef );
			}
		}
		
		return refs; 
	}

	public PatientMetaInfoInterface	getPatient()	{ return mPatient; }
	public StudyMetaInfoInterface	getStudy()	{ return mStudy; }
	
	public void setPatient(PatientMetaInfoInterface patient)	
	{ 
		mPatient = patient; 
	}
	
	public void setStudy(StudyMetaInfoInterface study, boolean usedStudy)		
	{ 
		mStudy = study; 
		mUsedStudy = usedStudy;
	}
	/**
	 * Returns the xray for the first image in our list .... This is used as
	 * a template for the reports serialised image
	 * @return the first image's xray info, or null if there are no images
	 */
	public XRayMetaInfoInterface	getRefImage() 
	{ 
		XRayMetaInfoInterface rtn = null;

		if (mImages.isEmpty())
		{
			rtn = null;
		}
		else
		{
			ExamResourceInterface first = mImages.get(0);
			rtn = first.getXRayMetaInfo();
		}

		return rtn; 
	}
}
