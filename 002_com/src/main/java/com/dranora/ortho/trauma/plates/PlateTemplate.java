/*
 * Places a plate template on a scaled image and, while the plate is bent and seen on a transverse
 * axis, attaches a PlateBendingWizard overlay to it. setTraumaFigure decides whether to start,
 * recalculate or drop the wizard each time the figure changes, using startBendingTemplate and
 * stopBendingTemplate. While a wizard is attached, selection, key rotation and isSelected go
 * through it, and properties are copied both ways: updateFromProperties pushes template properties
 * to the wizard and update pulls wizard properties back. The plate length is measured from the
 * head and end handles.
 */
package com.dranora.ortho.trauma.plates;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.FlexibilityState;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisProperties;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.manufacturer.TemplateProperties;
import com.dranora.ortho.overlay.DisplayListItemProperties;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.trauma.TraumaProsthesis;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.TraumaTemplateFigure;
import com.dranora.ortho.trauma.bending.PlateBendingWizard;
import com.dranora.ortho.wizard.WizardProperties;

import java.util.Observable;

/**
 * Template of a plate prosthesis, optionally linked to a plate bending wizard.
 */
public class PlateTemplate extends TraumaTemplate
{
  /**
   * The last PlateTemplateFigure passed to settingFigure; removing that figure clears this field
   * and also stops bending.
   */
  private transient PlateTemplateFigure mFigure;
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.trauma.plates.ResBundle");

  /**
   * Non-null only while bending is active; it is transient, so Java serialization skips it.
   */
  private transient PlateBendingWizard mPlateBendingWizard;

  public PlateTemplate(final TemplatingView view, final String assemblyName, final Prosthesis prosthesis)
  {
    super(view, assemblyName, prosthesis);
    // Handles are built before positioning; fillMeasurementsOfInterest later reads the head and
    // end handles from mHandles.
    buildHandlesList(); // put handles on the list

    // The template starts at the horizontal middle of the display area, 0.05 above its bottom
    // edge, turned by -90 degrees; an area at (0,0) sized 1 by 1 gives (0.5, 0.95).
    final URectangle pad = getDrawingModel().getDisplayImageArea();

    // initially place the template at the bottom centre of the image
    positionFigure(new UPoint(pad.getX() + pad.getWidth() / 2
      , pad.getY() + pad.getHeight() - 0.05)
      , Math.toRadians(-90));
  }

  /**
   * Builds no handles and sets no position; the fields stay at their defaults.
   */
  public PlateTemplate()
  {
  }

  @Override
  protected void setTraumaFigure(final TemplateDBRecord record, final TraumaTemplateFigure fig, final BodyAxis axis)
  {
    // The hole count is taken before the figure changes so a change can be spotted; 6 holes before
    // and 8 after lead to reCalcBend.
    int preChangeHoles = getHoles().size();

    super.setTraumaFigure(record, fig, axis);

    final Prosthesis pros = getProsthesis();
    FlexibilityState flexState = pros.getFlexibilityState();

    if (flexState == FlexibilityState.BENT)
    {
      if (isBendPermitted(pros, getView()))
      {
        if (mPlateBendingWizard == null)
        {
          // When no wizard can be created, the user is warned and the prosthesis falls back to
          // FLEXIBLE so it does not stay BENT without a wizard.
          if (!startBendingTemplate())
          {
            OVDialogFactory.showMessage(MainFrame.getCurrentDataPanel(), mResBundle.getString("unable2bend"), OVDialogType.WARNING);
            pros.setFlexibilityState(FlexibilityState.FLEXIBLE);
          }
        } else
        {
          if (preChangeHoles != getHoles().size())
          { // change in number of holes - re-calc the bend shape
            mPlateBendingWizard.reCalcBend();
          } else if (pros instanceof TraumaProsthesis)
          { // no change in number of holes - this could be a plate screw change instead
            // Matching the record's bender happens only on a scaled view, the same condition
            // startBendingTemplate needs to create the wizard.
            if (getView().isScaled())
            {
              mPlateBendingWizard.match(((TraumaProsthesis) pros).getRecordBender());
            }
          }
        }
      } else
      {
        // The current view does not allow bending, so the wizard goes; BENT is reset to FLEXIBLE
        // only when no view in the series allows bending, otherwise the state is kept for another
        // view.
        stopBendingTemplate();
        if (!isBendPermitted(pros, getView().getSeries().getViewList()))
        {
          OVDialogFactory.showMessage(MainFrame.getCurrentDataPanel(), mResBundle.getString("unable2bend"), OVDialogType.WARNING);
          pros.setFlexibilityState(FlexibilityState.FLEXIBLE);
        }
      }
    } else
    {
      // Any state other than BENT removes a wizard that may still be attached.
      stopBendingTemplate();
    }
  }

