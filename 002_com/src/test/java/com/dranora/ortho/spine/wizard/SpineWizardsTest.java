package com.dranora.ortho.spine.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.spine.Disc;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineModel;
import com.dranora.ortho.spine.VertebraMeasure;
import com.dranora.ortho.spine.collision.CollisionDetectionAssist;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.ortho.spine.database.SpineDBFactory;
import com.dranora.ortho.spine.view.ImmutableVertebraView;
import com.dranora.ortho.spine.view.SpineView;
import com.dranora.ortho.spine.view.VertebraView;
import com.dranora.ortho.wizard.PlanningBench;
import com.dranora.ortho.wizard.Wizard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The spine wizards on an X-ray of the spine, 1000 x 1000 px at 10 px per mm (PlanningBench), taken as the
 * projection each test names. Points are image pixels, y downwards. The Cobb wizard runs first:
 * the image's spine model keeps the projection it was first made in, so a Cobb wizard opened on
 * AP after the pelvic incidence made it on a lateral view starts with its vertebra handles
 * stacked at the image corner.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpineWizardsTest
{
	private static PlanningBench sBench;

	@BeforeClass
	public static void openSpine() throws Exception
	{
		sBench = new PlanningBench(XrayView.AP);
	}

	/**
	 * Pelvic incidence on a left lateral view, the patient facing left: the S1 end plate runs from
	 * its anterior corner (440,430) up to its posterior corner (560,370), centre (500,400), so the
	 * sacral slope is atan(30/60) = 26.57 degrees; the femoral head circle passes through (300,800),
	 * (500,800) and (400,700), centre (400,800), which lies atan(100/400) = 14.04 degrees off the
	 * vertical (pelvic tilt); pelvic incidence is their sum, 40.60 degrees. The S1 corners start
	 * 20 mm either side of the image centre, also when other vertebrae are already marked. Taken as
	 * a right lateral view, the mirror image (patient facing right) gives the same angles.
	 */
	@Test
	public void pelvicIncidenceOnBothLaterals() throws Exception
	{
		project(XrayView.LL);
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(48), MeasurementLaterality.BILATERAL,
				WorkflowStage.PLANNING);
		int front = PlanningBench.handleAt(wizard, null, 300, 500);
		int back = PlanningBench.handleAt(wizard, null, 700, 500);
		int rimA = PlanningBench.handleAt(wizard, "AcetabularCupRefALeft", 0, 0);
		int rimB = PlanningBench.handleAt(wizard, "AcetabularCupRefBLeft", 0, 0);
		int rimC = PlanningBench.handleAt(wizard, "AcetabularCupRefCLeft", 0, 0);
		sBench.drag(wizard, front, 440, 430);
		sBench.drag(wizard, back, 560, 370);
		sBench.drag(wizard, rimA, 300, 800);
		sBench.drag(wizard, rimB, 500, 800);
		sBench.drag(wizard, rimC, 400, 700);
		assertAngles();

		project(XrayView.RL);
		sBench.drag(wizard, back, 560, 430);
		sBench.drag(wizard, front, 440, 370);
		sBench.drag(wizard, rimA, 700, 800);
		sBench.drag(wizard, rimC, 600, 700);
		assertAngles();
	}

	/**
	 * Main thoracic Cobb angle on an AP view: the cranial end plate of T3 runs from (440,320) to
	 * (560,350), atan(30/120) = 14.04 degrees one way, the caudal end plate of T12 from (440,740) to
	 * (560,710), 14.04 degrees the other way: Cobb angle 28.07 degrees.
	 */
	@Test
	public void mainThoracicCobb() throws Exception
	{
		project(XrayView.AP);
		Wizard wizard = sBench.create(WizardRegistry.getDescriptor(50), MeasurementLaterality.BILATERAL,
				WorkflowStage.PLANNING);
		// handles 9 and 10: T3 cranial left and right; 27 and 28: T12 caudal left and right
		sBench.drag(wizard, 9, 560, 350);
		sBench.drag(wizard, 10, 440, 320);
		sBench.drag(wizard, 27, 560, 710);
		sBench.drag(wizard, 28, 440, 740);
		assertEquals(28.07, sBench.measurement(StaticMeasurementKey.MAIN_THORACIC_SPINE_MKEY,
				MeasurementLaterality.BILATERAL), 0.01);
	}

	/**
	 * The human spine model the Cobb wizards place their vertebrae on: from the cervical vertebrae
	 * down to the coccyx, each disc lies between two neighbours only, the one above and the one
	 * below it.
	 */
	@Test
	public void spineDiscsJoinOnlyNeighbours() throws Exception
	{
		Map<Disc, Integer> uses = new IdentityHashMap<Disc, Integer>();
		for (ImmutableVertebraView view : SpineDBFactory.getSpineDB(Species.HUMAN).getAllVertebrae())
		{
			for (Disc disc : new Disc[] {view.getVertebra().getDiscAbove(), view.getVertebra().getDiscBelow()})
			{
				if (disc != null)
				{
					uses.put(disc, uses.containsKey(disc) ? uses.get(disc) + 1 : 1);
					assertTrue(uses.get(disc) <= 2);
				}
			}
		}
	}

	/**
	 * Predicted collisions place every vertebra where it is predicted to be: with T1 predicted where
	 * the human spine model has it and L5 predicted onto T1's outline, L5 collides with T1, although
	 * L5 now stands far below it.
	 */
	@Test
	public void predictedCollisionsUseEveryPredictedPosition() throws Exception
	{
		final ImmutableSpineDB db = SpineDBFactory.getSpineDB(Species.HUMAN);
		final VertebraView t1 = (VertebraView) db.getVertebra(VertebraID.THORACIC_ONE);
		final VertebraView l5 = (VertebraView) db.getVertebra(VertebraID.LUMBAR_FIVE);
		SpineView spine = (SpineView) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {SpineView.class}, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						String name = method.getName();
						if (name.equals("getVertebraView"))
							return args[0] == VertebraID.THORACIC_ONE ? t1 : l5;
						if (name.equals("getVertebraViews"))
							return new TreeSet<VertebraView>(Arrays.asList(t1, l5));
						if (name.equals("getOrientation"))
							return SpineModel.ANTERIOR_POSTERIOR;
						if (name.equals("getTemplatingView"))
							return sBench.getView();
						// calculateNewVertebraPosition
						return t1.getVertebraPosition().clone();
					}
				});
		CollisionDetectionAssist collisions = new CollisionDetectionAssist();
		collisions.detectAndProcessCollisions(VertebraID.THORACIC_ONE, spine);
		assertEquals(Collections.singleton(VertebraID.LUMBAR_FIVE),
				collisions.getCollidingVertebraIDs(VertebraID.THORACIC_ONE));
	}

	/**
	 * A spine measurement saved in a plan comes back measuring the same points under the same label:
	 * S1 from the middle of its superior end plate, L5 from its centroid.
	 */
	@Test
	public void savedMeasurementKeepsItsPointsAndLabel() throws Exception
	{
		VertebraMeasure saved = new VertebraMeasure(new SpineMeasurement(StaticMeasurementKey.TCSVLPLUMB_SPINE_MKEY,
				new VertebraID[] {VertebraID.SACRAL_ONE, VertebraID.LUMBAR_FIVE},
				new int[] {SpineMeasurement.SUPERIOR_MIDDLE_POINT, SpineMeasurement.CENTROID_POINT},
				SpineMeasurement.HORIZONTAL_DISTANCE, "sacral_plumb"));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectArchiveStream save = new ObjectArchiveStream(bytes);
		saved.saveObjectArchive(save);
		save.close();
		ObjectRestoreStream restore = new ObjectRestoreStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertFalse(restore.readDescriptor());
		VertebraMeasure restored = restore.restoreObjectReference(new VertebraMeasure());
		restored.restoreToAction(null);
		assertEquals(SpineMeasurement.SUPERIOR_MIDDLE_POINT,
				restored.getSpineMeasurement().getMeasurementPointID(VertebraID.SACRAL_ONE));
		assertEquals("sacral_plumb", restored.getSpineMeasurement().getI18NLabelKey());
	}

	/** Sets the X-ray's projection, as the examination panel's view choice does. */
	private static void project(final XrayView projection) throws Exception
	{
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				sBench.getView().setXrayView(projection);
			}
		});
	}

	private static void assertAngles()
	{
		MeasurementLaterality both = MeasurementLaterality.BILATERAL;
		assertEquals(26.57, sBench.measurement(StaticMeasurementKey.SACRAL_SLOPE_MKEY, both), 0.01);
		assertEquals(14.04, sBench.measurement(StaticMeasurementKey.PELVIC_TILT_MKEY, both), 0.01);
		assertEquals(40.60, sBench.measurement(StaticMeasurementKey.PELVIC_INCIDENCE_MKEY, both), 0.01);
	}
}
