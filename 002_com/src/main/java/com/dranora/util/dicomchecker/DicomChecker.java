/*
 * Shows two DICOM files side by side in a Swing panel: a tab with a tag comparison table, a tab
 * with an image viewer, and a file selector area below. setFile1 and setFile2 dispose the file
 * that held the slot, build a new DicomCheckerFile with the chosen library, and call refresh,
 * which pushes both files, either of which may be null, to the table, the viewer and the
 * selectors. Each selector row has a Browse button and a library combo box. The button leads
 * through FileChooserListener and FilePanel.updateFile back to setFile1 or setFile2. A change in
 * the combo box loads the same file again with the other library. main opens the singleton frame
 * with up to two files taken from the command line.
 */
package com.dranora.util.dicomchecker;

import com.dranora.ortho.feature.OVFeatureManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class DicomChecker extends JPanel implements java.awt.event.ActionListener {

	private DicomCheckerTagTable mCompareTable;
	private DicomCheckerViewerPanel mFileViewer;
	private FileSelectors mFileSelectors;
	private DicomCheckerFile mFile1;
	private DicomCheckerFile mFile2;
	
	private enum FileNumbers {
		ONE, TWO
	}
	
	/** 
	 * Creates a new instance of DicomChecker 
	 */
	public DicomChecker() {
		super(new BorderLayout());
		
		// When getFeatureManager throws, a manager is constructed with false instead; the
		// constructed object is not kept by this panel.
		try {
			OVFeatureManager.getFeatureManager();
		} catch (Exception ex) {
			new OVFeatureManager(false);
		}

		// The selectors get this panel so that their rows can call setFile1 and setFile2.
		mFileSelectors = new FileSelectors(this);
		add(mFileSelectors, BorderLayout.SOUTH);
		JTabbedPane contentPane=new JTabbedPane();
		add(contentPane, BorderLayout.CENTER);

		mCompareTable = new DicomCheckerTagTable();
		contentPane.addTab("Tag Viewer", null, mCompareTable, "This displays a table to compare the files");

		mFileViewer = new DicomCheckerViewerPanel();
		contentPane.addTab("Image Viewer", null, mFileViewer, "This displays images");
	}

	public static DicomCheckerFrame getSingletonFrame() {
		return DicomCheckerFrame.getSingletonFrame();
	}
	
	
	

	public static void main(String[] args) {
		File original = null;
		File received = null;
		// One argument fills only the second slot. Two arguments fill the first slot, then the
		// second. Any other count leaves both null, and createFile turns null into an empty slot.
		if (args.length == 1) {
			received = new File(args[0]);
		}
		if (args.length == 2) {
			original = new File(args[0]);
			received= new File(args[1]);
		}
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) { e.printStackTrace(); }

		DicomCheckerFrame frame = DicomCheckerFrame.getSingletonFrame();
		// Both slots start with the PUKKAJ library; the combo boxes let the user switch
		// afterwards.
		frame.setFile1(original, DicomCheckerLibraryType.PUKKAJ);
		frame.setFile2(received, DicomCheckerLibraryType.PUKKAJ);
		
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}


	
	/**
	 * Only these two libraries are offered, so NONE can never be chosen in a combo box.
	 */
	private static JComboBox createComboBox() {
		return new JComboBox(new DicomCheckerLibraryType[]{
					DicomCheckerLibraryType.PUKKAJ,
					DicomCheckerLibraryType.PIXELMED});
	}
	
	/**
	 * Disposes both files, then refreshes every view with null files.
	 */
	public void clear(){
		if(mFile1 != null){
			mFile1.dispose();
			mFile1 = null;
		}
		if(mFile2 != null){
			mFile2.dispose();
			mFile2 = null;
		}
		refresh();
	}
	
	public void setFile1(File file, DicomCheckerLibraryType processingType){
		com.dranora.ortho.gui.TimePassing.addBusyComponent(this);
		if(mFile1 != null){
			// NONE means keep the previous file's library. For example, a slot holding a PixelMed
			// file that is set again with NONE loads the new file with PixelMed. With no previous
			// file, NONE reaches createFile unchanged.
			if(processingType == DicomCheckerLibraryType.NONE){
				processingType = mFile1.getLibraryType();
			}
			// The old file is disposed before the new one is built, so a failed load leaves the
			// slot null rather than holding the old file.
			mFile1.dispose();
		}
		mFile1 = createFile(file, processingType);
		refresh();
		com.dranora.ortho.gui.TimePassing.removeBusyComponent(this);
	}
	
	public void setFile2(File file, DicomCheckerLibraryType processingType){
		com.dranora.ortho.gui.TimePassing.addBusyComponent(this);
		if(mFile2 != null){
			if(processingType == DicomCheckerLibraryType.NONE){
				processingType = mFile2.getLibraryType();
			}
			mFile2.dispose();
		}
		mFile2 = createFile(file, processingType);
		refresh();
		com.dranora.ortho.gui.TimePassing.removeBusyComponent(this);
	}
	
	/**
	 * The selectors are updated last; their setFile changes the combo box with its listener muted,
	 * so this refresh does not trigger another load.
	 */
	private void refresh(){
		mCompareTable.setDicomCheckerFiles(mFile1, mFile2);
		mFileViewer.setDicomCheckerFiles(mFile1, mFile2);
		mFileSelectors.setDicomCheckerFiles(mFile1, mFile2);
	}
	
	/**
	 * Any type other than PIXELMED, including NONE, gives a Pukkaj file. A null file or any
	 * exception during loading gives null, with the stack trace printed.
	 */
	public DicomCheckerFile createFile(File newFile, DicomCheckerLibraryType processingType){
		DicomCheckerFile returnFile = null;

		if(newFile != null){
			try {
				if (processingType == DicomCheckerLibraryType.PIXELMED) {
					returnFile = new DicomCheckerFilePixelMed(newFile);
				} else {
					returnFile = new DicomCheckerFilePukkaj(newFile);
				}
			} catch(IOException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return returnFile;
	} 
	
	@Override
	public void actionPerformed(java.awt.event.ActionEvent event) {

	}
	
	
	public static class FileSelectors extends JPanel {
		
		private DicomChecker mParent;
		private JFileChooser mFileChooser;
		
		private FilePanel mFilePanel1;
		private FilePanel mFilePanel2;
		
		public FileSelectors(DicomChecker parent){
			mParent = parent;
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			setBorder(BorderFactory.createTitledBorder("File Selectors"));

			mFilePanel1 = new FilePanel(this, FileNumbers.ONE);
			add(mFilePanel1);
			
			mFilePanel2 = new FilePanel(this, FileNumbers.TWO);
			add(mFilePanel2);
		}
		
		public void setDicomCheckerFiles(DicomCheckerFile file1, DicomCheckerFile file2){
			mFilePanel1.setFile(file1);
			mFilePanel2.setFile(file2);
		}
		
		/**
		 * Made on first use and shared by both rows, so the chooser keeps its last directory
		 * between dialogs. Its filter accepts directories and names whose extension is dcm in any
		 * letter case.
		 */
		private JFileChooser getFileChooser(){
			if (mFileChooser == null) {
				mFileChooser = new JFileChooser();
				mFileChooser.setFileFilter(new FileFilter() {
					private String getExtension(File f){
						String ext = null;
						String s = f.getName();
						int i = s.lastIndexOf('.');

						// The dot must be neither the first nor the last character. For example,
						// "scan.DCM" gives "dcm", while ".dcm" and "scan." give null.
						if (i > 0 &&  i < s.length() - 1) {
							ext = s.substring(i+1).toLowerCase();
						}
						return ext;
					}

					public boolean accept(File f){
						boolean output = false;
						if(f != null){
							String extension = getExtension(f);
							if (f.isDirectory() || (extension != null && extension.equals("dcm"))) {
								output = true;
							}
						}
						return output;
					}

					public String getDescription(){
						return "Dicom Files";
					}
				});
			}

			return mFileChooser;
		}

		private static class FilePanel extends JPanel{
			
			private FileNumbers mID;
			private FileSelectors mFileSelectors;
			
			private JTextArea mField;
			private JComboBox mCombox;
			
			private File mFile;
			/**
			 * Set to false while setFile changes the combo box in code, so that change does not
			 * load the file again.
			 */
			private boolean mUpdateNow=true;
			
			public FilePanel(FileSelectors fileSelectors, FileNumbers id){
				mFileSelectors = fileSelectors;
				mID = id;
				
				setLayout(new BorderLayout());
				setBorder(BorderFactory.createTitledBorder("File" + id));
				
				mField = new JTextArea();
				mField.setEditable(false);
				add(mField, BorderLayout.CENTER);
				
				JPanel controls = new JPanel();
				controls.setLayout(new BoxLayout(controls, BoxLayout.X_AXIS));
				
				mCombox = DicomChecker.createComboBox();
				controls.add(mCombox);
				// Each combo selection reloads the row's current file with the newly selected
				// library.
				mCombox.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e){
						if(mUpdateNow){
							update();
						}
					}
				});
				     
				JButton button = new JButton("Browse");
				button.addActionListener(new FileChooserListener(this));
				controls.add(button);
				
				add(controls, BorderLayout.EAST);
			}
			
			public void setFile(DicomCheckerFile file){
				// A null file, or one without a File, leaves the text and the combo box as they
				// were.
				if(file != null){
					mFile = file.getFile();
					if(mFile != null){
						mField.setText(mFile.getAbsolutePath());
						mUpdateNow = false;
						mCombox.setSelectedItem(file.getLibraryType());
						mUpdateNow = true;
					}
				}
			}
			
			public void updateFile(File file){
				mFile = file;
				update();
			}
			
			/**
			 * Sends the file to the parent slot that matches mID. The parent's refresh then calls
			 * setFile on this row with the file it loaded.
			 */
			public void update(){
				if(mFile != null){
					mField.setText(mFile.getAbsolutePath());
					DicomCheckerLibraryType type = (DicomCheckerLibraryType)mCombox.getSelectedItem();
					
					if(mID == FileNumbers.ONE){
						mFileSelectors.mParent.setFile1(mFile, type);
					} else if(mID == FileNumbers.TWO){
						mFileSelectors.mParent.setFile2(mFile, type);
					}
				}
			}
		}
		
		private static class FileChooserListener implements ActionListener{
						
			private FilePanel mLabel;
			
			public FileChooserListener(FilePanel panel){
				mLabel = panel;
			}
			
			public void actionPerformed(ActionEvent event){

				JFileChooser fc = mLabel.mFileSelectors.getFileChooser();

				int returnVal = fc.showOpenDialog(mLabel);

				// Only an approved selection changes the row; cancelling the dialog leaves it
				// untouched.
				if (returnVal == JFileChooser.APPROVE_OPTION){
					mLabel.updateFile(fc.getSelectedFile());
				}
			}
		}
	}
}
