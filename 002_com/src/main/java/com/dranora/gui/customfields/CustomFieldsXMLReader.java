/*
 * Sets up the XMLReader base for custom field forms by passing it the given DTD text and the name
 * "notes" in an entity resolver, along with the resource.
 */
package com.dranora.gui.customfields;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.util.XMLReader;

public class CustomFieldsXMLReader extends XMLReader {
    public CustomFieldsXMLReader(StringBuilder dtdFileContents, RemoteResource resource) // needs the contents of a dtd file
    {
        super(new TemporaryFolderDTDEntityResolver(dtdFileContents, "notes"), resource);
    }

}
