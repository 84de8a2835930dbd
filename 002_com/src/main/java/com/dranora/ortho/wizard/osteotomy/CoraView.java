/*
 * Holds one CORA landmark as an index into a handle array owned by the caller, which passes it
 * into each method, plus a tip-to-base angle and an optional OsteotomyCutViewCora. Visibility,
 * figure-list and restore calls are forwarded to the cut view when one is present. Archiving
 * writes the handle index and angle, and the cut view only if set. restoreObjectArchiveData fills
 * the fields back by class ID and skips unknown entries.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.figure.FigureList;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.io.IOException;
import java.io.OptionalDataException;

public class CoraView implements DranoRaArchivable, MTLDisposable
{
    // remember this is the drawing landmark handle
    private int mHandleID;
    // but the cut view is stored separately
    private OsteotomyCutViewCora mCutView;
    private double mTipToBaseAngle;

    public CoraView(int handleID)
    {
        mHandleID = handleID;
    }

    /**
     * The -1 index must be replaced by restoreObjectArchiveData before any handle method runs; any
     * mHandles access with it throws ArrayIndexOutOfBoundsException.
     */
    public CoraView()
    { 
        mHandleID = -1; //a non valid handleIndex
    }
 
    /**
     * Disposes only the cut view and does not touch handles or figures; removeOsteotomyCutView is
     * the path that also hands the cut view the handle array and figure list.
     */
    public void dispose()
    {
        DisposeUtils.dispose(new MTLDisposable[]{mCutView});
        mCutView=null;
    }

    public final int getHandleID()
    {
        return mHandleID;
    }

    public final void setLoc(Handle[] mHandles, UPoint loc)
    {
        mHandles[mHandleID].setUserPoint(loc);
    }

    public final void setTipToBaseAngle(double tipToBaseAngle)
    {
        mTipToBaseAngle = tipToBaseAngle;
    }

    public final double getTipToBaseAngle()
    {
        return mTipToBaseAngle;
    }

    /**
     * Hiding the landmark also hides the cut view's handles, so they never show without the
     * landmark.
     */
    public void setVisible(Handle[] mHandles, boolean vis)
    {
        mHandles[mHandleID].setVisible(vis);

        // pass through to cut view
        if (mCutView != null)
        {
            mCutView.setVisible(mHandles, vis);
        }
    }

    public final boolean isVisible(Handle[] mHandles)
    {
        return mHandles[mHandleID].getVisible();
    }
 
    public boolean hitMe(Handle[] mHandles, int hitX, int hitY)
    {
        return mHandles[mHandleID].hitMe(hitX, hitY);
    }

    public final OsteotomyCutViewCora getOsteotomyCutView()
    {
        return mCutView;
    }

    public final void setOsteotomyCutView(OsteotomyCutViewCora cut,
            Handle[] handles)
    {
        mCutView = cut;
    }

    public final void removeOsteotomyCutView(Handle[] mHandles,
                                             FigureList mFigureList)
    {
        if (mCutView != null)
        {
            mCutView.dispose(mHandles,mFigureList);
            mCutView=null;
        }
    }

    /**
     * Replaces whatever handle sits at this index with a new red cross-circle handle; callers must
     * size the array to include mHandleID first.
     */
    public final void initialiseHandles(Handle[] mHandles, DrawingModel a_mPad)
    {
        mHandles[mHandleID] = new Handle(a_mPad);
        mHandles[mHandleID].setDisplayStyle(Handle.CROSS_CIRCLE_STYLE);
        mHandles[mHandleID].setColor(Color.RED);
    }

    public void setInteractive(Handle[] mHandles, boolean interactive)
    {
        mHandles[mHandleID].setInteractive(interactive);
    }

    /*
     * Archive support
     */
    public void saveObjectArchive(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        save.writeComplexObject(this, OSTEOTOMY_CORA_ARC);
    }

    public void saveObjectArchiveData(ObjectArchiveStream save)
            throws IOException, ClassNotFoundException
    {
        save.writeInt(mHandleID, OSTEOTOMY_HANDLES_ARC);
        save.writeDouble(mTipToBaseAngle,
                8022);
        // With no cut view nothing is written, so after a restore mCutView stays null and the
        // forwarding methods do nothing.
        if (mCutView != null)
        {
            save.writeComplexObject(mCutView, mCutView.getArchiveKey());
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
        // Each archived field arrives as its own entry; the class ID picks the field to fill, and
        // unrecognised entries are skipped so the stream stays aligned.
        switch (restore.getClassID())
        {
            case OSTEOTOMY_HANDLES_ARC :
                mHandleID = restore.readInt();
                break;
            case OSTEOTOMY_TIP_TO_BASE_ARC :
                mTipToBaseAngle = restore.readDouble();
                break;
            case OSTEOTOMY_CORA_CUT_VIEW_ARC :
                mCutView = restore
                        .restoreObjectReference(new OsteotomyCutViewCora());
                break;
            default :
                restore.skipObject();
        }
    }

    // passes the figure list on to the cut view
    public void setFigureList(FigureList figureList)
    {
        if (mCutView != null)
        {
            mCutView.setFigureList(figureList);
        }
    }

    // passes the restore on to the cut view
    public void restoreToAction(Object tag)
    {
        if (mCutView != null)
        {
            // This CoraView is passed as the tag, not the tag received here, so the cut view can
            // reach its owning landmark.
            mCutView.restoreToAction(this);
        }
    }
 
}
