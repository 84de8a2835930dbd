package com.dranora.ortho.manufacturer.landos;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * {@code Landos} is a class which extends {@code Manufacturer} to get particular information
 * unique to manufacture {@code Landos}, such as the specific {@code ResourceBundle}
 * associated with {@code Landos}.
 */
public class Landos extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "Landos";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(228, 5);

    public Landos()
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
