package com.dranora.ortho.series;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.OVObservable;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCut;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutView;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

public class CutList implements MTLArchivable, MTLDisposable
{	
	/**
	 * Status values are offset by one into STATUS_TEXT, so FINISHED must stay -1 and the table
	 * order must follow these values.
	 */
	private static final int FINISHED = -1;
	public static final int STARTING = 0;
	public static final int ONLY_VIEW = 1;
	public static final int FIRST_VIEW = 2;
	public static final int SUBSEQUENT_VIEW = 3;
	
	private static final String[] STATUS_TEXT = new String[]
	{"FINISHED", "STARTING", "ONLY", "FIRST", "SUBSEQ"};
	
	// kept sorted by the cuts' natural ordering whenever cuts are added or iterated.
	private final List<OsteotomyCut> mCuts = new ArrayList<OsteotomyCut>();
	
	public transient OVObservable mObs = new OVAutoObservable(getClass());

	/**
	 * Maps a status to its label at index statusID + 1, e.g. -1 gives "FINISHED" and
	 * SUBSEQUENT_VIEW (3) gives "SUBSEQ".
	 */
	static public String getStatusText(int statusID)
	{
		if (statusID < STATUS_TEXT.length)
			return STATUS_TEXT[statusID + 1];
		return "UNKNOWN";
	}
	
	/**
	 * The observable is disposed and nulled first, which is why refreshCuts checks mObs for null;
	 * the cuts are then disposed and the list emptied.
	 */
	public void dispose()
	{
		DisposeUtils.dispose(new MTLDisposable[]{ mObs });
	    mObs = null;
		
	    DisposeUtils.disposeCollectionCopy(mCuts);
	    DisposeUtils.clearCollection(mCuts);
	}

	public void addObserver(Observer o)
	{
		// Every registration notifies all observers already registered, not just the new one.
		mObs.addObserver(o);
		mObs.notifyObservers();
	}

	public void deleteObserver(Observer o)
	{
		mObs.deleteObserver(o);
	}

	/** there may have been a change to an angle or position of one of the osteotomy cuts.
	 * All other cuts need to be told.
	 */
	public void refreshCuts()
	{
		// Only visible cuts that have views are visited, and views with no planner are skipped.
		CutList.CutViewIterator iterator = cutViewIterator();

		while (iterator.hasNext())
		{
			OsteotomyCutView cutView = iterator.nextView();
			AbstractDeformityPlanner planner = cutView.getPlanner();
			if (planner != null) planner.updateCutMeasurements();
		}

		if (mObs != null) mObs.notifyObservers();
	}

	/**
	 * @param cut the new cut to add.
	 */
	public void addCut(OsteotomyCut cut)
	{
		// Each cut shares this list's observable. Re-sorting after every add keeps mCuts in
		// natural order; the same cut can be added twice.
		cut.setObservable(mObs);
		mCuts.add(cut);
		Collections.sort(mCuts);
	}

	/**
	 * Remove a cut from the list.
	 * @param cut the cut object to remove.
	 */
	public void removeCut(OsteotomyCut cut)
	{
		// Only a cut actually in the list is disposed and triggers a refresh; removing an unknown
		// cut does nothing.
		if ( mCuts.remove(cut) )
		{
			DisposeUtils.dispose(new MTLDisposable[]{ cut });
			refreshCuts();
		}
	}

	/**
	 * @return the number of cuts in the list.
	 */
	public int size()
	{
		return mCuts.size();
	}

	/**
	 * Create a one-off iterator for the cut list.  An
	 * iterator is needed to iterate over each of the 
	 * views within each of the cuts within the list.
	 * @return an iterator customized for use with a CutList.
	 */
	public CutViewIterator cutViewIterator()
	{
		// Sorting here as well as in addCut means iteration follows the natural order at the
		// moment the iterator is created.
		Collections.sort(mCuts);
		DebugUtils.println(DranoRaDebugControl.SHOW_CUTS, "CutList.cutViewIterator() List=\n" + this);
		return new CutViewIterator(this);
	}	
	
	
//	ObjectArchiveData Implementation
	/**
	 * Save the objects to an archive
	 * @param save the archive stream to write the cuts to.
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
	throws IOException, ClassNotFoundException
	{
		Iterator<OsteotomyCut> i = mCuts.iterator();
		while (i.hasNext())
		{
			OsteotomyCut cut = i.next();
			// Class ID 8100 must match the case in restoreObjectArchiveData, or saved cuts will be
			// skipped on restore.
			save.writeComplexObject(cut, DranoRaArchivable.OSTEOTOMY_CUT_ARC);
		}
	}

	/**
	 * Restore the data from an archive.
	 * @param restore the restore engine.
	 * @throws ClassNotFoundException 
	 * @throws OptionalDataException 
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
	throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Unknown class IDs are skipped, so other objects in the archive do not stop the restore.
		// Cuts go through addCut to get the observable and keep the list sorted.
		switch ( restore.getClassID() )
		{
			case DranoRaArchivable.OSTEOTOMY_CUT_ARC:
				OsteotomyCut cut = restore.restoreObjectReference(new OsteotomyCut());
				addCut( cut );
				break;
			
			default:
				restore.skipObject();
				break;
		}
	}

	public void restoreToAction(Object source)
	{
		// Walks every cut, hidden or not, unlike the view iterator.
		Iterator<OsteotomyCut> i = mCuts.iterator();
		while (i.hasNext())
		{
			OsteotomyCut cut = i.next();
			cut.restoreToAction(source);
		}
	}
	
	/** Finds the cut to which a particular cut view should be linked to, searching
	 * the osteotomy cuts of every procedure in the current series.
	 * 
	 * @param id id of the cut to link with
	 * @param cutView The cut view to add
	 *  
	 * @return the linked cut if successful, otherwise null. 
	 */
	public static OsteotomyCut linkCutView(int id, OsteotomyCutView cutView)
	{
		// Returns the first cut in any procedure of the current series that accepts the link;
		// later cuts are not tried.
		OsteotomyCut theCut = null;
		
		ProcedureList procList = Series.getCurrentSeries().getProcedureList();
		List<ProcedureData> procedureDataList = procList.getProcedureData();
		Iterator<ProcedureData> i = procedureDataList.iterator();
		while (i.hasNext())
		{
			ProcedureData procedureData = i.next();
			Iterator<OsteotomyCut> cutI = procedureData.getOsteotomyCuts();
			while (cutI.hasNext())
			{
				OsteotomyCut cut = cutI.next();
				theCut = cut.linkCutView(id, cutView);
				if (theCut != null)
					return theCut;
			}
		}
		return null;
	}

