package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;

/**
 * Specific implementation of <code>JCheckBoxMenuItem</code> that will use the International font definitions for drawing it's
 * names and label.
 */
public class OVI18NCheckBoxMenuItem extends JCheckBoxMenuItem
{
	/**
	 * Default font to use for any label for this button.
	 */
	OVFontFactory mFontType;

	/**
	 * Default font to use for any label for this button in case to match language requirement. 
	 */
	OVFontFactory mI18nFontType;

	/**
	 * Default constructor. Creates an unselected item without text and icon.
	 */
	public OVI18NCheckBoxMenuItem()
	{
		// Every constructor except the Action one ends in the three-argument constructor.
		this(null, null, false);
	}

	/**
	 * Creates a <code>OVI18NCheckBoxMenuItem</code> with no text and a specific icon. The <code>OVI18NCheckBoxMenuItem</code>
	 * will initially be unselected.
	 * 
	 * @param icon
	 *            (PARAM =) image used for the menu item
	 */
	public OVI18NCheckBoxMenuItem(Icon icon)
	{
		this(null, icon, false);
	}

	/**
	 * Creates a <code>OVI18NCheckBoxMenuItem</code> with a text and initially unselected.
	 * 
	 * @param text
	 *            (PARAM =) a text used for the menu item
	 */
	public OVI18NCheckBoxMenuItem(String text)
	{
		this(text, null, false);
	}

	/**
	 * Creates a <code>OVI18NCheckBoxMenuItem</code> with properties from the <code>Action</code> supplied.
	 * 
	 * @param pAction
	 *            (PARAM =) Properties to get icon and text of the check box menu item.
	 */
	public OVI18NCheckBoxMenuItem(Action pAction)
	{
		super();
		// The action is set after an empty superclass construction. Its name reaches the
		// overridden setText, which picks the font.
		setAction(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Creates a <code>JCheckBox</code> item with the specified icon and text and that is initally unselected.
	 * 
	 * @param text
	 *            (PARAM =) text for the menu item
	 * @param icon
	 *            (PARAM =) image that the menu item should display
	 */
	public OVI18NCheckBoxMenuItem(String text, Icon icon)
	{
		this(text, icon, false);
	}

	/**
	 * Creates a <code>JCheckBox</code> item with the specified text and selection state, but without icon.
	 * 
	 * @param text
	 *            (PARAM =) text for the menu item.
	 * @param selected
	 *            (PARAM =) selection state.
	 */
	public OVI18NCheckBoxMenuItem(String text, boolean selected)
	{
		this(text, null, selected);
	}

	/**
	 * Creates a <code>JCheckBox</code> item with the specified text, icon, and selection state.
	 * 
	 * @param text
	 *            (PARAM =) text for the menu item.
	 * @param icon
	 *            (PARAM =) image that the menu item should display.
	 * @param selected
	 *            (PARAM =) selection state.
	 */
	public OVI18NCheckBoxMenuItem(String text, Icon icon, boolean selected)
	{
		// The superclass routes a non-null text through the overridden setText, so the default
		// font pair is installed before the locale is set.
		super(text, icon, selected);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Sets the text font used by this menu, both as default and as fallback font.
	 * 
	 * @param pFontType
	 *            The font to use as a default font and in case the default font cannot display the string.
	 */
	public void setFontType(OVFontFactory pFontType)
	{
		setFontType(pFontType, pFontType);
	}

	/**
	 * Sets the text font used by this menu. The text is expected to be one of the menu option.
	 * 
	 * @param pFontType
	 *            The font to use as a default font.
	 * @param pI18NFontType
	 *            The font to use in case the default font cannot display the string.
	 */
	public void setFontType(OVFontFactory pFontType, OVFontFactory pI18NFontType)
	{
		mFontType = pFontType;
		mI18nFontType = pI18NFontType;

		// The font is re-applied for the current label so that a change of font types takes effect
		// at once.
		setAppropriateFont(getText());
	}

	/**
	 * Overrides the method <code>setText()</code>, in order to make sure that the right font is assigned to this menu in
	 * case the default font does not allow to print the correct language characters.
	 */
	@Override
	public void setText(String pText)
	{
		setAppropriateFont(pText);
		// Unlike OVI18NCheckBox, no leading space is added: the text is stored as given, after its
		// font has been chosen.
		super.setText(pText);
	}

	/**
	 * Set the appropriate font according to the text String given using the default font used to display label for this
	 * component.
	 * 
	 * @param pText
	 *            The text used to find out the appropriate font.
	 */
	private void setAppropriateFont(String pText)
	{
		// A null primary font resets both fonts to STANDARD_FONT and BIG_FONT and drops any
		// fallback given with it.
		if (mFontType == null)
		{
			mFontType = OVFontFactory.STANDARD_FONT;
			mI18nFontType = OVFontFactory.BIG_FONT;
		}

		if (mFontType.canDisplayString(pText))
		{
			setFont(mFontType.getFont());
		}
		else
		{
			setFont(mI18nFontType.getAppropriateFont(pText));
		}
	}
}
