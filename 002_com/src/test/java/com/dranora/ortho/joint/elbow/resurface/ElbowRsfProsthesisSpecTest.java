package com.dranora.ortho.joint.elbow.resurface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The head offsets of an elbow resurfacing spec, as the template library fills them from text.
 */
public class ElbowRsfProsthesisSpecTest
{
	@Test
	public void unreadableOffsetIsRefused()
	{
		ElbowRsfProsthesisSpec spec = new ElbowRsfProsthesisSpec() { };
		spec.setFieldMeasure("3.5", 2670);
		try
		{
			spec.setFieldMeasure("three", 2670);
			fail("an unreadable offset was taken");
		}
		catch (IllegalArgumentException expected)
		{
			// the offset read before stays
		}
		assertEquals(35, spec.getFieldMeasure(2670));
	}
}
