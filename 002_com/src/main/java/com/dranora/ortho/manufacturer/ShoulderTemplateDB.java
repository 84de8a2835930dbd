/*
 * Maps template field IDs to shoulder component types and names; only the humeral head size field
 * is known.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.templatedb.MfrTemplateLib;

public abstract class ShoulderTemplateDB extends MfrTemplateDB {
  
  public ShoulderTemplateDB(Product p, MfrTemplateLib lib) {
    super(p, lib);
  }

  public ShoulderTemplateDB() {
  }
  
  @Override
  public int getComponentType(int fieldID) throws IllegalArgumentException {
    int componentType = -1;
    
    switch (fieldID) {
      case HUMHEAD_SIZE_ID:
        // 200 is the same component ID that ShoulderDBRecord accepts and reports head size for.
        componentType = 200;
        break;
      // Unknown field IDs return -1 here, and "UnknownComponent" in getComponentName, instead of
      // throwing.
      default:
        componentType = -1;
        break;
    }
    return componentType;
  }
   
  @Override
  public String getComponentName(int fieldID) throws IllegalArgumentException {
    String name = "UnknownComponent";
    
    switch (fieldID) {
      case HUMHEAD_SIZE_ID:
        name = "HumeralHead";
        break;
      default:
        name = "UnknownComponent";
        break;
    }
    
    return name;
  }
}
