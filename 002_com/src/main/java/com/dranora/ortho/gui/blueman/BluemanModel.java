/*
 * Declares the queries a blueman view uses to ask which procedures exist, filtered by species,
 * procedure type, body area and life stage, and whether any procedure matches at all.
 */
package com.dranora.ortho.gui.blueman;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;

import java.util.List;

public interface BluemanModel {
    public List getProcedureList(Species species);
    public List getProcedureList(Species species,
						    ProcedureType	procedureType,
						    BodyArea		bodyArea,
						    LifeStage		lifeStage);
    /**
     * true if at least one procedure is found
     */
    public boolean hasProcedure(Species species,
						    ProcedureType	procedureType,
						    BodyArea		bodyArea,
						    LifeStage		lifeStage);


}
