/*
 * Shows the osteotomy cut views of one ProcedureData in a collapsible titled pane, with a
 * scrollable column of cut buttons on the left and a CutGraphPanel in the center. A refresh can be
 * called directly, come through Observer.update, or follow a selection change; it reads the cut
 * views from the procedure data and hands them to both panels. Clicking a cut button selects that
 * cut in the procedure data. Clicking the small button between two cut buttons links or unlinks
 * neighbouring views and then selects a cut, which triggers another refresh. After dispose the
 * child panels are null, and refresh and setEnabled then leave them alone.
 */
package com.dranora.ortho.gui.editors.basicview.planning;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.OsteotomyCutType;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NHighlightButton;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.series.CutList;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * Window for cut selection
 */
public class CutDisplayPanel extends OVTitledCollapsiblePane implements Observer, MTLDisposable 
{
	/**
	 * The nested static classes use this bundle too, for labels, tooltips and the no-cuts text.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.planning.ResBundle");
	/**
	 * Looked up by key in displayButtons; the strings it returns are passed to the buttons as
	 * icons.
	 */
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.gui.editors.basicview.planning.ResImages");

	/**
	 * Procedure associated with cuts
	 */
	private ProcedureData mProcedureData;
	
	/**
	 * This is only a default; the constructor always overwrites it with the caller's value.
	 */
	private HelpContext mHelpContext = Help.NONE;
	
	/**
	 * Both children are nulled by dispose, so refresh and setEnabled use a null check on them to
	 * detect a disposed panel.
	 */
	private CutControlPanel mCutButtonPanel;
	private CutGraphPanel	mCutGraphPanel;
	
	/**
	 * Constructor
	 */
	public CutDisplayPanel(ProcedureData procedureData, HelpContext helpContext) 
	{
		// The pane title is read from the resource bundle.
		super(mResBundle.getString("cuts_title"));
		
		mProcedureData	= procedureData;
		mHelpContext = helpContext;
		
		// Passing this lets the cut and link listeners call back into setSelectedCut and
		// getProcedureData.
		mCutButtonPanel = new CutControlPanel(this);
		mCutGraphPanel  = new CutGraphPanel(procedureData);
		
		add(mCutButtonPanel, BorderLayout.WEST);
		add(mCutGraphPanel,  BorderLayout.CENTER);
	}
	
	/**
	 * Get helpContext
	 * 
	 * @return The HelpContext
	 */
	public HelpContext getHelpContext() 
	{
		return mHelpContext;
	}

	/*
	 * (non-Javadoc)
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	public void dispose() 
	{
		// The graph panel is disposed explicitly, while the control panel only has its reference
		// dropped. Nulling the fields makes later refresh and setEnabled calls skip the children.
		DisposeUtils.dispose(mCutGraphPanel);
		
		mProcedureData 	 = null;
		mCutButtonPanel = null;
		mCutGraphPanel  = null;
		
		// Detaches both child panels from this pane.
		removeAll();
	}
	
	/**
	 * Get the procedure
	 * 
	 * @return ProcedureData
	 */
	private ProcedureData getProcedureData() 
	{
		// It is private, yet the nested listener classes can still call it because they belong to
		// this class.
		return mProcedureData;
	}

	/**
	 * Set the selection state for an osteotomy cut
	 * 
	 * @param osteotomyCutView the cut view to select
	 */
	private void setSelectedCut(OsteotomyCutView osteotomyCutView) 
	{
		// The model change is followed by a refresh, so every cut and link button is rebuilt with
		// the new selection state.
		mProcedureData.setSelectedCut(osteotomyCutView);
		refresh();
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable o, Object arg) 
	{
		// Any notification triggers a full refresh, whatever its argument.
		refresh();
	}

