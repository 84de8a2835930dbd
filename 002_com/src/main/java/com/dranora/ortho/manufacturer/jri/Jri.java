package com.dranora.ortho.manufacturer.jri;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * {@code JRI} is a class which extends {@code Manufacturer} to get particular information
 * unique to manufacture {@code JRI}, such as the specific {@code ResourceBundle}
 * associated with {@code JRI}.
 */
public class Jri extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "JRI";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Jri()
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
