package com.dranora.gui.i18n;

import com.dranora.env.i18n.LocaleFactory;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Specific implementation of <code>JLabel</code> that will simulate how a button is highlighted when the focus is on it. This
 * implies to be able to simulate the mouse highlighting by drawing the border differently as a regular button.
 */
public class OVI18NHighlightButton extends JLabel
{
	/**
	 * Indicates the action label associated to this button.
	 */
	private String mActionCommand;

	/**
	 * The action that this button is associated to. This is filled in case needed, but may be left empty to allow other
	 * components to take the responsability.
	 */
	private Action mAction = null;

	/**
	 * Indicates the default icon for this button (non-selected and untouched mode).
	 */
	private Icon mDefaultIcon = null;

	/**
	 * Indicates the selected icon for this button.
	 */
	private Icon mSelectedIcon = null;

	/**
	 * Indicates the state colour of this button (for background).
	 */
	private Color mDefaultBackgroundColor = OVColorFactory.getBackgroundColor();

	/**
	 * Indicates the selected colour of this button (for background).
	 */
	private Color mSelectedBackgroundColor = OVColorFactory.getBackgroundColor();

	/**
	 * Indicates the selected rollover colour of this button (for background).
	 */
	private Color mSelectedRolloverBackgroundColor = OVColorFactory.getBackgroundColor();

	/**
	 * The background colour to use when the mouse rollover this button. This is a lighter colour using a patron of
	 * DranoRaLighterColor.
	 */
	private Color mRolloverBackgroundColor = OVColorFactory.paler(OVColorFactory.paler(OVColorFactory.paler(
			OVColorFactory.getDranoRaLighterColor())));

	/**
	 * Indicates the disabled colour of this button (for background).
	 */
	private Color mDisabledBackgroundColor = OVColorFactory.getBackgroundColor();

	/**
	 * Defines the border to use in normal state for this button.
	 */
	private Border mDefaultBorder = OVBorderFactory.createLineBorder(OVColorFactory.getForegroundLighterColor(), 1);

