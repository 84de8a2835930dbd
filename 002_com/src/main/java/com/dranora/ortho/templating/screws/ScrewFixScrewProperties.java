package com.dranora.ortho.templating.screws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.DoublePropertyType;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.io.IOException;

/**
 * The properties of ScrewFix screws, extending AbstractScrewProperties with the
 * ScrewFix specific screw diameter.
 */
public class ScrewFixScrewProperties extends AbstractScrewProperties
{
	/**
	 * The ResourceBundle used to map keys to user-readable data.
	 */
	private static final OVResourceBundle mResBundle =
			OVResourceBundle.getBundle("com.dranora.ortho.templating.screws.ResBundle");

	/**
	 * Key of the screw diameter entry.
	 */
	public static final PropertyKey ENTRY_KEY_DIAMETER =
			new PropertyKey("diameter_key", mResBundle.getString("Screw_Diameter"),
			                new DoublePropertyType(2.0, 40.0),
			                6004);
	
	/**
	 * Key of the add screw action entry.
	 */
	public static final PropertyKey ENTRY_ADD_SCREW =
			new PropertyKey("add_screw_key", mResBundle.getString("Screw_Add"),
			                ItemPropertyType.SCREWTYPE_ACTION, 6005);

	/**
	 * Constructor, with pre-set Parent.
	 *
	 * @param parent The ScrewFixTemplate which parents this properties
	 * @throws NullPointerException on null inputs.
	 */
	ScrewFixScrewProperties(ScrewFixTemplate parent) throws NullPointerException
	{
		// The superclass constructor receives the parent before the null check below, so this
		// exception is reached only if super(parent) accepts a null.
		super(parent);
		/**
		 * Paranoia
		 */
		if (parent == null)
		{ throw new NullPointerException("ScrewFixScrewProperties cannot be"
		                                 + " instantiated with Null parameters."); }
		setHelpContext(Help.getContextInstance(HelpContextCategoryID.TEMPLATING_WIZARDS,
		               HelpContextSectionID.SCREW_SCREWFIX));
	}

	/**
	 * Constructor.
	 */
	ScrewFixScrewProperties()
	{
		super();
		// This is the same help context the parent-taking constructor sets.
		setHelpContext(Help.getContextInstance(HelpContextCategoryID.TEMPLATING_WIZARDS,
		               HelpContextSectionID.SCREW_SCREWFIX));
	}

	/**
	 * Create the entries for the screw properties.
	 */
	public void createEntries()
	{
		// Superclass entries are added first, so the diameter entry comes after them.
		super.createEntries();
		addEntry(ENTRY_KEY_DIAMETER, true);
	}

	/**
	 * Gets the screw diameter.
	 */
	double getDiameter()
	{ return DoublePropertyType.getValue(this, ENTRY_KEY_DIAMETER); }

	/**
	 * Sets the screw diameter.
	 */
	void setDiameter(double diameter, boolean handles_visible)
			throws IllegalArgumentException
	{
		// Zero and negative diameters are rejected here. The entry's own type range is 2.0 to
		// 40.0.
		if (diameter <= 0)
		{ throw new IllegalArgumentException("Screw Diameter must be greater than 0 (zero)"); }
		setEntry(ENTRY_KEY_DIAMETER, diameter, false);
	}

	/**
	 * Writes these properties to the archive.
	 *
	 * @param archive The ObjectArchiveStream to write to
	 * @throws IOException If there's an IO problem during the write
	 */
	public void saveObjectArchive(ObjectArchiveStream archive) throws IOException,
			ClassNotFoundException
	{ archive.writeComplexObject(this, PROPERTIES_SCREWFIX_SCREW_ARC); }

	/**
	 * Restores the properties, reconnecting them with the parent template's displays.
	 */
	public void restoreProperties()
	{
		// property parent does not have to be a screw template
		ItemPropertyParent parent = getPropertyParent();
		// The property parent need not be a ScrewFixTemplate. Only that parent supplies the name
		// displays and help context to reconnect, and any other parent goes straight to the
		// superclass restore.
		if (parent instanceof ScrewFixTemplate)
		{
			ScrewFixTemplate tpl = (ScrewFixTemplate)parent;
			restoreProperties(tpl.getProsthesisNameDisplay(), tpl.getAssemblyNameDisplay(),
			                  tpl.getHelpContext());
		}
		// The superclass restore runs last, after any displays are reconnected, whatever the
		// parent type.
		super.restoreProperties();
	}
}
