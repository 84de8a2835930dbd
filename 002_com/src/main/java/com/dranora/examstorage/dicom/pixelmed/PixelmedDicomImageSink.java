/*
 * Builds PixelMed secondary-capture DICOM objects from an encoded image and serializes them with
 * study, patient, X-ray and image metadata. createDicomFile is the main path: it JPEG-encodes the
 * sink's BufferedImage when no pixel bytes are set, then passes the bytes to
 * createSecondaryCapture, which decodes them through MemoryInputStream and ImageIO into an
 * AttributeList. That list is wrapped in a PixelmedDataSet, the metadata objects export into it,
 * the transfer syntax is chosen from the export format, private tags are added through
 * writePrivateDate, and the result is serialized. The static write*Sequence helpers add reference
 * sequences only to secondary captures and only when refs is non-null.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.examstorage.dicom.DicomEntityReference;
import com.dranora.examstorage.dicom.DicomImageSink;
import com.dranora.examstorage.dicom.DicomStudy;
import com.dranora.ortho.feature.OVFeatureManager;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.CodeStringAttribute;
import com.pixelmed.dicom.DicomException;
import com.pixelmed.dicom.FileMetaInformation;
import com.pixelmed.dicom.IntegerStringAttribute;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.OtherWordAttribute;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.SequenceItem;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.TransferSyntax;
import com.pixelmed.dicom.UIDGenerator;
import com.pixelmed.dicom.UniqueIdentifierAttribute;
import com.pixelmed.dicom.UnsignedShortAttribute;
import com.sun.image.codec.jpeg.ImageFormatException;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;

/**
 * The restriction warnings suppressed here come from the com.sun.image.codec.jpeg encoder used in
 * createDicomFile; pixels, image and metadata are read through getters inherited from
 * DicomImageSink.
 */
