package com.dranora.ortho.templating.universal.libcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Static utility class for transferring UniversalMapContent objects to or from Serializable. Were the structure
 * of the lib file to change then a lot of this may have to change.
 */
class UniversalLibSerializer {

    /**
     * Static utility  - prevent instantiation
     */
    private UniversalLibSerializer() {}


    /* There is no link between the numbers used to store memory fields in the lib file and the static variables used
     * for referencing those fields in memory. The following numbers are just values that will be used to reference the
     * data of coming from ArchiveMap. The constants could have any prefix - they don't have to be DBF.
     */

    /* The fields themselves are stored in a map under this key. The map consists of an arrayList of Maps, with each of
     * these inner maps containing the field properties.
     */
    private static final Integer FIELD_MAP_KEY            = 0;

    /* The following are the key values for the individual field properties in the inner maps.
     */
    private static final Integer DBF_FIELD_ID             = 10;
    /**
     * These numbers are the keys both written to and read back from the lib file. Changing one
     * leaves that property unreadable in content written before.
     */
    private static final Integer DBF_I18N_KEY             = 11;
    private static final Integer DBF_MEASUREMENT_KEY      = 12;
    private static final Integer DBF_PRIORITY             = 13;
    private static final Integer DBF_OPTIONS              = 14;

    
    /**
	 * Serialise/transform the supplied lib content into a Serializable Object.
     *
     * @param   universalLibContent
     *      UniversalLibContent non-null parameter.
     *
     * @return  Serializable Object.
     */
	protected static Serializable makeSerializable( final UniversalLibContent universalLibContent )
	{
        // Create root map.
        final Map<Integer, Serializable> contentMapRoot = new TreeMap<Integer, Serializable>();
        
        // Serialise the fields.
        final Serializable serializedFields = serializeFields( universalLibContent.getFields() );
        
        // Add serialised fields to root map.
        contentMapRoot.put( FIELD_MAP_KEY, serializedFields );
        
        // Return root map.
        return (Serializable) contentMapRoot;
    }

    /**
     * Create/transform a UniversalTemplateDBContent from the supplied dbfRecord.
     *
     * @param serialisedContent
     *      SerializableObject.
     * @return
     *      UniversalTemplateDBContent.
     */
    @SuppressWarnings("unchecked")
    protected static UniversalLibContent makeFromSerializable( final Serializable serialisedContent )
    {
        // Cast to root map.
        final Map<Integer, Serializable> contentMapRoot = (Map<Integer, Serializable>) serialisedContent;
        
        // Get the serialised fields from the root.
        final Serializable serializedFields = contentMapRoot.get( FIELD_MAP_KEY );
        
        // If the root map has no FIELD_MAP_KEY entry this is null, and extractFields fails with
        // NullPointerException.
        final List<UniversalTemplateDBField> fields = extractFields( serializedFields );
        
        return new UniversalLibContent( fields );
    }

    /**
     * Each field is stored as a map of its properties, and the maps are collected in a list.
     *
     * @param fields   List containing all fields.
     * @return Serializable containing the fields.
     */
    @SuppressWarnings("unchecked")
    private static Serializable serializeFields( final List<UniversalTemplateDBField> fields )
    {
        // The reader casts this list to ArrayList and each entry to TreeMap, so both concrete
        // types must stay as they are here.
        final ArrayList<Serializable> fieldMap = new ArrayList<Serializable>();
        for ( final UniversalTemplateDBField templateDBField : fields )
        {
            final TreeMap<Integer, Serializable> fieldProperties = new TreeMap<Integer, Serializable>();
            
            fieldProperties.put( DBF_FIELD_ID, templateDBField.getFieldID() );
            fieldProperties.put( DBF_I18N_KEY, templateDBField.getI18NKey() );
            fieldProperties.put( DBF_MEASUREMENT_KEY, templateDBField.getMeasurementKey() );
            fieldProperties.put( DBF_PRIORITY, templateDBField.getPriority() );
            
            // The serialization won't happen unless the list is of ArrayList to be serializable.
            fieldProperties.put( DBF_OPTIONS, new ArrayList<String>(templateDBField.getOptions()) );
            
            fieldMap.add( fieldProperties );
            
        }
        return fieldMap;
    }

    /**
     * Reverses serializeFields. An empty stored list gives an empty result. An entry without a
     * field ID fails with NullPointerException at intValue.
     */
    @SuppressWarnings("unchecked")
    private static List<UniversalTemplateDBField> extractFields( final Serializable serializedFields )
    {
        final List<UniversalTemplateDBField> fields = new ArrayList<UniversalTemplateDBField>();

        final ArrayList<Serializable> fieldMap = (ArrayList<Serializable>) serializedFields;
        
        for ( final Serializable serializable : fieldMap )
        {
            final TreeMap<Integer, Serializable> fieldProperties = (TreeMap<Integer, Serializable>) serializable;
            
            final Integer fieldIDInteger = (Integer) fieldProperties.get( DBF_FIELD_ID );
            
            final String i18nKey = (String) fieldProperties.get( DBF_I18N_KEY );
            final String measurementKey = (String) fieldProperties.get( DBF_MEASUREMENT_KEY );
            // Priority must come back as a Double, matching the Double written from getPriority.
            final Double priority = (Double) fieldProperties.get( DBF_PRIORITY );
            // The stored list is handed to the new field as is, without copying.
            final List<String> options = (ArrayList<String>) fieldProperties.get( DBF_OPTIONS );
            
            final UniversalTemplateDBField newField = new UniversalTemplateDBField(  fieldIDInteger.intValue()
                                                                                  , i18nKey
                                                                                  , measurementKey
                                                                                  , priority
                                                                                  , options
                                                                                  );
            fields.add( newField );
        }
        // The result is read-only, so calling UniversalLibContent.addField on content built from
        // it throws UnsupportedOperationException.
        return( Collections.unmodifiableList( fields ) );
    }

}
// End of file.
