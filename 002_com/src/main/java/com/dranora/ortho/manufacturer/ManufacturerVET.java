/*
 * Base class for veterinary manufacturers. Subclasses pass their key up to Manufacturer and always
 * report Species.ANIMAL, which the final override prevents them from changing.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.Species;

// ============================================================================
// ManufacturerVET
// ============================================================================
abstract public class ManufacturerVET extends Manufacturer
   {

   public ManufacturerVET(String key)
      {
      super(key);
      }

   // ---------------------------------------------------------------------
   // getSupportedSpecies
   //
   // ---------------------------------------------------------------------
   @Override
   public final Species getSupportedSpecies()
      {
      return Species.ANIMAL;
      }

   }
