package com.dranora.ortho;

/**
 * Launcher class for the Webstart packaging; it adds no behaviour of its own.
 */
public class DranoRaWebstart
{
	/** Entry point for the Webstart packaging; starts the application by
	 * delegating to {@link DranoRa#main(String[])}.
	 */
	public static void main( String[] args )
	{
		DranoRa.main( args );
	}
}