@SuppressWarnings("restriction")
public class PixelmedDicomImageSink extends DicomImageSink  {
    /**
     * Constructs a Pixelmeds secondary capture dicom object.
     * 
     * @param imageBytes contains the jpeg image.
     * @param studyID  The study ID.
     * @param seriesNumber Series number.
     * @param instanceNumber instance number.
     * @return AttributeList the constructed attribute list.
     */
	public static AttributeList createSecondaryCapture(byte[] imageBytes, String studyID, String seriesNumber,
			String instanceNumber) throws IOException, DicomException {

		// ImageIO.read returns null when no registered reader recognizes the bytes, and that case
		// is turned into a DicomException below.
		InputStream is = new MemoryInputStream(imageBytes);
		BufferedImage bi = ImageIO.read(is);
		if (bi == null)
			throw new DicomException("Unrecognized image file type");

		int imageWidth = bi.getWidth();
		int imageHeight = bi.getHeight();
		SampleModel sm = bi.getSampleModel();
		Raster r = bi.getRaster();
		DataBuffer db = r.getDataBuffer();
		int numBands = r.getNumBands();

		int[] rgbwise = null;// pixel samples of all bands
		// Passing a null array makes getPixels allocate one holding every band sample,
		// pixel-interleaved and row by row, so totalPixels counts samples, not pixels: a 640x480
		// RGB image gives 921600 entries.
		rgbwise = sm.getPixels(0, 0, imageWidth, imageHeight, rgbwise, db);
		int totalPixels = rgbwise.length;

		short rows = (short) imageHeight;
		short columns = (short) imageWidth;
		short numberOfFrames = (short) 1;

		Attribute a = null;

		short bitsAllocated;
		short bitsStored;
		short highBit;
		short samplesPerPixel = (short) numBands;
		short pixelRepresentation;

		// Three bands map to RGB and one band to MONOCHROME2; any other band count leaves an empty
		// string.
		String photometricInterpretation = (numBands == 3) ? "RGB" : (numBands == 1) ? "MONOCHROME2" : "";
		short planarConfiguration = (short) 0;

		// For byte buffers each sample is narrowed to a byte and stored as OB with 8 bits
		// allocated and stored, high bit 7 and unsigned representation.
		if (db instanceof DataBufferByte) {
			int pixelArraySize = imageWidth * imageHeight * numBands;
			byte[] barray = new byte[pixelArraySize];
			int i = 0;
			int j = 0;
			// pixelArraySize and totalPixels are both width*height*bands, so this copies every
			// sample one-for-one in the same interleaved order.
			while (i < totalPixels) {
				barray[j++] = (byte) rgbwise[i++];
			}
			a = new OtherByteAttribute(TagFromName.PixelData);
			a.setValues(barray);
			bitsAllocated = 8;
			bitsStored = 8;
			highBit = 7;
			pixelRepresentation = 0; // unsigned
		} else if (db instanceof DataBufferShort || db instanceof DataBufferUShort) {
			int pixelArraySize = imageWidth * imageHeight * numBands;
			short[] sarray = new short[pixelArraySize];
			int i = 0;
			int j = 0;
			while (i < totalPixels) {
				sarray[j++] = (short) rgbwise[i++];
			}
			a = new OtherWordAttribute(TagFromName.PixelData);
			a.setValues(sarray);
			bitsAllocated = 12;
			bitsStored = 12;
			highBit = (short) (bitsStored - 1);
			pixelRepresentation = (short) ((db instanceof DataBufferShort) ? 1 : 0); // signed/unsigned
		} else
			throw new DicomException("Unsupported pixel data form (" + numBands + " bands)");

		// The list is new and, once a is put, holds only PixelData, so each saved_ lookup below
		// returns its -1 or null default and the values derived above are the ones written.
		AttributeList list = new PixelMedAttributeList();

		if (a != null) {
			list.put(a);

			// do NOT remove and replace if they already have proper values
			int saved_BitsStored = Attribute.getSingleIntegerValueOrDefault(list,
					TagFromName.BitsStored, -1);
			if (saved_BitsStored == -1) {
				Attribute aBitsStored = new UnsignedShortAttribute(TagFromName.BitsStored);
				aBitsStored.addValue(bitsStored);
				list.put(aBitsStored);
			}

			int saved_HighBit = Attribute.getSingleIntegerValueOrDefault(list,
					TagFromName.HighBit, -1);
			// If BitsStored had been present without HighBit, the high bit would be re-derived
			// from it, e.g. a stored 12 gives 11.
			if (saved_HighBit == -1) {
				// if saved bits stored exists (and we didn't use it) but
				// saved high bit does not, then rederive high bit using it

				if (saved_BitsStored != -1) {
					highBit = (short) (saved_BitsStored - 1);
				}

				Attribute aHighBit = new UnsignedShortAttribute(TagFromName.HighBit);
				aHighBit.addValue(highBit);
				list.put(aHighBit);
			}

			int saved_PixelRepresentation = Attribute.getSingleIntegerValueOrDefault(list,
					TagFromName.PixelRepresentation, -1);
			if (saved_PixelRepresentation == -1) {
				Attribute aPixelRepresentation = new UnsignedShortAttribute(
						TagFromName.PixelRepresentation);
				aPixelRepresentation.addValue(pixelRepresentation);
				list.put(aPixelRepresentation);
			}

			// IMPORTANT - can't just assume that because made it here
			// that it is RGB ... could be YBR_ etc.
			String saved_PhotometricInterpretation = Attribute
					.getSingleStringValueOrNull(list, TagFromName.PhotometricInterpretation);
			if (saved_PhotometricInterpretation == null) {
				Attribute aPhotometricInterpretation = new CodeStringAttribute(
						TagFromName.PhotometricInterpretation);
				aPhotometricInterpretation.addValue(photometricInterpretation);
				list.put(aPhotometricInterpretation);
			}

			// ALWAYS derived - so always replace them
			// all of these atts always put (not just if saved values missing)
			list.remove(TagFromName.BitsAllocated);
			// From here each attribute is removed and put again, so the derived value replaces
			// anything already in the list.
			Attribute aBitsAllocated = new UnsignedShortAttribute(TagFromName.BitsAllocated);
			aBitsAllocated.addValue(bitsAllocated);
			list.put(aBitsAllocated);

			list.remove(TagFromName.Rows);
			Attribute aRows = new UnsignedShortAttribute(TagFromName.Rows);
			aRows.addValue(rows);
			list.put(aRows);

			list.remove(TagFromName.Columns);
			Attribute aColumns = new UnsignedShortAttribute(TagFromName.Columns);
			aColumns.addValue(columns);
			list.put(aColumns);

			list.remove(TagFromName.NumberOfFrames);
			// NumberOfFrames is an integer-string attribute and is always 1, since one decoded
			// BufferedImage is one frame.
			Attribute aNumberOfFrames = new IntegerStringAttribute(TagFromName.NumberOfFrames);
			aNumberOfFrames.addValue(numberOfFrames);
			list.put(aNumberOfFrames);

			list.remove(TagFromName.SamplesPerPixel);
			Attribute aSamplesPerPixel = new UnsignedShortAttribute(TagFromName.SamplesPerPixel);
			aSamplesPerPixel.addValue(samplesPerPixel);
			list.put(aSamplesPerPixel);

			list.remove(TagFromName.PlanarConfiguration);
			// PlanarConfiguration 0 matches the interleaved order produced by getPixels; it is
			// written only for multi-sample images, so monochrome output has none.
			if (samplesPerPixel > 1) {
				Attribute aPlanarConfiguration = new UnsignedShortAttribute(TagFromName.PlanarConfiguration);
				aPlanarConfiguration.addValue(planarConfiguration);
				list.put(aPlanarConfiguration);
			}
		}

        UIDGenerator u = new UIDGenerator();

        // Null series or instance numbers default to "1" before they feed UID generation.
        if (seriesNumber == null) {
            seriesNumber = "1";
        }
        if (instanceNumber == null) {
            instanceNumber = "1";
        }
        // Need to rewrite UIDs of secondary capture

        Attribute a1 = new UniqueIdentifierAttribute(TagFromName.SOPClassUID);
        // This SOP class UID is the same constant that writeReferencedStudyIDs and
        // writeReferencedImagesSequence compare against to decide whether a list is a secondary
        // capture.
        a1.addValue("1.2.840.10008.5.1.4.1.1.7");
        list.put(a1);
        a1 = new UniqueIdentifierAttribute(TagFromName.SOPInstanceUID);
        // SOP instance, series and study UIDs all come from one UIDGenerator, seeded with the
        // study ID and, where relevant, the series and instance numbers.
        a1.addValue(u.getNewSOPInstanceUID(studyID, seriesNumber, instanceNumber));
        list.put(a1);
        a1 = new UniqueIdentifierAttribute(TagFromName.SeriesInstanceUID);
        a1.addValue(u.getNewSeriesInstanceUID(studyID, seriesNumber));
        list.put(a1);
        a1 = new UniqueIdentifierAttribute(TagFromName.StudyInstanceUID);
        a1.addValue(u.getNewStudyInstanceUID(studyID));
        list.put(a1);

        // The file meta group takes the SOP class and instance UIDs from the list, so those must
        // be put first, as they are above.
        FileMetaInformation.addFileMetaInformation(list,
                "1.2.840.10008.1.2",
                "MTLAETITLE");
        return (list);
    }

