/*
 * Keeps one prosthesis panel for each prosthesis in the procedure data, laid out in a vertical
 * flow container and refreshed from the templating view. updateProsthesisPanels matches the panel
 * list to the prosthesis list. It disposes stale panels, builds missing ones, and re-adds all of
 * them in type-priority order when the set has changed. Measurement changes arrive through the
 * Observer callback and refresh the size fields, while visibility, enable and recommendation calls
 * are passed on to every panel. dispose must be the last call, because it nulls the panel list,
 * the view and the container.
 */
package com.dranora.ortho.gui.editors.basicview.templating;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.dranora.env.typelists.Colour;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.env.ActionSet;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisList;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisProperties;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;

import java.awt.Container;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

public class ProsthesisSelectorManager implements Observer, MTLDisposable
{
	private TemplatingView mView                    = null;
	private List<ProsthesisPanel> mPanels           = new ArrayList<ProsthesisPanel>();
	private MTLVerticalFlowPanel mContainer         = null;
	private JPanel mOutputPanel                     = new JPanel();

	private ProcedureData mProcedureData            = null;
	private static final ProsthesisPanelComparator PANEL_ORDERER = new ProsthesisPanelComparator();

	/**
	 * True when the lists are not editable: it is the negation of enableLists, and it is inverted
	 * again when panels are built.
	 */
	private final boolean mReadOnly;

	public ProsthesisSelectorManager(final MTLVerticalFlowPanel container, final TemplatingView view, final ProcedureData procedureData, final boolean enableLists)
	{
		mContainer  = container;
		mProcedureData = procedureData;
		mView       = view;
		// Registers for measurement changes before any panel exists. dispose removes this
		// registration, so the two must stay paired or the measurements keep a reference to a
		// disposed manager.
		mView.getSeries().getMeasurements().addObserver(this);
		mReadOnly = !enableLists; // enableLists is for R/W mode.

		// Builds the first panels, so the container, view and procedure data must already be
		// assigned.
		initComponents();
	}

	public ProcedureLaterality getProcedureLaterality()
	{ return mProcedureData.getProcedureLaterality(); }

	public ProcedureData getProcedureData()
	{ return mProcedureData; }

	public void swapProsthesis(Prosthesis newProsthesis, Prosthesis oldProsthesis)
	{
		// The colour is read before the old prosthesis leaves the procedure data, then given to
		// the new one so its drawn colour stays the same.
		final Colour colour = oldProsthesis.getColour();        // Update subject's prostheses list.
		final ProcedureData ps = getProcedureData();
		ps.removeProsthesis(oldProsthesis);
		ps.addProsthesis(newProsthesis);

		newProsthesis.getProperties().setEntry(ProsthesisProperties.ENTRY_KEY_COLOR, colour); // set its colour

		// Every view in the series is redrawn, not just this manager's view, since they all show
		// the changed procedure data.
		for (TemplatingView view : mView.getSeries().getViewList().getViews())
		{
			view.updateDisplay(true);
		}

		ActionSet.ToTemplatingAction
				.selectRecomendationsAndAlign(mView.getSeries().getViewList().getViews());
	}

/*
 * MTLDisposable implementation
 */
	public void dispose()
	{
		// After this, any further call on the manager fails on the nulled panel list or view.
		mView.getSeries().getMeasurements().deleteObserver(this);
		DisposeUtils.removeAll(new Container[]{mOutputPanel});
		mOutputPanel = null;
		mProcedureData = null;

		if (mPanels != null)
		{
			for (ProsthesisPanel panel : mPanels)
			{
				mContainer.remove(panel);
				panel.dispose();
			}
			mPanels = null;
		}
		mView = null;
		mContainer = null;
	}

	public void becomingInvisible()
	{
		for (ProsthesisPanel panel : mPanels)
		{ panel.becomingInvisible(); }
	}

	public void becomingVisible()
	{
		updateFromView();
	}

	public void updateSelections()
	{
		updateFromView();
	}

	public void selectAllRecommendations(boolean override)
	{ setRecommendations(override, mPanels); }

	/**
	 * Only panelsToRecommend get new selections, but every panel is muted, so panels outside the
	 * subset don't react to events from those inside it.
	 */
	private void setRecommendations(boolean override, Collection<ProsthesisPanel> panelsToRecommend)
	{
		try
		{
			for (ProsthesisPanel panel : mPanels)
			{ panel.inhibitGuiUpdates(true); } // Stop them all firing events during this change.

			for (ProsthesisPanel prosPanel:panelsToRecommend)
			{ prosPanel.selectAllRecommendations(override); }
		}
		finally
		{
			// Runs even if a selection throws, so panels are never left muted. The view displays
			// are then refreshed once for the whole batch.
			for (ProsthesisPanel panel : mPanels)
			{ panel.inhibitGuiUpdates(false); }
			mView.getSeries().updateViewDisplays();
		}
		for (ProsthesisPanel prosPanel : panelsToRecommend)
		{ prosPanel.selectAllRecommendations(override); }
	}

