/*
 * Builds a serialized DICOM secondary capture from the sink's pixel data or image. JPEG pixels are
 * wrapped in a SecondaryCaptureFile and written through a PukkaJDataSet wrapper by the X-ray,
 * study, patient and image meta-info objects. The transfer syntax is then chosen from the export
 * feature settings, and the private image-type and archive tags are written before the file is
 * serialized. The static helpers copy lists of DicomEntityReference objects into the
 * referenced-image, source-image and referenced-study sequences, but only of secondary capture
 * files.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.examstorage.dicom.DicomEntityReference;
import com.dranora.examstorage.dicom.DicomImageLibrary;
import com.dranora.examstorage.dicom.DicomImageSink;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.feature.OVFeatureManager;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import ncase.util.DicomFile;
import ncase.util.EncodingRules;
import ncase.util.JPegDataFile;
import ncase.util.SecondaryCaptureFile;

/** This Dicom Image Sink serializes the DicomDataSet back to a byte [] of DICOM data.*/

public class PukkaJDicomImageSink extends DicomImageSink {


    /**
     * The library argument is not kept by this constructor.
     */
    public PukkaJDicomImageSink(DicomImageLibrary thisLibrary) {
    }

    /** Write the referenced image sequence */
    public static void writeReferencedImagesSequence(DicomFile dcm,
                                                            ArrayList refs) {

        // Nothing is written when refs is null or the file is not a SecondaryCaptureFile. Every
        // element must be a DicomEntityReference, or the cast throws ClassCastException.
        if ( (refs != null) && (dcm instanceof SecondaryCaptureFile) ) {
            SecondaryCaptureFile sec = (SecondaryCaptureFile) dcm;
            Iterator i = refs.iterator();
            while (i.hasNext()) {
                DicomEntityReference ref = (DicomEntityReference) i.next();
                sec.addReferencedImageItem(ref.getSOPClass(),
                                           ref.getSOPInstance());
            }
        }
    }



    /** Write anything for the source image sequence that might be applicable to a PukkaJ based image */
    public static void writeSourceImageSequence(DicomFile dcm, ArrayList refs) {
        
        // Same guard and element type as for referenced images, but each reference becomes a
        // source image item.
        if ( (refs != null) && (dcm instanceof SecondaryCaptureFile) ) {
            SecondaryCaptureFile sec = (SecondaryCaptureFile) dcm;
            Iterator i = refs.iterator();
            while (i.hasNext()) {
                DicomEntityReference ref = (DicomEntityReference) i.next();
                sec.addSourceImageItem(ref.getSOPClass(), ref.getSOPInstance());
            }
        }
    }
   


    /** Write in the referenced study IDs */
    public static void writeReferencedStudyIDs(DicomFile dcm, ArrayList refs) {

        if ( (refs != null) && (dcm instanceof SecondaryCaptureFile) ) {
            SecondaryCaptureFile sec = (SecondaryCaptureFile) dcm;
            Iterator i = refs.iterator();
            while (i.hasNext()) {
                DicomEntityReference ref = (DicomEntityReference) i.next();

                // Each reference's SOP class and SOP instance become one referenced study item.
                sec.addReferencedStudyItem(ref.getSOPClass(), ref.getSOPInstance());
            }
        }
    }




