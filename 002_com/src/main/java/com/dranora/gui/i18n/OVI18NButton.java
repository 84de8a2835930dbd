package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 * Specific implementation of <code>JButton</code> that will use the International font definitions for drawing
 * it's names and label.
 */
public class OVI18NButton extends JButton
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
	 * Default constructor - build a button with no icon and no label
	 */
	public OVI18NButton()
	{
		super();
		// Every constructor applies the locale from LocaleFactory's country instance once the
		// superclass is built. With no initial text, the font pair stays unset until the first
		// setText or setFontType.
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Constructs a button with no label but an icon.
	 * 
	 * @param icon
	 *            the Icon image to display on the button
	 */
	public OVI18NButton(Icon icon)
	{
		super(icon);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Build a button with a specific icon. The set of images depending on the graphic component state (enable/selcted,
	 * rollover, disabled) can be provided or left to <code>null</code>. In case of <code>null</code>, the icon provided
	 * will be used instead.<br>
	 * If the icon deonted by <em>normalIconLocation</em> cannot be obtained, the button will be filled with the text
	 * <em>failedBuildText</em>.
	 * 
	 * @param normalIconLocation
	 *            The image representing the icon for the enable/non-selected state.
	 * @param rolloverIconLocation
	 *            The image representing the icon for the rollover state.
	 * @param selectedIconLocation
	 *            The image representing the icon for the selected state.
	 * @param disabledIconLocation
	 *            The image representing the icon for the disabled state.
	 * @param failedBuildText
	 *            The text label to display if the icon cannot be built.
	 */
	public OVI18NButton(String normalIconLocation, String rolloverIconLocation, String selectedIconLocation,
			String disabledIconLocation, String failedBuildText)
	{
		super();
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		// The private six-name overload is called here, not JButton.setIcon(Icon). It returns
		// false only when the normal image is missing, and in that case none of the other images
		// is applied either.
		if (!setIcon(normalIconLocation, rolloverIconLocation, selectedIconLocation, disabledIconLocation, null, null))
		{
			// This goes through the overridden setText, so the fallback text also gets a font able
			// to display it. A null fallback text leaves the button without text or icon.
			setText(failedBuildText);
		}

	}


	/**
	 * Build a button with a specific icon. The set of images depending on the graphic component state (enable/selcted,
	 * rollover, disabled) can be provided or left to <code>null</code>. In case of <code>null</code>, the icon provided
	 * will be used instead.<br>
	 * If the icon deonted by <em>normalIconLocation</em> cannot be obtained, the button will be filled with the text
	 * <em>failedBuildText</em>.
	 * 
	 * @param normalIconLocation
	 *            The image representing the icon for the enable/non-selected state.
	 * @param rolloverIconLocation
	 *            The image representing the icon for the rollover state.
	 * @param selectedIconLocation
	 *            The image representing the icon for the selected state.
	 * @param disabledIconLocation
	 *            The image representing the icon for the disabled state.
	 * @param failedBuildText
	 *            The text label to display if the icon cannot be built.
	 * @param pAction
	 *            The action associated to this button.
	 */
	public OVI18NButton(String normalIconLocation, String rolloverIconLocation, String selectedIconLocation,
			String disabledIconLocation, String failedBuildText, Action pAction)
	{
		// The action's properties are applied first. A successful icon load then clears any text
		// the action supplied, because the icon overload calls setText(null).
		super(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		if (!setIcon(normalIconLocation, rolloverIconLocation, selectedIconLocation, disabledIconLocation, null, null))
		{
			setText(failedBuildText);
		}
	}

	/**
	 * Creates a <code>OVI18NButton</code> with an action and an icon. The <code>Action</code> will be referenced by the
	 * <code>JButton</code>; similarly, the <code>JButton</code> will be registered as a
	 * <code>PropertyChangeListener</code> on the <code>Action</code>.
	 * 
	 * @param normalIconLocation
	 *            The image representing the icon for the enable/non-selected state.
	 * @param rolloverIconLocation
	 *            The image representing the icon for the rollover state.
	 * @param selectedIconLocation
	 *            The image representing the icon for the selected state.
	 * @param disabledIconLocation
	 *            The image representing the icon for the disabled state.
	 * @param pAction
	 *            The action that will be associated to this button.
	 */
	public OVI18NButton(String normalIconLocation, String rolloverIconLocation, String selectedIconLocation,
			String disabledIconLocation, Action pAction)
	{
		super(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		// The result is ignored, so if the normal image is missing the button keeps whatever text
		// and icon the action supplied.
		setIcon(normalIconLocation, rolloverIconLocation, selectedIconLocation, disabledIconLocation, null, null);
	}

	/**
	 * Builds a <code>OVI18NButton</code> with a pure text uses the standard default font for displaying a label into this
	 * (<code>STANDARD_FONT</code>).
	 * 
	 * @param text
	 *            (PARAM =) The label to display on this button.
	 */
	public OVI18NButton(String text)
	{
		// JButton passes a non-null initial text through the overridden setText, so the default
		// STANDARD_FONT/BIG_FONT pair is in place before the locale is set.
		super(text);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Constructs a button where properties are taken from the <code>Action</code> supplied, and then sets the given
	 * text.
	 * 
	 * @param text
	 *            (PARAM =) The text displayed by this button.
	 * @param pAction
	 *            (PARAM =) The <code>Action</code> to register and that acts on the <code>JButton</code>.
	 */
	public OVI18NButton(String text, Action pAction)
	{
		super(pAction);
		// The text is set after the action so that it replaces the action's name while the
		// action's other properties stay.
		setText(text);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Creates a <code>OVI18NButton</code> where properties are taken from the <code>Action</code> supplied.
	 * 
	 * @param pAction
	 *            (PARAM =) Tha action that will be associated to this button.
	 */
	public OVI18NButton(Action pAction)
	{
		super(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
	}

	/**
	 * Creates a <code>OVI18NButton</code> in a version that allows to provide a set of 6 images depending on the graphic
	 * component state (enabled/disabled, selected, rollover..). In case some images are missing, they are replaced by the
	 * standard image provided (or by the selected/disabled image for the selected rollover/disabled states).
	 *
	 * Optionally, an <code>Action</code> can be associated to this button.
	 * 
	 * @param standardIconLocation
	 *            The image representing the icon for the standard enabled and non-selected state. If it cannot be
	 *            obtained, no icon is set on this button.
	 * @param rolloverIconLocation
	 *            The image representing the icon for the rollover state.
	 * @param selectedIconLocation
	 *            The image representing the icon's image for the selected and enabled state.
	 * @param disabledIconLocation
	 *            The image representing the icon's image for the disabled and non-selected state.
	 * @param rolloverSelectedIconLocation
	 *            The image representing the icon's image for the selected and rollover state.
	 * @param disabledSelectedIconLocation
	 *            The image representing the icon's image for the disabled and selected state.
	 * @param pAction
	 *            The <code>Action</code> to associate with the button.
	 */
	public OVI18NButton(String standardIconLocation, String rolloverIconLocation, String selectedIconLocation,
			String disabledIconLocation, String rolloverSelectedIconLocation, String disabledSelectedIconLocation,
			Action pAction)
	{
		super(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		// Only this overload resolves the selected-rollover and disabled-selected images by name.
		// The shorter String constructors pass null for them, so those states fall back to the
		// selected and disabled images.
		setIcon(standardIconLocation, rolloverIconLocation, selectedIconLocation, disabledIconLocation, rolloverSelectedIconLocation,
				disabledSelectedIconLocation);
	}

	/**
	 * Creates a <code>OVI18NButton</code> with the given icons for its states and the given menu action. The selected
	 * rollover and selected disabled icons are left unspecified.
	 * 
	 * @param standardIcon
	 *            The standardIcon to use for the enable and non-selected state.
	 * @param rolloverIcon
	 *            The icon image for the rollover state.
	 * @param selectedIcon
	 *            The icon image for the selected state.
	 * @param disabledIcon
	 *            The icon image for the disbled and non-selected stte.
	 * @param pActionMenuAction
	 *            The MenuAction associated with this button.
	 * @see ProsthesisPanel.MenuButton.MenuAction
	 */
	public OVI18NButton(Icon standardIcon, Icon rolloverIcon, Icon selectedIcon, Icon disabledIcon,
			ProsthesisPanel.MenuButton.MenuAction pActionMenuAction)
	{
		// The Icon constructors apply no fallback, so the selected-rollover and disabled-selected
		// states stay null.
		this(standardIcon, rolloverIcon, selectedIcon, disabledIcon, null, null, pActionMenuAction);
	}

	/**
	 * Creates a <code>OVI18NButton</code> in a version that allows to provide a set of 6 images depending on the graphic
	 * component state (enabled/disabled, selected, rollover..). The icons are set as given, only if the standard icon is
	 * not <code>null</code>.
	 *
	 * Optionally, an <code>Action</code> can be associated to this button.
	 * 
	 * @param standardIcon
	 *            The standard icon for the enable and non-selected state.
	 * @param rolloverIcon
	 *            The icon when rollovering over this button.
	 * @param selectedIcon
	 *            The icon for the selected state.
	 * @param disabledIcon
	 *            The icon for the disbled and non-selected stte.
	 * @param rolloverSelectedIcon
	 *            The icon for the rollover and selected state.
	 * @param disabledSelectedIcon
	 *            The icon for the disabled and selected state.
	 * @param pAction
	 *            The action associated with this button.
	 */
	public OVI18NButton(Icon standardIcon, Icon rolloverIcon, Icon selectedIcon, Icon disabledIcon, Icon rolloverSelectedIcon,
			Icon disabledSelectedIcon, Action pAction)
	{
		super(pAction);
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		// Icons are applied exactly as given. Only a null standard icon aborts, and then the
		// action's text and icon are left in place.
		setIcon(standardIcon, rolloverIcon, selectedIcon, disabledIcon, rolloverSelectedIcon, disabledSelectedIcon);
	}

	/**
	 * Sets the text font used by this button, both as default and as fallback font.
	 * 
	 * @param pFontType
	 *            The font to use as a default font and in case the default font cannot display the string.
	 */
	public void setFontType(OVFontFactory pFontType)
	{
		// Passing the same factory twice means the fallback is asked for a text-specific font only
		// when the primary one cannot display the text.
		setFontType(pFontType, pFontType);
	}

	/**
	 * Sets the text font used by this button.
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

		// The current label is re-evaluated so that the new fonts apply at once rather than at the
		// next setText.
		setAppropriateFont(getText());
	}

	/**
	 * Overrides the method <code>setText()</code>, in order to make sure that the right font is assigned to this button
	 * in case the default font does not allow to print the correct language characters.
	 */
	@Override
	public void setText(String pText)
	{
		// The font is set before the text, so the text change is measured with a font that can
		// display it.
		setAppropriateFont(pText);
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
		// A null primary font resets both fonts to the defaults and discards any fallback passed
		// along with it. For example, setFontType(null, X) ends with STANDARD_FONT and BIG_FONT.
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
			// The fallback factory is asked for a font suited to this particular text, not for its
			// fixed font.
			setFont(mI18nFontType.getAppropriateFont(pText));
		}
	}

	/**
	 * Sets the icons to be displayed by this button. Missing icons fall back to the normal icon, except the selected
	 * rollover icon (falls back to the selected icon) and the selected disabled icon (falls back to the disabled icon).
	 * If the normal icon cannot be obtained, no icon will be set to this button.
	 * 
	 * @param pNormalIconName
	 *            The icon to use for the normal mode state.
	 * @param pRolloverIconName
	 *            The icon to use for the rollover mode state.
	 * @param pSelectedIconName
	 *            The icon to use for the selected mode state.
	 * @param pDisabledIconName
	 *            The icon to use for the disabled mode state.
	 * @param pSelectedRolloverIconName
	 *            The icon to use for the selected and rollover mode state.
	 * @param pSelectedDisabledIconName
	 *            The icon to use for the selected and disabled mode state.
	 * @return <code>True</code> if the setting was possible. <code>False</code> if the standard icon was invalid.
	 */
	private boolean setIcon(String pNormalIconName, String pRolloverIconName, String pSelectedIconName, String pDisabledIconName,
			String pSelectedRolloverIconName, String pSelectedDisabledIconName)
	{
		// Normal icon is the standard. If none, cannot build icon for this button.
		Icon tmpNormalIcon = null;
		// A null from getIcon is treated the same as an absent name.
		if (pNormalIconName != null)
		{
			tmpNormalIcon = getIcon(pNormalIconName);
		}

		// Rollover icon. In case it does not exist, set it to the standard.
		Icon tmpRolloverIcon = null;
		if (pRolloverIconName != null)
		{
			tmpRolloverIcon = getIcon(pRolloverIconName);
		}
		// Rollover, disabled and selected images each fall back to the normal image.
		if (tmpRolloverIcon == null)
		{
			tmpRolloverIcon = tmpNormalIcon;
		}

		// disabled icon. In case it does not exist, set it to standard.
		Icon tmpDisabledIcon = null;
		if (pDisabledIconName != null)
		{
			tmpDisabledIcon = getIcon(pDisabledIconName);
		}
		if (tmpDisabledIcon == null)
		{
			tmpDisabledIcon = tmpNormalIcon;
		}

		// selected icon. In case it does not exist, set it to standard.
		Icon tmpSelectedIcon = null;
		if (pSelectedIconName != null)
		{
			tmpSelectedIcon = getIcon(pSelectedIconName);
		}
		if (tmpSelectedIcon == null)
		{
			tmpSelectedIcon = tmpNormalIcon;
		}

		// Rollover selected icon. In case it does not exist, set it to selectedIcon.
		Icon tmpRolloverSelectedIcon = null;
		if (pSelectedRolloverIconName != null)
		{
			tmpRolloverSelectedIcon = getIcon(pSelectedRolloverIconName);
		}
		// Selected and disabled must be resolved before this point, because selected-rollover
		// falls back to selected and disabled-selected falls back to disabled. For example, if
		// only normal and disabled are given, then selected = normal, selected-rollover = normal
		// and disabled-selected = disabled.
		if (tmpRolloverSelectedIcon == null)
		{
			tmpRolloverSelectedIcon = tmpSelectedIcon;
		}

		// Disabled selected icon. In case it does not exist, set it to disabledIcon.
		Icon tmpDisabledSelectedIcon = null;
		if (pSelectedDisabledIconName != null)
		{
			tmpDisabledSelectedIcon = getIcon(pSelectedDisabledIconName);
		}
		if (tmpDisabledSelectedIcon == null)
		{
			tmpDisabledSelectedIcon = tmpDisabledIcon;
		}

		// If the normal image is null, the other resolved images are discarded even when they
		// loaded.
		return setIcon(tmpNormalIcon, tmpRolloverIcon, tmpSelectedIcon, tmpDisabledIcon, tmpRolloverSelectedIcon, tmpDisabledSelectedIcon);
	}

	/**
	 * Sets the icon to be displayed by this button.
	 * 
	 * @param pNormalIcon
	 *            The icon to use for the normal mode state.
	 * @param pRolloverIcon
	 *            The icon to use for the rollover mode state.
	 * @param pSelectedIcon
	 *            The icon to use for the selected mode state.
	 * @param pDisabledIcon
	 *            The icon to use for the disabled mode state.
	 * @param pSelectedRolloverIcon
	 *            The icon to use for the selected and rollover mode state.
	 * @param pSelectedDisabledIcon
	 *            The icon to use for the selected and disabled mode state.
	 * @return <code>True</code> if the setting was possible. <code>False</code> if the standard icon was invalid.
	 */
	private boolean setIcon(Icon pNormalIcon, Icon pRolloverIcon, Icon pSelectedIcon, Icon pDisabledIcon, Icon pSelectedRolloverIcon,
			Icon pSelectedDisabledIcon)
	{
		if (pNormalIcon != null)
		{
			// An icon button shows no text, so any label from an action or an earlier call is
			// cleared.
			setText(null);

			setIcon(pNormalIcon);
			setRolloverIcon(pRolloverIcon);
			setDisabledIcon(pDisabledIcon);
			setSelectedIcon(pSelectedIcon);
			setRolloverSelectedIcon(pSelectedRolloverIcon);
			setDisabledSelectedIcon(pSelectedDisabledIcon);

			// The size follows the normal image only, made one pixel taller. For example, a 32×24
			// image gives 32×25. The images for the other states are not measured.
			HDimension iconDimension = new HDimension(pNormalIcon.getIconWidth(), pNormalIcon.getIconHeight() + 1);

			// Preferred, minimum and maximum sizes are equal, so layout managers that honour them
			// keep the button at the image size.
			setPreferredSize(iconDimension);
			setMinimumSize(iconDimension);
			setMaximumSize(iconDimension);
			setSize(iconDimension);

			// The margin is one pixel on every side. It is not added to the fixed size set above.
			setMargin(new Insets(1, 1, 1, 1));
		}
		return pNormalIcon != null;
	}

	/**
	 * Builds an icon according to the name of the image, loaded from the JAR resources.
	 * 
	 * @param pImageName
	 *            The name of the image to retrieve. If <code>null</code>, the value returned is <code>null</code>.
	 * @return The obtained icon.
	 */
	private static Icon getIcon(String pImageName)
	{
		Icon tmpIcon = null;
		// Null names return early, so the loader is never called with null.
		if (pImageName != null)
		{
			// The image is requested with OVHolderLoaderType.NOW. Callers treat a null icon from
			// the holder as a missing image.
			OVIconHolder tmpHolder = ResourceLoaderJAR.getResourceAsIconHolder(pImageName, OVHolderLoaderType.NOW);
			tmpIcon = tmpHolder.getIcon();
		}
		return tmpIcon;
	}
}
