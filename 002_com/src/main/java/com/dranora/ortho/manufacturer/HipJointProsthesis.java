/*
 * Models a hip-joint prosthesis that can be aligned by the wizard only when its product's template
 * database is for human species. It installs a procedure-data message source. That source rebuilds
 * its messages on every read, using the current series' measurements and the parent prosthesis's
 * procedure data. It reports the pre-op leg length difference, planned shortening or lengthening
 * with the predicted remaining discrepancy, and the planned change in offset. No messages are
 * produced when two or more sagittal views are measured, or when there is no procedure data.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.ProcedureDataMessages;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.util.Set;
import java.util.Vector;

public abstract class HipJointProsthesis extends Prosthesis {
  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

  private static final boolean SHOW_ALL_TRANSISCHIAL_MEASUREMENTS = false;

  /**
   * Constructor sets the underlying data structure for this prosthesis.
   */
  public HipJointProsthesis(Manufacturer manufacturer, Product product,
      ProsthesisComponent[] components) {

    super(manufacturer, product, components);
  }

  /**
   * No-argument constructor.
   */
  public HipJointProsthesis() {
  }

  /** {@inheritDoc} */
  @Override
  public void setUpProcedureDataMessages() {
    // Replaces the inherited message source with the hip-specific one, which is bound to this
    // prosthesis.
    tProcedureDataMessages = new HipJointProcedureDataMessages(this);
  }

  /** {@inheritDoc} */
  @Override
  public boolean isAlignableByWizard() {
    // Any species other than HUMAN, for example a veterinary template database, returns false.
    return (getProduct().getTemplateDB().getSpecies() == Species.HUMAN);
  }

  //
  // HipJointProcedureDataMessages
  //

  /**
   * An implementation of ProcedureDataMessages for hip joint series. Supplies
   * messages for leg pre-op length discrepancy, differences between planned
   * shortening and the actual shortening, and offset changes.
   */
  private static class HipJointProcedureDataMessages extends
      ProcedureDataMessages {
    /**
     * Back-reference read on each update to fetch the current procedure data.
     */
    private HipJointProsthesis mParentHipJointProsthesis;

    public HipJointProcedureDataMessages(
        HipJointProsthesis parentHipJointProsthesis) {
      // The name key is passed to the base message class.
      super("HIP_JOINT_MESSAGES");
      mParentHipJointProsthesis = parentHipJointProsthesis;
    }

    /** {@inheritDoc} */
    @Override
    public Vector<MessageData> getMessages() {
      // Messages are regenerated on every read, so they always reflect the current series
      // measurements and are never cached.
      updateMessages();
      return super.getMessages();
    }

    public void updateMessages() {
      // Clearing first keeps repeated reads from piling up duplicate messages.
      clearMessages();

      // NaN means the leg excess is unknown. It stays NaN unless a right-leg excess exists and the
      // procedure laterality is LEFT or RIGHT.
      double thisLegExcess = Double.NaN;

      // Reads from the global current series, not from a series tied to this prosthesis.
      Measurements measurements = Series.getCurrentSeries().getMeasurements();

      Set<TemplatingView> viewsMeasured =
          measurements.getMeasuredTemplatingViews();
      int numSagittalViews = 0;
      // Counts the measured views whose body axis is sagittal. Two or more disable all messages
      // below.
      for (TemplatingView view : viewsMeasured) {
        if (BodyAxis.getBodyAxis(view.getCurrentXrayView()) ==
            BodyAxis.SAGITTAL) {
          numSagittalViews++;
        }
      }

      /*
       * Messages are only produced for series with fewer than two sagittal
       * views and with procedure data.
       */
      ProcedureData procedureData = mParentHipJointProsthesis.getProcedureData();
      // With two sagittal views, for example, the method returns with the message list left empty.
      if ((numSagittalViews < 2) && (procedureData != null)) {
        MeasurementLaterality measurementsLaterality =
            MeasurementLaterality.getMeasurementLaterality(procedureData.getProcedureLaterality());
        /*
         * Figure out where the leg excess measurement is stored in measurements
         * database. We check the RIGHT and RESTORED lateralities in order to
         * have a uniform treatment of the leg excess.
         */
        double rightExcess;

        // A RIGHT-laterality value is preferred over a RESTORED one. If neither is measured, the
        // excess becomes NaN.
        if (measurements.isMeasured(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
            MeasurementLaterality.RIGHT)) {
          rightExcess = measurements.getMeasurement(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
              MeasurementLaterality.RIGHT);
        } else if (measurements.isMeasured(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
            MeasurementLaterality.RESTORED)) {
          rightExcess = measurements.getMeasurement(StaticMeasurementKey.RIGHT_LEG_EXCESS_LENGTH_MKEY,
              MeasurementLaterality.RESTORED);
        } else {
          rightExcess = Double.NaN;
        }

        // Get this leg's excess.

        if (!Double.isNaN(rightExcess)) {
          // The stored value is the right leg's excess, so it is negated for a left-side
          // procedure. For example, a right excess of 4 for a left procedure gives -4, which is
          // reported as 4 mm shorter. Any other laterality leaves the excess NaN.
          if (measurementsLaterality == MeasurementLaterality.LEFT) {
            thisLegExcess = -rightExcess;
          } else if (measurementsLaterality == MeasurementLaterality.RIGHT) {
            thisLegExcess = rightExcess;
          }
        }

        // Generate appropriate messages.
        if (!Double.isNaN(thisLegExcess)) {
          // The sign picks the message and the magnitude is shown as a positive value. Exactly
          // zero gives the no-significant-difference message.
          if (thisLegExcess < 0.0) {
            addMessage(
                mResBundle.getString("Pre-op_shorter",
                    I18NString.getI18NString(measurementsLaterality.getI18NString())),
                Measurements.formatMMValue(-thisLegExcess));
          } else if (thisLegExcess > 0.0) {
            addMessage(
                mResBundle.getString("Pre-op_longer",
                    I18NString.getI18NString(measurementsLaterality.getI18NString())),
                Measurements.formatMMValue(thisLegExcess));
          } else {
            addMessage(mResBundle.getString("Pre-op_difference"), mResBundle.getString("No_significant"));
          }
        } else {
          // Reached when no excess could be derived, whether from a missing measurement or a
          // laterality other than LEFT or RIGHT.
          addMessage(mResBundle.getString("Wizards_not_used"));
        }

        // Show planned shortening and discrepancy, if the series has prosthesis
        // data.
        ProsthesisData data =
            procedureData.getProsthesisData(HipJointProsthesisData.LEG_SHORTENING);
        // Shortening messages need the LEG_SHORTENING data to exist and to be set. Otherwise a
        // hint about what is still unspecified is shown.
        if ((data != null) && (data.isSet())) {

          // Planned shortening
          double shortening = data.getDoubleValue();
          // A negative shortening means lengthening and is shown as a positive amount. For
          // example, -3 is shown as 3 mm lengthening.
          if (shortening < 0.0) {
            addMessage(
                mResBundle.getString("Planned_lengthening",
                    I18NString.getI18NString(measurementsLaterality.getI18NString())),
                Measurements.formatMMValue(-shortening));
          } else if (shortening > 0.0) {
            addMessage(
                mResBundle.getString("Planned_shortening",
                    I18NString.getI18NString(measurementsLaterality.getI18NString())),
                Measurements.formatMMValue(shortening));
          } else {
            addMessage(mResBundle.getString("Planned_difference"), mResBundle.getString("No_significant"));
          }

          // Show discrepancy only if pre-op leg excess showed up.
          if (!Double.isNaN(thisLegExcess)) {
            // The remaining discrepancy is the absolute difference between excess and planned
            // shortening. For example, an excess of 6 with a shortening of 4 gives 2. An excess of
            // -3 with a shortening of -3 gives 0.
            double difference = Math.abs(thisLegExcess - shortening);
            addMessage(
                mResBundle.getString("Predicted_discrepancy",
                    I18NString.getI18NString(measurementsLaterality.getI18NString())),
                Measurements.formatMMValue(difference));
          }
        } else {

          boolean fullySelectedProcedure = procedureData.allProsthesesCompletelySpecified();
          boolean sagAxisOK =
              measurements.isMeasured(StaticMeasurementKey.SAGITAL_AXIS_ANGLE_MKEY,
                  MeasurementLaterality.BILATERAL);
          // When every prosthesis is fully specified and only the bilateral sagittal axis angle is
          // missing, the transischial-line message is more precise. Every other case gets the
          // general message.
          boolean justTransischialLineUnspecified =
              (!sagAxisOK && fullySelectedProcedure);
          if (justTransischialLineUnspecified) {
            addMessage(mResBundle.getString("transischial_line_not_yet_specified"));
          } else {
            addMessage(mResBundle.getString("Prostheses_not_yet_fully_specified"));
          }
        }

        // Show change in outer surface of femoral head (offset).
        double naturalOffset;
        // The pre-op offset is reported whenever it is measured, even if the planned offset below
        // cannot be computed.
        if (measurements.isMeasured(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY,
            measurementsLaterality)) {
          naturalOffset = measurements.getMeasurement(StaticMeasurementKey.FEMORAL_HEAD_OFFSET_MKEY,
              measurementsLaterality);
          addMessage(
              mResBundle.getString("Pre_op_offset",
                  I18NString.getI18NString(measurementsLaterality.getI18NString())),
              Measurements.formatMMValue(naturalOffset));
        } else {
          naturalOffset = Double.NaN;
        }

        double stemOffset;
        if (measurements.isMeasured(StaticMeasurementKey.STEM_OFFSET_MKEY, measurementsLaterality)) {
          stemOffset = measurements.getMeasurement(StaticMeasurementKey.STEM_OFFSET_MKEY, measurementsLaterality);
        } else {
          stemOffset = Double.NaN;
        }

        double acetabularOffset;
        if (measurements.isMeasured(StaticMeasurementKey.ACETABULAR_OFFSET_MKEY,
            measurementsLaterality)) {
          acetabularOffset =
              measurements.getMeasurement(StaticMeasurementKey.ACETABULAR_OFFSET_MKEY, measurementsLaterality);
        } else {
          acetabularOffset = Double.NaN;
        }

        if (!Double.isNaN(stemOffset) && !Double.isNaN(acetabularOffset)) {
          // The planned offset is the sum of the acetabular and stem offsets. For example, 20 + 22
          // = 42 against a natural 40 gives a change of 2, which is reported as lateral.
          double plannedOffset = acetabularOffset + stemOffset;
          if (!Double.isNaN(naturalOffset)) {
            double offsetChange = plannedOffset - naturalOffset;
            // Changes strictly between -0.5 and 0.5 count as no change. For example, 0.3 gives the
            // PlannedChangeSame message.
            if (offsetChange >= 0.5) {
              addMessage(
                  mResBundle.getString("PlannedChangeLaterally",
                      I18NString.getI18NString(measurementsLaterality.getI18NString())),
                  Measurements.formatMMValue(offsetChange));
            } else if (offsetChange <= -0.5) {
              addMessage(
                  mResBundle.getString("PlannedChangeMedially",
                      I18NString.getI18NString(measurementsLaterality.getI18NString())),
                  Measurements.formatMMValue(-offsetChange));
            } else {
              addMessage(mResBundle.getString("PlannedChangeSame",
                  I18NString.getI18NString(measurementsLaterality.getI18NString())));
            }
          }
        }
      }
    }

  }

}
