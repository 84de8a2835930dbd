/*
 * Implements the procedure queries by handing every filter straight to
 * Activity.getActiveProcedureList, so the answers reflect whatever procedures Activity reports as
 * active.
 */
package com.dranora.ortho.gui.blueman;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Activity;

import java.util.List;

public class BluemanOVModelAdaptor implements BluemanModel{


    /**
     * Filters by species only, passing ALL for procedure type, body area and life stage.
     */
    public List getProcedureList(Species filterForSpecies    ) {
	return getProcedureList(filterForSpecies,
				    ProcedureType.ALL,
				    BodyArea.ALL,
				    LifeStage.ALL
				    );
    }


    public List getProcedureList(Species filterSpecies,
    ProcedureType filterProcedureType,
    BodyArea filterBodyArea,
    LifeStage filterLifeStage
    ) {
	return  Activity.getActiveProcedureList
		    (filterSpecies,   filterProcedureType,   filterBodyArea,   filterLifeStage );
    }

    public boolean hasProcedure( Species filterSpecies,
    ProcedureType filterProcedureType,
    BodyArea filterBodyArea,
    LifeStage filterLifeStage) {
	// Fetches the full list only to test its size, so an empty list gives false.
	List fullProcList= getProcedureList( filterSpecies,   filterProcedureType,   filterBodyArea,   filterLifeStage );
	if (fullProcList.size()>0) {
	    return true;
	}
	else return false;
    }



}
