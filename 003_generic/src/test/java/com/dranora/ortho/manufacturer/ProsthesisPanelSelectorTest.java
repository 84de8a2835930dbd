package com.dranora.ortho.manufacturer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.TestProgram;
import com.dranora.ortho.activity.fracture.FractureTemplatingProcedure;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.templating.TemplatingPanel;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelectorDialog;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelectorTable;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.PlanningBench;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import org.junit.Test;

/**
 * The prosthesis selector in the templating stage, with the shipped generic library (002_com/Templates): the small
 * DCP plate chosen for the slot of a fracture templating procedure (plates, nails or a screw set)
 * on a scaled lower leg X-ray (PlanningBench).
 */
public class ProsthesisPanelSelectorTest
{
	/**
	 * The plate's panel has the product selector for the slot; the screw set picked in its table
	 * replaces the plate: the procedure, the view and the stage hold the screw set instead.
	 */
	@Test
	public void productPickedInThePanelsSelectorReplacesTheTemplate() throws Exception
	{
		TestProgram.startFeatures();
		File templates = new File(RemoteServices.getTemplatesFolder().getFile());
		templates.mkdirs();
		for (File ovt : new File("../002_com/Templates").listFiles())
		{
			Files.copy(ovt.toPath(), new File(templates, ovt.getName()).toPath());
		}
		PlanningBench bench = new PlanningBench(XrayView.AP);
		final TemplatingView view = bench.getView();
		final Prosthesis plate = ProductDatabase.getProductDB().getProsthesisFromProduct("Generic Small DCP Plate").loadProsthesis();
		final ProsthesisItem screws = ProductDatabase.getProductDB().getProsthesisFromProduct("Generic Screws");
		final ProcedureData[] procedure = new ProcedureData[1];
		final ProsthesisSelectorTable[] table = new ProsthesisSelectorTable[1];
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				Series series = view.getSeries();
				procedure[0] = series.initialiseNewProcedureData(new UserSelection(Species.HUMAN,
						FractureTemplatingProcedure.getInstance(), ProcedureType.TRAUMA, ProcedureLaterality.RIGHT,
						LifeStage.ADULT, BodyArea.LOWER_LEG));
				series.setCurrentProcedureData(procedure[0]);
				view.getEditor().setCurrentProcedureData(procedure[0], true);
				series.rebuildEditors();
				// the plate for the procedure's slot, as the procedure picker loads it
				plate.setProsthesisOptionEntry(FractureTemplatingProcedure.getInstance().getProsthesisOption().getEntrys()[0]);
				procedure[0].addProsthesis(plate);
				assertTrue(Environment.getActions().getToTemplatingAction().perform(true));
				((TemplatingPanel)view.getCurrentEditor().getCurrentProcedurePanelList().getProcedurePanel(TemplatingPanel.LAYER_ID))
						.becomingVisible();
				for (Window each : MainFrame.getFrame().getOwnedWindows())
				{
					if (each instanceof ProsthesisSelectorDialog)
					{
						table[0] = find(each, ProsthesisSelectorTable.class);
					}
				}
			}
		});
		// the selector's table is filled in the background: the plate, the screw set and the nail's locking screws
		for (int wait = 0; wait < 100 && table[0].getEntryCount() < 3; wait++)
		{
			Thread.sleep(50);
		}
		PlanningBench.edt(new Runnable()
		{
			public void run()
			{
				assertEquals(3, table[0].getEntryCount());
				// the user clicks the screw set's row
				table[0].setSelectedEntry(screws);
				JTable rows = find(table[0], JTable.class);
				Rectangle row = rows.getCellRect(rows.getSelectedRow(), 0, true);
				rows.dispatchEvent(new MouseEvent(rows, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
						row.x + 10, row.y + 10, 1, false));
			}
		});
		Prosthesis chosen = (Prosthesis)procedure[0].getProsthesisList().iterator().next();
		assertEquals(1, procedure[0].getProsthesisList().size());
		assertEquals(screws, chosen.getProsthesisItem());
		assertEquals(0, view.getTemplatesForProsthesis(plate).length);
		assertEquals(1, view.getTemplatesForProsthesis(chosen).length);
		// the stage lists the screw set's panel in place of the plate's
		assertEquals(chosen, find(view.getCurrentEditor().getCurrentProcedurePanelList().getProcedurePanel(TemplatingPanel.LAYER_ID),
				ProsthesisPanel.class).getProsthesis());
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Container container, Class<T> type)
	{
		for (Component each : container.getComponents())
		{
			Object found = type.isInstance(each) ? each : each instanceof Container ? find((Container)each, type) : null;
			if (found != null)
			{
				return (T)found;
			}
		}
		return null;
	}
}
