/*
 * Holds template properties built from a trauma template, and archives itself as a complex object
 * under the trauma-template properties class ID.
 */
package com.dranora.ortho.trauma;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.ortho.manufacturer.TemplateProperties;

import java.io.IOException;

public class TraumaProperties extends TemplateProperties {

	public TraumaProperties(TraumaTemplate itemsrc) {
		super(itemsrc);
	}

	public TraumaProperties() {
		super();
	}

	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, PROPERTIES_TRAUMA_TEMPLATE_ARC);
	}
}
