/*
 * Resolves a colour through a chain: a local colour wins, else the ancestor provider is asked, and
 * a null result falls back to DEFAULT_COLOUR. Since ancestors can be other managers, the chain may
 * be many levels deep. setAncestor and setColor mark the instance as changed. A top-level
 * diagnoseTree call renders the chain only when something changed, then clears the flag, so
 * printColourTree prints each change once. A static counter gives each instance a numbered debug
 * name.
 */
package com.dranora.display.model.colour;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.util.DebugUtils;

import java.awt.Color;

/**
 * A multi-level colour class progressing towards the root colour and ending
 * at a single terminal/root colour provider.
 *
 * @see ColourProvider
 * @see ColourManager
 */
public class BasicColourManager implements ColourManager, MTLDisposable {
    /**
     * Incremented once per constructed instance, giving each name a sequence number.
     */
    private static int INSTANCE_COUNTER = 0;
    private String mName;
    private Color mExplicitColour;
    private transient ColourProvider mColourAncestor;
    /**
     * Starts true so that the first printColourTree call prints.
     */
    private boolean mDiagnosticsChanged = true;

    public BasicColourManager() {
        this(null);
    }

    public BasicColourManager(Object ownerClass) {
        int counter = INSTANCE_COUNTER++;
        if(ownerClass!=null) {
            // For an owner of class Foo with hashCode 1234 and counter 7, the name becomes
            // "Foo@1234(7)".
            String className = ownerClass.getClass().getSimpleName() + '@' + ownerClass.hashCode();
            mName = className+'('+counter+')';
        } else {
            mName = "unknown(" +counter+')';
        }
    }

    @Override
    public void dispose() {
        // With both references gone, getColor returns DEFAULT_COLOUR.
        mColourAncestor = null;
        mExplicitColour = null;
    }

    @Override
    public void printColourTree(String callerID) {
        String diag = diagnoseTree(1, true);
        if (diag != null)
            DebugUtils.println(callerID + " ColourManagerTree:\n" + diag);
    }

    @Override
    public void setAncestor(ColourProvider ancestor) {
        mColourAncestor = ancestor;
        mDiagnosticsChanged = true;
        if(DebugUtils.isSignatureActive(DranoRaDebugControl.COLOUR_MANAGER)) {
            printColourTree("BasicColourManager.setAncestor() child=" + mName + ", parent=" + ancestor);
        }
    }

    @Override
    public void setColor(Color color) {
        mExplicitColour = color;
        mDiagnosticsChanged = true;
    }

    @Override
    public Color getColor() {
        // For example, a local red wins even when an ancestor supplies blue; with no local colour
        // and an ancestor that returns null, the result is DEFAULT_COLOUR.
        Color resolvedColour = null;
        if (mExplicitColour != null) {
            resolvedColour = mExplicitColour;
        } else if (mColourAncestor != null) {
            resolvedColour = mColourAncestor.getColor();
        }
        if(resolvedColour==null)
            resolvedColour = DEFAULT_COLOUR;
        return resolvedColour;
    }

    /**
     * Returns only the local colour, or null while this instance inherits.
     */
    public Color getExplicitColor() {
        return mExplicitColour;
    }

    /** diagnostics */
    public String diagnoseTree(int level, boolean top) {
        // Only the top-level call is skipped when nothing changed; nested calls always render. A
        // change in an ancestor does not mark its children, so a child's print can be skipped even
        // though its ancestor changed.
        if(top && !mDiagnosticsChanged)
            return null;
        StringBuilder buff = new StringBuilder();
        // Three spaces of indent per level; level 1 gives three spaces.
        for(int i=0; i<level; i++) {
            buff.append("   ");
        }
        if(mColourAncestor==null)
            buff.append("ROOT: ").append(mName);
        else if(mColourAncestor instanceof BasicColourManager) {
            buff.append("BRANCH: ").append(mName).append('\n')
                .append(((BasicColourManager)mColourAncestor).diagnoseTree(level+1,false));
        } else if(mColourAncestor instanceof DisplayListItem) {
            buff.append("DisplayListItem: ").
                    append(mColourAncestor.getClass().getSimpleName()).append('@').
                    append(mColourAncestor.hashCode()).append('\n').
                    append(((DisplayListItem)mColourAncestor).diagnoseTree(level+1,false));
        } else {
            // A provider that is not a manager ends the chain and is shown one level deeper with
            // its current colour.
            buff.append("BRANCH-provider: ").append(mName).append('\n');
            for(int i=0; i<=level; i++) {
                buff.append("   ");
            }
            buff.append("ROOT-provider: ").
                    append(mColourAncestor.getClass().getSimpleName()).append('@').
                    append(mColourAncestor.hashCode()).
                    append(", colour=").append(mColourAncestor.getColor());
        }
        if(mExplicitColour!=null)
            buff.append("  EXPLICIT=").append(mExplicitColour);
        // Cleared on nested calls too, so an ancestor already shown inside a child's tree prints
        // nothing at its own next top-level call until it changes again.
        mDiagnosticsChanged = false;
        return buff.toString();
    }

    protected ColourProvider getAncestor() {
        return mColourAncestor;
    }

    @Override
    public String toString() {
        if(mName==null)
            return super.toString();
        return mName;
    }
}
