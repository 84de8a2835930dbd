package com.dranora.ortho.gui.blueman;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Activity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class represents an DranoRa user's possible selections when using the
 * Blueman interface.
 * 
 */
public class UserSelection implements MTLArchivable {


	//
	// INTERNAL MEMBERS
	//
	private Species				mSpecies;					// animal worked on
	/**
	 * Comment on the procedure field: "seekah" is the constructor's and setter's own name for the
	 * procedure argument.
	 */
	private Procedure			mProcedure;					// seekah, Knee>Replacement
	private ProcedureType		mProcedureType;				// elective, trauma, deformity
	private LifeStage			mLifeStage;					// adult, peds
	/**
	 * Laterality starts as NOT_SET, but every constructor overwrites it, so a null argument still
	 * leaves it null.
	 */
	private ProcedureLaterality	mProcedureLaterality			= ProcedureLaterality.NOT_SET;
	private BodyArea 			mBodyArea;

	/**
	 * Constructor
	 * 
	 * @param _animal
	 * @param _seekah
	 * @param _type
	 */
	public UserSelection (Species _animal, Procedure _seekah, ProcedureType _type,
	    ProcedureLaterality _leftRight, LifeStage _lifeStage, BodyArea _bodyArea ) {
		
		// Goes through the setters, so a subclass overriding a public setter also sees the initial
		// values.
		setSpecies(_animal);
		setProcedure(_seekah);
		setProcedureType(_type);
		setLifeStage(_lifeStage);
		setProcedureLaterality(_leftRight);
		setBodyArea( _bodyArea );
		
	}


	/**
	 * Constructor
	 * 
	 * @param _animal
	 * @param _lifeStage
	 */
	public UserSelection ( Species _animal, LifeStage _lifeStage ) {
		// Only species and life stage are chosen. Procedure, type, laterality and body area all
		// start as NOT_SET.
		this( _animal, Procedure.NOT_SET, ProcedureType.NOT_SET,
		      ProcedureLaterality.NOT_SET, _lifeStage, BodyArea.NOT_SET );
	}


	/**
	 * Constructor - human, nothing else selected.
	 */
	public UserSelection () {
		// The no-argument form is a human with every other choice NOT_SET, including life stage.
		this( Species.HUMAN, LifeStage.NOT_SET);
	}


	/**
	 * Getter method.
	 * 
	 * @return The selected animal.
	 */
	public Species getSpecies () {
		return mSpecies;
	}


	/**
	 * Get the selected procedure.
	 * 
	 * @return The selected study - Exam [left/right ]Knee
	 */
	public Procedure getProcedure () {
		return mProcedure;
	}


	public ProcedureLaterality getProcedureLaterality () {
		return mProcedureLaterality;
	}


	/**
	 * Get the selected Life Stage
	 */
	public LifeStage getLifeStage () {
		return mLifeStage;
	}


	/**
	 * Getter method.
	 * 
	 * @return The selected procedure type.
	 */
	public ProcedureType getProcedureType () {
		return mProcedureType;
	}


	public BodyArea getBodyArea() {
		return mBodyArea;
	}

	/**
	 * Setter method.
	 * 
	 * @param _animal The animal to be set.
	 */
	private void setSpecies ( Species _animal ) {
		mSpecies = _animal;
	}


	/**
	 * Setter method.
	 * 
	 * @param _seekah The seakh to be set.
	 */
	public void setProcedure ( Procedure _seekah ) {
		mProcedure = _seekah;
	}


	/**
	 * <code>true</code> if the type is not: NOT_SET OR not defined.
	 * 
	 * @return
	 */
	public boolean isProcedureSet () {
		return getProcedure() != Procedure.NOT_SET;
	}


	/**
	 * Setter method.
	 * 
	 * @param _type The procedure type to be set.
	 */
	public void setProcedureType ( ProcedureType _type ) {
		mProcedureType = _type;
	}


	/**
	 * Setter method.
	 * 
	 * @param _leftRight
	 */
	public void setProcedureLaterality ( ProcedureLaterality _leftRight ) {
		mProcedureLaterality = _leftRight;
	}


