package com.dranora.ortho.spine.wizard;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineMeasurement;

import java.util.SortedSet;

/** Thoracolumbar Cobb wizard for spine measurements.
 *
 **/
public class ThoracolumbarCobbWizard extends AbstractSwappableCobbWizard {


   public ThoracolumbarCobbWizard (final TemplatingView view, final int order) {
      super (WIZARD_I18N_NAME, view, order);
   }

   public ThoracolumbarCobbWizard() {super (WIZARD_I18N_NAME);}


   /**
    *  Get set of possible vertebra selections available for end vertebra handles.
    *
    *  @return Sorted set of vertebra selections.
    */
   protected SortedSet<VertebraID> getVertebraOptions() { return POSSIBLE_VERTEBRAE;}


   protected SpineMeasurement getSwappableCobbMeasurement() {return MEASUREMENT;}


   /**
    *  Get the appropriate <tt>BodyAxis</tt> for this <tt>SpineWizard</tt>.
    *  @return the array of allowed <tt>BodyAxis</tt> for this wizard
    *  @see com.dranora.env.typelists.BodyAxis
   **/
   public BodyAxis[] getAppropriateAxis () {return BodyAxis.SAGITTAL.getSingletonArray();}


   /** Gets the help context corresponding to this wizard, an identifier for
    *  direct access to appropriate help information.
    *
    *  @return  the help context of this wizard
   **/
   public final HelpContext getHelpContext () {
      return Help.getContextInstance (
         HelpContextCategoryID.SPINE_WIZARDS,
         HelpContextSectionID.THORACOLUMBAR_COBB_PA);
   }


   /** Return the name of the wizard.
    *  @return a derived name string for this wizard
   **/
   public String toString () {return WIZARD_NAME;}


   /**
    *  Get id number assigned to this type of <tt>Overlay</tt> for archiving.
    *  @return the key associated with this class type
   **/
   protected int getArchiveKey () {return WIZ_SPINE_THORACOLUMBAR_COBB_ARC;}


   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle ("com.dranora.ortho.spine.wizard.ResBundle");
   private static final String WIZARD_NAME = "Thoracolumbar_Cobb_Wizard";
   /**
    * This lookup must stay below mResBundle because static fields initialize in textual order.
    */
   private static final String WIZARD_I18N_NAME = mResBundle.getString (WIZARD_NAME);
   /**
    * End vertebra choices span THORACIC_EIGHT to LUMBAR_SIX. The default pair in MEASUREMENT lies
    * inside this range.
    */
   private static final SortedSet<VertebraID> POSSIBLE_VERTEBRAE = initPossibleVertebra (
      Species.HUMAN, VertebraID.THORACIC_EIGHT, VertebraID.LUMBAR_SIX);

   /**
    * This is a single static object, so getSwappableCobbMeasurement returns the same
    * SpineMeasurement to every instance. It measures a Cobb angle under THORACOLUMBAR_SPINE_MKEY,
    * with THORACIC_TWELVE and LUMBAR_FOUR as the initial end vertebrae.
    */
   private static SpineMeasurement MEASUREMENT = new SpineMeasurement (
      StaticMeasurementKey.THORACOLUMBAR_SPINE_MKEY,
      new VertebraID[] {VertebraID.THORACIC_TWELVE, VertebraID.LUMBAR_FOUR},
      SpineMeasurement.COBB,
      "thoracolumbar");

}
