package com.dranora.display.model;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorerAccess;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.display.api.InternalDisplayablesList;
import com.dranora.display.api.PotentialDisplayableCreator;
import com.dranora.display.model.colour.ColourProvider;
import com.dranora.env.typelists.DisplayOrder;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemPropertiesDialog;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.figure.MeterDisplay;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.gui.ItemDoubleClickListener;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.overlay.AnatomicMarker;
import com.dranora.ortho.overlay.AutoMarkerMeasure;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.ClinicalUseMarker;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.DisplayListItemRestorerAccess;
import com.dranora.ortho.overlay.MeterActionListener;
import com.dranora.ortho.toolbar.buttons.displaylistitem.QuickScaleSettings;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.region.Region;
import com.dranora.util.DebugUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * This class is the core DranoRa class for managing the GUI component called the Display List.
 * It is responsible for dealing with displayable items added to it and for all of the user
 * interaction (via UserInputStateMachine) associated with them.
 */

class BasicDisplayablesList
    implements InternalDisplayablesList, DranoRaArchivable {
  /**
   * layerID must not be null, since its default tip becomes the tool tip. model may be null.
   */
  public BasicDisplayablesList(final DrawingLayerID layerID, final WorkspaceModel model) {
    mLayerID = layerID;
    mContents = new ArrayList<Displayable>();
    mItemDoubleClickListenerList = new ArrayList<ItemDoubleClickListener>();
    mActionListenerMap = new HashMap<Displayable.MeasureType, ActionListener>();

    mModel = model;
    // null can be passed as a model during application initialization
    mStateMachine = new UserInputStateMachine(model, this);
    mMeasurementToolTip = layerID.getDefaultTip();
  }

  /**
   * Dummy constructor for restoring from external source.
   */
  public BasicDisplayablesList() {
    // This form leaves model, state machine and layer unset. Restoring archive data sets the layer
    // and tool tip, and restoreToAction sets the rest.
    mContents = new ArrayList<Displayable>();
    mItemDoubleClickListenerList = new ArrayList<ItemDoubleClickListener>();
    mActionListenerMap = new HashMap<Displayable.MeasureType, ActionListener>();

    mDisplayableRestorerAccess = new DisplayListItemRestorerAccess();
  }

  /**
   * Construct a string describing this object and all of the displayables it contains.
   *
   * @param clauseStart the prefix String for this (and all sub fields) object's string representation.
   * @return A string describing this object's current state.
   */
  public String inspectData(final String clauseStart) {
    // Requires a model; on a list without one, mModel.toString() throws NullPointerException.
    final StringBuffer local = new StringBuffer(clauseStart);
    local.append("pad=");
    local.append(mModel.toString());

    Displayable curr;
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      curr = i.next();
      // DisplayListItems describe themselves with a deeper indent; other items fall back to
      // toString().
      if (curr instanceof DisplayListItem) {
        local.append(((DisplayListItem) curr).inspectData(clauseStart + "  "));
      }
      else {
        local.append(clauseStart);
        local.append("  ");
        local.append(curr);
      }
    }
    return local.toString();
  }

  /**
   * This Method is called to have the contents output their important fields as keys.
   */
  public void dumpKeys(final StringBuffer buff, final String fieldSep) {
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      i.next().dumpKeys(buff, fieldSep);
    }
  }

  /**
   * Generate (a copy of) the data measured as a String.
   *
   * @param fieldSep the token that separates the fields of a record.
   * @param recordSep the token that separates different records.
   * @param layer the layer name written in the header line.
   * @param databaseStyle when true no header line is written.
   * @return the data of all contents as a String value.
   */
  public String dumpRawData(final String fieldSep, final String recordSep,
                            final String layer,
                            final boolean databaseStyle) {
    final StringBuilder buff = new StringBuilder();

    // In database style only the records are written. Otherwise a header line starting with
    // recordSep comes first. Example: fieldSep ",", recordSep "\n" and layer "L1" give
    // "\nLAYER:,L1,X(mm),Y(mm)" before the records.
    if (databaseStyle) {
      final Iterator<Displayable> i = mContents.iterator();
      while (i.hasNext()) {
        buff.append(i.next().dumpRawData(fieldSep, recordSep, databaseStyle));
      }
    }
    else {
      buff.append(recordSep);
      buff.append("LAYER:");
      buff.append(fieldSep);
      buff.append(layer);
      buff.append(fieldSep);
      buff.append("X(mm)");
      buff.append(fieldSep);
      buff.append("Y(mm)");

      final Iterator<Displayable> i = mContents.iterator();
      while (i.hasNext()) {
        buff.append(i.next().dumpRawData(fieldSep, recordSep, databaseStyle));
      }
    }
    return buff.toString();
  }

  /**
   * Archive the object quickly.  Same as writeComplexObject().
   */
  public void saveObjectArchive(final ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
    save.writeComplexObject(this, DISPLAY_LIST_ARC);
  }

  public void saveObjectArchiveData(final ObjectArchiveStream save)
      throws IOException, ClassNotFoundException {
    // Class IDs 20001, 20004 and 20010 must match the cases in restoreObjectArchiveData. Any other
    // class ID falls to its default branch and is rebuilt with makeRestoreObject.
    save.writeSimpleObject(mMeasurementToolTip, DISPLAY_LIST_TIP_ARC);
    save.writeInt(mLayerID.getArchiveID(), DISPLAY_LIST_LAYER_ID_ARC);

    Displayable item;
    ArchivableMetaData amd;
    DisplayableArchive da;
    Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      item = i.next();
      amd = item.getArchivableMetaData();

      // The continue skips NOT_ARCHIVABLE items and moves the while loop on to the next item. A
      // REFERENCE item is saved only as its factory type and archive key, wrapped in a
      // DisplayableArchive. Every other type is saved whole as a plugin class object.
      switch (amd.getArchivableType()) {
        case NOT_ARCHIVABLE: {
          continue; // Continue processing the list.
        }

        case REFERENCE: {
          da = new DisplayableArchive(item, amd.getFactoryType(), amd.getArchiveKey());
          save.writeComplexObject(da, DISPLAYABLE_ARCHIVE_ARC);
          break;
        }

        default: {
          save.writePluginClassObject(item, DISPLAY_ITEM_ARC);
        }
      }
    }
  }

  public void restoreObjectArchiveData(final ObjectRestoreStream restore)
      throws OptionalDataException, ClassNotFoundException, IOException {
    final int classID = restore.getClassID();
    switch (classID) {
      case 20001:
        mMeasurementToolTip = restore.readString();
        break;

      case 20004:
        mLayerID = DrawingLayerID.getLayerIDFromArchiveID(restore.readInt());
        break;

      // Only a list built by the no-argument constructor has mDisplayableRestorerAccess set.
      // restoreToAction sets it to null, so reference entries can be read only before that call.
      case 20010: {
        final DisplayableArchive da = restore.restoreObjectReference(
            new DisplayableArchive(mDisplayableRestorerAccess));
        // Restored items go through add(). During restore there is no model yet, so add() skips
        // colour and drawing layer, and restoreToAction sets them once the model is known.
        add(da.getRestoredDisplayable());
        da.dispose();
        break;
      }

      // An item whose class cannot be made is reported in a dialog and skipped, and restoring
      // carries on with the next entry.
      default: {
        final Displayable item = (Displayable) restore.makeRestoreObject();
        if (item == null) {
          Environment.missingRestoreDlg(restore.getClassName(), restore.getArchiveVersion(),
                                        restore.getApplicationName(), restore.getApplicationBuild(),
                                        restore.getApplicationVersion());
          break;
        }
        add(item);
      }
    }
  }

  /**
   * A convenience method that allows external classes to set the previous point.
   */
  public void setPreviousPoint(final DPoint point) {
    mPrevPoint = point;
  }

  /**
   * This method is used to determine what, if any, OVDisplay exists at the specified position.
   */
  public OVDisplay findTextDisplayAtPosition(final int x, final int y) {
    OVDisplay found = null;

    final int num = mContents.size();
    Displayable item;
    // Searches from the last index down and returns the first visible item that reports a text
    // display. Hidden items are skipped.
    for (int i = (num - 1); i >= 0; i--) {
      item = mContents.get(i);
      if (item.isVisible()) {
        found = item.findTextDisplayAtPosition(x, y);
        if (found != null) {
          return found;
        }
      }
    }

    return found;
  }

  /**
   * Rebuilds the transient state after a restore: the model, a new state machine, an empty
   * double-click listener list and the meter action listeners. Default action listeners must be
   * registered with setDefaultActionListener before this call. Otherwise a meter receives null for
   * an unregistered measure type.
   */
  public void restoreToAction(final Object o) {
    final WorkspaceRestoreToActionAccess rta = (WorkspaceRestoreToActionAccess) o;

    // These Fields do not restore to a populated state:
    mDisplayableRestorerAccess = null;

    mModel = rta.getWorkspaceModel();
    // null can be passed as a model during application initialization

    // Initialize transient fields in the Object that has just been restored:
    mStateMachine = new UserInputStateMachine(mModel, this);
    mPrevPoint = null;
    mItemDoubleClickListenerList.clear();
    mMouseInside = true;

    // Iterates over a copy so that calls made on the items and the model can change mContents
    // without breaking this loop.
    final List<Displayable> contentCopy = new ArrayList<Displayable>(mContents);

    Displayable item;
    MeterActionListener listener;
    ActionListener actionListener;

    final Iterator<Displayable> i = contentCopy.iterator();
    while (i.hasNext()) {
      item = i.next();
      // Colour and drawing layer are set only when a model exists.
      if (mModel != null) {
        item.restoreToAction(rta.getDisplayCallbackHandler());
        item.setColourAncestor(mModel.getDefaultColourProvider(mLayerID));
        item.addDrawingLayer(mLayerID);
      }

      if (item instanceof MeterActionListener) {
        listener = (MeterActionListener) item;
        actionListener = getDefaultActionListener(listener.getMeasureType());
        listener.addActionListener(actionListener);
      }

      if (item instanceof Region) {
        mModel.addRegion((Region) item);
      }
    }
  }

  public void postRestore1(final DrawingModel model) {
    // Iterates over a copy so that items may change the list during postRestore1.
    final List<Displayable> contentCopy = new ArrayList<Displayable>(mContents);

    final Iterator<Displayable> i = contentCopy.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();
      item.postRestore1(model);
    }
  }

  public void postRestore2(final DrawingModel model) {
    final List<Displayable> contentCopy = new ArrayList<Displayable>(mContents);

    final Iterator<Displayable> i = contentCopy.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();
      item.postRestore2(model);
      // A Wizard recomputes its measurements right after its own postRestore2, before the next
      // item is processed.
      if (item instanceof Wizard) {
        ((Wizard) item).updateMeasurements();
      }
    }
  }

  /**
   * This method will only return true if there exists visible contents within the list.
   * Anatomic and clinical use markers are not counted.
   */
  public boolean hasVisibleContent() {
    boolean content = false;
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();
      // Anatomic and clinical use markers never count. Any other item counts only if it has
      // figures and some are visible.
      if ( (! (item instanceof AnatomicMarker))
          && (! (item instanceof ClinicalUseMarker))
          && item.hasFigures() && item.hasVisibleFigures()) {
        content = true;
      }
    }
    return content;
  }

  /**
   * Only items whose canDelete() is true are disposed and removed; the others stay. The selection
   * is cleared and a repaint requested even when nothing was removed.
   */
  public void clear() {
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();
      if (item.canDelete()) {
        item.dispose();
        i.remove();
      }
    }
    mStateMachine.clearSelection();
    repaint();
  }

  /**
   * This method needs to be implemented to handle clean up of references to large amounts of data.
   */
  public void dispose() {
    // After this, every collection field is null. contains() and remove() tolerate that, but most
    // other methods then throw NullPointerException.
    DisposeUtils.clearMap(mActionListenerMap);
    mActionListenerMap = null;

    mPrevPoint = null;

    DisposeUtils.clearCollection(mItemDoubleClickListenerList);
    mItemDoubleClickListenerList = null;

    DisposeUtils.disposeCollectionCopy(mContents);
    DisposeUtils.clearCollection(mContents);
    mContents = null;

    DisposeUtils.dispose(new MTLDisposable[] {mStateMachine});
    mStateMachine = null;

    mModel = null;
  }

  /**
   * This method needs to be implemented to set the size of the text fonts on the contents.
   */
  public void setFontResizeFactor(final double resize) {
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();
      // Hidden items keep their previous font factor.
      if (item.isVisible()) {
        item.setFontResizeFactor(resize);
      }
    }
  }

  /**
   * Sets the measurement tool tip of this list.
   */
  public void setToolTip(final String tip) {
    mMeasurementToolTip = tip;
  }

  public String getToolTip() {
    return mMeasurementToolTip;
  }

  /**
   * This method is used to schedule a repaint of the main drawing model.
   */
  public void repaint() {
    // Without a model, as during initialization, this does nothing.
    if (mModel != null) {
      mModel.repaint();
    }
  }

  /**
   * This method is used to schedule a repaint of the main drawing model.
   */
  public void repaint(final Rectangle bounds) {
    if (mModel != null) {
      mModel.repaint(bounds);
    }
  }

  /**
   * killIndicatorRoots, setIndicatorRoots and getIndicatorRoots need a model. Unlike repaint, they
   * do not check for one.
   */
  public void killIndicatorRoots() {
    mModel.killIndicatorRoots();
  }

  public void setIndicatorRoots(final DPoint[] roots) {
    mModel.setIndicatorRoots(roots);
  }

  public DPoint[] getIndicatorRoots() {
    return mModel.getIndicatorRoots();
  }

  public void add(final Displayable dl) {
    if (dl != null) {
      ColourProvider colourSource = null;
      if (mModel != null) {
        colourSource = mModel.getDefaultColourProvider(mLayerID);
      }
      add(dl, colourSource);
    }
  }

  public void add(final Displayable dl, final ColourProvider colourSource) {
    if (dl != null) {
      // A null item is ignored. Adding an item that is already present throws
      // IllegalArgumentException, so remove it first to re-add it.
      if (mContents.contains(dl)) {
        throw new IllegalArgumentException(
            "BasicDisplayablesList.add() Displayable already added, remove first before adding.");
      }
      // Without a model, the colour source and drawing layer are not set on the item.
      if (mModel != null) {
        dl.setColourAncestor(colourSource);
        dl.addDrawingLayer(mLayerID);
      }
      // Every new item goes in at index 0. findTextDisplayAtPosition searches from the highest
      // index down, so among overlapping items the one nearest the end of the list answers a text
      // hit first. setDisplayOrder moves items within this same order.
      mContents.add(0, dl); // This needs to always go at the beginning.
      dl.changeDisplayOrder(DisplayOrder.TO_FRONT);
    }
  }

  public void remove(final Displayable dl) {
    if (dl != null) {
      int numDeleted = 0;
      if (mContents != null) {
        Displayable item;
        ItemPropertiesDialog ipd;
        final Iterator<Displayable> i = mContents.iterator();
        while (i.hasNext()) {
          item = i.next();
          // Matches by identity and removes every occurrence. Removing a selected item also clears
          // the state machine selection, and clears the properties dialog if the item owns it. The
          // item is not disposed; that stays with the caller.
          if (item == dl) {
            if (item.isSelected() || (mStateMachine.getSelection() == item)) {
              mStateMachine.clearSelection();
              ipd = ItemPropertiesDialog.getDialog();
              if (ipd.getPropertiesList().getDefaultPropertyParent() == item) {
                ipd.clearProperties();
              }
            }
            i.remove();
            numDeleted++;
          }
        }
      }
      // Repaints only when something was actually removed.
      if (numDeleted > 0) {
        repaint();
      }
    }
  }

  public ListIterator<Displayable> listIterator() {
    return new DisplayListContentIterator(mContents);
  }

  public Iterator<Displayable> iterator() {
    return listIterator();
  }

  public boolean contains(final Displayable dli) {
    if (mContents != null) {
      return mContents.contains(dli);
    }
    return false;
  }

  /**
   * Removes and disposes every selected item whose canDelete() returns true.
   */
  public void deleteSelection() {
    boolean deletedSomething = false;

    // This ArrayList holds on to the items until they can be disposed, so that no item is
    // disposed while the contents are still being iterated through.
    final List<Displayable> itemsToDispose = new ArrayList<Displayable>();

    ItemPropertiesDialog ipd;

    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();

      if (item.canDelete() && item.getSelection()) {
        ipd = ItemPropertiesDialog.getDialog();
        if (ipd.getPropertiesList().getDefaultPropertyParent() == item) {
          ipd.clearProperties();
        }

        itemsToDispose.add(item);

        i.remove();
        deletedSomething = true;

        mStateMachine.clearSelection();
      }
    }

    // Now that we have found all the items to delete, we can dispose them:
    DisposeUtils.disposeCollection(itemsToDispose);

    if (deletedSomething) {
      repaint();
    }
  }

  /**
   * Returns the first item in list order whose getSelection() is true, or null if none is. Further
   * selected items are not reported.
   */
  public Displayable getSelection() {
    Displayable selection = null;

    Displayable curr;
    final Iterator<Displayable> i = this.iterator();
    while (i.hasNext()) {
      curr = i.next();
      if (curr.getSelection()) {
        selection = curr;
        break;
      }
    }
    return selection;
  }

  /**
   * This method moves any and all selected items.
   */
  public void moveSelection(final int deltaX, final int deltaY) {
    Displayable displayable;

    for (final Iterator<Displayable> i = mContents.iterator(); i.hasNext(); ) {
      displayable = i.next();
      // Locked items never move. Each moved item is nudged, then completeChange runs, then
      // notifyHelp.
      if (! displayable.isLocked()) {
        if (displayable.getSelection()) {
          displayable.nudgeMe(deltaX, deltaY);
          displayable.completeChange();
          displayable.notifyHelp();
        }
      }
    }
  }

  public void clearSelection() {
    Displayable curr;
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      curr = i.next();
      if (curr.isSelected()) {
        curr.setSelection(false);
      }
    }
    // mStateMachine is null after dispose, and on a restored list before restoreToAction.
    if (mStateMachine != null) {
      mStateMachine.clearSelection();
    }
  }

  public void rotateByKey(final int direction) {
    Displayable curr;
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      curr = i.next();
      if (! curr.isLocked()) {
        if (curr.getSelection()) {
          curr.rotateByKey(direction);
          curr.completeChange();
          curr.notifyHelp();
        }
      }
    }
  }

  /**
   * Updates the measurements of all contents except the excluded item.
   */
  public void updateAllMeasurements(final Displayable excludedItem) {
    Displayable curr;
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      curr = i.next();
      // The excluded item is compared by identity; null excludes nothing.
      if (curr != excludedItem) {
        curr.updateMeasurements();
      }
    }
  }

  public void addDoubleClickListener(final ItemDoubleClickListener listener) {
    mItemDoubleClickListenerList.add(listener);
  }

  public void setDefaultActionListener(final ActionListener listener,
                                       final Displayable.MeasureType measureType) {
    mActionListenerMap.put(measureType, listener);
  }

  public ActionListener getDefaultActionListener(final Displayable.MeasureType measureType) {
    return mActionListenerMap.get(measureType);
  }

  /**
   * @return whether the item was double clicked correctly.
   */
  public boolean fireItemDoubleClickEvent(final Displayable item, final int hitX, final int hitY) {
    // Every listener is called even after one returns false. With no listeners the result is true.
    boolean itemHandledCorrectly = true;
    final Iterator<ItemDoubleClickListener> i = mItemDoubleClickListenerList.iterator();
    while (i.hasNext()) {
      if (! i.next().doubleClickedItem(item, hitX, hitY)) {
        itemHandledCorrectly = false;
      }
    }
    return itemHandledCorrectly;
  }

  /**
   * Creates a new item from the given creator, using mPrevPoint and the hit position.
   */
  boolean createNewItem(final PotentialDisplayableCreator creationItem, final boolean shiftDown,
                        final boolean ctrlDown, final int hitX, final int hitY) {
    boolean creating = false;
    boolean addItem = true; // the Auto Measurement results may cause it to be removed.

    // Creation needs mPrevPoint. Without it nothing is created and an error is logged.
    if (null != mPrevPoint) {
      ItemPropertiesList itemProps = null;
      if (creationItem != null) {
        final String warningMessage = creationItem.getCreationFailedMessage();
        com.dranora.display.api.Displayable element = null;
        final Component currentComponent = OVDialogFactory.getCurrentComponent();
        try {
          TimePassing.addBusyComponent(currentComponent);
          element = creationItem.createDisplayableItem(mModel, mPrevPoint,
                                                       new DPoint(hitX, hitY),
                                                       "");
          if (element != null) {
            // An element the creator has already put in this list is not added again, since add()
            // would throw on a duplicate.
            if (! mContents.contains(element)) {
              Help.setHelpContext(element.getProperties().getHelpContext());

              add(element);
            }

            if (element instanceof MeterActionListener) {
              final MeterActionListener listener = (MeterActionListener) element;
              final ActionListener actionListener = getDefaultActionListener(listener.
                  getMeasureType());
              listener.addActionListener(actionListener);
            }

            // An AutoMarkerMeasure whose action returns false is removed and disposed instead of
            // being selected.
            if (element instanceof AutoMarkerMeasure) {
              addItem = ( (AutoMarkerMeasure) element).executeAction();
            }

            if (addItem == false) {
              remove(element);
              element.dispose();
            }
            else {
              itemProps = element.getPropertiesList();
              if (itemProps != null) {
                ItemPropertiesDialog.getDialog().setDisplayItem(itemProps, element);
              }
              mStateMachine.setSelection(element); // Ensure we are selected
              element.startCreate(shiftDown, hitX, hitY);
              creationItem.setCreationStarted(true);
              creating = true;
            }
          }
        }
        catch (final RuntimeException ex) {
          // Any RuntimeException during creation takes the element out of the list again and
          // disposes it. The busy marker is still removed in finally.
          if (element != null) {
            remove(element);
            element.dispose();
          }
          element = null;
          Log.getErrorLog().println(
              "BasicDisplayablesList.createNewItem() Exception thrown while creating item. \n > "
                  + creationItem, ex);
        }
        finally {
          TimePassing.removeBusyComponent(currentComponent);
        }

        // The warning shows whenever no element resulted, including when the creator returned
        // null, and only if the message is non-empty.
        if ( (element == null) && ( (warningMessage != null) && (warningMessage.length() > 0))) {
          OVDialogFactory.showMessage(warningMessage, OVDialogType.WARNING);
        }
        // A QuickScaleSettings creator that did not start creating is kept as the expected
        // creator.
        if (!creating) {
          if (creationItem instanceof QuickScaleSettings) {
            GlobalCreationManagment.setExpectingCreator(creationItem);
          }
        }
      }
    }
    else {
      Log.reportError("Trying to create something but the previous point has got lost.\n" +
                      creationItem);
    }

    final Displayable selected = mStateMachine.getSelection();
    // completeChange runs on the state machine selection only after a creation has actually
    // started.
    if (creating && selected != NO_SELECTED_ITEM) {
      selected.completeChange();
    }
    return creating;
  }

  /**
   * This method passes the relevant events onto to the first object which is interested in them.
   */
  public void userInput(final int eventType, final InputEvent e, final boolean viewOnly) {
    // Event types 6 and 7 only set mMouseInside. While it is true, every other event goes to the
    // state machine. While it is false, only type 1 from a MeterDisplay is handled, as a hit at
    // the meter's position with coordinates truncated to int.
    if (eventType == 6) {
      mMouseInside = true;
    }
    else if (eventType == 7) {
      mMouseInside = false;
    }
    else if (mMouseInside) {
      mStateMachine.processEvent(eventType, e, viewOnly);
    }
    else if (eventType == 1) {
      final Object srcObj = e.getSource();
      if (srcObj instanceof MeterDisplay) {
        final MeterDisplay src = (MeterDisplay) srcObj;
        final DPoint ref = src.getPosition();
        mStateMachine.itemHit(false, (int) ref.x, (int) ref.y);
        src.getParent().repaint();
      }
    }
  }

  /**
   * Returns the cursor to show at the given mouse position.
   */
  public final Cursor checkCursor(final int mouseX, final int mouseY, final boolean viewOnly) {
    return mStateMachine.checkCursor(mouseX, mouseY, viewOnly);
  }

  public void stopIncrementalCreation() {
    mStateMachine.stopIncrementalCreation();
  }

  public void reScale() {
    Displayable curr;
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      curr = i.next();
      curr.reScale();
    }
  }

  /**
   * @param item the displayable to look up
   * @return the index that the item appears on the list or -1 if not.
   */
  public final int getDisplayOrder(final com.dranora.display.api.Displayable item) {
    // Compares with equals() through indexOf and returns -1 when the item is absent.
    return mContents.indexOf(item);
  }

  /**
   * newPosition counts places in the list after the item has been taken out. Positions below 1 go
   * to index 0, and positions at or past the old size append. Example: with five items and the
   * item at index 1, newPosition 3 leaves it at index 3, and newPosition 9 leaves it at index 4.
   * An item not in the list is not moved, but the model still repaints. An unchanged position does
   * nothing.
   */
  public final void setDisplayOrder(final com.dranora.display.api.Displayable item,
                                    final int newPosition) {
    final int currIndex = getDisplayOrder(item);
    if (currIndex != newPosition) {
      final int max = mContents.size();
      if ( (max > 0) && (currIndex >= 0)) {
        mContents.remove(currIndex);

        if (newPosition < 1) {
          mContents.add(0, item);
        }
        else if (newPosition >= max) {
          mContents.add(item);
        }
        else {
          mContents.add(newPosition, item);
        }
      }

      if (mModel != null) {
        mModel.repaint();
      }
    }
  }

  /**
   * @param order the position of the item in the display order
   */
  public Displayable getItemByDisplayOrder(final int order) {
    // Throws IndexOutOfBoundsException outside 0 to size - 1, as getItem does.
    return mContents.get(order);
  }

  public int size() {
    return mContents.size();
  }

  /**
   * @param index the position of the desired Displayable element in this list, a counter from
   *   0 to (size - 1).
   * @return the Displayable element at the specified position in this list.
   */
  public Displayable getItem(final int index) {
    return mContents.get(index);
  }

  /**
   * This method returns how much of the drawing is occupied by the contents, or null if the
   * occupied area is empty.
   */
  public DRectangle getDisplayedBoundary() {
    Displayable leftItem = null;
    Displayable rightItem = null;
    Displayable topItem = null;
    Displayable bottomItem = null;

    final Boundary boundaryOfAllItems = new Boundary();
    final Iterator<Displayable> i = mContents.iterator();
    while (i.hasNext()) {
      final Displayable item = i.next();

      final Boundary itemBoundary = item.getActiveDisplayBounds();

      // Every item's bounds join the union, hidden and empty ones included.
      boundaryOfAllItems.addBoundary(itemBoundary);

      // This block only feeds the debug trace below, and only when the ZOOM debug signature is
      // active. It does not change the returned rectangle.
      if(DebugUtils.isSignatureActive(DranoRaDebugControl.ZOOM)) {
        final Rectangle rect = itemBoundary.getBounds();
        final Rectangle previousRect = boundaryOfAllItems.getBounds();

        // ignore visible displayables with neither width nor height
        if (item.isVisible() && ((rect.width != 0) || (rect.height != 0))) {
          if ( (leftItem == null) || (rect.x < previousRect.x)) {
            leftItem = item;
          }

          if ( (bottomItem == null) || (rect.y < previousRect.y)) {
            bottomItem = item;
          }

          if ( (rightItem == null) || ( (rect.x + rect.width) > (previousRect.x + previousRect.width))) {
            rightItem = item;
          }

          if ( (topItem == null) || ( (rect.y + rect.height) > (previousRect.y + previousRect.height))) {
            topItem = item;
          }
        }
      }
    }

    // If the combined boundary is empty then return null
    DRectangle extremes = null;
    final Rectangle rectAll = boundaryOfAllItems.getBounds();
    // A union with zero width or zero height gives null, so an empty list returns null.
    if ( (rectAll.getHeight() > 0) && (rectAll.getWidth() > 0)) {
      extremes = new DRectangle(rectAll.x, rectAll.y, rectAll.getWidth(), rectAll.getHeight());
    }

    if(DebugUtils.isSignatureActive(DranoRaDebugControl.ZOOM)) {
      if ( (leftItem != null) || (rightItem != null) || (topItem != null) || (bottomItem != null)) {
        if (leftItem != null) {
          DebugUtils.println("\t\t> leftItem=" +
              leftItem.getProperties().getDisplayName() + "(" +
              leftItem.getActiveDisplayBounds().getBounds().x + ")");
        }
        if (rightItem != null) {
          DebugUtils.println("\t\t> rightItem=" +
              rightItem.getProperties().getDisplayName() + "(" +
              (rightItem.getActiveDisplayBounds().getBounds().x +
              rightItem.getActiveDisplayBounds().getBounds().width) + ")");
        }
        if (topItem != null) {
          DebugUtils.println("\t\t> topItem=" +
              topItem.getProperties().getDisplayName() + "(" +
              topItem.getActiveDisplayBounds().getBounds().y + ")");
        }
        if (bottomItem != null) {
          DebugUtils.println("\t\t> bottomItem=" +
              bottomItem.getProperties().getDisplayName() + "(" +
              (bottomItem.getActiveDisplayBounds().getBounds().y +
              bottomItem.getActiveDisplayBounds().getBounds().height) + ")");
        }
      }
    }

    return extremes;
  }


  /**
   * Walks the live list with no copy and no modification check, so changes made during iteration
   * shift what next() returns. remove, set and add throw UnsupportedOperationException.
   */
  private static class DisplayListContentIterator
      implements ListIterator<Displayable> {
    private List<Displayable> mContents;
    private int mCurrItem;

    private DisplayListContentIterator(final List<Displayable> contents) {
      mContents = contents;
    }

    /**
     * Returns null rather than throwing when there is no earlier element.
     */
    public Displayable previous() {
      return validateReturn(--mCurrItem);
    }

    public Displayable next() {
      if (! hasNext()) {
        throw new NoSuchElementException("DisplayListContentIterator has no next()");
      }

      return validateReturn(mCurrItem++);
    }

    public boolean hasPrevious() {
      return mCurrItem > 0;
    }

    public boolean hasNext() {
      return mCurrItem < mContents.size();
    }

    public int nextIndex() {
      return mCurrItem;
    }

    public int previousIndex() {
      return mCurrItem - 1;
    }

    public void set(final Displayable o) {
      throw new UnsupportedOperationException("Not a supported method");
    }

    public void add(final Displayable o) {
      throw new UnsupportedOperationException("Not a supported method");
    }

    public void remove() {
      throw new UnsupportedOperationException("Not a supported method");
    }

    private synchronized Displayable validateReturn(final int currItem) {
      Displayable rtn = null;

      // An index outside the contents returns null.
      if ( (currItem >= 0) && (currItem < mContents.size())) {
        rtn = mContents.get(currItem);
      }

      return rtn;
    }
  }

  public DrawingLayerID getLayerId() {
    return mLayerID;
  }

   /**
    * Transient fields are not archived; restoreToAction rebuilds them.
    */
   protected transient WorkspaceModel mModel;
   private List<Displayable> mContents;
   protected transient UserInputStateMachine mStateMachine;
   private String mMeasurementToolTip;
   private DrawingLayerID mLayerID;
   private transient boolean mMouseInside = true;
   private transient HashMap<Displayable.MeasureType, ActionListener> mActionListenerMap;
   private transient List<ItemDoubleClickListener> mItemDoubleClickListenerList;
   protected transient DPoint mPrevPoint = null;
   private transient DisplayableRestorerAccess mDisplayableRestorerAccess;

}
