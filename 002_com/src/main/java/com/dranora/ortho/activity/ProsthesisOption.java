package com.dranora.ortho.activity;

import com.dranora.env.typelists.ProsthesisType;

import java.util.Arrays;

/** Interface to store a set of multiple prosthesis types in the case more than one is valid for a given {@link
 * Procedure}. The absence of any prosthesis types should be marked by specifying EMPTY_OPTIONS object */

public interface ProsthesisOption
{
	/**
	 * Has zero entries, so both contains methods always return false; callers test for it by
	 * identity, so another empty option is not treated the same way.
	 */
	ProsthesisOption EMPTY_OPTIONS = new SimpleProsthesisOption();

	/**
	 * Returns the set of entrys.
	 * @return the set of entrys
	 */
	Entry[] getEntrys();


	/**
	 * method use to determine if a specific prosthesisType is contained in this option set
	 * @param prosthesisType the specific ProsthesisType to search
	 * @return true if the option set contains the specified prosthesisType, false otherwise
	 */
	boolean contains( ProsthesisType prosthesisType );

	/**
	 * method use to determine if a specific prosthesisType option entry is contained in this option set
	 * @param prosthesisTypeOption the specific entry to search
	 * @return true if the option set contains the specified prosthesisType, false otherwise
	 */
	boolean contains( Entry prosthesisTypeOption );


	/**
	 * class to encapsulate a set of prosthesis types that are associated with a procedure type
	 */
	public static class Entry
	{
		/**
		 * A group of types forming one choice within an option.
		 */
		private final ProsthesisType[] mTypes;

		protected Entry( ProsthesisType singleType )
		{
			mTypes = new ProsthesisType[] { singleType };
		}

		protected Entry( ProsthesisType[] types )
		{
			// Keeps the given array itself, so later changes to it show through this entry.
			mTypes = types;
		}

		/**
		 * Returns the type set.
		 * @return the type set
		 */
		public ProsthesisType[] getTypes()
		{
			return mTypes;
		}

		/**
		 * equal only if both entries specify the same prosthesis types in the same order
		 * @param obj the entry to test against.
		 * @return true if the other entry has exactly the same prosthesis types, false otherwise.
		 */
		@Override
		public boolean equals( Object obj )
		{

			boolean equal = false;
			if ( obj instanceof Entry )
			{
				// Order sensitive: an entry of A then B does not equal one of B then A.
				equal = ( Arrays.asList( mTypes ) ).equals(
					Arrays.asList(
						( ( Entry )obj ).mTypes ) );
			}
			return equal;
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode( mTypes );
		}


		/**
		 * determines if a specific prosthesis type is contained in this prosthesis type option
		 * @param type the specific Prosthesis type to search
		 * @return true if the option contains the specified prosthesis type, false otherwise
		 */
		public boolean contains( ProsthesisType type )
		{
			boolean containsType = false;
			// Stops at the first match; an empty entry contains nothing.
			for ( int i = 0 ; i < mTypes.length && !containsType ; i++ )
			{
				containsType = ( mTypes[i] == type );
			}
			return containsType;
		}


		public int size()
		{ return mTypes.length; }

	}

	/**
	 * abstract class to implement much of the ProthesisOption interface
	 */
	abstract class AbstractProsthesisOption implements ProsthesisOption
	{
		/**
		 * equal only if the other object is a SimpleProsthesisOption with equal entries in the same order
		 * @param obj the option to test against.
		 * @return true if the other option has exactly the same entries, false otherwise.
		 */
		@Override
		public boolean equals( Object obj )
		{
			// Only a SimpleProsthesisOption can compare equal; entries must match pairwise in the
			// same order and the counts must agree.
			boolean equal = false;
			if ( obj instanceof SimpleProsthesisOption )
			{
				Entry[] myEntrys = getEntrys();
				Entry[] otherEntrys = ( ( SimpleProsthesisOption )obj ).getEntrys();

				equal = ( myEntrys.length == otherEntrys.length );
				for ( int i = 0 ; equal && i < myEntrys.length ; i++ )
				{
					equal = myEntrys[i].equals( otherEntrys[i] );

				}
			}
			return equal;
		}

		@Override
		public int hashCode()
		{
			return Arrays.hashCode( getEntrys() );
		}


		/**
		 * method use to determine if a specific prosthesisType is contained in this option set
		 * @param prosthesisType the specific ProsthesisType to search
		 * @return true if the option set contains the specified prosthesisType, false otherwise
		 */
		public boolean contains( ProsthesisType prosthesisType )
		{
			Entry[] myEntrys = getEntrys();
			boolean containsType = false;
			// True if any entry holds the type, so a type in the secondary entry counts as much as
			// one in the primary.
			for ( int i = 0 ; i < myEntrys.length && !containsType ; i++ )
			{
				containsType = myEntrys[i].contains( prosthesisType );
			}
			return containsType;
		}


		/**
		 * method use to determine if a specific prosthesisType option entry is contained in this option set
		 * @param prosthesisTypeOption the specific entry to search
		 * @return true if the option set contains the specified prosthesisType, false otherwise
		 */
		public boolean contains( Entry prosthesisTypeOption )
		{
			Entry[] myEntrys = getEntrys();
			for ( int i = 0 ; i < myEntrys.length ; i++ )
			{

				// Whole-entry match via Entry.equals, so both type order and length must agree.
				if ( myEntrys[i].equals( prosthesisTypeOption ) )
				{
					return( true );
				}

			}
			return( false );
		}
	}
}
