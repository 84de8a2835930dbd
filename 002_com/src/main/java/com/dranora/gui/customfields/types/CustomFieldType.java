package com.dranora.gui.customfields.types;

import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.gui.customfields.data.CustomFieldEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base of the field types. Each instance has a key that is also its archive string and the element
 * name in its DTD fragment. The constants are shared singletons.
 */
public abstract class CustomFieldType
{   
    public static final CustomFieldType NOT_SET;
    public static final CustomFieldType SEPARATOR;
    public static final CustomFieldType TEXT_FIELD;
    public static final CustomFieldType RADIO_FIELD;
    public static final CustomFieldType CHECKBOX_FIELD;
    public static final CustomFieldType TEXTAREA_FIELD;
    public static final CustomFieldType COMBOBOX_FIELD;
    public static final CustomFieldType INTEGER_FIELD;
    public static final CustomFieldType TIME_FIELD;
    
    private static final List<CustomFieldType> mTypes;
    private static final CustomFieldType[] ALL_TYPES;
    
    /**
     * The constants must be created before the lists below, or the lists would hold nulls.
     */
    static
    {
        NOT_SET       = new NotSet();
        SEPARATOR     = new Separator();
        TEXT_FIELD    = new TextFieldCustomFieldType();
        RADIO_FIELD   = new RadioButtonCustomFieldType();
        CHECKBOX_FIELD = new CheckBoxCustomFieldType();
        TEXTAREA_FIELD = new TextAreaCustomFieldType();
        COMBOBOX_FIELD = new ComboBoxCustomFieldType();
        INTEGER_FIELD = new IntegerFieldCustomFieldType();
        TIME_FIELD = new TimeFieldCustomFieldType();
        
        // These are the types offered for selection, in display order. NOT_SET and SEPARATOR are
        // left out, so getCustomFieldType never returns them.
        mTypes = Collections.unmodifiableList(Arrays.asList(
                                                  new CustomFieldType[] { CHECKBOX_FIELD,
                                                                          RADIO_FIELD,
                                                                          COMBOBOX_FIELD,
                                                                          TEXT_FIELD,
                                                                          TEXTAREA_FIELD,
                                                                          TIME_FIELD,
                                                                          INTEGER_FIELD }));
        
        // This list also holds NOT_SET and SEPARATOR, so saved fields of those kinds can still be
        // restored.
        ALL_TYPES     = new CustomFieldType[] { NOT_SET,
                                                SEPARATOR,
                                                TEXT_FIELD,
                                                RADIO_FIELD,
                                                CHECKBOX_FIELD,
                                                TEXTAREA_FIELD,
                                                COMBOBOX_FIELD,
                                                INTEGER_FIELD,
                                                TIME_FIELD };
    }
    
    private String mKey = "";
    
    public CustomFieldType(String name)
    {
        mKey = name;
    }
    
    /**
     * The list is unmodifiable, so remove() on this iterator throws UnsupportedOperationException.
     */
    public static Iterator getCustomFieldTypes()
    {
        return mTypes.iterator();
    }
    
    public abstract JComponent getPanelComponent(CustomFieldEntry parent);

    public String getKey()
    {
        return mKey;
    }
    
    public String toString()
    {
        return(getKey());
    }
    
    /**
     * Case-insensitive lookup among the selectable types. An unknown or null key falls back to
     * TEXT_FIELD rather than failing.
     */
    public static CustomFieldType getCustomFieldType(String key)
    {
        CustomFieldType returnType = TEXT_FIELD;
        Iterator typesIterator = mTypes.iterator();
        while(typesIterator.hasNext())
        {
            CustomFieldType fieldType = (CustomFieldType)typesIterator.next();
            if(fieldType.getKey().equalsIgnoreCase(key))
            {
                returnType = fieldType;
            }
        }
        
        return returnType;
    }
    
    /**
     * Returns a CustomFieldType based on the type of field that was stored
     * to the archive file. 
     *
     * Each CustomFieldType returns an archive string and for custom fields that 
     * have been recovered from the xml file use the archive string as the type key.  To
     * restore a custom field the string that was save into the archive should 
     * be used in this function.
     *
     * Given an invalid CustomFieldType key (archiveString) a ClassNotFoundException 
     * will be thrown.
     *
     * @param   archiveString   The key to use to determine the type of the custom field
     * @throws  ClassNotFoundException if an invalid key is given
     */
    public static CustomFieldType getCustomFieldTypeOnRestore(String archiveString) throws NullPointerException, ClassNotFoundException
    {
        // A null archive string is rejected before the search.
        ParameterValidation.checkNotNull(new Object[] { archiveString });
        
        // Search through all types and see which one is appropriate for this key
        CustomFieldType foundType = null;
        for (CustomFieldType type : ALL_TYPES)
        {
            // Keys match ignoring case, so "TextArea" restores TEXTAREA_FIELD.
            if (type.getKey().equalsIgnoreCase(archiveString))
            {
                foundType = type;
            }
        }
        
        if (foundType == null)
        {
            throw new ClassNotFoundException ("CustomFieldType was attempted to be restored " + //$NON-NLS-1$
                                              "from an invalid key."); //$NON-NLS-1$
        }
        
        return foundType;
    }
    
    /**
     * This is the same as getKey, so keys are what gets persisted. Renaming a key stops older
     * saved fields from restoring.
     */
    public String getArchiveString()
    {
        return mKey;
    }

    public abstract String getDTDElement();
        
    /**
     * Placeholder type with an empty panel and no DTD element.
     */
    public static class NotSet extends CustomFieldType
    {
        public NotSet()
        {
            super("notset"); //$NON-NLS-1$
        }

        public JComponent getPanelComponent(CustomFieldEntry parent)
        {
            return new JPanel();
        }
        
        /**
         * {@inheritDoc} 
         */
        public String getDTDElement()
        {
            return "";
        }
    }

    /**
     * Renders an empty vertical box and declares no DTD element.
     */
    public static class Separator extends CustomFieldType
    {
        public Separator()
        {
            super("separator"); //$NON-NLS-1$
        }

        public JComponent getPanelComponent(CustomFieldEntry parent)
        {
            return Box.createVerticalBox();
        }
        
        /**
         * {@inheritDoc} 
         */
        public String getDTDElement()
        {
            return "";
        }
    }
}
