package com.dranora.ortho.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.gui.propertiesdialog.types.OsteotomyCutTypeSelectionPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.io.IOException;

/**
 * A set of properties for an Osteotomy Cut.
 *
 */
public class OsteotomyCutProperties extends ItemProperties {

  private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

  /**
   * The cut type is stored under this single key. It uses the cut-type selection editor, so values
   * are the type keys, not the enum itself.
   */
  public final static PropertyKey ENTRY_KEY_TYPE = new PropertyKey("type_key", mResBundle.getString("Cut_Type"), ItemPropertyType.CUT_TYPE_SELECTION, 7001);

  /**
   * Construct the property object for the given cut.
   * 
   * @param item The cut whose name is used in the property window.
   */
  public OsteotomyCutProperties(OsteotomyCut item) {
    super(109, item.toString(), mResBundle.getString("Cut"), Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_CUT));
  }

  /**
   * Constructs a default set of osteotomy cut cutView properties.
   */
  public OsteotomyCutProperties() {
    setHelpContext(Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_CUT));
  }

  /**
   * Adds properties to the collection for the first time.
   */
  @Override
  public void createEntries() {
    // Add the osteotomy type
    addEntry(ENTRY_KEY_TYPE, true);
  }

  /**
   * Gets the type of osteotomy cut.
   */
  public OsteotomyCutType getCutType() {
    return OsteotomyCutTypeSelectionPropertyType.getValue(this, ENTRY_KEY_TYPE);
  }
  
  public void setOsteotomyType(OsteotomyCutType type) {
	  // Stores type.getKey(); getCutType converts the stored key back. A null type throws here.
	  setEntry(ENTRY_KEY_TYPE, type.getKey());
  }
  
  @Override
  public boolean isDefaultProperties() {
		// Always false, so these properties are never treated as defaults.
		return false;
	}

	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// 10020 is the key this object is written under in the archive.
		save.writeComplexObject(this, PROPERTIES_OSTEOTOMY_CUT_ARC);

	}

	@Override
	public void restoreProperties() {
	}

}
