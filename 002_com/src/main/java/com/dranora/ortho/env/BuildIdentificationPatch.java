/*
 * Describes an optional patch by number, date and permitted build range, and decides whether it
 * may apply to the running build. A patch counts as installed when its number or its date is
 * non-empty. isPatchAllowed returns true when no patch is installed. Otherwise it compares the
 * branch-qualified build number from BuildIdentification against each non-empty bound through
 * VersionTranslator. toDebug joins the four values into one line, such as "ID= DATE= MIN= MAX="
 * when all are empty.
 */
package com.dranora.ortho.env;

import com.dranora.util.VersionTranslator;

// se: SkipExport

public class BuildIdentificationPatch
{
	
	// se: begin
	private static final String PATCH_NUMBER = "";
	private static final String PATCH_DATE = "";
	private static final String PATCH_BUILD_MIN = "";
	private static final String PATCH_BUILD_MAX = "";
	// se: end
	
	

	
	public static String getPatchNumber()
	{
        return ( PATCH_NUMBER );
	}

	public static String getPatchDate()
	{
        return ( PATCH_DATE );
	}
	
	public static boolean isPatchInstalled()
	{
		return (
					PATCH_NUMBER.length() > 0
					||
					PATCH_DATE.length() > 0
				);
	}
	
	public static boolean isPatchAllowed()
	{
		boolean bResult = ! isPatchInstalled();
		if ( bResult == false )
		{
			bResult = true;
			
			// Both bounds are inclusive, an empty bound is not checked, and the maximum is tested
			// only when the minimum has passed.
			VersionTranslator vCurrent = new VersionTranslator( BuildIdentification.getBuildNumber() );
			
			// check minimum, if applicable
			if ( bResult == true  &&  PATCH_BUILD_MIN.length() > 0 )
			{
				VersionTranslator vComp = new VersionTranslator( PATCH_BUILD_MIN );
				bResult = ( vCurrent.compareTo( vComp ) >= 0 );
			}
			
			// check maximum, if applicable
			if ( bResult == true  &&  PATCH_BUILD_MAX.length() > 0 )
			{
				VersionTranslator vComp = new VersionTranslator( PATCH_BUILD_MAX );
				bResult = ( vCurrent.compareTo( vComp ) <= 0 );
			}
		}
		return ( bResult );
	}
	
	public static String toDebug()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "ID=" );
		sb.append( PATCH_NUMBER );
		
		sb.append( " DATE=" );
		sb.append( PATCH_DATE );
		
		sb.append( " MIN=" );
		sb.append( PATCH_BUILD_MIN );
		
		sb.append( " MAX=" );
		sb.append( PATCH_BUILD_MAX );
		
		return ( sb.toString() );
	}
	
}
