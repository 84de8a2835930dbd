/*
 * Reads a DICOM file and returns one "key : value" line per entry, each ending in a newline,
 * sorted as plain strings so that the order follows the key text.
 */
package com.dranora.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import ncase.util.DicomFile;

public class DicomTagLister {

    public static List<String> listTags(File file) {
        List<String> returnList = new ArrayList<>();

        try {
            DicomFile dicomFile = new DicomFile(file.getPath());

            Enumeration keys = dicomFile.keys();
            while (keys.hasMoreElements()) {
                Object object = keys.nextElement();
                returnList.add(object.toString() + " : " + dicomFile.get(object).toString() + "\n");
            }
            Collections.sort(returnList);
        } catch (IOException e) {
            // Read failures surface as UncheckedIOException and any other failure as
            // IllegalStateException, each naming the file.
            throw new UncheckedIOException("Could not read DICOM tags of " + file, e);
        } catch (Exception e) {
            throw new IllegalStateException("Could not list DICOM tags of " + file, e);
        }
        return returnList;
    }

}