	/**
	 * <code>true</code> if the type is not: NOT_SET or not defined.
	 * <b>OR</b> if it's defined by the Procedure, not by the user.
	 * 
	 * @return
	 */
	public boolean isProcedureLateralitySet () {
		// An explicit side always counts as set.
		boolean result = getProcedureLaterality() != ProcedureLaterality.NOT_SET;
		if (!result) {
			// With no side chosen, a procedure whose default laterality is NOT_SET needs no side,
			// so it counts as set. With neither a procedure nor a side, the result is false.
			if (isProcedureSet()) {
				result = getProcedure().getDefaultLaterality() == ProcedureLaterality.NOT_SET;
			}
		}
		return result;
	}


	/**
	 * Setter method.
	 * 
	 * @param _lifeStage The LifeStage to be set.
	 */
	public void setLifeStage ( LifeStage _lifeStage ) {
		mLifeStage = _lifeStage;
	}

	
	/**
	 * If the user clicks on a specific part of the figure (not only ONE)
	 * then this will be called.
	 * @param _bodyArea
	 */
	public void setBodyArea( BodyArea _bodyArea ) {
		mBodyArea = _bodyArea;
	}


	/**
	 * Resets every choice except species, so the animal survives a clear.
	 */
	public void clear() {
		// reset everything.
		mProcedureType = ProcedureType.NOT_SET;
		mProcedureLaterality = ProcedureLaterality.NOT_SET;
		mProcedure = Procedure.NOT_SET;
		mBodyArea = BodyArea.NOT_SET;
		mLifeStage = LifeStage.NOT_SET;
	}


	/**
	 * After this only species and laterality are non-null. Archiving a disposed selection would
	 * dereference the null fields.
	 */
	public void dispose () {
		mProcedure = null;
		mProcedureType = null;
		mLifeStage = null;
		mProcedureLaterality = ProcedureLaterality.NOT_SET;
		mBodyArea = null;
	}


	/**
	 * Dupe time.
	 * 
	 * @return
	 */
	public UserSelection getCopy () {
		// Builds a new selection holding the same field references. Later setter calls on either
		// object do not affect the other.
		return new UserSelection (mSpecies, mProcedure, mProcedureType,
		      mProcedureLaterality, mLifeStage, mBodyArea);
	}


	@Override
	public void saveObjectArchiveData (ObjectArchiveStream save) throws IOException, ClassNotFoundException {

		// Each field is written under its own class ID, and restore switches on those same IDs, so
		// each number here must match its case below. Procedure goes out as an int archive key;
		// the rest go out as archive strings.
		save.writeInt (mProcedure.getArchiveKey(), DranoRaArchivable.PROCEDURE_KEY_ARC);
		save.writeSimpleObject (mSpecies.getArchiveString(), -200190);
		save.writeSimpleObject (mProcedureType.getArchiveString(), -200100);
		save.writeSimpleObject (mLifeStage.getArchiveString(), -200060);
		save.writeSimpleObject (mProcedureLaterality.getArchiveString(), -200090);
		save.writeSimpleObject (mBodyArea.getArchiveString(), -200010);
	}


	@Override
	public void restoreObjectArchiveData (ObjectRestoreStream restore) 
		throws OptionalDataException, ClassNotFoundException, IOException {

		// Each call reads the single entry the stream reports, so the fields may arrive in any
		// order.
		int restoreID = restore.getClassID();
		switch (restoreID) {
			case 11006:
				mProcedure = Activity.findProcedureForArchiveKey (restore.readInt());
				break;
			case -200190:
				mSpecies = Species.getSpecies (restore.readString());
				break;
			case -200100:
				mProcedureType = ProcedureType.getProcedureType(restore.readString());
				break;
			case -200060:
				mLifeStage = LifeStage.getLifeStage(restore.readString());
				break;
			case -200090:
				mProcedureLaterality = ProcedureLaterality.getProcedureLaterality(restore.readString());
				break;
			case -200010:
				mBodyArea = BodyArea.getBodyArea( restore.readString() );
				break;
			// An unrecognised ID is logged and its object skipped, so later entries can still be
			// read.
			default:
				Log.reportError ("UserSelection.restoreObjectArchiveData(), unknown Procedure (archive key:" + restoreID
				      + ").");
				restore.skipObject();
		}
	}


	/**
	 * Nothing is needed after restore; the fields are filled directly.
	 */
	@Override
	public void restoreToAction (Object _object) {
	}


}
