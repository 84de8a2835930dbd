/*
 * Shows a report in a read-only Swing text pane by appending styled text to its StyledDocument.
 * Every append writes at the end of the document using named styles that initStyles registers in
 * the constructor, so those styles must exist before the first append. Character styles set the
 * fonts of the inserted text, while paragraph styles applied over each inserted range set the
 * indents and the tab stop that lines content up after labels. Screenshots are only collected for
 * callers to fetch, and finish does nothing because the pane itself is the output.
 */
package com.dranora.ortho.report;

import com.dranora.display.DrawPad;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * An implementation of the ReportContent interface that displays
 * the report using a JTextPane.
 *
 *  */
public class ReportContentPane extends JTextPane implements ReportContent {

	private static final String NEWLINE = "\n";
	/**
	 * Position of the single tab stop shared by headings and labeled paragraphs; content placed
	 * after a tab starts here.
	 */
	private static final float TEXT_MARGIN = 158.40001f;
	/**
	 * Indent step: headings and paragraphs indent by one, two or three of these.
	 */
	private static final float HEADER_INDENT = 12.0f;
	
	private List<DrawPad> mScreenShots;
	
	public ReportContentPane() {
		setName("ReportContentPane");
		setEditable(false);
		// initStyles has to run before any append, since every append looks its styles up by name.
		initStyles();
		mScreenShots = new ArrayList<DrawPad>();
	}
	
	/**
	 *Append a heading containing a string.
	 */
	public void appendHeading(String content, int styleTag) {
		
		StyledDocument doc = (StyledDocument)this.getDocument();
		try {
			Style style = null;
			int start = doc.getLength();
			// Each tag maps to a style name; BODY_TEXT and unknown tags throw
			// IllegalArgumentException, which the BadLocationException handler does not catch.
			switch(styleTag) {
				case ReportContent.MAIN_HEAD: {
					style = getStyle("mainHead");
				} break;
				case ReportContent.HEADER_1: {
					style = getStyle("heading1");
				} break;
				case ReportContent.HEADER_2: {
					style = getStyle("heading2");
				} break;
				case ReportContent.HEADER_3: {
					style = getStyle("heading3");
				} break;
				case ReportContent.HEADER_4: {
					style = getStyle("heading4");
				} break;
				case ReportContent.HEADER_1a: {
					style = getStyle("heading1a");
				} break;
				default:
					throw new IllegalArgumentException(
						"ReportContent.appendHeading(" + 
						content + ", " + styleTag +
						"): Illegal style tag.");
			}
			
			// render a trademark sign as a superscript "TM"
			int tmIndex  = content.indexOf(8482);
			// Example: a heading with the sign at index 3, appended at offset 10, puts the first
			// three characters at 10, TM at 13 and the rest plus the newline at 15. Only the first
			// sign is split out.
			if (tmIndex >= 0) {
				String init = content.substring(0, tmIndex);
				String end = content.substring(tmIndex +1);
				doc.insertString(start, init, style);
				doc.insertString(start + tmIndex, "TM", getStyle("tinySuper"));
				doc.insertString(start + tmIndex + 2, end + NEWLINE, style);
			}
			else {
				doc.insertString(start, content + NEWLINE, style);
			}
		
			// The paragraph style replaces any earlier paragraph attributes over the whole
			// heading, including the superscript run.
			doc.setParagraphAttributes(start, 
				doc.getLength() - start, 
				style, 
				true);
		}
		catch (BadLocationException e) {
			Log.reportException("Couldn't build Report Heading Content",e);
		}
	}
	
	public void appendDataLine(String label, String content) {
		appendDataLine(label, new String[] {content}, 10);
	}
	
	public void appendDataLine(String label, String content, int type) {
		appendDataLine(label, new String[] {content}, type);
	}

	public void appendDataLine(String label, String[] content) {
		appendDataLine(label, content, 10);
	}

