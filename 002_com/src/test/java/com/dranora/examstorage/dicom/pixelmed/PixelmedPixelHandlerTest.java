/*
 * Builds a 2x2, 8-bit, unsigned MONOCHROME2 DICOM attribute list in memory and wraps it in a
 * PixelmedDataSet. It then checks that the handler's grey image keeps byte values above 127 as
 * unsigned greys. The feature manager is made to exist first, since the pixel path is tested with
 * one present.
 */
package com.dranora.examstorage.dicom.pixelmed;

import static org.junit.Assert.assertEquals;

import com.dranora.ortho.feature.OVFeatureManager;
import com.pixelmed.dicom.Attribute;
import com.pixelmed.dicom.AttributeFactory;
import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.OtherByteAttribute;
import com.pixelmed.dicom.TagFromName;

import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/** 8-bit grey byte pixel data read through PixelMed. */
public class PixelmedPixelHandlerTest {

    @BeforeClass
    public static void setUpFeatures() {
        // getFeatureManager is tried first, and a new manager is created only if that call throws.
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }

    /** A grey value above 127 shows as that grey, not as sign-extended garbage. */
    @Test
    public void brightByteShowsAsGrey() throws Exception {
        AttributeList list = new AttributeList();
        put(list, TagFromName.Rows, "2");
        put(list, TagFromName.Columns, "2");
        put(list, TagFromName.SamplesPerPixel, "1");
        put(list, TagFromName.PhotometricInterpretation, "MONOCHROME2");
        put(list, TagFromName.BitsAllocated, "8");
        put(list, TagFromName.BitsStored, "8");
        put(list, TagFromName.HighBit, "7");
        // Zero marks the samples as unsigned in DICOM, so 200 must read as 200.
        put(list, TagFromName.PixelRepresentation, "0");
        OtherByteAttribute pixels = new OtherByteAttribute(TagFromName.PixelData);
        // Rows come first, two columns per row, so the top row is 200, 200 and the bottom row is
        // 100, 100. As a signed Java byte, 200 is stored as -56.
        pixels.setValues(new byte[] { (byte) 200, (byte) 200, (byte) 100, (byte) 100 });
        list.put(pixels);
        PixelmedDataSet dataSet = new PixelmedDataSet(list, null);

        PixelmedPixelHandler handler = new PixelmedPixelHandler(dataSet, null, new PixelmedImageMetaInfo(dataSet));
        BufferedImage img = (BufferedImage) handler.getGreyPixels();

        // getRGB takes x then y, so (0, 1) is the bottom row. The mask drops alpha, leaving 200 =
        // 0xC8 and 100 = 0x64 in every channel.
        assertEquals(0xC8C8C8, img.getRGB(0, 0) & 0xFFFFFF);
        assertEquals(0x646464, img.getRGB(0, 1) & 0xFFFFFF);
    }

    private static void put(AttributeList list, AttributeTag tag, String value) throws Exception {
        // The value representation comes from the dictionary, so each tag gets its proper
        // attribute type, whether numeric or code string.
        Attribute a = AttributeFactory.newAttribute(tag, AttributeList.getDictionary().getValueRepresentationFromTag(tag));
        a.addValue(value);
        list.put(a);
    }
}
