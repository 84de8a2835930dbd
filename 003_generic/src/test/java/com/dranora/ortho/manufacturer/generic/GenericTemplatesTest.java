/*
 * Sets up the program's feature manager and local remote services, then loads each shipped generic
 * template file into a Product. The test checks, for every library, the product class it loads
 * into, that its manufacturer is generic, its part count, and that it offers at least one
 * prosthesis. The setup and loader are public static, so other test classes can reuse them.
 */
package com.dranora.ortho.manufacturer.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The shipped generic template library (002_com/Templates/*.OVT, made by
 * GenericTemplateLibraryMaker) loads through ProductItem into the generic product classes.
 */
public class GenericTemplatesTest {

	@BeforeClass
	public static void setUpProgram() throws Exception {
		// If fetching the existing feature manager fails, a new one is built, so running this
		// setup from several test classes keeps one manager.
		try {
			OVFeatureManager.getFeatureManager();
		} catch (Exception ex) {
			new OVFeatureManager(false);
		}
		RemoteServices.setServiceType(false);
		RemoteServices.initServices();
	}

	/**
	 * Looks in three folders in turn: the working folder's Templates, then the sibling 002_com
	 * folder, then a fixed absolute path. The last is used even if the file is not there.
	 */
	public static Product load(String name) throws Exception {
		File dir = new File("Templates");
		if (!new File(dir, name).exists()) {
			dir = new File("../002_com/Templates");
		}
		if (!new File(dir, name).exists()) {
			dir = new File("/work/main/002_com/Templates");
		}
		return new ProductItem(new RemoteResourceFile(new File(dir, name))).getProduct();
	}

	@Test
	public void shippedGenericLibrariesLoadTheirProducts() throws Exception {
		String[][] expected = {
			{"Generic Stem.OVT", "stem.GenericStemProduct", "8"},
			{"Generic Cup.OVT", "shell.GenericShellProduct", "7"},
			{"Generic Total Knee.OVT", "knee.GenericKneeProduct", "12"},
			{"Generic Uni Knee.OVT", "genericuck.GenericuckProduct", "4"},
			{"Generic Small DCP Plate.OVT", "trauma.plates.simpleSmallDCP.SimpleSmallDCPlateProduct", "27"},
			{"Generic Screws.OVT", "trauma.screws.simple.SimpleScrewsProduct", "3"},
			{"Generic Femoral Nail.OVT", "trauma.nails.simpleFemoral.SimpleFemoralNailProduct", "22"},
			{"Generic TPLO Plate.OVT", "trauma.plates.simpleTPLO.SimpleTPLOPlateProduct", "16"}};
		for (String[] each : expected) {
			Product product = load(each[0]);
			// The table holds class names relative to the generic package. The file name is the
			// failure message, so a mismatch names the library.
			assertEquals(each[0], "com.dranora.ortho.manufacturer.generic." + each[1], product.getClass().getName());
			assertTrue(product.getManufacturer().isGeneric());
			assertEquals(each[0], Integer.parseInt(each[2]), product.getTemplateDB().getPartList(-1).size());
			assertTrue(product.getProsthesisList().size() > 0);
		}
		assertTrue(GenericManufacturer.getReportDisclaimerBold().contains("Generic"));
	}
}
