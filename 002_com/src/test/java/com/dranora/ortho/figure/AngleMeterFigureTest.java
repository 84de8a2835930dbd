package com.dranora.ortho.figure;

import static org.junit.Assert.assertEquals;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.model.BasicScalingModel;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.overlay.Handle;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

public class AngleMeterFigureTest {

    @BeforeClass
    public static void setUpFeatures() {
        // As the stand-alone tools do: a feature manager for the build, unless one is running.
        try {
            OVFeatureManager.getFeatureManager();
        } catch (Exception ex) {
            new OVFeatureManager(false);
        }
    }

    /**
     * The angle meter reads the angle between its two arms from handles placed on a scaled view. The screen's
     * y axis points down, so an arm 160 px right and 120 px up from the crossing point makes
     * atan(120 / 160) = 36.87 degrees with an arm along the x axis.
     */
    @Test
    public void angleBetweenArmsOnScaledView() {
        final BasicScalingModel scaling = new BasicScalingModel();
        scaling.setImageTransform(new DRectangle(0, 0, 800, 500));
        DrawingModel model = (DrawingModel) Proxy.newProxyInstance(DrawingModel.class.getClassLoader(),
                new Class<?>[] { DrawingModel.class },
                (proxy, method, args) -> method.getName().equals("getScaling") ? scaling : null);

        Handle[] handles = {
                new Handle(model, new DPoint(500, 300)),  // first arm
                new Handle(model, new DPoint(100, 300)),  // crossing point
                new Handle(model, new DPoint(260, 180)),  // second arm
        };
        double[] arc = new AngleMeterFigure(0, 1, 2).updateValue(handles);

        assertEquals(Math.toDegrees(Math.atan2(120, 160)), arc[1], 1e-4);
    }
}
