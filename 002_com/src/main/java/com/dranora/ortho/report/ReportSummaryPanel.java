/*
 * Shows the current report on screen inside a scrolling panel and rebuilds it whenever the
 * environment API's observable notifies this panel. Building happens once when the field is
 * initialized and again on each update, replacing the whole body component. When no report can be
 * built, a localized "no series selected" label is shown instead. dispose tears down child
 * components and unregisters the observer.
 */
package com.dranora.ortho.report;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

public class ReportSummaryPanel extends JPanel implements Observer, MTLDisposable {
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.report.ResBundle");

    /**
     * Field initializers run before the constructor body, so the first report is built before the
     * layout is set.
     */
    private JPanel mBody = buildBody();
    
    public ReportSummaryPanel() {                
        setLayout(new BorderLayout());
        
        setPreferredSize(new HDimension(400, 400));

        // Registration lasts until dispose calls deleteObserver.
        Environment.getAPI().addObserver(this);

        add(mBody, BorderLayout.CENTER);
    }

    public void regenerateReport() {
        // Removing and re-adding the body, followed by revalidate and repaint, makes Swing lay out
        // and draw the new report.
        remove(mBody);

        mBody = buildBody();
        
        add(mBody, BorderLayout.CENTER);
        
        revalidate();
        repaint();
    }

    public void update(Observable o, Object arg) {
        regenerateReport();
    }

    private JPanel buildBody() {
        JPanel container = new JPanel();
        container.setLayout(new BorderLayout());

        ReportContentPane reportContent = new ReportContentPane();
        // False here means no report could be built for the current selection.
        if (ReportDetails.buildReport(reportContent, false, false)) {
            OVScrollPane scroller = new OVScrollPane(reportContent);

            scroller.setBorder(OVBorderFactory.createEmptyBorder());
            scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
            
            container.add(scroller, BorderLayout.CENTER);
            // Scrolling to the top after adding keeps a freshly built report from opening part-way
            // down.
            scroller.scrollToTop();
        }
        else {
            container.add(new JLabel(mResBundle.getString("No_Series_selected_")), BorderLayout.CENTER);
        }

        return container;
    }
    
    public void dispose() {
        // clean up references to prevent leaks
        DisposeUtils.removeAll(new Container[] {
                mBody, this
            });
    
        mBody = null;
            
    	Environment.getAPI().deleteObserver(this);        

    }    
}
