package com.dranora.ortho.templating.universal.structure;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory for constructing known assemblies.
 */
final class PermittedUniversalAssemblyFactory
{
	/**
	 * Can't instantiate.
	 */
	private PermittedUniversalAssemblyFactory()
	{
		// do nothing
	}

	/**
	 * Creates the set of all known assemblies.
	 *
	 * @return
	 *      Returns unmodifiable set of {@link UniversalAssembly}s.
	 */
	public static Set<UniversalAssembly> buildAllKnownAssemblys()
	{
		// Assemblies do not override equals, so each call builds six new objects that never equal
		// those from an earlier call.
		final Set<UniversalAssembly> assemblies = new HashSet<UniversalAssembly>();

		// Assembly IDs run 710 to 760 in steps of 10, with display priorities 1 to 6 in the same
		// order. Nothing here checks for duplicate IDs or priorities, so a new assembly must pick
		// unused values.
		assemblies.add( buildAssemblyOne() );
		assemblies.add( buildAssemblyTwo() );
		assemblies.add( buildAssemblyThree() );
		assemblies.add( buildAssemblyFour() );
		assemblies.add( buildAssemblyFive() );
		assemblies.add( buildAssemblySix() );

		/*
		 * Make set unmodifiable.
		 */
		return Collections.unmodifiableSet( assemblies );
	}

	/**
	 * Builds assembly one.
	 */
	private static UniversalAssembly buildAssemblyOne()
	{
		final UniversalComponent component = build_A1_C1();

		// Each assembly holds exactly one component. Collections.singleton is immutable, so adding
		// to getComponents throws UnsupportedOperationException.
		final Set<UniversalComponent> components = Collections.singleton( component );

		// Display priority 1 places this assembly first among the six when components are placed
		// in the display.
		return new PermittedUniversalAssembly( 710, /*assemblyID*/
				  							"Assembly1" , /*assemblyKey*/
											components,
											1
				  							);
	}

	/**
	 * Builds assembly two.
	 */
	private static UniversalAssembly buildAssemblyTwo()
	{
		final UniversalComponent component = build_A2_C1();
		final Set<UniversalComponent> components = Collections.singleton( component );

		return new PermittedUniversalAssembly( 720, // assemblyID
											   "Assembly2",
			  								   components,
			  								   2
				  							   );
	}

	/**
	 * Builds assembly Three.
	 */
	private static UniversalAssembly buildAssemblyThree()
	{
		final UniversalComponent component = build_A3_C1();
		final Set<UniversalComponent> components = Collections.singleton( component );

		return new PermittedUniversalAssembly( 730, // assemblyID
											   "Assembly3",
			  								   components,
											   3
										       );
	}

	/**
	 * Builds assembly four.
	 */
	private static UniversalAssembly buildAssemblyFour()
	{
		final UniversalComponent component = build_A4_C1();
		final Set<UniversalComponent> components = Collections.singleton( component );

		return new PermittedUniversalAssembly( 740, // assemblyID
											   "Assembly4",
			  								   components,
			  								   4
									  	  	   );
	}

	/**
	 * Builds assembly five.
	 */
	private static UniversalAssembly buildAssemblyFive()
	{
		final UniversalComponent component = build_A5_C1();
		final Set<UniversalComponent> components = Collections.singleton( component );

		return new PermittedUniversalAssembly( 750, // assemblyID
											   "Assembly5",
											   components,
											   5
						  					   );
	}

	/**
	 * Builds assembly six.
	 */
	private static UniversalAssembly buildAssemblySix()
	{
		final UniversalComponent component = build_A6_C1();
		final Set<UniversalComponent> components = Collections.singleton( component );

		return new PermittedUniversalAssembly( 760, // assemblyID
											   "Assembly6",
											   components,
											   6
						  					   );
	}

