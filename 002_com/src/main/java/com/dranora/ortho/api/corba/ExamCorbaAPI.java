package com.dranora.ortho.api.corba;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ExaminationStorage;
import com.dranora.ortho.series.Series;

/**
 * Client corba implementation of the Exam interface.
 */

public class ExamCorbaAPI extends ExamPOA
{

// Instance variables ----------------------------------------------------------
	protected String _name = "Exam";
	private Series ser;

// Constructor(s) --------------------------------------------------------------

	public ExamCorbaAPI(String name)
	{
		_name = name;
		// Each CORBA exam object works on its own new series.
		ser = Series.newSeries();
	}

// Description -----------------------------------------------------------------

    /**
     * Ignored; the exam ID cannot be set.
     * @param examID examID passed in by the client.
     */
	public void setExamID(String examID)
	{
	}


    /**
     * @param examName new examName to set.
     */
	public void setExamName(String examName)
	{
	    ser.setExamName(examName);
	}

    /*
     * @param path String to the examination.
     */
	public void setExamFolder(String path)
	{
	    RemoteResource res = RemoteServices.makeExamResource(path, null, true);
	    // If the path gives no resource, the series keeps its previous storage.
	    if(res!=null)
	    {
	        ExaminationStorage storage = new ExaminationStorage(res);
	        ser.setStorage(storage);
	    }
	}

	public void openExam()
	{
	    // Only archive and save cases are restored before the new-series action starts.
	    if(ser.isArchive() || ser.isSave())
	    {
	        ser.restoreArchive();
	    }
	    Environment.getActions().getNewSeriesAction().integrationStart();
	}

    /*
     * @return the current examID.
     */
    public String getExamID()
    {
        String examId = ser.getExamID();
        // CORBA strings cannot be marshalled as null, so an empty string is returned instead.
        if (examId == null)
        {
	        examId = "";
        }
        return examId;
    }

    /*
     * @return the current examName.
     */
    public String getExamName()
    {
        // Same null rule as getExamID.
        String examName = ser.getExamName();
        if (examName == null)
        {
            examName = "";
        }
        return examName;
    }

    /*
     * @return always null.
     */
    public PatientInfo getPatientInfo()
    {
        return null;
    }

    /**
     *
     * @return always null.
     */
    public Image newImage()
    {
        return null;
    }

    /**
     *
     * @return always null.
     */
    public Image getCurrentImage()
    {
        return null;
    }


    /**
     *
     * @return one entry per image of the exam folder, each nil, as the program offers no Image
     * objects (see Image).
     */
    public Image[] getImageList()
    {
        return new Image[ser.getStorage() == null ? 0 : ser.getStorage().getImageCount()];
    }

/**
 *
 * @return true if exam is a save case
 */
public boolean isSave()
{
	return ser.isSave();
}

/**
 *
 * @return true if exam is an archive case.
 */
public boolean isArchive()
{
	return ser.isArchive(); 
}

} // end of class
