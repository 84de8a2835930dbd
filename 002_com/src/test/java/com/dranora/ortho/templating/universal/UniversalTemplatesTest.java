package com.dranora.ortho.templating.universal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.templatedb.MfrTemplateLib;

import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

/**
 * Universal template libraries: the field content a library file carries in its header, and
 * which of their components is the master that is placed and moved.
 */
public class UniversalTemplatesTest
{
	/**
	 * A universal library whose header has no field content has no fields, as one with no header
	 * fields at all.
	 */
	@Test
	public void libraryWithoutFieldContentHasNoFields()
	{
		MfrTemplateLib lib = new MfrTemplateLib();
		TreeMap extra = new TreeMap();
		extra.put("uses_universal_classes", "true");
		lib.setExtraHeaderFields(extra);
		lib.setRecords(new Vector());
		assertTrue(new UniversalTemplateLib(lib).getUniversalLibContent().getFields().isEmpty());
	}

	/**
	 * The master is the component of assembly 1 (component 711); the component of assembly 2
	 * (component 721) is not, although its own display priority is 1 as well.
	 */
	@Test
	public void masterIsTheComponentOfTheFirstAssembly()
	{
		assertTrue(UniversalTemplateWorker.isMasterAssembly(711));
		assertFalse(UniversalTemplateWorker.isMasterAssembly(721));
	}
}
