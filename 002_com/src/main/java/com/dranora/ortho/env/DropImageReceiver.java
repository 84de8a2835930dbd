/*
 * Lets the user drop image files onto registered components to add them as images.
 * registerComponents walks a component tree and attaches one shared listener to each drop target,
 * creating an OVFlavorMap-tagged target where none exists; unregisterComponents detaches that
 * listener again. On a drop, the listener takes a file list only when every entry is a permitted
 * image and not a folder, and passes the list to the add-images action. Otherwise it reports the
 * reason in an error dialog.
 */
package com.dranora.ortho.env;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.Series;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

public class DropImageReceiver implements DropTargetListener {
    private static final OVResourceBundle mResBundle =
        OVResourceBundle.getBundle("com.dranora.ortho.env.ResBundle");
    /**
     * One listener is shared by every registered component. A DropTarget holds a single listener,
     * so this same instance is the one unregisterComponent removes.
     */
    private static final DropImageReceiver mReceiver = new DropImageReceiver();

    public static void unregisterComponents(Component comp) {
        // remove drop support from the component and all its children
        if (comp instanceof Container) {
            // recurse all containers
            Container curr = (Container)comp;
            // Children are handled before their container, and a Component that is not a Container
            // goes straight to unregisterComponent.
            int count = curr.getComponentCount();
            for (int compN = 0; compN < count; compN++) {
                Component child = curr.getComponent(compN);
                unregisterComponents( child );
            }
        }
        unregisterComponent(comp);
    }

    public static void registerComponents(Component comp) {
        // add drop support for the component and all its children
        if (comp instanceof Container) {
            // recurse all containers
            Container curr = (Container)comp;
            int count = curr.getComponentCount();
            for (int compN = 0; compN < count; compN++) {
                Component child = curr.getComponent(compN);
                registerComponents( child );
            }
        }
        registerComponent(comp);
    }

    public void dragEnter(DropTargetDragEvent evt) {
        if (!isDragAcceptable(evt)) {
            // Rejection here depends only on the drag-and-drop feature flag; the type of the data
            // is checked when the drop happens.
            evt.rejectDrag();
        }
    }

    public void dragExit(DropTargetEvent evt) {
    }

    public void dragOver(DropTargetDragEvent evt)
	{
    }