    /**
     * Class to allow reading of memory arrays as a stream
     */
    public static class MemoryInputStream extends FilterInputStream {

        /**
         * The array is kept by reference, not copied; fileptr is the next byte to read and markptr
         * the position saved by mark, starting at 0.
         */
        private byte[] in;
        private int fileptr = 0, markptr = 0;

        public MemoryInputStream(byte[] a) {
            // There is no wrapped stream; reading goes through the overrides in this class.
            super(null);
            in = a;
        }

        public synchronized int read() throws IOException {
            if (fileptr >= in.length) {
                return -1;
            }
            // Masking to 0..255 keeps a 0xFF byte from being returned as the -1 end-of-stream
            // value.
            return in[fileptr++] & 0xFF;
        }

        public synchronized int read(byte[] a) throws IOException {
            return read(a, 0, a.length);
        }

        /**
         * Copies the smaller of length and the bytes remaining, e.g. 10 left and length 4096
         * copies 10. When nothing is left it returns -1 and also advances fileptr, making
         * available() negative, so later calls take the s < 0 branch.
         */
        public synchronized int read(byte a[], int offset, int length) throws IOException {
            int s = available();
            if (s == 0) {
               ++fileptr;
               return -1;
            } else if (s < 0) {
               return -1;
            }
            int bytes = (length > s) ? s : length;
            System.arraycopy(in, fileptr, a, offset, bytes);
            fileptr += bytes;
            return bytes;
        }

