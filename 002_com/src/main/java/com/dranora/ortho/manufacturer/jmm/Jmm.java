package com.dranora.ortho.manufacturer.jmm;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

/**
 * {@code JMM} is a class which extends {@code Manufacturer} to get particular information
 * unique to manufacture {@code JMM}, such as the specific {@code ResourceBundle}
 * associated with {@code JMM}.
 */
public class Jmm extends Manufacturer
{
    public static final transient String MANUFACTURE_NAME = "JMM";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(500, 88);

    public Jmm()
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
