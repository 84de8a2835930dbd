package com.dranora.util.dicomchecker;

/**
 * Names the DICOM library a checked file was read with, or NONE.
 */
public enum DicomCheckerLibraryType {
	PUKKAJ,
	PIXELMED,
	NONE,
}
