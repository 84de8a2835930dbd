package com.dranora.ortho.gui.editors.basicview;

import com.pellarix.common.util.validation.ParameterValidation;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;
import com.dranora.util.debug.DebugSignature;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.swing.SwingUtilities;

/**
 * Rebuilds the {@link BasicViewEditor}.
 */
final class BasicViewEditorRebuilder
{
    /** Modes of update */
    enum Mode { UPDATE_FORCED, UPDATE, REFRESH } 

    private static final DebugSignature DEBUG_SIGNATURE = DranoRaDebugControl.GUI;
    private static final String         DEBUG_INVOKE_NOW = "invokeNow  ";
    private static final String         DEBUG_INVOKE_LATER = "invokeLater";
    private static final String         DEBUG_ADD = "ObjNotAdded";
        
    /**
     * Only presence in the map matters; ConcurrentHashMap does not accept null values, so a shared
     * non-null marker is stored.
     */
    private static final Object        PLACE_HOLDER = new Object();

    /** Set of objects where we have requested a GUI refresh */
    private static final ConcurrentMap<RefresherObject, Object> sRefreshRoom =
        new ConcurrentHashMap<RefresherObject, Object>();
    
    //--------------------------------------------------------------------//    

    /**
     * Not to be instantiated.
     */
    private BasicViewEditorRebuilder()
    {
        new AssertionError(getClass().getSimpleName() + " Should not be instantiated.");
    }

    //--------------------------------------------------------------------//    

    /** Rebuild the currently active BasicViewEditor
     * 
     * @param basicViewEditor
     *            the BasicViewEditor we want to rebuild.
     * @param procedurePanelListArray
     *            the procedure panel lists we want to use
     * @param view
     *            the templating view we want to use
     * @param layerID
     *            the layer ID we want to use
     * @param mode
     *            the rebuild mode to use
     */
    static void invokeLater(
        BasicViewEditor basicViewEditor,
        BasicViewEditor.ProcedurePanelListArray procedurePanelListArray,
        TemplatingView view, DrawingLayerID layerID, Mode mode)
    {
        // Equal requests share one slot in sRefreshRoom (see equals), so this call may run nothing
        // new.
        RefresherObject refresherObject = new RefresherObject(sRefreshRoom, basicViewEditor,
            procedurePanelListArray, view, layerID, mode);
        add(refresherObject);
    } // invokeLater(BasicViewEditor, ProcedurePanelListArray, TemplatingView, DrawingLayerID, Mode)

    //--------------------------------------------------------------------//    

    /** Rebuild the currently active BasicViewEditor
     * 
     * @param basicViewEditor
     *            the BasicViewEditor we want to rebuild.
     * @param procedurePanelListArray
     *            the procedure panel lists we want to use
     * @param view
     *            the templating view we want to use
     * @param layerID
     *            the layer ID we want to use
     * @param mode
     *            the rebuild mode to use
     */
    static boolean invokeNow(
        BasicViewEditor basicViewEditor,
        BasicViewEditor.ProcedurePanelListArray procedurePanelListArray,
        TemplatingView view, DrawingLayerID layerID, Mode mode)
    {
        // This check only runs when assertions are enabled; callers must already be on the event
        // dispatch thread.
        assert SwingUtilities.isEventDispatchThread();
        // This request is never put in sRefreshRoom, so it is not deduplicated. It runs even if an
        // equal request is pending.
        RefresherObject refresherObject = new RefresherObject(sRefreshRoom, basicViewEditor,
            procedurePanelListArray, view, layerID, mode);
        refresherObject.outputDebugString(DEBUG_INVOKE_NOW);
        return refresherObject.actionNow();
    } // invokeNow(BasicViewEditor, ProcedurePanelListArray, TemplatingView, DrawingLayerID, Mode)

    //--------------------------------------------------------------------//    

