/*
 * Lists where a selection came from. Each kind carries a fixed integer key used in archives, and
 * two static sets group the manual, recommendation and default kinds.
 */
package com.dranora.ortho.templateselections;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum SelectorType {

	MANUAL(101),
	RECOMENDATION(102),
	DEFAULT(103),
	UNSELECTED(104),
	
	;

	public static final Set<SelectorType> MANUAL_REC_DEFAULT;
	public static final Set<SelectorType> MANUAL_REC;
	
	private final int mArchiveKey;
	
	static {
		// Built in the static block, after the constants exist, and wrapped as unmodifiable so
		// callers cannot alter the shared groups.
		Set<SelectorType> man_rec_def = EnumSet.noneOf(SelectorType.class);
		man_rec_def.add(MANUAL);
		man_rec_def.add(RECOMENDATION);
		man_rec_def.add(DEFAULT);
		MANUAL_REC_DEFAULT = Collections.unmodifiableSet(man_rec_def);
		
		Set<SelectorType> man_rec = EnumSet.noneOf(SelectorType.class);			
		man_rec.add(MANUAL);
		man_rec.add(RECOMENDATION);
		MANUAL_REC = Collections.unmodifiableSet(man_rec);
	}
	
	private SelectorType(int archiveKey) {
		mArchiveKey = archiveKey;
	}
	
	
	
	int getArchiveKey() {
		return mArchiveKey;
	}
	
	/**
	 * A linear search over all constants. An unknown key, such as 105, throws instead of returning
	 * null, so a corrupt archive entry stops the restore.
	 */
	static SelectorType getSelectorTypeForArchiveKey(int archiveKey) {
		for (SelectorType selectorType : SelectorType.values()) {
			if (selectorType.getArchiveKey() == archiveKey) {
				return selectorType;
			}
		}
		
		throw new UnsupportedOperationException("There is no SelectorType to restore for the Archive key: " + archiveKey);
	}
	
	
	
	

	
	
}
