/*
 * Builds small status labels for two lists: four in-basket examination states and five
 * outgoing-queue states. Each getter loads its 16-pixel image from the image bundle on first use
 * and keeps it in a static field. It then makes a fresh JLabel on every call, with a one-character
 * text symbol, a localised tooltip and a component name. setupIconPanel then swaps the symbol for
 * the image whenever the image was loaded.
 */
package com.dranora.ortho.gui.editors.basket;

import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Icons 
{
	/**
	 * Tooltip texts come from the same bundle name that InBasketEditor reads its captions from.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basket.ResBundle" );
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basket.ResImages" );

	/**
	 * Pixel size requested from the image bundle for every status image.
	 */
	private static final int ICON_SIZE = 16;
	
	/**
	 * Cached images, one per status. If the bundle returns null, the field stays null and the
	 * lookup is tried again on the next call to that getter.
	 */
	private static ImageIcon mCommittedIcon = null;
	private static ImageIcon mSavedIcon = null;
	private static ImageIcon mLockedIcon = null;
	private static ImageIcon mErrorIcon = null;

	private static ImageIcon mSendingIcon = null;
	private static ImageIcon mPendingIcon = null;
	private static ImageIcon mRetryIcon = null;
	private static ImageIcon mFailedIcon = null;
	private static ImageIcon mUnknownIcon = null;
	
	
	// InBasket icons
	
	public static JLabel getCommittedIcon()
	{
		if( mCommittedIcon == null )
		{
			mCommittedIcon = mImgBundle.getIcon( "icons_status_committed", ICON_SIZE );
		}
		// A new label is built on each call because a Swing component can sit in only one
		// container at a time, so only the image is shared between labels.
		final JLabel committedLabel = new JLabel();
		// Fallback symbol, seen only when no image is available; setupIconPanel clears it
		// otherwise.
		committedLabel.setText( "*" );
		committedLabel.setToolTipText( mResBundle.getString( "examination_committed_tooltip" ) );
		// The letters A to D are reused by the queue icons in the same order. Committed and
		// sending share A, saved and pending B, and locked and retry C. Error, failed and unknown
		// all use D.
		committedLabel.setName( "A" );		
		setupIconPanel( committedLabel, mCommittedIcon );
		
		return committedLabel;
	}
	
	public static JLabel getSavedIcon()
	{
		if( mSavedIcon == null )
		{
			mSavedIcon = mImgBundle.getIcon( "icons_status_saved", ICON_SIZE );
		}

		final JLabel savedLabel = new JLabel();
		savedLabel.setText( "+" );		
		savedLabel.setToolTipText( mResBundle.getString( "examination_saved_tooltip" ) );
		savedLabel.setName( "B" );		
		setupIconPanel( savedLabel, mSavedIcon );
		
		return savedLabel;
	}
	
	public static JLabel getLockedIcon()
	{
		if( mLockedIcon == null )
		{
			mLockedIcon = mImgBundle.getIcon( "icons_status_locked", ICON_SIZE );
		}

		final JLabel lockedLabel = new JLabel();
		lockedLabel.setText( "#" );
		lockedLabel.setToolTipText( mResBundle.getString( "examination_locked_tooltip" ) );
		lockedLabel.setName( "C" );		
		setupIconPanel( lockedLabel, mLockedIcon );
		
		return lockedLabel;
	}
	
	public static JLabel getErrorIcon()
	{
		if( mErrorIcon == null )
		{
			mErrorIcon = mImgBundle.getIcon( "icons_status_error", ICON_SIZE );
		}

		final JLabel errorLabel = new JLabel();
		errorLabel.setText( "?" );
		errorLabel.setToolTipText( mResBundle.getString( "examination_error_tooltip" ) );
		errorLabel.setName( "D" );		
		setupIconPanel( errorLabel, mErrorIcon );
		
		return errorLabel;
	}

	
	// QueueListPanel icons
	
	public static JLabel getSendingIcon()
	{
		if( mSendingIcon == null )
		{
			mSendingIcon = mImgBundle.getIcon( "icons_status_sending", ICON_SIZE );
		}

		final JLabel sendingLabel = new JLabel();
		sendingLabel.setText( "*" );		
		sendingLabel.setToolTipText( mResBundle.getString( "outgoing_sending_tooltip" ) );
		sendingLabel.setName( "A" );		
		setupIconPanel( sendingLabel, mSendingIcon );
		
		return sendingLabel;
	}
	
	
	public static JLabel getPendingIcon()
	{
		if( mPendingIcon == null )
		{
			mPendingIcon = mImgBundle.getIcon( "icons_status_pending", ICON_SIZE );
		}

		final JLabel pendingLabel = new JLabel();
		pendingLabel.setText( "+" );		
		pendingLabel.setToolTipText( mResBundle.getString( "outgoing_pending_tooltip" ) );
		pendingLabel.setName( "B" );		
		setupIconPanel( pendingLabel, mPendingIcon );
		
		return pendingLabel;
	}
	
	public static JLabel getRetryIcon()
	{
		if( mRetryIcon == null )
		{
			mRetryIcon = mImgBundle.getIcon( "icons_status_retry", ICON_SIZE );
		}

		final JLabel retryLabel = new JLabel();
		retryLabel.setText( "#" );		
		retryLabel.setToolTipText( mResBundle.getString( "outgoing_retry_tooltip" ) );
		retryLabel.setName( "C" );		
		setupIconPanel( retryLabel, mRetryIcon );
		
		return retryLabel;
	}
	
	public static JLabel getFailedIcon()
	{
		if( mFailedIcon == null )
		{
			mFailedIcon = mImgBundle.getIcon( "icons_status_failed", ICON_SIZE );
		}

		final JLabel failedLabel = new JLabel();
		failedLabel.setText( "?" );
		failedLabel.setToolTipText( mResBundle.getString( "outgoing_failed_tooltip" ) );
		failedLabel.setName( "D" );		
		setupIconPanel( failedLabel, mFailedIcon );
		
		return failedLabel;
	}
	
	public static JLabel getUnknownIcon()
	{
		if( mUnknownIcon == null )
		{
			mUnknownIcon = mImgBundle.getIcon( "icons_status_unknown", ICON_SIZE );
		}

		// Same symbol and name as the failed label, so an unknown label differs from a failed one
		// only in its image and tooltip.
		final JLabel failedLabel = new JLabel();
		failedLabel.setText( "?" );
		failedLabel.setToolTipText( mResBundle.getString( "outgoing_unknown_tooltip" ) );
		failedLabel.setName( "D" );		
		setupIconPanel( failedLabel, mUnknownIcon );
		
		return failedLabel;
	}
	

	
	
	/**
	 * Acts only on a non-null icon: it sets the image, empties the text and centres any text
	 * horizontally over the image. With a null icon the label keeps its text symbol.
	 */
	private static void setupIconPanel( final JLabel iconPanel, final ImageIcon icon )
	{
		if( icon != null )
		{
			iconPanel.setIcon( icon );
			iconPanel.setText( "" );
			iconPanel.setHorizontalTextPosition( SwingConstants.CENTER );
		}
	}
}