	/*
	 * Aktualisiert die Darstellung
	 */
	public void refresh() 
	{
		/*
		 * If disposed
		 */
		if(mCutButtonPanel == null || mCutGraphPanel == null)
		{
			// A disposed panel has nothing to refresh.
			return;
		}
		
		// Each panel gets the result of its own getOsteotomyCutViews call, because the button
		// panel advances the iterator it is given.
		mCutButtonPanel.refresh(mProcedureData.getOsteotomyCutViews());
		mCutGraphPanel.refresh(mProcedureData.getOsteotomyCutViews());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		// After dispose the children are null, so only the pane itself is toggled.
		if(mCutButtonPanel != null && mCutGraphPanel != null)
		{
			mCutButtonPanel.setEnabled(enabled);
			mCutGraphPanel.setEnabled(enabled);
		}
		
		// super.setEnabled sets the state that both listeners check through isEnabled before
		// acting on a click.
		super.setEnabled(enabled);
	}
	
	
	/**
	 * Holds a column of cut buttons in a JLayeredPane inside a scroll pane that scrolls vertically
	 * only. Each refresh clears the pane and rebuilds every button from the iterator.
	 */
	private static class CutControlPanel extends JPanel 
	{
		/**
		 * Link buttons sit on the higher layer, so they paint over the cut buttons they overlap.
		 */
		private static Integer CUTS_LAYER = new Integer(1);
		private static Integer LINK_LAYER = new Integer(2);
		/**
		 * Cut buttons are stacked with no gap, each CUT_HIEGHT (26) pixels high, so n views give a
		 * column 26·n pixels tall.
		 */
		private static int CUT_WIDTH = 78;
		private static int CUT_HIEGHT = 26;
		private static int LINK_WIDTH = 19;
		private static int LINK_HIEGHT = 20;
		
		
		private CutDisplayPanel mParent;

		private JLayeredPane mLayeredPane;
		
		private OVScrollPane mScrollpane;

		/**
		 * Read only when link buttons are created, so a change reaches existing link buttons at
		 * the next refresh.
		 */
		private boolean mEnabled = true;
		
