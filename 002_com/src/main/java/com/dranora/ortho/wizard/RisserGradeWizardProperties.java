/*
 * Properties behind the Risser grade wizard: it adds a grade text entry, a show-lines toggle and a
 * reset action to the inherited entries. It reads the grade back as an integer and archives itself
 * under its own tag. The entry labels come from one resource bundle, which is loaded when the
 * class initializes.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.gui.propertiesdialog.types.ItemPropertyType;
import com.dranora.gui.propertiesdialog.types.StringPropertyType;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.io.IOException;

public class RisserGradeWizardProperties extends WizardProperties
{

	public RisserGradeWizardProperties(RisserGradeWizard item)
	{
		super(113, item);
	}

	public RisserGradeWizardProperties()
	{
		super();
	}

	@Override
	public void createEntries()
	{
		// The base entries are added first, so they come before these three.
		super.createEntries();
		addEntry(ENTRY_KEY_GRADE, true);
		addEntry(ENTRY_KEY_SHOWLINES, true);
		addEntry(ENTRY_KEY_RESET, true);
	}

	public int getGradeValue()
	{
		// -1 is the result when no usable grade is set.
		int retVal = -1;
		try
		{
			String text = StringPropertyType.getValue(this, ENTRY_KEY_GRADE);
			// For example, "3" gives 3 and "-2" gives -2, while "3a", empty or null text throws
			// and leaves -1.
			retVal = Integer.valueOf(text);
		} catch (Exception e)
		{
			// Not set or not a number; keep -1.
		}
		return retVal;
	}

	@Override
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
	{
		// Writes the whole object under the Risser-grade tag and does not call the superclass
		// method.
		save.writeComplexObject(this, PROPERTIES_SPINE_RISSER_GRADE_ARC);
	}

	/**
	 * This must be declared above the keys, because static fields initialize in textual order and
	 * the keys read their labels from it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");

	/**
	 * The grade is stored as text, which getGradeValue parses.
	 */
	public static final PropertyKey ENTRY_KEY_GRADE = new PropertyKey("grade_key", mResBundle.getString("grade"), ItemPropertyType.STRING, ItemProperties.WIZARD_RISSER_GRADE_POS);
	public static final PropertyKey ENTRY_KEY_SHOWLINES = new PropertyKey("show_lines_key", mResBundle.getString("show_lines_label"), ItemPropertyType.BOOLEAN, ItemProperties.WIZARD_SHOWLINES_POS);
	public static final PropertyKey ENTRY_KEY_RESET = new PropertyKey("reset_key", mResBundle.getString("reset_label"), ItemPropertyType.ACTION, ItemProperties.WIZARD_RESET_POS);
}
