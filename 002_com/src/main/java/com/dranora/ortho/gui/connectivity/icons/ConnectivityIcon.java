/*
 * Maps each connection type to a fixed pair of enabled and disabled icons. All eight pairs are
 * built once, when the class initializes, and are loaded from one image bundle at 26 pixels. The
 * private constructor keeps them the only instances, so callers share the same ImageIcon objects.
 */
package com.dranora.ortho.gui.connectivity.icons;

import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.gui.connectivity.ConnectivityConnectionType;

import javax.swing.ImageIcon;

public class ConnectivityIcon {

  /**
   * This must stay above the icon constants: static fields initialize in text order, so moving it
   * below them would leave it null while they load.
   */
  private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle(
      "com.dranora.ortho.gui.connectivity.icons.ResImages");

  private static final int ICON_SIZE = 26;

  private static final ConnectivityIcon ICON_DIPS = new ConnectivityIcon(mImgBundle.getIcon("dips_enabled", ICON_SIZE),
      mImgBundle.getIcon("dips_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_PACS = new ConnectivityIcon(mImgBundle.getIcon("pacs_enabled", ICON_SIZE),
      mImgBundle.getIcon("pacs_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_INBASKET = new ConnectivityIcon(
      mImgBundle.getIcon("inbasket_enabled", ICON_SIZE), mImgBundle.getIcon("inbasket_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_LOCAL_FOLDER = new ConnectivityIcon(
      mImgBundle.getIcon("localfld_enabled", ICON_SIZE), mImgBundle.getIcon("localfld_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_REMOTE_FOLDER = new ConnectivityIcon(
      mImgBundle.getIcon("remotefld_enabled", ICON_SIZE), mImgBundle.getIcon("remotefld_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_REMOTE_WEB = new ConnectivityIcon(
      mImgBundle.getIcon("remoteweb_enabled", ICON_SIZE), mImgBundle.getIcon("remoteweb_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_DVD_FOLDER = new ConnectivityIcon(
      mImgBundle.getIcon("dvd_enabled", ICON_SIZE), mImgBundle.getIcon("dvd_disabled", ICON_SIZE));
  private static final ConnectivityIcon ICON_UNKNOWN = new ConnectivityIcon(
      mImgBundle.getIcon("unknown_enabled", ICON_SIZE), mImgBundle.getIcon("unknown_disabled", ICON_SIZE));

  private ImageIcon mEnabled;
  private ImageIcon mDisabled;

  private ConnectivityIcon(ImageIcon enabledIcon, ImageIcon disabled) {
    mEnabled = enabledIcon;
    mDisabled = disabled;
  }

  public ImageIcon getEnabled() {
    return mEnabled;
  }

  public ImageIcon getDisabled() {
    return mDisabled;
  }

  /**
   * Any type without its own case falls to the unknown pair; a null type throws
   * NullPointerException at the switch and never reaches default.
   */
  public static ConnectivityIcon getConnectionIcon(ConnectivityConnectionType connectionType) {
    ConnectivityIcon icon = null;
    switch (connectionType) {
    case DIPS:
      icon = ICON_DIPS;
      break;
    case PACS:
      icon = ICON_PACS;
      break;
    case INBASKET:
      icon = ICON_INBASKET;
      break;
    case LOCAL_FOLDER:
      icon = ICON_LOCAL_FOLDER;
      break;
    case REMOTE_FOLDER:
      icon = ICON_REMOTE_FOLDER;
      break;
    case REMOTE_WEB:
      icon = ICON_REMOTE_WEB;
      break;
    case DVD_FOLDER:
      icon = ICON_DVD_FOLDER;
      break;
    // Example: a type outside the seven listed cases returns ICON_UNKNOWN, whose two icons come
    // from the unknown_enabled and unknown_disabled keys.
    default:
      icon = ICON_UNKNOWN;
      break;
    }
    return icon;
  }
}
