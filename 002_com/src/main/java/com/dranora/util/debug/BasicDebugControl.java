package com.dranora.util.debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the debug level and the debug signatures known to the program. Subclasses register their
 * own signatures with addSignature; the signatures declared here are registered by the
 * constructor. A signature is looked up by its key, as listed in the feature debug_sig_str.
 */
public class BasicDebugControl
{
	public static final DebugSignature PATHS = new DebugSignature(
			"paths", "Paths", "Displays files and folders used", "Boot", false);

	public static final DebugSignature LICENCE = new DebugSignature(
			"licence", "Licence", "Displays licence checking log", "Boot", false);

	public static final DebugSignature MONITORS = new DebugSignature(
			"monitors", "Monitors", "Displays monitor configuration", "Boot", false);

	public static final DebugSignature PREFERENCES = new DebugSignature(
			"preferences", "Preferences", "Displays preferences loading and saving", "Boot", false);

	public static final DebugSignature HELP = new DebugSignature(
			"help", "Help", "Displays help system log", "Default", true);

	public static final DebugSignature GUI = new DebugSignature(
			"gui", "GUI", "Enables GUI diagnostics", "Default", true);

	public static final DebugSignature INPUT_EVENTS = new DebugSignature(
			"input_events", "Input events", "Displays mouse and key events", "Default", true);

	public static final DebugSignature PROPERTIES = new DebugSignature(
			"properties", "Properties", "Displays item properties log", "Default", true);

	public static final DebugSignature DICOM_NETWORK = new DebugSignature(
			"dicom_network", "Dicom network", "Displays DICOM network log", "Default", true);

	public static final DebugSignature DICOM_LOG = new DebugSignature(
			"dicom_log", "Dicom log", "Displays DICOM toolkit log", "Default", true);

	public static final DebugSignature AJ = new DebugSignature(
			"AJ", "AJ", "Developer debug", "Default", true);

	public static final DebugSignature SO = new DebugSignature(
			"SO", "SO", "Developer debug", "Default", true);

	/** Registered signatures by key, in order of registration */
	private final Map<String, DebugSignature> mSignatures = new LinkedHashMap<String, DebugSignature>();

	/** Debug level; 0 is off */
	private int mLevel = 0;

	public BasicDebugControl()
	{
		addSignature(PATHS);
		addSignature(LICENCE);
		addSignature(MONITORS);
		addSignature(PREFERENCES);
		addSignature(HELP);
		addSignature(GUI);
		addSignature(INPUT_EVENTS);
		addSignature(PROPERTIES);
		addSignature(DICOM_NETWORK);
		addSignature(DICOM_LOG);
		addSignature(AJ);
		addSignature(SO);
	}

	/**
	 * Registers a signature. A later signature with the same key replaces the earlier one.
	 */
	public synchronized void addSignature(DebugSignature signature)
	{
		mSignatures.put(signature.getSignatureKey(), signature);
	}

	/**
	 * @return the registered signature with this key, or null
	 */
	public synchronized DebugSignature getSignature(String signatureKey)
	{
		return mSignatures.get(signatureKey);
	}

	/**
	 * @return all registered signatures, in order of registration
	 */
	public synchronized List<DebugSignature> getSignatures()
	{
		return new ArrayList<DebugSignature>(mSignatures.values());
	}

	/**
	 * @return true when the signature is registered here and switched on
	 */
	public synchronized boolean isSignatureActive(DebugSignature signature)
	{
		return signature != null && mSignatures.get(signature.getSignatureKey()) == signature
				&& signature.isEnabled();
	}

	public synchronized int getLevel()
	{
		return mLevel;
	}

	public synchronized void setLevel(int level)
	{
		mLevel = level;
	}
}