    /** Add a new refresher request to the queue.
     * @param refresherObject the object to add.
     */
    private static void add(RefresherObject refresherObject)
    {
        // putIfAbsent returns null only for the first of a run of equal requests. Later equal
        // requests are dropped until that one starts, and only logged.
        if (sRefreshRoom.putIfAbsent(refresherObject, PLACE_HOLDER) == null)
        {
            refresherObject.actionInvokeLater();
        }
        else
        {
            refresherObject.outputDebugString(DEBUG_ADD);
        }
    } // add(RefresherObject)

    //--------------------------------------------------------------------//

    /**
     * Embodies the request for rebuilding the {@link BasicViewEditor}. Used
     * instead of an anonymous Runnable because we can adhere to Object.equals() between
     * RefresherObject instances. This approach allows the addition of
     * only-unique requests, as defined by equals(Object) , with less chance
     * of request being being skipped than if we were concatenating incoming
     * requests and operating on the concatenation from the previous request.
     */
    private static class RefresherObject implements Runnable
    {
        /**
         * The shared pending set, kept here so a running request can remove itself.
         */
        private final ConcurrentMap<RefresherObject, Object> mRefreshRoom;
        /** BasicViewEditor used by this object */
        private final BasicViewEditor mBasicViewEditor;
        /** ProcedurePanelListArray this object is using */
        private final BasicViewEditor.ProcedurePanelListArray mProcedurePanelListArray;
        /** The templating view this request applies to. */
        private final TemplatingView mView;
        /** The layer ID this request applies to */
        private final DrawingLayerID mLayerID;
        /** What mode we are using. */
        private final Mode mMode;
        
        /** Construct the refresher Object for the given requests.
         * 
         * @param refreshRoom the refresh room this object belongs to
         * @param basicViewEditor the basic view editor to operate on.
         * @param aProcedurePanelListArray the ProcedurePanelListArray we are going to rebuild around
         * @param aView the view that we will use
         * @param aLayerID the layer ID that will be used
         * @param aMode the mode to run this refresh
         * 
         * @throws NullPointerException if any of the objects are {@code null}
         */
        public RefresherObject(
            ConcurrentMap<RefresherObject, Object> refreshRoom,
            BasicViewEditor basicViewEditor,
            BasicViewEditor.ProcedurePanelListArray aProcedurePanelListArray,
            TemplatingView aView, DrawingLayerID aLayerID, Mode aMode)
            throws NullPointerException
        {
            ParameterValidation.checkNotNull(refreshRoom, basicViewEditor, aProcedurePanelListArray, aView, aLayerID, aMode);
            mRefreshRoom = refreshRoom;
            mBasicViewEditor = basicViewEditor;
            mProcedurePanelListArray = aProcedurePanelListArray;
            mLayerID = aLayerID;
            mView = aView;
            mMode = aMode;
        } // construct(ConcurrentMap, BasicViewEditor, ProcedurePanelListArray, TemplatingView, DrawingLayerID, Mode)

        /**
         * Return true if the supplied object is a RefresherObject and contains
         * the same request as this.
         * 
         * @param object
         *            RefresherObject to compare
         * @return true if the supplied object is an RefresherObject with an
         *         identical request to this.
         */
        public boolean equals(Object object)
        {
            // Mode is included, so a pending request absorbs only a later request of the same mode
            // for the same editor, lists, view and layer. Fields are compared by reference, not by
            // their own equals.
            boolean equals = false;
            if (object instanceof RefresherObject)
            {
                RefresherObject compareObject = (RefresherObject) object;
                equals = (this.mBasicViewEditor                == compareObject.mBasicViewEditor) &&
                (this.mProcedurePanelListArray == compareObject.mProcedurePanelListArray) &&
                (this.mView == compareObject.mView) &&
                (this.mLayerID == compareObject.mLayerID) &&
                (this.mMode == compareObject.mMode);
            }
            return equals;
        } // equals(Object)

