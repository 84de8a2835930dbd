/*
 * Template database for screw products. It maps the screw field IDs to the screw component and
 * restricts limb-relative directions to anterior. getComponentType and getComponentName accept the
 * same six field IDs, so a field added to one switch needs adding to the other.
 */
package com.dranora.ortho.trauma.screws;

import com.dranora.env.typelists.LimbRelativeDirection;
import com.dranora.ortho.manufacturer.MfrTemplateDB;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.templatedb.MfrTemplateLib;

import java.util.HashSet;
import java.util.Set;

public class ScrewTemplateDB extends MfrTemplateDB {

   public ScrewTemplateDB(Product theMfr, MfrTemplateLib theLib) {

    super(theMfr, theLib);
  }

  public ScrewTemplateDB() {
  }

  public int getComponentType(int theFieldID) {

    // Stays -1 for any field ID not listed below.
    int aComponentID = -1;

    // all screw fields belong to the screw component
    switch (theFieldID) {

    case 10300:
    case 10301:
    case 10302:
    case 10304:
    case 10305:
    case 10307:
      // 1001 is the component ID that ScrewTemplateLib.makeRecord accepts.
      aComponentID = 1001;
      break;

    default:
      break;
    }
    return aComponentID;
  }

  public String getComponentName(int theFieldID) {

    String aComponentName = "UnknownComponent";

    switch (theFieldID) {

    case 10300:
    case 10301:
    case 10302:
    case 10304:
    case 10305:
    case 10307:
      aComponentName = "Screw";
      break;

    default:
      break;
    }
    return aComponentName;
  }




  protected Set<LimbRelativeDirection> findValidLimbRelativeDirections() {

    // A new set is built on each call and holds only ANTERIOR.
    Set<LimbRelativeDirection> lrdsInRecords     = new HashSet<LimbRelativeDirection>();

    lrdsInRecords.add(LimbRelativeDirection.ANTERIOR);

    return lrdsInRecords;
  }


}
