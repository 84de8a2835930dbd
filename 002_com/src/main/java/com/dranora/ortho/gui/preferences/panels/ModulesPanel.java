/*
 * Builds the modules section of the preferences dialog: one checkbox per optional feature, each
 * read from and written straight back to the shared EditPrefsControl. initComponents runs once
 * from the constructor. It creates every checkbox, loads its stored value and attaches a listener
 * that pushes each change to EditPrefsControl. It adds a checkbox to a vertical panel only when
 * the feature manager reports that feature as user controlled, and paediatric and spinal are also
 * hidden for animal products. Enabling is kept apart from visibility: setEnabled records one flag
 * per checkbox, and becomingVisible combines those flags with fresh feature checks each time it
 * runs.
 */
package com.dranora.ortho.gui.preferences.panels;

import com.dranora.env.typelists.Species;
import com.dranora.integrations.imagestitch.ImageStitcherFactory;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.preferences.PreferencesTab;
import com.dranora.ortho.preferences.EditPrefsControl;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class ModulesPanel extends InternalPrefsPanel {

  /**
   * Static and shared by every instance; each label, tooltip and message in this panel is looked
   * up from this bundle by key.
   */
  private static final OVResourceBundle mResBundle =
      OVResourceBundle.getBundle( "com.dranora.ortho.gui.preferences.panels.ResBundle" );

  /**
   * Placeholder instances only; initComponents replaces each of these with a labelled, wired
   * checkbox before the constructor returns.
   */
  private PreferenceCheckbox mPaediatric = new PreferenceCheckbox();
  private PreferenceCheckbox mLimbDeformity = new PreferenceCheckbox();
  private PreferenceCheckbox mSpinal = new PreferenceCheckbox();
  private PreferenceCheckbox mTrauma    = new PreferenceCheckbox();
  private PreferenceCheckbox mTransfers = new PreferenceCheckbox();
  private PreferenceCheckbox mImageStitch = new PreferenceCheckbox();
  private PreferenceCheckbox mZimmerTransfers = new PreferenceCheckbox();
  private PreferenceCheckbox mPostOp = new PreferenceCheckbox();
  private PreferenceCheckbox mTLA = new PreferenceCheckbox();
  private PreferenceCheckbox mFutures = new PreferenceCheckbox();

  /**
   * Per-checkbox flags written by setEnabled. becomingVisible ANDs each one with that feature's
   * user-controlled check, so a true flag alone never enables a box.
   */
  private boolean mPaediatricEnabled = true;
  private boolean mLimbDeformityEnabled = true;
  private boolean mSpinalEnabled = true;
  private boolean mTraumaEnabled = true;
  private boolean mTransfersEnabled = true;
  private boolean mImageStitchEnabled = true;
  private boolean mZimmerTransfersEnabled = true;
  private boolean mPostOpEnabled = true;
  private boolean mTLAEnabled = true;
  private boolean mFuturesEnabled = true;

  /**
   * Evaluated once when the panel is constructed. Installing the stitching application afterwards
   * does not change this panel; only a newly built panel sees it.
   */
  private boolean mHasStitchingApplication =
      ImageStitcherFactory.getInstance().isInstalled();

  public ModulesPanel(PreferencesTab parent, EditPrefsControl editPrefsControl) {
    // The title and tooltip come from the static bundle, which is already initialized before any
    // instance is built, so it can be used in the super call.
    super(parent, mResBundle.getString("Settings_Modules"),
        mResBundle.getString("Settings_Modules_Tooltip"), editPrefsControl);
    initComponents();
  }

  /**
   * Sets all ten flags to the same value instead of touching the checkboxes directly, then
   * reapplies them through becomingVisible so the feature checks still hold. For example,
   * setEnabled(true) still leaves a checkbox disabled when its feature is not user controlled.
   */
  @Override public void setEnabled(boolean enabled) {

    mPaediatricEnabled = enabled;
    mLimbDeformityEnabled = enabled;
    mSpinalEnabled = enabled;
    mTraumaEnabled = enabled;
    mTransfersEnabled = enabled;
    mImageStitchEnabled = enabled;
    mZimmerTransfersEnabled = enabled;
    mPostOpEnabled = enabled;
    mTLAEnabled = enabled;
    mFuturesEnabled = enabled;

    becomingVisible();
  }

  /**
   * Recomputes each checkbox's enabled state from its flag and a fresh OVFeatureManager query.
   * Image stitch also needs the stitching application: with mHasStitchingApplication false it
   * stays disabled whatever setEnabled was given, matching the disabled state initComponents sets.
   */
  @Override public void becomingVisible() {
    mPaediatric.setEnabled(mPaediatricEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitPaediatricAssessment()));
    mLimbDeformity.setEnabled(mLimbDeformityEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitLimbDeformity()));
    mSpinal.setEnabled(mSpinalEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitSpinal()));
    mTrauma.setEnabled(mTraumaEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitTrauma()));
    mTransfers.setEnabled(mTransfersEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitTransfers()));
    mImageStitch.setEnabled(mHasStitchingApplication && mImageStitchEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitImageStitch()));
    mZimmerTransfers.setEnabled(mZimmerTransfersEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitZimmerTransfers()));
    mPostOp.setEnabled(mPostOpEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitPostOp()));
    mTLA.setEnabled(mTLAEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitTLA()));
    mFutures.setEnabled(mFuturesEnabled &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitFutures()));
  }

  /**
   * Nothing needs saving when the panel is hidden, because each checkbox writes its change to
   * EditPrefsControl as soon as it is made.
   */
  @Override public void becomingInvisible() {
  }

  private void initComponents() {

    // Only animal products hide paediatric and spinal; every other show flag depends solely on the
    // feature being user controlled.
    boolean isAminalSpecies = OVFeatureManager.getProductSpecies() == Species.ANIMAL;

    boolean showPaediatric = (!isAminalSpecies &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitPaediatricAssessment()));

    boolean showDeformity = OVFeatureManager.featureUserControlled(OVFeatureManager.permitLimbDeformity());

    boolean showSpinal = (!isAminalSpecies &&
        OVFeatureManager.featureUserControlled(OVFeatureManager.permitSpinal()));

    boolean showFracture = OVFeatureManager.featureUserControlled(OVFeatureManager.permitTrauma());
    boolean showTransfers = OVFeatureManager.featureUserControlled(OVFeatureManager.permitTransfers());
    boolean showImageStitch = OVFeatureManager.featureUserControlled(OVFeatureManager.permitImageStitch());
    boolean showZimmerTransfers = OVFeatureManager.featureUserControlled(OVFeatureManager.permitZimmerTransfers());
    boolean showPostOp = OVFeatureManager.featureUserControlled(OVFeatureManager.permitPostOp());
    boolean showTLA = OVFeatureManager.featureUserControlled(OVFeatureManager.permitTLA());
    boolean showFutures = OVFeatureManager.featureUserControlled(OVFeatureManager.permitFutures());

    mEnablePanel = true;

    // Checkboxes stack top to bottom in the order addFeatureSettings is called below.
    PreferencePanel featureSettings = new PreferencePanel();
    featureSettings.setLayout(new BoxLayout(featureSettings, BoxLayout.Y_AXIS));

    // Every checkbox is created and wired even when its show flag is false. Hidden ones are never
    // added, but becomingVisible still updates their enabled state.
    mPaediatric = new PreferenceCheckbox( mResBundle.getString("Permit_Paediatric"),
        mResBundle.getString("Enable_Paediatric_Functionality"));
    // The stored value is loaded before the listener is attached, so this initial selection is not
    // written back to EditPrefsControl.
    mPaediatric.setSelected( mEditPrefsControl.isPaediatricAssessmentEnabled());
    
    mPaediatric.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        // Only SELECTED counts as on; a DESELECTED change stores false.
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setPaediatricAssessmentEnabled(enabled);
      }
    });
    if (showPaediatric) {
      addFeatureSettings(featureSettings, mPaediatric);
    }

    mLimbDeformity = new PreferenceCheckbox( mResBundle.getString("Permit_Limb_Deformity"),
        mResBundle.getString("Enable_Limb_Deformity_Functionality"));
    mLimbDeformity.setSelected(mEditPrefsControl.isLimbDeformityEnabled());
    mLimbDeformity.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setLimbDeformityEnabled(enabled);
      }
    });
    if (showDeformity) {
      addFeatureSettings(featureSettings, mLimbDeformity);
    }

    mSpinal = new PreferenceCheckbox( mResBundle.getString("Permit_Spinal"),
        mResBundle.getString("Enable_Spinal_Functionality"));
    mSpinal.setSelected(mEditPrefsControl.isSpinalEnabled());
    mSpinal.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setSpinalEnabled(enabled);
      }
    });
    if (showSpinal) {
      addFeatureSettings(featureSettings, mSpinal);
    }

    mTrauma = new PreferenceCheckbox( mResBundle.getString("Permit_Trauma"),
        mResBundle.getString("Enable_Trauma_Functionality"));
    mTrauma.setSelected(mEditPrefsControl.isTraumaEnabled());
    mTrauma.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setTraumaEnabled(enabled);
      }
    });

    if (showFracture) {
      addFeatureSettings(featureSettings, mTrauma);
    }

    mTransfers = new PreferenceCheckbox( mResBundle.getString("Permit_Transfers"),
        mResBundle.getString("Enable_Transfer_Functionality"));
    mTransfers.setSelected(mEditPrefsControl.isTransferEnabled());
    mTransfers.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setTransfersEnabled(enabled);
      }
    });
    if (showTransfers) {
      addFeatureSettings(featureSettings, mTransfers);
    }

    mImageStitch = new PreferenceCheckbox( mResBundle.getString("Permit_Image_Stitch"),
        mResBundle.getString("Enable_Image_Stitch_Functionality"));
    mImageStitch.setSelected(mEditPrefsControl.isImageStitchEnabled());
    mImageStitch.addItemListener(new ItemListener() {
      @Override public void itemStateChanged(ItemEvent e) {
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setImageStitchEnabled(enabled);
      }
    });

    // Created here but added after image stitch, so image stitch sits above Zimmer transfers in
    // the panel.
    mZimmerTransfers
        = new PreferenceCheckbox(
        mResBundle.getString("Permit_Zimmer_Transfers"),
        mResBundle.getString("Enable_Zimmer_Transfer_Functionality"));
    mZimmerTransfers.setSelected(
        mEditPrefsControl.isZimmerTransferEnabled());
    mZimmerTransfers.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean enabled = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setZimmerTransfersEnabled(enabled);
      }
    });

    if (showImageStitch) {
      // Without the stitching application the box is forced off and disabled, and its tooltip
      // becomes the install message. It is still added to the panel, and becomingVisible keeps it
      // disabled.
      if (!mHasStitchingApplication) {
        mImageStitch.setSelected(false);
        mImageStitch.setEnabled(false);
        mImageStitch.setToolTipText(mResBundle.getString("Install_Image_Stitch_Application"));
      }
      addFeatureSettings(featureSettings, mImageStitch);
    }
    if (showZimmerTransfers) {
      addFeatureSettings(featureSettings, mZimmerTransfers);
    }

    mPostOp = new PreferenceCheckbox( mResBundle.getString("Permit_PostOp"),
        mResBundle.getString("Enable_PostOp_Functionality"));
    mPostOp.setSelected(mEditPrefsControl.isPostOpEnabled());
    mPostOp.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean include = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setPostOpEnabled(include);
      }
    });
    if (showPostOp) {
      addFeatureSettings(featureSettings, mPostOp);
    }

    mTLA = new PreferenceCheckbox( mResBundle.getString("Permit_TLA"),
        mResBundle.getString("Enable_TLA_Functionality"));
    mTLA.setSelected(mEditPrefsControl.isTLAEnabled());
    mTLA.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean include = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setTLAEnabled(include);
      }
    });
    if (showTLA) {
      addFeatureSettings(featureSettings, mTLA);
    }

    mFutures = new PreferenceCheckbox( mResBundle.getString("Permit_Futures"),
        mResBundle.getString("Enable_Futures_Functionality"));
    mFutures.setSelected(mEditPrefsControl.isFuturesEnabled());
    mFutures.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        boolean include = (e.getStateChange() == ItemEvent.SELECTED);
        mEditPrefsControl.setFuturesEnabled(include);
      }
    });
    if (showFutures) {
      addFeatureSettings(featureSettings, mFutures);
    }

    // The panel is handed to the superclass once, after every visible checkbox is in it. If all
    // show flags are false, it is added empty.
    addItem(featureSettings, false);

  }

  /**
   * Appends the checkbox and then a 7-pixel-wide strut, so each call adds two components and the
   * call order fixes the row order.
   */
  private void addFeatureSettings(PreferencePanel featureSettings,
      PreferenceCheckbox checkBox) {
    featureSettings.add(checkBox);
    featureSettings.add(Box.createHorizontalStrut(7));
  }

}
