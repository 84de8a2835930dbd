/*
 * Declares the settings a query-retrieve data source carries, as paired getters and setters. It
 * also defines numeric codes for wildcard schemes and default query date ranges. getWildcardScheme
 * and getDefaultQuery return these codes as plain ints, so any int can be stored; the constants
 * below are the values the interface names.
 */
package com.dranora.dicomservices;

/**
 * Interface in the com.dranora.dicomservices package
 * for us to access a data source. This will then enable us
 * to use the same query-retrieve code for all different types
 * of APIs that we have behind ncase.
 *
 */

public interface OVDataSource {
	
	/**
	 * Wildcard scheme codes for setWildcardScheme, numbered 0 to 6 without gaps.
	 */
	public static final int WILDCARD_ENDS_ONLY = 0;
	public static final int WILDCARD_ALL = 1;
	public static final int WILDCARD_ALL_AND_CARAT = 2;
	public static final int WILDCARD_ALL_AND_CARAT_ALL = 3;
	public static final int WILDCARD_SURNAME_END_AND_CARAT = 4;
	public static final int WILDCARD_END_AND_CARAT = 5;
	public static final int WILDCARD_ALL_EXCEPT_START = 6;

	/**
	 * Date range codes for setDefaultQuery; each code is also the index of its label in
	 * queryRanges.
	 */
	public static final int QUERY_ALL = 0;
	public static final int QUERY_TODAY = 1;
	public static final int QUERY_LAST_TWO_DAYS = 2;
	public static final int QUERY_LAST_THREE_DAYS = 3;
	public static final int QUERY_LAST_WEEK = 4;
	public static final int QUERY_LAST_MONTH = 5;
	public static final int QUERY_LAST_THREE_MONTHS = 6;
	public static final int QUERY_LAST_SIX_MONTHS = 7;
	public static final int QUERY_LAST_YEAR = 8;
	public static final int QUERY_LAST_TWO_YEARS = 9;
	public static final int QUERY_LAST_THREE_YEARS =10;

	/**
	 * Labels in the same order as the QUERY codes, so queryRanges[QUERY_LAST_WEEK] is
	 * queryRanges[4], "LAST WEEK". The eleven entries end at index 10 for QUERY_LAST_THREE_YEARS.
	 */
	public static final String[] queryRanges = {"ALL", "TODAY", "LAST TWO DAYS", "LAST 3 DAYS",
												"LAST WEEK", "LAST MONTH",
												"LAST 3 MONTHS", "LAST 6 MONTHS", "LAST YEAR",
												"LAST 2 YEARS", "LAST 3 YEARS"};

	void setName(String s);
	void setCharset(String charset);
	String getName();
	String getCharset();
	String getType();
	void setType(String type);
	String getQueryString();
	void setQueryString(String query);
	String getDescription();
	void setDescription(String desc);
	String getGroup();
	void setGroup(String group);
	String getStoreURL();
	void setStoreURL(String storeURL);
	String getConfigFile();
	void setConfigFile(String configFile);
	int getRefreshTime();
	void setRefreshTime(int seconds);
	int getTimeout();
	void setTimeout(int seconds);
	boolean isSelected();
	void setSelected(boolean select);
	boolean isSearch();
	void setSearch(boolean search);
	String getLogin();
	void setLogin(String s);
	String getServices();
	void setServices(String services);
	boolean isProxy();
	void setProxy(boolean proxy);
	boolean isReadOnly();
	void setReadOnly(boolean readOnly);
	boolean isEditable();
	void setEditable(boolean editable);
	int getDefaultQuery();
	void setDefaultQuery(int defaultQuery);
	int getWildcardScheme();
	void setWildcardScheme(int wildcardScheme);
}