        public int available() throws IOException {
            return (in.length - fileptr);
        }

        public void close() throws IOException {
            // Closing only rewinds to the start, so the same instance can be read again.
            fileptr = 0;
        }

        public void reset() throws IOException {
            // Returns to the last mark, or to 0 when mark was never called because markptr starts
            // at 0; readLimit is ignored since the whole array stays in memory.
            if (markptr >= 0) {
               fileptr = markptr;
            } else {
               fileptr = 0;
            }
        }

        public boolean markSupported() {
            return true;
        }

        public void mark(int readLimit) {
            markptr = fileptr;
        }
    }
    
    /**
     * Writes the SourceImageSequence data which refers to the dicom images used
     * to generate this image. If refs is null or the dataSet is not a secondary
     * capture this function does nothing.
     * 
     * @param dataSet
     *            The dataSet to save info to.
     * @param refs
     *            List of sequences referenced for this image source.
     */
    public static void writeSourceImageSequence(PixelmedDataSet dataSet,
            ArrayList refs) {
        // Elements of refs must be DicomEntityReference or the cast below fails. A ref whose UIDs
        // are rejected by addValue is printed and left out, because put and addItem sit inside the
        // same try.
        if (refs == null || !dataSet.isSecondaryCapture())
            return;

        SequenceAttribute srcImageSeq = new SequenceAttribute(
                TagFromName.SourceImageSequence);
        Iterator iter = refs.iterator();
        while (iter.hasNext()) {
            DicomEntityReference ref = (DicomEntityReference) iter.next();
            AttributeList list = new PixelMedAttributeList();
            UniqueIdentifierAttribute a0 = new UniqueIdentifierAttribute(
                    TagFromName.SOPClassUID);
            try {
                a0.addValue(ref.getSOPClass());

                UniqueIdentifierAttribute a1 = new UniqueIdentifierAttribute(
                        TagFromName.SOPInstanceUID);
                a1.addValue(ref.getSOPInstance());

                list.put(a0);
                list.put(a1);
                srcImageSeq.addItem(list);
            } catch (DicomException e) {
                e.printStackTrace();
            }
        }
        dataSet.put(srcImageSeq);
    }

    
    /*
     * Create DICOM file from DicomStudy.
     *
     * @return dicom file as byte array
     */
    protected byte[] createDicomFile(DicomStudy origStudy,
            boolean saveRawPixels, int secondaryFrameGrab,
            byte[] archiveData, String archiveType, String imageType,
            int seriesNumber, String anatomySite, boolean autoSaveRequest) {
        // Create a dataset on the fly
        PixelmedDataSet dataSet = null;
        // The ratio stays -1 and is handed as such to setCompressionRatio.
        int compressionRatio = -1;
        // Stays null, and is returned as null, when there is neither pixel data nor an image or
        // when any step below throws.
        byte[] saved_dicom_out = null;
        try
        {
            // convert image to jpeg , if it was not.
            if ((getPixels() == null) && (getImage() != null))
            {
                // The image is encoded only when no encoded bytes exist yet; storing the JPEG with
                // setPixels means a later call reuses it instead of encoding again.
                BufferedImage bImg = getImage();
                // convert and set pixels.
                ByteArrayOutputStream jpegOut = new ByteArrayOutputStream();
                JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(jpegOut);
                encoder.encode(bImg);
                setPixels(jpegOut.toByteArray());
            }
            // Create a dataset on the fly
            if (getPixels() != null)
            {
                // The sink's own X-ray info serves as a pattern that setSecondaryCaptureInfo
                // copies into a fresh object for the new capture.
                XRayMetaInfoInterface patternXRay = getXRayMetaInfo();
                XRayMetaInfoInterface secCapXRay = new PixelmedXRayMetaInfo();
                
                secCapXRay.setSecondaryCaptureInfo(
                       patternXRay, secondaryFrameGrab);
                secCapXRay.setCompressionRatio(compressionRatio);
                secCapXRay.setBodyPart(anatomySite);
                // The value passed as the instance number for UID generation is whatever
                // getInstanceUID returns on the new X-ray info.
                AttributeList attrs = createSecondaryCapture(getPixels(),
                     origStudy.getStudy().getStudyID(),
                     Integer.toString(seriesNumber), secCapXRay
                     .getInstanceUID());
                // No resource is attached to this data set; it exists only in memory until
                // serialized.
                dataSet = new PixelmedDataSet(attrs, null);
                // Marking the data set as a secondary capture is what lets
                // writeSourceImageSequence accept it later.
                dataSet.setSecondaryCapture(true);
                // Metadata is exported after createSecondaryCapture has filled the list, in the
                // order X-ray, study, patient and then the optional image info.
                secCapXRay.exportXRayInfo(dataSet);
                StudyMetaInfoInterface secCapStudy = new PixelmedStudyMetaInfo();
                secCapStudy.setSeriesNum(seriesNumber);
                secCapStudy.setSecondaryCaptureInfo(origStudy, secondaryFrameGrab);
                secCapStudy.exportStudyInfo(dataSet);
                getPatientMetaInfo().savePatientInfo(dataSet);
                ImageMetaInfoInterface imageMetaInfo = getImageMetaInfo();
                if (imageMetaInfo != null)
                {
                   imageMetaInfo.saveImageInfo(dataSet);
                }               
                // The format is compared case-insensitively; DICOM_COLOR keeps the transfer syntax
                // set by createSecondaryCapture, while DICOM_COLOR_RAW and every other value set
                // implicit VR little endian.
                boolean isColorExpected = OVFeatureManager.getExportImageFormat(
                        autoSaveRequest).equalsIgnoreCase("DICOM_COLOR");
                boolean isColorAndRawExpected = OVFeatureManager.getExportImageFormat(
                        autoSaveRequest).equalsIgnoreCase("DICOM_COLOR_RAW");
                if (isColorExpected == true)
                {
                      // colour export leaves the transfer syntax untouched
                }
                else if (isColorAndRawExpected == true)
                {
                      dataSet.putUniqueIdentifierAttribute(
                          TagFromName.TransferSyntaxUID, 
                          TransferSyntax.ImplicitVRLittleEndian);
                }else{
                   dataSet.putUniqueIdentifierAttribute(
                         TagFromName.TransferSyntaxUID, 
                         TransferSyntax.ImplicitVRLittleEndian);
                }
                // Image type, archive data and archive type go into private tags, all written as
                // OB by writePrivateDate.
                if (imageType != null) {
                   /*
                    * Write the image type to the private tag.
                    */
                   writePrivateDate(dataSet,PixelmedDataSet.
                        getAttributeTag("[0x0021][0x1011]"), imageType);
                }                
                
                if (archiveData != null )
                {
                   // The archive type is written only together with archive data.
                   writePrivateDate(dataSet,PixelmedDataSet
                           .getAttributeTag("[0x2021][0x1002]"), archiveData);
                   writePrivateDate(dataSet,PixelmedDataSet
                           .getAttributeTag("[0x0021][0x1002]"), archiveType);
                }
                // Serialization is the last step, so a failure anywhere earlier leaves the return
                // value null.
                saved_dicom_out = dataSet.serialize();                                                     
            }
        } catch (IOException ex)
        {
           // Each failure is only printed; callers see it as a null result.
           ex.printStackTrace();
        } catch (DicomException e)
        {
           e.printStackTrace();
        } catch (ImageFormatException e)
        {
           e.printStackTrace();
        }
        return saved_dicom_out;
    }
    
