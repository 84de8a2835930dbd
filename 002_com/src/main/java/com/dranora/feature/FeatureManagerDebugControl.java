/*
 * Sets debug output from the feature set: the level from debug_level_int, and each comma-separated
 * signature named in debug_sig_str that getSignature() finds is enabled.
 */
package com.dranora.feature;

import com.dranora.util.debug.BasicDebugControl;
import com.dranora.util.debug.DebugSignature;

public class FeatureManagerDebugControl extends BasicDebugControl
{

	// Applies the debug level and enables the debug signatures named in the feature set.
	public void update(FeatureManager featureManager)
	{
		// With no manager or feature set nothing changes; names getSignature() cannot resolve are
		// skipped, and signatures are only ever enabled here, never disabled.
		if ( ( featureManager != null ) &&
			 ( featureManager.getFeatureSet() != null) )
		{
	        int featureLevel = featureManager.getFeatureSet().getFeatureInt( "debug_level_int" );
	        setLevel( featureLevel );

	        String featureSignature = featureManager.getFeatureSet().getFeatureStr( "debug_sig_str" );
	        if ( featureSignature != null )
	        {
	            String[] signatures = featureSignature.split(",");
	            for (int i=0; i<signatures.length; i++)
	            {
	            	DebugSignature signature = getSignature( signatures[i] );
	                if ( signature != null ) {
	                    signature.setEnabled( true );
	                }
	            }
	        }
	
		} // end if ( ( featureManager != null ) && ...
	}

}
