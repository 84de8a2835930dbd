/*
 * Describes one prosthesis component by name, numeric ID, assembly name and switch-box flag,
 * archived and restored as tagged fields using DranoRaArchivable constants. Equality uses only the
 * name and the ID. The warning message is transient and not archived, but clone copies it through
 * the private constructor.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

public class ProsthesisComponent implements Cloneable, MTLArchivable, Serializable {

	private String mIdString;
	private int mID;
	private String mAssemblyName;
	private boolean mHasSwitchBox;
	/**
	 * Transient and absent from the archive tags, so it is lost on serialization or archive
	 * restore and must be set again.
	 */
	private transient String mWarningMessage;

	public ProsthesisComponent(String assemblyName, String name, int id, boolean hasSwitchBox) {

		this(assemblyName, name, id, hasSwitchBox, null);
	}

	private ProsthesisComponent(String assemblyName, String name, int id, boolean hasSwitchBox, String warningMessage)
	{
		// Also used by clone() to copy the warning message
		mAssemblyName = assemblyName;
		mIdString = name;
		mID = id;
		mHasSwitchBox = hasSwitchBox;
		mWarningMessage = warningMessage;
	}

	/**
	 * All fields other than the message keep Java defaults until restoreObjectArchiveData sets
	 * them.
	 */
	public ProsthesisComponent() {

		mWarningMessage = null;
	}

	public String inspectData(String clauseStart)
	{
        // Prefixes clauseStart; for example, "X: " gives "X: name=knee, ID=3, assem=leg".
        StringBuilder local = new StringBuilder(clauseStart);

        local.append("name=");
        local.append(mIdString);
        local.append(", ID=");
        local.append(mID);
        local.append(", assem=");
        local.append(mAssemblyName);

		return local.toString();
	}

	@Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		save.writeInt(mID, DranoRaArchivable.COMPONENT_ID_ARC);
		save.writeBoolean(mHasSwitchBox, DranoRaArchivable.COMPONENT_SWITCH_ARC);
		save.writeSimpleObject(mIdString, DranoRaArchivable.COMPONENT_NAME_ARC);
		save.writeSimpleObject(mAssemblyName, DranoRaArchivable.COMPONENT_ASSEMBLY_NAME_ARC);
	}

    @Override
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {

		// Tags not listed are skipped, so extra fields in an archive do not break the restore.
		switch (restore.getClassID()) {
			case DranoRaArchivable.COMPONENT_NAME_ARC: { mIdString = restore.readString(); break; }
			case DranoRaArchivable.COMPONENT_ID_ARC: { mID = restore.readInt(); break; }
			case DranoRaArchivable.COMPONENT_SWITCH_ARC: { mHasSwitchBox = restore.readBoolean(); break; }
			case DranoRaArchivable.COMPONENT_ASSEMBLY_NAME_ARC: { mAssemblyName = restore.readString(); break; }
			default: { restore.skipObject(); break; }
		}
	}

	@Override
	public void restoreToAction(Object action) {
	}

	@Override
	public String toString() {

		return "<Component " + mIdString + ">";
	}
	@Override
	public Object clone()
	{
		return new ProsthesisComponent(mAssemblyName, mIdString, mID, mHasSwitchBox, mWarningMessage);
	}
	@Override
	public boolean equals(Object comp) {

		// Assembly name, switch-box flag and warning are ignored, so two components with the same
		// name and ID compare equal.
		boolean match = false;

		if (comp instanceof ProsthesisComponent) {
			match = mIdString.equals(((ProsthesisComponent)comp).mIdString)
					&& mID == ((ProsthesisComponent)comp).mID;
		}
		return match;
	}

	@Override
	public int hashCode() {
		// Throws on every call, so these objects cannot be put in hash-based sets or used as map
		// keys.
		throw new UnsupportedOperationException("ProsthesisComponent does not support hash codes");
	}

	public String getIdString() {
	    
		return mIdString;
	}

	public String getAssemblyName() {

		return mAssemblyName;
	}

	public int getID() {
		return mID;
	}

	public boolean isVisibilityControllable() {
		// Visibility control is tied to having a switch box.
		return mHasSwitchBox;
	}

	public void setWarningMessage(String message) {
		mWarningMessage = message;
	}

	public String getWarningMessage() {

		return mWarningMessage;
	}
}
