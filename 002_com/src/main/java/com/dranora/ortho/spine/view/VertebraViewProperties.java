package com.dranora.ortho.spine.view;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * <p>
 * Title: VertebraViewProperties
 * </p>
 * <p>
 * Description: Properties required to post process a VertebraView instance.
 * </p>
 * 
 */
public class VertebraViewProperties extends ItemProperties {
    /**
     * Resource bundle
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.ortho.spine.view.ResBundle");

    /**
     * The grade texts come from the resource bundle, so they follow the loaded language, and those
     * texts are also the map keys.
     */
    public static final String GRADE_NONE = mResBundle.getString("nash_grade_none");

    public static final String GRADE_0 = mResBundle.getString("nash_grade_0");

    public static final String GRADE_I = mResBundle.getString("nash_grade_I");

    public static final String GRADE_II = mResBundle.getString("nash_grade_II");

    public static final String GRADE_III = mResBundle.getString("nash_grade_III");

    public static final String GRADE_IV = mResBundle.getString("nash_grade_IV");

    /**
     * Tree map containing a nash grade mapped to a same int value that it
     * represents.
     */
    private static final Map<String, Integer> mGradeToValue;

    private static final Map<String, Integer> createGradeStringToValueMap() {
        // Keyed by the displayed text. If two grades resolve to the same text, the later put
        // overwrites the earlier one.
        Map<String, Integer> map = new TreeMap<String, Integer>();
        map.put(GRADE_NONE, new Integer(-1));
        map.put(GRADE_0, new Integer(0));
        map.put(GRADE_I, new Integer(1));
        map.put(GRADE_II, new Integer(2));
        map.put(GRADE_III, new Integer(3));
        map.put(GRADE_IV, new Integer(4));
        return map;
    }

    public static final PropertyKey ENTRY_KEY_NASH_GRADE = new PropertyKey("nash_grade_key",
                                                                           mResBundle.getString("nash_grade"),
                                                                           ItemPropertyType.STRING,
                                                                           ItemProperties.VERTEBRA_NASH_POS);
   
    
    static {
        // Static initializers run in textual order, so the map must be built after the GRADE_
        // constants are set. Otherwise its keys would be null, and TreeMap rejects null keys.
        mGradeToValue = createGradeStringToValueMap();
    }

    
    /**
     * Constructor
     */
    public VertebraViewProperties() {
        super(112,
              "VertebraView",
              mResBundle.getString("VertebraView"),
              Help.NONE);
    }

    @Override
    public void createEntries() {
        addEntry(ENTRY_KEY_LOCK, true);
        setEntry(ENTRY_KEY_LOCK, "false", false);
        addEntry(ENTRY_KEY_NASH_GRADE, true);
        // The list of choices is set before the starting value, and GRADE_NONE as the start means
        // a new item reads as -1.
        setEntry(ENTRY_KEY_NASH_GRADE, new String[] { GRADE_NONE, GRADE_0, GRADE_I, GRADE_II,
                GRADE_III, GRADE_IV }, false);
        setEntry(ENTRY_KEY_NASH_GRADE, GRADE_NONE, false);
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException,
            ClassNotFoundException {
        save.writeComplexObject(this, PROPERTIES_VERTEBRAVIEW_ARC);
    }

    /**
     * Returns an int value of the nash grade that is set in this item
     * properties instance
     * 
     * @return -1 if GRADE_NONE, otherwise 0-4 depending on the selection of the
     *         Nash Moe Grade for this item properties object.
     */
    public int getNashMoeGrade() {
        /* Find the entry for the grade */
        String nashPropertyValue = StringPropertyType.getValue(this, ENTRY_KEY_NASH_GRADE);
        // Any value that is not one of the bundle's grade texts, including null, returns -1, the
        // same as GRADE_NONE.
        int nashValue = -1;
        Integer intValue = mGradeToValue.get(nashPropertyValue);
        if (intValue != null) {
            nashValue = intValue.intValue();
        }
        return nashValue;
    }
}
