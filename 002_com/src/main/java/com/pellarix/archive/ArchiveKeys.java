/*
 * Holds integer constants that key the parts of an archive's application descriptor: the
 * descriptor itself is key 10 and its fields use the consecutive keys 11 to 19.
 */
package com.pellarix.archive;

/*
 *  A list of the keys used in archives.
 */

public final class ArchiveKeys {
	/**
	 * The private constructor stops instantiation, so the class only holds constants.
	 */
	private ArchiveKeys() { }

	// application descriptor
	public static final int ARC_DESCRIPTOR_ARC = 10;
	public static final int DESC_ARCVERSION_ARC = 11;
	public static final int DESC_APPLICATION_ARC = 12;
	public static final int DESC_APPBUILD_ARC = 13;
	public static final int DESC_APPVERSION_ARC = 14;
	public static final int DESC_LOCALE_COUNTRY_ARC = 15;
	public static final int DESC_LOCALE_LANGUAGE_ARC = 16;
	public static final int DESC_LOCALE_VARIANT_ARC = 17;
	public static final int DESC_ARCHIVE_NAME_ARC = 18;
	public static final int DESC_ARCHIVE_TYPE_ARC = 19;
}
