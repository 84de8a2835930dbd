package com.dranora.ortho.templating.universal.libcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of the template record content stored in the TEMPLATES lib database file.
 */
public class UniversalLibContent
{
	private final List<UniversalTemplateDBField> mFields;

	/**
	 * Initialises the map of fields to an empty list.
	 */
	public UniversalLibContent()
	{
		this( new ArrayList<UniversalTemplateDBField>() );
	}

	/**
	 * Initialises the map of fields to the supplied fieldsList. NO copying of the list takes place,
	 * the supplied list should not be nulled in the calling contect.
	 *
	 * @param fieldsList
	 *      Fields to be added to the list.
	 */
	public UniversalLibContent( final List<UniversalTemplateDBField> fieldsList )
	{
		// The list is kept by reference. Later changes by the caller show up here, and addField
		// writes into the caller's list.
		mFields = fieldsList;
	}

	/**
	 * Adds a field to the content.
	 *
	 * @param field Field to add.
	 */
	public void addField( final UniversalTemplateDBField field )
	{
		// Throws UnsupportedOperationException when the list is the read-only one built by
		// makeFromSerializable.
		mFields.add( field );
	}

	public List<UniversalTemplateDBField> getFields()
	{
		// Returns the internal list itself, so changes made through it alter this content.
		return mFields;
	}

	/**
	 * Takes a Severalizable, currently from the DBF file, and turns it into a UniversalLibContent object.
	 *
	 * @param serializedData From DBF file.
	 * @return UniversalLibContent created from the serialized data.
	 */
	public static UniversalLibContent makeFromSerializable( final Serializable serializedData )
	{
		return UniversalLibSerializer.makeFromSerializable( serializedData );
	}

	/**
	 * Takes a UniversalLibContent and returns a Serializable for writing to DBF file.
	 *
	 * @param libContent UniversalLibContent to be written to DBF file.
	 * @return Serializable for writing to DBF file.
	 */
	public static Serializable makeSerializable( final UniversalLibContent libContent )
	{
		return UniversalLibSerializer.makeSerializable( libContent );
	}
}
// End of file.
