package com.dranora.ortho.gui.zoom;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.ZoomManagerInterface;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVPopupPanel;
import com.dranora.gui.fields.NumberParser;
import com.dranora.gui.i18n.OVI18NHighlightButton;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Class ZoomPopupMenu.
 * <p>
 * Popup panel used to choose a zoom level.
 * Instead of putting a pixel map on a button there is a collection of
 * square buttons, one per zoom stage, and every slice is the same size.
 * The stages are built from the minimum, increment and increment count,
 * so there is no preset list of values.
 */
public class ZoomPopupMenu extends OVPopupPanel implements MTLDisposable
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.zoom.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.gui.zoom.ResImages");

	private static final MouseListener HELP_LISTENER = Help.makeMouseListener(Help.getContextInstance(
			HelpContextCategoryID.GENERAL, HelpContextSectionID.ZOOM), false);

	/**
	 * There are ten image keys per state, so no more than ten stage buttons can exist. The
	 * increment count must be at most 9, or the ZoomButton constructor fails on the index.
	 */
	private static final String[] ZOOM_IMAGE_KEYS = new String[] { "zoomImage0", "zoomImage1", "zoomImage2",
			"zoomImage3", "zoomImage4", "zoomImage5", "zoomImage6", "zoomImage7", "zoomImage8", "zoomImage9", };

	private static final String[] SELECTED_ZOOM_IMAGE_KEYS = new String[] { "zoomImageSelected0", "zoomImageSelected1",
			"zoomImageSelected2", "zoomImageSelected3", "zoomImageSelected4", "zoomImageSelected5",
			"zoomImageSelected6", "zoomImageSelected7", "zoomImageSelected8", "zoomImageSelected9", };
	
	/**
	 * The collection of buttons defining the slices
	 */
	private ZoomStagesButtons mZoomButtons;

	/**
	 * Creates a new instance of ZoomPopupMenu
	 */
	public ZoomPopupMenu()
	{
		// The popup starts hidden. show toggles it and rebuilds the stage buttons on each opening.
		super(true, false);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(OVBorderFactory.createEmptyBorder(1));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		mZoomButtons = new ZoomStagesButtons(this);
		panel.add(mZoomButtons);

		mainPanel.add(panel, BorderLayout.CENTER);

		setPanel(mainPanel);
		setVisible(false);
		addMouseListener(HELP_LISTENER);

	}

	public void show(Component invoker, ZoomManagerInterface zoomPercentages)
	{
		if (!this.isVisible())
		{
			Help.setHelpContext(Help.getContextInstance(HelpContextCategoryID.GENERAL, HelpContextSectionID.ZOOM));
			// The stages are rebuilt from the current zoom manager every time, so they follow the
			// limits of whichever panel opened the popup.
			mZoomButtons.setZoomPercentages(zoomPercentages);
			pack();

			// Before the first showing the width is 0. Showing once first lets the placement below
			// use the real width.
			if (getWidth() == 0)
			{
				show(invoker, (invoker.getWidth() - this.getWidth()) + 80, invoker.getHeight());
			}

			// Right edge offset: with a 15-wide invoker and a 200-wide popup, x = 15 - 200 + 80 =
			// -105, just below the invoker.
			show(invoker, (invoker.getWidth() - this.getWidth()) + 80, invoker.getHeight());

			setVisible(true);
		}
		else
		{
			setVisible(false);
		}
	}

	/**
	 * clear up
	 */
	public void dispose()
	{
		// After disposal mZoomButtons is null, so show and zoom must not be called again.
		DisposeUtils.removeAll(new Container[] { this, mZoomButtons });
		mZoomButtons = null;
		removeMouseListener(HELP_LISTENER);
	}

	/**
	 * The zoom menu shows no item properties, so there is nothing to refresh.
	 */
	public void refreshProperties()
	{
	}





	/**
	 * zoomTo sits on the left of && so the zoom always runs. The buttons are refreshed only when a
	 * change is reported and updateSlider was true.
	 */
	private void zoom(int percentage, boolean updateSlider)
	{
		// bother to cause a zoom
		updateSlider = ZoomItem.ZOOM_TO_ACTION.getAction().zoomTo(percentage) && updateSlider;

		// only toggle and repaint if am aware that there has been a zoom
		if (updateSlider)
		{
			mZoomButtons.setCurrentZoomPercentage(percentage);
			mZoomButtons.updateButtons();
		}
	} // end zoom() method

	private static class ZoomButton extends OVI18NHighlightButton
	{
		private ZoomStagesButtons mParent;

		public ZoomButton(ZoomStagesButtons zoomPopupMenu, int percentageZoom, int number)
		{
			// Tooltip numbers are 1-based. The percentage is stored as the action command and
			// parsed back by getPercentage.
			super(mResBundle.getString("ZoomTooltip", new I18NString[] { I18NString.getI18NString(number + 1) }),
					mResBundle.getString("ZoomTooltip", new I18NString[] { I18NString.getI18NString(number + 1) }), Integer
							.toString(percentageZoom), mImgBundle.getString(ZOOM_IMAGE_KEYS[number]), mImgBundle
							.getString(SELECTED_ZOOM_IMAGE_KEYS[number]), 18, 52);

			initalise(zoomPopupMenu);
		}

		public void initalise(ZoomStagesButtons zoomPopupMenu)
		{
			mParent = zoomPopupMenu;

			setDefaultSettings(OVBorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(), 0), OVColorFactory
					.getBackgroundColor());

			setSelectedSettings(OVBorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(), 0), OVColorFactory
					.getBackgroundColor());

			// Only the rollover states draw a 1-pixel border; the default and selected states have
			// width 0.
			setRolloverSettings(OVBorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(), 1), OVColorFactory
					.getBackgroundColor());

			setSelectedRolloverSettings(OVBorderFactory.createLineBorder(OVColorFactory.getDranoRaColor(), 1),
					OVColorFactory.getBackgroundColor());

			addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent mouseEvent)
				{
					ZoomButton source = (ZoomButton) mouseEvent.getSource();
					source.setSelected(true);
					source.repaint();
					// The click marks this button selected at once. The refresh inside zoom then
					// recomputes selection, and only if the zoom changed.
					mParent.zoom(source.getPercentage(), true);

				}

				public void mouseEntered(MouseEvent mouseEvent)
				{
					ZoomButton source = (ZoomButton) mouseEvent.getSource();
					// Selection is first recomputed from the stored zoom, so a clicked stage that
					// did not change the zoom loses its selected look here. The rollover is then
					// set on top.
					mParent.updateButtons();
					source.setRollover(true);
				}

				public void mouseExited(MouseEvent mouseEvent)
				{
					ZoomButton source = (ZoomButton) mouseEvent.getSource();
					mParent.updateButtons();
					source.setRollover(false);
				}

			});
		}

		public int getPercentage()
		{
			int percentage = ZoomItem.ZOOM_FIT;

			try
			{
				// If the action command does not parse, ZOOM_FIT (-310) is returned.
				percentage = NumberParser.parseInteger(this.getActionCommand());

			}
			catch (ParseException ex)
			{
			}

			return percentage;
		}
	} // end ZoomButton class

	/**
	 * Row of zoom stage buttons, with a marker line placed before the
	 * first stage that reaches the zoom-to-fit percentage.
	 */
	private static class ZoomStagesButtons extends JPanel
	{
		private ZoomPopupMenu mParent;

		private ZoomButton[] mButtons;

		private int mZoom2FitPercentage = 100;

		private int mZoomPercentage = 100;


		public ZoomStagesButtons(ZoomPopupMenu parent)
		{
			super();
			this.mParent = parent;
			this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		}

		private void dispose()
		{
			removeAll();
		}


		/**
		 * initiate the number of buttons displayed and the values they represent
		 * from the minimum, increment and increment count values.
		 */
		private void setZoomPercentages(ZoomManagerInterface zoomPercentages)
		{

			// One more button than the increment count. With minimum 25, increment 25 and count 7
			// there are 8 stages: 25, 50, …, 200.
			mButtons = new ZoomButton[zoomPercentages.getIncrementCount() + 1];

			// The effective and fit zooms are rounded to whole percentages, so 62.5 becomes 63.
			this.setCurrentZoomPercentage(Math.round((float) zoomPercentages.getEffectiveZoom()));

			mZoom2FitPercentage = Math.round((float) zoomPercentages.get2Fit());

			int zoomMinium = zoomPercentages.getMinimum();
			int zoomIncreament = zoomPercentages.getIncrement();

			int zoomPercentage = zoomMinium;

			for (int i = 0; i < mButtons.length; i++)
			{
				zoomPercentage = zoomMinium + zoomIncreament * i;
				mButtons[i] = new ZoomButton(this, zoomPercentage, i);
			}

			this.updateButtons();
		}

		private void setCurrentZoomPercentage(int currentZoomPercentage)
		{
			mZoomPercentage = currentZoomPercentage;
		}


		/**
		 * Updates the display of the buttons, ie when the mouse is moved over the display or
		 * clicks to turn on a part of the radio display
		 */
		private void updateButtons()
		{
			// Removes everything and adds it again, so this can be called any number of times
			// without duplicates.
			this.removeAll();

			int currentPercentage = -1;
			int lastPercentage = -1;

			for (int i = 0; i < mButtons.length; i++)
			{
				if (null != mButtons[i])
				{
					currentPercentage = mButtons[i].getPercentage();

					int fitPcnt = mZoom2FitPercentage;

					// Draws a 1-pixel line before the first stage at or above the fit percentage.
					// With stages 25, 50, 75 and fit 60 it sits between 50 and 75. If fit is above
					// every stage, no line is drawn.
					if (fitPcnt > lastPercentage && fitPcnt <= currentPercentage)
					{
						JPanel fitLine = new JPanel();
						fitLine.setLayout(new BorderLayout());
						fitLine.setBackground(OVColorFactory.getDranoRaColor());
						fitLine.add(Box.createHorizontalStrut(1), BorderLayout.CENTER);
						add(fitLine);
					}

					// Every stage at or below the current zoom is selected, so the row fills like
					// a bar. At zoom 60, 25 and 50 are on and 75 is off.
					mButtons[i].setSelected(mZoomPercentage >= currentPercentage);
					this.add(mButtons[i]);
					mButtons[i].repaint();

					lastPercentage = currentPercentage;
				}
			}

		}

		private void zoom(int zoom, boolean update)
		{
			mParent.zoom(zoom, update);
		}

	} // end class ZoomStagesButtons

}
