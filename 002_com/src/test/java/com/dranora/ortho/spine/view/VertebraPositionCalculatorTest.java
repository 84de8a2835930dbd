/*
 * Tests that VertebraPositionCalculator fills in T1's missing caudal corners at the scale of the
 * corners the user marked. The cranial corners are marked on an AP view at half the human spine
 * model's coordinates. Proxies stand in for the spine view and the position estimator. The test
 * then checks that the first two caudal corners each lie half the model's cranial-to-caudal height
 * from their cranial corner.
 */
package com.dranora.ortho.spine.view;

import static org.junit.Assert.assertEquals;

import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.VertebraPositionEstimator;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

public class VertebraPositionCalculatorTest {

    @BeforeClass
    public static void startProgram() throws Exception {
        TestProgram.startEnvironment();
    }

    /**
     * T1 marked on an AP view at half the size of the human spine model, cranial end plate only:
     * each caudal corner is placed half the model's height below its cranial corner.
     */
    @Test
    public void halfSizeVertebraGetsHalfTheHeight() throws Exception {
        int ap = SpineModel.ANTERIOR_POSTERIOR;
        ImmutableSpineDB spineDB = SpineDBFactory.getSpineDB(Species.HUMAN);
        VertebraPosition db = spineDB.getVertebra(VertebraID.THORACIC_ONE).getVertebraPosition();
        // The proxy answers every call on the spine view with the AP orientation constant.
        SpineView spine = (SpineView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SpineView.class}, (proxy, method, args) -> ap);
        // This estimator proxy returns null to every call.
        VertebraPositionEstimator estimator = (VertebraPositionEstimator) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {VertebraPositionEstimator.class},
                (proxy, method, args) -> null);
        int[] cranial = SpineUtils.getPointIDsByOrientation(ap, VertebraView.SUPERIOR_EDGE);
        int[] caudal = SpineUtils.getPointIDsByOrientation(ap, VertebraView.INFERIOR_EDGE);
        VertebraPosition marked = new BasicVertebraPosition();
        for (int id : cranial) {
            BodyPoint p = db.getPoint(id).getBodyPoint();
            // Halving all three coordinates puts the marked vertebra at half the model's size, so
            // a model corner at (10, 40, 6) is marked at (5, 20, 3).
            marked.addVertebraPoint(id, new BodyPoint(p.getX() / 2, p.getY() / 2, p.getZ() / 2), spine,
                    VertebraID.THORACIC_ONE);
        }
        // Asking for the inferior edge makes the calculator add the caudal corners, which the
        // marked vertebra does not yet have.
        VertebraPositionCalculator.populateMissingVertebraPoints(spine, spineDB, estimator, VertebraID.THORACIC_ONE,
                marked, VertebraView.INFERIOR_EDGE);
        for (int i = 0; i < 2; i++) {
            // The sign of this difference depends on the view's y direction, hence Math.abs below.
            // A model height of 24 expects a marked distance of 12.
            double dbHeight = new BodyViewPoint(db.getPoint(cranial[i]).getBodyPoint(), ap).getY()
                    - new BodyViewPoint(db.getPoint(caudal[i]).getBodyPoint(), ap).getY();
            BodyViewPoint top = new BodyViewPoint(marked.getPoint(cranial[i]).getBodyPoint(), ap);
            BodyViewPoint bottom = new BodyViewPoint(marked.getPoint(caudal[i]).getBodyPoint(), ap);
            assertEquals(Math.abs(dbHeight) / 2, top.distance(bottom), 1e-6);
        }
    }
}