	/** 
	 * @return an iterator over the cut list objects.
	 */
	protected Iterator<OsteotomyCut> iterator()
	{
		return mCuts.iterator();
	}

   
	public String toString()
	{
		StringBuilder buff = new StringBuilder();
		
		Iterator<OsteotomyCut> i = mCuts.iterator();
		while (i.hasNext())
		{
			buff.append('\t');
			OsteotomyCut cut = i.next();
			buff.append( cut.toString() );
			buff.append(", pos=");
			buff.append(cut.getDistanceFromProximal());
			buff.append(" views: ");
			buff.append(cut.getViewCount());
			Iterator<OsteotomyCutView> j = cut.getViews();
			while ( j.hasNext() )
			{
				OsteotomyCutView cutView = j.next();
				buff.append(cutView);
			}
			buff.append('\n');
		}
		return buff.toString();
	}


	/**
	 * Flattens the views of visible cuts that have views. Example: cut A with two views, then cut
	 * B with one, gives FIRST_VIEW, SUBSEQUENT_VIEW, ONLY_VIEW, then FINISHED.
	 */
	public static class CutViewIterator
	{
		private Iterator<OsteotomyCut> mCutIterator;
		private Iterator<OsteotomyCutView> mViewIterator;
		private int mStatus;
		private boolean mNextHasBeenCalled;
		
		private CutViewIterator(CutList cuts)
		{
			mCutIterator = cuts.iterator();
			mStatus = STARTING;
		}
		
		/**
		 * This advances the position and status as a side effect.
		 */
		public boolean hasNext()
		{
			stepToNextValidView();
			// Null only when no visible cut with views has ever been reached.
			if (mViewIterator == null) return false; // no more cuts...
			return mCutIterator.hasNext() || mViewIterator.hasNext();
		}
		
		/**
		 * After nextView this is the position of the view just returned.
		 */
		public int getViewPositionInCut()
		{
			return mStatus;
		}
		
		/**
		 * non-hidden osteotomy cut view object is guaranteed - if there is one.  test
		 * with hasNext() to make sure.
		 * 
		 * @return the next cut view object and indicate the position within the cut.
		 */
		public OsteotomyCutView nextView()
		{
			// Call hasNext first; with no views left there is nothing to return.
			stepToNextValidView();
			OsteotomyCutView view = mViewIterator.next();
			// Lets the next step mark further views of the same cut as SUBSEQUENT_VIEW.
			mNextHasBeenCalled = true;
			DebugUtils.println(DranoRaDebugControl.SHOW_CUTS, "CutList.CutViewIterator.next() returns " + view + ", status=" + getStatusText(mStatus));
			return view;
		}

		protected void remove()
		{
			// Does nothing until a cut with views has been reached.
			if (mViewIterator != null) mViewIterator.remove();
		}

		/**
		 * Advances to the views of the next visible cut that has views once the
		 * current cut's views are used up, and updates the position status.
		 */
		private void stepToNextValidView()
		{
			if (mViewIterator == null || ! mViewIterator.hasNext())
			{
				while (mCutIterator.hasNext())
				{
					OsteotomyCut currCut = mCutIterator.next();
					if (currCut.isVisible() && currCut.getViewCount() > 0)
					{
						mViewIterator = currCut.getViews();
						mStatus = (currCut.getViewCount() == 1) ? ONLY_VIEW : FIRST_VIEW;
						break;
					}
				}
				// Reset on every cut change so the first view of the new cut keeps FIRST_VIEW or
				// ONLY_VIEW.
				mNextHasBeenCalled = false;
			}
			else if (mNextHasBeenCalled)
			{
				mStatus = SUBSEQUENT_VIEW;
			}
			if (mViewIterator == null || ! mViewIterator.hasNext()) mStatus = FINISHED;
		}
	}
	
	
//  Remove the select of the cut from all other views.
	/**
	 * @param selectedCutView the cut view to select, or null to deselect all views.
	 */
	public void setSelectedCut(OsteotomyCutView selectedCutView)
	{
		Iterator<OsteotomyCut> i = mCuts.iterator();

		while (i.hasNext())
		{
			OsteotomyCut cut = i.next();
			Iterator<OsteotomyCutView> j = cut.getViews();

			while ( j.hasNext() )
			{
				OsteotomyCutView cutView = j.next();
				if (selectedCutView != null)
				{
					//NOTE:  identity comparison ("==") rather than equals
					cutView.setViewSelected(selectedCutView == cutView || selectedCutView == cutView.getAssociateOsteotomyCutView());
				}
				else
				{
					cutView.setViewSelected(false);
				}
			}
		}
		// Hidden cuts have their selection changed too, before observers are notified.
		refreshCuts();
	}
}
