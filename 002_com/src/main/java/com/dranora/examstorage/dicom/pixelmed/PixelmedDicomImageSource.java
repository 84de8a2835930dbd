/*
 * Reads a DICOM file from a RemoteResource with PixelMed into a PixelmedDataSet and exposes its
 * metadata and grey pixels through AbstractImageSource. The constructor loads the data set with or
 * without pixel data, attaches X-ray, patient and study metadata, adds image metadata only when
 * pixels were read, copies image type, archive type and archive data for Meridian technique files,
 * and closes the resource stream in every case. getDataSet caches the loaded set and reads again
 * only when pixels are wanted but the cached set lacks PixelData. getPixels decodes through
 * PixelmedPixelHandler using the resource's file.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.AbstractImageSource;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.dicom.DicomImageLibrary;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.DebugUtils;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.DicomInputStream;
import com.pixelmed.dicom.TagFromName;

import java.awt.Image;
import java.io.IOException;

@SuppressWarnings("serial")
public class PixelmedDicomImageSource extends AbstractImageSource {

    private PixelmedDataSet dataSet;

    private RemoteResource mResource;

    public PixelmedDicomImageSource (DicomImageLibrary thisLibrary, 
                                     RemoteResource thisResource, 
                                     boolean readPixels) {        
        // The resource must be stored before getDataSet runs, because getDataSet reads from it.
        this.mResource = thisResource;
        try {
            dataSet = getDataSet(readPixels);
            // A failed load leaves the data set null; the early return still runs the finally
            // block.
            if (dataSet == null) {
               return;
            }

            setXRayMetaInfo (new PixelmedXRayMetaInfo (dataSet));
            setPatientMetaInfo (new PixelmedPatientMetaInfo (dataSet) );
            setStudyMetaInfo (new PixelmedStudyMetaInfo(dataSet));
            ImageMetaInfoInterface info = null;
            // Image metadata depends on pixel data, so it is built only when pixels were read.
            if (readPixels) {
               info = new PixelmedImageMetaInfo (dataSet);
            }
            /*
             * Retrieving and setting imagetype value for 
             * MeridianTechniqueDicom.
             */
            if (dataSet.isMeridianTechniqueDicom()) {
               setImageType(dataSet.getImageType());
               setArchiveType(dataSet.getArchiveType());
               setArchiveData(dataSet.getArchiveData());
            }
            String err = null;
            if (info != null) {
                this.setImageMetaInfo(info);
                err = info.getRecentError();
            }

            if (err != null) {
                this.setRecentError(err);
            }
        } finally {
            if (!readPixels) {
                cleanup();
            }

            try {
                // The resource's input stream is closed on every path, and a failure to close is
                // only printed.
                thisResource.getInputStream().close();
            } catch (IOException ex) {
               DebugUtils.println ("PixelmedDicomImageSource: Exception while attempting to close " + thisResource.getName());
            } 
        }
    }

    public Image getPixels () {
        Image pixels = null;

        ImageMetaInfoInterface imageInfo = getImageMetaInfo();

        PixelmedPixelHandler pix = null;
        try {
           // The handler reads from the resource's file and is always cleaned up; any exception
           // becomes the recent error and the method returns null.
           pix = new PixelmedPixelHandler(dataSet, mResource.getFile(), imageInfo);
           pixels = pix.getGreyPixels ();

           String err = pix.getRecentError();
           if (err != null) {
              setRecentError(err);
           }
        } catch (Exception ex) {
            setRecentError(ex.toString());

            Log.reportException ("PukkaJDicomImageSource.setupPixelDecoder(): " + mResource.getFile() + " ", ex);
        } finally {
            if (pix != null) {
               pix.cleanup();
            }
        }

        return pixels;
    }


    /**
     * The header counts as OK when PatientName is non-empty; getDataSet(false) reuses the cached
     * set when one exists.
     */
    public boolean isHeaderOK() {
       return (getDataSet(false).getStringOrEmpty(TagFromName.PatientName).length() != 0);
    }

    public boolean isPixelsOK() {
        return(dataSet.containsKey(TagFromName.PixelData));
    }

    private PixelmedDataSet getDataSet (boolean readPixels) {
        boolean dataSetHasNoPixels = false;

        if (dataSet != null) {
            dataSetHasNoPixels = !dataSet.containsKey(TagFromName.PixelData);
        }

        // Loads when nothing is cached, or when pixels are wanted and the cached set was read
        // without them.
        if (dataSet == null || (readPixels && dataSetHasNoPixels)) {
           if (readPixels) {
              try {
                 AttributeList attributeList = new PixelMedAttributeList();
                 DicomInputStream din = new DicomInputStream(mResource.getInputStream());
                 attributeList.read(din);
                 din.close();
                 // The full attribute dump goes to the debug log and, when the DICOM log signature
                 // is active, to the usage log as well.
                 DebugUtils.println (DranoRaDebugControl.DICOM_LOG, attributeList.toString());
                 if (DebugUtils.isSignatureActive(DranoRaDebugControl.DICOM_LOG)) {
                	 Log.getUsageLog().println("Dicom attributes \n"+attributeList.toString());
                 }
                 dataSet = new PixelmedDataSet(attributeList, mResource);
              } catch (Exception ex) {
                 setRecentError(ex.toString());

                 Log.reportException ("PixelmedDicomImageSource: " + mResource.getFile() + " ", ex);
              }
           } else {
              try {
                 AttributeList attributeList = new PixelMedAttributeList ();
                 DicomInputStream din = new DicomInputStream(mResource.getInputStream());
                 // Reading stops at PixelData, so this header-only path never loads the pixels.
                 attributeList.read(din, TagFromName.PixelData);
                 din.close();
                 dataSet = new PixelmedDataSet(attributeList, mResource);
              } catch (Exception ex) {
                 ex.printStackTrace();
                 setRecentError(ex.toString());

                 Log.reportException ("PixelmedDicomImageSource: " + mResource.getFile() + " ", ex);
              }
          }
        }

        // Returns null after a failed first load; a failed reload leaves the earlier set in place.
        return dataSet;
    }

}
