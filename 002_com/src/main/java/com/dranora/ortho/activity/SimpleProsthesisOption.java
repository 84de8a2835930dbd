/*
 * Stores prosthesis choices as an array of Entry groups, while contains, equals and hashCode come
 * from AbstractProsthesisOption walking getEntrys. The protected no-argument constructor builds a
 * zero-entry option, and ProsthesisOption.EMPTY_OPTIONS is one. Activity.hasAvailableTemplates
 * treats that option as needing no templates.
 */
package com.dranora.ortho.activity;

import com.dranora.env.typelists.ProsthesisType;

/** ProsthesisOption implementation for which only a set of default prosthesis types are applicable for the assigned
 * procedure */

public class SimpleProsthesisOption
 extends ProsthesisOption.AbstractProsthesisOption
	 implements ProsthesisOption
{
	private final Entry[] mProsthesisTypeSelection;

	protected SimpleProsthesisOption()
	{ mProsthesisTypeSelection = new Entry[ 0 ]; }

	public SimpleProsthesisOption( ProsthesisType singleType )
	{
		mProsthesisTypeSelection = new Entry[] { new Entry( singleType ) };
	}

	public SimpleProsthesisOption( ProsthesisType[] mulipleTypes )
	{
		// Copies the caller's array so later changes to it do not alter the stored entry; the
		// Entry[] constructor below stores its argument directly.
		final ProsthesisType[] innerArray = new ProsthesisType[ mulipleTypes.length ];
		System.arraycopy( mulipleTypes, 0, innerArray, 0, mulipleTypes.length );
		mProsthesisTypeSelection = new Entry[] { new Entry( innerArray ) };
	}


	public SimpleProsthesisOption(
		ProsthesisType[] primaryMulipleTypes,
		ProsthesisType[] secondaryMulipleTypes )
	{
		final ProsthesisType[] primaryInnerArray = new ProsthesisType[ primaryMulipleTypes.length ];
		System.arraycopy( primaryMulipleTypes, 0, primaryInnerArray, 0, primaryMulipleTypes.length );
		final ProsthesisType[] secondaryInnerArray = new ProsthesisType[ secondaryMulipleTypes.length ];
		System.arraycopy( secondaryMulipleTypes, 0, secondaryInnerArray, 0, secondaryMulipleTypes.length );
		// With two entries, contains(ProsthesisType) is true if either entry holds the type.
		// equals compares entries position by position, so swapping primary and secondary gives
		// unequal options.
		mProsthesisTypeSelection = new Entry[] { new Entry( primaryInnerArray ), new Entry( secondaryInnerArray ) };
	}

	public SimpleProsthesisOption( Entry[] entry )
	{ mProsthesisTypeSelection = entry; }

	public Entry[] getEntrys()
	{ return mProsthesisTypeSelection; }
}
