package com.dranora.orthovet;

/**
 * web start class for DranoRaVet
 */
public class DranoRaVETWebstart
{

	public static void main(String args[])
	{
		// Web start entry point; it only forwards to the desktop entry point.
		DranoRaVET.main(args);
	}

}
