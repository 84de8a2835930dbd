/*
 * Pairs an option value with the label text, tooltip and optional icon used to show it; the
 * shorter constructors default the text to object.toString(), the tooltip to the text, and the
 * icon to null.
 */
package com.pellarix.swing.panel.grid;

import javax.swing.ImageIcon;

public class MTLGridObject {

	private Object mObject;
	private String mText;
	private String mTooltipText;
	private ImageIcon mImageIcon;
	
	/**
	 * A null object throws a NullPointerException here.
	 */
	public MTLGridObject (Object object) {
		this (object, object.toString());
	}
	
	public MTLGridObject (Object object, String text) {
		this (object, text, text);
	}
	
	public MTLGridObject (Object object, String text, String tooltipText) {
		this (object, text, tooltipText, null);
	}
	
	public MTLGridObject (Object object, String text, String tooltipText, ImageIcon imageIcon) {
		this.mObject 		= object;
		this.mText 			= text;
		this.mTooltipText 	= tooltipText;
		this.mImageIcon 	= imageIcon;
	}
	
	public Object getObject () {
		return mObject;
	}
	
	public String getDisplayString () {
		return mText;
	}
	
	public String getTooltipText () {
		return mTooltipText;
	}
	
	public ImageIcon getImage () {
		return mImageIcon;
	}
	
}
