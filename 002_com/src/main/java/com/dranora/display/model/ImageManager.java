/*
 * Declares what a model must offer to hold its regions and an X-ray: adding, removing, finding by
 * id, listing and reordering regions. Archiving and disposal come from the two extended
 * interfaces.
 */
package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.series.XRay;
import com.dranora.region.Region;

import java.util.List;

/**
 * Minimal support for images stored in the model.
 */
public interface ImageManager extends DranoRaArchivable, MTLDisposable {

    public abstract void addRegion(Region r);

    public abstract void removeRegion(Region r);

    public abstract Region findRegionByID(int id);

    public abstract List<Region> getRegions();

    public abstract void changeRegionDisplayOrder(Region reg, DisplayOrder displayOrder);

    public abstract void addXRay(XRay xray);

    /**
     * Returns a single XRay, while addXRay can be called more than once; how repeated adds combine
     * is left to each implementation.
     */
    public abstract XRay getXRay();
}
