// Stand-in for the maker's server-side connectivity library (not obtainable): a source of DICOM images
// (a folder of DICOM files, or a DICOM peer queried and retrieved from with the ncase stand-in on
// PixelMed), built from a Configuration.
package com.pellarix.image.connectivity;

import com.pellarix.common.config.Configuration;
import com.pellarix.common.env.MTLIdentifier;
import com.pellarix.datatag.query.Query;

import ncase.query.FolderSource;
import ncase.query.NetworkSource;
import ncase.query.QuerySource;

public class ImageConnection implements MTLIdentifier
{
    private final String mName;
    private final String mDescription;
    private final QuerySource mSource;

    ImageConnection(String name, String description, QuerySource source)
    {
        mName = name;
        mDescription = description;
        mSource = source;
    }

    /** The connection for a configuration; null when its type is unknown or it is not set up. */
    static ImageConnection create(Configuration config)
    {
        String type = config.getString("IMAGE_CONNECTION_TYPE", "");
        String name = config.getString("imageConnectionNameString", type);
        if (type.equals("FOLDER_IMAGE_CONNECTION"))
        {
            String folder = config.getString("imageConnectionFolderLocationString", null);
            return folder == null ? null : new ImageConnection(name, folder, new FolderSource(folder));
        }
        if (type.equals("PACS_IMAGE_CONNECTION"))
        {
            String host = config.getString("imageConnectionHostIPString", "localhost");
            int port = Integer.parseInt(config.getString("imageConnectionRemotePortInt", "104"));
            String remoteAE = config.getString("imageConnectionAETRemoteString", "");
            String localAE = config.getString("imageConnectionAETLocalString", "");
            int localPort = Integer.parseInt(config.getString("imageConnectionLocalPortInt", "0"));
            NetworkSource source = new NetworkSource(host, port, remoteAE, localAE, localAE, localPort);
            String inbox = config.getString("imageConnectionInboxLocationString", null);
            if (inbox != null)
            {
                source.setStorageRoot(inbox);
            }
            return new ImageConnection(name, remoteAE + "@" + host + ":" + port, source);
        }
        return null;
    }

    public String getIDName()
    {
        return mName;
    }

    public String getIDDescription()
    {
        return mDescription;
    }

    /** What queries are made from: this connection. */
    public ImageConnection getQueryable()
    {
        return this;
    }

    public Query createQuery()
    {
        return new Query();
    }

    /** Where the data comes from. */
    public QuerySource getSource()
    {
        return mSource;
    }
}
