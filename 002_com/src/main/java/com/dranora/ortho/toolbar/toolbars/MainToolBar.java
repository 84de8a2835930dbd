package com.dranora.ortho.toolbar.toolbars;

import com.dranora.ortho.toolbar.ToolBarComponent;
import com.dranora.ortho.toolbar.ToolBarComponentSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.AngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.AnnotationPointerSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.AnnotationSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CentroidSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleDiameterMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CircleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.CobbAngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.DotSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.ImageRegionSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.LineMeterSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.LineSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.MultiAngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.MultiCobbAngleSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.SpineHookToolSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.TotalLengthSettings;
import com.dranora.ortho.toolbar.buttons.displaylistitem.VertLineMeterSettings;
import com.dranora.ortho.toolbar.buttons.general.NegPosSettings;
import com.dranora.ortho.toolbar.buttons.general.PointerSettings;
import com.dranora.ortho.toolbar.buttons.general.WindowLevelingSettings;

import java.awt.Component;

/**
 * The toolbar above the image area: pointer and contrast tools, and the drawing and measuring
 * tools. The flip and rotate tools are not here: as in the Image menu, they serve only before
 * scaling, on the scaling stage's toolbar. The spinal tools are hidden until setComponentVisible
 * shows them.
 * The tools (and their icons) are loaded in a background thread; getThread returns it so callers
 * can wait for it.
 */
public class MainToolBar extends ToolBar
{
	private final Thread mThread;

	public MainToolBar(String uniqueID)
	{
		super(uniqueID);
		mThread = new Thread(new ComponentLoader(), "MainToolBar loader");
		mThread.start();
	}

	public Thread getThread()
	{
		return mThread;
	}

	/**
	 * Shows or hides the component with the given ID; an unknown ID is ignored.
	 */
	public void setComponentVisible(String componentID, boolean visible)
	{
		ToolBarComponent component = getComponent(componentID);
		if (component != null)
		{
			((Component)component).setVisible(visible);
			revalidate();
		}
	}

	@Override
	protected void waitForComponents()
	{
		if (Thread.currentThread() != mThread)
		{
			try
			{
				mThread.join();
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Adds the tools in toolbar order.
	 */
	private class ComponentLoader implements Runnable
	{
		public void run()
		{
			ToolBarComponentSettings[] tools = new ToolBarComponentSettings[] {
				new PointerSettings(),
				new WindowLevelingSettings(),
				new NegPosSettings(),
				new LineSettings(),
				new LineMeterSettings(),
				new AngleSettings(),
				new MultiAngleSettings(),
				new CobbAngleSettings(),
				new CircleSettings(),
				new CircleMeterSettings(),
				new CircleDiameterMeterSettings(),
				new DotSettings(),
				new AnnotationSettings(),
				new AnnotationPointerSettings(),
				new ImageRegionSettings(),
			};
			for (ToolBarComponentSettings tool : tools)
				addComponent(tool);

			ToolBarComponentSettings[] spinalTools = new ToolBarComponentSettings[] {
				new VertLineMeterSettings(),
				new CentroidSettings(),
				new TotalLengthSettings(),
				new MultiCobbAngleSettings(),
				new SpineHookToolSettings(),
			};
			for (ToolBarComponentSettings tool : spinalTools)
				((Component)addComponent(tool)).setVisible(false);
		}
	}
}
