/*
 * Defines body area constants, each tagged as joint, bone or neither and holding a pair of
 * orientation comparators chosen by procedure laterality. Two lists back the static lookups:
 * mBodyAreas holds the specific areas and feeds getIterator, while mAllBodyAreas adds the four
 * catch-all areas and feeds getBodyArea. Instance checks such as isLeg, isArm and isSpine compare
 * this against fixed constants by identity.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BodyArea extends Typelist {
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.BodyAreaResBundle");
    /**
     * Type codes stored in mType and tested by isJoint and isBone. NONE marks areas that are
     * neither, such as NOT_SET and ALL.
     */
    public static final int NONE = 100;
    public static final int JOINT = 101;
    public static final int BONE = 102;

    /**
     * Each pair holds the comparator for right laterality at index 0 and the one for any other
     * laterality at index 1. MLAP and LMAP contain the same two comparators in swapped order, so
     * for RIGHT the hip (LMAP) gets RLAP and the knee (MLAP) gets LRAP.
     */
    private static final Orientation.OrientationComparator[] PAML = new Orientation.OrientationComparator[]{Orientation.PALR, Orientation.PARL};
    private static final Orientation.OrientationComparator[] LMPA = new Orientation.OrientationComparator[]{Orientation.RLPA, Orientation.LRPA};
    private static final Orientation.OrientationComparator[] MLAP = new Orientation.OrientationComparator[]{Orientation.LRAP, Orientation.RLAP};
    private static final Orientation.OrientationComparator[] LMAP = new Orientation.OrientationComparator[]{Orientation.RLAP, Orientation.LRAP};

    /**
     * The four catch-all areas use empty tooltip and abbreviation keys and are absent from
     * mBodyAreas, so getIterator never yields them but getBodyArea can still return them.
     */
    public static final BodyArea NOT_SET = new BodyArea("notset", "", "", NONE, MLAP);
    public static final BodyArea ALL = new BodyArea("all", "", "", NONE, MLAP);
    public static final BodyArea ALL_BONES = new BodyArea("allBones", "", "", BONE, MLAP);
    public static final BodyArea ALL_JOINTS = new BodyArea("allJoints", "", "", JOINT, MLAP);

    /**
     * The four-argument constructor reuses the key as the abbreviation key, so HIP's abbreviation
     * key is "hip".
     */
    public static final BodyArea HIP = new BodyArea("hip", "hip_Tooltip", JOINT, LMAP);
    public static final BodyArea KNEE = new BodyArea("knee", "knee_Tooltip", JOINT, MLAP);
    public static final BodyArea SHOULDER = new BodyArea("shoulder", "shoulder_Tooltip", JOINT, LMPA);
    public static final BodyArea SHOULDER_GIRDLE = new BodyArea("shoulder_girdle", "shoulder_girdle_Tooltip", BONE, PAML);
    public static final BodyArea PELVIS = new BodyArea("pelvis", "pelvis_Tooltip", BONE, PAML);

    public static final BodyArea ELBOW = new BodyArea("elbow", "elbow_Tooltip", JOINT, LMPA);
    public static final BodyArea WRIST = new BodyArea("wrist", "wrist_Tooltip", JOINT, LMPA);
    public static final BodyArea ANKLE = new BodyArea("ankle", "ankle_Tooltip", JOINT, MLAP);
    public static final BodyArea HANDS = new BodyArea("hands", "hands_Tooltip", JOINT, PAML);
    public static final BodyArea FEET = new BodyArea("feet", "feet_Tooltip", JOINT, PAML);
    public static final BodyArea UPPER_ARM = new BodyArea("upper_arm", "upper_arm_Tooltip", BONE, LMPA);
    public static final BodyArea LOWER_ARM = new BodyArea("lower_arm", "lower_arm_Tooltip", BONE, LMPA);
    public static final BodyArea FULL_ARM = new BodyArea("full_arm", "full_arm_Tooltip", BONE, LMPA);
    public static final BodyArea THIGH = new BodyArea("thigh", "thigh_Tooltip", BONE, LMPA);
    public static final BodyArea LOWER_LEG = new BodyArea("lower_leg", "lower_leg_Tooltip", BONE, MLAP);
    public static final BodyArea FULL_LEG = new BodyArea("full_leg", "full_leg_Tooltip", BONE, LMPA);

    public static final BodyArea SKULL_FACIAL = new BodyArea("skull_facial", "skull_facial_Tooltip", "skull_facial_Abbreviation", BONE, MLAP);
    public static final BodyArea SPINE_CERVICAL = new BodyArea("spine_cervical", "spine_cervical_Tooltip", "spine_cervical_Abbreviation", BONE, MLAP);
    public static final BodyArea SPINE_THORACIC = new BodyArea("spine_thoracic", "spine_thoracic_Tooltip", "spine_thoracic_Abbreviation", BONE, MLAP);
    public static final BodyArea SPINE_LUMBAR = new BodyArea("spine_lumbar", "spine_lumbar_Tooltip", "spine_lumbar_Abbreviation", BONE, MLAP);
    public static final BodyArea SPINE_FULL = new BodyArea("spine_full", "spine_full_Tooltip", "spine_full_Abbreviation", BONE, MLAP);

    /**
     * Holds the specific areas only, in the order getIterator returns them; buildAllBodyAreaList
     * copies this list first.
     */
    private static final List<BodyArea> mBodyAreas = Collections.unmodifiableList(
            Arrays.asList(
                    HIP,
                    KNEE,
                    SHOULDER,
                    SHOULDER_GIRDLE,
                    PELVIS,
                    ELBOW,
                    WRIST,
                    ANKLE,
                    HANDS,
                    FEET,
                    UPPER_ARM,
                    LOWER_ARM,
                    FULL_ARM,
                    THIGH,
                    LOWER_LEG,
                    FULL_LEG,
                    SKULL_FACIAL,
                    SPINE_CERVICAL,
                    SPINE_THORACIC,
                    SPINE_LUMBAR,
                    SPINE_FULL
            )
    );

    /**
     * Must follow mBodyAreas and every constant, since static fields initialise in textual order;
     * placed higher, addAll would receive null and class initialisation would fail.
     */
    private static final List<BodyArea> mAllBodyAreas = buildAllBodyAreaList();
    private int mType;
    private Orientation.OrientationComparator[] mRightLeftOrientationPriority;
    /**
     * Set by the five-argument constructor; null for instances made by the public no-arg
     * constructor.
     */
    private transient BodyArea[] mSingletonBodyArea;

    private BodyArea(String key, String tooltipKey, int type,
                     Orientation.OrientationComparator[] rightLeftOrientationPriority) {
        this(key, tooltipKey, key, type, rightLeftOrientationPriority);
    }

    private BodyArea(String key, String tooltipKey, String abbreviationKey, int type,
                     Orientation.OrientationComparator[] rightLeftOrientationPriority) {
        super(key, tooltipKey, abbreviationKey, RESBUNDLE);
        mType = type;
        mSingletonBodyArea = new BodyArea[]{this};
        mRightLeftOrientationPriority = rightLeftOrientationPriority;
    }

    /**
     * Sets no fields here: mType stays 0, so isJoint and isBone both return false, and the
     * comparator and singleton arrays stay null.
     */
    public BodyArea() {
    }

    public static Iterator<BodyArea> getIterator() {
        return mBodyAreas.iterator();
    }

    public Orientation.OrientationComparator getOrientationComparator(ProcedureLaterality procedureLaterality) {
        // Only RIGHT selects index 0; LEFT, any other value or null falls to index 1. For example,
        // HIP with RIGHT returns RLAP, and with anything else LRAP.
        if (procedureLaterality == ProcedureLaterality.RIGHT) {
            return mRightLeftOrientationPriority[0];
        } else {
            return mRightLeftOrientationPriority[1];
        }
    }

    public boolean isJoint() {
        return mType == JOINT;
    }

    public boolean isBone() {
        return mType == BONE;
    }

    /**
     * Uses identity checks against fixed constants, so PELVIS and SHOULDER_GIRDLE count as neither
     * leg nor arm.
     */
    public boolean isLeg(){
        return ((this == HIP) || (this == KNEE) || (this == ANKLE) || (this == FEET) ||
                (this == THIGH) || (this == LOWER_LEG) || (this == FULL_LEG));
    }

    public boolean isArm(){
        return ((this == SHOULDER) || (this == ELBOW) || (this == WRIST) || (this == HANDS) ||
                (this == UPPER_ARM) || (this == LOWER_ARM) || (this == FULL_ARM));
    }

    public boolean isSpine(){
        return ((this == SPINE_CERVICAL) || (this == SPINE_LUMBAR) ||
                (this == SPINE_THORACIC) || (this == SPINE_FULL));
    }

    public BodyArea[] getSingletonArray() {
        return mSingletonBodyArea;
    }

    public static BodyArea getBodyArea(String id) {
        // Takes a case-sensitive exact match on the internationalised string or the key, with
        // NOT_SET as the default. For example, "allJoints" returns ALL_JOINTS, and "Knee" matches
        // only if it equals KNEE's internationalised string.
        BodyArea bodyArea = NOT_SET;
        Iterator<BodyArea> i = mAllBodyAreas.iterator();
        while (i.hasNext()) {
            BodyArea curr = i.next();
            if ((curr.getI18NString()).equals(id) ||
                    (curr.getKey()).equals(id)) {
                // There is no break, so a later entry in mAllBodyAreas overrides an earlier match,
                // and the catch-alls appended at the end win any tie with specific areas.
                bodyArea = curr;
            }
        }
        return bodyArea;
    }

    private static final List<BodyArea> buildAllBodyAreaList() {
        List<BodyArea> list = new ArrayList<BodyArea>();
        list.addAll(mBodyAreas);
        list.add(ALL);
        list.add(NOT_SET);
        list.add(ALL_JOINTS);
        list.add(ALL_BONES);
        return Collections.unmodifiableList(list);
    }
}
