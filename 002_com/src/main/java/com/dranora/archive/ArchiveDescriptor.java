package com.dranora.archive;

import com.pellarix.archive.MTLArchivable;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Locale;

/**
 * @brief This archive descriptor holds information about the format and
 * environment this archive is saved with. Use this class to get critical
 * information about the properties of your archive.
 * 
 * The descriptor is saved with classID 10 and its fields with classIDs 11-19.
 */
public class ArchiveDescriptor implements MTLArchivable {
	/**
	 * The archive version of a ArchiveDescriptor, set when it is saved
	 * or restored.
	 */
	private String mArchiveVersion;
	
	/**
	 * The name of the application that wrote this archive
	 */
	private String mApplicationName;
	
	/**
	 * The build flag of the application that wrote this archive
	 */
	private String mApplicationBuild;
	
	/**
	 * The version of this application this archive was created with
	 */
	private String mApplicationVersion;
	
	/**
	 * The localized country this archive was created in
	 */
	private String mLocaleCountry;
	
	/**
	 * The localized language this archive was created in
	 */
	private String mLocaleLanguage;
	
	/**
	 * The localized variant this archive was created in
	 */
	private String mLocaleVariant;

	/**
	 * The name of the archive. This is the root node name or the
	 * name of a root object in the archive.
	 */
	private String mArchiveName;
	
	/**
	 * The type of the archive.
	 */
	private int mArchiveType;
	
	/**
	 * The current and supported archive version.
	 */
	private static final String ARCHIVE_FORMAT_VERSION = "3.0";
	
	/**
	 * @brief Create a ArchiveDescriptor with default values
	 */
	public ArchiveDescriptor() {
		mArchiveVersion = null;
		mApplicationName = null;
		mApplicationBuild = null;
		mApplicationVersion = null;
		mLocaleCountry = null;
		mLocaleLanguage = null;
		mLocaleVariant = null;
		mArchiveName = null;
		mArchiveType = 0;
		
		// Locale fields default to the current language instance. A restore that lacks IDs 15-17
		// therefore keeps the reader's locale, not null.
		Locale l = LocaleFactory.getLanguageInstance().getLocale();
		setLocaleCountry(l.getCountry());
		setLocaleLanguage(l.getLanguage());
		setLocaleVariant(l.getVariant());
	}
	
	/**
	 * @brief Create a ArchiveDescriptor with detailed values
	 * @param name the application name
	 * @param build the build of the application
	 * @param version the version of the application
	 */
	public ArchiveDescriptor(String name, String build, String version) {
		// this() runs first so the locale defaults are in place; the setters below do not touch
		// them.
		this();
		
		setApplicationName( name );
		setApplicationBuild( build );
		setApplicationVersion( version );
	}
	
	/**
	 * @brief Create a ArchiveDescriptor with detailed values
	 * @param name the application name
	 * @param build the build of the application
	 * @param version the version of the application
	 * @param archiveName the name of the archive
	 * @param type the type of archive
	 */
	public ArchiveDescriptor(String name, String build, String version, String archiveName, int type)
	{
		// This chains through the three-argument constructor, so the locale defaults and
		// application fields are set before the name and type.
		this(name, build, version);
		
		setArchiveName(archiveName);
		setArchiveType(type);
	}
		
	/**
	 * @brief Get the archive version
	 * @return the archive version
	 */
	public String getArchiveVersion() {
		// This is null until a save, or a restore that contains ID 11.
		return mArchiveVersion;
	}
	
	/**
	 * @brief Get the application name
	 * @return the application name
	 */
	public String getApplicationName() {
		return mApplicationName;
	}
	
	/**
	 * @brief Get the application build
	 * @return the application build
	 */
	public String getApplicationBuild() {
		return mApplicationBuild;
	}
	
	/**
	 * @brief Get the application version
	 * @return the application version
	 */
	public String getApplicationVersion() {
		return mApplicationVersion;
	}
	
	/**
	 * @brief Get the country the archive was saved in.
	 * @return the country code.
	 */
	public String getLocaleCountry() {
		return mLocaleCountry;
	}
	
	/**
	 * @brief Get the language the archive was saved in.
	 * @return the language code.
	 */
	public String getLocaleLanguage() {
		return mLocaleLanguage;
	}
	
	/**
	 * @brief Get the variant of the language.
	 * @return the language variant
	 */
	public String getLocaleVariant() {
		return mLocaleVariant;
	}
	
	/**
	 * @brief Get the archive name. This points to the
	 * name of the root to load in the archive.
	 * @return the archive name
	 */
	public String getArchiveName() {
		return mArchiveName;
	}
	
	/**
	 * @brief Get the type of archive
	 * @return the type of archive
	 */
	public int getArchiveType() {
		return mArchiveType;
	}
	
	/**
	 * @brief Set the archive version.
	 * @param arcVersion archive version
	 */
	public void setArchiveVersion(String arcVersion) {
		mArchiveVersion = arcVersion;
	}
	
