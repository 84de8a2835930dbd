package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.PatientMetaInfo;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.examstorage.dicom.InterpretedDate;
import com.dranora.examstorage.dicom.PersonName;
import com.dranora.ortho.preferences.OVPreferences;
import com.pixelmed.dicom.TagFromName;

/**
 * Patient Meta info class read from a PixelmedDataSet instance
 */
public class PixelmedPatientMetaInfo extends PatientMetaInfo {


    /**
     * Constructor.
     * @param reader PixelmedDataSet attached to this resource.
     */
    public PixelmedPatientMetaInfo(PixelmedDataSet reader) {
        super();

        initialisePatientInfo(reader);
        setComplete(true);			// read means all good !
    }

    /**
     * @param dataSet ImageDataSet the destination tag store for images of this type
     */
    @Override
    public void savePatientInfo(ImageDataSet dataSet) {

        // Datasets of any other type are passed over without writing anything.
        if (dataSet instanceof PixelmedDataSet) {
            PixelmedDataSet pixelSet = (PixelmedDataSet)dataSet;
            String id = getPatientID();
            // Each attribute is written only when it is non-null and non-empty, so no empty
            // elements are added.
            if (id != null && id.length() > 0) {
                pixelSet.putLongStringAttribute(TagFromName.PatientID, id);
            }
            // The name is null-checked before it is encoded; the birth date below follows the same
            // pattern.
            if (getPatientName() != null) {
                String name = getPatientName().getDicomEncoding();
                if (name != null && name.length() > 0) {
                    pixelSet.putPersonName(TagFromName.PatientName, getPatientName());
                }
            }
            String gender = getPatientGender();
            if (gender != null && gender.length() > 0) {
                pixelSet.put(TagFromName.PatientSex, gender);
            }
            if (getPatientDOB() != null) {
                String dob = getPatientDOB().getDicomEncoding();
                if (dob != null && dob.length() > 0) {
                    pixelSet.putDate(TagFromName.PatientBirthDate, dob);
                }
            }
            String otherId = getPatientOtherID();
            if (otherId != null && otherId.length() > 0) {
                pixelSet.putLongStringAttribute(TagFromName.OtherPatientIDs, otherId);
            }
            String issuerOfPatientID = getIssuerOfPatientID();
            if (issuerOfPatientID != null && issuerOfPatientID.length() > 0) {
                pixelSet.putLongStringAttribute(TagFromName.IssuerOfPatientID, issuerOfPatientID);
            }
            String weight = getPatientWeight();
            if (weight != null && weight.length() > 0) {
                pixelSet.putDecimalString(TagFromName.PatientWeight, weight);
            }
        }
    }



    /**
     * Reads the patient information from the dataset
     * @param dataSet PixelmedDataSet dataset that is being read
     */
    private void initialisePatientInfo(PixelmedDataSet dataSet) {
        String id = dataSet.getStringOrEmpty(TagFromName.PatientID);
        PersonName name = new PersonName(dataSet.getStringOrEmpty(TagFromName.PatientName));
        String gender = dataSet.getStringOrEmpty(TagFromName.PatientSex);
        InterpretedDate dob = new InterpretedDate(dataSet.getStringOrEmpty(TagFromName.PatientBirthDate));
        String natId = readNationalID(dataSet);
        String weight = dataSet.getStringOrEmpty(TagFromName.PatientWeight);
        String otherID = dataSet.getStringOrEmpty(TagFromName.OtherPatientIDs);
        String issuerOfPatiendID = dataSet.getStringOrEmpty(TagFromName.IssuerOfPatientID);

        setPatientInfo(id, name, gender, dob, natId, weight, otherID, issuerOfPatiendID);
    }

    /**
     * Reads the national ID from the tag configured in the preferences
     * @param dataSet PixelmedDataSet  dataSet to read
     * @return String nationalId if it exists, or an empty string
     */
    private String readNationalID(PixelmedDataSet dataSet) {
        String returnValue = "";

        // access patient national serial number if configured
        DicomElementTag nationalDicomID = null;

        // Checked first so datasets can be read before preferences load; the national ID then
        // stays "".
        if (OVPreferences.isPreferencesInitialised()) {
            nationalDicomID = OVPreferences.getDicomNationalIDField();
        }

        if ((nationalDicomID != null) && (nationalDicomID.isSet())) {
            // look the tag up by its hex group and element
            try {
                // The key is built from hex group and element, e.g. group 0010 and element 1000
                // give "[0010][1000]".
                String tag = "[" + nationalDicomID.getHexGroup() + "][" + nationalDicomID.getHexValue() + "]";
                // Any lookup failure leaves the empty default in place.
                returnValue = dataSet.getString(tag, "");

            } catch (Exception ex) {
                // keep the empty default
            }
        }
        return  returnValue;
    }

}
