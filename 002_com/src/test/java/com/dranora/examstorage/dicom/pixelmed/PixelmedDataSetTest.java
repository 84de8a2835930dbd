package com.dranora.examstorage.dicom.pixelmed;

import static org.junit.Assert.assertEquals;

import com.pixelmed.dicom.AttributeList;
import com.pixelmed.dicom.SequenceAttribute;
import com.pixelmed.dicom.TagFromName;
import com.pixelmed.dicom.UniqueIdentifierAttribute;

import org.junit.Test;

/** Reading references from a PixelMed data set. */
public class PixelmedDataSetTest {

    /** A referenced study item without its class UID gives no reference instead of throwing. */
    @Test
    public void referencedStudyWithoutClassUIDGivesEmptyList() throws Exception {
        AttributeList item = new AttributeList();
        UniqueIdentifierAttribute instance = new UniqueIdentifierAttribute(TagFromName.ReferencedSOPInstanceUID);
        instance.addValue("1.2.3.4");
        item.put(instance);
        SequenceAttribute sequence = new SequenceAttribute(TagFromName.ReferencedStudySequence);
        sequence.addItem(item);
        AttributeList list = new AttributeList();
        list.put(sequence);

        assertEquals(0, new PixelmedDataSet(list, null).getReferencedStudies().size());
    }
}