  /**
   * Attaches an existing wizard and locks the orientation entry so orientation cannot be edited
   * while linked. Unlike startBendingTemplate, it adds no overlay and changes no selection.
   */
  public void linkWizard(final PlateBendingWizard wiz)
  {
    final ItemProperties prosthesisProps = getProsthesis().getProperties();
    prosthesisProps.setEditable(ProsthesisProperties.ENTRY_KEY_ORIENTATION, false, true);

    mPlateBendingWizard = wiz;

    final ItemProperties wizProps = mPlateBendingWizard.getProperties();
    wizProps.copyEntries(getProperties(), false);
    // Observing the wizard's properties is what routes its edits into update, which copies them
    // back to this template.
    wizProps.addObserver(this);
  }

  @Override
  public void rotateByKey(final int direction)
  {
    // rotation by key is disabled while a bend wizard is attached
    if (mPlateBendingWizard == null)
    {
      super.rotateByKey(direction);
    }
  }

  @Override
  public int getFieldOfInterest()
  {
    // 10024 is the number the spec's field comments give to the plate length, the same field
    // fillMeasurementsOfInterest fills.
    return 10024;
  }

  @Override
  public boolean isSelected()
  {
    // While a wizard is attached, setSelection keeps the template itself deselected, so the
    // wizard's state is the one reported.
    if (mPlateBendingWizard != null)
    {
      return mPlateBendingWizard.isSelected();
    }
    return super.isSelected();
  }

