package com.dranora.ortho.overlay.widget;

import static org.junit.Assert.assertEquals;

import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.wizard.PlanningBench;

import org.junit.Test;

public class BasicWidgetTest {

    /**
     * A drag of a circle widget 10 px right that never ended is followed by a drag 10 px down: the
     * second drag starts from where the first left the handles, so the first handle, at (300, 200)
     * before, ends at (310, 210).
     */
    @Test
    public void dragAfterUnfinishedDragStartsFromCurrentPositions() throws Exception {
        final PlanningBench bench = new PlanningBench(XrayView.AP);
        final DPoint[] end = new DPoint[1];
        PlanningBench.edt(() -> {
            DrawingModel model = bench.getView().getDrawingModel();
            Handle[] handles = {new Handle(model, new DPoint(300, 200)), new Handle(model, new DPoint(200, 300)),
                    new Handle(model, new DPoint(100, 200)), new Handle(model, new DPoint(200, 200))};
            BasicCircleWidget widget = new BasicCircleWidget("circle", "circle");
            widget.setUpHandles(handles, new int[] {0, 1, 2, 3}, bench.getView());
            widget.startDrag(handles, false, false, 250, 250);
            widget.continueDrag(handles, 260, 250);
            widget.startDrag(handles, false, false, 400, 400);
            widget.continueDrag(handles, 400, 410);
            end[0] = handles[0].getDisplayPoint();
        });
        assertEquals(310.0, end[0].x, 1e-6);
        assertEquals(210.0, end[0].y, 1e-6);
    }
}
