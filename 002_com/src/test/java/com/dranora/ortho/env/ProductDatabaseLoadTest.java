package com.dranora.ortho.env;

import static org.junit.Assert.assertNotNull;

import com.dranora.ortho.TestProgram;

import org.junit.Test;

/**
 * The product database (templates of every manufacturer) loads once a licence is loaded; the test
 * begins behind the licence check.
 */
public class ProductDatabaseLoadTest {

	@Test(timeout = 120000)
	public void loadsBehindLicence() throws Exception {
		TestProgram.startEnvironment();
		TestProgram.startBehindLicence();
		ProductDatabase.getProductDB();
		// the second call waits until the loader, which waits for the licence, has finished
		assertNotNull(ProductDatabase.getProductDB().getProductList());
	}
}