		public CutControlPanel(CutDisplayPanel parent)
		{
			mParent = parent;
			
			setLayout(new BorderLayout());
			setBorder(OVBorderFactory.createEmptyBorder(2));
			
			mLayeredPane = new JLayeredPane();
			
			mScrollpane = new OVScrollPane(mLayeredPane, 
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			
			// Fixes the preferred width at 100 while keeping whatever preferred height was already
			// computed.
			setPreferredSize(new HDimension(100, (int)getPreferredSize().getHeight()));
			mScrollpane.setPreferredSize(new HDimension(100, (int)mScrollpane.getPreferredSize().getHeight()));
			
			add(mScrollpane, BorderLayout.CENTER);
		}
		
		/**
		 * Walks the iterator with a one-view lookahead. This lets displayButtons see each view's
		 * position status together with the next view's, which it needs to close a group frame and
		 * to decide on a link button.
		 */
		public void refresh(CutList.CutViewIterator iterator)
		{
			JViewport viewport = mScrollpane.getViewport();
			int height = viewport.getHeight();

			mLayeredPane.removeAll();
			boolean noCutsFound = true;
			// Holds the top of the next button; at the end it is the total column height.
			int yPosition = 0;

			if(iterator.hasNext()) 
			{
				OsteotomyCutView currentCutView = iterator.nextView();
				int currentCutViewStatus = iterator.getViewPositionInCut();
				
				if(currentCutView != null)
				{
					while(currentCutView != null)
					{
						OsteotomyCutView nextCutView = null;
						// -1 stands for no next view; the last view is drawn with this as its
						// successor status.
						int nextCutViewStatus = -1;

						if(iterator.hasNext())
						{
							nextCutView = iterator.nextView();
							nextCutViewStatus = iterator.getViewPositionInCut();
						}
						
						// Each call returns yPosition moved down by CUT_HIEGHT. For example, three
						// views give 0, 26, 52 and finally 78.
						yPosition = displayButtons(yPosition, currentCutView, currentCutViewStatus, nextCutView, nextCutViewStatus);
						
						// Bei weiteren Daten Flag zurücksetzen!
						noCutsFound = false; 
						
						// The looked-ahead view becomes current, so each view is fetched from the
						// iterator once; the loop ends when the lookahead found nothing.
						currentCutView = nextCutView;
						currentCutViewStatus = nextCutViewStatus;
					}
				}
			}
			
			// Es gab keine Cuts
			if(noCutsFound)
			{
				// Shown when the iterator was empty or its first view was null. No listener is
				// added to it, so clicking it selects nothing.
				OVI18NHighlightButton cutButton = new OVI18NHighlightButton(mResBundle.getString("no_cuts"), "", null, CUT_WIDTH, CUT_HIEGHT);
				cutButton.setBounds(0, yPosition, CUT_WIDTH, CUT_HIEGHT);
				mLayeredPane.add(cutButton, CUTS_LAYER);
			}
			
			// The pane's preferred height is the summed button height, so the scroll pane can
			// scroll through all of it; its width follows the scroll pane.
			Dimension dim = new Dimension(mScrollpane.getWidth(), yPosition);
			
			mLayeredPane.setPreferredSize(dim);
			
			// revalidate makes the scroll pane pick up the new preferred size, and repaint clears
			// the removed buttons from the screen.
			mScrollpane.revalidate();
			
			mLayeredPane.repaint();
		}
		
		public void setEnabled(boolean enabled)
		{
			// Stored first, so link buttons created in later refreshes use the new state.
			mEnabled = enabled;
			
			super.setEnabled(enabled);
			// Swing does not pass setEnabled on to children, so the cut buttons keep their state;
			// clicks on them are filtered by the parent's isEnabled check in the listeners.
			mLayeredPane.setEnabled(enabled);
		}
		
		/**
		 * Adds one cut button at yPosition, plus a link or unlink button when nextCutView is set,
		 * and returns yPosition moved down by one button height. currentStatus and nextStatus are
		 * the positions the iterator reported for these views.
		 */
		private int displayButtons(int yPosition,
								   OsteotomyCutView currentCutView,
								   int currentStatus, 
								   OsteotomyCutView nextCutView,
								   int nextStatus)
		{
			if(currentCutView != null) 
			{
				TemplatingView templatingView = currentCutView.getTemplatingView();
				XrayView currentXrayView = templatingView.getCurrentXrayView();
				OsteotomyCutType osteotomyCutType = currentCutView.getType();

				String viewIcon = null;
				String selectedIcon = null;

				// X-ray views not listed here leave both icons null.
				if(currentXrayView == XrayView.AP || currentXrayView == XrayView.PA)
				{
					viewIcon = mImgBundle.getString("ArrowsUD");
					selectedIcon = mImgBundle.getString("ArrowsUDSelected");
				}
				else if(currentXrayView == XrayView.ML || currentXrayView == XrayView.LM)
				{
					viewIcon = mImgBundle.getString("ArrowsLR");
					selectedIcon = mImgBundle.getString("ArrowsLRSelected");
				}

				OVI18NHighlightButton button = new OVI18NHighlightButton(
						templatingView.getCurrentXrayViewProjection().getI18NString(),
						templatingView.getCurrentXrayProjectionToolTipString(),
						templatingView.getCurrentXrayViewProjection().getI18NString(),
						viewIcon, selectedIcon, CUT_WIDTH, CUT_HIEGHT);
				
		        // Each button gets its own listener bound to its view, since buttons are recreated
		        // on every refresh.
		        button.addMouseListener(new CutSelectedListener(mParent, currentCutView));
		        
		        // A selected standalone view gets a full border and a dark fill; the status switch
		        // below replaces these for grouped views.
		        button.setSelectedSettings(BorderFactory.createMatteBorder(1, 1, 1, 1, OVColorFactory.getForegroundLighterColor()), OVColorFactory.getDranoRaDarkColor());
		        button.setSelectedRolloverSettings(BorderFactory.createMatteBorder(1, 1, 1, 1, OVColorFactory.getForegroundLighterColor()), OVColorFactory.getDranoRaDarkColor());
				
				// draw a frame around views linked in one cut;
				// status values come from CutList.CutViewIterator.getViewPositionInCut()
				switch (currentStatus) 
				{
				// FIRST_VIEW opens a frame with no bottom edge. A following SUBSEQUENT_VIEW continues
				// it with side edges only, and the last SUBSEQUENT_VIEW closes it with a bottom edge.
				// These borders replace the selected border set above.
				case CutList.FIRST_VIEW:
					button.setDefaultSettings(
							BorderFactory.createMatteBorder(1, 1, 0, 1, OVColorFactory.getForegroundLighterColor()), null);
					button.setSelectedSettings(
							BorderFactory.createMatteBorder(1, 1, 0, 1, OVColorFactory.getForegroundLighterColor()), null);
					break;
				case CutList.SUBSEQUENT_VIEW:
					if (nextStatus == CutList.SUBSEQUENT_VIEW) {
						button.setDefaultSettings(BorderFactory.createMatteBorder(0, 1, 0, 1, OVColorFactory.getForegroundLighterColor()), null);
						button.setSelectedSettings(BorderFactory.createMatteBorder(0, 1, 0, 1, OVColorFactory.getForegroundLighterColor()), null);
					} else {							
						button.setDefaultSettings(BorderFactory.createMatteBorder(0, 1, 1, 1, OVColorFactory.getForegroundLighterColor()), null);
						button.setSelectedSettings(BorderFactory.createMatteBorder(0, 1, 1, 1, OVColorFactory.getForegroundLighterColor()), null);
					}
					break;
				default:
					break;
				}
				
				/*
				 * Restore selection state
				 */
				boolean selected = currentCutView.isCutSelected();
				
				// Because buttons are rebuilt on each refresh, selection comes from the model:
				// both the button and the view's own flag follow isCutSelected.
				button.setSelected(selected);
				currentCutView.setViewSelected(selected);
				
				// The n-th view (counting from 0) lands at y = 26·n, x = 0, and is 78 wide.
				button.setBounds(0, yPosition, CUT_WIDTH, CUT_HIEGHT);
				mLayeredPane.add(button, CUTS_LAYER);
				yPosition += CUT_HIEGHT;

				// The last view has no next one and so never gets a link button.
				if (nextCutView != null)
				{
					OVI18NHighlightButton linkButton = null;
					switch (currentStatus) {
					// A link is offered only when the next view shows a different x-ray view and
					// does not itself start a group (FIRST_VIEW).
					case CutList.ONLY_VIEW:
						if (currentXrayView != nextCutView.getTemplatingView().getCurrentXrayView() && nextStatus != CutList.FIRST_VIEW) {
							linkButton = new OVI18NHighlightButton(mResBundle.getString("Link"),
									mResBundle.getString("Link_ToolTip"),
									"", LINK_WIDTH, LINK_HIEGHT);
							linkButton.addMouseListener(new LinkCutListener(mParent, currentCutView, nextCutView));

							javax.swing.border.Border defaultBorder = javax.swing.BorderFactory.createBevelBorder(
									javax.swing.border.BevelBorder.LOWERED,
									Color.LIGHT_GRAY,
									OVColorFactory.getBackgroundColor(),
									Color.DARK_GRAY,
									Color.LIGHT_GRAY);

							linkButton.setDefaultSettings(defaultBorder, OVColorFactory.getBackgroundColor());
							linkButton.setSelectedSettings(defaultBorder, OVColorFactory.getBackgroundColor());

							javax.swing.border.Border rolloverBorder = javax.swing.BorderFactory.createBevelBorder(
									javax.swing.border.BevelBorder.LOWERED,
									Color.LIGHT_GRAY,
									OVColorFactory.paler(OVColorFactory.paler(OVColorFactory.getDranoRaLighterColor())),
									Color.DARK_GRAY,
									Color.LIGHT_GRAY);
							
							linkButton.setRolloverSettings(rolloverBorder, OVColorFactory.paler(OVColorFactory.paler(OVColorFactory.getDranoRaLighterColor())));
							// A link button never appears selected.
							linkButton.setSelected(false);
						}
						break;
					case CutList.FIRST_VIEW:
					case CutList.SUBSEQUENT_VIEW:
						// An unlink is offered only inside a group whose next view is also linked
						// (SUBSEQUENT_VIEW). The listener gets no next view, so a click takes the
						// deassociate branch.
						if (currentXrayView != nextCutView.getTemplatingView().getCurrentXrayView() && nextStatus == CutList.SUBSEQUENT_VIEW) {
							linkButton = new OVI18NHighlightButton(mResBundle.getString("UnLink"),
									mResBundle.getString("UnLink_ToolTip"),
									mImgBundle.getString("LinkEnabled"), LINK_WIDTH, LINK_HIEGHT);
							linkButton.addMouseListener(new LinkCutListener(mParent, currentCutView, null));

							javax.swing.border.Border defaultBorder = javax.swing.BorderFactory.createBevelBorder(
									javax.swing.border.BevelBorder.LOWERED,
									Color.LIGHT_GRAY,
									OVColorFactory.getBackgroundColor(),
									Color.DARK_GRAY,
									Color.LIGHT_GRAY);

							linkButton.setDefaultSettings(defaultBorder, OVColorFactory.getBackgroundColor());
							linkButton.setSelectedSettings(defaultBorder, OVColorFactory.getBackgroundColor());

							javax.swing.border.Border rolloverBorder = javax.swing.BorderFactory.createBevelBorder(
									javax.swing.border.BevelBorder.LOWERED,
									Color.LIGHT_GRAY,
									OVColorFactory.paler(OVColorFactory.paler(OVColorFactory.getDranoRaLighterColor())),
									Color.DARK_GRAY,
									Color.LIGHT_GRAY);
							
							linkButton.setRolloverSettings(rolloverBorder, OVColorFactory.paler(OVColorFactory.paler(OVColorFactory.getDranoRaLighterColor())));
							// Unlike the link button, the unlink button mirrors the cut's
							// selection.
							linkButton.setSelected(selected);
						}
						break;
					default:
						break;
					}

					if (linkButton != null) {
						// Centered on the seam between this button and the next one, since
						// yPosition has already moved down. For the first button (y 0 to 26) the
						// link spans y 16 to 36 and x 54 to 73.
						linkButton.setBounds(CUT_WIDTH - LINK_WIDTH - 5, yPosition - LINK_HIEGHT/2, LINK_WIDTH, LINK_HIEGHT);
						// Takes the stored flag, because a new Swing component starts out enabled.
						linkButton.setEnabled(mEnabled);
						mLayeredPane.add(linkButton, LINK_LAYER);
					}
				}

			}
			return yPosition;

		}

	}

