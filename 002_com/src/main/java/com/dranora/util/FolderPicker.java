/*
 * Builds a Swing panel for choosing a folder, with an optional title label, an editable path field
 * and a Browse button. The JFileChooser is built on a low-priority daemon thread started at the
 * end of initialise, and actionPerformed waits for that thread before using it. The text field
 * holds the chosen path and is the only source for getSelectedFile. The listener is told after an
 * approved dialog choice and whenever the field loses focus.
 */
package com.dranora.util;

import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.OVDialogFilters;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FolderPicker extends JPanel implements ActionListener
{

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.util.ResBundle");
	private static final String SHOW_DIALOG_CMD = "show_dialog";

	private JFileChooser mChooser;
	private JTextField mPathField;
	private JButton mChangeBtn;
	/**
	 * Runs ChooserMaker; actionPerformed joins it while mChooser is still null.
	 */
	private Thread mMaker;

	private FolderChangeListener mListener;

    public FolderPicker( URL dir, String title, FolderChangeListener listener )
    {
		this( dir, title, null, listener );
    }


    public FolderPicker( URL dir, String title, String toolTip, FolderChangeListener listener )
    {
		mListener = listener;
		String path = dir.toExternalForm();
		// A URL with an empty host is turned into an absolute file path; any other URL keeps its
		// external form.
		if( dir.getHost().length() == 0 )
			path = (new File(dir.getFile())).getAbsolutePath();

		initialise( path, title, toolTip );
    }

	public void setEnabled( boolean setting )
	{
		// Only the field and button are toggled; the panel's own enabled state is left unchanged.
		mPathField.setEnabled( setting );
		mChangeBtn.setEnabled( setting );
	}

	public File getSelectedFile()
	{
		// Built fresh from the field's text, so a typed path counts even if the dialog was never
		// used.
		return new File(mPathField.getText());
	}

	public File getCurrentDirectory()
	{
		return getSelectedFile();
	}

    public void actionPerformed( ActionEvent action )
    {
		String cmd = action.getActionCommand();

		int waitCount = 0;
		// Wait for the background thread to finish building the chooser
		if( mChooser == null )
		{
			// Raises the maker's priority, then joins for up to one second at a time, at most 10
			// times (about ten seconds), before giving up with an exception on the calling thread.
			mMaker.setPriority( Thread.MAX_PRIORITY );
			while( mChooser == null  &&  waitCount < 10 )
			{
				try
				{
					mMaker.join( 1000 );
					waitCount++;
				}
				catch( InterruptedException ex )
				{
					throw new IllegalStateException( "File picker creation was interrupted.", ex );
				}

			}
			if( mChooser == null )
				throw new IllegalStateException( "Can't create a file picker" );

		}

		if( SHOW_DIALOG_CMD.equalsIgnoreCase( cmd ) )
		{
			mChooser.setCurrentDirectory( new File(mPathField.getText()) );
			// The null button text keeps the "Select" approve text set in makeChooser.
			int response = mChooser.showDialog( this, null );
			if( response == JFileChooser.APPROVE_OPTION )
			{
				mPathField.setText( mChooser.getSelectedFile().getAbsolutePath() );
				if( mListener != null )
					mListener.chosenFolder( this );
			}
		}
		else if( "ApproveSelection".equalsIgnoreCase( cmd ) )
		{
			// Matches the command string JFileChooser uses for approval, and copies its current
			// selection without opening a dialog.
			mPathField.setText( mChooser.getSelectedFile().getAbsolutePath() );
			if( mListener != null )
				mListener.chosenFolder( this );
		}
    }


	private void initialise( String dir, String title, String toolTip )
	{
        setLayout( new BorderLayout() );

		// Drops the five characters of the "file:" scheme that the constructor left in when the
		// URL had a host part.
		if( dir.startsWith( "file:" ) )
		{
			dir = dir.substring( 5, dir.length() );
			dir = (new File(dir)).getAbsolutePath();
		}

		mPathField = new JTextField( dir );
		mPathField.setToolTipText( toolTip );
		mPathField.addFocusListener( new FocusListener()
		{
			public void focusGained( FocusEvent evt )
			{
			}

			// Fires on every focus loss, even if the text did not change, so listeners must cope
			// with repeats.
			public void focusLost( FocusEvent evt )
			{
				if( mListener != null )
					mListener.chosenFolder( FolderPicker.this );
			}
		});

		mChangeBtn = new JButton( mResBundle.getString( "Browse_" ) );
		mChangeBtn.setActionCommand( SHOW_DIALOG_CMD );
		mChangeBtn.addActionListener( this );
		mChangeBtn.setToolTipText( toolTip );

		JPanel previewPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();

		previewPanel.setLayout( gridbag );

		GridBagConstraints c = new GridBagConstraints();


		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.ipady = 3;
		c.ipadx = 3;
		c.insets = new Insets( 2, 2, 2, 2 );

		int positionY = 0;

		if( title != null )
		{
            JLabel dicomLabel = new JLabel( mResBundle.getString( "title_label", I18NString.getI18NString(title) ) );
            dicomLabel.setHorizontalTextPosition( JLabel.RIGHT );

			// The title spans the first row; the field and button share the next row, where only
			// the field takes extra width.
			c.gridx = 1;
			c.gridy = positionY;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1.0;
			gridbag.setConstraints( dicomLabel, c );
            previewPanel.add( dicomLabel );
			positionY++;
		}

		c.gridx = 1;
		c.gridy = positionY;
		c.gridwidth = 1;
		c.weightx = 1.0;
		gridbag.setConstraints( mPathField, c );
        previewPanel.add( mPathField );

		c.gridx = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 0.0;
		gridbag.setConstraints( mChangeBtn, c );
        previewPanel.add( mChangeBtn );

		add( previewPanel, BorderLayout.CENTER );

		// Build the file chooser on a background thread
		mChooser = null;
		// mChooser was set to null just before this, so actionPerformed can tell whether the
		// background build has finished.
		Runnable chooserMaker = new ChooserMaker( dir, this );
		mMaker = new Thread( chooserMaker, "FolderPickerChooserMaker" );
		mMaker.setDaemon( true );
		// One step below the creating thread's priority.
		mMaker.setPriority( mMaker.getPriority() - 1 );
		mMaker.start();
	}


	private void makeChooser( String directory )
	{
		mChooser = null;
		// The chooser is configured in a local and assigned last, so mChooser stays null until
		// every setting is applied.
		JFileChooser chooser = new JFileChooser( directory );
		chooser.setFileHidingEnabled( true);
		chooser.setMultiSelectionEnabled( false );
		chooser.setDialogType( JFileChooser.SAVE_DIALOG );
		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		chooser.setAcceptAllFileFilterUsed( false );
		chooser.setFileFilter( OVDialogFilters.getFolderFilter());
		chooser.setApproveButtonText( mResBundle.getString( "Select" ) );
		chooser.setApproveButtonToolTipText( mResBundle.getString( "Press_this_button_to" ) );
		// This replaces the earlier SAVE_DIALOG type, so the dialog opens as a custom one.
		chooser.setDialogType( JFileChooser.CUSTOM_DIALOG );
		mChooser = chooser;
	}


	/**
	 * Carries the path and the picker so the background thread can call makeChooser on that
	 * picker.
	 */
	private static class ChooserMaker implements Runnable
	{

		private String mDirPath;
		private FolderPicker mParentFolderPicker;

		public ChooserMaker( String dirPath, FolderPicker parentFolderPicker )
		{
			mDirPath = dirPath;
			mParentFolderPicker = parentFolderPicker;
		}


		public void run()
		{
			mParentFolderPicker.makeChooser( mDirPath );
		}

	}

}
