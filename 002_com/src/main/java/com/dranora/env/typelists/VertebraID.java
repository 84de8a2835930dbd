/*
 * Defines a closed set of vertebra identifiers, each pairing a section code with a position code
 * and carrying resource keys for its label, tooltip and abbreviation through the Typelist
 * superclass. All 41 instances are created as constants and gathered once, at class
 * initialization, into a private list that getVertebraID scans to turn a key or translated label
 * back into an instance. Ordering and equality rest only on the two codes: compareBodyHeightTo
 * orders by section and then by position, compareTo reverses that so lower codes sort first, and
 * equals and hashCode ignore the resource keys.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VertebraID extends Typelist {

  /**
   * Must stay above the constants: static fields initialize in textual order, so if this moved
   * below them every constructor call would pass a null bundle to the superclass.
   */
  private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.VertebraIDResBundle");

  // section types
  public static final int NONE = 100;
  public static final int CERVICAL = 101;
  public static final int THORACIC = 102;
  public static final int LUMBAR = 103;
  public static final int SACRAL = 104;
  public static final int COCCYGEAL = 105;

  /**
   * Serves as the position of every section's not-set entry; being one below ONE (2001), it makes
   * a section's not-set entry compare lower than that section's first numbered position.
   */
  public static final int UNKNOWN = 2000;

  // positions within a section
  public static final int ONE = 2001;
  public static final int TWO = 2002;
  public static final int THREE = 2003;
  public static final int FOUR = 2004;
  public static final int FIVE = 2005;
  public static final int SIX = 2006;
  public static final int SEVEN = 2007;
  public static final int EIGHT = 2008;
  public static final int NINE = 2009;
  public static final int TEN = 2010;
  public static final int ELEVEN = 2011;
  public static final int TWELVE = 2012;
  public static final int THIRTEEN = 2013;

  /**
   * NOT_SET uses section NONE (100), one below CERVICAL (101), so it compares lower than every
   * other entry; it is also the fallback getVertebraID returns when nothing matches.
   */
  public static final VertebraID NOT_SET = new VertebraID("notset", "notset_tooltip", "notset_abbreviation", VertebraID.NONE, VertebraID.UNKNOWN);
  public static final VertebraID CERVICAL_NOT_SET = new VertebraID("cervical_notset", "", "", VertebraID.CERVICAL, VertebraID.UNKNOWN);
  public static final VertebraID THORACIC_NOT_SET = new VertebraID("thoracic_notset", "", "", VertebraID.THORACIC, VertebraID.UNKNOWN);
  public static final VertebraID LUMBAR_NOT_SET = new VertebraID("lumbar_notset", "", "", VertebraID.LUMBAR, VertebraID.UNKNOWN);
  public static final VertebraID SACRAL_NOT_SET = new VertebraID("sacral_notset", "", "", VertebraID.SACRAL, VertebraID.UNKNOWN);
  public static final VertebraID COCCYGEAL_NOT_SET = new VertebraID("coccygeal_notset", "", "", VertebraID.COCCYGEAL, VertebraID.UNKNOWN);
  public static final VertebraID CERVICAL_ONE = new VertebraID("cervical_one", "cervical_one_tooltip", "cervical_one_abbreviation", VertebraID.CERVICAL, VertebraID.ONE);
  public static final VertebraID CERVICAL_TWO = new VertebraID("cervical_two", "cervical_two_tooltip", "cervical_two_abbreviation", VertebraID.CERVICAL, VertebraID.TWO);
  public static final VertebraID CERVICAL_THREE = new VertebraID("cervical_three", "cervical_three_tooltip", "cervical_three_abbreviation", VertebraID.CERVICAL, VertebraID.THREE);
  public static final VertebraID CERVICAL_FOUR = new VertebraID("cervical_four", "cervical_four_tooltip", "cervical_four_abbreviation", VertebraID.CERVICAL, VertebraID.FOUR);
  public static final VertebraID CERVICAL_FIVE = new VertebraID("cervical_five", "cervical_five_tooltip", "cervical_five_abbreviation", VertebraID.CERVICAL, VertebraID.FIVE);
  public static final VertebraID CERVICAL_SIX = new VertebraID("cervical_six", "cervical_six_tooltip", "cervical_six_abbreviation", VertebraID.CERVICAL, VertebraID.SIX);
  public static final VertebraID CERVICAL_SEVEN = new VertebraID("cervical_seven", "cervical_seven_tooltip", "cervical_seven_abbreviation", VertebraID.CERVICAL, VertebraID.SEVEN);
  public static final VertebraID THORACIC_ONE = new VertebraID("thoracic_one", "thoracic_one_tooltip", "thoracic_one_abbreviation", VertebraID.THORACIC, VertebraID.ONE);
  public static final VertebraID THORACIC_TWO = new VertebraID("thoracic_two", "thoracic_two_tooltip", "thoracic_two_abbreviation", VertebraID.THORACIC, VertebraID.TWO);
  public static final VertebraID THORACIC_THREE = new VertebraID("thoracic_three", "thoracic_three_tooltip", "thoracic_three_abbreviation", VertebraID.THORACIC, VertebraID.THREE);
  public static final VertebraID THORACIC_FOUR = new VertebraID("thoracic_four", "thoracic_four_tooltip", "thoracic_four_abbreviation", VertebraID.THORACIC, VertebraID.FOUR);
  public static final VertebraID THORACIC_FIVE = new VertebraID("thoracic_five", "thoracic_five_tooltip", "thoracic_five_abbreviation", VertebraID.THORACIC, VertebraID.FIVE);
  public static final VertebraID THORACIC_SIX = new VertebraID("thoracic_six", "thoracic_six_tooltip", "thoracic_six_abbreviation", VertebraID.THORACIC, VertebraID.SIX);
  public static final VertebraID THORACIC_SEVEN = new VertebraID("thoracic_seven", "thoracic_seven_tooltip", "thoracic_seven_abbreviation", VertebraID.THORACIC, VertebraID.SEVEN);
  public static final VertebraID THORACIC_EIGHT = new VertebraID("thoracic_eight", "thoracic_eight_tooltip", "thoracic_eight_abbreviation", VertebraID.THORACIC, VertebraID.EIGHT);
  public static final VertebraID THORACIC_NINE = new VertebraID("thoracic_nine", "thoracic_nine_tooltip", "thoracic_nine_abbreviation", VertebraID.THORACIC, VertebraID.NINE);
  public static final VertebraID THORACIC_TEN = new VertebraID("thoracic_ten", "thoracic_ten_tooltip", "thoracic_ten_abbreviation", VertebraID.THORACIC, VertebraID.TEN);
  public static final VertebraID THORACIC_ELEVEN = new VertebraID("thoracic_eleven", "thoracic_eleven_tooltip", "thoracic_eleven_abbreviation", VertebraID.THORACIC, VertebraID.ELEVEN);
  public static final VertebraID THORACIC_TWELVE = new VertebraID("thoracic_twelve", "thoracic_twelve_tooltip", "thoracic_twelve_abbreviation", VertebraID.THORACIC, VertebraID.TWELVE);
  public static final VertebraID THORACIC_THIRTEEN = new VertebraID("thoracic_thirteen", "thoracic_thirteen_tooltip", "thoracic_thirteen_abbreviation", VertebraID.THORACIC, VertebraID.THIRTEEN);
  public static final VertebraID LUMBAR_ONE = new VertebraID("lumbar_one", "lumbar_one_tooltip", "lumbar_one_abbreviation", VertebraID.LUMBAR, VertebraID.ONE);
  public static final VertebraID LUMBAR_TWO = new VertebraID("lumbar_two", "lumbar_two_tooltip", "lumbar_two_abbreviation", VertebraID.LUMBAR, VertebraID.TWO);
  public static final VertebraID LUMBAR_THREE = new VertebraID("lumbar_three", "lumbar_three_tooltip", "lumbar_three_abbreviation", VertebraID.LUMBAR, VertebraID.THREE);
  public static final VertebraID LUMBAR_FOUR = new VertebraID("lumbar_four", "lumbar_four_tooltip", "lumbar_four_abbreviation", VertebraID.LUMBAR, VertebraID.FOUR);
  public static final VertebraID LUMBAR_FIVE = new VertebraID("lumbar_five", "lumbar_five_tooltip", "lumbar_five_abbreviation", VertebraID.LUMBAR, VertebraID.FIVE);
  public static final VertebraID LUMBAR_SIX = new VertebraID("lumbar_six", "lumbar_six_tooltip", "lumbar_six_abbreviation", VertebraID.LUMBAR, VertebraID.SIX);
  public static final VertebraID SACRAL_ONE = new VertebraID("sacral_one", "sacral_one_tooltip", "sacral_one_abbreviation", VertebraID.SACRAL, VertebraID.ONE);
  public static final VertebraID SACRAL_TWO = new VertebraID("sacral_two", "sacral_two_tooltip", "sacral_two_abbreviation", VertebraID.SACRAL, VertebraID.TWO);
  public static final VertebraID SACRAL_THREE = new VertebraID("sacral_three", "sacral_three_tooltip", "sacral_three_abbreviation", VertebraID.SACRAL, VertebraID.THREE);
  public static final VertebraID SACRAL_FOUR = new VertebraID("sacral_four", "sacral_four_tooltip", "sacral_four_abbreviation", VertebraID.SACRAL, VertebraID.FOUR);
  public static final VertebraID SACRAL_FIVE = new VertebraID("sacral_five", "sacral_five_tooltip", "sacral_five_abbreviation", VertebraID.SACRAL, VertebraID.FIVE);
  public static final VertebraID COCCYGEAL_ONE = new VertebraID("coccygeal_one", "coccygeal_one_tooltip", "coccygeal_one_abbreviation", VertebraID.COCCYGEAL, VertebraID.ONE);
  public static final VertebraID COCCYGEAL_TWO = new VertebraID("coccygeal_two", "coccygeal_two_tooltip", "coccygeal_two_abbreviation", VertebraID.COCCYGEAL, VertebraID.TWO);
  public static final VertebraID COCCYGEAL_THREE = new VertebraID("coccygeal_three", "coccygeal_three_tooltip", "coccygeal_three_abbreviation", VertebraID.COCCYGEAL, VertebraID.THREE);
  public static final VertebraID COCCYGEAL_FOUR = new VertebraID("coccygeal_four", "coccygeal_four_tooltip", "coccygeal_four_abbreviation", VertebraID.COCCYGEAL, VertebraID.FOUR);

  /**
   * Lists each of the 41 constants once: the six not-set entries first, then each section's
   * positions in ascending order. This is not the compareTo order, because the five section
   * not-set entries come before all numbered ones here.
   */
  private static final List mVertebraeTypes;
  static {
    // Runs only after every constant above has been assigned, because static initializers execute
    // in textual order; moved above them, the list would be filled with nulls.
    mVertebraeTypes = buildVertebraeTypesList();
  }

  private static final List buildVertebraeTypesList() {
    List vertebraeTypes = new ArrayList();
    // not set at top so it is the first item in list
    vertebraeTypes.add(VertebraID.NOT_SET);
    vertebraeTypes.add(VertebraID.CERVICAL_NOT_SET);
    vertebraeTypes.add(VertebraID.THORACIC_NOT_SET);
    vertebraeTypes.add(VertebraID.LUMBAR_NOT_SET);
    vertebraeTypes.add(VertebraID.SACRAL_NOT_SET);
    vertebraeTypes.add(VertebraID.COCCYGEAL_NOT_SET);
    vertebraeTypes.add(VertebraID.CERVICAL_ONE);
    vertebraeTypes.add(VertebraID.CERVICAL_TWO);
    vertebraeTypes.add(VertebraID.CERVICAL_THREE);
    vertebraeTypes.add(VertebraID.CERVICAL_FOUR);
    vertebraeTypes.add(VertebraID.CERVICAL_FIVE);
    vertebraeTypes.add(VertebraID.CERVICAL_SIX);
    vertebraeTypes.add(VertebraID.CERVICAL_SEVEN);
    vertebraeTypes.add(VertebraID.THORACIC_ONE);
    vertebraeTypes.add(VertebraID.THORACIC_TWO);
    vertebraeTypes.add(VertebraID.THORACIC_THREE);
    vertebraeTypes.add(VertebraID.THORACIC_FOUR);
    vertebraeTypes.add(VertebraID.THORACIC_FIVE);
    vertebraeTypes.add(VertebraID.THORACIC_SIX);
    vertebraeTypes.add(VertebraID.THORACIC_SEVEN);
    vertebraeTypes.add(VertebraID.THORACIC_EIGHT);
    vertebraeTypes.add(VertebraID.THORACIC_NINE);
    vertebraeTypes.add(VertebraID.THORACIC_TEN);
    vertebraeTypes.add(VertebraID.THORACIC_ELEVEN);
    vertebraeTypes.add(VertebraID.THORACIC_TWELVE);
    vertebraeTypes.add(VertebraID.THORACIC_THIRTEEN);
    vertebraeTypes.add(VertebraID.LUMBAR_ONE);
    vertebraeTypes.add(VertebraID.LUMBAR_TWO);
    vertebraeTypes.add(VertebraID.LUMBAR_THREE);
    vertebraeTypes.add(VertebraID.LUMBAR_FOUR);
    vertebraeTypes.add(VertebraID.LUMBAR_FIVE);
    vertebraeTypes.add(VertebraID.LUMBAR_SIX);
    vertebraeTypes.add(VertebraID.SACRAL_ONE);
    vertebraeTypes.add(VertebraID.SACRAL_TWO);
    vertebraeTypes.add(VertebraID.SACRAL_THREE);
    vertebraeTypes.add(VertebraID.SACRAL_FOUR);
    vertebraeTypes.add(VertebraID.SACRAL_FIVE);
    vertebraeTypes.add(VertebraID.COCCYGEAL_ONE);
    vertebraeTypes.add(VertebraID.COCCYGEAL_TWO);
    vertebraeTypes.add(VertebraID.COCCYGEAL_THREE);
    vertebraeTypes.add(VertebraID.COCCYGEAL_FOUR);
    // Wrapped so the shared lookup table cannot be altered after class initialization.
    return Collections.unmodifiableList(vertebraeTypes);
  }

  /**
   * One of the section codes 100 to 105; assigned only in the constructor, so it never changes for
   * a constant.
   */
  private int mType;
  /**
   * One of the position codes 2000 to 2013; like mType it is set only at construction, and
   * together they drive ordering, equality and hashing.
   */
  private int mPosition;

  /**
   * Private, so the 41 constants above are the only instances; type and position are stored as
   * given, with no range check.
   */
  private VertebraID (String key, String tooltipKey, String abbreviationKey, int type, int positionInSection) {
    super(key, tooltipKey, abbreviationKey, VertebraID.RESBUNDLE);
    mType = type;
    mPosition = positionInSection;
  }

  /**
   * Scans the whole list without stopping, so when several entries match the id, the one appearing
   * latest in the list wins; when none match, NOT_SET is returned. The match is exact, against
   * either the resource key or the translated label. For example, the key of THORACIC_TWO returns
   * THORACIC_TWO, while an unrecognized string returns NOT_SET.
   */
  public static VertebraID getVertebraID(String id) {
    // id could be key or i18n string
    VertebraID vertebraType = VertebraID.NOT_SET;
    Iterator i = mVertebraeTypes.iterator();
    while (i.hasNext()) {
      VertebraID curr = (VertebraID)i.next();
      if (curr.getKey().equals(id) || curr.getI18NString().equals(id)) {
        vertebraType = curr;
      }
    }
    return vertebraType;
  }

  public int getType() {
    return mType;
  }

  public int getPosition() {
    return mPosition;
  }

  /**
   * Each of these tests compares only the section code, so a section's not-set entry counts as
   * that section, while NOT_SET (section NONE) answers false to all five.
   */
  public boolean isCervical() {
    return (mType == VertebraID.CERVICAL);
  }

  public boolean isThoracic() {
    return (mType == VertebraID.THORACIC);
  }

  public boolean isLumbar() {
    return (mType == VertebraID.LUMBAR);
  }

  public boolean isSacral() {
    return (mType == VertebraID.SACRAL);
  }

  public boolean isCoccygeal() {
    return (mType == VertebraID.COCCYGEAL);
  }

  // negative(-) so that more cranial vertebrae are sorted as 'less than'
  /**
  * @param: Object o, must be a VertebraID or exception is thrown
  * @return: int value of how the two VertebraIDs sort
  *           positive - this Vertebra is caudal to the Vertebra passed in
  *           0 - this Vertebra is equal to the Vertebra passed in
  *           negative - this Vertebra is cranial to the Vertebra passed in
  *
  * @throws: IllegalArgumentException if object passed in is not a VertebraID
  */
  @Override
  public int compareTo(Object o) throws IllegalArgumentException {
    int compare = 0;
    // A null argument also takes the throw branch, so it raises IllegalArgumentException rather
    // than NullPointerException.
    if ((o != null) &&
        (o instanceof VertebraID)) {
      // Example: this = CERVICAL_TWO (101, 2002) and o = LUMBAR_ONE (103, 2001).
      // compareBodyHeightTo gives 103 - 101 = 2, which is negated to -2, so CERVICAL_TWO sorts
      // first.
      compare = -(compareBodyHeightTo((VertebraID)o));
    } else {
        throw new IllegalArgumentException("Object trying to be compared is not a VertebraID");
    }
    return compare;
  }

  /**
   * Subtracts this entry's codes from the argument's codes. The section difference decides unless
   * it is zero, and only then is the position difference used. With every code between 100 and
   * 2013, the subtractions cannot overflow. Example: this = THORACIC_THREE (102, 2003) and id =
   * THORACIC_ONE (102, 2001) give 0 for the sections, then 2001 - 2003 = -2. A null id throws
   * NullPointerException.
   */
  public int compareBodyHeightTo(VertebraID id) {
    int compare = id.getType() - this.getType();
    if (compare == 0) {
      compare = id.getPosition() - this.getPosition();
    }
    return compare;
  }

  /**
   * Equality uses only section and position, not the resource keys, and requires identical runtime
   * classes. compareTo returns zero exactly when both codes match, so sorted collections agree
   * with this method.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final VertebraID other = (VertebraID) obj;
    if (this.mType != other.mType) {
      return false;
    }
    if (this.mPosition != other.mPosition) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Built from the same two fields as equals, so equal entries hash alike. For CERVICAL_ONE: 37
    // * 5 + 101 = 286, then 37 * 286 + 2001 = 12583.
    int hash = 5;
    hash = 37 * hash + this.mType;
    hash = 37 * hash + this.mPosition;
    return hash;
  }
}
