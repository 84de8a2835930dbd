/*
 * Produces localized display names and display orderings for universal assemblies, components and
 * fields. Names come first from the library's resource bundle, reached through the supplied
 * ResourceBundleAccess, where library field entries can point a field at a library key. Otherwise
 * they come from this package's bundle or the raw key. Assemblies and components sort by display
 * priority, while fields sort by a comparator built once per instance that lets library entries
 * override a field's priority.
 */
package com.dranora.ortho.templating.universal;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.lang.ResourceBundleAccess;
import com.dranora.ortho.templating.universal.libcontent.UniversalLibContent;
import com.dranora.ortho.templating.universal.libcontent.UniversalTemplateDBField;
import com.dranora.ortho.templating.universal.structure.UniversalAssembly;
import com.dranora.ortho.templating.universal.structure.UniversalComponent;
import com.dranora.ortho.templating.universal.structure.UniversalField;
import com.dranora.ortho.templating.universal.structure.UniversalTemplateUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Abstraction to generate string names
 * 
 */
public class UniversalDisplayAccess {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getResourceBundle("com.dranora.ortho.templating.universal.ResBundle");
	
	/**
	 * Shared by every instance; UniversalDBRecord also uses ASSEMBLY_ODRERER directly when it is
	 * given no display access.
	 */
	protected static final Comparator<UniversalAssembly> ASSEMBLY_ODRERER = new AssemblyOrderer();
	protected static final Comparator<UniversalComponent> COMPONENT_ODRERER = new ComponentOrderer();
	
	private final UniversalLibContent mUniversalLibContent;
	private final ResourceBundleAccess mResourceBundleAccessFromOVT;
	private Comparator<UniversalField> mFieldOrderer;
	
	public UniversalDisplayAccess(ResourceBundleAccess resourceBundleAccessFromOVT, UniversalLibContent ulc) {
		mResourceBundleAccessFromOVT = resourceBundleAccessFromOVT;
		mUniversalLibContent = ulc;
	}
	
	/**
	 * Maps the field's universal ID to a key in this package's bundle, and any ID not listed
	 * throws IllegalStateException. UniversalDBRecord also calls this directly when it has no
	 * display access.
	 */
	protected static String getFieldI18NDisplay(int fieldID) {
		UniversalField fld = UniversalTemplateUtil.getUniversalField(fieldID);
		String i18nName;
		switch (fld.getUniversalID()) {
			case 102:
				i18nName = mResBundle.getString("diameter");
			break;
			case 103:
				i18nName = mResBundle.getString("length");
			break;
			case 107:
				i18nName = mResBundle.getString("offset");
			break;
			case 108:
				i18nName = mResBundle.getString("profile");
			break;
			case 104:
				i18nName = mResBundle.getString("size");
			break;
			case 105:
				i18nName = mResBundle.getString("style");
			break;
			case 106:
				i18nName = mResBundle.getString("surface");
			break;
			case 109:
				i18nName = mResBundle.getString("type");
			break;
			case 101:
				i18nName = mResBundle.getString("width");
			break;
			default:
				throw new IllegalStateException("Unable to find resource for FieldID " + fieldID);
		}
		
		return i18nName;
	}
	
	/**
	 * Get the display name for this field.  First checking to see if our native field name is overridden by the library's field entries.
	 * @param fieldID the field to name
	 * @return the display name of the field
	 */
	public String getFieldDisplayName(int fieldID) {
		String i18nName = null;
		// first see if our fields node has a name, this will instruct us to look up the matching i18n name in the library's resource bundle
		
		List<UniversalTemplateDBField> fields = mUniversalLibContent.getFields();
		// The loop does not break on a match, so with several keyed entries for this field the
		// last one's lookup wins; a key missing from the library bundle gives null.
		for (UniversalTemplateDBField utf : fields) {
			String fieldI18NKey = utf.getI18NKey();
			if (fieldI18NKey != null && utf.getFieldID() == fieldID) {
				i18nName = getOVTI18NResource(fieldI18NKey);
			}
		}
		
		// if there was no entry, we use the id to look up the default value
		if (i18nName == null) {
			// Reached both when no entry names this field and when the library bundle has no
			// string for the entry's key.
			i18nName = getFieldI18NDisplay(fieldID);
		}
		
		return i18nName;
	}
	
	public Comparator<UniversalAssembly> getAssemblyPrioityOrderer() {
		return ASSEMBLY_ODRERER;
	}

	public Comparator<UniversalComponent> getComponentPrioityOrderer() {
		return COMPONENT_ODRERER;
	}

