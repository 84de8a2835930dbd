/*
 * The model supplies the items, the current selection and the text labels that the selector and
 * its dialog read. setSelectedProsthesisItem is its only write, and it is disposable so the
 * selector can release it.
 */
package com.dranora.ortho.gui.templatemanagement.selector;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.manufacturer.ProsthesisItem;

import java.util.List;

public interface ProsthesisSelectorModel extends MTLDisposable
{
  public String getSelectorTitle();
  
  public boolean hasProsthesis();
  
  public ProsthesisItem getSelectedProsthesisItem();
  
  public List<ProsthesisItem> getProsthesisItemList();
  
  public void setSelectedProsthesisItem(final ProsthesisItem prosthesisItem);
  
  public String getDebugName();
}
