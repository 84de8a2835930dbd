package com.dranora.examstorage.dicom.pixelmed;

import com.pixelmed.dicom.AttributeList;

public class PixelMedAttributeList extends AttributeList {

    public PixelMedAttributeList () {
        // Use the dictionary that also resolves the private tags, their names and their value
        // representations.
        dictionary = new PixelmedDicomDictionary();
    }
}
