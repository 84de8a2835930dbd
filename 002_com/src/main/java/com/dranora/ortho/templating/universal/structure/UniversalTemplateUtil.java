/*
 * Looks up assemblies, components and fields in one template tree that
 * PermittedUniversalAssemblyFactory builds once, on the first call to getAllPossibleAssemblies,
 * and that is then kept in a static field. Some lookups walk the nested sets from assembly to
 * component to field and return the first match in iteration order. Others read maps keyed by
 * field ID that are built lazily. Most failed lookups throw IllegalStateException; getComponentID
 * returns -1 and getUniversalFieldForArchiveKey returns null instead. The caching getters are
 * synchronized on the class, and the unsynchronized lookups reach the cached data only through
 * them.
 */
package com.dranora.ortho.templating.universal.structure;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class UniversalTemplateUtil 
{
	/**
	 * Keys returned by convertFieldNameToFieldKey, one per accepted field name; for example
	 * "Width" gives 101 and "Type" gives 109.
	 */
	public static final int WIDTH_FIELD_KEY = 101;
	public static final int DIAM_FIELD_KEY = 102;
	public static final int LENGTH_FIELD_KEY = 103;
	public static final int SIZE_FIELD_KEY = 104;
	public static final int STYLE_FIELD_KEY = 105;
	public static final int SURFACE_FIELD_KEY = 106;
	public static final int OFFSET_FIELD_KEY = 107;
	public static final int PROFILE_FIELD_KEY = 108;
	public static final int TYPE_FIELD_KEY = 109;
	
	/**
	 * Sorted, duplicate-free field IDs, null until getAllPossibleFields first runs; every caller
	 * gets this same array instance.
	 */
	private static int ALL_POSSIBLE_FIELDIDS[] = null;
	private static Set<UniversalAssembly> ALL_POSSIBLE_ASSEMBLIES = null;
	/**
	 * Field ID to field; when two fields share an ID, put keeps the one seen last in iteration.
	 */
	private static Map<Integer, UniversalField> FIELDID_TO_UNIVERSALFIELD_MAP = null;
	/**
	 * Field ID to the component whose field set holds that ID, filled alongside the same walk as
	 * the field map.
	 */
	private static Map<Integer, UniversalComponent> FIELDID_TO_COMPONENTFIELD_MAP = null;
	
	private UniversalTemplateUtil()
	{
		//cannot make
	}
	
	/**
	 * Scans every assembly and returns the first whose key equals the name; an unknown name throws
	 * rather than returning null.
	 */
	public static UniversalAssembly getUniversalAssemblyForKey(String assemblyName)
	{
		Set<UniversalAssembly> assemblies = getAllPossibleAssemblies();		
		Iterator<UniversalAssembly> assemblyItt = assemblies.iterator();
		while (assemblyItt.hasNext())
		{
			UniversalAssembly ua = assemblyItt.next();
			if (ua.getAssemblyKey().equals(assemblyName))
				return ua;
		}		
		throw new IllegalStateException("Illegal assemblyName Option: " + assemblyName);
	}
	
	/**
	 * Searches the components of all assemblies, so if two assemblies hold a component with the
	 * same key, the first in set iteration order wins.
	 */
	public static UniversalComponent getUniversalComponentForKey(String componentName)
	{
		Set<UniversalAssembly> assemblies = getAllPossibleAssemblies();		
		Iterator<UniversalAssembly> assemblyItt = assemblies.iterator();
		while (assemblyItt.hasNext())
		{
			UniversalAssembly ua = assemblyItt.next();
			Set<UniversalComponent> components = ua.getComponents();
			Iterator<UniversalComponent> componentsItt = components.iterator();
			while (componentsItt.hasNext())
			{
				UniversalComponent uc = componentsItt.next();
				if (uc.getComponentKey().equals(componentName))
					return uc;
			}
		}
		throw new IllegalStateException("Illegal componentName Option: " + componentName);
	}	
	
	/**
	 * Matches on getFieldID across the whole tree, unlike the two-argument overload, which matches
	 * getUniversalID inside one component.
	 */
	public static UniversalField getUniversalField(int fieldID)
	{
		Set<UniversalAssembly> allAssemblys = UniversalTemplateUtil.getAllPossibleAssemblies();
		Iterator<UniversalAssembly> assItt = allAssemblys.iterator();
		while (assItt.hasNext())
		{			
			UniversalAssembly ass = assItt.next();
			Set<UniversalComponent> allComponents = ass.getComponents();
			Iterator<UniversalComponent> compItt = allComponents.iterator();
			while (compItt.hasNext())
			{
				UniversalComponent comp = compItt.next();
				Set<UniversalField> fieldSet = comp.getFields();
				Iterator<UniversalField> fieldItt = fieldSet.iterator(); 
				while (fieldItt.hasNext())
				{
					UniversalField f = fieldItt.next();
					if (f.getFieldID() == fieldID)
						return f;
				}
			}
		}
		throw new IllegalStateException("Illegal fieldID Option: " + fieldID);
	}
	
	public static UniversalField getUniversalField(int universalField, int componentID)
	{
		// Throws first if the component ID is unknown; the throw below covers only a universal ID
		// missing from a known component.
		UniversalComponent uc = getUniversalComponentForComponentID(componentID);
		for (UniversalField field : uc.getFields())
			if (field.getUniversalID() == universalField)
				return field;
		throw new IllegalStateException("Illegal componentID Option: " + universalField + ", " + componentID);
	}
	
	/**
	 * Find the component related to the fieldID
	 */
	public static UniversalComponent getUniversalComponentForFieldID(int fieldID)
	{
		// Map lookup; for an unknown ID the message lists all supported IDs in ascending order,
		// from the TreeMap key set.
		Map<Integer, UniversalComponent> fieldIDToComponentIDMap = getFieldIDToComponentMap();
		UniversalComponent component = fieldIDToComponentIDMap.get(Integer.valueOf(fieldID)); 
		if (component == null)
			throw new IllegalStateException("Unsupported FieldID: " + fieldID + ": supported Fields are: " + fieldIDToComponentIDMap.keySet());
		return component;		
	}
	
	public static UniversalAssembly getUniversalAssemblyForUniversalComponent(UniversalComponent component)
	{
		Set<UniversalAssembly> allPossibleAssemblies = getAllPossibleAssemblies();
		// Set.contains relies on UniversalComponent equality, so an equal but separately built
		// component still finds its assembly.
		for (UniversalAssembly assembly : allPossibleAssemblies)
			if (assembly.getComponents().contains(component))
				return assembly;
		throw new IllegalStateException("Illegal UniversalComponent Option: " + component);
	}
	
	public static UniversalComponent getUniversalComponentForComponentID(int componentID)
	{
		Set<UniversalAssembly> allPossibleAssemblies = getAllPossibleAssemblies();
		for (UniversalAssembly assembly : allPossibleAssemblies)
			for (UniversalComponent component : assembly.getComponents())
				if (component.getComponentID() == componentID) 
					return component;
		throw new IllegalStateException("Illegal componentID Option: " + componentID);
	}
	
	/**
	 * Find the componentID related to the fieldID
	 */
	public static int getComponentID(int fieldID)
	{
		Map<Integer, UniversalComponent> fieldIDToComponentIDMap = getFieldIDToComponentMap();
		UniversalComponent component = fieldIDToComponentIDMap.get(Integer.valueOf(fieldID));
		// Same map as getUniversalComponentForFieldID, but an unknown field ID gives -1 instead of
		// an exception.
		if (component == null)
			return -1;
		else
			return component.getComponentID();
	}
	
	/**
	 * Allows to find what universalField correspond to a given archive 
	 * entry. If no corresponding field exists then null is returned
	 * @param archiveKey - the value of the field being searched for
	 * @return
	 */
	public static UniversalField getUniversalFieldForArchiveKey(int archiveKey)
	{		
		Map<Integer, UniversalField> archiveKeys = getFieldIDFieldMap();
		// A linear scan of values, not a keyed get; when archive keys repeat, the field with the
		// lowest field ID is returned because the TreeMap iterates in key order.
		for (Map.Entry<Integer, UniversalField> entry : archiveKeys.entrySet())
		{
			UniversalField universalField = entry.getValue();
			if (universalField.getArchiveKey() == archiveKey)
				return universalField;
		}
		return null;
	}
	
	public synchronized static int[] getAllPossibleFields()
	{
		// Built once: the TreeSet sorts the IDs and drops duplicates, then they are copied in
		// order. For example, fields with IDs 5, 3 and 5 give {3, 5}.
		if (ALL_POSSIBLE_FIELDIDS == null)
		{
			//Extract All Possible Fields
			Set<Integer> allFieldIDs = new TreeSet<Integer>();
			Set<UniversalAssembly> allPossibleAssemblies = getAllPossibleAssemblies();
			for (UniversalAssembly assembly : allPossibleAssemblies)
			{
				for (UniversalComponent component : assembly.getComponents())
				{
					for (UniversalField field : component.getFields())
					{					
						allFieldIDs.add(Integer.valueOf(field.getFieldID()));
					}					
				}
			}			
			ALL_POSSIBLE_FIELDIDS = new int[allFieldIDs.size()];			
			int count = 0;
			Iterator<Integer> fieldItt = allFieldIDs.iterator();
			while (fieldItt.hasNext())
			{
				Integer field = fieldItt.next();
				ALL_POSSIBLE_FIELDIDS[count++] = field.intValue();
			}
		}
		return ALL_POSSIBLE_FIELDIDS;
	}
	
	public synchronized static Set<UniversalAssembly> getAllPossibleAssemblies()
	{
		if (ALL_POSSIBLE_ASSEMBLIES == null)
		{
			// Runs the factory only while the cache is null; every other lookup in this class
			// reads this set.
			ALL_POSSIBLE_ASSEMBLIES = PermittedUniversalAssemblyFactory.buildAllKnownAssemblys();
		}		
		return ALL_POSSIBLE_ASSEMBLIES;
	}
	
	public static int convertFieldNameToFieldKey(String fieldName) 
	{
		// The literal is on the left of equals, so a null name reaches the else branch and throws
		// IllegalStateException rather than NullPointerException. Matching is exact and
		// case-sensitive.
		if ("Width".equals(fieldName))
			return WIDTH_FIELD_KEY;
		else if ("Diam".equals(fieldName))
			return DIAM_FIELD_KEY;
		else if ("Length".equals(fieldName))
			return LENGTH_FIELD_KEY;
		else if ("Size".equals(fieldName))
			return SIZE_FIELD_KEY;
		else if ("Type".equals(fieldName))
			return TYPE_FIELD_KEY;
		else if ("Style".equals(fieldName))
			return STYLE_FIELD_KEY;
		else if ("Surface".equals(fieldName))
			return SURFACE_FIELD_KEY;
		else if ("Offset".equals(fieldName))
			return OFFSET_FIELD_KEY;
		else if ("Profile".equals(fieldName))
			return PROFILE_FIELD_KEY;
		else
			throw new IllegalStateException("Unsupported field: " + fieldName);		
	}
	
	private synchronized static Map<Integer, UniversalField> getFieldIDFieldMap()
	{
		if (FIELDID_TO_UNIVERSALFIELD_MAP == null)
		{
			Map<Integer, UniversalField> archiveKeys = new TreeMap<Integer, UniversalField>();
			Set<UniversalAssembly> allPossibleAssemblies = getAllPossibleAssemblies();
			for (UniversalAssembly assembly : allPossibleAssemblies)
			{
				for (UniversalComponent component : assembly.getComponents())
				{
					for (UniversalField field : component.getFields())
					{									
						int fieldID = field.getFieldID();
						archiveKeys.put(fieldID, field);
					}			
				}
			}
			// The map is wrapped as unmodifiable before it is cached, so callers cannot change the
			// shared lookup table.
			FIELDID_TO_UNIVERSALFIELD_MAP = Collections.unmodifiableMap(archiveKeys);
		}
		return FIELDID_TO_UNIVERSALFIELD_MAP;
	}
	
	private synchronized static Map<Integer, UniversalComponent> getFieldIDToComponentMap()
	{
		if (FIELDID_TO_COMPONENTFIELD_MAP == null)
		{
			Map<Integer, UniversalComponent> archiveKeys = new TreeMap<Integer, UniversalComponent>();			
			Set<UniversalAssembly> allPossibleAssemblies = getAllPossibleAssemblies();
			for (UniversalAssembly assembly : allPossibleAssemblies)
			{
				for (UniversalComponent component : assembly.getComponents())
				{
					for (UniversalField field : component.getFields())
					{									
						int fieldID = field.getFieldID();
						archiveKeys.put(fieldID, component);
					}			
				}
			}
			FIELDID_TO_COMPONENTFIELD_MAP = Collections.unmodifiableMap(archiveKeys);
		}
		return FIELDID_TO_COMPONENTFIELD_MAP;
	}	
}
