/*
 * An abstract hip-joint database record for femoral neck parts. Its constructors pass a part ID
 * and library record, or nothing, to the superclass, and the package resource bundle is loaded
 * once per class.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.templatedb.TemplateLibRecord;

public abstract class FemoralNeckDBRecord extends HipJointDBRecord
{
	/** Resource bundle for this package. */
	private final static OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

	public FemoralNeckDBRecord(int partID, TemplateLibRecord libRecord) throws IllegalArgumentException
	{
		super(partID, libRecord);
	}
	
	public FemoralNeckDBRecord() {
		super();
	}
}
