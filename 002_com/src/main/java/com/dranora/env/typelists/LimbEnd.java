/*
 * Fixed set of positions along a limb (proximal, mid, distal, plus NOT_SET) as shared constant
 * instances, with getLimbEnd mapping a key or localized name back to one of them or to NOT_SET.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LimbEnd extends Typelist
{
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getResourceBundle("com.dranora.env.typelists.LimbEndResBundle");

    public static final LimbEnd NOT_SET = new LimbEnd("notset", "", "");
    public static final LimbEnd PROXIMAL =
            new LimbEnd("proximal", "proximal_Tooltip", "proximal_Abbreviation");
    public static final LimbEnd MID =
            new LimbEnd("mid", "mid_Tooltip", "mid_Abbreviation");
    public static final LimbEnd DISTAL =
            new LimbEnd("distal", "distal_Tooltip", "distal_Abbreviation");
	
    private static final List<LimbEnd> mLimbEnds;
	
    /**
     * Runs after the constants above, since static initializers execute in textual order; the list
     * omits NOT_SET and is wrapped unmodifiable so callers cannot change it.
     */
    static
    {
		List<LimbEnd> limbEnds = new ArrayList<LimbEnd>();
		limbEnds.add(PROXIMAL);
		limbEnds.add(MID);
		limbEnds.add(DISTAL);
		
		mLimbEnds = Collections.unmodifiableList(limbEnds);
	}
	
	/**
	 * Constructor
	 */
	private LimbEnd(String key, String tooltipKey, String abbreviationKey)
	{
		super( key, tooltipKey, abbreviationKey, RESBUNDLE );
	}
		
	/**
	 * getLimbEnd
	 * 
	 * Returns a LimbEnd singleton based on the key or I18N string.
	 */
	public static LimbEnd getLimbEnd( String id)
	{
		LimbEnd le = NOT_SET;
		 // The key is tested before the localized name, matching is case-sensitive, and the loop
		 // stops at the first match, so earlier entries win.
		 for(LimbEnd end : mLimbEnds)
			 if (end.getKey().equals(id) || end.getI18NString().equals(id))
			 {
		             le = end;
				 break;
			 }
		
		return le;		
	}
	
}
