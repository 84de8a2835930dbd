/*
 * Lists the lowest help-context level, the elements that can sit under a section, with NONE
 * meaning no element. getName supplies the constant name that HelpContext joins into strings, and
 * getKey maps such a string back. BasicHelpContext keeps an element only when its section contains
 * it.
 */
package com.dranora.ortho.help.context;

 /**
 * The leaf level of the help context: the specific element within a section
 * from which the help is requested.
 */
 public enum HelpContextElementID implements HelpContextID {

	/* 0: */ NONE,
	/* 1: */ STEP_1,
	/* 2: */ STEP_2,
	/* 3: */ STEP_3,
	/* 4: */ STEP_4,
    /* 5: */ STEP_5,
    /* 6: */ STEP_6,
	/* 7: */ STEP_7,
	/* 8: */ STEP_8,
 	/* 9: */ STEP_9,
	/* 10: */ STEP_END,
	/* 11: */ LINE_TL,
	/* 12: */ FEMORAL_HEAD,
	/* 13: */ FEMORAL_CANAL,
	/* 14: */ HANDLE_STEM_UPPER_MEDIAL,
	/* 15: */ HANDLE_STEM_UPPER_LATERAL,
	/* 16: */ HANDLE_STEM_UPPER_CENTRAL,
	/* 17: */ HANDLE_STEM_UPPER_EDGE,
	/* 18: */ HANDLE_STEM_LOWER_MEDIAL,
	/* 19: */ HANDLE_STEM_LOWER_LATERAL,
	/* 20: */ HANDLE_STEM_LOWER_CENTRAL,
	/* 21: */ HANDLE_STEM_LOWER_EDGE,
	/* 22: */ HANDLE_STEM_RESTRAINER,
	/* 23: */ HANDLE_ISHIUM_LEFT,
	/* 24: */ HANDLE_ISHIUM_RIGHT,
	/* 25: */ HANDLE_TROCHANTER_LEFT,
	/* 26: */ HANDLE_TROCHANTER_RIGHT,
	/* 27: */ HANDLE_BEND,
	/* 28: */ VERTEBRA_SUPERIOR,
	/* 29: */ VERTEBRA_INFERIOR,
	/* 30: */ VERTEBRA_APICAL,
	/* 31: */ VERTEBRA_C7,
	/* 32: */ VERTEBRA_S1,
	/* 33: */ PLANNING_WIZARDS_FEM_PROX_META_MECH_AXIS,
	/* 34: */ PLANNING_WIZARDS_FEM_PROX_META_ANAT_AXIS,
	/* 35: */ PLANNING_WIZARDS_FEM_PROX_DIA_MECH_AXIS,
	/* 36: */ PLANNING_WIZARDS_FEM_PROX_DIA_ANAT_AXIS,
	/* 37: */ PLANNING_WIZARDS_FEM_PROX_META_ML_AXIS,
	/* 38: */ PLANNING_WIZARDS_FEM_MID_DIA_AXIS,
	/* 39: */ PLANNING_WIZARDS_FEM_DIST_META_MECH_AXIS,
	/* 40: */ PLANNING_WIZARDS_FEM_DIST_META_ANAT_AXIS,
	/* 41: */ PLANNING_WIZARDS_FEM_DIST_META_ML_AXIS,
	/* 42: */ PLANNING_WIZARDS_FEM_DIST_DIA_AXIS,
	/* 43: */ PLANNING_WIZARDS_TIB_PROX_META_AXIS,
	/* 44: */ PLANNING_WIZARDS_TIB_PROX_DIA_AXIS,
	/* 45: */ PLANNING_WIZARDS_TIB_MID_DIA_AXIS,
	/* 46: */ PLANNING_WIZARDS_TIB_DIST_META_AXIS,
	/* 47: */ PLANNING_WIZARDS_TIB_DIST_DIA_AXIS,
	/* 48: */ PLANNING_WIZARDS_GEN_PROX_DIA_AXIS,
	/* 49: */ PLANNING_WIZARDS_GEN_MID_DIA_AXIS,
	/* 50: */ PLANNING_WIZARDS_GEN_DIST_DIA_AXIS,
	/* 51: */ PLANNING_WIZARDS_GEN_PROX_META_AXIS,
	/* 52: */ PLANNING_WIZARDS_GEN_DIST_META_AXIS,
	/* 53: */ DOG_TIB_PLATEAU_AXIS_LAT_VET;
	
	/* The wizard step elements, in step order */
	static final HelpContextElementID[] STEP_ELEMENTS = new HelpContextElementID[] {
		STEP_1, STEP_2, STEP_3, STEP_4, STEP_5, STEP_6, STEP_7, STEP_8, STEP_9, STEP_END
	};

	/**
	 * Returns name(), so HelpContext's strings use exactly these constant names, such as STEP_END.
	 */
	public String getName() {
		return name();
	}

	// falls back to NONE when no element has the given name
	public static HelpContextElementID getKey(String elementID) {
		// Starts at NONE, so an unknown, differently cased or null string returns NONE. For
		// example, getKey("STEP_1") gives STEP_1, but getKey("step_1") gives NONE.
		HelpContextElementID helpKey = HelpContextElementID.NONE;
		for (HelpContextElementID key : HelpContextElementID.values()) {
			// String.equals is case-sensitive and false for null, and names are unique, so break
			// stops at the only possible match.
			if (key.getName().equals(elementID)) {
				helpKey = key;
				break;
			}
		} return helpKey;
	}

}
