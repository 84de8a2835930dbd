package com.dranora.templatedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.ProductHeader;
import com.dranora.util.FileManagement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Template files as they are stored: a drawing of a template database, and the product header a
 * versioned template jar carries.
 */
public class TemplateFilesTest
{
	@BeforeClass
	public static void setUpFeatures()
	{
		// Archive streams ask the feature manager for their debug switch, as in the program.
		try
		{
			OVFeatureManager.getFeatureManager();
		}
		catch (Exception ex)
		{
			new OVFeatureManager(false);
		}
	}

	/**
	 * The header entry added to a versioned template jar restores as the header that was given.
	 */
	@Test
	public void versionedTemplateJarCarriesTheProductHeader() throws Exception
	{
		ByteArrayOutputStream template = new ByteArrayOutputStream();
		new JarOutputStream(template).close();
		ProductHeader header = new ProductHeader()
		{
			public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException
			{
				save.writeInt(HEADER_VERSION, 100001900);
			}
		};
		ByteArrayOutputStream versioned = new ByteArrayOutputStream();
		assertTrue(FileManagement.versionTemplateJar(new JarOutputStream(versioned),
				new JarInputStream(new ByteArrayInputStream(template.toByteArray())), "Template.hdr", header));

		JarInputStream jar = new JarInputStream(new ByteArrayInputStream(versioned.toByteArray()));
		assertNotNull(jar.getNextJarEntry());
		assertTrue(new ObjectRestoreStream(jar).restoreObjectReference(new ProductHeader()).isCurrentHeaderVersion());
	}

	/**
	 * A drawing read back from a template database turns as the one written: its base angle is
	 * stored with it.
	 */
	@Test
	public void storedDrawingKeepsItsBaseAngle() throws Exception
	{
		TemplateDrawing drawing = new TemplateDrawing();
		drawing.setBaseAngle(Math.PI / 2);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(drawing);
		out.close();
		TemplateDrawing stored = (TemplateDrawing) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		drawing.rotate(0);
		stored.rotate(0);
		assertEquals(drawing.mIntrinsicTransform, stored.mIntrinsicTransform);
	}
}
