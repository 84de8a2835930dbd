/*
 * Declares a body outline that callers shift by an offset or rotate by an angle about a centre
 * point, read back as a Shape, and save to an archive stream.
 */
package com.dranora.mechanics;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;

import java.awt.Shape;
import java.io.IOException;

public interface RigidBodyShape extends MTLArchivable
{
  public void updateTranslation(double tX,double tY);
  public void updateRotation(double theta,double xCenter,double yCenter);
  public Shape getOutline();
  public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException;
  public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException;
}
