/*
 * Paginates a report's styled document for printing as a Pageable. It measures paragraph heights
 * in an off-screen pane the width and body height of the page, and starts a new ReportPage
 * whenever a paragraph's bottom would reach the body height. One page per screenshot is appended
 * after the text pages. paginate rebuilds the page list on every getNumberOfPages call and resets
 * ReportPage's static numbering, so page totals stay consistent between runs.
 */
package com.dranora.ortho.report;

import com.dranora.display.DrawPad;
import com.dranora.ortho.env.Log;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;

/*
* Handle a report
*/
public class ReportPrinter extends JTextPane implements Pageable {
    /**
     * Filled by paginate; getPrintable reads it, so getNumberOfPages must be called first.
     */
    private List mPageList;
    private String mHeader;
    private List<DrawPad> mScreenShots;
    private PageFormat mTmpPageFormat;
             
    public ReportPrinter(ReportContentPane content, String header,boolean outputScreenShots) {
        super(content.getStyledDocument());
        mHeader = header;
        mScreenShots = content.getScreenshots();
        // Clears the screenshot list obtained from the content when screenshots are not wanted, so
        // paginate adds no image pages.
        if(!outputScreenShots){
        	mScreenShots.clear();
        }
        mTmpPageFormat = null;
   }
            
    public Printable getPrintable(int num) {
        ReportPage descr = (ReportPage) mPageList.get(num);
        // Every page uses the format for index 0, because all pages share one layout.
        return descr.getPageDisplay(getStyledDocument(), getPageFormat(0));
    }

    public void setPageFormat(PageFormat tmp) {
        mTmpPageFormat = tmp;
    }
    
    public PageFormat getPageFormat(int num){
        // An explicit format from setPageFormat overrides the shared ReportPage setup.
        if(mTmpPageFormat == null) {
            return ReportPage.getPageSetup(false);
        }
        return mTmpPageFormat;
    }
                
    public int getNumberOfPages() {
        int numPages = 0;
                
        paginate();
        
        numPages = mPageList.size();            
        
        return numPages;
    }
       
    public void paginate() {
        // layout the pages
        mPageList = new ArrayList();
        
        // restart page numbering
        ReportPage.initPageNumber(0);
        
        // page width and height
        PageFormat pf = getPageFormat(0);
        
        int pageHeight = (int) pf.getImageableHeight();
        // Body height left for text after removing the 20-pixel header and footer bands.
        pageHeight -= (ReportPage.HEADER_DEPTH + ReportPage.FOOTER_DEPTH);
        

        // doc is the one we're printing
        StyledDocument doc = (StyledDocument) getDocument();
        
        // fake pane with the same document for measuring
        // element boundaries to break pages
        JTextPane printPane = new JTextPane(doc);
        // Layout width and height must match TextPageContent's size, or page breaks would not line
        // up with what is printed.
        printPane.setSize((int) pf.getImageableWidth(), pageHeight);
        StyledDocument printDoc = (StyledDocument) printPane.getDocument();
        
        // page loop
        Element root = doc.getDefaultRootElement();
        int paraCount = root.getElementCount();
        
        // An empty document yields no pages at all, including no screenshot pages.
        if (paraCount > 0) {
            // do the first page by hand
            ReportPage currPage = new ReportPage(root.getElement(0), mHeader);
            mPageList.add(currPage);
            
            int paraDepth = 0;
            int pageStartDepth = 0;
            
            Element para;
            // Paragraph 0 already opened the first page, so the loop starts at 1.
            for (int paraNum = 1; paraNum < paraCount; ++paraNum) {
                // calc para boundaries
                para = root.getElement(paraNum);
                                
                int paraStart = para.getStartOffset();
                int paraEnd = para.getEndOffset();
                
                try {
                    Rectangle posRect = printPane.modelToView(paraEnd - 1);
                    // Depth of the paragraph's bottom relative to the top of the current page;
                    // with body height 608, a paragraph ending 620 pixels below the page start
                    // opens a new page.
                    paraDepth = posRect.y + posRect.height - pageStartDepth;
                    
                    // A paragraph taller than the body height still gets a single page; paragraphs
                    // are never split.
                    if (paraDepth >= pageHeight) {
                        // next page                
                        currPage = new ReportPage(para, mHeader);
                        mPageList.add(currPage);
                        
                        // calc new page's depth
                        posRect = printPane.modelToView(paraStart);
                        // The new page's top is the paragraph's first character, so later depths
                        // are measured from there.
                        pageStartDepth = posRect.y;
                    }
                    else {
                        // still current page
                        currPage.addElement(para);
                    }
                }
                catch (BadLocationException e){
                    // A failed measurement is logged and the paragraph is skipped; a later
                    // addElement still extends the page over its offsets.
                    Log.reportException("A problem with the printer was detected", e);
                }
            }
            
            // Screenshot pages follow all text pages, in the order of the list.
            Iterator<DrawPad> i = mScreenShots.iterator();
            while(i.hasNext()){
                DrawPad screenShot = i.next();
                currPage = new ReportPage(screenShot, mHeader);
                mPageList.add(currPage);
            }
            
        }
    }
    
    

}
