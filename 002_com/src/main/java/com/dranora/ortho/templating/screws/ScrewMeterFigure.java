package com.dranora.ortho.templating.screws;

import com.dranora.ortho.figure.LabelFigure;
import com.dranora.ortho.figure.MeterDisplay;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A specific label that has a menu attached to display the screw property
 * dialog. This label carries a dependence on the {@link ScrewFixScrew} class.
 * In particular a meter is a form of label and label cannot be constructed
 * with a null range meter.
 * <br/>A meter figure will only accept a handle id that is not less than 0
 */
class ScrewMeterFigure extends LabelFigure {

	/**
	 * Builds a screw meter with the specified handle id and screw meter.
	 *
	 * @param pHandleID handle id
	 * @param pMeter screw meter to initialise this figure with
	 * @param pNotification the notification messenger
	 *
	 */
	ScrewMeterFigure(final int pHandleID, final MeterDisplay pMeter,
			final ScrewMeterNotification pNotification) {

		// Java requires super first, so pMeter has already been passed on before the null check.
		super(pHandleID, pMeter);

		if (pMeter == null) {
			throw new NullPointerException(
					"ScrewMeterFigure cannot be intalised "
					+ "with a null MeterDisplay.");
		}

		// Rejects a negative id; the upper bound is not checked here.
		setHandleIndex(pHandleID);

		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent pE) {
				// Reads mHandleID when the event fires, not the constructor argument, so a later
				// setHandleIndex is reported.
				pNotification.meterNotification(mHandleID);
			}
		});
	}

	/**
	 * Handle id will only accept a value that is not less than 0. Note handle
	 * ids are
	 * equivalent to their array index, so the handle id value will be
	 * tested against the specified templates handle array length
	 * (at a higher level).
	 *
	 * @param pHandleID a valid handle id index house in a VectorPad handle
	 *        array.
	 *
	 * @throws IllegalArgumentException if the id is less than zero.
	 */
	void setHandleIndex(final int pHandleID) throws IllegalArgumentException {
		if (pHandleID < 0) {
			throw new IllegalArgumentException(
					"Handle index cannot be less than 0;");
		}
		mHandleID = pHandleID;
	}

	/**
	 * Provides notification of screw property change initiated
	 * by the above figure. The notifier will provide notification of the
	 * specific screw that has caused the change.
	 *
	 * @see ScrewMeterFigure
	 */
	interface ScrewMeterNotification {
		/**
		 * The index is matched against each screw's meter handle index.
		 */
		void meterNotification(final int pMeterHandleIndex);
	}
}
