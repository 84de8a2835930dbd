package com.dranora.mechanics;

import com.pellarix.archive.MTLArchivable;

import java.awt.Shape;

/**
 * Outline a rigid body moves by translation and by rotation about a center.
 */
public interface RigidBodyShape extends MTLArchivable
{
  public void updateTranslation(double tX,double tY);
  public void updateRotation(double theta,double xCenter,double yCenter);
  public Shape getOutline();
}