    /** This method is responsible for taking the current image and building a dicom
        study object that can be saved to disk.
     */
    @Override
    protected byte [] createDicomFile(DicomStudy orig, boolean rawPixels,
                                      int purpose, byte []archiveData,
                                      String archiveType, String imageType,
                                      int seriesNumber, String bodyPart,
                                      boolean autoSave) {

        // This value stays at -1 and is passed unchanged to the X-ray info.
        int compressionRatio = -1;
        byte[] serialized = null;

        try {
            JPegDataFile pixels = null;

            // Already encoded pixels take precedence. Only when they are null or empty is the
            // BufferedImage encoded to JPEG in memory. If neither exists, pixels stays null and
            // the method returns null without building anything.
            if ( (getPixels() != null) && (getPixels().length != 0) ) {
                pixels = new JPegDataFile(getPixels());
            }
            else
            if (getImage() != null) {
                BufferedImage img = getImage();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The image is encoded with the encoder's default settings into the in-memory
                // stream.
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
                encoder.encode(img);
                byte [] encodedImg = os.toByteArray();
                pixels = new JPegDataFile(encodedImg);
            }

            if (pixels != null) {
                // Create the output data file
                SecondaryCaptureFile outData = new SecondaryCaptureFile(pixels);

                outData.setUnlimitedSequences( true );

                // Get a wrapper for the input data
                PukkaJDataSet dcm = new PukkaJDataSet(outData);

                // Add the X-Ray related information for secondary capture
                XRayMetaInfoInterface patternXRay = getXRayMetaInfo();
                XRayMetaInfoInterface secCapXRay = new PukkaJXRayMetaInfo();
                secCapXRay.setSecondaryCaptureInfo(patternXRay, purpose);
                secCapXRay.setCompressionRatio(compressionRatio);
                secCapXRay.setBodyPart( bodyPart );
                // The X-ray info is derived from the sink's pattern X-ray info and the purpose,
                // then exported into outData through the dcm wrapper.
                secCapXRay.exportXRayInfo(dcm);

                // Add the study related information for secondary capture
                StudyMetaInfoInterface secCapStudy = new PukkaJStudyMetaInfo();
                secCapStudy.setSeriesNum(seriesNumber);
                secCapStudy.setSecondaryCaptureInfo(orig, purpose);
                // Study fields come from the original study and the purpose, along with the given
                // series number.
                secCapStudy.exportStudyInfo(dcm);

                // Add the patient related information for secondary capture
                getPatientMetaInfo().savePatientInfo(dcm);

                // Add the image information for secondary capture
                ImageMetaInfoInterface info = getImageMetaInfo();
                // Image meta info is optional, so it is skipped when absent.
                if (info != null) {info.saveImageInfo(dcm);}

                // The export format setting picks the output: "DICOM_COLOR" keeps color as
                // JPEG-in-DICOM, "DICOM_COLOR_RAW" keeps color uncompressed, and any other value
                // falls through to the plain uncompressed branch.
                boolean jpegColor = OVFeatureManager.getExportImageFormat(autoSave).equalsIgnoreCase("DICOM_COLOR");
                boolean rawColor = OVFeatureManager.getExportImageFormat(autoSave).equalsIgnoreCase("DICOM_COLOR_RAW");
              
                if (jpegColor) {
                    outData.setPreserveColors(true);
                    double quality = OVFeatureManager.getJpegInDicomQuality();
                    String typeStr = OVFeatureManager.getJpegInDicomType();
                    // JPEG Baseline is the default, so an unrecognized type string behaves like
                    // "JPEG_LOSSY". The difference is that only "JPEG_LOSSY" also installs the
                    // encoding rule.
                    String xferSyntax = "1.2.840.10008.1.2.4.50";

                    if ( typeStr.equalsIgnoreCase("JPEG_LOSSY") ) {
                        xferSyntax = "1.2.840.10008.1.2.4.50";

                        EncodingRules outputRules = new EncodingRules();
                        outputRules.setRule(EncodingRules.JPEG_LENGTH_IS_UNKNOWN, true );
                        outData.setEncodingRules( outputRules );
                    } else if ( typeStr.equalsIgnoreCase("JPEG_LOSSLESS") ) {
                        xferSyntax = "1.2.840.10008.1.2.4.70";
                        // The lossless types force quality to 1.0, overriding the configured
                        // value. JPEG 2000 lossy keeps the configured quality.
                        quality = 1.0;
                    } else if ( typeStr.equalsIgnoreCase("JPEG2000_LOSSY") ) {
                        xferSyntax = "1.2.840.10008.1.2.4.91";
                    } else if ( typeStr.equalsIgnoreCase("JPEG2000_LOSSLESS") ) {
                        xferSyntax = "1.2.840.10008.1.2.4.90";
                        quality = 1.0;
                    }

                    outData.setTransferSyntax(xferSyntax, quality );

                } else if (rawColor) {
                    // Raw color also asks for true color, and writes uncompressed with Implicit VR
                    // Little Endian.
                    outData.setPreserveColors(true);
                    outData.setPrefersTrueColor(true);
                    outData.setTransferSyntax("1.2.840.10008.1.2");
                } else {
                    // Without a color format, the output is uncompressed Implicit VR Little
                    // Endian.
                    outData.setTransferSyntax("1.2.840.10008.1.2");
                }

                //write anatomic region if need be
                if(imageType != null)
                    writePrivateDate(outData, "[0x0021][0x1011]", imageType);

                //if archiving info is available, write it
                if(archiveData != null) {
                    // The archive bytes and the archive type go under the two private tags that
                    // PukkaJDataSet.getArchiveData and getArchiveType read back, and only when
                    // archive data was supplied.
                    writePrivateDate(outData, "[0x2021][0x1002]", archiveData);
                    writePrivateDate(outData, "[0x0021][0x1002]", archiveType);
                }

                // The serialized bytes become the result. They stay null if no pixels were
                // available.
                serialized = outData.serializeIOD(true, false, false);

            }
        }
        catch (IOException ex) {
            // An IOException is logged and the method returns null. Other exceptions propagate to
            // the caller.
            Log.reportException( ex );
        }
        return serialized;
    }


    /** Write the String data to the private data in the outData file */
    private void writePrivateDate(SecondaryCaptureFile outData, String tag, String data) {
        // The string is encoded with the platform default charset, which matches how
        // PukkaJDataSet.depadPrivateData decodes it.
        writePrivateDate(outData, tag, data.getBytes());
    }


    /** Write the private byte data into the outData file, padded to an even length */
    private void writePrivateDate(SecondaryCaptureFile outData, String tag, byte[] bytes) {
        byte []paddedBytes;
        // Odd-length data gets one trailing zero byte so the stored value has even length. For
        // example, 5 bytes become 6 with byte 5 set to 0, and depadPrivateData strips it again on
        // reading. Even-length arrays are stored as they are.
        if (bytes.length % 2 == 0) {
            paddedBytes = bytes;
        }
        else {
            paddedBytes = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, paddedBytes, 0, bytes.length);
            paddedBytes[bytes.length] = 0;
        }
        outData.put(tag, paddedBytes);
        // A companion entry under the tag plus ".vr" records OB as the value representation for
        // the raw bytes.
        outData.put(tag + ".vr", "OB");
    }

}
