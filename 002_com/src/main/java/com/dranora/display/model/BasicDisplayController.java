/*
 * Keeps one displayables list and one colour provider per drawing layer, in enum-keyed maps that
 * addLayer and restore fill together. Editing, selection and input calls go only to the current
 * top layer's list. Workspace-wide operations walk every registered list through
 * getDisplayablesLists, which follows the cached supported-layer array. On restore, records arrive
 * one at a time through restoreObjectArchiveData and rebuild the maps. After that,
 * restoreToAction, postRestore1 and postRestore2 each pass over every list in that order.
 */
package com.dranora.display.model;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DisplayController;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayablesList;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.InternalDisplayablesList;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.preferences.OVPrefColourProvider;
import com.dranora.region.Region;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BasicDisplayController implements DisplayController, DranoRaArchivable {

    /**
     * EnumMap, so key iteration and the supported-layer array follow DrawingLayerID declaration
     * order rather than the order layers were added.
     */
    private Map<DrawingLayerID, InternalDisplayablesList> mDisplayablesLists;
    /**
     * Forwarding methods such as addItem and userInput need a list registered for this layer;
     * otherwise the lookup yields null and the call throws NullPointerException.
     */
    private DrawingLayerID mTopLayer = DrawingLayerID.SCALING_ID;
    /**
     * Transient cache of the map's key set; null means getSupportedLayers must rebuild it.
     */
    private transient DrawingLayerID[] mSupportedLayersList;
    private WorkspaceModel mParentModel;
    private Map<DrawingLayerID, ColourProvider> mLayerColours;

    public BasicDisplayController(WorkspaceModel parentModel) {
        super();
        mDisplayablesLists = new EnumMap<DrawingLayerID, InternalDisplayablesList>(DrawingLayerID.class);
        mLayerColours = new EnumMap<DrawingLayerID, ColourProvider>(DrawingLayerID.class);
        mParentModel = parentModel;
    }

    /**
     * Used when restoring: both maps and the parent model stay null until a list record or
     * restoreToAction supplies them.
     */
    public BasicDisplayController() {
        super();
    }
    
    @Override
    public List<Displayable> collectAllDisplayListItems() {
        List <Displayable> workingList = new ArrayList<Displayable>();
        InternalDisplayablesList allListsNow[] = getDisplayablesLists();
        for (int c=0; c < allListsNow.length; c++) {
            Iterator<Displayable> listIterator = allListsNow[c].iterator();
            while (listIterator.hasNext()) {
                workingList.add(listIterator.next());
            }
        }
        return (workingList);
    }

    @Override
    public Displayable getSelectedItem() {
        Displayable selected = null;
        DisplayablesList topList = getDisplayablesList(getTopLayer());
        if (topList != null) {
            selected = topList.getSelection();
        }
        return (selected);
    }

    @Override
    public void addItem(Displayable newItem) {
        // New items always go to the top layer's list, whatever layer the item itself reports.
        getTopDisplayList().add(newItem);
    }

    @Override
    public void removeDisplayable(Displayable displayable) {
        // The owning layer is not known here, so removal is attempted on every registered list.
        InternalDisplayablesList[] lists = getDisplayablesLists();
        for (int d = 0; d < lists.length; d++) {
            lists[d].remove(displayable);
        }
    }

    @Override
    public void removeRegion(Region rgn) {
        // Only the reduction layer is searched; a region that is not also a Displayable is
        // ignored.
        InternalDisplayablesList reduction = getDisplayablesList(DrawingLayerID.REDUCTION_ID);
        if ((reduction != null) && (rgn instanceof Displayable)) {
            reduction.remove((Displayable) rgn);
        }        
    }
    
    @Override
    public void stopIncrementalCreation() {
        getTopDisplayList().stopIncrementalCreation();
    }

    @Override
    public void rotateByKey(int direction) {
        getTopDisplayList().rotateByKey(direction);
    }

    @Override
    public void deleteSelection() {
        getTopDisplayList().deleteSelection();
    }

    @Override
    public void moveSelection(int deltaX, int deltaY) {
        getTopDisplayList().moveSelection(deltaX, deltaY);
    }

    @Override
    public DisplayablesList getTemplatingDisplayList() {
        return getDisplayablesList(DrawingLayerID.TEMPLATING_ID);
    }

    @Override
    public InternalDisplayablesList getDisplayablesList(DrawingLayerID layer) {
        return mDisplayablesLists.get(layer);
    }

    @Override
    public ColourProvider getDefaultColourProvider(DrawingLayerID layer) {
        return mLayerColours.get(layer);
    }

    @Override
    public void dispose() {
        // Lists are disposed through a copy of the map values, then both maps are cleared. Colour
        // providers are only dropped. Afterwards the maps are null, so any later call that reads
        // them throws.
        DisposeUtils.disposeMapValuesCopy(mDisplayablesLists);
        DisposeUtils.clearMap(mDisplayablesLists);
        DisposeUtils.clearMap(mLayerColours);
        mLayerColours = null;
        mDisplayablesLists = null;
        mSupportedLayersList = null;
    }
    
    /**
     * One entry per supported layer, in the same order as getSupportedLayers.
     */
    public InternalDisplayablesList[] getDisplayablesLists() {
        DrawingLayerID [] layers = getSupportedLayers();
        InternalDisplayablesList[] controllers = new InternalDisplayablesList[layers.length];
        for (int i=0; i < layers.length; i++) {
            controllers[i] = mDisplayablesLists.get(layers[i]);
        }
        return (controllers);
    }

    public void addLayer(DrawingLayerID id) {
        // Replaces any list already registered for this layer with a fresh empty one. Clearing the
        // cache makes the next getSupportedLayers include the new key.
        InternalDisplayablesList list = new BasicDisplayablesList(id, mParentModel);
        mDisplayablesLists.put(id, list);
        mSupportedLayersList = null;
        mLayerColours.put(id, new OVPrefColourProvider(id));
    }

    @Override
    public void setDefaultActionListener(final ActionListener defaultListener, final DrawingLayerID layerID, final Displayable.MeasureType measureType) {
        DisplayablesList displayablesList = getDisplayablesList(layerID);
        // The layer must be registered, or this throws NullPointerException.
        displayablesList.setDefaultActionListener(defaultListener, measureType);
    }

    @Override
    public DrawingLayerID getTopLayer() {
        return mTopLayer;
    }

    @Override
    public void toTopLayer(final DrawingLayerID topLayer) {
        // Selection is cleared on all layers only when the top layer actually changes, so choosing
        // the current layer again keeps the selection.
        if (mTopLayer != topLayer) {
            clearSelection();
            mTopLayer = topLayer;
        }
    }

    @Override
    public void userInput(int eventType, InputEvent e,  boolean viewOnly) {
        // Input reaches only the top layer; items on other layers never see it.
        DisplayablesList displayablesList = getDisplayablesList(mTopLayer);
        displayablesList.userInput(eventType, e, viewOnly);
    }

    @Override
    public Cursor checkCursor(int mouseX, int mouseY, boolean drawingMode) {
        DisplayablesList displayablesList = getDisplayablesList(mTopLayer);
        return (displayablesList.checkCursor(mouseX, mouseY,  drawingMode));
    }

    @Override
    public void clearMoved(final DrawingLayerID layerID) {
        DisplayablesList displayablesList = getDisplayablesList(layerID);
        Iterator<Displayable> c = displayablesList.iterator();
        while (c.hasNext()) {
            c.next().clearMoved();
        }
    }

    @Override
    public DrawingLayerID[] getSupportedLayers() {
        //  built lazily from the registered layers; addLayer resets it

        if (mSupportedLayersList == null) {
            // Example: after addLayer(TEMPLATING_ID) then addLayer(REDUCTION_ID), the array lists
            // them in enum declaration order. The same array instance is returned to every caller
            // until the cache is reset.
            Set<DrawingLayerID> keyset = mDisplayablesLists.keySet();
            mSupportedLayersList = new DrawingLayerID[keyset.size()];
            keyset.toArray(mSupportedLayersList);
        }

        return (mSupportedLayersList);
    }

    @Override
    public void reScale() {
        InternalDisplayablesList[] controllers = getDisplayablesLists();
        for (int c=0; c < controllers.length; c++) {
            if (controllers[c] != null) {
                controllers[c].reScale();
            }
        }
    }

    @Override
    public void updateAllMeasurements(final Displayable excludedItem) {
        InternalDisplayablesList[] controllers = getDisplayablesLists();
        for (int c=0; c < controllers.length; c++) {
            if (controllers[c] != null) {
                controllers[c].updateAllMeasurements(excludedItem);
            }
        }
    }

    @Override
    public Iterator<Displayable> getDisplayblesIterator(DrawingLayerID layerID) {

        Collection<DrawingLayerID> layers;
        // WORKSPACE_ID widens to WORKING_LAYERS, NO_LAYER_ID to every layer, and any other ID to
        // itself alone.
        if (layerID == DrawingLayerID.WORKSPACE_ID) {
            layers = DrawingLayerID.WORKING_LAYERS;
        } else if (layerID == DrawingLayerID.NO_LAYER_ID) {
            layers = EnumSet.allOf(DrawingLayerID.class);
        } else {
            layers = Collections.singleton(layerID);
        }
        Collection<Displayable> appropriateItems = new ArrayList<Displayable>();

        InternalDisplayablesList[] lists = getDisplayablesLists();

        // Every list is scanned, not just the requested layer's. An item is kept if isOnLayer
        // matches any wanted layer, and the break stops it from being added once per matching
        // layer.
        for (int i=0; i < lists.length; i++) {
            Iterator<Displayable> d = lists[i].iterator();
            while (d.hasNext()) {
                Displayable item = d.next();
                for (DrawingLayerID layer : layers) {
                    if (item.isOnLayer(layer)) {
                        appropriateItems.add(item);
                        break;
                    }
                }
            }
        }

        // Iterates over a new ArrayList, so removing through it leaves the layer lists unchanged.
        return (appropriateItems.iterator());
    }

    @Override
    public void clearSelection() {
        InternalDisplayablesList[] controllers = getDisplayablesLists();
        for (int c=0; c < controllers.length; c++) {
            controllers[c].clearSelection();
        }
    }

    @Override
    public void setFontResizeFactor(double resize) {
        InternalDisplayablesList[] controllers = getDisplayablesLists();
        for (int c=0; c < controllers.length; c++) {
            controllers[c].setFontResizeFactor(resize);
        }
    }

    @Override
    public void restoreDisplayListProperties() {

        // Each supported layer is looked up again by ID, so every supported layer is expected to
        // have a list.
        DrawingLayerID[] layers = getSupportedLayers();

        //  restore the properties of every Displayable on each supported layer
        for (int i=0; i < layers.length; i++) {
            InternalDisplayablesList controller = getDisplayablesList(layers[i]);
            Iterator<Displayable>item = controller.iterator();
            while (item.hasNext()) {
                Displayable curr = item.next();
                curr.restoreProperties();
            }
        }
    }
    
    private DisplayablesList getTopDisplayList() {
        return (getDisplayablesList(getTopLayer()));
    }

    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
        // Writes this controller under its own archive ID; the layer lists follow as nested
        // objects.
        save.writeComplexObject(this, BASIC_DISPLAY_CONTROLLER_ARC);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
        // The top layer is written first, as its archive ID rather than the enum value. Each list
        // is then written without its key, because restore reads the layer back from the list
        // itself.
        save.writeInt(mTopLayer.getArchiveID(), BASIC_DISPLAY_CONTROLLER_TOP_LAYER_ARC);
        Iterator<DrawingLayerID> i = mDisplayablesLists.keySet().iterator();
        while (i.hasNext()) {
            DrawingLayerID id = i.next();
            InternalDisplayablesList val = mDisplayablesLists.get(id);
            save.writeComplexObject(val, BASIC_DISPLAY_CONTROLLER_DISPLAYABLESLIST_ARC);
        }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
        // Each call handles one record. Class ID 4351 sets the top layer from its archive ID, 4352
        // restores one list, and any other record is skipped so reading can continue.
        int classID = restore.getClassID();
        if (classID == 4351) {
            int top = restore.readInt();
            mTopLayer = DrawingLayerID.getLayerIDFromArchiveID(top);
        } else if (classID == 4352) {
            InternalDisplayablesList list = restore.restoreObjectReference(new BasicDisplayablesList());
            DrawingLayerID layerID = list.getLayerId();

            // Maps are created on the first list record, since the no-arg constructor leaves them
            // null. Colour providers are not archived and are rebuilt from the layer ID.
            if (mDisplayablesLists == null) {
                mDisplayablesLists = new EnumMap<DrawingLayerID, InternalDisplayablesList>(DrawingLayerID.class);
                mLayerColours = new EnumMap<DrawingLayerID, ColourProvider>(DrawingLayerID.class);
            }

            mDisplayablesLists.put(layerID, list);
            mLayerColours.put(layerID, new OVPrefColourProvider(layerID));
        } else {
            restore.skipObject();
        }
    }

    @Override
    public void restoreToAction(Object o) {
        // The argument must be a WorkspaceRestoreToActionAccess, or the cast throws. The parent
        // model is set before any list is restored, and the maps must already exist, so at least
        // one list record has to have been read.
        WorkspaceRestoreToActionAccess rta = (WorkspaceRestoreToActionAccess) o;
        mParentModel = rta.getWorkspaceModel();
        Iterator<DrawingLayerID> i = mDisplayablesLists.keySet().iterator();
        while (i.hasNext()) {
            InternalDisplayablesList curr = mDisplayablesLists.get(i.next());
            curr.restoreToAction(rta);
        }
    }

    @Override
    public void postRestore1(DrawingModel model) {
        // Runs over all lists before postRestore2 starts, so every list finishes the first pass
        // before any begins the second.
        Iterator<DrawingLayerID> i = mDisplayablesLists.keySet().iterator();
        while (i.hasNext()) {
            InternalDisplayablesList curr = mDisplayablesLists.get(i.next());
            curr.postRestore1(model);
        }
    }

    @Override
    public void postRestore2(DrawingModel model) {
        Iterator<DrawingLayerID> i = mDisplayablesLists.keySet().iterator();
        while (i.hasNext()) {
            InternalDisplayablesList curr = mDisplayablesLists.get(i.next());
            curr.postRestore2(model);
        }
    }
}
