/*
 * Declares the screw property keys (type, insertion order and option) as static PropertyKeys
 * shared by every subclass, and adds them to the properties in createEntries after the common
 * template entries. Getters read values back through the matching ItemPropertyType helper classes.
 * Setters write through setEntry on the same keys, and can either set a single value or supply an
 * array of choices for the type and insertion-order entries.
 */
package com.dranora.ortho.templating.screws;

import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewInsertionOrderPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewOptionPropertyType;
import com.dranora.gui.propertiesdialog.types.ScrewTypePropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.TemplateProperties;

public abstract class AbstractScrewProperties extends TemplateProperties {

  /** Reference to the ResBundle containing localized Strings. */
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
      "com.dranora.ortho.templating.screws.ResBundle");

  public static final Integer UNSPECIFIED_ORDER = new Integer(0);

  /**
   * The label text is fetched from the bundle once, when the class is initialised, so each
   * instance shows the same label for this key.
   */
  public static final PropertyKey ENTRY_KEY_TYPE =
      new PropertyKey("type_key", mResBundle.getString("Screw_Type"), ItemPropertyType.SCREWTYPE, ItemProperties.SCREW_TYPE_POS);

  public static final PropertyKey ENTRY_KEY_INSERTION =
      new PropertyKey("insertion_key", mResBundle.getString("Screw_Insertion"), ItemPropertyType.SCREWORDER, 6003);

  public static final PropertyKey ENTRY_KEY_OPTION =
      new PropertyKey("option_key", mResBundle.getString("Screw_Type"), ItemPropertyType.SCREW_OPTION, 6006);

  /**
   * Extended constructor.
   *
   * @param parent
   *     An implementation of this class requires an extended constructor with a parent template
   *     parameter.
   */
  public AbstractScrewProperties(final ProsthesisTemplate parent) {
    super(parent);
  }
  
  public AbstractScrewProperties(final String name, final String i18nName, final HelpContext helpContext) {
    super(106,
          name, i18nName, helpContext);
  }

  public AbstractScrewProperties() {
    super();
  }

  /**
   * {@inheritDoc}.  Override if you wish to disable any of the properties entries created by this
   * method. Use the Entry's key property value to identify the Entry you wish to disable. Also calls
   * {@link TemplateProperties#createEntries()} to initialise the common properties.
   */
  @Override
  public void createEntries() {
    super.createEntries();
    // Each key is added only after super.createEntries(), so the common template entries are in
    // place before the screw entries join them.
    addEntry(ENTRY_KEY_TYPE, true);
    addEntry(ENTRY_KEY_INSERTION, true);
    addEntry(ENTRY_KEY_OPTION, true);
  }

  public ScrewType getScrewType() {
    return ScrewTypePropertyType.getValue(this, ENTRY_KEY_TYPE);
  }

  public ScrewType.ScrewOption getScrewOption() {
    return ScrewOptionPropertyType.getValue(this, ENTRY_KEY_OPTION);
  }

  public void setScrewType(ScrewType type, final boolean notifyObservers) {
    setEntry(ENTRY_KEY_TYPE, type, notifyObservers);
  }

  public void setScrewOption(ScrewType.ScrewOption option, final boolean notifyObservers) {
    setEntry(ENTRY_KEY_OPTION, option, notifyObservers);
  }

  /**
   * Writes the array of choices to the same key as setScrewType, so the type entry can hold either
   * one ScrewType or the set to pick from.
   */
  public void setAvaliableScrewTypes(final ScrewType[] screwTypes, final boolean notifyObservers) {
    setEntry(ENTRY_KEY_TYPE, screwTypes, notifyObservers);
  }

  /**
   * Reads the insertion-order entry back as a String through ScrewInsertionOrderPropertyType, even
   * though the setters store Integer values.
   */
  public String getInsertionOrder() {
    return ScrewInsertionOrderPropertyType.getValue(this, ENTRY_KEY_INSERTION);
  }

  /**
   * The int is boxed into an Integer, matching the element type that setInsertionOrders writes to
   * this key.
   */
  public void setInsertionOrder(int order, final boolean notifyObservers) {
    setEntry(ENTRY_KEY_INSERTION, new Integer(order), notifyObservers);
  }

  public void setInsertionOrders(final Integer[] orders, final boolean notifyObservers) {
    setEntry(ENTRY_KEY_INSERTION, orders, notifyObservers);
  }
}
