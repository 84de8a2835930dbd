package com.dranora.templatedb;

import com.dranora.util.DebugUtils;

import java.util.Iterator;
import java.util.Vector;

/**
 * Data fields in the DB entries are described in a small subheader which
 * assigns names (keys) to each index.  This class holds this
 * information as it's read from the template file.
 */
public class FieldDescription {
	private String mName;
	private Vector mPermittedFieldValues;
	
	/**
	 * Initialize a description of a field with a name and
	 * the vector of permitted values.
	 */
	public FieldDescription(String name, Vector fieldValues){
		mName = name;
		// The vector is stored by reference, not copied, so later changes made by the caller show
		// through getPermittedValues().
		mPermittedFieldValues = fieldValues;
        
        // A null or empty vector is accepted and kept as given; only the debug listing of values
        // is skipped.
        if (mPermittedFieldValues != null && (!mPermittedFieldValues.isEmpty())) {
          DebugUtils.println("FieldDescription.init( "+ name + ", fieldValues) VALUES:");                    
          Iterator i=mPermittedFieldValues.iterator();
          while (i.hasNext()) {
            DebugUtils.println("  " + i.next());
          }
        }
	}
	
	/**
	 * Get the field name for this field
	 */
	public String fieldName() { return mName; }
	
	/**
	 * Get the vector of permitted values
	 */
	public Vector getPermittedValues() { return mPermittedFieldValues; }
}