	/**
	 * Defines the border to use in selected state for this button.
	 */
	private Border mSelectedBorder = OVBorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(), 1);

	/**
	 * Defines the border to use in rolling over and selected state for this button.
	 */
	private Border mSelectedRolloverBorder = OVBorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(), 1);

	/**
	 * Defines the border to use in rolling over (and non-selected) state for this button.
	 */
	private Border mRolloverBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.LIGHT_GRAY, mRolloverBackgroundColor,
			Color.DARK_GRAY, mRolloverBackgroundColor);

	/**
	 * Defines the border to use in disabled state for this button.
	 */
	private Border mDisabledBorder = OVBorderFactory.createLineBorder(OVColorFactory.getForegroundLighterColor(), 1);

	/**
	 * Indicates this button is in the state being selected.
	 */
	private boolean mSelected = false;

	/**
	 * Default font to use for any label for this button.
	 */
	OVFontFactory mFontType;

	/**
	 * Default font to use for any label for this button in case to match language requirement. 
	 */
	OVFontFactory mI18nFontType;

	/**
	 * Builds an empty label that will acts as a button when rolling mpuse over it.
	 * 
	 * @param pText
	 *            The text to attach to this element.
	 * @param pTooltip
	 *            The tooltip to provide with this element.
	 * @param pActionCommand
	 *            The action command to associate with this element.
	 * @param pIconPath
	 *            The icon to put.
	 * @param pPreferredWidth
	 *            The width of this component.
	 * @param pPreferredHeight
	 *            The preferred height of this component.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, String pIconPath, int pPreferredWidth,
			int pPreferredHeight)
	{
		// No selected image is given, so selecting the button keeps the default image.
		this(pText, pTooltip, pActionCommand, pIconPath, null, pPreferredWidth, pPreferredHeight);
	}

	/**
	 * Builds an empty label that will acts as a button when rolling mpuse over it.
	 * 
	 * @param pText
	 *            The text to attach to this element.
	 * @param pTooltip
	 *            The tooltip to provide with this element.
	 * @param pActionCommand
	 *            The action command to associate with this element.
	 * @param pIconPath
	 *            The icon to put.
	 * @param pSelectedIconPath
	 *            The icon for the selected state.
	 * @param pPreferredWidth
	 *            The width of this component.
	 * @param pPreferredHeight
	 *            The preferred height of this component.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, String pIconPath,
			String pSelectedIconPath, int pPreferredWidth, int pPreferredHeight)
	{
		// Both paths are resolved here, and the Icon constructor does the actual setup. Unlike
		// OVI18NButton.getIcon, the getIcon here does not check for null before calling the
		// loader.
		this(pText, pTooltip, pActionCommand, getIcon(pIconPath), getIcon(pSelectedIconPath), pPreferredWidth, pPreferredHeight);
	}

	/**
	 * Builds an empty label that will acts as a toggle button when rolling over it. One can define any state color of this
	 * button and its size.
	 * 
	 * @param pText
	 *            The text to draw on this component.
	 * @param pTooltip
	 *            The tooltip associated with this button.
	 * @param pActionCommand
	 *            The action to perform when this button is pressed.
	 * @param pPreferredWidth
	 *            The preferred width of this button.
	 * @param pPreferredHeight
	 *            The preferred height of this button.
	 * @param pDefaultBorderColor
	 *            The border color when in standard mode.
	 * @param pSelectedBorderColor
	 *            The border color when in selected mode.
	 * @param pRolloverLightBorderColor
	 *            The border light color when in rollover mode.
	 * @param pRolloverDarkBorderColor
	 *            The border dark color when in rollover mode.
	 * @param pDisabledBorderColor
	 *            The border color when in disabled mode.
	 * @param pDefaultBackgroundColor
	 *            The background color when in standard mode.
	 * @param pSelectedBackgroundColor
	 *            The background color when in selected mode.
	 * @param pRolloverBackgroundColor
	 *            The background color when in rollover mode.
	 * @param pDisabledBackgroundColor
	 *            The background color when in disabled mode.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, int pPreferredWidth, int pPreferredHeight,
			Color pDefaultBorderColor, Color pSelectedBorderColor, Color pRolloverLightBorderColor,
			Color pRolloverDarkBorderColor, Color pDisabledBorderColor, Color pDefaultBackgroundColor,
			Color pSelectedBackgroundColor, Color pRolloverBackgroundColor, Color pDisabledBackgroundColor)
	{
		// Delegates with both image paths null.
		this(pText, pTooltip, pActionCommand, null, null, pPreferredWidth, pPreferredHeight, pDefaultBorderColor,
				pSelectedBorderColor, pRolloverLightBorderColor, pRolloverDarkBorderColor, pDisabledBorderColor,
				pDefaultBackgroundColor, pSelectedBackgroundColor, pRolloverBackgroundColor, pDisabledBackgroundColor);
	}

	/**
	 * Builds an empty label that will acts as a toggle button when rolling over it. One can define any state color of this
	 * button and its size.
	 * 
	 * @param pText
	 *            The text to draw on this component.
	 * @param pTooltip
	 *            The tooltip associated with this button.
	 * @param pActionCommand
	 *            The action to perform when this button is pressed.
	 * @param pDefaultIconPath
	 *            The standard icon to use.
	 * @param pSelectedIconPath
	 *            The icon for the selected state.
	 * @param pPreferredWidth
	 *            The preferred width of this button.
	 * @param pPreferredHeight
	 *            The preferred height of this button.
	 * @param pDefaultBorderColor
	 *            The border color when in standard mode.
	 * @param pSelectedBorderColor
	 *            The border color when in selected mode.
	 * @param pRolloverLightBorderColor
	 *            The border light color when in rollover mode.
	 * @param pRolloverDarkBorderColor
	 *            The border dark color when in rollover mode.
	 * @param pDisabledBorderColor
	 *            The border color when in disabled mode.
	 * @param pDefaultBackgroundColor
	 *            The background color when in standard mode.
	 * @param pSelectedBackgroundColor
	 *            The background color when in selected mode.
	 * @param pRolloverBackgroundColor
	 *            The background color when in rollover mode.
	 * @param pDisabledBackgroundColor
	 *            The background color when in disabled mode.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, String pDefaultIconPath,
			String pSelectedIconPath, int pPreferredWidth, int pPreferredHeight, Color pDefaultBorderColor,
			Color pSelectedBorderColor, Color pRolloverLightBorderColor, Color pRolloverDarkBorderColor, Color pDisabledBorderColor,
			Color pDefaultBackgroundColor, Color pSelectedBackgroundColor, Color pRolloverBackgroundColor,
			Color pDisabledBackgroundColor)
	{
		// This constructor does not set the selected-rollover state, which keeps the field
		// defaults, unlike the Icon variant further down.
		this(pText, pTooltip, pActionCommand, pDefaultIconPath, pSelectedIconPath, pPreferredWidth, pPreferredHeight);
		// These setters only store a border and colour. The look applied by setEnabled(true) in
		// the base constructor stays until the next setEnabled, setSelected or setRollover call.
		setDefaultSettings(OVBorderFactory.createLineBorder(pDefaultBorderColor, 1), pDefaultBackgroundColor);
		setSelectedSettings(OVBorderFactory.createLineBorder(pSelectedBorderColor, 1), pSelectedBackgroundColor);
		// Inner highlight and inner shadow both use the rollover background, so only the outer
		// ring of the bevel shows the light and dark colours.
		setRolloverSettings(BorderFactory.createBevelBorder(BevelBorder.RAISED, pRolloverLightBorderColor, pRolloverBackgroundColor,
				pRolloverDarkBorderColor, pRolloverBackgroundColor), pRolloverBackgroundColor);
		setDisabledSettings(OVBorderFactory.createLineBorder(pDisabledBorderColor, 1), pDisabledBackgroundColor);
	}

	/**
	 * Builds an empty label that will acts as a button when rolling mpuse over it.
	 * 
	 * @param pText
	 *            The text to attach to this element.
	 * @param pTooltip
	 *            The tooltip to provide with this element.
	 * @param pActionCommand
	 *            The action command to associate with this element.
	 * @param pIcon
	 *            The icon to put.
	 * @param pPreferredWidth
	 *            The width of this component.
	 * @param pPreferredHeight
	 *            The preferred height of this component.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, Icon pIcon, int pPreferredWidth,
			int pPreferredHeight)
	{
		this(pText, pTooltip, pActionCommand, pIcon, null, pPreferredWidth, pPreferredHeight);
	}

	/**
	 * Builds an empty label that will acts as a toggle button when rolling over it. One can define any state color of this
	 * button and its size.
	 * 
	 * @param pText
	 *            The text to draw on this component.
	 * @param pTooltip
	 *            The tooltip associated with this button.
	 * @param pActionCommand
	 *            The action to perform when this button is pressed.
	 * @param pDefaultIcon
	 *            The standard icon to use.
	 * @param pPreferredWidth
	 *            The preferred width of this button.
	 * @param pPreferredHeight
	 *            The preferred height of this button.
	 * @param pDefaultBorderColor
	 *            The border color when in standard mode.
	 * @param pSelectedBorderColor
	 *            The border color when in selected mode (also used for the selected rollover mode).
	 * @param pRolloverLightBorderColor
	 *            The border light color when in rollover mode.
	 * @param pRolloverDarkBorderColor
	 *            The border dark color when in rollover mode.
	 * @param pDisabledBorderColor
	 *            The border color when in disabled mode.
	 * @param pDefaultBackgroundColor
	 *            The background color when in standard mode.
	 * @param pSelectedBackgroundColor
	 *            The background color when in selected mode (also used for the selected rollover mode).
	 * @param pRolloverBackgroundColor
	 *            The background color when in rollover mode.
	 * @param pDisabledBackgroundColor
	 *            The background color when in disabled mode.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, Icon pDefaultIcon, int pPreferredWidth,
			int pPreferredHeight, Color pDefaultBorderColor, Color pSelectedBorderColor, Color pRolloverLightBorderColor,
			Color pRolloverDarkBorderColor, Color pDisabledBorderColor, Color pDefaultBackgroundColor,
			Color pSelectedBackgroundColor, Color pRolloverBackgroundColor, Color pDisabledBackgroundColor)
	{
		this(pText, pTooltip, pActionCommand, pDefaultIcon, null, pPreferredWidth, pPreferredHeight);
		setDefaultSettings(OVBorderFactory.createLineBorder(pDefaultBorderColor, 1), pDefaultBackgroundColor);
		setSelectedSettings(OVBorderFactory.createLineBorder(pSelectedBorderColor, 1), pSelectedBackgroundColor);
		// The selected colours are reused for the selected-rollover state, so hovering over a
		// selected button does not change its look.
		setSelectedRolloverSettings(OVBorderFactory.createLineBorder(pSelectedBorderColor, 1), pSelectedBackgroundColor);
		setRolloverSettings(BorderFactory.createBevelBorder(BevelBorder.RAISED, pRolloverLightBorderColor, pRolloverBackgroundColor,
				pRolloverDarkBorderColor, pRolloverBackgroundColor), pRolloverBackgroundColor);
		setDisabledSettings(OVBorderFactory.createLineBorder(pDisabledBorderColor, 1), pDisabledBackgroundColor);
	}

	/**
	 * Builds an empty label that will acts as a toggle button when rolling over it.
	 * 
	 * @param pText
	 *            The text to draw on this component.
	 * @param pTooltip
	 *            The tooltip associated with this button.
	 * @param pActionCommand
	 *            The action to perform when this button is pressed.
	 * @param pDefaultIcon
	 *            The standard icon to use.
	 * @param pSelectedIcon
	 *            The icon for the selected state.
	 * @param pPreferredWidth
	 *            The preferred width of this button.
	 * @param pPreferredHeight
	 *            The preferred height of this button.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pActionCommand, Icon pDefaultIcon, Icon pSelectedIcon,
			int pPreferredWidth, int pPreferredHeight)
	{
		// Delegates to the base constructor with a null path, then replaces its icon result with
		// the icons given here.
		this(pText, pTooltip, null, pPreferredWidth, pPreferredHeight);
		mDefaultIcon = pDefaultIcon;
		mSelectedIcon = pSelectedIcon;
		if (mDefaultIcon != null)
		{
			// An image replaces the text: the given text is cleared so that only the icon shows.
			this.setText("");
			this.setIcon(mDefaultIcon);
		}
		// The action command is set last because the delegated constructor has no parameter for
		// it.
		setActionCommand(pActionCommand);
	}

	/**
	 * Builds an empty label that will acts as a button when rolling mpuse over it.
	 * 
	 * @param pText
	 *            The text to attach to this element.
	 * @param pTooltip
	 *            The tooltip to provide with this element.
	 * @param pIconPath
	 *            The icon to put.
	 * @param pPreferredWidth
	 *            The width of this component.
	 * @param pPreferredHeight
	 *            The preferred height of this component.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip, String pIconPath, int pPreferredWidth, int pPreferredHeight)
	{
		// JLabel's constructor already passes its empty text through the overridden setText, which
		// installs the STANDARD_FONT/BIG_FONT pair.
		super();
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		setText(pText);
		setToolTipText(pTooltip);
		mDefaultIcon = getIcon(pIconPath);
		if (mDefaultIcon != null)
		{
			this.setText("");
			this.setIcon(mDefaultIcon);
		}
		// The label is made opaque so the state background colours are painted, since a JLabel is
		// transparent by default.
		this.setOpaque(true);
		// Size, preferred, minimum and maximum are all equal, which fixes the size for layout
		// managers that honour them.
		Dimension dim = new Dimension(pPreferredWidth, pPreferredHeight);
		this.setSize(dim);
		this.setPreferredSize(dim);
		this.setMinimumSize(dim);
		this.setMaximumSize(dim);
		// This is set after setText, so the label starts in SMALL_FONT whatever its text. The next
		// setText or setFontType replaces it with the font chosen by the factories.
		this.setFont(OVFontFactory.SMALL_FONT.getFont());
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setVerticalAlignment(SwingConstants.CENTER);
		// This call applies the default border and background, since the constructors set no
		// colours otherwise.
		this.setEnabled(true);
	}

	/**
	 * Builds an empty label that will acts as a button when rolling mpuse over it. No size is set by this constructor.
	 * 
	 * @param pText
	 *            The text to attach to this element.
	 * @param pTooltip
	 *            The tooltip to provide with this element.
	 */
	public OVI18NHighlightButton(String pText, String pTooltip)
	{
		super();
		setLocale(LocaleFactory.getCountryInstance().getLocale());
		setText(pText);
		setToolTipText(pTooltip);
		this.setOpaque(true);
		// Set after setText, so SMALL_FONT holds until the next setText or setFontType.
		this.setFont(OVFontFactory.SMALL_FONT.getFont());
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setVerticalAlignment(SwingConstants.CENTER);
		// This applies the default border and background. No size is fixed here.
		this.setEnabled(true);
	}

	/**
	 * Set the selected settings for this button (the border and background color when the button is selected).
	 * 
	 * @param pBorder
	 *            The border to put. If <code>null</code>, the current border is left untouched.
	 * @param pBackground
	 *            The background color to put. If <code>null</code>, the current color is left untouched.
	 */
	public void setSelectedSettings(Border pBorder, Color pBackground)
	{
		// A null argument keeps the current value, so the border and colour can be changed
		// separately. The new look shows only at the next state change.
		if (pBorder != null)
		{
			mSelectedBorder = pBorder;
		}
		if (pBackground != null)
		{
			mSelectedBackgroundColor = pBackground;
		}
	}

	/**
	 * Set the selected rollover settings for this button (the border and background color when the button is selected
	 * and rolled over).
	 * 
	 * @param pBorder
	 *            The border to put. If <code>null</code>, the current border is left untouched.
	 * @param pBackground
	 *            The background color to put. If <code>null</code>, the current color is left untouched.
	 */
	public void setSelectedRolloverSettings(Border pBorder, Color pBackground)
	{
		if (pBorder != null)
		{
			mSelectedRolloverBorder = pBorder;
		}
		if (pBackground != null)
		{
			mSelectedRolloverBackgroundColor = pBackground;
		}
	}

	/**
	 * Set the rollover settings for this button (the border and background color when the button is rolled over).
	 * 
	 * @param pBorder
	 *            The border to put. If <code>null</code>, the current border is left untouched.
	 * @param pBackground
	 *            The background color to put. If <code>null</code>, the current color is left untouched.
	 */
	public void setRolloverSettings(Border pBorder, Color pBackground)
	{
		if (pBorder != null)
		{
			mRolloverBorder = pBorder;
		}
		if (pBackground != null)
		{
			mRolloverBackgroundColor = pBackground;
		}
	}

	/**
	 * Set the default settings for this button (the border and background color).
	 * 
	 * @param pBorder
	 *            The border to put. If <code>null</code>, the current border is left untouched.
	 * @param pBackground
	 *            The background color to put. If <code>null</code>, the current color is left untouched.
	 */
	public void setDefaultSettings(Border pBorder, Color pBackground)
	{
		if (pBorder != null)
		{
			mDefaultBorder = pBorder;
		}
		if (pBackground != null)
		{
			mDefaultBackgroundColor = pBackground;
		}
	}

	/**
	 * Set the disabled settings for this button (the border and background color when it is disabled).
	 * 
	 * @param pBorder
	 *            The border to put. If <code>null</code>, the current border is left untouched.
	 * @param pBackground
	 *            The background color to put. If <code>null</code>, the current color is left untouched.
	 */
	public void setDisabledSettings(Border pBorder, Color pBackground)
	{
		if (pBorder != null)
		{
			mDisabledBorder = pBorder;
		}
		if (pBackground != null)
		{
			mDisabledBackgroundColor = pBackground;
		}
	}

	/**
	 * Set the action command for this button.
	 * 
	 * @param pActionCommand
	 *            (PARAM =) The new action command associated to this element.
	 */
	public void setActionCommand(String pActionCommand)
	{
		// The command is only stored for callers; this class fires no action events.
		mActionCommand = pActionCommand;
	}

	/**
	 * Retrieve the action command associated with this button.
	 * 
	 * @return The associated action command.
	 */
	public String getActionCommand()
	{
		return mActionCommand;
	}

	/**
	 * Set the select state of this component. In case it is disabled, then nothoing is set.
	 * 
	 * @param pSelected
	 *            (PARAM =) The select state.
	 */
	public void setSelected(boolean pSelected)
	{
		// The call is ignored while disabled, so the selected flag cannot change on a disabled
		// button.
		if (isEnabled())
		{
			mSelected = pSelected;
			if (mSelected)
			{
				this.setBackground(mSelectedBackgroundColor);
				this.setBorder(mSelectedBorder);
				// Without a selected image the current icon stays as it is.
				if (mSelectedIcon != null)
				{
					this.setIcon(mSelectedIcon);
				}
			}
			else
			{
				// Deselection restores the default image, which is null for a text-only button. It
				// relies on setEnabled(true) to restore the default border and background, since
				// the button is already enabled here.
				this.setIcon(mDefaultIcon);
				setEnabled(true);
			}
			// Borders of different widths change the insets, which is why the layout is
			// revalidated.
			this.revalidate();
		}
	}

	/**
	 * Retrieve the selected state of this component.
	 * 
	 * @return The select state.
	 */
	public boolean isSelected()
	{
		return mSelected;
	}

	/**
	 * Set the rollover state of this component. In case this button is disabled, then nothing is set.
	 * 
	 * @param pRollover
	 *            (PARAM =) The rollover state to set. If <code>False</code>, then this puts the icon in either selected or
	 *            standard state depending if its select state is <code>True</code> or not.
	 */
	public void setRollover(boolean pRollover)
	{
		// This class registers no mouse listener, so callers must invoke setRollover on enter and
		// exit. The call is ignored while disabled.
		if (isEnabled())
		{
			if (mSelected)
			{
				if (pRollover)
				{
					this.setBackground(mSelectedRolloverBackgroundColor);
					this.setBorder(mSelectedRolloverBorder);
				}
				else
				{
					// Leaving the button re-applies the selected look through setSelected(true).
					setSelected(true);
				}
			}
			else
			{
				if (pRollover)
				{
					this.setBackground(mRolloverBackgroundColor);
					this.setBorder(mRolloverBorder);
				}
				else
				{
					// Leaving the button restores the default icon, border and background through
					// setSelected(false).
					setSelected(false);
				}
			}
			this.revalidate();
		}
	}

	/**
	 * Set the enable state of this element.
	 * 
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean pEnabled)
	{
		// Enabling always shows the default look, even when mSelected is true, and disabling keeps
		// mSelected. After re-enabling, isSelected() may return true while the default look shows,
		// until setSelected is called again.
		super.setEnabled(pEnabled);
		if (pEnabled)
		{
			this.setBackground(mDefaultBackgroundColor);
			this.setBorder(mDefaultBorder);
		}
		else
		{
			this.setBackground(mDisabledBackgroundColor);
			this.setBorder(mDisabledBorder);
		}
		this.revalidate();
	}

	/**
	 * Sets the text font used by this button, both as default and as fallback font.
	 * 
	 * @param pFontType
	 *            The font to use as a default font and in case the default font cannot display the string.
	 */
	public void setFontType(OVFontFactory pFontType)
	{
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

		// The font is re-applied for the current label so that the change takes effect at once.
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
	 * Stores an action with this element, so that other components can retrieve it.
	 * 
	 * @param pAction
	 *            (PARAM =) The action to define for this element.
	 */
	public void setAction(Action pAction)
	{
		// The action is stored only, and nothing in this class invokes it.
		mAction = pAction;
	}

	/**
	 * Gets back the Action attached with this element.
	 * 
	 * @return The associated action.
	 */
	public Action getAction()
	{
		return mAction;
	}

	/**
	 * Builds an icon according to the name of the image, loaded from the JAR resources.
	 * 
	 * @param pImageName
	 *            The name of the image to retrieve.
	 * @return The obtained icon.
	 */
	private static Icon getIcon(String pImageName)
	{
		// The name is passed to the loader without a null check, and callers treat a null icon as
		// no image.
		OVIconHolder tmpHolder = ResourceLoaderJAR.getResourceAsIconHolder(pImageName, OVHolderLoaderType.NOW);
		return tmpHolder.getIcon();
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
		// If no font was registered, use the standard font with the big font as fallback.
		if (mFontType == null)
		{
			mFontType = OVFontFactory.STANDARD_FONT;
			mI18nFontType = OVFontFactory.BIG_FONT;
		}

		// If the default font can do the job, fine, else, let's switch to the i18n font.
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