	/**
	 * Creates component 1 for assembly 1.
	 *
	 * @return
	 *      Component 1 for assembly 1
	 */
	private static UniversalComponent build_A1_C1()
	{
		// All six field tables share one layout. Field IDs start at 3500 + 20 × (assembly − 1) and
		// archive keys at 6021100 + 1000 × (assembly − 1), and both rise by one per field. For
		// example, assembly 3 field 4 has field ID 3543 and archive key 6023103. Universal IDs and
		// priorities are the same in every component. Field 5 carries universal ID 109 while
		// fields 6 to 9 carry 105 to 108, so ordering by universal ID differs from ordering by
		// priority or field ID. HashSet iteration order is unspecified, so the order of the adds
		// carries no meaning. Because PermittedUniversalField does not override equals, a repeated
		// field ID would add a second entry instead of replacing the first. This set is mutable
		// and is passed on without copying.
		final Set<UniversalField> fields = new HashSet<UniversalField>();

		// FIELD 1.
		fields.add( new PermittedUniversalField( 3500,		// field ID
												 6021100,	// archive key
												 101,		// universal local ID
												  1			// Priority
				  							   ));

		// FIELD 2.
		fields.add( new PermittedUniversalField( 3501,		// field ID
												 6021101,	// archive key
												 102,		// universal local ID
												 2			// Priority
			  								   ));

		// FIELD 3.
		fields.add( new PermittedUniversalField( 3502,		// field ID
												 6021102,	// archive key
												 103,		// universal local ID
												  3			// Priority
					  						   ));

		// FIELD 4.
		fields.add( new PermittedUniversalField( 3503,		// field ID
												 6021103,	// archive key
												 104,		// universal local ID
											     4			// Priority
					  						   ));

		// FIELD 5.
		fields.add( new PermittedUniversalField( 3504,		// field ID
												 6021104,	// archive key
												 109, 		// universal local ID
												 5			// Priority
							  				   ));

		// FIELD 6.
		fields.add( new PermittedUniversalField( 3505,		// field ID
												 6021105,	// archive key
												 105, 		// universal local ID
												 6			// Priority
							  				   ));

		// FIELD 7.
		fields.add( new PermittedUniversalField( 3506,		// field ID
												 6021106,	// archive key
												 106, 		// universal local ID
												 7			// Priority
						  						 ));

		// FIELD 8.
		fields.add( new PermittedUniversalField( 3507,		// field ID
												 6021107,	// archive key
												 107, 		// universal local ID
												 8			// Priority
						   						));

		// FIELD 9.
		fields.add( new PermittedUniversalField( 3508,		// field ID
												 6021108,	// archive key
												 108, 		// universal local ID
												 9			// Priority
						   						));

		// The component number is the assembly number plus 1.
		return new PermittedUniversalComponent(	 711, 	// Component Number.
												 "A1Component1"  , // Component name
					  							 fields,			// fields
					  							 1				// Priority
					  						  );
	}

	/**
	 * Creates component 1 for assembly 2.
	 *
	 * @return
	 *      Component 1 for assembly 2
	 */
	private static UniversalComponent build_A2_C1()
	{
		// This table is shifted from assembly 1 by 20 field IDs and 1000 archive keys: field 1 is
		// 3520 with key 6022100, and field 9 is 3528 with key 6022108.
		final Set<UniversalField> fields = new HashSet<UniversalField>();

		// FIELD 1.
		fields.add( new PermittedUniversalField( 3520,		// field ID
												 6022100,	// archive key
												 101,		// universal local ID
												 1			// Priority
				  							   ));

		// FIELD 2.
		fields.add( new PermittedUniversalField( 3521,		// field ID
												 6022101,	// archive key
											     102,		// universal local ID
												 2			// Priority
			  								   ));

		// FIELD 3.
		fields.add( new PermittedUniversalField( 3522,		// field ID
												 6022102,	// archive key
												 103,		// universal local ID
												 3			// Priority
					  						   ));

		// FIELD 4.
		fields.add( new PermittedUniversalField( 3523,		// field ID
												 6022103,	// archive key
												 104,		// universal local ID
												 4			// Priority
						  					   ));

		// FIELD 5.
		fields.add( new PermittedUniversalField( 3524,		// field ID
												 6022104,	// archive key
												 109, 		// universal local ID
												 5			// Priority
							  				   ));

		// FIELD 6.
		fields.add( new PermittedUniversalField( 3525,		// field ID
												 6022105,	// archive key
												 105, 		// universal local ID
												 6			// Priority
							  				   ));

		// FIELD 7.
		fields.add( new PermittedUniversalField( 3526,		// field ID
												 6022106,	// archive key
												 106, 		// universal local ID
												 7			// Priority
						  						 ));

		// FIELD 8.
		fields.add( new PermittedUniversalField( 3527,		// field ID
												 6022107,	// archive key
												 107, 		// universal local ID
												 8			// Priority
						   						));

		// FIELD 9.
		fields.add( new PermittedUniversalField( 3528,		// field ID
												 6022108,	// archive key
												 108, 		// universal local ID
												 9			// Priority
						   						));

		// The component number is the assembly number plus 1.
		return new PermittedUniversalComponent(	 721, 	// Component Number.
									   			 "A2Component1", // Component name
			  									 fields,			// fields
			  									 1				// Priority
			  								  );
	}

