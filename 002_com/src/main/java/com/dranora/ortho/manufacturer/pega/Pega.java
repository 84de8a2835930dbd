/*
 * Builds a Manufacturer from the display-name constant, then attaches the resource bundle found by
 * appending ".ResBundle" to the package name.
 */
package com.dranora.ortho.manufacturer.pega;

import com.pellarix.common.versioning.Version;
import com.pellarix.common.versioning.VersionFactory;
import com.dranora.ortho.manufacturer.Manufacturer;

public class Pega extends Manufacturer
{
    public final static transient String MANUFACTURE_NAME = "Pega Medical";
    private static final transient Version BUILD_ADDED = VersionFactory.createVersion(850, 87);

    public Pega()
    {
        super(MANUFACTURE_NAME);
        Package x = this.getClass().getPackage();

        // getPackage may yield null; then the bundle lookup is skipped and construction finishes
        // normally after super.
        if(x != null)
        {
            String name = x.getName();
            try
            {
                // Here: com.dranora.ortho.manufacturer.pega.ResBundle.
                this.setResourceBundle(name + ".ResBundle");
            }
            catch (NoSuchMethodError e1)
            {
            }
        }
    }
}
