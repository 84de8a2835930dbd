/*
 * Splash panel whose content is supplied by its creator: a title, a description and an application
 * component. addComponents reads the three fields set by the constructor. It places the logo in
 * the centre and, beneath it, a vertical flow with the title and description at the top and the
 * supplied component at the bottom.
 */
package com.dranora.ortho.gui.splash;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class OVApplicationSplashPanel extends OVSplashPanel {

  private JPanel mDetailsPanel;

  private String mTitle;
  private String mDescription;
  private Component mApplicationPanel;

  public OVApplicationSplashPanel(String title, String description, Component panel) {
    super();
    mTitle = title;
    mDescription = description;
    mApplicationPanel = panel;
  }

  @Override
  protected void addComponents() {
    setLayout(new BorderLayout());

    mDetailsPanel = new JPanel();
    mDetailsPanel.setOpaque(false);
    mDetailsPanel.setLayout(new BorderLayout());
    mDetailsPanel.add(createLogoPanel(), BorderLayout.CENTER);

    MTLVerticalFlowPanel details = new MTLVerticalFlowPanel("OVDetailsSplashPanel");
    details.setOpaque(false);
    details.add(createTitlePanel(mTitle), VFPosition.TOP, VFMode.FIXED);
    details.add(createDescriptionPanel(mDescription), VFPosition.TOP, VFMode.FIXED);

    // The caller's component is pinned to the bottom of the flow, below the title and description.
    details.add(mApplicationPanel, VFPosition.BOTTOM, VFMode.FIXED);

    // The flow sits in the SOUTH slot, under the logo, which takes the remaining CENTER space.
    mDetailsPanel.add(details, BorderLayout.SOUTH);

    add(mDetailsPanel, BorderLayout.CENTER);
  }
}
