package com.dranora.ortho.archive;

/**
 * Manifest attributes of a DranoRa archive. OrthoArchive writes the main attribute
 * "Plugin-Location" ("Internal" or "External") and, for each member stream, "Member-Type".
 */
public interface OrthoManifestConstants {
}
