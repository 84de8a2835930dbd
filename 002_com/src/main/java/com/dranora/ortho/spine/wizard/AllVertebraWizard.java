/*
 * Shows one vertebra widget for each vertebra that the view's spine model reports, and uses no
 * separate handles. buildWidgets creates the widgets and keeps them in mVertebraWidgets, and the
 * union of their boundaries forms the wizard's bounds. Each widget shares this wizard's rebuild
 * request and gets a help context built from the wizard's category and section. restoreToAction
 * attaches both again after the parent restore. The wizard is active only when the parent allows
 * it and the current series has futures enabled.
 */
package com.dranora.ortho.spine.wizard;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.RebuildWidgetsRequest;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AllVertebraWizard extends AbstractSpineWizard
{
   /**
    * The bundle is loaded once per class, and WIZARD_I18N_NAME is resolved from it during static
    * initialisation, so this field must be declared before that one.
    */
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.spine.wizard.ResBundle");
   private static final String WIZARD_NAME = "All_Vertebra_Wizard";
   private static final String WIZARD_I18N_NAME = mResBundle.getString(WIZARD_NAME);
   /**
    * Zero matches the empty buildHandlesList: every interactive element is a widget.
    */
   private static final int NON_WIDGET_HANDLE_COUNT = 0;

   /**
    * Filled by buildWidgets and set to null by dispose; updateBounds and restoreToAction iterate
    * it, so they need buildWidgets to have run and dispose not to have run.
    */
   private List<VertebraWidget> mVertebraWidgets;


   // ~==============================================~
   // =-=-=-=-=-=-=-=  CONSTRUCTORS    =-=-=-=-=-=-=-=
   // ~===============================================~

   /**
    * Constructs an AllVertebraWizard to be edited.
    *
    * @param view TemplatingView.
    * @param id   wizard id.
    */
   public AllVertebraWizard(TemplatingView view, int id)
   {
      super(WIZARD_I18N_NAME, view, NON_WIDGET_HANDLE_COUNT, id);
   }


   /**
    * Constructor used by restore methods
    */
   public AllVertebraWizard()
   {
      super(WIZARD_I18N_NAME);
   }


   // ~=============================================~
   // =-=-=-=-= DO-NOTHING METHOD OVERRIDES  =-=-=-=-=
   // ~=============================================~


   /**
    * No handles, all are to be widget, for now....
    */
   @Override
   protected final void buildHandlesList(boolean isLeft)
   {
   }


   @Override
   protected final int getNonWidgetHandleCount()
   {
      return NON_WIDGET_HANDLE_COUNT;
   }


   // ~=============================================~
   // =-=-=-=-=-=-=-=  PROTECTED METHODS    =-=-=-=-=-=-=
   // ~=============================================~

   @Override
   protected List<Widget> buildWidgets()
   {
      TemplatingView view = getView();
      // The number of widgets follows the model: one BasicVertebraWidget per ID, in the order the
      // model returns them.
      List<VertebraID> vIDs = SpineUtils.getSpineModel(view).getAllVertebraIDs();
      RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();
      HelpContext wizardHelpContext = getHelpContext();
      VertebraWidget vWidget;

      mVertebraWidgets = new ArrayList<>();

      for (VertebraID vID : vIDs)
      {
         vWidget = new BasicVertebraWidget(vID, view);
         // share the help context of this wizard
         vWidget.setHelpContext(Help.getContextInstance(wizardHelpContext.getCategoryID(),
               wizardHelpContext.getSectionID(), HelpContextElementID.NONE));
         // Every widget holds the wizard's own rebuild request object.
         vWidget.setRebuildWidgetsRequest(rwr);
         mVertebraWidgets.add(vWidget);
      }

      // A copy is returned so changes the caller makes to the list do not alter mVertebraWidgets.
      return new ArrayList<>(mVertebraWidgets);
   }


   /**
    * Updates the bounds.
    */
   @Override
   protected Boundary updateBounds()
   {
      // setDerived does nothing here, so the bounds come only from the widgets; with no vertebra
      // IDs the result is an empty Boundary.
      setDerived();

      Boundary bounds = new Boundary();

      for (Widget widget : mVertebraWidgets)
      {
         bounds.addBoundary(widget.getBoundary());
      }

      return bounds;
   }


   @Override
   protected void setDerived()
   {
   }


   // ~=============================================~
   // =-=-=-=-=-=-=-=  PUBLIC METHODS    =-=-=-=-=-=-=
   // ~=============================================~


   /**
    * Disposes the wizard.
    */
   @Override
   public void dispose()
   {
      // The widgets are disposed before the list is cleared and dropped.
      DisposeUtils.disposeCollection(mVertebraWidgets);
      DisposeUtils.clearCollection(mVertebraWidgets);
      mVertebraWidgets = null;
   }


   @Override
   public BodyAxis[] getAppropriateAxis()
   {
      return BodyAxis.SAGITTAL_AND_TRANSVERSE;
   }


   @Override
   public final HelpContext getHelpContext()
   {
      return Help.getContextInstance(HelpContextCategoryID.SPINE_WIZARDS, HelpContextSectionID.GENERAL);
   }


   @Override
   public boolean isActive()
   {
      boolean allowedSpine = super.isActive();

      if (allowedSpine)
      {
         // Both checks must pass: a spine the parent allows still reports false when the current
         // series lacks futures.
         return Series.isFuturesEnabled(Series.getCurrentSeries());
      }

      return allowedSpine;
   }


   @Override
   protected int getArchiveKey()
   {
      return WIZ_SPINE_ALL_VERTEBRA_ARC;
   }


   @Override
   public void restoreToAction(Object view)
   {
      // The parent restore runs first; the loop then gives every widget this instance's rebuild
      // request and a help context that shares the wizard's category and section.
      super.restoreToAction(view);
      RebuildWidgetsRequest rwr = getRebuildWidgetsRequest();

      for (VertebraWidget vw : mVertebraWidgets)
      {
         vw.setRebuildWidgetsRequest(rwr);
         HelpContext wizardHelpContext = getHelpContext();
         vw.setHelpContext(Help.getContextInstance(wizardHelpContext.getCategoryID(),
               wizardHelpContext.getSectionID(), HelpContextElementID.NONE));
      }
   }
}