	/**
	 * Handles clicks on the link and unlink buttons. With a next view it links the two views;
	 * without one it removes the current view from its group.
	 */
	private static class LinkCutListener implements MouseListener
	{
		private CutDisplayPanel 	 mParentPanel;
		private OsteotomyCutView mCurrentOsteotomyCutView;
		private OsteotomyCutView mNextOsteotomyCutView;

		/**
		 * Same as passing null as the next view, which makes a click unlink.
		 */
		public LinkCutListener(CutDisplayPanel parentPanel, OsteotomyCutView currentOsteotomyCutView)
		{
			this(parentPanel, currentOsteotomyCutView, null);
		}

		public LinkCutListener(CutDisplayPanel parentPanel, 
				OsteotomyCutView currentOsteotomyCutView, 
				OsteotomyCutView nextOsteotomyCutView)
		{
			mParentPanel = parentPanel;
			mCurrentOsteotomyCutView = currentOsteotomyCutView;
			mNextOsteotomyCutView = nextOsteotomyCutView;
		}

		/*
		 * Click creates or removes the link
		 * 
		 * (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
		 */
		public void mouseClicked(MouseEvent e) 
		{
			// Clicks are ignored while the parent pane is disabled.
			if(mParentPanel.isEnabled())
			{
				if (mNextOsteotomyCutView != null)
				{
					// 0 means link with the current view first. It stays 0 when both cut types
					// match, so no question is asked.
					int cutToLink = 0;

					/*
					 * Check is linkable
					 */
					OsteotomyCutType firstCut = mCurrentOsteotomyCutView.getType();
					OsteotomyCutType secondCut = mNextOsteotomyCutView.getType();

					if(firstCut != secondCut)
					{
						// The switch below treats 0 as the current view's type, 1 as the next
						// view's type and any other value as no link.
						cutToLink = OVDialogFactory.showConfirmationCustom(mParentPanel,
								mResBundle.getString("error_link_cut_msg"),
								mResBundle.getString("error_link_cut_title"),
								new String[]{firstCut.getI18NString(),
								secondCut.getI18NString(),
								mResBundle.getString("donotlink")}, 
								OVDialogType.QUESTION);	
					}

					/*
					 * Create Link
					 */
					switch(cutToLink)
					{
					case 0: 
						// associateCutViews gets the chosen view first; setSelectedCut then
						// refreshes the panel with the new grouping.
						mParentPanel.getProcedureData().associateCutViews(mCurrentOsteotomyCutView, mNextOsteotomyCutView);
						// Switch selection to current cut
						mParentPanel.setSelectedCut(mCurrentOsteotomyCutView);
						break;
					case 1: 
						// Same link with the order swapped, after which the next view is selected.
						mParentPanel.getProcedureData().associateCutViews(mNextOsteotomyCutView, mCurrentOsteotomyCutView);
						// Switch selection to next cut
						mParentPanel.setSelectedCut(mNextOsteotomyCutView);
						break;
					default:
						// Any other answer, such as do not link, changes nothing.
						break;
					}
				}
				else
				{
					// Unlink path: only the current view is passed, and selecting it afterwards
					// refreshes the buttons.
					mParentPanel.getProcedureData().deassociateCutViews(mCurrentOsteotomyCutView);
					// Switch selection to current cut
					mParentPanel.setSelectedCut(mCurrentOsteotomyCutView);
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			// nothing
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			// nothing
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) 
		{
			// Turns on the rollover look of the button under the mouse; sources of any other type
			// are ignored.
			Object obj = e.getSource();
			if(obj instanceof OVI18NHighlightButton)
			{
				((OVI18NHighlightButton)obj).setRollover(true);
			}
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) 
		{
			// Clears the rollover look that mouseEntered set.
			Object obj = e.getSource();
			if(obj instanceof OVI18NHighlightButton)
			{
				((OVI18NHighlightButton)obj).setRollover(false);
			}
		}
	}

	/**
	 * Selects the cut of the button it is attached to when that button is clicked.
	 */
	private static class CutSelectedListener implements MouseListener 
	{
		private CutDisplayPanel 	 mParentPanel;
		private OsteotomyCutView mCutView;

		/**
		 * Constructor
		 * 
		 * @param parentPanel The CutDisplayPanel
		 * @param cutView The OsteotomyCutView that is decribed by the Button
		 */
		public CutSelectedListener(CutDisplayPanel parentPanel, OsteotomyCutView cutView) 
		{
			mParentPanel = parentPanel;
			mCutView = cutView;
		}

		/**
		 * Handles Selection
		 * 
		 * @param e MouseEvent
		 */
		public void mouseClicked(MouseEvent e) 
		{
			Object obj = e.getSource();
			if(obj instanceof OVI18NHighlightButton)
			{
				OVI18NHighlightButton button = (OVI18NHighlightButton)obj;
				// Clicking a button that is already selected does nothing, so a cut cannot be
				// deselected here; a disabled parent also blocks the click.
				if (!button.isSelected() && mParentPanel.isEnabled())
				{
					// The button is marked at once, although setSelectedCut then rebuilds all
					// buttons from the model anyway.
					button.setSelected(true);
					mParentPanel.setSelectedCut(mCutView);
				}
			}
		}

		public void mousePressed(MouseEvent e) {
			// nothing
		}

		public void mouseReleased(MouseEvent e) {
			// nothing
		}

		/**
		 * Handles Rollover
		 * 
		 * @param e MouseEvent
		 */
		public void mouseEntered(MouseEvent e) 
		{
			// Same rollover handling as in LinkCutListener.
			Object obj = e.getSource();
			if(obj instanceof OVI18NHighlightButton)
			{
				((OVI18NHighlightButton)obj).setRollover(true);
			}
		}

		/**
		 * Handles Rollout
		 * 
		 * @param e MouseEvent
		 */
		public void mouseExited(MouseEvent e) 
		{
			// Clears the rollover look set on entry.
			Object obj = e.getSource();
			if(obj instanceof OVI18NHighlightButton)
			{
				((OVI18NHighlightButton)obj).setRollover(false);
			}
		}
	}
}
