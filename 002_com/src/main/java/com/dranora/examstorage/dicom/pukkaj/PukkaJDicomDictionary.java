/*
 * Turns a numeric DICOM group and element into the bracketed tag key used by the static DicomDict
 * lookup, and returns that entry's name with spaces replaced by underscores. An empty string comes
 * back when the lookup yields nothing. For example, group 0x10 and element 0x10 become the key
 * "[0x0010][0x0010]".
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.dicom.OVDicomDictionary;

import ncase.util.DicomDict;

public class PukkaJDicomDictionary implements OVDicomDictionary {
    private DicomDict dictionary = new DicomDict();

    public String getName(int dicomGroup, int dicomValue) {
        String input = convertToDicomString(dicomGroup);
        input += convertToDicomString(dicomValue);
        String[] info = DicomDict.getInfo(input);

        String result = "";
        // The name is taken from the third entry of the info array the dictionary returns.
        if(info != null && info.length > 1) {
            result = info[2].replaceAll(" ", "_");
        }

        return result;
    }

    /** Formats the value as a bracketed, zero-padded four digit hex tag part */
    private String convertToDicomString(int value) {
        String string = "";

        // Hex digits come out in lower case, and anything shorter than four digits is zero padded.
        // For example, 0x8 gives "8", which becomes "[0x0008]".
        String valueString = Integer.toHexString(value);
        if(valueString.length() == 1) {
            string = "[0x000" + valueString;
        } else if(valueString.length() == 2) {
            string = "[0x00" + valueString;
        } else if(valueString.length() == 3) {
            string = "[0x0" + valueString;
        } else {
            string = "[0x" + valueString;
        }
        string += "]";

        return string;
    }
}
