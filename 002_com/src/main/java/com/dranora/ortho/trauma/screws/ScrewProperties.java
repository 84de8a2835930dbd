/*
 * Holds the property set for a screw template, created from a ScrewTemplate, from a name,
 * localised name and help context, or empty, with the rest inherited from AbstractScrewProperties.
 * It archives itself as one complex object under PROPERTIES_SCREW_ARC. Both notification methods
 * just forward to notifyObservers.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.templating.screws.AbstractScrewProperties;

import java.io.IOException;

public class ScrewProperties
		extends AbstractScrewProperties {

	//----------------------------------------------------------------------------
	// Constructors
	//----------------------------------------------------------------------------

	public ScrewProperties(ScrewTemplate item) {
		super(item);
	}

	public ScrewProperties(String name, String i18nName, HelpContext helpContext) {
		super(name, i18nName, helpContext);
	}

	public ScrewProperties() {
	}

	//----------------------------------------------------------------------------
	// Archive methods
	//----------------------------------------------------------------------------

	@Override
	public void saveObjectArchive (ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {

		save.writeComplexObject(this, PROPERTIES_SCREW_ARC);
	}

	//----------------------------------------------------------------------------
	// Notification methods
	//----------------------------------------------------------------------------

	public void notifyScrewPropertyObservers () {
		notifyObservers();
	}

	/**
	 * Observers get the same notification after a restore as after a property change, with nothing
	 * to tell the two apart.
	 */
	public void notifyAfterRestore () {
		notifyObservers();
	}
}
