package com.dranora.examstorage.dicom.pixelmed;

import com.pixelmed.dicom.AttributeList;

public class PixelMedAttributeList extends AttributeList {

    public PixelMedAttributeList () {
        // PixelMed 20220618 has no per-list dictionary any more (AttributeList.getDictionary() is
        // static and gives the standard one), so PixelmedDicomDictionary can't be hooked in here;
        // its private tags are read with VR UN, keeping their bytes.
    }
}