	public void updateFromView()
	{
		for (ProsthesisPanel panel : mPanels)
		{
			// Each panel is woken first, refreshed from template selections and then measurements,
			// and has its warning updated last, after both inputs.
			panel.becomingVisible();
			panel.updateFromTemplateSelections();
			panel.updateFromMeasurements();
			panel.updateWarningMessage();
		}
	}

	/**
	 * Called by the measurements observable registered in the constructor; only size data is
	 * refreshed, not selections.
	 */
	public void update(final Observable observable, final Object arg) // If a measurement is changed, then update the /size combos/.
	{
		for (ProsthesisPanel panel : mPanels)
		{ panel.updateFromMeasurements(); }
	}

	public void updateProsthesisPanels()
	{
		// With a null list no panels are added or removed, but existing ones are still resized and
		// the container is still revalidated.
		ProsthesisList prosthesisList = mProcedureData.getProsthesisList();
		boolean  reorderOfPanelRequired = false;

		if (prosthesisList != null)
		{

/*
 * Remove obsolete panels
 */
			for (Iterator<ProsthesisPanel> i = mPanels.iterator(); i.hasNext(); )
			{
				final ProsthesisPanel prosPanel  = i.next();
				final Prosthesis panelProsthesis = prosPanel.getProsthesis();

				// A panel whose prosthesis is null or no longer listed is dropped from the list
				// and the container, then disposed.
				if ((panelProsthesis  == null) || (prosthesisList.contains(panelProsthesis) == false))
				{   // Remove from panels list...
					i.remove();                             // delete from panels list.
					mContainer.remove(prosPanel);           // remove from GUI container.
					prosPanel.dispose();                    // tell listeners we're going away.
					reorderOfPanelRequired = true;          // and remember resort required due to diff. sets.
				}
			}

/*
 * Build any of the panels needed that are missing
 */
			for (Iterator<Prosthesis> list = prosthesisList.iterator(); list.hasNext(); )
			{
				boolean found = false;

				Prosthesis prosthesis  = list.next();

				// Matching is by reference, so a distinct prosthesis object that is equal to a
				// shown one still gets its own panel.
				for (Iterator<ProsthesisPanel> panels = mPanels.iterator(); panels.hasNext(); )
				{
					ProsthesisPanel prosPanel = panels.next();
					if (prosthesis == prosPanel.getProsthesis())
					{ found = true; break; }
				}

				if  (!found)
				{ // Add all the /new/ panels.

					// A null panel leaves the prosthesis without one; it is tried again on the
					// next call because it still won't be found.
					ProsthesisPanel prosPanel = prosthesis.makeProsthesisPanel(mView, !mReadOnly);
					if (prosPanel != null)
					{
						prosthesis.storeFieldNames(prosPanel);
						mPanels.add(prosPanel);
						mContainer.remove(prosPanel);
						prosPanel.setListener(this);
						reorderOfPanelRequired = true;
					}
				}
			}
		}

		// Panels are re-added in sorted order only when the set changed. For example, adding a
		// panel whose type ranks first puts it at the top.
		if (reorderOfPanelRequired) // resort only if we have to because of the different sets.
		{
			Collections.sort(mPanels, PANEL_ORDERER);

			for (Iterator<ProsthesisPanel> i = mPanels.iterator(); i.hasNext(); )
			{
				final ProsthesisPanel panel = i.next();
				mContainer.add(panel);
			}
		}

		// Sizes are recalculated on every call, even when nothing was added or removed.
		for (ProsthesisPanel panel : mPanels)
		{ panel.recalculateSize(); }

		if (mContainer != null)
		{
			mContainer.revalidate();
			mContainer.setVisible(true);
		}
	}

	public void setEnabled(boolean enabled)
	{
		for (ProsthesisPanel panel : mPanels)
		{ panel.setEnabled(enabled); }
	}

	private void initComponents()
	{
		updateProsthesisPanels();
		mContainer.revalidate();
	}

	/**
	 * Orders panels by the priority of their prosthesis type, then by hash code. Two panels of the
	 * same type with hashes 10 and 42 therefore sort with the 10 panel first. Panels with a null
	 * prosthesis are removed before sorting, so getProsthesis is non-null here.
	 */
	public static class ProsthesisPanelComparator implements Comparator<ProsthesisPanel>, Serializable
	{
		private ProsthesisType.PriorityComparator PROSTHESISTYPE_COMPARITOR_THEFT = new ProsthesisType.PriorityComparator();

		public int compare(ProsthesisPanel p1, ProsthesisPanel p2)
		{
			int  comparison = PROSTHESISTYPE_COMPARITOR_THEFT.compare(p1.getProsthesis().getProsthesisType(), p2.getProsthesis().getProsthesisType());

			if (comparison == 0)
			{ comparison = Integer.compare(p1.hashCode(), p2.hashCode()); } // Tie-break on hash code when types are equal.

			return comparison;
		}
	}

}
