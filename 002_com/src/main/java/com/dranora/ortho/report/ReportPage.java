/*
 * Represents one page of a printed report: either a range of character offsets in a styled
 * document or a single screenshot. A static counter numbers pages in creation order, and its
 * current value also serves as the total in each page's "page x of y" trailer, so ReportPrinter
 * resets it with initPageNumber before paginating. getPageDisplay wraps a page in a Printable that
 * draws the header text and rule, the footer trailer and rule, and then delegates to text or image
 * content. The page format is cached statically and shared by every page.
 */
package com.dranora.ortho.report;

import com.dranora.display.DrawPad;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/**
* A page object from the report
*/

public class ReportPage { 
    /**
     * Supplies the localized print-date and page-x-of-y footer strings.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.report.ResBundle");

    /**
     * Band heights in pixels reserved at the top and bottom of the imageable area; text content
     * gets the imageable height minus both.
     */
    public static final int HEADER_DEPTH = 20;
    public static final int FOOTER_DEPTH = 20;
    
    public static final int IMAGE_MARGIN = 2;
    
    /**
     * Shared by all pages and printers; created lazily by getPageSetup.
     */
    private static PageFormat mPageSetup;

    /**
     * Half-open document offset range [mStart, mEnd) covered by a text page; unused for screenshot
     * pages.
     */
    private int mStart;
    private int mEnd;

    private int mPageNumber;    
    /**
     * Counts the pages created since the last initPageNumber, so after pagination it holds the
     * total page count.
     */
    private static int mMaxPage;

    private String mHeader;    

    private DrawPad mScreenShot = null;

    /**
    * @param initial the initial element in this page
    */
    public ReportPage(Element initial, String header) {
        mStart = initial.getStartOffset();
        mEnd   = initial.getEndOffset();
        // Post-increment makes numbers zero-based: the first page after a reset gets 0, and the
        // trailer adds 1 when displaying it.
        mPageNumber = mMaxPage++;
        mHeader = header;
    }

    public ReportPage(DrawPad screenShot, String header) {
        mScreenShot = screenShot;
        mPageNumber = mMaxPage++;
        mHeader = header;        
    }
    
    public static PageFormat getPageSetup(boolean showDialog) {
        // Uses the platform default page only the first time; later calls reuse the cached format.
        if (mPageSetup == null) {
            mPageSetup = PrinterJob.getPrinterJob().defaultPage();
        }

        if (showDialog) {
            // pageDialog returns the passed format if the user cancels, so the cached setup
            // survives a cancelled dialog.
            mPageSetup = PrinterJob.getPrinterJob().pageDialog(mPageSetup);
        }

        return mPageSetup;
    }


    /**
    * Add an element to this page
    * @param elem the new element
    */
    public void addElement(Element elem) {
        // Only the end moves, because elements are appended in document order and the start stays
        // at the first element.
        mEnd = elem.getEndOffset();        
    }

    public static void initPageNumber(int num) {
        mMaxPage = 0;
    }

    public Printable getPageDisplay(StyledDocument doc, PageFormat fmt) {
        // A page built from a screenshot ignores the document and prints the image instead.
        if (mScreenShot == null) {
            return new PageDisplay(this, doc, fmt);
        } else {
            return new PageDisplay(this, fmt);
        }
    }

    private static class PageDisplay extends JPanel implements Printable {
    
        private ReportPage mParentReportPage;
        private Printable mContent;
        private String mTrailer;
        
        /**
         * Joins the localized current date and "page x of y", separated by five spaces; y is read
         * from the static counter when the display is constructed.
         */
        private String generateTrailer() {
            StringBuffer trailer = new StringBuffer();

            // Add support for i18n of date
            String i18nDate = LocaleFactory.getLanguageInstance().getDateInstance().format(
                    new Date());
            
            String msg = mResBundle.getString("printdate", I18NString.getI18NString(i18nDate));
            trailer.append(msg);

            I18NString[] msgArgs = {                
                    I18NString.getI18NString(mParentReportPage.mPageNumber+1),
                    I18NString.getI18NString(mMaxPage)
                    };
            msg = mResBundle.getString("pagexofy", msgArgs);
            trailer.append("     ");
            trailer.append(msg);

            return trailer.toString();
        }

