/*
 * Builds an object archive whose manifest main attributes carry the specification and
 * implementation title, version and vendor, all set when the archive is constructed.
 * makeArchiveStream registers per-member attributes under the given archive name, then wraps the
 * base class's stream in an OrthoArchiveStream. setInternalPlugins and setExternalPlugins both
 * write the same Plugin-Location main attribute.
 */
package com.dranora.ortho.archive;

import com.dranora.archive.ObjectArchive;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.Version;
import com.dranora.ortho.feature.OVFeatureManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.jar.Attributes;

/**
 * Archive whose manifest carries the DranoRa specification and implementation details, all set
 * in the constructor.
 */
public class OrthoArchive extends ObjectArchive implements OrthoManifestConstants {
	//============================================================================
	// Constructor
	//============================================================================
	public OrthoArchive() throws IOException {
		setSpecificationTitle("DranoRa Archive Specification");
		setSpecificationVersion("2.0");
		setSpecificationVendor("Example Vendor Co.");
		setImplementationTitle(OVFeatureManager.getProductName());
		// Joins the version string and the build stage string with a single space between them.
		setImplementationVersion(Version.getVersionString() + " " + Version.getBuildStageString());
		setImplementationVendor("Example Vendor Co.");
	}
	//============================================================================
	// Public Methods
	//============================================================================
	public ObjectArchiveStream makeArchiveStream(OutputStream stream, String archiveName) {
		Attributes attributes = new Attributes();
		attributes.putValue("Member-Type", "Archive");
		addManifestAttributes(archiveName, attributes);
		OrthoArchiveStream arcStream = null;
		try {
			arcStream = new OrthoArchiveStream(super.getArchiveStream(stream, archiveName));
		} catch (Exception ex) {
			// Any failure, whether in the base stream lookup or in the wrapper constructor, is
			// logged and leaves arcStream null, so callers must check the returned stream for
			// null.
			Log.reportException("makeArchiveStream() ", ex);
		}
		return arcStream;
	}

	public final void setInternalPlugins() {
		setMainAttributeKey("Plugin-Location", "Internal");
	}

	public final void setExternalPlugins() {
		setMainAttributeKey("Plugin-Location", "External");
	}
}
