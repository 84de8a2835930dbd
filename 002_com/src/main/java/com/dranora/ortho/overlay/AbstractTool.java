/*
 * Base for tools that adds incremental-creation hooks, lazy view lookup, help lookup and archive
 * metadata to DisplayListItem. Both constructors ask the subclass for a creation manager and
 * install it only when it is not null. Creation calls map onto the drag calls, and endCreate then
 * runs updateAnnotation. The node-editing defaults refuse adds and deletes and report the active
 * handle count.
 */
package com.dranora.ortho.overlay;

import com.pellarix.archive.ArchivableMetaData;
import com.pellarix.archive.ArchivableType;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.overlay.incremental.IncrementallyCreatableAdditionalNodes;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;
import com.dranora.ortho.toolbar.ToolBarSystem;

/**
 * Base class representing the basic functionality of most of the tools
 */
public abstract class AbstractTool extends DisplayListItem implements IncrementallyCreatableAdditionalNodes
{
    /**
     * Created on the first call to getArchivableMetaData and cached; being transient, it is
     * rebuilt after restore.
     */
    private transient ArchivableMetaData mArchivableMetaData;
    private transient TemplatingView mView;
    /**
     * Once set by dispose, this stops getView from looking the view up again, so getView returns
     * null.
     */
    private transient boolean mHasDisposed = false;

    public AbstractTool(DrawingModel drawingModel)
    {
        super(drawingModel);
        // The override runs during construction, before the subclass's own field initialisers, so
        // it must not rely on its instance fields.
        IncrementalCreationManager creationManager = createCreationManager();
        if (creationManager != null)
        {
            setIncrementalCreationManager(creationManager);
        }
    }

    public AbstractTool()
    {
        IncrementalCreationManager creationManager = createCreationManager();
        if (creationManager != null)
        {
            setIncrementalCreationManager(creationManager);
        }
    }

    protected abstract IncrementalCreationManager createCreationManager();

    public void dispose()
    {
        mView = null;
        mHasDisposed = true;
        super.dispose();
    }

    protected TemplatingView getView()
    {
        // The view is looked up only when not cached and not disposed, searching the current
        // series' view list.
        if (mView == null && !mHasDisposed)
        {
            Series series = Series.getCurrentSeries();
            mView = findTemplatingViewFor(this, series.getViewList());
        }
        return mView;
    }

    public HelpContext getIncrementalHelpContext()
    {
        // Falls back to Help.NONE when the tool has no properties.
        HelpContext helpContext = Help.NONE;
        ItemProperties properties = getProperties();
        if (properties != null)
        {
            helpContext = properties.getHelpContext();
        }
        return helpContext;
    }

    public HelpContext getHelpContext()
    {
        HelpContext helpContext = Help.NONE;
        String toolName = getProperties().getName();

        // The toolbar component is found by the properties' name; Help.NONE stays if it or its
        // settings are missing.
        ToolBarComponent tool = ToolBarSystem.getComponent(toolName);
        if (tool != null)
        {
            ToolBarComponentSettings settings = tool.getSettings();
            if (settings != null)
            {
                helpContext = settings.getHelpContext();
            }
        }
        return helpContext;
    }

    /**
     * Default node editing: the checks refuse adding and deleting, while addNode, deleteNode and
     * createNode do nothing and report true.
     */
    public boolean canAddNodeAt(DPoint hitPoint)
    {
        return false;
    }

    public boolean addNode(DPoint hitPoint)
    {
        return true;
    }

    public boolean canDelNode(int nodeNum)
    {
        return false;
    }

    public boolean deleteNode(int nodeNum)
    {
        return true;
    }

    public int getNodeCount()
    {
        return getActiveHandleCount();
    }

    public boolean createNode(int nodeNum, DPoint hitPoint)
    {
        return true;
    }

    public void moveCreatedNode(boolean shiftDown, boolean clicked, DPoint hitPoint)
    {
    }

    public void moveNode(int nodeNum, DPoint hitPoint)
    {
        // Writes straight into mHandles, so nodeNum must be a valid handle index.
        mHandles[nodeNum].setDisplayPoint(hitPoint);
    }

    public void startCreate(boolean shiftDown, int dx, int dy)
    {
        // Delegates with an activeWidgetIndex of -1.
        startCreate(shiftDown, dx, dy, -1);
    }

    public void startCreate(boolean shiftDown, int dx, int dy, int activeWidgetIndex)
    {
        startDrag(shiftDown, false, dx, dy, activeWidgetIndex);
    }

    public void continueCreate(boolean shiftDown, int dx, int dy)
    {
        continueDrag(shiftDown, dx, dy);
    }

    public void endCreate(boolean shiftDown, int dx, int dy)
    {
        // The drag is ended before updateAnnotation runs; its boolean result is ignored here.
        endDrag(shiftDown, dx, dy);
        updateAnnotation();
    }

    protected boolean updateAnnotation()
    {
        return false;
    }

    public void finishIncrementalCreation()
    {
        // Ends incremental creation by calling update with null arguments.
        update(null, null);
    }

    public final ArchivableMetaData getArchivableMetaData()
    {
        if (mArchivableMetaData == null)
        {
            mArchivableMetaData = new ToolArchivableMetaData(getArchiveKey());
        }
        return mArchivableMetaData;
    }

    protected abstract int getArchiveKey();

    /**
     * Fixed metadata: the tool's archive key, the TOOL_RESTORER_KEY_ARC factory type and REFERENCE
     * archiving.
     */
    private static class ToolArchivableMetaData implements ArchivableMetaData
    {
        private final int mToolArchiveKey;

        private ToolArchivableMetaData(int toolArchiveKey)
        {
            mToolArchiveKey = toolArchiveKey;
        }

        public int getArchiveKey()
        {
            return mToolArchiveKey;
        }

        public int getFactoryType()
        {
            return TOOL_RESTORER_KEY_ARC;
        }

        public ArchivableType getArchivableType()
        {
            return ArchivableType.REFERENCE;
        }
    }
}
