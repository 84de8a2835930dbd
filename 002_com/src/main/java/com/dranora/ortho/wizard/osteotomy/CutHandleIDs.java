/*
 * Stores six integer indices into a shared Handle array that together mark one cut: tip, base,
 * center, proximal, distal and label. Its methods create, recolor, show, hit-test and blank those
 * six slots, and read five of them as a CutLocation of user points. Each index is archived under
 * its own class ID, and restoreToAction drops the cached index array so it is rebuilt from
 * restored values.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Holder for handle ID's representing cut points.
 */
public class CutHandleIDs implements DranoRaArchivable
{
    /**
     * Indices, not handles: every method reads them as positions in the caller's Handle array, so
     * that array must be long enough for all six or an ArrayIndexOutOfBoundsException follows.
     */
    private int mTip,mBase,mCenter,mProx,mDist,mLabel;
    
    /**
     * Lazy cache built by getHandles in the fixed order tip, base, center, prox, dist, label;
     * callers get the same array each time, not a copy.
     */
    private int[] mMyHandles;
    
    public CutHandleIDs(int tip, int base, int center, int prox, int dist, int label)
    {
        mTip = tip;
        mBase = base;
        mCenter = center;
        mProx = prox;
        mDist = dist;
        mLabel = label;
    }
    
    /**
     * no-arg constructor for object-archive restoration
     */
    public CutHandleIDs()
    {
    	// no op
    }
    
    public final int[] getHandles()
    {
        // Built once; later changes to the IDs are only seen after restoreToAction clears the
        // cache.
        if(mMyHandles == null)
        {
            mMyHandles = new int[] { mTip,mBase,mCenter,mProx,mDist,mLabel };
        }
        return mMyHandles;
    }
    
    public final int getTipID()
    {
        return mTip;
    }
    public final int getBaseID()
    {
        return mBase;
    }
    public final int getCenterID()
    {
        return mCenter;
    }
    public final int getProxID()
    {
        return mProx;
    }
    public final int getDistID()
    {
        return mDist;
    }
    public final int getLabelID()
    {
        return mLabel;
    }
    
    public CutLocation getCutLocations(Handle[] h)
    {
        // The label handle is not used; prox and dist become the base-proximal and base-distal
        // points of the location.
        return new CutLocation( h[mTip].getUserPoint(), 
                                h[mBase].getUserPoint(), 
                                h[mCenter].getUserPoint(), 
                                h[mProx].getUserPoint(), 
                                h[mDist].getUserPoint() );
    }
    
    public int hitHandle(Handle[] handles, int hitX, int hitY)
    {
        // Checks in the fixed order tip, base, center, prox, dist, label, so where handles overlap
        // the earlier one wins; returns the hit handle's array index, or -1 when none is hit.
        int hitHandle = -1;
        if(handles[mTip].hitMe(hitX, hitY))
        {
            hitHandle = mTip;
        }
        else if(handles[mBase].hitMe(hitX, hitY))
        {
            hitHandle = mBase;
        }
        else if(handles[mCenter].hitMe(hitX, hitY))
        {
            hitHandle = mCenter;
        }
        else if(handles[mProx].hitMe(hitX, hitY))
        {
            hitHandle = mProx;
        }
        else if(handles[mDist].hitMe(hitX, hitY))
        {
            hitHandle = mDist;
        }
        else if(handles[mLabel].hitMe(hitX, hitY))
        {
            hitHandle = mLabel;
        }

        return hitHandle;
    }
   
    /**
     * @param handles
     */
    public void dispose(Handle[] handles)
    {
        // Slots are filled with Handle.EMPTY instead of null, so later calls on these indices
        // reach the empty handle.
        handles[mTip] = Handle.EMPTY;
        handles[mBase] = Handle.EMPTY;
        handles[mCenter] = Handle.EMPTY;
        handles[mProx] = Handle.EMPTY;
        handles[mDist] = Handle.EMPTY;
        handles[mLabel] = Handle.EMPTY;
    }
    
    public void setVisible(Handle[] handles, boolean visible)
    {
        // Only tip and base follow the flag; prox, dist and label are hidden either way and center
        // is left as it is.
        handles[mTip].setVisible(visible);
        handles[mBase].setVisible(visible);
        handles[mProx].setVisible(false);
        handles[mDist].setVisible(false);
        handles[mLabel].setVisible(false);
    }
    
