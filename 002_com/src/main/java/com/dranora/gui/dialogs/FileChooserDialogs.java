package com.dranora.gui.dialogs;

import com.pellarix.os.OS;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser dialogs let the user select a file or a folder.
 */
class FileChooserDialogs
{
	/**
     * Request a dialog with a browser for the user to select a folder
     * 
     * @param parent The parent component to centre the dialog.
     * @param startingFolder The starting folder for when the chooser is displayed
     * @return The resource of the folder
     */
	static RemoteResource showFolderChooser(Component parent, RemoteResource startingFolder)
	{
		// With null text, showDialog keeps the OPEN_DIALOG type and the chooser's default approve
		// label.
		return showFolderChooser(parent, startingFolder, null);
	}
	
	/**
     * Request a dialog with a browser for the user to select a folder
     * 
     * @param parent The parent component to centre the dialog.
     * @param startingFolder The starting folder for when the chooser is displayed
     * @param buttonText the text for the button click
     * @return The resource of the folder
     */
	static RemoteResource showFolderChooser(Component parent, RemoteResource startingFolder, String buttonText)
	{
		RemoteResource chosenFile = null;
		File folder = null;
		
		// Without a starting resource, the chooser opens in the directory from OS.getUserDir().
		if (startingFolder == null)	{ folder = new File(OS.getUserDir()); }
		else
		{
			folder = new File(startingFolder.getFile());	
			// isDirectory is false for plain files and for paths that do not exist. In both cases
			// the parent folder is used instead.
			if (!folder.isDirectory()) { folder = folder.getParentFile(); }
		}
		
	    JFileChooser mChooser = new JFileChooser();
	    mChooser.setSelectedFile(folder);
	    mChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    mChooser.setMultiSelectionEnabled(false);
	    mChooser.setDialogType(JFileChooser.OPEN_DIALOG);
	    // setSelectedFile moves the view to the parent of folder. Setting the current directory
	    // afterwards opens the chooser inside folder itself, so this call must stay last.
	    mChooser.setCurrentDirectory(folder);

	    int response = mChooser.showDialog(parent, buttonText);
	    // Cancel, closing the window and chooser errors all leave the result null.
	    if (response == JFileChooser.APPROVE_OPTION)
	    {
	    	File rtnFile = mChooser.getSelectedFile();
	    	try {
				// If the resource cannot be built, the method returns null, the same as a cancel.
				chosenFile = new RemoteResourceFile(rtnFile);
			} catch (MalformedURLException ex) {
			}
	    }
	    
	    return chosenFile; 
	}
	
	/**
     * Request a dialog with a browser for the user to select a file
     * 
     * @param parent The parent component to centre the dialog.
     * @param startingFolder The folder to show in the chooser when it initially displays
     * @param filter A file filter which filters what files are shown.  If null all files are shown
     * @return The selected file
     */
	static RemoteResource showFileChooser(Component parent, RemoteResource startingFolder, FileFilter filter)
	{
		return showFileChooser(parent, startingFolder, filter, null);
	}
	
	/**
     * Request a dialog with a browser for the user to select a file
     * 
     * @param parent The parent component to centre the dialog.
     * @param startingFolder The folder to show in the chooser when it initially displays
     * @param filter A file filter which filters what files are shown.  If null all files are shown
     * @param buttonText the text for the button click
     * @return The selected file
     */
	static RemoteResource showFileChooser(Component parent, RemoteResource startingFolder, FileFilter filter, String buttonText)
	{
		RemoteResource chosenFile = null;
	    File file = null;
		
		// Unlike the folder chooser, a starting file is not reduced to its parent. It stays
		// preselected, and setCurrentDirectory climbs to the nearest traversable parent.
		if (startingFolder == null) { file = new File(OS.getUserDir()); }
		else { file = new File(startingFolder.getFile()); }
		
	    JFileChooser mChooser = new JFileChooser();
	    mChooser.setSelectedFile(file); 
	    // Hidden files are listed as well.
	    mChooser.setFileHidingEnabled(false);
	    mChooser.setMultiSelectionEnabled(false);
	    mChooser.setDialogType(JFileChooser.OPEN_DIALOG);
	    // A non-null filter is added and made the active filter. A null filter adds nothing, and
	    // the all-files filter stays selectable either way.
	    mChooser.addChoosableFileFilter(filter);
	    mChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	    mChooser.setCurrentDirectory(file);

	    int response = mChooser.showDialog(parent, buttonText);
	    if (response == JFileChooser.APPROVE_OPTION)
	    {
	    	File rtnFile = mChooser.getSelectedFile();
	    	try {
				chosenFile = new RemoteResourceFile(rtnFile);
			} catch (MalformedURLException ex) {
			}
	    }
	    
	    return chosenFile; 
	}
	
	
    /**
     * Create a panel to display this class.
     * 
     * @return The panel
     */
    static JPanel createExamplePanel()
    {
    	JPanel chooserDialogs = new JPanel();
    	chooserDialogs.setBorder(BorderFactory.createTitledBorder("FileChoosers"));
    	
    	JButton selectFolder = new JButton("Select Folder");
    	selectFolder.addActionListener(new ActionListener()
        {
        	 public void actionPerformed(ActionEvent e)
             {
        		 try 
        		 {
	        		 RemoteResource resource;
					// The demo starts in user.home with no parent component, so the chooser is not
					// tied to the panel.
					resource = new RemoteResourceFile(new File(System.getProperty("user.home")));
					RemoteResource selectedResource = showFolderChooser(null, resource);
		        	 String resourceDetails = "null";
		        	 if (selectedResource != null) { resourceDetails = selectedResource.getFile(); }
		        	 System.out.println("FileChoosers: Folder set to <" + resourceDetails + ">");
				} catch (MalformedURLException ex) {
					System.out.println("Exception: " + ex.getMessage());
				}
        	 }
        });
    	chooserDialogs.add(selectFolder);
    	
    	JButton selectFile = new JButton("Select File");
    	selectFile.addActionListener(new ActionListener()
        {
        	 public void actionPerformed(ActionEvent e)
             {
        		 try 
            	 {
	        		 RemoteResource resource = new RemoteResourceFile(new File(System.getProperty("user.home")));
	        		 RemoteResource selectedResource = showFileChooser(null, resource, null);
		        	 String resourceDetails = "null";
		        	 if (selectedResource != null) { resourceDetails = selectedResource.getFile(); }
		        	 System.out.println("FileChoosers: File set to <" + resourceDetails + ">");
            	 } catch (MalformedURLException ex) {
						System.out.println("Exception: " + ex.getMessage());
            	 }
             }
        });
    	chooserDialogs.add(selectFile);
    	
    	return chooserDialogs;
    }
}