	/**
	 * @brief Set the application name.
	 * @param name the name of the application
	 */
	public void setApplicationName(String name) {
		mApplicationName = name;
	}
	
	/**
	 * @brief Set the application build.
	 * @param build the build # or flag
	 */
	public void setApplicationBuild(String build) {
		mApplicationBuild = build;
	}
	
	/**
	 * @brief Set the application version.
	 * @param version the version number/#
	 */
	public void setApplicationVersion(String version) {
		mApplicationVersion = version;
		
	}
	
	/**
	 * @brief Set the country code.
	 * @param locale Country code
	 */
	public void setLocaleCountry(String locale) {
		mLocaleCountry = locale;
	}
	
	/**
	 * @brief Set the language code.
	 * @param locale Language code
	 */
	public void setLocaleLanguage(String locale) {
		mLocaleLanguage = locale;
	}
	
	/**
	 * @brief Set the variant code.
	 * @param locale Variant code
	 */
	public void setLocaleVariant(String locale) {
		mLocaleVariant = locale;
	}

	/**
	 * @brief Set the name of the archive. This should point to
	 * the root object to load from the archive.
	 * @param archiveName the root object name
	 */
	public void setArchiveName(String archiveName) {
		mArchiveName = archiveName;
	}
	
	/**
	 * @brief Set the type of archive
	 * @param type the type
	 */
	public void setArchiveType(int type) {
		mArchiveType = type;
	}
	
	/**
	 * @brief Does nothing for a descriptor.
	 * @param object the object to restore to
	 */
	public void restoreToAction(Object object) {
	}
	
	/**
	 * @see com.dranora.archive.Archivable#saveObjectArchive(com.dranora.archive.ObjectArchiveStream)
	 */
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// The version is stamped on every save, before the object is written under classID 10. It
		// reads 3.0 afterwards, whatever was restored before.
		mArchiveVersion = ARCHIVE_FORMAT_VERSION;
		
		// Save with a version!
		save.writeComplexObject(this, 10);
	}
	
	/**
	 * @brief Write every set field, followed by the archive type.
	 * @param save the stream to write to
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// Save the things we need to!
		if (mArchiveVersion != null) { 
			// Null fields are not written at all. On restore their IDs are missing, and the fields
			// keep the constructor defaults.
			save.writeSimpleObject(mArchiveVersion, 11);
		}
		if (mApplicationName != null) {
			save.writeSimpleObject(mApplicationName, 12);
		}
		if (mApplicationBuild != null) {
			save.writeSimpleObject(mApplicationBuild, 13);
		}
		if (mApplicationVersion != null) {
			save.writeSimpleObject(mApplicationVersion, 14);
		}
		if (mLocaleCountry != null) {
			save.writeSimpleObject(mLocaleCountry, 15);
		}
		if (mLocaleLanguage != null) {
			save.writeSimpleObject(mLocaleLanguage, 16);
		}
		if (mLocaleVariant != null) {
			save.writeSimpleObject(mLocaleVariant, 17);
		}
		if (mArchiveName != null) {
			save.writeSimpleObject(mArchiveName, 18);
		}
		// The type is always written, even when it is 0.
		save.writeInt(mArchiveType, 19);
	}

	/**
	 * @brief Restore the field identified by the current classID.
	 * @param restore the stream to read from
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
		// Unpack the data we saved!
		switch(restore.getClassID()) {
			// Each call sets one field, picked by the current classID. IDs 11-19 must match those
			// in saveObjectArchiveData, because renumbering or reusing one reads stored archives
			// into the wrong field.
			case 11: mArchiveVersion = restore.readString(); break;
			case 12: mApplicationName = restore.readString(); break;
			case 13: mApplicationBuild = restore.readString(); break;
			case 14: mApplicationVersion = restore.readString(); break;
			case 15: mLocaleCountry = restore.readString(); break;
			case 16: mLocaleLanguage = restore.readString(); break;
			case 17: mLocaleVariant = restore.readString(); break;
			case 18: mArchiveName = restore.readString(); break;
			case 19: mArchiveType = restore.readInt(); break;

			// Upon default, we don't know what this data was
			// and should skip past it
			default:
				// Unknown IDs are skipped instead of failing, so an archive with extra fields
				// still restores the known ones.
				restore.skipObject();
		}
	}
	
	/**
	 * @brief Debug this archive
	 */
	public void debugDisplay() {
		// Archive name and type are not printed.
		DebugUtils.println(mArchiveVersion);
		DebugUtils.println(mApplicationName);
		DebugUtils.println(mApplicationBuild);
		DebugUtils.println(mApplicationVersion);
		DebugUtils.println(mLocaleCountry);
		DebugUtils.println(mLocaleLanguage);
		DebugUtils.println(mLocaleVariant);
	}
}
