package com.dranora.util.debug;

/**
 * A named switch for one area of debug output. A signature is switched on by listing its key in
 * the feature debug_sig_str (see FeatureManagerDebugControl), or from the debug menu.
 */
public class DebugSignature
{
	/** Key used in debug_sig_str to switch this signature on */
	private final String mSignatureKey;

	/** Short name, used as the menu text */
	private final String mLabel;

	/** Longer description, used as the menu tool tip; may be empty */
	private final String mDescription;

	/** Group name, e.g. "Boot" or "Default" */
	private final String mGroup;

	/**
	 * True when switching the signature while running has effect, so it is offered in the debug
	 * menu. "Boot" signatures are read once at start up and pass false.
	 */
	private final boolean mMenuSwitchable;

	private boolean mEnabled = false;

	public DebugSignature(String signatureKey, String label, String description, String group,
			boolean menuSwitchable)
	{
		mSignatureKey = signatureKey;
		mLabel = label;
		mDescription = description;
		mGroup = group;
		mMenuSwitchable = menuSwitchable;
	}

	public String getSignatureKey()
	{
		return mSignatureKey;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public String getGroup()
	{
		return mGroup;
	}

	public boolean isMenuSwitchable()
	{
		return mMenuSwitchable;
	}

	public synchronized boolean isEnabled()
	{
		return mEnabled;
	}

	public synchronized void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
	}

	public String toString()
	{
		return mSignatureKey;
	}
}
