/*
 * Fixed set of life stages as shared constant instances with localization keys, looked up from a
 * key or localized name by getLifeStage with NOT_SET as fallback. Each instance also carries a
 * one-element array holding itself.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LifeStage extends Typelist
{
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getResourceBundle("com.dranora.env.typelists.LifeStageResBundle");

    public static final LifeStage ALL =
            new LifeStage("all", "all_Tooltip", "all_Abbreviation");
    public static final LifeStage ADULT =
            new LifeStage("adult", "adult_Tooltip", "adult_Abbreviation");
    public static final LifeStage CHILD =
            new LifeStage("child", "child_Tooltip", "child_Abbreviation");
    public static final LifeStage INFANT =
            new LifeStage("infant", "infant_Tooltip", "infant_Abbreviation");
    public static final LifeStage NOT_SET =
            new LifeStage("notset", "", "");

    /**
     * Unlike the sibling lists this one includes NOT_SET, so getLifeStage("notset") finds it by
     * key.
     */
    private static final List ALL_LIFE_STAGES = Collections.unmodifiableList(Arrays.asList
            (new LifeStage[]{ADULT, ALL,CHILD, INFANT, NOT_SET }));

    /**
     * A field initializer, so it is set by both constructors, including the public no-arg one that
     * sets no keys.
     */
    private transient LifeStage[] mSingletonLifeStage = { this };

    /**
	 * Constructor
	 */
	private LifeStage(String key, String tooltipKey, String abbreviationKey)
	{
		super( key, tooltipKey, abbreviationKey, RESBUNDLE );
	}
	
	public LifeStage()
	{
	}

    public final LifeStage[] getSingletonArray()
    {
        return (mSingletonLifeStage);
    }

    public static LifeStage getLifeStage( String id )
	{
        LifeStage lifeStage = NOT_SET;
 
        Iterator i = ALL_LIFE_STAGES.iterator();
        // No break: every entry is tested, matching is case-sensitive, and the last match in list
        // order wins; an id matching nothing returns NOT_SET.
        while (i.hasNext())
        {
            LifeStage curr = (LifeStage) i.next();
            if (curr.getI18NString().equals(id) || curr.getKey().equals(id))
            {
                lifeStage = curr;
            }
        }
        
		return lifeStage;
	}

}