    public void dropActionChanged(DropTargetDragEvent evt) {
        if (!isDragAcceptable(evt)) {
            evt.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent evt) {
        // Try to add the dropped files as images.
        boolean allAccepted = false;
        // This fails when drag-and-drop is disabled or the data is not a file list, and both cases
        // show the generic unsupported-image message.
        if (!isDropAcceptable(evt)) {
            evt.rejectDrop();
            OVDialogFactory.showMessage(mResBundle.getString("Only_supported_image"), OVDialogType.ERROR);
        } else {
            // The drop must be accepted before getTransferData is called. dropComplete below then
            // reports whether the files were actually used.
            evt.acceptDrop(DnDConstants.ACTION_COPY);
            
            Transferable data = evt.getTransferable();
            boolean foundFolders = false;
            boolean foundBadFiles = false;
            if (data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                try {
                    List<File> files = (List<File>)data.getTransferData(
                            DataFlavor.javaFileListFlavor);
                    // Starts true and is cleared by any folder or unsupported file, so an empty
                    // list stays accepted and is still handed to the action. The loop checks every
                    // file so that both kinds of problem can be reported together.
                    allAccepted = true;
                    Iterator<File> i = files.iterator();
                    while (i.hasNext()) {
                        File file = i.next();
                        if (file.isDirectory()) {
                            foundFolders = true;
                            allAccepted = false;
                        }
                        else if (!isImageFileTypePermitted(file)) {
                            foundBadFiles = true;
                            allAccepted = false;
                        }
                    }
                    if (allAccepted) {
                        Environment.getActions().getAddImagesAction().setFiles(
                            files);
                        Environment.getActions().getAddImagesAction().doIt();
                    }
                } catch (IOException ex) {
                    Log.reportException(ex);
                } catch (UnsupportedFlavorException ex) {
                    Log.reportException(ex);
                }
            }
            // An exception from getTransferData leaves allAccepted false, so the drop is reported
            // as failed and the generic message follows.
            evt.dropComplete(allAccepted);
            if (!allAccepted) {
                String msg;
                // Folders plus bad files give the combined text, folders alone give the no-folders
                // text, and every other failure gives the generic unsupported-image text.
                if (foundFolders && foundBadFiles) {
                    msg = mResBundle.getString("Only_supported_image_no_folders");
                } else if (foundFolders) {
                    msg = mResBundle.getString("No_folders");
                } else {
                    msg = mResBundle.getString("Only_supported_image");
                }
                OVDialogFactory.showMessage(msg,
                    OVDialogType.ERROR);
            }
        }
    }

    private boolean isImageFileTypePermitted(File file) {
      boolean permittedType = false;
      try {
        RemoteResourceFile resource = new RemoteResourceFile(file);
        // JPEG, DICOM and BMP files are each allowed by their own feature flag, and TIFF only
        // under the debugArchive flag.
        if ((OVFeatureManager.permitJPG() && resource.isJpeg()) ||
              (OVFeatureManager.permitDicom() && resource.isDicom()) ||
              (OVFeatureManager.permitBMP() && resource.isBmp()) ||
              (OVFeatureManager.debugArchive() && resource.isTiff())) {
          permittedType = true;
        }
        // add specific features for editing/saving
        else if (OVFeatureManager.archiveImages() &&
            Series.getCurrentSeries().getEditingIdle()) {
          // Checked only when no image type matched: save and commit files are also allowed, each
          // behind its own flag, while archiveImages is on and the current series reports editing
          // idle.
          if ((OVFeatureManager.permitSave() && resource.isSave()) ||
              (OVFeatureManager.permitCommit() && resource.isCommit())) {
            permittedType = true;
          }
        }
      } catch (MalformedURLException ex) {
        // if we can't get a file fetch, we just won't support it.
      }
      // This is also false when a RemoteResourceFile cannot be built for the file.
      return permittedType;
    }

    /**
     * Components that already have a DropTarget keep it, so none is replaced or given a second
     * one; the shared listener is re-attached only to a target made here (one with an OVFlavorMap).
     * Constructing the DropTarget attaches it to comp.
     */
    private static void registerComponent(Component comp) {
        DropTarget curr = comp.getDropTarget();
        if (curr == null) {
            DropTarget targ = new DropTarget(comp, mReceiver);
            // delegate flavor lookups to the system default map
            targ.setFlavorMap(new OVFlavorMap());
        } else if (curr.getFlavorMap() instanceof OVFlavorMap) {
            try {
                // This branch is reached after unregisterComponent has removed the listener, so
                // registering the same component again puts the listener back on its existing
                // target.
                curr.addDropTargetListener(mReceiver);
            } catch (TooManyListenersException ex) {
                // the target already has a listener; leave it as it is
            }
        }
    }

    private static void unregisterComponent(Component comp) {
        DropTarget curr = comp.getDropTarget();
        if (curr != null) {
            // Components without a drop target are skipped. The target stays on the component and
            // keeps its OVFlavorMap for a later registerComponent.
            curr.removeDropTargetListener(mReceiver);
        }
    }

    private DropImageReceiver() {
    }

    private boolean isDragAcceptable(DropTargetDragEvent evt) {
        return OVFeatureManager.permitDragNDrop();
    }

    private boolean isDropAcceptable(DropTargetDropEvent evt) {
        return (OVFeatureManager.permitDragNDrop() && evt.isDataFlavorSupported(
                    DataFlavor.javaFileListFlavor));
    }

    // ------------------------------ Nested Classes ------------------------------
    public static class OVFlavorMap implements FlavorMap {
       /**
        * The class adds no behaviour of its own; its type marks the drop targets that
        * registerComponent created.
        */
       public Map getFlavorsForNatives(String[] natives) {
          return SystemFlavorMap.getDefaultFlavorMap().getFlavorsForNatives(
             natives);
       }

       public Map getNativesForFlavors(DataFlavor[] flavors) {
          return SystemFlavorMap.getDefaultFlavorMap().getNativesForFlavors(
             flavors);
       }
    }
}
