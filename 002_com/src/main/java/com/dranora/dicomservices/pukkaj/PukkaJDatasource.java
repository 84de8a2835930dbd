package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.OVDataSource;

import ncase.util.DataSource;

/**
 * The ncase data source seen through the OVDataSource interface, so the query-retrieve code can
 * set it up without knowing the toolkit. All properties are held by DataSource.
 */
public class PukkaJDatasource extends DataSource implements OVDataSource
{
	public PukkaJDatasource()
	{
		super();
	}
}
