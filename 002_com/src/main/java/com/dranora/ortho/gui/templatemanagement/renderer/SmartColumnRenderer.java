/*
 * Renders a boolean column cell as one of two icons and offers a three-choice popup list that
 * turns into a boolean filter. Icons and label strings load once from resource bundles in the
 * static block. The constructor picks an icon size from the row height, fills the list, and starts
 * on the all-rows choice. At render time each value is unwrapped to a Boolean that switches one
 * shared icon label. getFilters reads the editing field's text to decide whether any filter
 * applies.
 */
package com.dranora.ortho.gui.templatemanagement.renderer;

import com.pellarix.swing.common.MTLColumnEntry;
import com.pellarix.swing.common.MTLRenderParent;
import com.pellarix.swing.common.filters.MTLColumnFilter;
import com.pellarix.swing.common.filters.MTLColumnFilterBoolean;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The implementation of the MTLColumnRenderer class to apply a filter on the Smart/Basic column
 */
public class SmartColumnRenderer extends MTLColumnRendererDefaultList
{
  private static final String SELECTION_SMART;
  private static final String SELECTION_BASIC;
  private static final String SELECTION_ALL;
  public static final Icon ICON_16_SMART;
  public static final Icon ICON_24_SMART;
  public static final Icon ICON_32_SMART;
  public static final Icon ICON_16_BASIC;
  public static final Icon ICON_24_BASIC;
  public static final Icon ICON_32_BASIC;
  
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResBundle");
  private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.renderer.ResImages");
  private BooleanIcon mLabel;
  private MTLColumnFilterBoolean mFilter;
  
  /**
   * The bundles must already be set when this block runs. This holds because static initializers
   * run in textual order and mImgBundle and mResBundle are declared above it.
   */
  static
  {
    ICON_16_SMART = mImgBundle.getIcon("smart_16", 16);
    ICON_24_SMART = mImgBundle.getIcon("smart_24", 24);
    ICON_32_SMART = mImgBundle.getIcon("smart_32", 32);
    ICON_16_BASIC = mImgBundle.getIcon("basic_16", 16);
    ICON_24_BASIC = mImgBundle.getIcon("basic_24", 24);
    ICON_32_BASIC = mImgBundle.getIcon("basic_32", 32);
    
    SELECTION_SMART = mResBundle.getString("SmartColumn_Smart");
    SELECTION_BASIC = mResBundle.getString("SmartColumn_Basic");
    SELECTION_ALL = mResBundle.getString("SmartColumn_All");
  }
  
  public SmartColumnRenderer(final int maxHeight, final String columnName)
  {
    super(3, false, columnName, null);
    mFilter = new MTLColumnFilterBoolean();
    mLabel = createLabel(maxHeight);
    
    // Insertion order fixes the list order: all, basic, smart. update is passed the all label, for
    // which getFilters returns null, so no filter applies at first.
    mList.addItem(SELECTION_ALL);
    mList.addItem(SELECTION_BASIC);
    mList.addItem(SELECTION_SMART);
    update(SELECTION_ALL);
    complete();
  }
  
  /**
   * One BooleanIcon is reused for every cell. An MTLColumnEntry is unwrapped to its display object
   * and supplies the tooltip, and a Boolean then picks the selected (smart) or unselected (basic)
   * icon. A value of any other type leaves the label as the previous cell set it.
   */
  public JComponent getCellRendererComponent(final MTLRenderParent parentComponent, Object value, final boolean isSelected, final boolean hasFocus, final int Row, final int column, final int width, final int height)
  {
    if (value instanceof MTLColumnEntry)
    {
      final MTLColumnEntry colValue = (MTLColumnEntry) value;
      value = colValue.getDisplayObject();
      mLabel.setToolTipText(colValue.getTooltipText());
    }
    if (value instanceof Boolean)
    {
      mLabel.setSelected(((Boolean) value).booleanValue());
    }
    return super.getCellRendererComponent(parentComponent, mLabel, isSelected, hasFocus, Row, column, width, height);
  }
  
  protected void updatePopupComponent(final int columnIndex, final int width, final int height)
  {
    mList.updateListUI(new Dimension(width, height));
    mList.invalidate();
    mList.validate();
    updatePopupComponentSize(width, (int) mList.getPreferredSize().getHeight());
  }
  
  /**
   * Returns null unless the editing text equals the smart or basic label. For example, the basic
   * label gives setBoolean(false) and an array holding only the shared mFilter, while the all
   * label or any other text gives null. The same filter instance is changed on every call.
   */
  public MTLColumnFilter[] getFilters()
  {
    MTLColumnFilter[] result = null;
    final String label = mEditingField.getText();
    if (label.equals(SELECTION_SMART) || label.equals(SELECTION_BASIC))
    {
      final boolean selected = label.equals(SELECTION_SMART);
      mFilter.setBoolean(selected);
      result = new MTLColumnFilterBoolean[] { mFilter };
    }
    return result;
  }
  
  /**
   * Chooses icons by height thresholds: below 24 uses the _16 icons, 24 to 31 the _24 icons, and
   * 32 or more the _32 icons. For example, maxHeight 28 yields ICON_24_SMART as selected and
   * ICON_24_BASIC as unselected.
   */
  private BooleanIcon createLabel(final int maxHeight)
  {
    Icon selected = null, unselected = null;
    if (maxHeight < 24)
    {
      selected = ICON_16_SMART;
      unselected = ICON_16_BASIC;
    }
    else if (maxHeight < 32)
    {
      selected = ICON_24_SMART;
      unselected = ICON_24_BASIC;
    }
    else
    {
      selected = ICON_32_SMART;
      unselected = ICON_32_BASIC;
    }
    return new BooleanIcon(selected, unselected);
  }
}
