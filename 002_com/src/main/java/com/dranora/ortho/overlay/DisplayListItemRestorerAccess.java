package com.dranora.ortho.overlay;

import com.dranora.display.api.DisplayableRestorer;
import com.dranora.display.api.DisplayableRestorerAccess;
import com.dranora.ortho.postop.PostOpRestorer;
import com.dranora.ortho.spine.wizard.SpineWizardRestorer;
import com.dranora.ortho.wizard.WizardRestorer;
import com.dranora.ortho.wizard.osteotomy.DeformityAnimatorRestorer;
import com.dranora.ortho.wizard.osteotomy.DeformityPlannerRestorer;
import com.dranora.ortho.wizard.osteotomy.DeformityWizardRestorer;
import com.dranora.orthovet.wizard.VetDisplayableRestorer;
import com.dranora.region.version1.RegionRestorer;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps restorer keys to restorers. The map is filled once in the constructor and is read-only
 * afterwards.
 */
public class DisplayListItemRestorerAccess implements DisplayableRestorerAccess {
	private final Map<Integer, DisplayableRestorer> mRestorerMap;
	
	/**
	 * Initialize the DisplayableRestorerAccess object to a usable state.
	 */
	public DisplayListItemRestorerAccess() {
		// TreeMap keeps keys sorted, so the error message lists supported keys in ascending order
		// whatever the put order. Putting an existing key again replaces its restorer.
		Map<Integer, DisplayableRestorer> restorerMap = new TreeMap<>();
		restorerMap.put(20100, new ToolRestorer());
		
		restorerMap.put(21000, new WizardRestorer());
		restorerMap.put(22000, new PostOpRestorer());
		restorerMap.put(22500, new VetDisplayableRestorer());

		restorerMap.put(24500, new DeformityAnimatorRestorer());
		restorerMap.put(25000, new DeformityWizardRestorer());
		restorerMap.put(24000, new DeformityPlannerRestorer());
		restorerMap.put(21500, new SpineWizardRestorer());

		restorerMap.put(20500, new RegionRestorer());

		// The oddity restorer is registered under its own constant, keeping its key next to its
		// class.
		restorerMap.put(DisplayableOddityRestorer.RESTORER_KEY, new DisplayableOddityRestorer());

		
		mRestorerMap = Collections.unmodifiableMap(restorerMap);
	}

	/** 
	 * Get the {@link DisplayableRestorer} for the unique key.
	 * 
	 * @param displayableRestorerKey -  unique key to the specific {@link DisplayableRestorer}.
	 * @return the {@link DisplayableRestorer} affiliated by the unique key.
	 * @throws IllegalStateException - if the requested key is not supported by the implementation
	 */
	@Override
	public DisplayableRestorer getDisplayableRestorer(int displayableRestorerKey) throws IllegalStateException {
		// Never returns null. An unknown key throws IllegalStateException listing every supported
		// key.
		Integer key = displayableRestorerKey;
		
		DisplayableRestorer displayableRestorer = mRestorerMap.get(key);
		
		if (displayableRestorer == null) {
			throw new IllegalStateException(
					"DisplayListItemRestorerAccess does not support the key:" 
					+ displayableRestorerKey + ". The keys supported are: " + mRestorerMap.keySet());
		}
		else {
			return displayableRestorer;
		}
	}
}
