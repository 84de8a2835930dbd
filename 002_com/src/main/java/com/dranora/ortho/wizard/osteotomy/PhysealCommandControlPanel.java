/*
 * Builds a hotspot command panel from five image-based models, each of which ties three
 * AbstractDeformityPlanner commands (proximal, middle, distal) to one picture whose path comes
 * from the image bundle. The constructor hands the caller's commands and a new array of the models
 * to HotspotCommandControlPanel. All models share the static bundle and the same two colours, so
 * changing either constant changes every model.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.commands.OVCommand;
import com.dranora.gui.commands.hotspot.CommandHotspot;
import com.dranora.gui.commands.hotspot.HotspotModel;
import com.dranora.gui.commands.panels.HotspotCommandControlPanel;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;

public class PhysealCommandControlPanel extends HotspotCommandControlPanel
{
  /**
   * Resource bundle for image paths
   */
  private static final OVResourceBundle mImgBundle =
    OVResourceBundle.getImageBundle("com.dranora.ortho.wizard.osteotomy.ResImages");

  /**
   * Color for command hotspots
   */
  private static final Color ENABLED_COLOR  = new Color(206, 241, 43);
  /**
   * Both colours are passed to every model below in the same argument slots, and each is built
   * once when the class loads.
   */
  private static final Color DISABLED_COLOR = new Color(33, 196, 33);

  /**
   * The commands array goes straight to the superclass, and each panel gets its own model
   * instances. The array order is femur sagittal, tibia sagittal, femur lateral, tibia lateral,
   * general, which is not the order the classes are declared in.
   */
  public PhysealCommandControlPanel(OVCommand[] commands)
  {
    super(commands,
          new HotspotModel[]
          {
            new FemurSagControlModel(),
            new TibiaSagControlModel(),
            new FemurLatControlModel(),
            new TibiaLatControlModel(),
            new GeneralControlModel()
          });
  }

  /**
   * Model for general painting
   */
  public static class GeneralControlModel extends HotspotModel
  {
    public GeneralControlModel()
    {
      // Uses the GENERAL_ command set, the only model not bound to a femur or tibia picture; its
      // picture path is read from the general_image key.
      super(mImgBundle.getString("general_image"), 167, 54, ENABLED_COLOR,
            DISABLED_COLOR,
            new CommandHotspot[]
            {
              new CommandHotspot(AbstractDeformityPlanner.GENERAL_PROXIMAL, 20, 27),
              new CommandHotspot(AbstractDeformityPlanner.GENERAL_MIDDLE, 80, 27),
              new CommandHotspot(AbstractDeformityPlanner.GENERAL_DISTAL, 143, 27)
            });
    }
  }

  /**
   * Model for femur sagittal painting
   */
  public static class FemurSagControlModel extends HotspotModel
  {
    public FemurSagControlModel()
    {
      // Binds the FEMORAL_SAG_ commands to the picture named by femur_sag_image, in proximal,
      // middle, distal order like every other model.
      super(mImgBundle.getString("femur_sag_image"), 174, 54, ENABLED_COLOR,
            DISABLED_COLOR,
            new CommandHotspot[]
            {
              new CommandHotspot(AbstractDeformityPlanner.FEMORAL_SAG_PROXIMAL, 10, 32),
              new CommandHotspot(AbstractDeformityPlanner.FEMORAL_SAG_MIDDLE, 90, 23),
              new CommandHotspot(AbstractDeformityPlanner.FEMORAL_SAG_DISTAL, 158, 33)
            });
    }
  }

  /**
   * Model for femur lateral painting
   */
  public static class FemurLatControlModel extends HotspotModel
  {
    public FemurLatControlModel()
    {
      // Same layout as the sagittal femur model but with the FEMORAL_LAT_ commands and the
      // femur_lat_image picture.
      super(mImgBundle.getString("femur_lat_image"), 170, 54, ENABLED_COLOR,
            DISABLED_COLOR,
            new CommandHotspot[]
            {
              new CommandHotspot(AbstractDeformityPlanner.FEMORAL_LAT_PROXIMAL, 8, 25),
              new CommandHotspot(AbstractDeformityPlanner.FEMORAL_LAT_MIDDLE, 90, 22),
              new CommandHotspot(AbstractDeformityPlanner.FEMORAL_LAT_DISTAL, 155, 23)
            });
    }
  }

  /**
   * Model for tibia sagittal painting, binding the TIBIAL_SAG_ commands to the tibia_sag_image
   * picture.
   */
  public static class TibiaSagControlModel extends HotspotModel
  {
    public TibiaSagControlModel()
    {
      super(mImgBundle.getString("tibia_sag_image"), 158, 54, ENABLED_COLOR,
            DISABLED_COLOR,
            new CommandHotspot[]
            {
              new CommandHotspot(AbstractDeformityPlanner.TIBIAL_SAG_PROXIMAL, 9, 33),
              new CommandHotspot(AbstractDeformityPlanner.TIBIAL_SAG_MIDDLE, 69, 34),
              new CommandHotspot(AbstractDeformityPlanner.TIBIAL_SAG_DISTAL, 138, 34)
            });
    }
  }

  /**
   * Model for tibia lateral painting, binding the TIBIAL_LAT_ commands to the tibia_lat_image
   * picture.
   */
  public static class TibiaLatControlModel extends HotspotModel
  {
    public TibiaLatControlModel()
    {
      super(mImgBundle.getString("tibia_lat_image"), 152, 54, ENABLED_COLOR,
            DISABLED_COLOR,
            new CommandHotspot[]
            {
              new CommandHotspot(AbstractDeformityPlanner.TIBIAL_LAT_PROXIMAL, 9, 18),
              new CommandHotspot(AbstractDeformityPlanner.TIBIAL_LAT_MIDDLE, 69, 21),
              new CommandHotspot(AbstractDeformityPlanner.TIBIAL_LAT_DISTAL, 132, 21)
            });
    }
  }
}