    /**
     * Writes the ReferencedStudySequence data which refers to the dicom
     * images used to generate this image. If refs is null this image is
     * not a secondary capture, so this function does nothing.
     * 
     * @param attributeList
     *            The AttributeList to save info to.
     * @param refs
     *            List of sequenced referenced for this image source.
     */
    public static void writeReferencedStudyIDs(AttributeList attributeList,
            ArrayList refs) {
        // A list counts as a secondary capture when its SOPClassUID equals the constant written by
        // createSecondaryCapture.
        boolean isSecondaryCapture = attributeList.get(
                TagFromName.SOPClassUID).getSingleStringValueOrEmptyString()
                .equals("1.2.840.10008.5.1.4.1.1.7");
        if (refs != null && isSecondaryCapture) {
            SequenceAttribute refStudySeq = new SequenceAttribute(
                    TagFromName.ReferencedStudySequence);
            Iterator iter = refs.iterator();
            while (iter.hasNext()) {
                DicomEntityReference ref = (DicomEntityReference) iter.next();
                AttributeList list = new PixelMedAttributeList();
                UniqueIdentifierAttribute a0 = new UniqueIdentifierAttribute(
                        TagFromName.SOPClassUID);
                try {
                    // A rejected UID is silently ignored, and the item is still added with that
                    // attribute left empty.
                    a0.addValue(ref.getSOPClass());
                } catch (DicomException e) {
                }
                UniqueIdentifierAttribute a1 = 
                    new UniqueIdentifierAttribute(TagFromName.SOPInstanceUID);
                try {
                    a1.addValue(ref.getSOPInstance());
                } catch (DicomException e) {
                }
                list.put(a0);
                list.put(a1);
                // One item per ref, each holding its SOP class and SOP instance UID, in the order
                // of refs.
                SequenceItem sitem = new SequenceItem(list);
                refStudySeq.addItem(sitem);
            }
            // AttributeList is keyed by tag, so this put replaces any ReferencedStudySequence
            // already in the list.
            attributeList.put(refStudySeq);
        }
    }

