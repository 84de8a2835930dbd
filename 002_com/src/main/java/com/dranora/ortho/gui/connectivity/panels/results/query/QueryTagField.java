package com.dranora.ortho.gui.connectivity.panels.results.query;

import com.pellarix.common.image.tag.ICTag;
import com.pellarix.common.image.tag.ICTagDicom;

/**
 * The holder for individual query fields.
 */
public class QueryTagField {

    // Members ----------------------------------------------------------------
    /** The Label. */
    private String mLabel;

    /** The Tag. */
    private ICTag mTag;

    // Constructors -----------------------------------------------------------
    /**
     * Instantiates a new QueryTagField with given ICTag and Label.
     * 
     * @param tag The ICTag corresponding to this field.
     * @param label The text to display as this field's Label.
     */
    public QueryTagField(ICTag tag, String label) {
        // The given label replaces the tag name that the other constructor sets.
        this(tag);
        mLabel = label;
    }

    /**
     * Instantiates a new QueryTagField with given ICTag.
     * 
     * @param tag The ICTag corresponding to this field.
     */
    public QueryTagField(ICTag tag) {
        mTag = tag;
        // The tag must not be null, because its name is read here.
        mLabel = mTag.getName();
    }

    // Methods ----------------------------------------------------------------
    /**
     * Returns the label of this field.
     * 
     * @return The label of this field.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Returns the ICTag corresponding to this field.
     * 
     * @return The ICTag corresponding to this field.
     */
    public ICTag getTag() {
        return mTag;
    }

    /**
     * Parse the query value from user text.
     * 
     * For patient names, converts blanks to ^ characters and strips a leading '='.
     * 
     * @param text the user entered text
     * 
     * @return the parsed query value
     */
    public String parseTextForQuery(String text) {

        // The tag is compared by identity, so only the PATIENT_NAME constant itself gets this
        // treatment. DICOM person names separate components with '^'. Blanks are replaced first,
        // then one leading '=' is removed: "=Smith John" becomes "Smith^John".
        if (mTag == ICTagDicom.PATIENT_NAME) {
            text = text.replace(' ', '^');
            if (text.startsWith("=")) {
                text = text.substring(1);
            }
        }

        return text;

    }

    /**
     * Parse a query value for display to a user.
     * 
     * For patient names, converts ^ characters to blanks and strips a leading '='.
     * 
     * @param text the text to parse
     * 
     * @return the parsed query value
     */
    public String parseTextForDisplay(String text) {

        // This is the reverse of parseTextForQuery for PATIENT_NAME: "Smith^John" becomes "Smith
        // John". Text for other tags is returned unchanged.
        if (mTag == ICTagDicom.PATIENT_NAME) {
            text = text.replace('^', ' ');
            if (text.startsWith("=")) {
                text = text.substring(1);
            }
        }

        return text;

    }

}
