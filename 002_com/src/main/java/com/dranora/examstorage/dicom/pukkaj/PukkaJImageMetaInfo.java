/*
 * Fills the generic image meta info from a decoded DICOM data set. The constructor reads, in
 * order, the image dimensions, the sample bit layout, the physical spacing and the grey-level
 * transfer settings, then marks the info complete. Each step catches its own failures, logs them
 * and stores a message in mRecentError, so one bad tag never stops the later steps; when several
 * fail, the last message wins. Writing image info back to a data set does nothing.
 */
package com.dranora.examstorage.dicom.pukkaj;

import com.dranora.examstorage.ImageDataSet;
import com.dranora.examstorage.ImageMetaInfo;
import com.dranora.ortho.env.Log;

public class PukkaJImageMetaInfo extends ImageMetaInfo
{
    public PukkaJImageMetaInfo(PukkaJDataSet dataSet)
    {
        initialisePixelDefinitions(dataSet);
        initialiseSampleDefinitions(dataSet);
        initialiseSizeDefinitions(dataSet);
        initialiseTransferCurveDefinitions(dataSet);
        setComplete(true);
    }

    @Override
    public void saveImageInfo(ImageDataSet dataSet)
    {
        //TODO: implement save info section for image info
    }
    
    private void initialisePixelDefinitions(PukkaJDataSet dataSet)
    {
        try
        {
            // Width and height come from Columns and Rows and must be present; a missing one
            // throws before setDimensions, so no dimensions are set.
            int w = dataSet.getNextIntValue("[0x0028][0x0011]");
            int h = dataSet.getNextIntValue("[0x0028][0x0010]");
            int z = dataSet.getNextIntValue("[0x0028][0x0012]", 1);
            if(z == 0) z = 1;   //a plane count of zero is treated as a single plane

            setDimensions(w, h, z);
        }
        catch(Exception ex)
        {
            mRecentError = "Cannot read the image as one or more of IMAGE_WIDTH, IMAGE_HEIGHT and PLANES are missing.";
            Log.reportException(mRecentError, ex);
        }
    }
    
    private void initialiseSampleDefinitions(PukkaJDataSet dataSet)
    {
        try
        {
            final int pixAlloc = dataSet.getNextIntValue("[0x0028][0x0100]");
            // Bits stored defaults to one more than the high bit, both when absent and when zero;
            // for example, a high bit of 11 gives 12 bits stored.
            final int highBit = dataSet.getOriginalHighBit();
            int bitsStored = dataSet.getNextIntValue("[0x0028][0x0101]", highBit + 1);
            if(bitsStored == 0)
            {
                bitsStored = highBit + 1;
            }
            // Samples are always taken as unpacked.
            final boolean packed = false;
            setSample(pixAlloc, highBit, bitsStored, packed);
        }
        catch(Exception ex)
        {
            mRecentError = "Cannot read the image as a mandatory BITS_ALLOCATED tag is missing: [0x0028][0x0100]";
            Log.reportException(mRecentError, ex);
        }
    }
    
    private void initialiseSizeDefinitions(PukkaJDataSet dataSet)
    {
        float[] aspectRatio = null;
        try
        {
            // Two consecutive reads of the same multi-valued tag are taken as the X and Y
            // components; a null or "?" in either leaves the pair unset.
            String rawX = dataSet.getNextStringValue("[0x0028][0x0034]");
            String rawY = dataSet.getNextStringValue("[0x0028][0x0034]");
            if(rawX != null && rawY != null && !rawX.equals("?") && !rawY.equals("?"))
            {
                aspectRatio = new float[2];
                // Values are parsed as doubles and narrowed to float, so "0.139" becomes 0.139f; a
                // non-numeric value throws into the catch, which records the error.
                aspectRatio[0] = (float)Double.valueOf(rawX).doubleValue();
                aspectRatio[1] = (float)Double.valueOf(rawY).doubleValue();
            }
        }
        catch(Exception ex)
        {
            mRecentError = "Exception while trying to access PIXEL_ASPECT_RATIO: [0x0028][0x0034]";
            Log.reportException(mRecentError, ex);
        }
        
        float[] pixelSpacing = null;
        try
        {
            String rawX = dataSet.getNextStringValue("[0x0028][0x0030]");
            String rawY = dataSet.getNextStringValue("[0x0028][0x0030]");
            if(rawX != null && rawY != null && !rawX.equals("?") && !rawY.equals("?"))
            {
                pixelSpacing = new float[2];
                pixelSpacing[0] = (float)Double.valueOf(rawX).doubleValue();
                pixelSpacing[1] = (float)Double.valueOf(rawY).doubleValue();
            }
        }
        catch(Exception ex)
        {
            mRecentError = "Exception while trying to access PIXEL_SPACING: [0x0028][0x0030]";
            Log.reportException(mRecentError, ex);
        }
    
        float[] imagerPixelSpacing = null;
        try
        {
            String rawX = dataSet.getNextStringValue("[0x0018][0x1164]");
            String rawY = dataSet.getNextStringValue("[0x0018][0x1164]");
            if(rawX != null && rawY != null && !rawX.equals("?") && !rawY.equals("?"))
            {
                imagerPixelSpacing = new float[2];
                imagerPixelSpacing[0] = (float)Double.valueOf(rawX).doubleValue();
                imagerPixelSpacing[1] = (float)Double.valueOf(rawY).doubleValue();
            }
        }
        catch(Exception ex)
        {
            mRecentError = "Exception while trying to access IMAGER_PIXEL_SPACING: [0x0018][0x1164]";
            Log.reportException(mRecentError, ex);
        }
        
        // Any of the three arrays may be null here when its tags were absent.
        setSpacing(aspectRatio, pixelSpacing, imagerPixelSpacing);
    }
    
