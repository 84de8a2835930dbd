/*
 * Four-sided polygon widget that turns DraggableComponent values into polygon draggable areas:
 * BODY only sets whether the body drags, and each other value adds its line of handle keys.
 */
package com.dranora.ortho.overlay.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * @see QuadrilateralWidget
 *
 */
public class BasicQuadrilateralWidget extends BasicPolygonWidget implements QuadrilateralWidget {

    public BasicQuadrilateralWidget(String name, String i18NName) {
        super(name, i18NName, 4);
    }

    public void setDraggableComponents(DraggableComponent... draggableComponents) {
        // An EnumSet drops duplicate values and iterates in enum order.
        final Set<DraggableComponent> draggableLinesRequired = EnumSet.noneOf(DraggableComponent.class);
        draggableLinesRequired.addAll(Arrays.asList(draggableComponents));

        // check to see if the body is draggable
        final boolean draggableBody = draggableLinesRequired.remove(DraggableComponent.BODY);

        final List<List<Integer>> draggableHandleLines = new ArrayList<>();
        for (DraggableComponent dc : draggableLinesRequired) {
            draggableHandleLines.add(dc.getHandleKeys());
        }

        // With no line values, all earlier draggable lines are cleared.
        super.setDraggableAreas(draggableBody, draggableHandleLines.toArray(new List[draggableHandleLines.size()]));
    }
}
