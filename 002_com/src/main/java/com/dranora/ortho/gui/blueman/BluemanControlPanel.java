package com.dranora.ortho.gui.blueman;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

/**
 * This panel handles the Blueman selection controls: one toggle
 * button per blueman, grouped by procedure type.
 *
 */
public class BluemanControlPanel extends JPanel implements MTLDisposable {
	
	private BluemanDisplayPanel mBluemanPanel;
	private ArrayList mButtonList = new ArrayList();
	private int mMaxWidth = -1;
	
	/**
	 * Creates the selection controls for the given species.
	 * Passes blueman changes on to the parent display panel.
	 * 
	 * @param parent the display panel to notify
	 */
	public BluemanControlPanel(Species species, BluemanDisplayPanel parent) {
		mBluemanPanel = parent;
		setLayout(new BorderLayout());
		initalise(species);
	}

	/** 
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	public void dispose() {
		removeAll();
	}
	
	/**
	 * Ensure this controls displays the correct blueman
	 */
	public void setCurrentBlueman(String bluemanName) {
		BluemanToggleButton foundButton = null;

		for(int i = 0; i < mButtonList.size(); i++) {
			BluemanToggleButton buttons = (BluemanToggleButton) mButtonList.get(i);
			if (foundButton == null || buttons.getBluemanKey().equals(bluemanName)) {
				foundButton = buttons;
			}
		}
		
		if(foundButton != null) {
			foundButton.setSelected(true);
			mBluemanPanel.setCurrentBlueman(foundButton.getBluemanKey());	
		}
	}

	private void initalise(Species species) {
		JPanel buttonPanel = new JPanel();		
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
		ButtonGroup group = new ButtonGroup();
		int activeTypes = 0;
		
		// go get the blueman and procedure data and display it appropriately
		// one button per blueman, blueman buttons grouped by procedure types
		ProcedureType[] types = ProcedureType.getTypes();
		for (int i = 0; i < types.length; i++) {
			JPanel panel = addBluemen(species, group, types[i]);
			if(panel != null) {
				buttonPanel.add(panel);
				activeTypes++;
			}
		} 
		
		if(activeTypes > 0) {
			// A few procedure types fit without a scrolling panel
			if(activeTypes <= 4) {
				buttonPanel.add(Box.createVerticalGlue());
				add(buttonPanel, BorderLayout.NORTH);
			} else {
				JScrollPane bluemanSwitchPanel = new JScrollPane(buttonPanel);
				bluemanSwitchPanel.setBorder(OVBorderFactory.createEmptyBorder());
				// never show the horizontal bar
				bluemanSwitchPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				add(bluemanSwitchPanel, BorderLayout.CENTER);
			}
			
			setPreferredSize(new HDimension(130, 240));
		}
	}
	
	private JPanel addBluemen(Species species, ButtonGroup group, ProcedureType procedureType) {
		JPanel bluemenControlPanel = null;
		Blueman[] bluemen = mBluemanPanel.getBluemen(species, procedureType);
		if (bluemen.length > 0) {
			bluemenControlPanel = new JPanel();
			bluemenControlPanel.setLayout(new BorderLayout());
			
			// Add title
			JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
			JTextArea procedureTypeLabel = new JTextArea(procedureType.getI18NString());
			procedureTypeLabel.setFont(OVFontFactory.STANDARD_BOLD_FONT.getFont());
			procedureTypeLabel.setLineWrap(true);
			procedureTypeLabel.setWrapStyleWord(true);
			procedureTypeLabel.setEditable(false);
			procedureTypeLabel.setFocusable(false);
			
			titlePanel.add(procedureTypeLabel);
			bluemenControlPanel.add(titlePanel, BorderLayout.NORTH);
			
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			
			// and the bluemen for this procedure type
			for (int b = 0; b < bluemen.length; b++) {
				BluemanToggleButton button = new BluemanToggleButton(this, bluemen[b]);
				button.setToolTipText("<html><b>" + bluemen[b].getDisplayName() + "</b><br>" + button.getToolTipText() + "</html>");
				buttonPanel.add(button);
				buttonPanel.add(Box.createHorizontalStrut(2));
				mButtonList.add(button);
				group.add(button);
			}
			buttonPanel.add(Box.createHorizontalGlue());
			
			bluemenControlPanel.add(buttonPanel, BorderLayout.CENTER);
			bluemenControlPanel.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);
		}
		return bluemenControlPanel;
	}
	
	/**
	 * Handles the points when a particular Blueman is chosen. It is responsible for
	 * changing the overall display when a particular Blueman is clicked. 
	 *
	 */
	public static class BluemanToggleButton extends JToggleButton{ 
		private BluemanControlPanel mParent;
		private Blueman mBlueman;
		
		public BluemanToggleButton(BluemanControlPanel parent, Blueman blueman) {
			mParent = parent;
			mBlueman = blueman;
			Icon icon = mBlueman.getUnselectedIcon();
			if(icon != null) {
				setIcon(icon);
				setSelectedIcon(mBlueman.getSelectedIcon());
				setRolloverIcon(mBlueman.getUnselectedRolloverIcon());
				setRolloverSelectedIcon(getSelectedIcon());
								
				setPreferredSize(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
				setMaximumSize(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
				setMinimumSize(new Dimension(icon.getIconWidth(),icon.getIconHeight()));
			} else {
				setText(mBlueman.getDisplayName().substring(0, 1));
				setPreferredSize(new Dimension(32, 32));
				setMaximumSize(new Dimension(32, 32));
				setMinimumSize(new Dimension(32, 32));
			}
			setToolTipText(mBlueman.getToolTip());
			setSelected(false);
			
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent event) {
					mParent.setCurrentBlueman(getBluemanKey());
				}
			});
			revalidate();
		}
		
		public String getBluemanKey() {
			return mBlueman.getKey();
		}
	}
}
