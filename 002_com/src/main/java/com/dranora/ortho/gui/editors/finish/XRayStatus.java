/*
 * Shows one row per view of a series: the X-ray's display name, its projection label, and a strip
 * of five stage boxes in which at most one box is coloured for the view's current drawing layer.
 * Double-clicking the name or the strip runs the new-X-ray-view action for that row's X-ray
 * through XrayListener. refreshPanel discards all children and rebuilds the rows from the series
 * given at construction. dispose removes the listeners and children and drops the stored
 * references.
 */
package com.dranora.ortho.gui.editors.finish;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.planning.PlanningPanel;
import com.dranora.ortho.gui.editors.basicview.postop.PostOpPanel;
import com.dranora.ortho.gui.editors.basicview.reduction.ReductionPanel;
import com.dranora.ortho.gui.editors.basicview.scaling.ScalingPanel;
import com.dranora.ortho.gui.editors.basicview.templating.TemplatingPanel;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.ortho.series.XRay;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Overview of all templated XRays. Can be used to switch between XRays easily.
 */
public class XRayStatus extends JPanel {
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.finish.ResBundle");

    private boolean mXRaySelected;
    private FinishEditor mParentEditor;
    private Series mSeries;

   /**
    * mSeries must be assigned before createXraysPanel runs, because the rows are built from it
    * immediately.
    */
   public XRayStatus(FinishEditor editor, Series series) {
      mParentEditor = editor;
      mSeries = series;
      setMinimumSize(new HDimension(300, 50));
      setPreferredSize(new HDimension(300,100));
      createXraysPanel();
   }

   public boolean xRaySelected() {
      return mXRaySelected;
   }

   /**
    * Removing all children also discards the listeners attached to the old name labels and strips,
    * so the rebuild attaches new ones.
    */
   public void refreshPanel() {
      removeAll();
      createXraysPanel();
   }

