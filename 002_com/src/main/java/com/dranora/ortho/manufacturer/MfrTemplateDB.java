/*
 * Template database base class. When built from a library, it checks the library's start date for
 * release, and it filters the selected template records down to those that hold a value for a
 * requested field.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.templatedb.MfrTemplateLib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

abstract public class MfrTemplateDB extends TemplateDB
   {

   public MfrTemplateDB(Product libProduct, MfrTemplateLib lib)
      {
      super(libProduct);

      // The release check uses the library start date and runs after the superclass has stored the
      // product.
      checkReleased(lib.getStartDate());
      }

   // ---------------------------------------------------------------------
   // Soft Constructor
   //
   public MfrTemplateDB()
      {
      }

   // ---------------------------------------------------------------------
   // makeFieldList
   //
   protected TemplateDBRecord[] makeFieldList(ProsthesisSpec spec, int fieldID, int componentID, int projection)
      {
      List<TemplateDBRecord> rawList = new ArrayList<>();

      // A null selection is allowed and produces an empty array below.
      Vector selection = selectTemplate(spec, componentID, projection);

      if(null != selection)
         {
         Iterator i = selection.iterator();
         while (i.hasNext())
            {
            MfrTemplateDBRecord rec = (MfrTemplateDBRecord)i.next();

            // DONT_CARE marks a field that has no value
            int content = rec.getField(fieldID);
            // For example, with three selected records of which one has DONT_CARE in fieldID, the
            // other two are returned in selection order.
            if(content != DONT_CARE)
               {
               rawList.add(rec);
               }
            }
         }

      // The array is sized to the exact number of kept records, so the result is never null and
      // may have length zero.
      TemplateDBRecord[] list = new TemplateDBRecord[rawList.size()];
      rawList.toArray(list);

      return list;
      }

   }