    private void initialiseTransferCurveDefinitions(PukkaJDataSet dataSet)
    {
        // Inversion defaults to true. A missing photometric interpretation, read as "", or an
        // unknown one is therefore shown inverted and recorded as an error; MONOCHROME1 inverts,
        // while MONOCHROME2 and RGB do not.
        boolean invert = true;
        String photoString = dataSet.getNextStringValue("[0x0028][0x0004]", "");
        if(photoString.equalsIgnoreCase("monochrome1"))
        {
            invert = true;
        }
        else if(photoString.equalsIgnoreCase("monochrome2"))
        {
            invert = false;
        }
        else if (photoString.equalsIgnoreCase("rgb"))
        {
            invert = false;
        }
        else
        {
            mRecentError = "Unsupported Photometric interpretation: \"" + photoString + "\". Cannot display this image.";
            Log.reportError(mRecentError);
        }
        
        setInversion(invert);

        // Rescale is applied only when the intercept tag exists; then a missing slope defaults to
        // 1.0 and a missing intercept value to 0.0.
        if(dataSet.containsKey("[0x0028][0x1052]"))
        {
            float slope = dataSet.getNextFloatValue("[0x0028][0x1053]", 1.0);
            float intercept = dataSet.getNextFloatValue("[0x0028][0x1052]", 0.0);
            
            setRescale(slope, intercept);
        }
        // The modality LUT is used only when no rescale was set. It takes the first item of the
        // modality LUT sequence and needs a descriptor of at least three values; the second value
        // is cast to short and passed as the first input value.
        if(getRescaleData().hasData() == false)
        {
            //without rescale data, fall back to the modality LUT
            if(dataSet.containsKey("[0x0028][0x3000]"))
            {
                int[] descr = dataSet.getIntegerArray("[0x0028][0x3000][0].[0x0028][0x3002]");
                if(descr != null && descr.length >= 3)
                {
                    int[] lutData =  dataSet.getIntegerArray("[0x0028][0x3000][0].[0x0028][0x3006]");
                    if(lutData != null)
                    {
                        short lowestIn = (short)descr[1];
                        setModalityLUT(lowestIn, lutData);
                    }
                }
            }
        }
        // Window settings are read only when the window width tag exists. A missing width defaults
        // to the maximum pixel value and a missing center to half of it, so a maximum of 4095
        // gives a center of 2047.5.
        if(dataSet.containsKey("[0x0028][0x1051]"))
        {
            float topVal = getMaxPixel();
            float winWidth = dataSet.getNextFloatValue("[0x0028][0x1051]", topVal);
            float winCenter = dataSet.getNextFloatValue("[0x0028][0x1050]", topVal / 2);
            
            setTransfer(winWidth, winCenter);
        }
        // The VOI LUT is read the same way as the modality LUT, and only when no window width and
        // center were set.
        if(this.getWinWidthAndCenter() == null)
        {
            //without window width and center, fall back to the VOI LUT
            if(dataSet.containsKey("[0x0028][0x3010]"))
            {
                int[] descr = dataSet.getIntegerArray("[0x0028][0x3010][0].[0x0028][0x3002]");
                if(descr != null && descr.length >= 3)
                {
                    int[] lutData =  dataSet.getIntegerArray("[0x0028][0x3010][0].[0x0028][0x3006]");
                    if(lutData != null)
                    {
                        short lowestIn = (short)descr[1];
                        setVOILUT(lowestIn, lutData);
                    }
                }
            }
        }
    }
}
