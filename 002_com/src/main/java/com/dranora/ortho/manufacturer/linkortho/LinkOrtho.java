package com.dranora.ortho.manufacturer.linkortho;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * {@code LinkOrtho} is a class which extends {@code Manufacturer} to get particular information
 * unique to manufacture {@code LinkOrtho}, such as the specific {@code ResourceBundle}
 * associated with {@code LinkOrtho}.
 */
public class LinkOrtho extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "Link Orthopaedics";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public LinkOrtho()
    {
        super(MANUFACTURE_NAME);
        Package p = this.getClass().getPackage();
        if(p != null)
        {
            String name = p.getName();
            try
            {
                setResourceBundle(name+".ResBundle");
            }
            catch(NoSuchMethodError ignore){}
        }
    }
}
