package com.dranora.examstorage.dicom;

/**
 *  Looks up the names of DICOM attributes.
 *
 */

public interface OVDicomDictionary
{
    /**
     *  Given a groupID/elementID pair, retrieve the name of the attribute.
     *
     */
	public String getName(int group, int element);
}
