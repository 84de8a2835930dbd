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

public class CobbAngleFigureTest {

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
     * The Cobb angle is the acute angle between the two end-plate lines, whichever way each line was drawn.
     * Line A rises 40 px over 200 px and line B falls 60 px over 200 px (drawn right to left), so by hand
     * atan(40 / 200) + atan(60 / 200) = 11.31 + 16.70 = 28.01 degrees.
     */
    @Test
    public void cobbAngleIsTheAcuteAngleBetweenEndPlates() {
        final BasicScalingModel scaling = new BasicScalingModel();
        scaling.setImageTransform(new DRectangle(0, 0, 600, 800));
        DrawingModel model = (DrawingModel) Proxy.newProxyInstance(DrawingModel.class.getClassLoader(),
                new Class<?>[] { DrawingModel.class },
                (proxy, method, args) -> method.getName().equals("getScaling") ? scaling : null);

        Handle[] handles = {
                new Handle(model, new DPoint(100, 300)), new Handle(model, new DPoint(300, 260)),  // line A
                new Handle(model, new DPoint(300, 560)), new Handle(model, new DPoint(100, 500)),  // line B
        };
        CobbAngleFigure cobb = new CobbAngleFigure(0, 1, 2, 3, 20);
        cobb.updateValue(handles);

        double byHand = Math.toDegrees(Math.atan(40.0 / 200) + Math.atan(60.0 / 200));
        assertEquals(byHand, ((MeterDisplay) cobb.getLabel()).getValue(), 1e-4);
    }
}
