/*
 * Holds the correctable bones of a deformity planner in insertion order and passes each request on
 * to them. Visibility, figure-list and planner updates go to every bone, while command execution,
 * hit tests and cut-view lookups stop at the first bone that answers. Boundaries, command lists
 * and cut-view sets are merged across all bones. Archiving writes each bone in turn, and restoring
 * rebuilds one bone per archived object, handing each the planner given to setParent. The nested
 * OrderedCutList sorts cuts by how far their base lies from a pivot point.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.commands.OVArgument;
import com.dranora.env.commands.OVArgumentValue;
import com.dranora.env.commands.OVCommand;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CorrectableBoneList implements DranoRaArchivable, MTLDisposable
{	
    /**
     * Bones in insertion order; this order decides which bone wins in the first-match lookups and
     * the order in which bones are archived and restored. It is set to null by dispose.
     */
    private List<CorrectableBone> mCorrectableBoneList;
    // transient parent
    private transient AbstractDeformityPlanner mParent;
    
	public CorrectableBoneList() 
	{
        mCorrectableBoneList = new ArrayList<CorrectableBone>();
	}
	
	@Override
	public void dispose() 
	{
	    // Each bone is disposed before the list is emptied and dropped; afterwards the field is
	    // null, so any further call on this object fails with a NullPointerException.
	    DisposeUtils.disposeCollection(mCorrectableBoneList);
	    DisposeUtils.clearCollection(mCorrectableBoneList);
	    mCorrectableBoneList = null;
	}
	
	/**
	 * @param deformity
	 */
	public void addCorrectableDeformity(CorrectableBone deformity)
	{
		// Duplicates are not checked, so adding the same bone twice makes it receive every
		// broadcast twice and be archived twice.
		mCorrectableBoneList.add(deformity);
	}
	
	/**
	 * 
	 * @param deformity
	 */
	public void removeCorrectableDeformity(CorrectableBone deformity)
	{
		// Removes only the first equal entry, as List.remove does; the bone itself is not disposed
		// here.
		mCorrectableBoneList.remove(deformity);
	}
	
	/**
	 * @param deformity
	 */
	public boolean containsCorrectableDeformity(CorrectableBone deformity)
	{
		return mCorrectableBoneList.contains(deformity);
	}

	/**
	 * @param parent
	 */
	public void setParent(AbstractDeformityPlanner parent)
	{
	    mParent = parent;
	}
	
    /**
     * @param vis
     */
    public void setAxisDefinersVisible(boolean vis)
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
            CorrectableBone bone = (CorrectableBone)i.next();
            bone.setAxisDefinersVisible(vis);
        }
    }
    
	/**
	 * @param command
	 * @param argument
	 * @param result
	 * 
	 * @return boolean true if this correctable deformity handles the command. 
	 */
	public boolean executeCommand(OVCommand command, OVArgument argument, OVArgumentValue result)
	{
	    // Stops at the first bone that reports handling the command, so later bones never see it;
	    // false means no bone took it.
	    boolean executed = false;
	    Iterator i = mCorrectableBoneList.iterator();
	    while(i.hasNext())
	    {
	        CorrectableBone bone = (CorrectableBone)i.next();
	        if(bone.executeCommand(command, argument, result))
	        {
	            executed = true;
	            break;
	        }
	    }
	    return executed;
	}

	
    /**
     * @param handles
     * @return total boundary of all cuts
     */
    public Boundary getBounds(Handle[] handles)
    {
    	// Union of each bone's boundary for the given handles; with no bones the result is a newly
    	// constructed Boundary with nothing added.
    	Boundary totalBoundary = new Boundary();
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
            CorrectableBone bone = (CorrectableBone)i.next();
            totalBoundary.addBoundary(bone.getBoundary(handles));
        }
        return totalBoundary;
    }

   
	/**
	 * @param handleID
	 * @return Returns the OsteotomyCutView whos handle matches the passed handle ID.
	 */
	public OsteotomyCutView getCutView(int handleID)
    {
		OsteotomyCutView hitCutView = null;
        // Asks each bone in list order which of its cut views owns the handle ID; null when none
        // does.
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	OsteotomyCutView cutView = bone.hitCutHandle(handleID);
        	if(cutView != null)
        	{
        		hitCutView = cutView;
        		break;
        	}
        }
        return hitCutView;
    }

    /**
	 * @param mHandles
	 * @param hitX
	 * @param hitY
	 * @return Returns the first CoraView found at the hit point, or null.
	 */
	public CoraView getCoraView(Handle[] mHandles, int hitX, int hitY)
    {
		CoraView foundCoraView = null;
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
			// The variable is overwritten on each pass, so when no bone reports a hit it ends as
			// the last bone's null and null is returned.
			foundCoraView = bone.getCoraView(mHandles, hitX, hitY);
        	if(foundCoraView != null)
        	{
        		break;
        	}
        }
        return foundCoraView;
    }

    /**
	 * @param mHandles
	 * @param hitX
	 * @param hitY
	 * @return Returns the OsteotomyCutView whose activeCuts contains the hit point (boundary check first).
	 */
	public OsteotomyCutView getCutView(Handle[] mHandles, int hitX, int hitY)
    {
		OsteotomyCutView hitCutView = null;
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
			// First bone in list order whose cut view contains the point wins; later bones are not
			// asked.
			OsteotomyCutView cutView = bone.getCutView(mHandles, hitX, hitY);
        	if(cutView != null)
        	{
        		hitCutView = cutView;
        		break;
        	}
        }
        return hitCutView;
    }

	
    /**
	 * @param findCutView
	 */
	public boolean containsCutView(OsteotomyCutView findCutView)
    {
        boolean contains = false;
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	// True as soon as one bone holds the view; an empty list gives false.
        	if(bone.containsCutView(findCutView))
        	{
        		contains = true;
        		break;
        	}
        }
        return contains;
    }

    /**
	 * @param handles 
	 * @param visible
	 */
	public void setVisible(Handle[] handles, boolean visible)
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	bone.setVisible(handles, visible);
        }
    }
 
	/**
	 * @param mHandles
	 * @param mFigureList
	 */
	public void resetFigures(Handle[] mHandles, FigureList mFigureList)
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	// Each bone resets its line figures against the shared handle array and figure list.
        	bone.resetLineFigures(mHandles, mFigureList);
        }
    }

	/**
	 * @param handles
	 * @param stroke
	 * 
	 * @return Boundary containing all active cuts of all correctable bones.
	 */
	public Boundary getActiveCutBounds(Handle[] handles, BasicStroke stroke)
    {
        Boundary bounds = new Boundary();
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	// Each bone adds both its active cut boundaries and its axis path built with the
        	// caller's stroke, so the area covers the axis as well as the cuts.
        	bounds.addBoundary(bone.getActiveCutBoundaries());
        	bounds.addPath(bone.getAxisPath(handles, stroke));
        }
        return bounds;
    }
	
	public OVCommand[] getCommands()
	{
	    ArrayList list = new ArrayList();
	    Iterator i = mCorrectableBoneList.iterator();
	    while(i.hasNext())
	    {
	        CorrectableBone bone = (CorrectableBone)i.next();
	        OVCommand[] boneCmds = bone.getCommands();
	        // A bone returning null adds nothing; with no commands the result is a zero-length
	        // array, never null.
	        if(boneCmds != null)
	        {
	            for(int c=0;c<boneCmds.length;c++)
	            {
	                list.add(boneCmds[c]);
	            }
	        }
	    }
	    OVCommand[] commands = new OVCommand[ list.size() ];
	    list.toArray(commands);
	    
	    return commands;
	}
	
	
	/**
	 * @param partnerWizard
	 */
	public AbstractDeformityAnimator.Cut[] getActiveCuts(AbstractDeformityPlanner partnerWizard, boolean isLeft)
    {
	    // Every cut view of every bone is resolved to positions through the partner planner's
	    // handle array and inserted in order of its base point's distance from the partner's
	    // proximal pivot point.
	    OrderedCutList cuts = new OrderedCutList( partnerWizard.getProximalPivotPoint() );
	    Iterator i = mCorrectableBoneList.iterator();
	    while(i.hasNext())
	    {
	        CorrectableBone bone = (CorrectableBone)i.next();
	        OsteotomyCutView[] cutViews = bone.getCutViews();
	        for(int cc=0;cc<cutViews.length;cc++)
	        {
	            CutHandleIDs handleIDs = cutViews[cc].getHandleIDs();
	            CutLocation cutLoc = handleIDs.getCutLocations( partnerWizard.getHandles() );
	            cuts.add( new AbstractDeformityAnimator.Cut(cutLoc, cutViews[cc]) );
	        }
	    }

	    return cuts.toArray();
    }
	
    public CorrectableBone[] getCorrectableBones()
    {
    	// A new array is filled each call, so changing it does not change the list.
    	CorrectableBone[] correctableBoneList = new CorrectableBone[ mCorrectableBoneList.size() ];
    	mCorrectableBoneList.toArray(correctableBoneList);
    	return correctableBoneList;
    }
    
    /**
     * @return the set of Cut Views
     */
    public Set<OsteotomyCutView> getCutViews()
    {
    	// A HashSet merges views that more than one bone reports as equal into one entry and does
    	// not keep list order.
    	Set<OsteotomyCutView> cutViews = new HashSet<OsteotomyCutView>();
    	Iterator<CorrectableBone> i = mCorrectableBoneList.iterator();
    	while(i.hasNext())
    	{
    		CorrectableBone bone = i.next();
    		OsteotomyCutView[] views = bone.getCutViews();
    		for(int v=0;v<views.length;v++)
    		{
    			cutViews.add(views[v]);
    		}
    	}
    	return cutViews;
    }
    
	/**
	 * @param handles
	 * @param hitX
	 * @param hitY
	 */
	public CorrectableBone getCorrectableDeformity(Handle[] handles, int hitX, int hitY)
    {
		CorrectableBone deformity = null;
        Iterator i = mCorrectableBoneList.iterator();
        while( i.hasNext() )
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	
        	// Builds the same area as getActiveCutBounds but for one bone at a time with the
        	// planner's STROKE_FACTORY stroke, returning the first bone whose area contains the
        	// point.
        	Boundary bounds = new Boundary();
            bounds.addBoundary(bone.getActiveCutBoundaries());
            bounds.addPath(bone.getAxisPath(handles, AbstractDeformityPlanner.STROKE_FACTORY));
            
            if( bounds.contains(hitX, hitY) )
            {
            	deformity = bone;
            	break;
            }
        }
        
        return deformity;
    }
	
	public CorrectableBone getSingleDeformity()
	{
		CorrectableBone deformity = null;
		// Only a list of exactly one bone yields a result; an empty list or two or more bones give
		// null.
		if(mCorrectableBoneList.size() == 1)
		{
			deformity = mCorrectableBoneList.get(0);
		}
		return deformity;
	}
	
	/**
	 * @param findCutView
	 * 
	 * @return Returns the CorrectableBone that contains the OsteotomyCutView.
	 */
	public CorrectableBone getCorrectableDeformity(OsteotomyCutView findCutView)
    {
		CorrectableBone foundCorrectableDeformity = null;
		if(foundCorrectableDeformity == null)
		{
	        Iterator i = mCorrectableBoneList.iterator();
	        while(i.hasNext())
	        {
	        	CorrectableBone bone = (CorrectableBone)i.next();
	        	OsteotomyCutView[] views = bone.getCutViews();
	        	for(int v=0;v<views.length;v++)
	        	{
	        		// Views are matched by identity, not equals; null is returned when no bone
	        		// holds the view.
	        		if( views[v] == findCutView )
	        		{
	        			foundCorrectableDeformity = bone;
	        			break;
	        		}
	        	}
	        }			
		}
		return foundCorrectableDeformity;
	}
	
	
	/**
	 * @return Active Axis containing a valid proximal Axis Point
	 */
	public AbstractDeformityPlanner.InteractiveAxis getProximalAxis()
	{
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	AbstractDeformityPlanner.InteractiveAxis[] axes = bone.getActiveAxes();
        	for(int a=0;a<axes.length;a++)
        	{
        		AbstractDeformityPlanner.InteractiveAxis proximalAxis = axes[a];
        		
        		// Returns the first active axis, across bones in list order, that has a proximal
        		// shaft axis point.
        		if(proximalAxis.isActive() && proximalAxis.getProximalShaftAxisPoint() != null)
        		{
        			return proximalAxis;
        		}
        	}
        }
        // if no valid axis is found, return the none axis.
		return AbstractDeformityPlanner.InteractiveAxis.AXIS_NONE;
	}

	/**
	 * @return Active Axis containing a valid distal Axis Point
	 */
	public AbstractDeformityPlanner.InteractiveAxis getDistalAxis()
	{
		AbstractDeformityPlanner.InteractiveAxis axis = AbstractDeformityPlanner.InteractiveAxis.AXIS_NONE;
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	AbstractDeformityPlanner.InteractiveAxis[] axes = bone.getActiveAxes();
        	for(int a=0;a<axes.length;a++)
        	{
        		AbstractDeformityPlanner.InteractiveAxis distalAxis = axes[a];
        		
        		// There is no early return here, so the scan runs to the end and the last active
        		// axis with a distal shaft axis point is returned, unlike getProximalAxis which
        		// returns the first.
        		if(distalAxis.isActive() && distalAxis.getDistalShaftAxisPoint() != null)
        		{
        			axis = distalAxis;
        		}
        	}
        }
        return axis;
	}
	
    /**
	 * @param handles
	 * @param figureList
	 */
	public void clearCorrectableDeformities(Handle[] handles, FigureList figureList)
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	// Each bone clears its own cut views against the shared handles and figure list; the
        	// bones stay in this list.
        	bone.clearCutViews(handles, figureList);
        }
    }

    
    /**
     * @param save
     * 
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
    	// Writes this list as one complex object under the bone-list archive key.
    	save.writeComplexObject(this, OSTEOTOMY_CORRECTABLE_BONE_LIST_ARC);
    }
    
    
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	// Each bone archives itself as a separate object in list order, which is the order
        	// restoreObjectArchiveData appends them back.
        	bone.saveObjectArchive(save);
        }
    }
    
    
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
    {
    	// Called once per archived child object; only bone objects are rebuilt and anything else
    	// is skipped.
    	switch( restore.getClassID() )
    	{
    	case OSTEOTOMY_CORRECTABLE_BONE_ARC: 
    	{
    		CorrectableBone bone = new CorrectableBone();
    		// The parent is set on the blank bone before it reads its data, and the reference
    		// returned by the stream is the one stored.
    		bone.setParent(mParent);
    		bone = restore.restoreObjectReference(bone);
    		mCorrectableBoneList.add(bone);
    		break;
    	}
    	default: restore.skipObject(); break;
    	}
    }

    
    /**
     * @param o
     */
    public void restoreToAction(Object o)
    {
        // Every bone finishes preRestoreToAction before any bone starts restoreToAction, so the
        // second pass can rely on the first having run on all bones.
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	bone.preRestoreToAction(o);
        }
        i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
            CorrectableBone bone = (CorrectableBone)i.next();
            bone.restoreToAction(o);
        }
    }
    
    
    /**
     * @param planner
     */
    public void reconnectToPlanner(AbstractDeformityPlanner planner)
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
        	CorrectableBone bone = (CorrectableBone)i.next();
        	// Passes the planner to each bone; this list's own mParent is not changed.
        	bone.reconnectToPlanner(planner);
        }
    }
        
    
    
    /**
     * @param figureList
     */
    public void setFigureList(FigureList figureList)
    {
        Iterator i = mCorrectableBoneList.iterator();
        while(i.hasNext())
        {
            CorrectableBone bone = (CorrectableBone)i.next();
            // Gives every bone the same figure list.
            bone.setFigureList(figureList);
        }
    }
    
    /**
     * Simple holder class to hold a list of cuts, in order from 
     * nearest to farthest from the proximal point.
     * 
     * Insertions are made in order based on the distance from the proximal point.
     */
    private static class OrderedCutList
    {
        /**
         * Kept in ascending order of each cut's base distance from mProximalPoint; add is the only
         * insertion path, so the order holds.
         */
        private ArrayList mList = null;
        private UPoint mProximalPoint;
        
        public OrderedCutList(UPoint proximalPoint)
        {
            mList = new ArrayList();
            mProximalPoint = proximalPoint;
        }

        public void add(AbstractDeformityAnimator.Cut cut)
        {
            // Linear search for the first cut strictly farther away. With distances 2, 5, 9 and a
            // new cut at 6, i=0 and i=1 fail so position becomes 2, then i=2 matches and keeps 2,
            // giving 2, 5, 6, 9. A tie goes after existing equal cuts, and an empty list or a
            // farthest cut lands at the end.
            int position = 0;
            CutLocation cutLoc = cut.getCutLocation();
            for(int i=0;i<mList.size();i++)
            {
                double distance2Cut = mProximalPoint.distance( cutLoc.mBase );
                double distance2CurrentCut = mProximalPoint.distance( ((AbstractDeformityAnimator.Cut)mList.get(i)).getCutLocation().mBase );
                
                if(distance2Cut < distance2CurrentCut) 
                {
                    position = i;
                    break;
                }
                position++;
            }
            mList.add(position, cut);
        }
        
        public void debug()
        {
            System.out.println("##################");
            for(int i=0;i<mList.size();i++)
            {
                // Prints each cut's base-proximal point, not the base point the list is sorted by.
                System.out.println("Location: " + ((AbstractDeformityAnimator.Cut)mList.get(i)).getCutLocation().mBaseProx);
            }
        }
        
        public int size()
        {
            return mList.size();
        }
        
        public AbstractDeformityAnimator.Cut[] toArray()
        {
            // A typed array is passed so the result is a Cut array rather than Object[].
            return (AbstractDeformityAnimator.Cut[])mList.toArray( new AbstractDeformityAnimator.Cut[ mList.size() ] );
        }
    }

}