	/**
	 * Append a bit of text as a data line.
	 */
	public void appendDataLine(String label, String[] content, int type) {
	
		// Unlike the image report, a null label drops the whole line here.
		if ((label == null) ||
			(content == null)) return;
		
		try {
			Style labelText = getStyle("labelText");
			Style smallLabelText = getStyle("smallLabelText");
         // canDisplayUpTo returns -1 only when the standard font can show every character;
         // otherwise the label uses the I18N variants, which carry the I18N font family.
         if (OVFontFactory.STANDARD_FONT.getFont().canDisplayUpTo(label) != -1) {
            labelText = getStyle("labelTextI18N");
            smallLabelText = getStyle("smallLabelTextI18N");
         }
			StyledDocument doc = (StyledDocument)this.getDocument();
			int start = doc.getLength();

			// display each formatted input string using its own style, depending on type
			// and language used
			switch (type) {
				// Type 11 and the default write the label plus a colon in bold, type 12 writes no
				// label, and type 13 writes the label without a colon in the small bold style.
				case 11:
					doc.insertString(doc.getLength(), label + ':', labelText);
					break;
				case 12:
					doc.insertString(doc.getLength(), "", smallLabelText);
					break;
				case 13:
					doc.insertString(doc.getLength(), label, smallLabelText);
					break;
				default:
					doc.insertString(doc.getLength(), label + ':', labelText);
					break;
			}
			// Continuation lines begin with the label's length plus one in spaces, so a
			// three-letter label gives four spaces in place of the label and colon.
			StringBuilder spacerText = new StringBuilder();
			for (int l = 0; l < (label.length() + 1); l++) {
				spacerText.append(" ");
			}
			for (int i = 0; i < content.length; i++) {
				boolean addSpacer = (i > 0);
            // Body styles are chosen for each entry, so one entry the standard font can't show
            // switches only that line to the I18N font; null entries keep the standard styles.
            Style bodyText = getStyle("bodyText");
            Style smallBodyText = getStyle("smallBodyText");
            if (null != content[i]) {
               if (OVFontFactory.STANDARD_FONT.getFont().canDisplayUpTo(content[i]) != -1) {
                  bodyText = getStyle("bodyTextI18N");
                  smallBodyText = getStyle("smallBodyTextI18N");
               }
            }
				switch (type) {
					case 11:
						if (addSpacer) {
							doc.insertString(doc.getLength(), spacerText.toString(), labelText);
						}
						// stripLines keeps each entry in one paragraph, and applying the paragraph
						// style again from start on each pass covers every line written so far,
						// including the label.
						doc.insertString(doc.getLength(), '\t' + stripLines(content[i]) + NEWLINE, bodyText);
						doc.setParagraphAttributes(start,
							doc.getLength() - start,
							getStyle("labeledMinorPara"),
							true);
						break;
					case 12:
						// Type 12 ignores the entry's text and writes only an empty line for each
						// entry.
						doc.insertString(doc.getLength(), NEWLINE, getStyle("bodyText"));
						break;
					case 13:
						if (addSpacer) {
							doc.insertString(doc.getLength(), spacerText.toString(), labelText);
						}
						doc.insertString(doc.getLength(), stripLines(content[i]) + NEWLINE, smallBodyText);
						doc.setParagraphAttributes(start,
							doc.getLength() - start,
							getStyle("paraText"),
							true);
						break;
					default:
						if (addSpacer) {
							doc.insertString(doc.getLength(), spacerText.toString(), labelText);
						}
						// The tab moves the content to the TEXT_MARGIN stop set by labeledPara,
						// which lines the values up in a column.
						doc.insertString(doc.getLength(), '\t' + stripLines(content[i]) + NEWLINE, bodyText);
						doc.setParagraphAttributes(start,
							doc.getLength() - start,
							getStyle("labeledPara"),
							true);
				}
			}
		}
		catch (BadLocationException e) {
			Log.reportException("Couldn't build Report Data Content",e);
		}
	}
	
	public void appendParagraph(String content) {
		appendParagraph(new String[] {content});
	}
	
	/**
	 * Entries are written as given, so embedded newlines start new paragraphs, and a null array
	 * throws NullPointerException.
	 */
	public void appendParagraph(String[] content) {
		StyledDocument doc = (StyledDocument)this.getDocument();
		try {
			// simple code to append a bunch of paragraph text.
			int start = doc.getLength();
			for (int i = 0; i < content.length; i++) {
				doc.insertString(doc.getLength(), content[i] + NEWLINE,
					getStyle("bodyText"));
				doc.setParagraphAttributes(start,
					doc.getLength() - start,
					getStyle("paraText"),
					true);
			}
		}
		catch (BadLocationException e) {
			Log.reportException("Couldn't build Report Content",e);
		}
	}

	/**
	 *NO-OP
	 */
	public void finish() {
	}

	/**
	 *NO-OP
	 */
	public void finish(RemoteResource report) {
	}

	/**
	 *Add a screenshot to this report.
	 */
	public void addScreenshot(DrawPad screenShot) {
		mScreenShots.add(screenShot);
	}
	
	/**
	 * Get the screenshots that belong to this report.
	 */
	public List<DrawPad> getScreenshots() {
		// Returns the pane's own list, so changes the caller makes also change the report's
		// screenshots.
		return mScreenShots;
	}
	
	@Override
	public void paintComponent(Graphics g) {
	
		super.paintComponent(g);
	}
	
