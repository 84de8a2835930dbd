/*
 * Shows the full images of up to two checker files in a split pane, each under a title label
 * naming the library and file name. setDicomCheckerFiles puts an ImageViewer on each side that has
 * a file and an empty panel on a side without one, then moves the divider so that a lone file
 * fills the pane. With no files at all, both sides are left as they were and the divider goes back
 * to the middle. Double-clicking a label maximises that viewer or restores the even split.
 */
package com.dranora.util.dicomchecker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

@SuppressWarnings("unchecked,rawtypes")
public class DicomCheckerViewerPanel extends JPanel {
	private JSplitPane 			mMainPanel;
	
	public DicomCheckerViewerPanel() {
		setLayout(new BorderLayout());
		mMainPanel = new JSplitPane();
		add(mMainPanel, BorderLayout.CENTER);
		mMainPanel.setLeftComponent(new JPanel());
		mMainPanel.setRightComponent(new JPanel());
		mMainPanel.setDividerLocation(0.5);
	}

	public void setDicomCheckerFiles(DicomCheckerFile checkFile1, DicomCheckerFile checkFile2) {
		mMainPanel.setEnabled(true);
		double divLocation = 0.5;
		if (checkFile1 != null || checkFile2 != null) {
			if (checkFile1 != null) {
				mMainPanel.setLeftComponent(new ImageViewer(checkFile1, mMainPanel, false));
			} else {
				mMainPanel.setLeftComponent(new JPanel());
				divLocation = 0;
			}
			if (checkFile2 != null) {
				mMainPanel.setRightComponent(new ImageViewer(checkFile2, mMainPanel, true));
			} else {
				mMainPanel.setRightComponent(new JPanel());
				divLocation = 1;
			}
		}
		// The divider is placed after revalidation; 0 gives all the space to the right side and 1
		// gives it to the left.
		revalidate();
		repaint();
		mMainPanel.setDividerLocation(divLocation);
	}
	
	public static class ImageViewer extends JPanel {
		private JSplitPane 		mSplitPanel;
		private boolean			mIsRight;
		
		public ImageViewer(DicomCheckerFile dicomFile, JSplitPane splitPanel, boolean isRight) {
			mIsRight= isRight;
			mSplitPanel = splitPanel;
			setLayout(new BorderLayout());
			setBackground(Color.BLACK);
			JScrollPane scrollPane = new JScrollPane(dicomFile.getFullImage());
			add(scrollPane, BorderLayout.CENTER);
			JLabel label = new JLabel(dicomFile.getLibraryType() + " - " + dicomFile.getFileName());
			label.setOpaque(false);
			label.setForeground(Color.WHITE);
			label.addMouseListener(new MouseAdapter() {
				// double click toggles between one side maximised and an even split
				public void mouseReleased(MouseEvent mouseevent) {
					if (mouseevent.getClickCount() > 1) {
						int div = mSplitPanel.getDividerLocation();
						mSplitPanel.getMinimumDividerLocation();
						int maxDiv = mSplitPanel.getMaximumDividerLocation();
						// A divider near the left edge or beyond its maximum is taken as one side
						// already maximised, so it returns to the middle; otherwise the clicked
						// side takes the whole pane.
						if (div < 5 || div > maxDiv) {
							mSplitPanel.setDividerLocation(0.5);
						} else {
							if (mIsRight) {
								mSplitPanel.setDividerLocation(0.0);
							} else {
								mSplitPanel.setDividerLocation(1.0);
							}
						}
					}
				}
			});
			add(label, BorderLayout.NORTH);
		}
	}
}
