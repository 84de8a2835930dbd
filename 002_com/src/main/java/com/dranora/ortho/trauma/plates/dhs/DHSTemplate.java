package com.dranora.ortho.trauma.plates.dhs;

import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.plates.dcs.DCSTemplate;

/**
 * This class represents a DHS plate; it is placed and handled as a DCS plate.
 */
public class DHSTemplate extends DCSTemplate {

    /**
     * Creates a new DHSTemplate
     *
     * @param inView the TemplatingView being presented
     * @param name   the name of the template
     * @param proto  the DHSProsthesis that contains this template
     */
    public DHSTemplate(TemplatingView inView, String name, DHSProsthesis proto) {
        super(inView, name, proto);
    }

    /**
     * Restores me from a persistent store.
     */
    public DHSTemplate() {
    }
}
