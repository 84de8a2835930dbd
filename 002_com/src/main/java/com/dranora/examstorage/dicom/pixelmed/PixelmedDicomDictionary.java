/*
 * Extends PixelMed's DicomDictionary with four private tags: elements 0x0010 and 0x1002 in each of
 * groups 0x0021 and 0x2021. It does this by overriding six table builders of the base class: full
 * name, information entity, short name, name-to-tag, tag list and value representation. Each
 * override calls super first so the standard entries are built, then adds the private ones, which
 * replace any base entry with the same key. The same four tags and names must be kept in step
 * across all six builders.
 */
package com.dranora.examstorage.dicom.pixelmed;

import com.dranora.examstorage.dicom.OVDicomDictionary;
import com.pixelmed.dicom.AttributeTag;
import com.pixelmed.dicom.DicomDictionary;
import com.pixelmed.dicom.InformationEntity;
import com.pixelmed.dicom.ValueRepresentation;

public class PixelmedDicomDictionary extends DicomDictionary implements OVDicomDictionary {
    @Override
    protected void createFullNameByTag() {
        super.createFullNameByTag();
        fullNameByTag.put(new AttributeTag(0x0021,0x1002), "DATATYPE");
        fullNameByTag.put(new AttributeTag(0x0021,0x0010), "OV GROUP OWNER");
        // 0x2021 , 0x1002 datablock
        fullNameByTag.put(new AttributeTag(0x2021,0x1002), "DATABLOCK");
        // 0x2021 , 0x0010 GROUP OWNER2
        fullNameByTag.put(new AttributeTag(0x2021,0x0010), "OV GROUP OWNER2");
    }

    @Override
    protected void createInformationEntityByTag() {
        super.createInformationEntityByTag();
        informationEntityByTag.put(new AttributeTag(0x0021,0x1002), InformationEntity.INSTANCE);
        informationEntityByTag.put(new AttributeTag(0x0021,0x0010), InformationEntity.INSTANCE);
        // 0x2021 , 0x1002 datablock
        informationEntityByTag.put(new AttributeTag(0x2021,0x1002), InformationEntity.INSTANCE);
        // 0x2021 ,0x0010 - group owner
        informationEntityByTag.put(new AttributeTag(0x2021,0x0010), InformationEntity.INSTANCE);
    }

    @Override
    protected void createNameByTag() {
        super.createNameByTag();
        nameByTag.put(new AttributeTag(0x0021,0x1002), "DATATYPE");
        nameByTag.put(new AttributeTag(0x0021,0x0010), "OV GROUP OWNER");
        // 0x2021 , 0x1002 datablock
        nameByTag.put(new AttributeTag(0x2021,0x1002), "DATABLOCK");
        // 0x2021 , 0x0010 - group owner
        nameByTag.put(new AttributeTag(0x2021,0x0010), "OV GROUP OWNER2");
    }

    @Override
    protected void createTagByName() {
        super.createTagByName();
        // These names must match those added in createNameByTag, so that lookups by name and by
        // tag agree.
        tagByName.put("DATATYPE", new AttributeTag(0x0021,0x1002));
        tagByName.put("OV GROUP OWNER", new AttributeTag(0x0021,0x0010));
        // 0x2021 , 0x1002 datablock
        tagByName.put("DATABLOCK", new AttributeTag(0x2021,0x1002));
        // 0x2021 , 0x0010 - group owner
        tagByName.put("OV GROUP OWNER2", new AttributeTag(0x2021,0x0010));
    }

    @Override
    protected void createTagList() {
        super.createTagList();
        tagList.add(new AttributeTag(0x0021,0x1002));
        tagList.add(new AttributeTag(0x0021,0x0010));
        // 0x2021 , 0x1002 datablock
        tagList.add(new AttributeTag(0x2021,0x1002));
        // 0x2021 , 0x0010 - group owner
        tagList.add(new AttributeTag(0x2021,0x0010));
    }

    @Override
    protected void createValueRepresentationsByTag() {
        super.createValueRepresentationsByTag();
        // The 0x1002 data elements are OB (raw bytes) and the 0x0010 owner elements are LO. This
        // matches the OtherByteAttribute and LongStringAttribute types that PixelmedDataSet casts
        // to when reading them.
        valueRepresentationsByTag.put(new AttributeTag(0x0021,0x1002),ValueRepresentation.OB);
        valueRepresentationsByTag.put(new AttributeTag(0x0021,0x0010),ValueRepresentation.LO);
        // 0x2021 , 0x1002 datablock
        valueRepresentationsByTag.put(new AttributeTag(0x2021,0x1002),ValueRepresentation.OB);
        // 0x2021 , 0x0010 - group owner
        valueRepresentationsByTag.put(new AttributeTag(0x2021,0x0010),ValueRepresentation.LO);
    }

    @Override
    public String getName(int dicomGroup, int dicomValue) {
        AttributeTag tag = new AttributeTag(dicomGroup, dicomValue);
        return getNameFromTag(tag);

    }
}