	/**
	 * Creates component 1 for assembly 3.
	 *
	 * @return
	 *      Component 1 for assembly 3.
	 */
	private static UniversalComponent build_A3_C1()
	{
		// This table is shifted from assembly 1 by 40 field IDs and 2000 archive keys: field 1 is
		// 3540 with key 6023100, and field 9 is 3548 with key 6023108.
		final Set<UniversalField> fields = new HashSet<UniversalField>();

		// FIELD 1.
		fields.add( new PermittedUniversalField( 3540,		// field ID
												 6023100,	// archive key
												 101,		// universal local ID
												 1			// Priority
				  							   ));

		// FIELD 2.
		fields.add( new PermittedUniversalField( 3541,		// field ID
												 6023101,	// archive key
												 102,		// universal local ID
												 2			// Priority
			  								   ));

		// FIELD 3.
		fields.add( new PermittedUniversalField( 3542,		// field ID
												 6023102,	// archive key
												 103,		// universal local ID
												 3			// Priority
					  						   ));

		// FIELD 4.
		fields.add( new PermittedUniversalField( 3543,		// field ID
												 6023103,	// archive key
												 104,		// universal local ID
												 4			// Priority
						  					   ));

		// FIELD 5.
		fields.add( new PermittedUniversalField( 3544,		// field ID
												 6023104,	// archive key
												 109, 		// universal local ID
												 5			// Priority
							  				   ));

		// FIELD 6.
		fields.add( new PermittedUniversalField( 3545,		// field ID
												 6023105,	// archive key
												 105, 		// universal local ID
												 6			// Priority
							  				   ));

		// FIELD 7.
		fields.add( new PermittedUniversalField( 3546,		// field ID
												 6023106,	// archive key
												 106, 		// universal local ID
												 7			// Priority
						  						 ));

		// FIELD 8.
		fields.add( new PermittedUniversalField( 3547,		// field ID
												 6023107,	// archive key
												 107, 		// universal local ID
												 8			// Priority
						   						));

		// FIELD 9.
		fields.add( new PermittedUniversalField( 3548,		// field ID
												 6023108,	// archive key
												 108, 		// universal local ID
												 9			// Priority
						   						));

		// The component number is the assembly number plus 1.
		return new PermittedUniversalComponent(	 731, 	// Component Number.
								  				 "A3Component1", // Component name
									   			 fields,			// fields
									   			 1				// Priority
									   		  );
	}

	/**
	 * Creates component 1 for assembly 4.
	 *
	 * @return
	 *      Component 1 for assembly 4.
	 */
	private static UniversalComponent build_A4_C1()
	{
		// This table is shifted from assembly 1 by 60 field IDs and 3000 archive keys: field 1 is
		// 3560 with key 6024100, and field 9 is 3568 with key 6024108.
		final Set<UniversalField> fields = new HashSet<UniversalField>();

		// FIELD 1.
		fields.add( new PermittedUniversalField( 3560,		// field ID
												 6024100,	// archive key
												 101,		// universal local ID
												 1			// Priority
											     ));

		// FIELD 2.
		fields.add( new PermittedUniversalField( 3561,		// field ID
												 6024101,	// archive key
												 102,		// universal local ID
												 2			// Priority
			  								   ));

		// FIELD 3.
		fields.add( new PermittedUniversalField( 3562,		// field ID
												 6024102,	// archive key
												 103,		// universal local ID
												 3			// Priority
					  						   ));

		// FIELD 4.
		fields.add( new PermittedUniversalField( 3563,		// field ID
												 6024103,	// archive key
												 104,		// universal local ID
												 4			// Priority
						  					   ));

		// FIELD 5.
		fields.add( new PermittedUniversalField( 3564,		// field ID
												 6024104,	// archive key
												 109, 		// universal local ID
												 5			// Priority
							  				   ));

		// FIELD 6.
		fields.add( new PermittedUniversalField( 3565,		// field ID
												 6024105,	// archive key
												 105, 		// universal local ID
												 6			// Priority
							  				   ));

		// FIELD 7.
		fields.add( new PermittedUniversalField( 3566,		// field ID
												 6024106,	// archive key
												 106, 		// universal local ID
												 7			// Priority
						  						 ));

		// FIELD 8.
		fields.add( new PermittedUniversalField( 3567,		// field ID
												 6024107,	// archive key
												 107, 		// universal local ID
												 8			// Priority
						   						));

		// FIELD 9.
		fields.add( new PermittedUniversalField( 3568,		// field ID
												 6024108,	// archive key
												 108, 		// universal local ID
												 9			// Priority
						   						));

		// The component number is the assembly number plus 1.
		return new PermittedUniversalComponent(	741, 	// Component Number.
			  									"A4Component1", // Component name
				  								fields,			// fields
				  								1				// Priority
				  							   );
	}

