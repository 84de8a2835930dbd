package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * Specific implementation of <code>JCheckBox</code> that will use the International font definitions for drawing it's names
 * and label.
 */
public class OVI18NCheckBox extends JCheckBox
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
	 * Initialise the check box without label and icon (and unselected).
	 */
	public OVI18NCheckBox()
	{
		// Every constructor except the Action one goes through the three-argument constructor.
		this(null, null, false);
	}

	/**
	 * Creates an initially unselected check box button with the specified image but no text.
	 * 
	 * @param icon
	 *            (PARAM =) The image that the button should display.
	 */
	public OVI18NCheckBox(Icon icon)
	{
		this(null, icon, false);
	}

	/**
	 * Creates an initially unselected check box with text.
	 * 
	 * @param text
	 *            (PARAM =) The text of the check box.
	 */
	public OVI18NCheckBox(String text)
	{
		this(text, null, false);
	}

	/**
	 * Creates a check box where properties are taken from the <code>Action</code> supplied.
	 * 
	 * @param pAction
	 *            The <code>Action</code> to use.
	 */
	public OVI18NCheckBox(Action pAction)
	{
		super();
		// The action is set after an empty construction. Its name still reaches the overridden
		// setText, so it also gets the leading space and its own font.
		setAction(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Creates an initially unselected check box with text and icon.
	 * 
	 * @param text
	 *            (PARAM =) The text of the check box.
	 * @param icon
	 *            (PARAM =) The image that the check box should display.
	 */
	public OVI18NCheckBox(String text, Icon icon)
	{
		this(text, icon, false);
	}

	/**
	 * Creates a check box with text and specifies whether or not it is initially selected.
	 * 
	 * @param text
	 *            (PARAM =) The text of the check box.
	 * @param selected
	 *            (PARAM =) Its initial selected state.
	 */
	public OVI18NCheckBox(String text, boolean selected)
	{
		this(text, null, selected);
	}

	/**
	 * Creates a check box with text and icon and specifies whether or not it is initially selected.
	 * 
	 * @param text
	 *            (PARAM =) The text of the check box.
	 * @param icon
	 *            (PARAM =) The image that the check box should display.
	 * @param selected
	 *            (PARAM =) Its initial selected state.
	 */
	public OVI18NCheckBox(String text, Icon icon, boolean selected)
	{
		// JCheckBox sends a non-null text through the overridden setText, so that text is shown
		// with a leading space. A null text is not passed on.
		super(text, icon, selected);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Sets the text font used by this check box, both as default and as fallback font.
	 * 
	 * @param pFontType
	 *            The font to use as a default font and in case the default font cannot display the string.
	 */
	public void setFontType(OVFontFactory pFontType)
	{
		setFontType(pFontType, pFontType);
	}

	/**
	 * Sets the text font used by this check box.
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

		// getText() already carries the leading space, so the font is tested against the spaced
		// text.
		setAppropriateFont(getText());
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

	/**
	 * Set the new text to this button, preceded by a space. <br>
	 * This implementation is needed to make sure that the right font is set to the object in case of explicit text change (
	 * <em>setText()</em>).
	 * 
	 * @param pText
	 *            The text to attache to the button.
	 * @see javax.swing.AbstractButton#setText(java.lang.String)
	 */
	@Override
	public void setText(String pText)
	{
		setAppropriateFont(pText);
		// The font is chosen from the text without the space, but the stored text keeps it. As a
		// result, setText(getText()) adds another space: "Save" becomes " Save", then "  Save".
		super.setText(pText == null ? null : " " + pText);
	}
}
