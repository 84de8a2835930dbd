// Stand-in for ncase.util.DataSource of the ncase DICOM toolkit (commercial, not obtainable): where a
// query goes. Type "dicom"/"dicom_s" with query string "dicom://host:port/calledAE/callingAE" asks a
// DICOM peer; type "File"/"Local" with "file:/path" reads the DICOM files of a folder or CD.
package ncase.util;

public class DataSource
{
	private String mName;
	private String mCharset;
	private String mType;
	private String mQueryString;
	private String mDescription;
	private String mGroup;
	private String mStoreURL;
	private String mConfigFile;
	private int mRefreshTime;
	private int mTimeout;
	private boolean mSelected;
	private boolean mSearch;
	private String mLogin;
	private String mServices = "";
	private boolean mProxy;
	private boolean mReadOnly;
	private boolean mEditable;
	private int mDefaultQuery;
	private int mWildcardScheme;

	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}

	public String getCharset()
	{
		return mCharset;
	}

	public void setCharset(String value)
	{
		mCharset = value;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String value)
	{
		mType = value;
	}

	public String getQueryString()
	{
		return mQueryString;
	}

	public void setQueryString(String value)
	{
		mQueryString = value;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public void setDescription(String value)
	{
		mDescription = value;
	}

	public String getGroup()
	{
		return mGroup;
	}

	public void setGroup(String value)
	{
		mGroup = value;
	}

	public String getStoreURL()
	{
		return mStoreURL;
	}

	public void setStoreURL(String value)
	{
		mStoreURL = value;
	}

	public String getConfigFile()
	{
		return mConfigFile;
	}

	public void setConfigFile(String value)
	{
		mConfigFile = value;
	}

	public int getRefreshTime()
	{
		return mRefreshTime;
	}

	public void setRefreshTime(int value)
	{
		mRefreshTime = value;
	}

	public int getTimeout()
	{
		return mTimeout;
	}

	public void setTimeout(int value)
	{
		mTimeout = value;
	}

	public boolean isSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean value)
	{
		mSelected = value;
	}

	public boolean isSearch()
	{
		return mSearch;
	}

	public void setSearch(boolean value)
	{
		mSearch = value;
	}

	public String getLogin()
	{
		return mLogin;
	}

	public void setLogin(String value)
	{
		mLogin = value;
	}

	public String getServices()
	{
		return mServices;
	}

	public void setServices(String value)
	{
		mServices = value;
	}

	public boolean isProxy()
	{
		return mProxy;
	}

	public void setProxy(boolean value)
	{
		mProxy = value;
	}

	public boolean isReadOnly()
	{
		return mReadOnly;
	}

	public void setReadOnly(boolean value)
	{
		mReadOnly = value;
	}

	public boolean isEditable()
	{
		return mEditable;
	}

	public void setEditable(boolean value)
	{
		mEditable = value;
	}

	public int getDefaultQuery()
	{
		return mDefaultQuery;
	}

	public void setDefaultQuery(int value)
	{
		mDefaultQuery = value;
	}

	public int getWildcardScheme()
	{
		return mWildcardScheme;
	}

	public void setWildcardScheme(int value)
	{
		mWildcardScheme = value;
	}
}
