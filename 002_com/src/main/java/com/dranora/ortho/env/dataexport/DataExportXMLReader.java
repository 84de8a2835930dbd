package com.dranora.ortho.env.dataexport;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.XMLReader;

/**
 * Extends XMLReader and sets up the entity resolver to use the dataexport.dtd
 *
 */
public class DataExportXMLReader extends XMLReader
{
	/**
	 * Creates a new <code>DataExportXMLReader.java</code>
	 * 
	 * @param dtdFileContents the contents of the dtd file
	 * @param path the path to the xml file
	 */
	public DataExportXMLReader( StringBuilder dtdFileContents, RemoteResource path )
	{
		// The DTD comes from the supplied contents under the name dataexport, not from the XML
		// file's location.
		super( new XMLReader.TemporaryFolderDTDEntityResolver( dtdFileContents, "dataexport" ), path );
	}
}
