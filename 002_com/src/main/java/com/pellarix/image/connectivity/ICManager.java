// Stand-in for the maker's server-side connectivity library (not obtainable): makes the image
// connections of a list of configurations.
package com.pellarix.image.connectivity;

import com.pellarix.common.config.Configuration;

import java.util.ArrayList;
import java.util.List;

public class ICManager
{
    private final List<ImageConnection> mConnections = new ArrayList<ImageConnection>();

    public ICManager()
    {
    }

    /** Makes a connection for each configuration that is complete; others are left out. */
    public void setUpImageConnectons(List<Configuration> configs)
    {
        mConnections.clear();
        for (Configuration config : configs)
        {
            ImageConnection connection = ImageConnection.create(config);
            if (connection != null)
            {
                mConnections.add(connection);
            }
        }
    }

    public Iterable<ImageConnection> getImageConnectons()
    {
        return mConnections;
    }
}