    public final void initialiseHandles(Handle[] handles, DrawingModel pad)
    {
        // Replaces whatever handles already sit at these indices with new ones on the given
        // drawing model.
        handles[mTip] = new Handle(pad);
        handles[mBase] = new Handle(pad);
        handles[mCenter] = new Handle(pad);
        handles[mProx] = new Handle(pad);
        handles[mDist] = new Handle(pad);
        handles[mLabel] = new Handle(pad);
        
        // specify colors
        handles[mTip].setColor(Color.RED);
        // Only tip, base and center get a color here; the setVisible call below then shows tip and
        // base.
        handles[mBase].setColor(Color.RED);
        handles[mCenter].setColor(Color.RED);
        handles[mCenter].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

        setVisible(handles, true);
    }
    
    public final void setColor(Handle[] handles, Color color)
    {
    	// Unlike initialiseHandles, all six handles are recolored, including prox, dist and label.
    	handles[mTip].setColor(color);
        handles[mBase].setColor(color);
        handles[mCenter].setColor(color);
        handles[mProx].setColor(color);
        handles[mDist].setColor(color);
        handles[mLabel].setColor(color);
    }
    
    /**
     * @return Handle Details for debugging purposes
     */
    @Override
	public String toString()
    {
        StringBuffer buff = new StringBuffer();
        buff.append(", tip=");
        buff.append(mTip);
        buff.append(", base=");
        buff.append(mBase);
        buff.append(", center=");
        buff.append(mCenter);
        buff.append(", prox=");
        buff.append(mProx);
        buff.append(", dist=");
        buff.append(mDist);
        buff.append(", label=");
        buff.append(mLabel);
        return buff.toString();
    }
    
    /**
     * The archive key and per-field class IDs tag the stored values; restoreObjectArchiveData maps
     * each value back to its field by these IDs.
     */
    final private static int OBJECT_ARCHIVE_KEY = 8060;

    private static final int CLASSID_CUT_HANDLE_IDS_TIP = 8061;
    private static final int CLASSID_CUT_HANDLE_IDS_BASE = 8062;
    private static final int CLASSID_CUT_HANDLE_IDS_CENTER = 8066;
    private static final int CLASSID_CUT_HANDLE_IDS_PROX = 8063;
    private static final int CLASSID_CUT_HANDLE_IDS_DIST = 8064;
    private static final int CLASSID_CUT_HANDLE_IDS_LABEL = 8065;

    public void restoreToAction(Object action)
    {
        // Drops the cached array so getHandles rebuilds it from the current, possibly restored,
        // IDs.
        mMyHandles = null;
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws ClassNotFoundException, IOException
    {
        save.writeComplexObject(this, OBJECT_ARCHIVE_KEY);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException
    {
        // Each value is tagged with its own class ID, so restoring does not depend on the order
        // written.
        save.writeInt(mTip, CLASSID_CUT_HANDLE_IDS_TIP);
        save.writeInt(mBase, CLASSID_CUT_HANDLE_IDS_BASE);
        save.writeInt(mCenter, CLASSID_CUT_HANDLE_IDS_CENTER);
        save.writeInt(mProx, CLASSID_CUT_HANDLE_IDS_PROX);
        save.writeInt(mDist, CLASSID_CUT_HANDLE_IDS_DIST);
        save.writeInt(mLabel, CLASSID_CUT_HANDLE_IDS_LABEL);
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException
    {
        // Called once per stored value; the switch matches the tag, so order is free, a missing
        // tag leaves that field at zero in a no-arg instance, and unknown tags are skipped.
        switch(restore.getClassID())
        {
            case CLASSID_CUT_HANDLE_IDS_TIP: mTip = restore.readInt(); break;
            case CLASSID_CUT_HANDLE_IDS_BASE: mBase = restore.readInt(); break;
            case CLASSID_CUT_HANDLE_IDS_PROX: mProx = restore.readInt(); break;
            case CLASSID_CUT_HANDLE_IDS_DIST: mDist = restore.readInt(); break;
            case CLASSID_CUT_HANDLE_IDS_LABEL: mLabel = restore.readInt(); break;
            case CLASSID_CUT_HANDLE_IDS_CENTER: mCenter = restore.readInt(); break;
            default: restore.skipObject();
        }
    }
}