	/**
	 * Built from the library fields on the first call and then cached, so later changes to that
	 * content are not reflected.
	 */
	public synchronized Comparator<UniversalField> getFieldPrioityOrderer() {
		if (mFieldOrderer == null) {
			List<UniversalTemplateDBField> fields = mUniversalLibContent.getFields();
			List<UniversalTemplateDBField> fieldsWithPriorityOverLoads = new ArrayList<UniversalTemplateDBField>();
			
			for (UniversalTemplateDBField utf : fields) {
				// Only positive priorities count as overrides; an entry with priority zero or
				// below leaves the field ordered by its own display priority.
				if (utf.getPriority() > 0) {
					fieldsWithPriorityOverLoads .add(utf);
				}
			}
			
			mFieldOrderer = new FieldOrderer(fieldsWithPriorityOverLoads);
		}
		
		return mFieldOrderer;
	}
	
	String getAssemblyDisplay(UniversalAssembly universalAssembly) {
		String resbundleKey = universalAssembly.getAssemblyKey();
		// A null key throws; a key the library bundle lacks is shown as the key itself.
		if (resbundleKey != null) {
			String result = getOVTI18NResource(resbundleKey);
			if (result == null) {
				result = resbundleKey;
			}
			return result;
		}
		throw new IllegalStateException("Unable to find assembly name for UniversalAssembly " + universalAssembly);
	}

	String getComponentDisplay(UniversalComponent universalComponent) {
		String componentResbundleKey = universalComponent.getComponentKey();
		if (componentResbundleKey != null) {
			String i18NResult = getOVTI18NResource(componentResbundleKey);
			// Falls back to the display name of the assembly holding this component, which itself
			// falls back to the assembly key.
			if (i18NResult == null) {
				UniversalAssembly ua = UniversalTemplateUtil.getUniversalAssemblyForUniversalComponent(universalComponent);
				 i18NResult = getAssemblyDisplay(ua);
			}
			if (i18NResult == null) {
				i18NResult = componentResbundleKey;
			}
			return i18NResult;
		}
		throw new IllegalStateException("Unable to find component name for UniversalComponent " + universalComponent);
	}

	public String getComponentDisplayName(int componentID) {
		UniversalComponent universalComponent = UniversalTemplateUtil.getUniversalComponentForComponentID(componentID);
		return getComponentDisplay(universalComponent);
	}

	/**
	 * Returns null rather than throwing when the bundle is unavailable or lacks the key, letting
	 * each caller choose its own fallback.
	 */
	private String getOVTI18NResource(String resbundleKey) {
		String i18NName = null;
		try {
			ResourceBundle rb = mResourceBundleAccessFromOVT.getResbundle();
			if (rb != null) {
				i18NName = rb.getString(resbundleKey);
			}
		}
		catch(MissingResourceException mre) {
			//ignore
		}
		return i18NName;
	}
	
	private static class AssemblyOrderer implements Comparator<UniversalAssembly> {
		@Override
		public int compare(UniversalAssembly o1, UniversalAssembly o2) {
			// Sorts by ascending display priority: priorities 2 and 5 give -3, so the first sorts
			// first. Ties fall to hash codes because a TreeSet treats a zero result as a duplicate
			// and would drop one of the two.
			int compare = o1.getDisplayPriority() - o2.getDisplayPriority();
			if (compare == 0) {
				compare = o1.hashCode() - o2.hashCode();
			}
			return compare;
		}
	}

	private static class ComponentOrderer implements Comparator<UniversalComponent> {
		@Override
		public int compare(UniversalComponent o1, UniversalComponent o2) {
			int compare = o1.getDisplayPriority() - o2.getDisplayPriority();
			if (compare == 0) {
				compare = o1.hashCode() - o2.hashCode();
			}
			return compare;
		}
	}
	
	private static class FieldOrderer implements Comparator<UniversalField> {
		/**
		 * Holds library priorities that replace a field's own display priority.
		 */
		private final Map<UniversalField, Double> mOverridingPriority = new TreeMap<UniversalField, Double>();
		
		public FieldOrderer(List<UniversalTemplateDBField> fieldsWithPriorityOverLoads) {
			for (UniversalTemplateDBField utf : fieldsWithPriorityOverLoads) {
				UniversalField uf = UniversalTemplateUtil.getUniversalField(utf.getFieldID());
				mOverridingPriority.put(uf, utf.getPriority());
			}
		}
		
		@Override
		public int compare(UniversalField o1, UniversalField o2) {
			// Only the sign of the difference is used: 1.5 against 1.2 gives 0.3 and returns 1.
			// Exact ties use hash codes so that a TreeSet keeps both fields.
			double compare = getCompare(o1) - getCompare(o2);
			if (compare == 0.0) {
				return o1.hashCode() - o2.hashCode();
			}
			else if (compare > 0) {
				return 1;
			}
			else {
				return -1;
			}
		}

		private double getCompare(UniversalField uf) {
			Double overriddenPriority = mOverridingPriority.get(uf);
			// A NaN library priority is ignored, so the field keeps its own display priority.
			if (overriddenPriority != null && (!overriddenPriority.isNaN())) {
				return overriddenPriority;
			}
			else {
				return uf.getDisplayPriority();
			}
		}
	}
}
