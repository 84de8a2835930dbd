package com.dranora.ortho.wizard;

import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Ignore;

/**
 * Test fixture, not a test: a planning view of a 1000 x 1000 px X-ray, shown at 100 % zoom (one
 * screen pixel per image pixel, as the zoom box does) and calibrated at 10 px per mm, on which
 * wizards are made as the wizards panel of a workflow stage makes them and their handles are
 * dragged with the mouse through the view's input state machine. Needs a display.
 */
@Ignore("test fixture")
public final class PlanningBench
{
	/** Image pixels per millimetre. */
	public static final double PX_PER_MM = 10.0;

	private final TemplatingView mView;

	/**
	 * Behind a licence that includes the paediatric, limb deformity and spine modules (the feature
	 * string a loaded licence sets), logs the planner on and opens a new exam holding one grey
	 * X-ray, in the given projection.
	 *
	 * @param view X-ray projection the user picks for the image
	 */
	public PlanningBench(final XrayView view) throws Exception
	{
		this(view, greyXray());
	}

	private static BufferedImage greyXray()
	{
		BufferedImage image = new BufferedImage(1000, 1000, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(60, 60, 60));
		g.fillRect(0, 0, 1000, 1000);
		g.dispose();
		return image;
	}

	/**
	 * As above, the X-ray being the given picture instead of a grey one (still 10 px per mm).
	 *
	 * @param view X-ray projection the user picks for the image
	 * @param image the X-ray's pixels
	 */
	public PlanningBench(final XrayView view, BufferedImage image) throws Exception
	{
		TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		OVFeatureManager.setFeatures("permit_paediatric_enum=Include;permit_limb_deformity_enum=Include;"
				+ "permit_spinal_enum=Include", "LICENSE");
		File folder = Files.createTempDirectory("exam").toFile();
		ImageIO.write(image, "bmp", new File(folder, "xray.bmp"));
		mView = PlannedExam.view(folder);
		edt(new Runnable()
		{
			public void run()
			{
				mView.getImageDrawPad().zoomContents(100, false);
				Scaling scaling = mView.getDrawingModel().getScaling();
				scaling.setPhysicalMeasurement(scaling.pixToUsr(100), 100 / PX_PER_MM);
				mView.setScaledState();
				mView.setXrayView(view);
			}
		});
	}

	public TemplatingView getView()
	{
		return mView;
	}

	/**
	 * Makes the wizard as a stage's wizards panel does when its box is ticked, the view showing
	 * that stage (planning), then sets the zoom to 100 % again, which rescales the view's items
	 * (the hit areas of the wizard's parts).
	 */
	public Wizard create(final WizardDescriptor descriptor, final MeasurementLaterality laterality, final WorkflowStage stage)
			throws Exception
	{
		final Wizard[] wizard = new Wizard[1];
		edt(new Runnable()
		{
			public void run()
			{
				if (stage == WorkflowStage.PLANNING)
				{
					mView.toMeasuring();
				}
				wizard[0] = descriptor.createWizardStatus(mView, stage).createWizard(laterality, false);
				mView.getImageDrawPad().zoomContents(100, false);
			}
		});
		return wizard[0];
	}

	/**
	 * Drags handle index of the wizard from where it is to the image point (x, y) with the left
	 * mouse button, pressing on the handle's marker; fails when the press picked up another handle.
	 */
	public void drag(Wizard wizard, int index, int x, int y) throws Exception
	{
		Handle handle = wizard.getHandles()[index];
		DPoint from = handle.getDisplayPoint();
		int fromX = (int) Math.round(from.x), fromY = (int) Math.round(from.y);
		if (!handle.hitMe(fromX, fromY))
		{
			Rectangle2D marker = handle.getHotRegion().getBounds2D();
			fromX = (int) Math.round(marker.getCenterX());
			fromY = (int) Math.round(marker.getCenterY());
		}
		drag(fromX, fromY, x, y);
		DPoint to = handle.getDisplayPoint();
		if (Math.abs(to.x - x) > 0.5 || Math.abs(to.y - y) > 0.5)
		{
			throw new IllegalStateException("handle " + index + " from " + from + " not dragged to " + x + "," + y + ": " + to);
		}
	}

	/**
	 * @return the index of the wizard's handle shown at (x, y) that the mouse can take hold of, or
	 *         of the one tied to the key location named key when key is given
	 */
	public static int handleAt(Wizard wizard, String key, double x, double y)
	{
		Handle[] handles = wizard.getHandles();
		for (int i = 0; i < handles.length; i++)
		{
			DPoint point = handles[i].getDisplayPoint();
			if (key != null ? key.equals(handles[i].getKeyPoint())
					: Math.abs(point.x - x) < 0.5 && Math.abs(point.y - y) < 0.5 && handles[i].getHotRegion() != null)
			{
				return i;
			}
		}
		throw new IllegalStateException("no handle " + key + " at " + x + "," + y);
	}

	/**
	 * Presses the left mouse button at (fromX, fromY), drags to (x, y) and releases.
	 */
	public void drag(final int fromX, final int fromY, final int x, final int y) throws Exception
	{
		edt(new Runnable()
		{
			public void run()
			{
				DrawingModel model = mView.getDrawingModel();
				Component pad = mView.getImageDrawPad();
				long when = System.currentTimeMillis();
				int down = InputEvent.BUTTON1_DOWN_MASK;
				model.userInput(6, new MouseEvent(pad, MouseEvent.MOUSE_ENTERED, when, 0, fromX, fromY, 0, false), false);
				model.userInput(2, new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, when, down, fromX, fromY, 1, false), false);
				model.userInput(4, new MouseEvent(pad, MouseEvent.MOUSE_DRAGGED, when + 400, down, (fromX + x) / 2, (fromY + y) / 2, 0, false), false);
				model.userInput(4, new MouseEvent(pad, MouseEvent.MOUSE_DRAGGED, when + 500, down, x, y, 0, false), false);
				model.userInput(3, new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, when + 600, 0, x, y, 1, false), false);
			}
		});
	}

	/**
	 * Clicks the left mouse button at (x, y).
	 */
	public void click(final int x, final int y) throws Exception
	{
		edt(new Runnable()
		{
			public void run()
			{
				DrawingModel model = mView.getDrawingModel();
				Component pad = mView.getImageDrawPad();
				long when = System.currentTimeMillis();
				model.userInput(6, new MouseEvent(pad, MouseEvent.MOUSE_ENTERED, when, 0, x, y, 0, false), false);
				model.userInput(2, new MouseEvent(pad, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false), false);
				model.userInput(3, new MouseEvent(pad, MouseEvent.MOUSE_RELEASED, when + 100, 0, x, y, 1, false), false);
				model.userInput(1, new MouseEvent(pad, MouseEvent.MOUSE_CLICKED, when + 100, 0, x, y, 1, false), false);
			}
		});
	}

	/**
	 * @return the view's measurement, or NaN when it has none
	 */
	public double measurement(MeasurementKey key, MeasurementLaterality laterality)
	{
		if (!mView.getMeasurements().isMeasured(key, laterality, mView))
		{
			return Double.NaN;
		}
		return mView.getMeasurements().getMeasurement(key, laterality, mView);
	}

	public static void edt(Runnable runnable) throws Exception
	{
		SwingUtilities.invokeAndWait(runnable);
	}
}
