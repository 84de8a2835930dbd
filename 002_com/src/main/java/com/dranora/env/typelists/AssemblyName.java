/*
 * Defines a fixed set of named assembly constants, each built from a key, a tooltip key, an
 * abbreviation key and an optional old key, with their text looked up in one shared resource
 * bundle. The constants are gathered in ALL_TYPES, which getAssemblyName scans to turn a string
 * into a constant, falling back to UNKNOWN_ASSEMBLY. Every constant except ALL carries an old key
 * equal to its key.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

public class AssemblyName extends Typelist {
    /**
     * Declared before the constants because static fields initialise in textual order and each
     * constructor passes this bundle to Typelist; declared later, it would still be null when the
     * constants are built.
     */
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle(
            "com.dranora.env.typelists.AssemblyNameResBundle");

    /**
     * ALL is the only constant with a null old key, so getAssemblyName can reach it only through
     * its key "All" or its internationalised string.
     */
    public static final AssemblyName ALL = new AssemblyName("All", "All_TTip", "All_Abbr", null);

    public static final AssemblyName UNKNOWN_ASSEMBLY =
            new AssemblyName("UnknownAssembly", "UnknownAssembly_TTip", "UnknownAssembly_Abbr", "UnknownAssembly");

    public static final AssemblyName ACETABULAR_ASSEMBLY =
            new AssemblyName("Acetabular", "Acetabular_TTip", "Acetabular_Abbr", "Acetabular");

    public static final AssemblyName FEMORAL_ASSEMBLY =
            new AssemblyName("Femoral", "Femoral_TTip", "Femoral_Abbr", "Femoral");

    public static final AssemblyName TIBIAL_ASSEMBLY =
            new AssemblyName("Tibial", "Tibial_TTip", "Tibial_Abbr", "Tibial");

    public static final AssemblyName FIBULA_ASSEMBLY =
            new AssemblyName("Fibula", "Fibula_TTip", "Fibula_Abbr", "Fibula");

    public static final AssemblyName HUMERAL_ASSEMBLY =
            new AssemblyName("Humeral", "Humeral_TTip", "Humeral_Abbr", "Humeral");

    public static final AssemblyName GLENOID_ASSEMBLY =
            new AssemblyName("Glenoid", "Glenoid_TTip", "Glenoid_Abbr", "Glenoid");

    public static final AssemblyName ULNAR_ASSEMBLY =
            new AssemblyName("Ulnar", "Ulnar_TTip", "Ulnar_Abbr", "Ulnar");

    public static final AssemblyName RADIAL_ASSEMBLY =
            new AssemblyName("Radial", "Radial_TTip", "Radial_Abbr", "Radial");

    public static final AssemblyName TALAR_ASSEMBLY =
            new AssemblyName("Talar", "Talar_TTip", "Talar_Abbr", "Talar");

    public static final AssemblyName CARPAL_ASSEMBLY =
            new AssemblyName("Carpal", "Carpal_TTip", "Carpal_Abbr", "Carpal");

    public static final AssemblyName PROXIMAL_DIGIT_ASSEMBLY =
            new AssemblyName("Proximal", "Proximal_TTip", "Proximal_Abbr", "Proximal");

    public static final AssemblyName DISTAL_DIGIT_ASSEMBLY =
            new AssemblyName("Distal", "Distal_TTip", "Distal_Abbr", "Distal");

    public static final AssemblyName NAIL_ASSEMBLY =
            new AssemblyName("Nail", "Nail_TTip", "Nail_Abbr", "Nail");

    public static final AssemblyName PLATE_ASSEMBLY =
            new AssemblyName("Plate", "Plate_TTip", "Plate_Abbr", "Plate");

    public static final AssemblyName SCREW_ASSEMBLY =
            new AssemblyName("Screws", "Screws_TTip", "Screws_Abbr", "Screws");

    public static final AssemblyName FINGER_PROXIMAL_ASSEMBLY =
            new AssemblyName("FingerProximal", "FingerProximal_TTip", "FingerProximal_Abbr", "FingerProximal");

    public static final AssemblyName FINGER_JOINT_ASSEMBLY =
            new AssemblyName("FingerJoint", "FingerJoint_TTip", "FingerJoint_Abbr", "FingerJoint");

    public static final AssemblyName FINGER_DISTAL_ASSEMBLY =
            new AssemblyName("FingerDistal", "FingerDistal_TTip", "FingerDistal_Abbr", "FingerDistal");

    public static final AssemblyName TOE_PROXIMAL_ASSEMBLY =
            new AssemblyName("ToeProximal", "ToeProximal_TTip", "ToeProximal_Abbr", "ToeProximal");

    public static final AssemblyName TOE_JOINT_ASSEMBLY =
            new AssemblyName("ToeJoint", "ToeJoint_TTip", "ToeJoint_Abbr", "ToeJoint");

    public static final AssemblyName TOE_DISTAL_ASSEMBLY =
            new AssemblyName("ToeDistal", "ToeDistal_TTip", "ToeDistal_Abbr", "ToeDistal");

    public static final AssemblyName ELBOW_PROXIMAL_ASSEMBLY =
            new AssemblyName("ElbowProximal", "ElbowProximal_TTip", "ElbowProximal_Abbr", "ElbowProximal");

    public static final AssemblyName ELBOW_DISTAL_ASSEMBLY =
            new AssemblyName("ElbowDistal", "ElbowDistal_TTip", "ElbowDistal_Abbr", "ElbowDistal");

    /**
     * Must stay below every constant it lists, since static initialisation runs top to bottom;
     * moved higher, it would hold nulls and getAssemblyName would throw on the first element. Its
     * order also decides ties in that lookup.
     */
    protected static final AssemblyName[] ALL_TYPES = new AssemblyName[]{
            ALL,
            UNKNOWN_ASSEMBLY,
            ACETABULAR_ASSEMBLY,
            FEMORAL_ASSEMBLY,
            TIBIAL_ASSEMBLY,
            FIBULA_ASSEMBLY,
            HUMERAL_ASSEMBLY,
            GLENOID_ASSEMBLY,
            ULNAR_ASSEMBLY,
            RADIAL_ASSEMBLY,
            TALAR_ASSEMBLY,
            CARPAL_ASSEMBLY,
            PROXIMAL_DIGIT_ASSEMBLY,
            DISTAL_DIGIT_ASSEMBLY,
            NAIL_ASSEMBLY,
            PLATE_ASSEMBLY,
            SCREW_ASSEMBLY,
            FINGER_PROXIMAL_ASSEMBLY,
            FINGER_JOINT_ASSEMBLY,
            FINGER_DISTAL_ASSEMBLY,
            TOE_PROXIMAL_ASSEMBLY,
            TOE_JOINT_ASSEMBLY,
            TOE_DISTAL_ASSEMBLY,
            ELBOW_PROXIMAL_ASSEMBLY,
            ELBOW_DISTAL_ASSEMBLY
    };

    /**
     * Extra identifier accepted by getAssemblyName; null for ALL and for instances made by the
     * public no-arg constructor.
     */
    private String mOldKey = null;

    /**
     * Private, so the constants above are the only keyed instances; the three keys go to Typelist
     * together with the shared bundle.
     */
    private AssemblyName(String key, String tooltipKey, String abbreviationKey, String oldKey) {
        super(key, tooltipKey, abbreviationKey, RESBUNDLE);
        mOldKey = oldKey;
    }

    /**
     * Sets nothing of its own: the implicit no-arg Typelist constructor runs and mOldKey stays
     * null.
     */
    public AssemblyName() {

    }

    /**
     * get old key string.
     *
     * @return old key string, or null if there is none
     */
    public String getOldKey() {
        return mOldKey;
    }

    /**
     * get Assembly name.
     *
     * @param id internationalized String, key or old key
     * @return AssemblyName, UNKNOWN_ASSEMBLY if nothing matches
     */
    public static AssemblyName getAssemblyName(String id) {
        // Default result when nothing matches, including for a null id, because
        // String.equals(null) is false, provided the getters return non-null strings.
        AssemblyName assemblyName = UNKNOWN_ASSEMBLY;
        for (AssemblyName curr : ALL_TYPES) {
            // The null check on the old key guards ALL. Example: "Tibial" matches TIBIAL_ASSEMBLY
            // through its key, while "Bogus" matches nothing and leaves UNKNOWN_ASSEMBLY.
            if ((curr.getI18NString()).equals(id) ||
                    (curr.getKey()).equals(id) ||
                    ((curr.getOldKey() != null) && ((curr.getOldKey()).equals(id)))) {
                // There is no break, so the scan continues and the entry latest in ALL_TYPES wins
                // when several match the same id.
                assemblyName = curr;
            }
        }
        return assemblyName;
    }
}
