/*
 * Defines a closed set of X-ray view identifiers, each with a resource key, a tooltip key and a
 * distinct int code. It offers lookups by int code or by key or translated label, each falling
 * back to NOT_SET. getList(TemplatingView) starts from a copy of the eight real views and removes
 * those that do not fit the view's species and the lateralities of its series' procedures. flip
 * maps each real view to its opposite and returns any other argument unchanged.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class XrayView extends Typelist {

  /**
   * Declared before the constants because the constructor reads it and static fields initialize in
   * textual order.
   */
  private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.XrayViewResBundle");

  public static final String STRING_RLD = "RLD";
  public static final String STRING_LLD = "LLD";
  public static final String STRING_RLO = "RLO";
  public static final String STRING_LLO = "LLO";
  public static final int NOT_SET_INT = 0;
  public static final int AP_INT = 1;
  public static final int ML_INT = 2;
  public static final int PA_INT = 3;
  public static final int LM_INT = 4;
  public static final int CrCa_INT = 5;
  public static final int CaCr_INT = 6;
  public static final int LL_INT = 7;
  public static final int RL_INT = 8;
  public static final int ALL_INT = 99;
  public static final XrayView NOT_SET = new XrayView("notset", "", XrayView.NOT_SET_INT);
  public static final XrayView AP = new XrayView("AP", "AP_Tooltip", XrayView.AP_INT);
  public static final XrayView ML = new XrayView("ML", "ML_Tooltip", XrayView.ML_INT);
  public static final XrayView PA = new XrayView("PA", "PA_Tooltip", XrayView.PA_INT);
  public static final XrayView LM = new XrayView("LM", "LM_Tooltip", XrayView.LM_INT);
  public static final XrayView CRCA = new XrayView("CrCa", "CrCa_Tooltip", XrayView.CrCa_INT);
  public static final XrayView CACR = new XrayView("CaCr", "CaCr_Tooltip", XrayView.CaCr_INT);
  public static final XrayView LL = new XrayView("LL", "LLat", "LL_Tooltip", XrayView.LL_INT);
  public static final XrayView RL = new XrayView("RL", "RLat", "RL_Tooltip", XrayView.RL_INT);
  public static final XrayView ALL = new XrayView("all", "all_Tooltip", XrayView.ALL_INT);
  private static final List<XrayView> mValidViewTypes;
  static {
    // Holds only the eight real views; NOT_SET and ALL are kept out, so getList(TemplatingView)
    // never offers them.
    mValidViewTypes = Collections.unmodifiableList(Arrays.asList(XrayView.AP, XrayView.PA, XrayView.ML, XrayView.LM, XrayView.CRCA, XrayView.CACR, XrayView.LL, XrayView.RL));
  }
  private static final List<XrayView> mAllViewTypes;
  static {
    // Must follow the block above, since it copies mValidViewTypes. The result, with NOT_SET and
    // ALL appended last, is the search list for both getXrayView lookups.
    List<XrayView> list = new ArrayList<>();
    list.addAll(mValidViewTypes);
    list.add(XrayView.NOT_SET);
    list.add(XrayView.ALL);
    mAllViewTypes = Collections.unmodifiableList(list);
  }

  private int mIntValue;

  private XrayView(String key, String tooltipKey, int intValue) {
    // The short form reuses the key as the i18n key; only LL and RL supply a different one.
    this(key, key, tooltipKey, intValue);
  }

  private XrayView(String key, String i18nKey, String tooltipKey, int intValue) {
    super(key, i18nKey, tooltipKey, key, RESBUNDLE);
    mIntValue = intValue;
  }

  /**
   * Stops at the first match; because the codes are distinct, 99 yields ALL and an unknown code
   * such as 42 yields NOT_SET.
   */
  public static XrayView getXrayView(int i) {
    XrayView xrayView = XrayView.NOT_SET;
    for (XrayView curr : XrayView.getList()) {
      if (curr.getInt() == i) {
        xrayView = curr;
        break;
      }
    }
    return xrayView;
  }

  public int getInt() {
    return mIntValue;
  }

  private static List<XrayView> getList() {
    return XrayView.mAllViewTypes;
  }

  public static List<XrayView> getList(TemplatingView view) {
    // Copied because the shared list is unmodifiable and the removals below would otherwise throw
    // UnsupportedOperationException.
    List<XrayView> views = new ArrayList<>(XrayView.mValidViewTypes);

    if (view.getSpeciesType() == Species.HUMAN) {
      views.remove(XrayView.CRCA);
      views.remove(XrayView.CACR);
    }

    // ML/LM only for left or right procedures, LL/RL only for central ones
    boolean containsSided = false;
    boolean containsCentral = false;
    Iterator<ProcedureData> iterator = view.getSeries().getProcedureList().iterator();
    // A procedure whose laterality is neither central, left nor right sets neither flag. Example:
    // a human view whose series holds one LEFT procedure keeps AP, PA, ML and LM; a non-human view
    // with no procedures keeps AP, PA, CRCA and CACR.
    while (iterator.hasNext()) {
      ProcedureData procedureData = iterator.next();
      if (procedureData.getProcedureLaterality() == ProcedureLaterality.CENTRAL) {
        containsCentral = true;
      }
      if (procedureData.getProcedureLaterality() == ProcedureLaterality.LEFT ||
          procedureData.getProcedureLaterality() == ProcedureLaterality.RIGHT) {
        containsSided = true;
      }
    }
    if (!containsSided) {
      views.remove(XrayView.ML);
      views.remove(XrayView.LM);
    }
    if (!containsCentral) {
      views.remove(XrayView.LL);
      views.remove(XrayView.RL);
    }
    
    return views;
  }

  public static XrayView getXrayView(String id) {
    // id could be key or i18nString
    XrayView xrayView = XrayView.NOT_SET;
    // A null id returns NOT_SET without entering the loop. The loop never breaks, so when several
    // entries match, the latest one in mAllViewTypes wins.
    if (id != null &&
        !id.equals("LAT")) {  // "LAT" always maps to NOT_SET
      for (XrayView curr : XrayView.getList()) {
        if (curr.getI18NString().equals(id) ||
            curr.getKey().equals(id)) {
          xrayView = curr;
        }
      }
    }
    return xrayView;
  }

  public static XrayView flip(XrayView compareXrayView) {
    XrayView flip = compareXrayView;
    // Compares by reference, which works because the private constructors allow only the constants
    // above. NOT_SET, ALL and null fall through every branch and are returned as passed.
    if (compareXrayView == AP) {
      flip = PA;
    } else if (compareXrayView == PA) {
      flip = AP;
    } else if (compareXrayView == ML) {
      flip = LM;
    } else if (compareXrayView == LM) {
      flip = ML;
    } else if (compareXrayView == CRCA) {
      flip = CACR;
    } else if (compareXrayView == CACR) {
      flip = CRCA;
    } else if (compareXrayView == LL) {
      flip = RL;
    } else if (compareXrayView == RL) {
      flip = LL;
    } 
    return flip;
  }
}
