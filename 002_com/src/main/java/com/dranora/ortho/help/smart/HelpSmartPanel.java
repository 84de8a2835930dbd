/*
 * Shows smart help for the current help context in a status bar popup panel. setHelpContext maps a
 * HelpContext to a step through findStepData, which queries HelpSmartData with several key
 * combinations, and redraws only when the change matters. setData rebuilds the content from the
 * step's title, tooltip, image and text. It also adds previous and next buttons whose listeners
 * call setData with the neighbouring step.
 */
package com.dranora.ortho.help.smart;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.gui.statusbar.StatusBarPopupPanel;
import com.dranora.ortho.help.HelpUtils;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class HelpSmartPanel extends StatusBarPopupPanel
{
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.help.smart.ResImages");
	 
	private static final Icon PREVIOUS_ICON = mImgBundle.getIcon("<_Previous_Icon", 16);
	private static final Icon NEXT_ICON = mImgBundle.getIcon(">_Next_Icon", 16);
	
	private HelpSmartData mData;
	/**
	 * Step last chosen by setHelpContext; null until a context first resolves to a step.
	 */
	private HelpSmartDataStep mContextStep;
	
	public HelpSmartPanel()
	{
		mData = new HelpSmartData();
	}
	
	public void loadData()
	{
		mData.load();
	}

	public boolean isEmpty()
	{
		return mData.isEmpty();
	}
	
	public void setHelpContext(HelpContext helpContext)
	{
		HelpSmartDataStep contextStep = findStepData(helpContext); 
		if (contextStep != null)
		{
			// Redraws when the entry changes, or within the same entry when the new step is a
			// named step with another id; a switch to the same entry's default step keeps the
			// current display. mContextStep.getID() is reached only when mContextStep is non-null,
			// because a null mContextStep makes hasContextChanged true.
			boolean hasContextChanged = (mContextStep == null) || (mContextStep.getEntryData() != contextStep.getEntryData());
			boolean nextIsDefaultElement = contextStep.getID().equals(HelpContextElementID.NONE.getName());
			if (hasContextChanged || (!nextIsDefaultElement && !contextStep.getID().equals(mContextStep.getID())))
			{
				mContextStep = contextStep;
				DebugUtils.println(DranoRaDebugControl.HELP, "  > SMARTHELP: " + mContextStep.getEntryData().getID() + "\\" + mContextStep.getID() + ")");
				setData(mContextStep);
			}
		}
	}
	
	// Tries the most specific key combination first and falls back to broader ones.
	private HelpSmartDataStep findStepData(HelpContext helpContext)
	{
		// Each later lookup runs only while foundStep is still null.
		HelpSmartDataStep foundStep = null;
		
		String category = helpContext.getCategoryString();
		String section = helpContext.getSectionString();
		String element = helpContext.getElementString();
		
		if (foundStep == null)
		{
			// First tries the entry keyed by category, section and element, taking its default
			// step.
			HelpSmartDataEntry dataEntry = mData.getEntryData(HelpUtils.combineKeys(new String[] { category, section, element }));
			if (dataEntry != null)
			{
				foundStep = dataEntry.getDefaultStepData();
			}
		}

		if (foundStep == null)
		{
			HelpSmartDataEntry dataEntry = mData.getEntryData(HelpUtils.combineKeys(new String[] { element }));
			if (dataEntry != null)
			{
				foundStep = dataEntry.getDefaultStepData();
			}
		}
		
		if (foundStep == null)
		{
			// getStepData falls back to the entry's default step, so an entry found here with a
			// default step ends the search even when no step matches element.
			HelpSmartDataEntry dataEntry = mData.getEntryData(HelpUtils.combineKeys(new String[] { category, section }));
			if (dataEntry != null)
			{
				foundStep = dataEntry.getStepData(element);
			}
		}
		
		if (foundStep == null)
		{
			HelpSmartDataEntry dataEntry = mData.getEntryData(HelpUtils.combineKeys(new String[] { section, element }));
			if (dataEntry != null)
			{
				foundStep = dataEntry.getDefaultStepData();
			}
		}
		
		if (foundStep == null)
		{
			HelpSmartDataEntry dataEntry = mData.getEntryData(HelpUtils.combineKeys(new String[] { section }));
			if (dataEntry != null)
			{
				foundStep = dataEntry.getStepData(element);
			}
		}
		
		if (foundStep == null)
		{
			// Last resort within the category entry: a step matching section and element combined,
			// then element alone, then the default step.
			HelpSmartDataEntry dataEntry = mData.getEntryData(HelpUtils.combineKeys(new String[] { category }));
			if (dataEntry != null)
			{
				foundStep = dataEntry.getStepData(HelpUtils.combineKeys(new String[] { section, element }));
				if (foundStep == null)
					foundStep = dataEntry.getStepData(element);
				if (foundStep == null)
					foundStep = dataEntry.getDefaultStepData();
			}
		}
		
		return foundStep;
	}
	
	private void setData(HelpSmartDataStep stepData)
	{
		clearContent();
		clearButtons();

		// Separator colour for the image borders, taken from the main colour through
		// OVColorFactory.paler with 2.
		Color lineColours = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 2);
		
		// One tooltip string is reused for the popup, the image and the text area.
		String tooltip = stepData.getToolTipText();
		
		setTitle(stepData.getTitle());
		setTooltipText(tooltip);
		
		// Created even without an image so both layouts have it in place; the bottom border is set
		// only when an image is present.
		JPanel imageLabel = new JPanel();
		imageLabel.setLayout(new BorderLayout());
		
		Icon image = stepData.getImage();
		if (image != null)
		{
			JLabel helpImage = new JLabel(image);
			helpImage.setToolTipText(tooltip);
			Dimension size = new Dimension(image.getIconWidth(), image.getIconHeight());
			helpImage.setPreferredSize(size);
			helpImage.setMinimumSize(size);
			helpImage.setMaximumSize(size);
			imageLabel.add(helpImage, BorderLayout.CENTER);
			imageLabel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, lineColours));
		}

		JTextArea textArea = new JTextArea();
		textArea.setToolTipText(tooltip);
		textArea.setEditable(false);
		textArea.setFocusable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		textArea.setFont(OVFontFactory.MEDIUM_FONT.getFont());
   		textArea.append(stepData.getText());

   		OVScrollPane scrollPane = new OVScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(OVBorderFactory.createEmptyBorder());
		
   		HelpSmartDataEntry entryData = stepData.getEntryData();
   		// Buttons appear only when the entry has more than one step, counting its default.
   		if (entryData.getStepCount() > 1)
			setupDirectionPanel(entryData, stepData);

   		// Landscape stacks the image above the text; portrait puts the image on the left with a
   		// right border and the text to its right.
   		if (stepData.isLandscape())
   		{
   			MTLVerticalFlowPanel multipleComponentsArea = new MTLVerticalFlowPanel("AssistanceContent_L");
   			
   			multipleComponentsArea.add(imageLabel, VFPosition.CENTER, VFMode.FIXED);
   			multipleComponentsArea.add(scrollPane, VFPosition.BOTTOM, VFMode.FIXED_ADAPTIVE);
   			
   			addContent(multipleComponentsArea, BorderLayout.CENTER);
   		}
   		else
   		{
   			MTLVerticalFlowPanel leftComponentsArea = new MTLVerticalFlowPanel("AssistanceContent_PL");
   			leftComponentsArea.add(imageLabel, VFPosition.CENTER, VFMode.FIXED);
   			leftComponentsArea.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, lineColours));
   			
   			MTLVerticalFlowPanel rightComponentsArea = new MTLVerticalFlowPanel("AssistanceContent_PR");
   			rightComponentsArea.add(scrollPane, VFPosition.BOTTOM, VFMode.FIXED_ADAPTIVE);
   			rightComponentsArea.setBorder(OVBorderFactory.createEmptyBorder(5, 5, 5, 5));
   			
   			addContent(leftComponentsArea, BorderLayout.WEST);
   			addContent(rightComponentsArea, BorderLayout.CENTER);
   		}
   		
		// Scrolls after the content is added so each newly shown step starts at its first line.
		scrollPane.scrollToTop();

		revalidate();
		repaint();
	}

	private void setupDirectionPanel(HelpSmartDataEntry entryData, HelpSmartDataStep elementData)
	{
		// Buttons are added even when no neighbour exists, but disabled, so the pair keeps its
		// place.
		MTLIconButton previousButton = new MTLIconButton(PREVIOUS_ICON, "<", getBackground());
		addButton(previousButton);
		// For the default step, whose id is NONE, previous is null and the button is disabled;
		// next from the default is the first named step.
		HelpSmartDataStep elementDataBefore = entryData.getStepDataBefore(elementData.getID());
		if (elementDataBefore != null)
		{
			previousButton.addActionListener(new DirectionActionListener(this, elementDataBefore));
		}
		else
		{
			previousButton.setEnabled(false);
		}

		MTLIconButton nextButton = new MTLIconButton(NEXT_ICON, ">", getBackground());
		addButton(nextButton);
		HelpSmartDataStep elementDataAfter = entryData.getElementDataAfter(elementData.getID());
		if (elementDataAfter != null)
		{
			nextButton.addActionListener(new DirectionActionListener(this, elementDataAfter));
		}
		else
		{
			nextButton.setEnabled(false);
		}
	}

	/**
	 * Holds its target step fixed at creation; setData rebuilds the buttons each time, so the new
	 * listeners point at the new neighbours.
	 */
	private static class DirectionActionListener implements ActionListener
	{
		private HelpSmartPanel mParentPanel;
		private HelpSmartDataStep mContextStep;
		
		public DirectionActionListener(HelpSmartPanel parentPanel, HelpSmartDataStep contextStep)
		{
			mParentPanel = parentPanel;
			mContextStep = contextStep;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Redraws without changing mContextStep, so setHelpContext keeps comparing against the
			// step it last chose.
			mParentPanel.setData(mContextStep);
		}
	}
}
