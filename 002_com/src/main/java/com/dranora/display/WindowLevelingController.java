/*
 * Turns mouse drags into window width and level changes on a MedicalImage, pushing each new pair
 * to the image through setPresentationState. The constructor reads the drag directions from the
 * feature manager and records the image's starting pair for reset. The first update after
 * construction or reset only anchors at the mouse position through initialise. Later updates
 * measure the offset from that anchor, scale it by the view size and by a gearing taken from the
 * image's dynamic range, and apply it to the values read at the anchor. Display values scale the
 * stored pair by the image's maximum pixel intensity.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.image.DynamicRange;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.geometry.DRectangle;
import com.dranora.ortho.series.MedicalImage;

import java.awt.Point;

public class WindowLevelingController implements MTLDisposable {
   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.display.ResBundle");
   /**
    * A drag across the full view height or width changes the level by 2 × mGearing; the width
    * factor does the same for the window.
    */
   private static final double CENTER_INTERACTION_SPEED_FACTOR = 2.0d;
   private static final double WIDTH_INTERACTION_SPEED_FACTOR = 2.0d;
   private MedicalImage mMedicalImage;
   /**
    * While false, the next update re-anchors at the mouse position instead of adjusting.
    */
   private boolean mInitalised = false;
   private double mWindow;
   private double mLevel;
   private double mInitialCenter;
   private double mInitialWidth;
   private Point mGlobalControlAnchor = new Point();
   /**
    * Direction signs of -1, 0 or +1 set by setMouseDirections; 0 means that axis does not drive
    * the value.
    */
   private transient int mLevelVertical;
   private transient int mLevelHorizontal;
   private transient int mWindowVertical;
   private transient int mWindowHorizontal;
   private transient double mGearing;
   private transient double mIntialWindow;
   private transient double mIntialLevel;

   /**
    * initialise sets the presentation state from the image's current center and width, then the
    * flag is cleared so the first real update anchors at the actual mouse; the stored pair is the
    * clamped result used by reset.
    */
   public WindowLevelingController(MedicalImage img) {
      this.mMedicalImage = img;
      setMouseDirections();
      initialise(new Point(0, 0));
      this.mInitalised = false;
      this.mIntialWindow = this.mWindow;
      this.mIntialLevel = this.mLevel;
   }

   public int getWindowDisplayValue() {
      // If mWindow is 0.25 and getMaxPixInt returns 4096, this gives 1024; the cast drops any
      // fraction.
      return (int) (this.mWindow * this.mMedicalImage.getMaxPixInt());
   }

   public int getLevelingDisplayValue() {
      return (int) (this.mLevel * this.mMedicalImage.getMaxPixInt());
   }

   public String getDisplayString() {
      return mResBundle.getString("WindowLeveling", new I18NString[] { I18NString.getI18NString(getWindowDisplayValue()), I18NString.getI18NString(getLevelingDisplayValue()) });
   }

   /**
    * initialise first re-applies the image's current values, then the pair recorded at
    * construction overwrites them.
    */
   public void reset() {
      initialise(new Point(0, 0));
      this.mInitalised = false;
      this.mMedicalImage.setPresentationState(this.mIntialWindow, this.mIntialLevel);
   }

   /**
    * Gearing is (high − low) / maxPixInt, so a range of 0 to 2048 with a maximum of 4096 gives
    * 0.5; without a range it stays 1.0. The zero offsets are update's formula with no movement.
    */
   protected void initialise(Point mousePosition) {
      this.mGlobalControlAnchor = mousePosition;
      this.mInitialCenter = this.mMedicalImage.getWindowCenter();
      this.mInitialWidth = this.mMedicalImage.getWindowWidth();
      DynamicRange range = this.mMedicalImage.getDynamicRange();
      this.mGearing = 1.0d;
      if (range != null) {
         this.mGearing = ((double) (range.getHigh() - range.getLow())) / this.mMedicalImage.getMaxPixInt();
      }
      setLevel(this.mInitialCenter - 0.0d);
      setWindow(this.mInitialWidth + 0.0d);
      this.mMedicalImage.setPresentationState(this.mWindow, this.mLevel);
      this.mInitalised = true;
   }

   /**
    * Offsets come from the anchor, not the previous update, so each call recomputes from the
    * anchored center and width. Example: North brighter (mLevelVertical −1), deltaY −100, view
    * height 400 and gearing 1 give deltaCtr = −100/400 × 2 × 1 × −1 = 0.5, so level = initial
    * center − 0.5.
    */
   protected void update(DRectangle viewSize, Point mousePosition) {
      if (!this.mInitalised) {
         initialise(mousePosition);
         return;
      }
      int deltaX = mousePosition.x - this.mGlobalControlAnchor.x;
      int deltaY = mousePosition.y - this.mGlobalControlAnchor.y;
      double deltaCtr = 0.0d;
      double centerGearingFactor = CENTER_INTERACTION_SPEED_FACTOR * this.mGearing;
      double widthGearingFactor = WIDTH_INTERACTION_SPEED_FACTOR * this.mGearing;
      if (this.mLevelVertical != 0) {
         deltaCtr = (((double) deltaY) / viewSize.getHeight()) * centerGearingFactor * ((double) this.mLevelVertical);
      } else if (this.mLevelHorizontal != 0) {
         deltaCtr = (((double) deltaX) / viewSize.getWidth()) * centerGearingFactor * ((double) this.mLevelHorizontal);
      }
      double deltaWidth = 0.0d;
      if (this.mWindowVertical != 0) {
         deltaWidth = (((double) deltaY) / viewSize.getHeight()) * widthGearingFactor * ((double) this.mWindowVertical);
      } else if (this.mWindowHorizontal != 0) {
         deltaWidth = (((double) deltaX) / viewSize.getWidth()) * widthGearingFactor * ((double) this.mWindowHorizontal);
      }
      setLevel(this.mInitialCenter - deltaCtr);
      setWindow(this.mInitialWidth + deltaWidth);
      this.mMedicalImage.setPresentationState(this.mWindow, this.mLevel);
   }

   /**
    * Directions are compared ignoring case; an unrecognised value leaves that control's axes at 0,
    * so the control does not respond to drags.
    */
   private void setMouseDirections() {
      String brighterDirection = OVFeatureManager.getLevelBrighterDirection();
      this.mLevelVertical = 0;
      this.mLevelHorizontal = 0;
      if ("North".equalsIgnoreCase(brighterDirection)) {
         this.mLevelVertical = -1;
      } else if ("South".equalsIgnoreCase(brighterDirection)) {
         this.mLevelVertical = 1;
      } else if ("East".equalsIgnoreCase(brighterDirection)) {
         this.mLevelHorizontal = 1;
      } else if ("West".equalsIgnoreCase(brighterDirection)) {
         this.mLevelHorizontal = -1;
      }
      String widenDirection = OVFeatureManager.getWindowWidenDirection();
      if ("North".equalsIgnoreCase(widenDirection)) {
         this.mWindowVertical = -1;
      } else if ("South".equalsIgnoreCase(widenDirection)) {
         this.mWindowVertical = 1;
      } else if ("East".equalsIgnoreCase(widenDirection)) {
         this.mWindowHorizontal = 1;
      } else if ("West".equalsIgnoreCase(widenDirection)) {
         this.mWindowHorizontal = -1;
      }
      // Throws when both controls use the same axis; otherwise an inverted presentation flips the
      // level signs so brightening follows the configured direction.
      if (this.mWindowHorizontal != 0 && this.mLevelHorizontal != 0) {
         throw new IllegalStateException("Window (" + widenDirection + ") and level (" + brighterDirection + ") are both affected by horizontal mouse motion.");
      } else if (this.mWindowVertical == 0 || this.mLevelVertical == 0) {
         if (this.mMedicalImage.hasInvertPresentation()) {
            this.mLevelVertical = -this.mLevelVertical;
            this.mLevelHorizontal = -this.mLevelHorizontal;
         }
      } else {
         throw new IllegalStateException("Window (" + widenDirection + ") and level (" + brighterDirection + ") are both affected by vertical mouse motion.");
      }
   }

   /**
    * Values at or below the configured minimum become the minimum and values above the maximum
    * become the maximum.
    */
   private void setWindow(double window) {
      this.mWindow = window;
      if (this.mWindow <= OVFeatureManager.getMinimumWindowWidth()) {
         this.mWindow = OVFeatureManager.getMinimumWindowWidth();
      } else if (this.mWindow > OVFeatureManager.getMaximumWindowWidth()) {
         this.mWindow = OVFeatureManager.getMaximumWindowWidth();
      }
   }

   /**
    * The level is stored without any range limit.
    */
   private void setLevel(double level) {
      this.mLevel = level;
   }

   @Override // com.pellarix.common.env.MTLDisposable
   public void dispose() {
      this.mMedicalImage = null;
   }
}
