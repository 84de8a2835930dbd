package com.dranora.ortho.gui.blueman;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.gui.blueman.bluemen.AdultBlueman;
import com.dranora.ortho.gui.blueman.bluemen.AdultGreenman;
import com.dranora.ortho.gui.blueman.bluemen.AdultRedman;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;
import com.dranora.ortho.gui.blueman.bluemen.ChildBlueman;
import com.dranora.ortho.gui.blueman.bluemen.ChildGreenman;
import com.dranora.ortho.gui.blueman.bluemen.ChildRedman;
import com.dranora.ortho.gui.blueman.bluemen.InfantBlueman;
import com.dranora.ortho.gui.blueman.bluemen.InfantGreenman;
import com.dranora.ortho.gui.blueman.bluemen.InfantRedman;
import com.dranora.orthovet.gui.blueman.bluemen.BlueDog;
import com.dranora.orthovet.gui.blueman.bluemen.GreenDog;
import com.dranora.orthovet.gui.blueman.bluemen.RedDog;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;

/**
*Keeps all installed bluemen and the active ones for a species and life stage filter
*/
public class BluemanList	{
	//we keep a static list of all installed bluemen
	static final Blueman[] BLUEMEN = new Blueman[12];

	static	{
		//Human
		BLUEMEN[0] = AdultBlueman.getInstance();
		BLUEMEN[1] = ChildBlueman.getInstance();
		BLUEMEN[2] = InfantBlueman.getInstance();

		//Human
		BLUEMEN[3] = AdultGreenman.getInstance();
		BLUEMEN[4] = ChildGreenman.getInstance();
		BLUEMEN[5] = InfantGreenman.getInstance();

		//Human
		BLUEMEN[6] = AdultRedman.getInstance();
		BLUEMEN[7] = ChildRedman.getInstance();
		BLUEMEN[8] = InfantRedman.getInstance();

		//Vets
		BLUEMEN[9] = BlueDog.getInstance();
		BLUEMEN[10] = GreenDog.getInstance();
		BLUEMEN[11] = RedDog.getInstance();
	}
	
	//count for a certain view all the bluemen that have shapes in it	
	public static int getBluemanCount(Species filterView, BodyArea bodyArea){
		// Counts active bluemen that match the species filter and have a hotspot shape for
		// bodyArea; ALL on either side matches any species. Life stage is not checked.
		int result =0;
		
		for(int i=0; i<BLUEMEN.length; i++){
			Blueman current = BLUEMEN[i];
			Species currentSpecies = current.getSpecies();
			if(	(filterView == Species.ALL) 	
				||(currentSpecies == Species.ALL)
				||(filterView == currentSpecies)){
				
				if(current.isActive()) {
					//hotspot area of the body area, laterality not set
					Shape shape = current.getHotspotArea(bodyArea, ProcedureLaterality.NOT_SET);
					// NO_SHAPE is compared by reference, so only that exact constant counts as no
					// shape.
					if(shape != Blueman.NO_SHAPE) {
						result++;
					}
				}
			}
		}
		return result;
	}
		
	//just the active are allowed to be displayed and selected 
	
	private ArrayList mActiveBluemen;
	
	/**
	 * Snapshot of the active bluemen that match species and life stage, kept in BLUEMEN order; ALL
	 * on either side matches anything. Active state is read here only, so later changes are not
	 * reflected.
	 */
	public BluemanList(Species	species, LifeStage lifeStage) {
		int i;
		Blueman	current;
		Species	currentSpecies;
		LifeStage	currentLifeStage;
		
		mActiveBluemen =	new ArrayList();
		
		// BLUEMEN has exactly twelve slots; adding a blueman needs a larger array as well as an
		// entry in the static block.
		for	(i = 0; i < BLUEMEN.length;	i++) {
			current =	BLUEMEN[i];
			currentSpecies = current.getSpecies();
			currentLifeStage	= current.getLifeStage();
			
			if(	((species ==	Species.ALL) ||
				(currentSpecies ==	Species.ALL)	||
				(species ==	currentSpecies)) &&	(
				(lifeStage ==	LifeStage.ALL) ||
				(currentLifeStage == LifeStage.ALL)	||
				(lifeStage ==	currentLifeStage)))	{
				if(	current.isActive())	{
					mActiveBluemen.add(current);
				}
			}
		}
	}
	
	//gets you an active blueman
	//for the species, procedure type and life stage
	public Blueman	getBlueman(Species species,	ProcedureType type,	LifeStage lifeStage) {
		Iterator list = mActiveBluemen.iterator();
		Blueman	blueman = null,	current;
		
		while (list.hasNext()) {
			current = (Blueman)list.next();
			// Exact match on all three values, with no ALL wildcard here; null when nothing
			// matches.
			if	((current.getSpecies() == species) &&
				(current.getProcedureType()	== type) &&
				(current.getLifeStage()	== lifeStage)) {
				blueman = current;
				break;
			}
		}
		return blueman;
	}
	
	//get blueman by his name
	//or by his key
	public Blueman	getBlueman(String nameOrKey) {
		Iterator list = mActiveBluemen.iterator();
		Blueman	blueman = null,	current;
		
		while (list.hasNext()) {
			current = (Blueman)list.next();
			// First active blueman whose display name or key equals the argument; null when none
			// does.
			if	((current.getDisplayName().equals(nameOrKey)) ||
				(current.getKey().equals(nameOrKey))) {
					
				blueman = current;
				break;
			}
		}
		return blueman;
	}
	
	//returns true if no blueman is active
	public boolean isEmpty() {
		return mActiveBluemen.isEmpty();
	}

	//returns the active bluemen array
	//with that the usere can ask for human or veterinary bluemen
	public Blueman[] getBluemen(Species species, ProcedureType type) {
		ArrayList bluemanList = new ArrayList();
		Blueman[] result;
		Iterator list =	mActiveBluemen.iterator();
		Blueman	blueman;
		
		while (list.hasNext()) {
			blueman = (Blueman)list.next();
			// The result is always a new array, empty when nothing matches.
			if ((Species.ALL == species)
				|| ((blueman.getSpecies() == species) && ((ProcedureType.ALL == type)
				|| (blueman.getProcedureType() == type)))) {
				bluemanList.add(blueman);
			}
		}
		result = (Blueman[])bluemanList.toArray(new Blueman[bluemanList.size()]);
		return result;
	}
	
	//return a reference to a Blueman, which	can be used as the	default
	public Blueman	getDefaultBlueman()	{
		Blueman	result;
		
		// The first entry follows BLUEMEN order, so this is the earliest installed active blueman;
		// null when the list is empty.
		if (!isEmpty())
			result = (Blueman)mActiveBluemen.get(0);
		else
			result = null;
			
		return result;
	}
	
	//clean up
	public void	clear()	{
		// Empties only this list; the static BLUEMEN array stays intact.
		mActiveBluemen.clear();
	}
}
