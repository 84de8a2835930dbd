/*
 * Base for property containers: subclasses implement only getProperties(boolean), the no-argument
 * form always asks for complete properties, and the list form wraps that result.
 */
package com.dranora.gui.propertiesdialog;

public abstract class AbstractItemPropertiesContainer implements ItemPropertiesContainer {
   
   public AbstractItemPropertiesContainer(){
      
   }
   
   @Override
   public abstract ItemProperties getProperties(boolean complete);

   @Override
   public final ItemProperties getProperties() {
      return getProperties(true);
   }
   
   @Override
   public ItemPropertiesList getPropertiesList(){
      return new ItemPropertiesList(getProperties());
   }
   
}