	/**
	 * Creates component 1 for assembly 5.
	 *
	 * @return
	 *      Component 1 for assembly 5.
	 */
	private static UniversalComponent build_A5_C1()
	{
		// This table is shifted from assembly 1 by 80 field IDs and 4000 archive keys: field 1 is
		// 3580 with key 6025100, and field 9 is 3588 with key 6025108.
		final Set<UniversalField> fields = new HashSet<UniversalField>();

		// FIELD 1.
		fields.add( new PermittedUniversalField( 3580,		// field ID
												 6025100,	// archive key
												 101,		// universal local ID
												 1			// Priority
											     ));

		// FIELD 2.
		fields.add( new PermittedUniversalField( 3581,		// field ID
												 6025101,	// archive key
												 102,		// universal local ID
												 2			// Priority
			  								   ));

		// FIELD 3.
		fields.add( new PermittedUniversalField( 3582,		// field ID
												 6025102,	// archive key
												 103,		// universal local ID
												 3			// Priority
					  						   ));

		// FIELD 4.
		fields.add( new PermittedUniversalField( 3583,		// field ID
												 6025103,	// archive key
												 104,		// universal local ID
												 4			// Priority
						  					   ));

		// FIELD 5.
		fields.add( new PermittedUniversalField( 3584,		// field ID
												 6025104,	// archive key
												 109, 		// universal local ID
												 5			// Priority
							  				   ));

		// FIELD 6.
		fields.add( new PermittedUniversalField( 3585,		// field ID
												 6025105,	// archive key
												 105, 		// universal local ID
												 6			// Priority
							  				   ));

		// FIELD 7.
		fields.add( new PermittedUniversalField( 3586,		// field ID
												 6025106,	// archive key
												 106, 		// universal local ID
												 7			// Priority
						  						 ));

		// FIELD 8.
		fields.add( new PermittedUniversalField( 3587,		// field ID
												 6025107,	// archive key
												 107, 		// universal local ID
												 8			// Priority
						   						));

		// FIELD 9.
		fields.add( new PermittedUniversalField( 3588,		// field ID
												 6025108,	// archive key
												 108, 		// universal local ID
												 9			// Priority
						   						));

		// The component number is the assembly number plus 1.
		return new PermittedUniversalComponent(	751, 	// Component Number.
												"A5Component1", // Component name
				  								fields,			// fields
				  								1				// Priority
				  							   );
	}

	/**
	 * Creates component 1 for assembly 6.
	 *
	 * @return
	 *      Component 1 for assembly 6.
	 */
	private static UniversalComponent build_A6_C1()
	{
		// This table is shifted from assembly 1 by 100 field IDs and 5000 archive keys: field 1 is
		// 3600 with key 6026100, and field 9 is 3608 with key 6026108.
		final Set<UniversalField> fields = new HashSet<UniversalField>();

		// FIELD 1.
		fields.add( new PermittedUniversalField( 3600,		// field ID
												 6026100,	// archive key
												 101,		// universal local ID
												 1			// Priority
											     ));

		// FIELD 2.
		fields.add( new PermittedUniversalField( 3601,		// field ID
												 6026101,	// archive key
												 102,		// universal local ID
												 2			// Priority
			  								   ));

		// FIELD 3.
		fields.add( new PermittedUniversalField( 3602,		// field ID
												 6026102,	// archive key
												 103,		// universal local ID
												 3			// Priority
					  						   ));

		// FIELD 4.
		fields.add( new PermittedUniversalField( 3603,		// field ID
												 6026103,	// archive key
												 104,		// universal local ID
												  4			// Priority
						  					   ));

		// FIELD 5.
		fields.add( new PermittedUniversalField( 3604,		// field ID
												 6026104,	// archive key
												 109, 		// universal local ID
												 5			// Priority
							  				   ));

		// FIELD 6.
		fields.add( new PermittedUniversalField( 3605,		// field ID
												 6026105,	// archive key
												 105, 		// universal local ID
												 6			// Priority
							  				   ));

		// FIELD 7.
		fields.add( new PermittedUniversalField( 3606,		// field ID
												 6026106,	// archive key
												 106, 		// universal local ID
												 7			// Priority
						  						 ));

		// FIELD 8.
		fields.add( new PermittedUniversalField( 3607,		// field ID
												 6026107,	// archive key
												 107, 		// universal local ID
												 8			// Priority
						   						));

		// FIELD 9.
		fields.add( new PermittedUniversalField( 3608,		// field ID
												 6026108,	// archive key
												 108, 		// universal local ID
												 9			// Priority
						   						));

		// The component number is the assembly number plus 1.
		return new PermittedUniversalComponent(	761, 	// Component Number.
												"A6Component1", // Component name
				  								fields,			// fields
				  								1				// Priority
				  							  );
	}
}
// End of file.