   /**
    * Each view's index becomes its grid row. Name and projection label get weightx 1.0 each and
    * share the spare width, and the status strip ends the row using REMAINDER. A null view list
    * leaves the panel empty, but the layout is still replaced.
    */
   private void createXraysPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);

        TemplatingViewList viewList = mSeries.getViewList();
        if ( viewList != null) {

            int imageCount = viewList.size();

            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.ipady = 0;
            c.ipadx = 0;
            c.insets = new Insets(3, imageCount, 1, 1);  // top, left, bottom, right
            c.weighty = 1.0;

            for (int index = 0; index < imageCount; index++) {
                TemplatingView templatingView = viewList.get(index);

                JLabel xrayName = new JLabel(templatingView.getXRay().getImageDetails().getDisplay());
                JLabel xrayType = new JLabel(templatingView.getCurrentXrayViewProjection().getI18NString());
                JPanel xrayView = getViewStatus(templatingView);

                c.gridy = index;
                c.weightx = 1.0;
                // The constraints are reused across rows, so gridwidth, changed to REMAINDER for
                // the strip, is restored to 1 at the start of each row.
                c.gridwidth = 1;
                c.anchor = GridBagConstraints.WEST;
                c.gridx = 0;
                gridbag.setConstraints(xrayName, c);
                this.add(xrayName);

                c.anchor = GridBagConstraints.WEST;
                c.gridx = 1;
                gridbag.setConstraints(xrayType, c);
                this.add(xrayType);

                c.anchor = GridBagConstraints.EAST;
                c.gridx = 2;
                c.gridwidth = GridBagConstraints.REMAINDER;
                gridbag.setConstraints(xrayView, c);
                this.add(xrayView);

                // Only the name label gets a listener here; getViewStatus attaches a second one to
                // the strip for the same X-ray.
                xrayName.addMouseListener( new XrayListener(templatingView.getXRay()) );
            }
        }
    }

   /**
    * Builds five 50×15 boxes, each with its abbreviation centred, in the fixed order scaling,
    * measuring, templating, reduction, post-op. Three spacers separate the first four boxes;
    * reduction and post-op sit side by side with no spacer.
    */
   private JPanel getViewStatus( TemplatingView view ) {

      JPanel panel = new JPanel();
      GridBagLayout gridbag = new GridBagLayout();
      panel.setLayout(gridbag);

      JLabel scaling = new JLabel(ScalingPanel.ABBREVIATION.toString());
      scaling.setHorizontalTextPosition(SwingConstants.CENTER);
      JLabel measuring = new JLabel(PlanningPanel.ABBREVIATION.toString());
      measuring.setHorizontalTextPosition(SwingConstants.CENTER);

      JLabel reduction = new JLabel(ReductionPanel.ABBREVIATION.toString());
      reduction.setHorizontalTextPosition(SwingConstants.CENTER);
      JLabel templating = new JLabel(TemplatingPanel.ABBREVIATION.toString());
      templating.setHorizontalTextPosition(SwingConstants.CENTER);
      JLabel postop = new JLabel(PostOpPanel.ABBREVIATION.toString());
      postop.setHorizontalTextPosition(SwingConstants.CENTER);

      HDimension boxSize = new HDimension(50, 15);
      HDimension spacerSize = new HDimension(5, 15);

      // one panel for each box of different colors that can be added to the main panel
      JPanel scalingPanel = new JPanel();
      scalingPanel.setMaximumSize(boxSize);
      scalingPanel.setMinimumSize(boxSize);
      scalingPanel.setPreferredSize(boxSize);
      scalingPanel.setLayout(new BorderLayout());
      scalingPanel.add(scaling, BorderLayout.CENTER);

      JPanel measuringPanel = new JPanel();
      measuringPanel.setMaximumSize(boxSize);
      measuringPanel.setMinimumSize(boxSize);
      measuringPanel.setPreferredSize(boxSize);
      measuringPanel.setLayout(new BorderLayout());
      measuringPanel.add(measuring, BorderLayout.CENTER);

      JPanel reductionPanel = new JPanel();
      reductionPanel.setMaximumSize(boxSize);
      reductionPanel.setMinimumSize(boxSize);
      reductionPanel.setPreferredSize(boxSize);
      reductionPanel.setLayout(new BorderLayout());
      reductionPanel.add(reduction, BorderLayout.CENTER);

      JPanel templatingPanel = new JPanel();
      templatingPanel.setMaximumSize(boxSize);
      templatingPanel.setMinimumSize(boxSize);
      templatingPanel.setPreferredSize(boxSize);
      templatingPanel.setLayout(new BorderLayout());
      templatingPanel.add(templating, BorderLayout.CENTER);

      JPanel postopPanel = new JPanel();
      postopPanel.setMaximumSize(boxSize);
      postopPanel.setMinimumSize(boxSize);
      postopPanel.setPreferredSize(boxSize);
      postopPanel.setLayout(new BorderLayout());
      postopPanel.add(postop, BorderLayout.CENTER);

      // Matches the view's layer ID to one box and paints it with the view's current layer colour.
      // Any other ID leaves all five boxes with their default background.
      DrawingLayerID layerID = view.getLayerID();
      if (layerID == DrawingLayerID.SCALING_ID) {
         scalingPanel.setBackground(view.getCurrentLayerColor());
      } else if (layerID == DrawingLayerID.MEASURING_ID) {
         measuringPanel.setBackground(view.getCurrentLayerColor());
      } else if (layerID == DrawingLayerID.REDUCTION_ID) {
         reductionPanel.setBackground(view.getCurrentLayerColor());
      } else if (layerID == DrawingLayerID.TEMPLATING_ID) {
         templatingPanel.setBackground(view.getCurrentLayerColor());
      } else if (layerID == DrawingLayerID.POST_OP_ID) {
         postopPanel.setBackground(view.getCurrentLayerColor());
      }

      JPanel spacerPanel = new JPanel();
      spacerPanel.setMaximumSize(spacerSize);
      spacerPanel.setMinimumSize(spacerSize);
      spacerPanel.setPreferredSize(spacerSize);

      JPanel spacerPanel2 = new JPanel();
      spacerPanel2.setMaximumSize(spacerSize);
      spacerPanel2.setMinimumSize(spacerSize);
      spacerPanel2.setPreferredSize(spacerSize);

      JPanel spacerPanel3 = new JPanel();
      spacerPanel3.setMaximumSize(spacerSize);
      spacerPanel3.setMinimumSize(spacerSize);
      spacerPanel3.setPreferredSize(spacerSize);

      GridBagConstraints c = new GridBagConstraints();
      c.fill = GridBagConstraints.BOTH;
      // An internal padding of 7 on each axis enlarges every cell beyond its preferred size. Spare
      // width goes by weight: the five boxes have 0.3 each and the three spacers 0.05 each, 1.65
      // in total, so each box takes 0.3/1.65 ≈ 18% of the extra width and each spacer about 3%.
      c.ipady = 7;
      c.ipadx = 7;
      c.insets = new Insets(2, 2, 2, 2);  // top, left, bottom, right
      c.weighty = 1.0;
      c.weightx = 1.0;

      c.gridwidth = 1;
      c.gridy = 0;

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 0;
      c.weightx = 0.3;
      gridbag.setConstraints(scalingPanel, c);
      panel.add(scalingPanel);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 1;
      c.weightx = 0.05;
      gridbag.setConstraints(spacerPanel, c);
      panel.add(spacerPanel);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 2;
      c.weightx = 0.3;
      gridbag.setConstraints(measuringPanel, c);
      panel.add(measuringPanel);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 3;
      c.weightx = 0.05;
      gridbag.setConstraints(spacerPanel2, c);
      panel.add(spacerPanel2);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 4;
      c.weightx = 0.3;
      gridbag.setConstraints(templatingPanel, c);
      panel.add(templatingPanel);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 5;
      c.weightx = 0.05;
      gridbag.setConstraints(spacerPanel3, c);
      panel.add(spacerPanel3);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 6;
      c.weightx = 0.3;
      gridbag.setConstraints(reductionPanel, c);
      panel.add(reductionPanel);

      c.anchor = GridBagConstraints.CENTER;
      c.gridx = 7;
      c.weightx = 0.3;
      gridbag.setConstraints(postopPanel, c);
      panel.add(postopPanel);
      panel.addMouseListener( new XrayListener(view.getXRay()) );

      return panel;
   }

    /**
     * Removes XrayListener instances from the direct children, which are the name labels and the
     * strips. It then removes every listener from the panel itself, and finally removes the
     * children. The editor and series references are dropped first.
     */
    public void dispose() {
      mParentEditor = null;
      mSeries = null;

      Component[] components = getComponents();
      for( int c = 0; c < components.length; c++ ) {
          MouseListener ml[] = components[c].getMouseListeners();
          for( int i = 0; i < ml.length; i++ ) {
              if( ml[i] instanceof XrayListener ) {
                  components[c].removeMouseListener(ml[i]);
              }
          }
      }
      MouseListener ml[] = getMouseListeners();
      for( int i = 0; i < ml.length; i++ )
          removeMouseListener(ml[i]);

      removeAll();
    }

    /**
     * Holds one row's X-ray. A press with click count 2, the second press of a double-click, sets
     * that X-ray on the new-X-ray-view action and then runs it. The X-ray is carried as state on
     * the action, so setXray must come before doIt.
     */
    public static class XrayListener extends MouseAdapter {
       XRay mXrayName;

       public XrayListener( XRay xrayName ) {
           mXrayName = xrayName;
       }

       public void mousePressed(MouseEvent e) {
           if (e.getClickCount() == 2) {
                Environment.getActions().getNewXrayViewAction().setXray(mXrayName);
                Environment.getActions().getNewXrayViewAction().doIt();
           }
       }
    }
}