        /**
         * Combines the hash codes of the editor, panel list array, view and
         * layer ID.
         * 
         * @return a hashCode consistent with {@link #equals(Object)}.
         */
        public int hashCode()
        {
            // Identical references give identical hashes, so equal objects always give equal sums
            // as required by the == checks in equals. Mode is left out here; equal objects still
            // hash equally.
            return mBasicViewEditor.hashCode() + mProcedurePanelListArray.hashCode() + mView.hashCode() + mLayerID.hashCode();
        } // hashCode()

        void actionInvokeLater()
        {
            // On the event dispatch thread the rebuild runs at once rather than after the events
            // already queued.
            if (SwingUtilities.isEventDispatchThread())
            {
                run();
            }
            else
            {
                SwingUtilities.invokeLater(this);
            }
        } // actionInvokeLater()

        public void run()
        {
            outputDebugString(DEBUG_INVOKE_LATER);
            actionNow();
        } // run()

        boolean actionNow()
        {
            // The entry is removed before the work starts, not after. A request arriving during
            // the rebuild is then queued again and sees the newer state. remove uses equals, so an
            // entry put by another equal instance is cleared as well.
            mRefreshRoom.remove(this);
            boolean actionedOK = true; // assume the best

            // The panel lists are brought up to date with the series' procedures before any tab
            // update reads them.
            mProcedurePanelListArray.updateContents(mView.getSeries().getProcedureList());

            switch(mMode)
            {
                case UPDATE_FORCED:
                    actionedOK = mBasicViewEditor.updateTabsForced(mBasicViewEditor.getCurrentProcedurePanelList(), mLayerID);
                    break;
                    
                case UPDATE:
                    actionedOK = mBasicViewEditor.updateTabsChecked(mBasicViewEditor.getCurrentProcedurePanelList(), mLayerID);
                    break;
                    
                case REFRESH:
                    mBasicViewEditor.refreshTab();
                    // refreshTab reports nothing, so REFRESH always counts as success.
                    actionedOK = true; // assume we did OK here.
                    break;
            } // switch
            
            // When an update fails and the view's own layer has no panels, the view is put into
            // its scaled state.
            if (!actionedOK)
            {
                if (mProcedurePanelListArray.getPanelsForLayer(mView.getLayerID()).isEmpty())
                {
                    mView.setScaledState();
                }
            }

            // Runs for every mode and outcome. invalidate then validate forces a fresh layout
            // before the repaint is requested.
            mBasicViewEditor.becomingVisible();
            mBasicViewEditor.invalidate();
            mBasicViewEditor.validate();
            mBasicViewEditor.repaint();
            
            return actionedOK;
        } // actionNow()

        /** Print out a debug string for this rebuild request.
         * @param preFix the prefix to include.
         */
        private void outputDebugString(String preFix)
        {
            // All string building is skipped unless the GUI debug signature is active.
            if (DebugUtils.isSignatureActive(DEBUG_SIGNATURE))
            {
                // Define some temporary variables here so that we don't get NPEs while trying to call toString().
                String procedure = "null";
                // The current list or its panel for this layer may be null; the title then prints
                // as "null".
                ProcedurePanelList currentProcedurePanelList = mBasicViewEditor.getCurrentProcedurePanelList();
                if (currentProcedurePanelList != null)
                {
                    ProcedurePanel panel = currentProcedurePanelList.getProcedurePanel(mLayerID);
                    if (panel != null)
                    {
                        procedure = panel.getTabTitle();
                    } // if
                } // if
                
                // The prefixes are all 11 characters wide, so columns line up, e.g.
                // "RefresherObject: invokeLater.<layer> / <view> / <title> / UPDATE [<hash>]".
                String debug = String.format("%s: %s.%s / %s / %s / %s [%s]", this.getClass().getSimpleName(), 
                    preFix, mLayerID, mView,
                    procedure, mMode, hashCode());
                DebugUtils.println(debug);
            } // if
        } // outputDebugString()
    } // class RefresherObject
} // class BasicViewEditorRebuilder
