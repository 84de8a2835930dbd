package com.dranora.ortho.overlay;

import com.dranora.display.api.DrawingModel;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractWidgetContainer extends AbstractTool
{
    /**
     * Handle slots 0 up to this count are reserved ahead of the widget handles.
     */
    private final transient int mNumNonWidgetHandles;

    public AbstractWidgetContainer(DrawingModel drawingModel, int numNonWidgetHandles)
    {
        super(drawingModel);

        mNumNonWidgetHandles = numNonWidgetHandles;
        // Only this constructor builds handles now; the other waits for restoreToAction.
        createHandlesList(mNumNonWidgetHandles, getTemplatingView(drawingModel));
        buildHandlesList();
    }

    public AbstractWidgetContainer(int numNonWidgetHandles)
    {
        mNumNonWidgetHandles = numNonWidgetHandles;
    }

    private static TemplatingView getTemplatingView(DrawingModel drawingModel)
    {
        TemplatingView view = null;
        Series series = Series.getCurrentSeries();
        TemplatingViewList views = series.getViewList();

        for (int iView = 0; iView < views.size() && view == null; iView++)
        {
            TemplatingView TemplatingView = views.get(iView);
            DrawingModel iModel = TemplatingView.getDrawingModel();
            // Matches by identity. Returns the first view using this model, or null if none does.
            if (iModel == drawingModel)
            {
                view = TemplatingView;
            }
        }
        return view;
    }

    private void createHandlesList(int numNonWidgetHandles, TemplatingView view)
    {

        // Widgets get consecutive blocks in list order after the reserved slots, e.g. 2 reserved
        // plus widgets of 3 and 1 handles gives indices 2 to 4 and 5, total 6.
        int numHandles = numNonWidgetHandles;

        // - Build up the array exactly as its going to be...
        // - store the initial handle indexes
        //   related to the widgets...
        Map widgetToInitialHandleIndex = new HashMap();

        // - Gather the widgets
        List widgetList = buildWidgets(view);
        for (Iterator listItt = widgetList.iterator(); listItt.hasNext();)
        {
            Widget widget = (Widget) listItt.next();
            widget.setAncestor(this);
            widgetToInitialHandleIndex.put(widget, new Integer(numHandles));
            numHandles += widget.getHandleCount();
        }

        if (mHandles == null)
        {
            mHandles = Handle.createArray(numHandles);
        }
        else if (mHandles.length < numHandles)
        {
            // Growing keeps every existing handle at its index and appends new slots at the end.
            int difference = numHandles - mHandles.length;
            // - Not holding enough handles... so extend
            Handle[] newHandles = new Handle[numHandles];

            // - Copy the old handles into the new array
            System.arraycopy(mHandles, 0, newHandles, 0, mHandles.length);

            // - Create fill up the remainder of the array with handles
            Handle[] extraHandles = Handle.createArray(difference);

            // Copy the remainder of the handles into the new array...
            System.arraycopy(extraHandles, 0, newHandles, mHandles.length, extraHandles.length);

            // - Set the handles to be the newly created array...
            mHandles = newHandles;
        }
        // - Holding too many handles... so truncate
        else if (mHandles.length > numHandles)
        {
            // Shrinking drops the handles past the new count.
            Handle[] newHandles = new Handle[numHandles];
            System.arraycopy(mHandles, 0, newHandles, 0, numHandles);
            mHandles = newHandles;
        }

        // - Give the widgets their correct handles
        for (Iterator entryItt = widgetToInitialHandleIndex.entrySet().iterator(); entryItt.hasNext();)
        {
            Map.Entry entry = (Map.Entry) entryItt.next();
            Widget widget = (Widget) entry.getKey();
            int initialHandleIndex = (Integer) entry.getValue();

            // - Build the handle indexes required for the widget
            int[] handleIndexesFoWidget = new int[widget.getHandleCount()];
            for (int i = 0; i < handleIndexesFoWidget.length; i++)
            {
                // Build the widget's handle array from extant handles (if any)
                if (mHandles[i + initialHandleIndex] == Handle.EMPTY)
                {
                    mHandles[i + initialHandleIndex] = new Handle(getDrawingModel());
                }
                handleIndexesFoWidget[i] = i + initialHandleIndex;
            }

            widget.setUpHandles(mHandles, handleIndexesFoWidget, view);
            widget.getProperties().setPropertyParent(this);

            addWidget(widget);
        }
    }

    protected abstract List buildWidgets(TemplatingView view);

    protected abstract void buildHandlesList();

    protected Boundary updateBounds()
    {
        Boundary bounds = new Boundary();
        // An empty widget list gives an empty Boundary.
        for (Iterator i = mWidgetList.iterator(); i.hasNext();)
        {
            Widget widget = (Widget) i.next();
            bounds.addBoundary(widget.getBoundary());
        }
        return bounds;
    }

    public void restoreToAction(Object view)
    {
        super.restoreToAction(view);
        // Handles are rebuilt after the base restore, against the restored view.
        createHandlesList(mNumNonWidgetHandles, (TemplatingView) view);
        buildHandlesList();
    }
}
