package com.dranora.ortho.env;

import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * The machine level settings (settings set 1), saved first in the general preferences file. They
 * hold the site defaults that each user's UserGeneralSettings start from, and the keys used to
 * encrypt patient data.
 * <p>
 * NOTE: This object is serialized to a file. If the class is changed in a non-compatible way, the
 * serialVersionUID must change, and older files are then no longer read.
 */
public class GeneralSettings extends SettingsSet
{
	static final long serialVersionUID = 1L;

	/** ID of this settings set, as used by Settings */
	private static final int GENERAL_SETTINGS_ID = 1;

	/** Key seeds of this build for data encrypted with the default keys (see Crypt) */
	private static final long DEFAULT_KEY = 6215039448170265L;
	private static final long DEFAULT_KEY2 = 3508127764L;

	/** Patient detail level 0..2; 0 shows the least */
	private int mPatientDetails = 0;

	/** Label of the national ID; empty means the translated default */
	private String mNationalIDLabel = "";

	private boolean mDicomAutoImport = false;

	private boolean mDicomDeleteAfterImport = false;

	/** DICOM element holding the national ID; null when none is chosen */
	private DicomElementTag mDicomNationalIDField = null;

	private byte[] mEncryptionKey = getDefaultEncryptionKey();

	private byte[] mEncryptionKey2 = getDefaultEncryptionKey2();

	/** Password of the administration panel; empty when none is set */
	private String mAdminPanelKey = "";

	/** Image resolution, in pixels per millimetre, used when an image gives none: 75 per inch */
	private double mDefaultImageResMM = 75.0 / 25.4;

	private boolean mResInDPI = false;

	/** Oversize percentages of X-rays by procedure */
	private double mDefaultHipAPOversizePercent = 115.0;
	private double mDefaultHipMLOversizePercent = 115.0;
	private double mDefaultKneeOversizePercent = 105.0;
	private double mDefaultShoulderOversizePercent = 110.0;
	private double mUnspecifiedProcedureOversizePercent = 115.0;

	/** Decimal places of measurements */
	private int mMeasuresPrecision = 0;

	private String mRegistrationName = "";
	private String mRegistrationNumber = "";
	private int mPermittedUserCount = 0;
	private boolean mCommitInhibited = false;

	private String mSMTPServerAddress = "";
	private String mEmailToAddress = "";
	private String mEmailCcAddress = "";
	private String mEmailFromAddress = "";

	public GeneralSettings()
	{
		super(GENERAL_SETTINGS_ID);
	}

	/**
	 * @return the first key for data encrypted with this build's default keys
	 */
	public static byte[] getDefaultEncryptionKey()
	{
		return toKeyBytes(DEFAULT_KEY);
	}

	/**
	 * @return the second key for data encrypted with this build's default keys
	 */
	public static byte[] getDefaultEncryptionKey2()
	{
		return toKeyBytes(DEFAULT_KEY2);
	}

	/**
	 * The low seven bytes of the seed, low byte first, in bytes 1 to 7; byte 0 stays 0.
	 */
	private static byte[] toKeyBytes(long key)
	{
		byte[] bytes = new byte[8];
		for (int i = 1; i < bytes.length; i++)
		{
			bytes[i] = (byte) (key & 0xFF);
			key >>= 8;
		}
		return bytes;
	}

	public final int getPatientDetailLevel()
	{
		return mPatientDetails;
	}

	/**
	 * An empty label falls back to the chosen DICOM element's text, then to the translated
	 * default.
	 */
	public final String getNationalIDLabel()
	{
		if ((mNationalIDLabel == null) || "".equals(mNationalIDLabel))
		{
			if ((mDicomNationalIDField != null) && mDicomNationalIDField.isSet())
				return mDicomNationalIDField.toString();
			return OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle").getString("National_ID");
		}
		return mNationalIDLabel;
	}

	public final boolean getDicomAutoImport()
	{
		return mDicomAutoImport;
	}

	public final boolean getDicomDeleteAfterImport()
	{
		return mDicomDeleteAfterImport;
	}

	public final DicomElementTag getDicomNationalIDField()
	{
		return mDicomNationalIDField;
	}

	public final byte[] getEncryptionKey()
	{
		return mEncryptionKey;
	}

	public final byte[] getEncryptionKey2()
	{
		return mEncryptionKey2;
	}

	public final String getAdminPanelKey()
	{
		return mAdminPanelKey;
	}

	public final double getDefaultImageResMM()
	{
		return mDefaultImageResMM;
	}

	public final boolean isResInDPI()
	{
		return mResInDPI;
	}

	public final double getDefaultHipAPOversizePercent()
	{
		return mDefaultHipAPOversizePercent;
	}

	public final double getDefaultHipMLOversizePercent()
	{
		return mDefaultHipMLOversizePercent;
	}

	public final double getDefaultKneeOversizePercent()
	{
		return mDefaultKneeOversizePercent;
	}

	public final double getDefaultShoulderOversizePercent()
	{
		return mDefaultShoulderOversizePercent;
	}

	public final double getUnspecifiedProcedureOversizePercent()
	{
		return mUnspecifiedProcedureOversizePercent;
	}

	public final int getMeasuresPrecision()
	{
		return mMeasuresPrecision;
	}

	public final String getRegistrationName()
	{
		return mRegistrationName;
	}

	public final String getRegistrationNumber()
	{
		return mRegistrationNumber;
	}

	public final int getPermittedUserCount()
	{
		return mPermittedUserCount;
	}

	public final boolean isCommitInhibited()
	{
		return mCommitInhibited;
	}

	public final String getSMTPServerAddress()
	{
		return mSMTPServerAddress;
	}

	public final String getEmailToAddress()
	{
		return mEmailToAddress;
	}

	public final String getEmailCcAddress()
	{
		return mEmailCcAddress;
	}

	public final String getEmailFromAddress()
	{
		return mEmailFromAddress;
	}
}
