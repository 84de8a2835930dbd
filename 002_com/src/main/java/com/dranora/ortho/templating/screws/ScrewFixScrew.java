package com.dranora.ortho.templating.screws;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Defines a screw in the ScrewFix framework.
 */
class ScrewFixScrew
  implements DranoRaArchivable, MTLDisposable {

  /** The handle index of the head of the screw. */
  private int mHeadHandleIndex;

  /** The handle index of the tip of the screw. */
  private int mTipHandleIndex;

  /**
   * The handle index of the handle used to denote the diameter of the screw (if the user sets the
   * diameter directly on a drawn screw).
   */
  private int mMeterHandleIndex;

  /** Screw properties. */
  private ScrewFixScrewProperties mScrewProperties;

  /** The screw GUI display object. */
  private transient ScrewFixScrewDisplay mScrewDisplay;

  /**
   * Constructor.
   * <p>
   * Ensure property is not null.
   *
   * @param head
   *     Handle index of the screw head.
   * @param tip
   *     Handle index of the screw tip.
   * @param meter
   *     Handle index of the screw meter (diameter).
   * @param screwProperties
   *     The screw properties for this screw.
   * @param screwFixScrewDisplay
   *     The screw GUI display object.
   * @throws IllegalArgumentException
   *     If any handle index is < 0.
   * @throws NullPointerException
   *     If the screwProperties or the display is null.
   */
  ScrewFixScrew(final int head,
                final int tip,
                final int meter,
                final ScrewFixScrewProperties screwProperties,
                final ScrewFixScrewDisplay screwFixScrewDisplay)
    throws IllegalArgumentException, NullPointerException {
    // Null checks run before the index checks. Both reject before any field is set.
    if (screwProperties == null || screwFixScrewDisplay == null) {
      throw new NullPointerException("ScrewFixScrew constructor parameters cannot be null");
    }

    // Only negative indices are rejected here. Distinctness is left to the display in
    // setHandleIndices.
    if (head < 0 || tip < 0 || meter < 0) {
      throw new IllegalArgumentException("A Handle index cannot be less than 0");
    }

    mHeadHandleIndex = head;
    mTipHandleIndex = tip;
    mMeterHandleIndex = meter;
    mScrewProperties = screwProperties;

    // The display is assigned last. It cannot already be set here, so the once-only check in the
    // setter never throws from this constructor.
    setScrewFixScrewDisplay(screwFixScrewDisplay);
  }

  /** For Archiving purposes. */
  ScrewFixScrew() {
  }

  /**
   * Gets the handle index of the head handle.
   *
   * @return The handle index of the head of this screw, as an int.
   */
  int getHeadHandleIndex() {
    return mHeadHandleIndex;
  }

  /**
   * Gets the handle index of the tip handle.
   *
   * @return The handle index of the tip of this screw, as an int.
   */
  int getTipHandleIndex() {
    return mTipHandleIndex;
  }

  /**
   * Gets the handle index of that used to denote (and set) the screw meter (diameter).
   *
   * @return The handle index of that used to denote (and set) the screw meter (diameter).
   */
  int getMeterHandleIndex() {
    return mMeterHandleIndex;
  }

  /**
   * Sets the Handle Indices of the Screw.
   *
   * @param head  The index of the Handle to treat as the head of the screw.  This should not be set
   *              to the same value as the Tip.
   * @param tip   The index of the Handle to treat as the tip of the screw.  This should not be set
   *              to the same value as the Head.
   * @param meter The index of the Handle to treat as setting the thread width. This should not be
   *              set to the same value as either the Head or the Tip parameters.
   * @throws IllegalArgumentException If the any of the handle id's equal another handle id.
   */
  final void setHandleIndices(int head, int tip, int meter)
    throws IllegalArgumentException {
    // The display validates the indices first. If it throws, the stored indices stay unchanged.
    mScrewDisplay.setHandleIndices(head, tip, meter);
    mHeadHandleIndex = head;
    mTipHandleIndex = tip;
    mMeterHandleIndex = meter;
  }

  /**
   * Sets the ScrewFixScrewDisplay.
   *
   * @param display The display.
   * @throws NullPointerException  If null is passed as a parameter.
   * @throws IllegalStateException If the ScrewFixDisplay has already been set/
   */
  final void setScrewFixScrewDisplay(final ScrewFixScrewDisplay display)
    throws NullPointerException, IllegalStateException {
    if (display == null) {
      throw new NullPointerException("ScrewFixScrewDisplay cannot be null");
    }
    // A display can be assigned only once. The archive constructor leaves it null, so it must be
    // set before restoreToAction, which uses it.
    if (mScrewDisplay == null) {
      mScrewDisplay = display;
    } else {
      throw new IllegalStateException("ScrewFixScrewDisplay cannot be set twice!");
    }
  }

  /**
   * Gets the associated ScrewFixScrewDisplay.
   *
   * @return The associated ScrewFixScrewDisplay.
   */
  ScrewFixScrewDisplay getScrewFixScrewDisplay() {
    return mScrewDisplay;
  }

  /**
   * Gets the Screw Properties
   *
   * @return The Screw Properties.
   */
  ScrewFixScrewProperties getScrewProperties() {
    return mScrewProperties;
  }

  /** Disposes of this screw by releasing any references. */
  public void dispose() {
    // Both parts are disposed, then both references are dropped. The getters return null
    // afterwards.
    DisposeUtils.dispose(new MTLDisposable[]{
        mScrewDisplay,
        mScrewProperties
    });
    mScrewDisplay = null;
    mScrewProperties = null;
  }

  /********************************** MTLArchivable ************************************/

  @Override
  public void restoreToAction(final Object dranoraAction) {
    // Properties are restored first because the figure's type and diameter are read from them
    // afterwards. The stored indices are pushed to the display before the figure is updated.
    assert dranoraAction instanceof ScrewFixTemplate;
    mScrewProperties.restoreToAction(dranoraAction);
    mScrewDisplay.setHandleIndices(mHeadHandleIndex, mTipHandleIndex, mMeterHandleIndex);
    final ScrewFixFigure screwFigure = mScrewDisplay.getScrewFigure();
    screwFigure.setScrewType(mScrewProperties.getScrewType());
    screwFigure.setDiameter(mScrewProperties.getDiameter());
  }

  @Override
  public void saveObjectArchive(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // 5002000 is the ID this screw is written under.
    save.writeComplexObject(this, SCREWFIX_SCREW_KEY_ARC);
  }

  @Override
  public void saveObjectArchiveData(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
    // Handle Indices
    save.writeInt(mHeadHandleIndex, SCREWFIX_SCREW_HEAD_INDEX_KEY_ARC);
    // Each handle index has its own tag (5002001 to 5002003), matching a case label in
    // restoreObjectArchiveData. The properties follow as their own archived object.
    save.writeInt(mTipHandleIndex, SCREWFIX_SCREW_TIP_INDEX_KEY_ARC);
    save.writeInt(mMeterHandleIndex, SCREWFIX_SCREW_METER_INDEX_KEY_ARC);
    // The ScrewProperties
    mScrewProperties.saveObjectArchive(save);
  }

  @Override
  public void restoreObjectArchiveData(final ObjectRestoreStream restore)
    throws OptionalDataException, ClassNotFoundException, IOException {
    // This is called once per archived item. Properties are expected under 10028, and unknown IDs
    // are skipped. A field missing from the archive keeps its default, 0 or null.
    switch (restore.getClassID()) {
      case PROPERTIES_SCREWFIX_SCREW_ARC:
        mScrewProperties = restore.restoreObjectReference(new ScrewFixScrewProperties());
        break;
      case SCREWFIX_SCREW_HEAD_INDEX_KEY_ARC:
        mHeadHandleIndex = restore.readInt();
        break;
      case SCREWFIX_SCREW_TIP_INDEX_KEY_ARC:
        mTipHandleIndex = restore.readInt();
        break;
      case SCREWFIX_SCREW_METER_INDEX_KEY_ARC:
        mMeterHandleIndex = restore.readInt();
        break;
      default:
        restore.skipObject();
        break;
    }
  }

}
