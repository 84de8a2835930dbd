/*
 * Maps patient fields between a DICOM data set and the generic patient meta info. The constructor
 * reads ID, name, sex, birth date, weight, other ID, issuer and an optional national ID into
 * setPatientInfo, and savePatientInfo writes most of them back into a native toolkit file. String
 * fields read as empty when their tag is absent, while the name and birth date come back null when
 * their helpers throw.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.PatientMetaInfo;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.preferences.OVPreferences;

import ncase.util.DicomFile;

public class PukkaJPatientMetaInfo extends PatientMetaInfo
{
    public PukkaJPatientMetaInfo(PukkaJDataSet dataSet)
    {
        initialisePatientInfo(dataSet);
        setComplete(true);
    }

    @Override
    public void savePatientInfo(ImageDataSet dataSet)
    {
        // The cast throws ClassCastException if the data set's native object is not a DicomFile.
        DicomFile dcm = (DicomFile) dataSet.getNativeSet();
        String id = getPatientID();
        // Only non-empty values are written, so an empty or null field leaves whatever the file
        // already holds for that tag.
        if(id != null && id.length() > 0)
        {
            dcm.put("[0x0010][0x0020]", id);
        }
        if(getPatientName() != null)
        {
            String name = getPatientName().getDicomEncoding();
            if(name != null && name.length() > 0)
            {
                dcm.put("[0x0010][0x0010]", name);
            }
        }
        String gender = getPatientGender();
        if(gender != null && gender.length() > 0)
        {
            dcm.put("[0x0010][0x0040]", gender);
        }
        if(getPatientDOB() != null)
        {
            String dob = getPatientDOB().getDicomEncoding();
            if(dob != null && dob.length() > 0)
            {
                dcm.put("[0x0010][0x0030]", dob);
            }
        }
        String otherId = getPatientOtherID();
        if(otherId != null && otherId.length() > 0)
        {
            dcm.put("[0x0010][0x1000]", otherId);
        }
        String issuerOfPatientID = getIssuerOfPatientID();
        if(issuerOfPatientID != null && issuerOfPatientID.length() > 0)
        {
            dcm.put("[0x0010][0x0021]", issuerOfPatientID);
        }

        String weight = getPatientWeight();
        if(weight != null && weight.length() > 0)
        {
            dcm.put("[0x0010][0x1030]", weight);
        }
        
    }
    
    private void initialisePatientInfo(PukkaJDataSet dataSet)
    {
        String id = dataSet.getNextStringValue("[0x0010][0x0020]", "");
        PersonName name = readName(dataSet);
        String gender = dataSet.getNextStringValue("[0x0010][0x0040]", "");
        InterpretedDate dob = readDOB(dataSet);
        // The national ID is read only from a tag configured in preferences and is "" when none is
        // set.
        String natId = readNationalID(dataSet);

        String weight = dataSet.getNextStringValue("[0x0010][0x1030]", "");
        String otherID = dataSet.getNextStringValue("[0x0010][0x1000]", "");
        String issuerOfPatientID = dataSet.getNextStringValue("[0x0010][0x0021]", "");        
        setPatientInfo(id, name, gender, dob, natId, weight, otherID, issuerOfPatientID);
    }
    
    private PersonName readName(PukkaJDataSet dataSet)
    {
        PersonName returnValue = null;
        // A failure here is logged and gives a null name, whereas a failure reading the birth date
        // is dropped silently.
        try
        {
            returnValue = dataSet.getPatientName();
        }
        catch(Exception ex)
        {
            Log.reportException("Error while reading patient name", ex);
        }
        return returnValue;
    }
    
    private InterpretedDate readDOB(PukkaJDataSet dataSet)
    {
        InterpretedDate returnValue = null;
        try
        {
            returnValue = dataSet.getPatientDOB();
        }
        catch(Exception ex)
        {
        }
        return returnValue;
    }

    private String readNationalID(PukkaJDataSet dataSet)
    {
        String returnValue = "";
        
        DicomElementTag nationalDicomID = null;
        // Preferences are consulted only once initialised, so before that the national ID is
        // always empty.
        if (OVPreferences.isPreferencesInitialised())
        {
            nationalDicomID = OVPreferences.getDicomNationalIDField();
        }
        
        if(nationalDicomID != null && nationalDicomID.isSet())
        {            
            try
            {
                // The tag is built in the same "[group][element]" form as the fixed tags, from the
                // configured field's hex group and element, and read without the data set's cache;
                // both null and an exception give "".
                String tag = "[" + nationalDicomID.getHexGroup() + "][" + nationalDicomID.getHexValue() + "]";
                returnValue = dataSet.getNonCachedStringField(tag);
                if(returnValue == null) returnValue = "";
            }
            catch(Exception ex)
            {
            }
        }
        return returnValue;
    }
}