        public PageDisplay(ReportPage parentReportPage, StyledDocument doc, PageFormat pf) {
            mParentReportPage = parentReportPage;
            mContent = new TextPageContent(parentReportPage, doc, pf);
            mTrailer = generateTrailer();
        }
        
        public PageDisplay(ReportPage parentReportPage, PageFormat pf) {
            mParentReportPage = parentReportPage;
            mContent = new ImagePageContent(mParentReportPage.mScreenShot);
            mTrailer = generateTrailer();
        }


        public int print(Graphics g, PageFormat pf, int page) {
            Graphics2D g2 = (Graphics2D) g;
            double x;
            double y;
            

            if (mParentReportPage.mHeader != null) {
                x = pf.getImageableX();
                // Baseline at imageableY + 16, with the rule drawn at imageableY + 20, which is
                // the bottom of the header band.
                y = pf.getImageableY() + HEADER_DEPTH - 4; // 4 = offset text up by 4
                g2.drawString(mParentReportPage.mHeader, (float) x, (float) y);
                g2.drawLine((int) x, (int) y + 4, (int) (x + pf.getImageableWidth()), (int) y + 4);
            }

            x = pf.getImageableX();
            // With imageableY 72 and height 648 the baseline is 716, 4 pixels above the bottom,
            // and the rule at 698 sits 2 pixels above the 700 where the footer band starts.
            y = pf.getImageableY() + pf.getImageableHeight() - FOOTER_DEPTH + 16;

            g2.drawString(mTrailer, (float) x, (float) y);
            g2.drawLine((int) x, (int) y - 18, (int) (x + pf.getImageableWidth()), (int) y - 18);
            
            int pageStatus = Printable.NO_SUCH_PAGE;
            
            try {
                // Header and footer are drawn first, then the content; a printer failure is logged
                // and reported as NO_SUCH_PAGE.
                pageStatus = mContent.print(g, pf, page);
            }
            catch (PrinterException e) {
                Log.reportException("A problem with the Printer was detected", e);
            }
            return pageStatus;
        }
    }
    
    private static class TextPageContent extends JTextPane implements Printable {
        
        private ReportPage mParentReportPage;

        private TextPageContent(ReportPage parentReportPage, StyledDocument doc, PageFormat pf) {
            super(doc);
            mParentReportPage = parentReportPage;

            int pageHeight = (int) pf.getImageableHeight();
            // The pane is sized to the body area between header and footer so its line wrapping
            // matches ReportPrinter's measuring pane.
            pageHeight = pageHeight - HEADER_DEPTH - FOOTER_DEPTH;
            setSize((int) pf.getImageableWidth(), pageHeight);
        }
        
        public int print(Graphics g, PageFormat pf, int page) {
            Graphics2D g2 = (Graphics2D) g;

            // set the origin
            g2.translate(pf.getImageableX(), pf.getImageableY() + 20);

            // clip so we only draw our area
            try {

                // modelToView gives pixel positions for offsets in the laid-out pane: the top of
                // the page's first character and the bottom of its last (mEnd - 1, since mEnd is
                // exclusive).
                Rectangle posRect = modelToView(mParentReportPage.mStart);
                int startDepth = posRect.y;

                posRect = modelToView(mParentReportPage.mEnd - 1);
                int endDepth = posRect.y + posRect.height;

                // Clipping to the page's own depth stops the following paragraphs from bleeding
                // into the footer.
                g2.clip(new Rectangle2D.Double(0,
                                            0,
                                            pf.getImageableWidth(),
                                            endDepth - startDepth));

                // move top of our content to y position 0
                g2.translate(0, -startDepth);

                paintComponent(g2);
            }
            catch (BadLocationException e) {
                Log.reportException(e);
            }
            
            // Always reports the page as existing, even after a layout error; page count is
            // decided by ReportPrinter.
            return PAGE_EXISTS;
        }        
    }    
    
    
}
