/*
 * Builds the finish-stage editor panel and keeps it in step with the data it summarises.
 * Construction lays out a report summary, a per-X-ray status panel and the output controls, and
 * refresh regenerates all three. While visible, the editor registers itself as a
 * java.util.Observer on the current series' Measurements and on the current view's ImageProcessor,
 * so a notification from either one triggers update and then refresh. becomingInvisible and
 * dispose remove those registrations. The two transient fields remember exactly which instances
 * were joined, so the editor can leave the same ones.
 */
package com.dranora.ortho.gui.editors.finish;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingModel;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.image.ImageProcessor;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.report.ReportSummaryPanel;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;

import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;

/**
 * Editor for the finish stage. It shows the report summary, the X-ray status and output controls, and observes the
 * current series' measurements and the current view's image so that it regenerates both when
 * either changes.
 */
public class FinishEditor extends BasicEditor implements Observer {
    /**
     * Loaded once per class; OutputControls and XRayStatus load the same bundle name for their own
     * labels.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.finish.ResBundle");

    private ReportSummaryPanel mReport;
    private OutputControls mOutputControlPanel;
    private XRayStatus mXRayStatus;
    /**
     * The image processor this editor is currently registered with, or null when it is not
     * observing one; becomingVisible compares it by identity to detect that the current view has
     * changed.
     */
    private transient ImageProcessor tObservedImage;
    /**
     * The measurements object this editor is currently registered with, or null; compared by
     * identity in the same way as the image.
     */
    private transient Measurements tObservedMeasurements;

   /**
    * Initialisation exceptions are logged instead of propagated, so construction itself does not
    * throw.
    */
   public FinishEditor() {
       super(mResBundle.getString("Finish"), Help.getContextInstance(HelpContextCategoryID.FINISH, HelpContextSectionID.PANEL));
       try {
           initComponents();
           setVisible(true);
       } catch (Exception e) {
           Log.reportException("Exception during SummaryReport Panel initialisation: ", e);
       }
   }

    /**
     * Ties this editor to the Series.FINISH stage of the workflow.
     */
    public int getWorkflowStage() {
       return Series.FINISH;
    }

    /**
     * Swaps observer registrations. If the current series' measurements, or the current view's
     * image, is a different instance from the one observed, the editor first unregisters from the
     * old one and then registers with the new one. This way it never listens to two at once. When
     * there is no current view, the image registration is left unchanged.
     */
    public void becomingVisible() {
       refresh();
       Series s = Series.getCurrentSeries();
       Measurements currMMTs = s.getMeasurements();
       if (tObservedMeasurements != currMMTs) {
           if( tObservedMeasurements != null )
               tObservedMeasurements.deleteObserver(this);
           tObservedMeasurements = currMMTs;
           tObservedMeasurements.addObserver(this);
       }
       TemplatingView tView = Environment.getCurrentView();
       if( tView != null ) {
           ImageProcessor currImage = tView.getDrawingModel().getImageProcessor(null);
           if (tObservedImage != currImage) {
               if( tObservedImage != null )
                   tObservedImage.deleteObserver(this);
               tObservedImage = currImage;
               tObservedImage.addObserver(this);
           }
       }

        // Refresh again once the registrations point at the current objects, before the superclass
        // is told the editor is visible.
        refresh();
       super.becomingVisible();
    }

    /**
     * Unregisters from both observed objects and nulls the fields, so the next becomingVisible
     * treats both as new and registers again.
     */
    public void becomingInvisible() {
       if( tObservedMeasurements != null ) {
           tObservedMeasurements.deleteObserver(this);
           tObservedMeasurements = null;
       }
       if( tObservedImage != null ) {
           tObservedImage.deleteObserver(this);
           tObservedImage = null;
       }
       super.becomingInvisible();
    }

    /**
     * Ignores the source and the argument: any change to measurements or image rebuilds every
     * panel.
     */
    public void update(Observable o, Object arg) {
        refresh();
    }

    /**
     * The output selector is cleared and refilled from the series' view list on every call, so its
     * entries never accumulate.
     */
    public void refresh() {
        mReport.regenerateReport();
        mXRayStatus.refreshPanel();
        mOutputControlPanel.refreshPanel();
    }

    /**
     * The report pane and the X-ray status are added before the output controls, which take a
     * fixed centre slot. XRayStatus and OutputControls keep the series that is current at
     * construction time.
     */
    private void initComponents() throws Exception {
        Series currSeries = Series.getCurrentSeries();

        OVTitledCollapsiblePane summaryReport = new OVTitledCollapsiblePane(mResBundle.getString("Report_Summary"));

        summaryReport.setBoxLayout(BoxLayout.Y_AXIS);
        mReport = new ReportSummaryPanel();
        summaryReport.add(mReport);
        this.add(summaryReport);

        mXRayStatus = new XRayStatus(this, currSeries);
        this.add(mXRayStatus);

        mOutputControlPanel = new OutputControls(this, currSeries);
        this.add(mOutputControlPanel, VFPosition.CENTER, VFMode.FIXED);
    }

    /**
     * Besides the two tracked registrations, also removes this observer from the image processor
     * of every view in the current series and from the series' measurements. This covers
     * registrations on objects that are no longer tracked. It then strips mouse listeners and
     * disposes the child panels, and only after that the superclass.
     */
    public void dispose() {
      DisposeUtils.dispose(new MTLDisposable[] { mReport });
      mReport = null;

      if( tObservedMeasurements != null ) {
          tObservedMeasurements.deleteObserver(this);
          tObservedMeasurements = null;
      }
      if( tObservedImage != null ) {
          tObservedImage.deleteObserver(this);
          tObservedImage=null;
      }
      // Views without a drawing model, or without an image processor, are skipped.
      TemplatingViewList tvl = Series.getCurrentSeries().getViewList();
      int l = tvl.size();
      for( int t = 0; t < l; t++ ) {
        DrawingModel m = tvl.get(t).getDrawingModel();
        if( m != null ) {
          ImageProcessor p = m.getImageProcessor(null);
          if( p != null )
            p.deleteObserver(this);
        }
      }

      MouseListener[] ml = getMouseListeners();
      for (int i = 0; i < ml.length; i++) {
          removeMouseListener(ml[i]);
      }

      // OutputControls is released through clear, which disposes its print items and empties its
      // selector.
      mXRayStatus.dispose();
      mOutputControlPanel.clear();

      Series.getCurrentSeries().getMeasurements().deleteObserver(this);

      super.dispose();
   }
}