	private void initStyles() {
	
		/* Construct the styles for the text report. */
		Style def = StyleContext.getDefaultStyleContext().getStyle("default");
		// One tab stop, shared by every style that sets a tab set.
		TabStop[] t = new TabStop[1];

		t[0] = new TabStop(TEXT_MARGIN);
		TabSet tabs = new TabSet(t);
		
		// Common for all styles
		Style heading = this.addStyle("heading", def);
		// Styles form a tree: the heading variants inherit the font family, 16-point bold and the
		// tabs from heading, and the body variants inherit from bodyText; a child overrides only
		// what it sets itself.
		StyleConstants.setFontFamily(heading, OVFontFactory.STANDARD_FONT.getFont().getFamily());
		StyleConstants.setFontSize(heading, 16);
		StyleConstants.setBold(heading, true);
		StyleConstants.setTabSet(heading, tabs);
	
		// Main heading
		Style s = this.addStyle("mainHead", heading);
		StyleConstants.setAlignment(s, StyleConstants.ALIGN_CENTER);
		StyleConstants.setLeftIndent(s, 0f);
	
		// Text on the side
		s = this.addStyle("heading1", heading);
		StyleConstants.setSpaceAbove(s, 20.f);
		StyleConstants.setLeftIndent(s, 0f);
		StyleConstants.setFirstLineIndent(s, 0f);

		// Text above graph
		s = this.addStyle("heading1a", heading);
		StyleConstants.setSpaceAbove(s, 0.f);
		StyleConstants.setLeftIndent(s, 0f);
		StyleConstants.setFirstLineIndent(s, 0f);

		// Column Headings
		s = this.addStyle("heading2", heading);
		StyleConstants.setFontSize(s, 14);
		StyleConstants.setLeftIndent(s, HEADER_INDENT);
		StyleConstants.setSpaceAbove(s, 10.f);
		
		// Line Headings
		s = this.addStyle("heading3", heading);
		StyleConstants.setFontSize(s, 12);
		StyleConstants.setLeftIndent(s, 2 * HEADER_INDENT);
		StyleConstants.setSpaceAbove(s, 6.0f);

		s = this.addStyle("heading4", heading);
		StyleConstants.setFontSize(s, 12);
		StyleConstants.setLeftIndent(s, 3 * HEADER_INDENT);
		StyleConstants.setSpaceAbove(s, 6.0f);
		
		s = this.addStyle("tinySuper", heading);
		StyleConstants.setFontSize(s, 10);
		StyleConstants.setSuperscript(s, true);
		
		// Common for all style	
		Style body = this.addStyle("bodyText", def);
		StyleConstants.setFontSize(body, 12);
		StyleConstants.setFontFamily(body, OVFontFactory.STANDARD_FONT.getFont().getFamily());
      // i18n version
      Style bodyI18N = this.addStyle("bodyTextI18N", body);
      // Same as bodyText but with the I18N font family; labelTextI18N and smallLabelTextI18N
      // derive from it and inherit that family.
      StyleConstants.setFontFamily(bodyI18N, OVFontFactory.STANDARD_FONT.getI18NFont().getFamily());

		// Bold labels
		s = this.addStyle("labelText", body);
		StyleConstants.setBold(s, true);
      // i18n version
      s = this.addStyle("labelTextI18N", bodyI18N);
      StyleConstants.setBold(s, true);

		// Details
		s = this.addStyle("smallLabelText", body);
		StyleConstants.setFontSize(s, 9);
		StyleConstants.setSuperscript(s, false);
		StyleConstants.setBold(s, true);
      // i18n version
      s = this.addStyle("smallLabelTextI18N", bodyI18N);
      StyleConstants.setFontSize(s, 9);
      StyleConstants.setSuperscript(s, false);
      StyleConstants.setBold(s, true);

		// Common for body styles
		Style smallBody = this.addStyle("smallBodyText", body);
		StyleConstants.setFontSize(smallBody, 9);
		StyleConstants.setSuperscript(smallBody, false);
		StyleConstants.setBold(smallBody, false);
      // i18n version
      s = this.addStyle("smallBodyTextI18N", smallBody);
      // Derived from smallBody rather than bodyI18N, so it keeps the plain 9-point size and
      // changes only the font family.
      StyleConstants.setFontFamily(s, OVFontFactory.STANDARD_FONT.getI18NFont().getFamily());

		// Paragraphs with a header
		s = this.addStyle("labeledPara", def);
		// Paragraph styles derive from the default style, not from bodyText, because they only
		// supply indents and tabs over text whose runs already carry their own character styles.
		StyleConstants.setTabSet(s, tabs);
		StyleConstants.setLeftIndent(s,2 * HEADER_INDENT);
		StyleConstants.setFirstLineIndent(s,0f);

		// Paragraphs with a header
		s = this.addStyle("labeledMinorPara", def);
		// labeledMinorPara has the same indent and tab settings as labeledPara, and type 11 lines
		// use it.
		StyleConstants.setTabSet(s, tabs);
		StyleConstants.setLeftIndent(s,2 * HEADER_INDENT);
		StyleConstants.setFirstLineIndent(s,0f);

		// Paragraph without a header
		s = this.addStyle("paraText", def);
		StyleConstants.setLeftIndent(s, HEADER_INDENT);
		StyleConstants.setFirstLineIndent(s,0f);
	}

	/**
	 * This function will remove all the "\n" characters from the string, as
	 * they are interpreted as breaks in the attribute set.
	 *
	 * @param s the string to clean up.
	 *
	 * @return s with \n replaced with a space
	 */
	private static String stripLines(String s) {
		if (null == s) return null;
		StringBuilder b = new StringBuilder(s);
		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (b.charAt(i) == '\n') {
				b.setCharAt(i, ' ');
			}
		}
		return b.toString();
	}
}
