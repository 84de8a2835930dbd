/*
 * Tab contract: a hook run on showing, plus title and tooltip text.
 */
package com.dranora.ortho.gui.editors.basicview;

public interface BasicViewTab
{
   public void becomingVisible();
   
   public String getTabTitle();
   
   public String getTabTooltipText();      

}
