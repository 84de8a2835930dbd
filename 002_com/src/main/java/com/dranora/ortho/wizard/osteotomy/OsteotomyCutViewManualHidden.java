package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;

/**
 * A manual cut whose handles are hidden and which has no figures.
 * 
 */
public class OsteotomyCutViewManualHidden extends OsteotomyCutViewManual {
	/**
	 * Manual cut constructor.
	 */
	public OsteotomyCutViewManualHidden(int countID, TemplatingView view, CutHandleIDs handleIDs, Handle[] h, FigureList figList, XrayView xrayView) {
		super(countID, view, handleIDs, figList, xrayView);
		// Handles are hidden from the start; this cut has no figures to show them.
		setVisible(h, false);
	}

	/**
	 * Default constructor for restoring from archive.
	 */
	public OsteotomyCutViewManualHidden() {
	}

	/**
	 * Adds no properties.
	 */
	@Override
	protected void initialiseProperties() {
	}

	/**
	 * Always active, even though the cut has no figures.
	 */
	@Override
	public boolean isActive() {
		// Reports active even though makeFigures adds nothing.
		return true;
	}

	/**
	 * No figures are needed for this model.
	 */
	@Override
	protected void makeFigures(FigureList figList) {
	}

	@Override
	public int getArchiveKey() {
		return DranoRaArchivable.OSTEOTOMY_HIDDEN_CUT_VIEW_ARC;
	}
}
