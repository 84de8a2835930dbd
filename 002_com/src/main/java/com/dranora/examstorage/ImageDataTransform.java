package com.dranora.examstorage;

import com.dranora.ortho.feature.OVFeatureManager;

/**
 * Applies rescale, then modality LUT, then VOI LUT to each pixel in place. It then shifts values
 * so the minimum is 0 and writes the range and window back to the meta info. Tracked extremes
 * start inverted and are never reset, so use one instance per doTransform call.
 */
public class ImageDataTransform {
    private ImageMetaInfoInterface mImgInfo;
    private int mOriginalMinValue = Short.MAX_VALUE;
    private int mOriginalMaxValue = Short.MIN_VALUE;
    private int mTransformedMinValue = Short.MAX_VALUE;
    private int mTransformedMaxValue = Short.MIN_VALUE;

    public ImageDataTransform(ImageMetaInfoInterface imgInfo) {
        mImgInfo = imgInfo;
    }

    public short[] doTransform(short[] shortData) {
        final boolean forceNegativeValues = OVFeatureManager.forceDicomNegativeValuesInToShorts();

        RescaleData rescale = mImgInfo.getRescaleData();
        LUTData modalityLUTData = mImgInfo.getModalityLUTData();
        LUTData voiLUTData = mImgInfo.getVOILUTData();
        // Must run before the loop, because both LUT lookups take the untransformed range as
        // input.
        calculateMinAndMaxValues(shortData);

        for (int i = 0; i < shortData.length; i++) {
            int newValue = shortData[i];

            // Do Rescale
            if (rescale.hasData()) {
                newValue = rescale.transformValue(newValue);
            }

            // Do Modality LUT.
            if (modalityLUTData.hasData()) {
                newValue = modalityLUTData.transformValue(false, mOriginalMinValue, mOriginalMaxValue, newValue);
            }

            // Do VOILUT.
            if (voiLUTData.hasData()) {
                newValue = voiLUTData.transformValue(false, mOriginalMinValue, mOriginalMaxValue, newValue);
            }

            if (newValue < 0 && forceNegativeValues) {
                newValue = Short.MAX_VALUE + newValue + Short.MAX_VALUE + 2;
            }

            // Track min and max values
            if (newValue > mTransformedMaxValue) {
                mTransformedMaxValue = newValue;
            }
            if (newValue < mTransformedMinValue) {
                mTransformedMinValue = newValue;
            }
            shortData[i] = (short) newValue;
        }

        // Runs after the loop because the minimum is only known once every pixel is transformed.
        // For example, -100..900 becomes 0..1000.
        forcePositive(shortData);
        // Follows forcePositive so the stored range matches the shifted data.
        mImgInfo.setMinMax(mTransformedMinValue, mTransformedMaxValue);
        setWidthAndCenter();

        return shortData;
    }

    // make sure that all of the pixels are positive.
    private void forcePositive(short[] shortData) {
        if (mTransformedMinValue < 0) {
            for (int i = 0; i < shortData.length; i++) {
                shortData[i] = (short) (shortData[i] - mTransformedMinValue);
            }
            mTransformedMaxValue = mTransformedMaxValue - mTransformedMinValue;
            mTransformedMinValue = 0;

        }
    }

    private void calculateMinAndMaxValues(short[] shortData) {
        for (int i = 0; i < shortData.length; i++) {
            int newValue = shortData[i];

            // Track min and max values
            if (newValue > mOriginalMaxValue) {
                mOriginalMaxValue = newValue;
            }
            if (newValue < mOriginalMinValue) {
                mOriginalMinValue = newValue;
            }
        }
    }

    /**
     * Window is taken from the original range unless the header carries one. Width 0 is passed
     * when windowing on a VOI LUT is off, and ImageMetaInfo.setTransfer ignores non-positive
     * widths, so no window is stored then.
     */
    private void setWidthAndCenter() {
        RescaleData rescale = mImgInfo.getRescaleData();
        LUTData modalityLUTData = mImgInfo.getModalityLUTData();
        LUTData voiLUTData = mImgInfo.getVOILUTData();
        float[] winAndCenter = mImgInfo.getWinWidthAndCenter();

        // For example, an original range of 0..4095 gives width 4095 and center 2047.
        int width = mOriginalMaxValue - mOriginalMinValue;
        // Negative data is shifted up to start at 0 by forcePositive, so its midpoint is then
        // (max - min) / 2.
        int center = (mOriginalMaxValue + Math.abs(mOriginalMinValue)) / 2;

        // No windowing when VOILUTData is present and windowing on it is not allowed.
        if (!OVFeatureManager.allowWindowOnDicomVOILUT() && voiLUTData.hasData()) {
            width = 0;
        // If we have window settings in the dicom, use them.
        } else if (winAndCenter != null) {
            width = (int) winAndCenter[0];
            center = (int) winAndCenter[1];

        } else {

            // If we have rescale, use it
            if (rescale.hasData()) {
                width = rescale.transformValue(mOriginalMaxValue) - rescale.transformValue(mOriginalMinValue);
                center = rescale.transformValue(center);
            }

            // If we have modality, use it
            if (modalityLUTData.hasData()) {
                center = (int) modalityLUTData.getDefaultWindowCenter();
            }

            // If we have VOILUTData, use it
            if (voiLUTData.hasData()) {
                // When both LUTs are present, the VOI center overrides the modality one. Width
                // keeps its rescaled value.
                center = (int) voiLUTData.getDefaultWindowCenter();
            }
        }

        mImgInfo.setTransfer(width, center);
    }
}