  @Override
  public void updateFromProperties(final Observable source, final Object arg)
  {
    super.updateFromProperties(source, arg);

    final ItemProperties props = getProperties();

    if ((props != null) && (mPlateBendingWizard != null))
    {
      if (isBendPermitted(getProsthesis(), getView()))
      {
        // A separate copy is built so that the SHOW override below changes only what the wizard
        // receives, not the template's own properties.
        final ItemProperties propToMirror = new WizardProperties();
        propToMirror.copyEntries(props);

        // A template that is both visible and locked sends SHOW=false, so the wizard is hidden
        // while the plate stays shown.
        if (isVisible() && isLocked())
        { // a visible, locked template hides the wizard
          propToMirror.setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, Boolean.FALSE.toString());
        }
        mPlateBendingWizard.getProperties().copyEntries(propToMirror, true);
      } else
      {
        // The orientation no longer maps to the transverse axis, so the wizard is removed on this
        // property change.
        stopBendingTemplate();
      }
    }
  }

  @Override
  public void update(final Observable o, final Object arg)
  {
    // Marks a notification that came from the wizard, so it is mirrored here and not also passed
    // on to super.update.
    boolean wasBendWiz = false;

    if (mPlateBendingWizard != null)
    {
      if (isBendPermitted(getProsthesis(), getView()))
      {
        final ItemProperties bendWizProps = mPlateBendingWizard.getProperties();

        // Identity test: only a notification whose argument is the wizard's own properties object
        // is copied back.
        if (arg == bendWizProps)
        {
          wasBendWiz = true;
          final ItemProperties propToMirror = new TemplateProperties();
          propToMirror.copyEntries(bendWizProps);

          // Forcing SHOW=true keeps a wizard hidden by updateFromProperties from hiding a visible
          // template when its entries are copied back.
          if (isVisible())
          {
            propToMirror.setEntry(DisplayListItemProperties.ENTRY_KEY_SHOW, Boolean.TRUE.toString());
          }
          getProperties().copyEntries(propToMirror, true);
        }
      } else
      {
        stopBendingTemplate();
      }
    }

    if (!wasBendWiz)
    {
      super.update(o, arg);
    }
  }

  @Override
  protected void removeTemplateFigure(final Figure fig)
  {
    // Only the tracked plate figure clears state and ends bending; any other figure goes straight
    // to the parent.
    if (fig == mFigure)
    {
      mFigure = null;
      stopBendingTemplate();
    }
    super.removeTemplateFigure(fig);
  }

  @Override
  public void dispose()
  {
    mFigure = null;

    if (mPlateBendingWizard != null)
    {
      // The field is cleared before the overlay is removed, as in stopBendingTemplate; unlike
      // there, no removeBend or reselection is done.
      final PlateBendingWizard tmpWiz = mPlateBendingWizard;
      mPlateBendingWizard = null;
      getDrawingModel().removeOverlay(DrawingLayerID.TEMPLATING_ID, tmpWiz);
      tmpWiz.dispose();
    }

    super.dispose();
  }

  /**
   * Flips the bends to form a contralateral shape.
   */
  @Override
  public void flipBends()
  {
    // Does nothing when no wizard is attached.
    if (mPlateBendingWizard != null)
    {
      mPlateBendingWizard.flipContralateral();
    }
  }

  @Override
  public boolean setSelection(final boolean selected)
  {
    if (mPlateBendingWizard == null)
    {
      return super.setSelection(selected);
    }

    // The return value reports a change: true if the wizard's selection flips or the template had
    // been selected and is now forced off. For example, wizard false, template true and selected
    // false return true.
    final boolean prevWizSel = mPlateBendingWizard.getSelection();
    final boolean prevTemplSel = super.getSelection();

    mPlateBendingWizard.setSelection(selected);
    super.setSelection(false);

    return (prevWizSel != selected) || prevTemplSel;
  }

  @Override
  public boolean getSelection()
  {
    if (mPlateBendingWizard == null)
    {
      return super.getSelection();
    }
    return mPlateBendingWizard.getSelection();
  }

  @Override
  public void fillMeasurementsOfInterest(final ProsthesisSpec spec)
  {
    // Length in mm is the distance from the head handle to the end handle. For example, head
    // (0,0) and tail (3,4) give 5.
    final MPoint head = mHandles[MOVEMENT_POINT_HANDLE].getMmPoint();
    final MPoint tail = mHandles[PROSTHESIS_END_HANDLE].getMmPoint();

    final float length = (float) Geometry.distance(head, tail);
    // The result is stored as a measure, not a code, using the float overload of setFieldMeasure.
    spec.setFieldMeasure(length, PLATE_LENGTH_ID);
  }

  /**
   * Creates a wizard only for a flexible prosthesis on a non-null view that is transverse and
   * scaled, and only when none exists; if bending is not allowed and a wizard exists, it is
   * removed. Returns whether a wizard exists afterwards.
   */
  private boolean startBendingTemplate()
  {
    final Prosthesis pros = getProsthesis();
    final FlexibilityState flex = pros.getFlexibilityState();

    if (flex.isFlexible())
    {
      final TemplatingView view = getView();

      if (view != null)
      {
        final boolean allowedToBend = isBendPermitted(pros, view) && view.isScaled();

        if (allowedToBend && (mPlateBendingWizard == null))
        {
          mPlateBendingWizard = new PlateBendingWizard(view, WorkflowStage.TEMPLATING, this);

          final ItemProperties wizProps = mPlateBendingWizard.getProperties();
          wizProps.copyEntries(getProperties(), false);
          wizProps.addObserver(this);

          // The wizard is added to the templating layer before selection; with the wizard now set,
          // setSelection(true) selects the wizard and deselects the template.
          getDrawingModel().addOverlay(DrawingLayerID.TEMPLATING_ID, mPlateBendingWizard);
          setSelection(true);

          // The bend is computed only once the wizard has been added and selected.
          mPlateBendingWizard.reCalcBend();

          Help.setHelpContext(mPlateBendingWizard.getHelpContext());
        } else if (!allowedToBend && (mPlateBendingWizard != null))
        { // having disallowed the bend, we may also remove the wizard
          final PlateBendingWizard tmpWiz = mPlateBendingWizard;
          mPlateBendingWizard = null;
          getDrawingModel().removeOverlay(DrawingLayerID.TEMPLATING_ID, tmpWiz);
          tmpWiz.dispose();
          setSelection(true);
        }
      }
    }

    return mPlateBendingWizard != null;
  }

  /**
   * Removes the overlay, discards the bend and disposes the wizard; the field is null in both
   * branches, so the result is true.
   */
  private boolean stopBendingTemplate()
  {
    if (mPlateBendingWizard != null)
    {
      final PlateBendingWizard tmpWiz = mPlateBendingWizard;
      mPlateBendingWizard = null;
      getDrawingModel().removeOverlay(DrawingLayerID.TEMPLATING_ID, tmpWiz);
      tmpWiz.removeBend();
      tmpWiz.dispose();
      // The wizard field is already null here, so this selects the template itself.
      setSelection(true);
    }

    return mPlateBendingWizard == null;
  }

  @Override
  protected void settingFigure(final TraumaTemplateFigure fig)
  {
    // Only plate figures are tracked; every figure is still passed to the parent.
    if (fig instanceof PlateTemplateFigure)
    {
      mFigure = (PlateTemplateFigure) fig;
    }
    super.settingFigure(fig);
  }

  @Override
  protected void setHeadHandleProperties(final Handle hHead)
  {
    hHead.setInteractive(false);
    hHead.setDisplayStyle(Handle.CROSS_HAIR_STYLE);
  }

  private static final boolean isBendPermitted(Prosthesis prosthesis, TemplatingView view)
  {
    // Bending is allowed only when the prosthesis orientation to this view maps to the transverse
    // body axis.
    return (BodyAxis.getBodyAxis(prosthesis.getOrientationToView(view)) == BodyAxis.TRANSVERSE);
  }

  /**
   * True as soon as one view in the list allows bending; an empty list gives false.
   */
  private static final boolean isBendPermitted(Prosthesis prosthesis, TemplatingViewList viewList)
  {
    // we see if the prosthesis is compatible with any view on the viewList
    boolean permitted = false;

    for (int i = 0; i < viewList.size(); ++i)
    {
      TemplatingView view = viewList.get(i);

      if (isBendPermitted(prosthesis, view))
      {
        permitted = true;
        break;
      }
    }

    return permitted;
  }
}
