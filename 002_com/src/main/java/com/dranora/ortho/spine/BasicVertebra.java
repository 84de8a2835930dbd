/*
 * Holds one vertebra's name, id, fused value and the discs above and below, with plain setters and
 * getters that store any value. It archives itself as a complex object under
 * SPINEMODEL_VERTEBRA_ARC but writes only the fused value, the name and the id's archive string.
 * The discs are never archived, so a vertebra restored through the no-argument constructor has
 * both discs null until they are set.
 */
package com.dranora.ortho.spine;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.VertebraID;

import java.io.IOException;
import java.io.OptionalDataException;

public class BasicVertebra implements Vertebra {

  private String mName;
  private int mFused;
  private VertebraID mVertebraID;
  private Disc mDiscBelow;
  private Disc mDiscAbove;


  /**
   * Used when restoring; these placeholders stay for any field the archive does not hold.
   */
  public BasicVertebra() {
    this("unkown", VertebraID.NOT_SET, 100, null, null);
  }


  /**
   * Parameters come as above then below.
   */
  public BasicVertebra(String name, VertebraID vertebraID, int fusedType, Disc above, Disc below) {
    mName = name;
    mVertebraID = vertebraID;
    mFused = fusedType;
    mDiscAbove = above;
    mDiscBelow = below;
  }


  public void setName(String name) {
    mName = name;
  }


  public void setVertebraID(VertebraID vertebraID) {
    mVertebraID = vertebraID;
  }


  /**
   * Stores any value without checking; nothing here throws the declared exception.
   */
  public void setFused(int fusedType) throws IllegalArgumentException {
    mFused = fusedType;
  }


  public void setDiscAbove(Disc disc) {
    mDiscAbove = disc;
  }


  public void setDiscBelow(Disc disc) {
    mDiscBelow = disc;
  }


  public String getName() {
    return mName;
  }


  public VertebraID getVertebraID() {
    return mVertebraID;
  }


  public int getFused() {
    return mFused;
  }


  public Disc getDiscBelow() {
    return mDiscBelow;
  }


  public Disc getDiscAbove() {
    return mDiscAbove;
  }


  public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    save.writeComplexObject(this, SPINEMODEL_VERTEBRA_ARC);
  }


  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    save.writeInt(mFused, SPINEMODEL_VERTEBRA_FUSED_ARC);
    save.writeSimpleObject(mName, SPINEMODEL_VERTEBRA_NAME_ARC);
    // The id is written as its archive string under a literal tag that restoreObjectArchiveData
    // matches and turns back into a VertebraID.
    save.writeSimpleObject(mVertebraID.getArchiveString(), -200189);
  }


  public void restoreObjectArchiveData(ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    // Unrecognised class IDs are ignored, so an archive with extra fields restores without error.
    switch (restore.getClassID()) {
    case -200189:
      mVertebraID = VertebraID.getVertebraID(restore.readString());
      break;
    case SPINEMODEL_VERTEBRA_NAME_ARC:
      mName = restore.readString();
      break;
    case SPINEMODEL_VERTEBRA_FUSED_ARC:
      mFused = restore.readInt();
      break;
    default:
      break;
    }
  }


  public void restoreToAction(Object action) {
    // nothing to restore
  }

}
