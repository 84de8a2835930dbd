package com.dranora.orthovet.gui.blueman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.blueman.BluemanControlPanel;
import com.dranora.ortho.gui.blueman.BluemanPanel;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.InBasketTest;
import com.dranora.ortho.series.PlannedExam;
import com.dranora.ortho.series.Series;
import com.dranora.orthovet.gui.blueman.bluemen.Animal;
import com.pellarix.swing.button.MTLIconButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Choosing a dog's procedure in the examination editor of the vet edition (started
 * with the vet start's configuration folder, product_species_enum=animal), behind the licence, the main window
 * shown. The user moves the mouse onto a joint of the dog and presses the procedure that folds out
 * there; no template library is installed here, so planning is the one procedure.
 */
public class AnimalProcedureTest
{
	@Test
	public void procedureChosenOnTheDogsJoints() throws Exception
	{
		// the vet start's configuration makes the program the animal product
		TestProgram.startVetFeatures();
		assertEquals(Species.ANIMAL, OVFeatureManager.getProductSpecies());
		final JFrame frame = TestProgram.startMainFrame();
		TestProgram.startBehindLicence();
		PlannedExam.logOn();
		// the getting-started message, switched off by this user earlier
		OVPreferences.setShowDialogVisible(100, "Examination", false);
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1280, 1000);
			frame.setVisible(true);
		});
		File folder = Files.createTempDirectory("exam").toFile();
		InBasketTest.Images.writeImage(folder, "dog.bmp", "bmp");
		final Series series = PlannedExam.open(folder);
		SwingUtilities.invokeAndWait(() -> {
			series.edit();
			frame.validate();
		});
		final BluemanPanel dog = find(frame.getContentPane(), BluemanPanel.class, null);
		assertEquals(Animal.BLUE_DOG_NAME, dog.getCurrentBlueman().getKey());

		// the right limb is drawn mirrored and 100 px lower: the left knee at (128,75), the right
		// one at 240 - (128 + 8) = 104, 175
		assertEquals(new Point(128, 75), find(dog, Component.class, "LeftKneeButton").getLocation());
		assertEquals(new Point(104, 175), find(dog, Component.class, "RightKneeButton").getLocation());

		UserSelection chosen = choose(series, dog, "LeftKneeButton");
		assertEquals(Species.ANIMAL, chosen.getSpecies());
		assertEquals(PlanningActivity.PLANNING, chosen.getProcedure());
		assertEquals(ProcedureType.ELECTIVE, chosen.getProcedureType());
		assertEquals(ProcedureLaterality.LEFT, chosen.getProcedureLaterality());
		assertEquals(BodyArea.KNEE, chosen.getBodyArea());

		chosen = choose(series, dog, "RightHipButton");
		assertEquals(ProcedureLaterality.RIGHT, chosen.getProcedureLaterality());
		assertEquals(BodyArea.HIP, chosen.getBodyArea());

		// The red (trauma) dog offers only the whole dog, and planning is no trauma procedure:
		// the choice is dropped.
		SwingUtilities.invokeAndWait(() -> {
			BluemanControlPanel dogs = find(frame.getContentPane(), BluemanControlPanel.class, null);
			release(find(dogs, JToggleButton.class, null, "Red dog"));
		});
		assertEquals(Animal.RED_DOG_NAME, dog.getCurrentBlueman().getKey());
		assertFalse(find(dog, Component.class, "LeftKneeButton").isVisible());
		assertEquals(Procedure.NOT_SET, series.getProcedureList().getCurrentProcedureData().getUserSelection().getProcedure());
	}

	/** Moves the mouse onto the named hotspot and presses the procedure button that folds out. */
	private static UserSelection choose(Series series, final BluemanPanel dog, final String hotspot) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			Component joint = find(dog, Component.class, hotspot);
			joint.dispatchEvent(new MouseEvent(joint, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis(), 0, 5, 5, 0, false));
			release(find(dog, MTLIconButton.class, PlanningActivity.PLANNING.getKey()));
		});
		return series.getProcedureList().getCurrentProcedureData().getUserSelection();
	}

	/** Presses and releases the left mouse button on the component. */
	private static void release(Component button)
	{
		assertNotNull(button);
		long when = System.currentTimeMillis();
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_PRESSED, when, InputEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false));
		button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, when + 100, 0, 3, 3, 1, false));
	}

	private static <T extends Component> T find(Component c, Class<T> type, String name)
	{
		return find(c, type, name, null);
	}

	/** The first component of the type in the tree, with the name or tooltip text given. */
	private static <T extends Component> T find(Component c, Class<T> type, String name, String tooltip)
	{
		if (type.isInstance(c) && (name == null || name.equals(c.getName()))
				&& (tooltip == null || String.valueOf(((javax.swing.JComponent) c).getToolTipText()).contains(tooltip)))
		{
			return type.cast(c);
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				T found = find(child, type, name, tooltip);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