    /**
     * Writes the ReferencedImagesSequence data which refers to the dicom
     * images used to generate this image. If refs is null this image is
     * not a secondary capture, so this function does nothing.
     * 
     * @param attributeList
     *            The AttributeList to save info to.
     * @param refs
     *            List of sequenced referenced for this image source.
     */
    public static void writeReferencedImagesSequence(AttributeList attributeList,
            ArrayList refs) {
        // Uses the same secondary-capture test and per-ref item layout as writeReferencedStudyIDs,
        // but writes ReferencedImageSequence.
        boolean isSecondaryCapture = attributeList.get(
                TagFromName.SOPClassUID).getSingleStringValueOrEmptyString()
                .equals("1.2.840.10008.5.1.4.1.1.7");
        if (refs != null && isSecondaryCapture) {
            SequenceAttribute refStudySeq = new SequenceAttribute(
                    TagFromName.ReferencedImageSequence);
            Iterator iter = refs.iterator();
            while (iter.hasNext()) {
                DicomEntityReference ref = (DicomEntityReference) iter.next();
                AttributeList list = new PixelMedAttributeList();
                UniqueIdentifierAttribute a0 = new UniqueIdentifierAttribute(
                        TagFromName.SOPClassUID);
                try {
                    // As above, a rejected UID is ignored and the item is still added with that
                    // attribute empty.
                    a0.addValue(ref.getSOPClass());
                } catch (DicomException e) {
                }
                UniqueIdentifierAttribute a1 = 
                    new UniqueIdentifierAttribute(TagFromName.SOPInstanceUID);
                try {
                    a1.addValue(ref.getSOPInstance());
                } catch (DicomException e) {
                }
                list.put(a0);
                list.put(a1);
                refStudySeq.addItem(list);
            }
            attributeList.put(refStudySeq);
        }
    }
    
    /**
     * This method used to write the Private data tag to dicom image.
     */
    private void writePrivateDate(PixelmedDataSet dataSet, 
           AttributeTag tagPresent, String writeData){
         // The string is converted with the platform default charset before padding.
         writePrivateDate(dataSet, tagPresent, writeData.getBytes());         
    }
    
   /**
    * This method used to write the byte array into 
    * the dicom file with private tag.
    */   
   private void writePrivateDate(PixelmedDataSet dataSet, 
         AttributeTag tagPresent,byte[] byteDataToWrite) {
      byte[] bytes = null;
      /*
       * byte array used for padding. 
       * Each element must contains the even number of bytes. 
       */
      if ((byteDataToWrite.length % 2) == 0) {
         bytes = byteDataToWrite;
      } else {
         bytes = new byte[byteDataToWrite.length + 1];
         System.arraycopy(byteDataToWrite, 0, bytes, 0, byteDataToWrite.length);
         bytes[byteDataToWrite.length] = 0;
      }
      OtherByteAttribute ob = null;
      /* 
       * OB DICOM VR type 
       */
      ob = new OtherByteAttribute(tagPresent);
         try {
            ob.setValues(bytes);
         } catch (DicomException e) {
            e.printStackTrace();
         }
         /**
          * Write the private tag to dicom file.
          */
         dataSet.put(ob);
   }
}
