package com.dranora.ortho.spine.database;

import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.spine.BasicVertebra;
import com.dranora.ortho.spine.BiologicalDisc;
import com.dranora.ortho.spine.Disc;
import com.dranora.ortho.spine.Vertebra;
import com.dranora.ortho.spine.view.BasicVertebraPosition;
import com.dranora.ortho.spine.view.BasicVertebraView;
import com.dranora.ortho.spine.view.ImmutableVertebraView;
import com.dranora.ortho.spine.view.VertebraPosition;
import com.dranora.ortho.spine.view.VertebraView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Provides static generator methods that create named {@code BasicVertebra}
 * objects, wrapped in views, for each section of the human spine. Also builds
 * the {@code BasicVertebraPosition} objects used to position each vertebra.
 */
class HumanVertebraFactory
{
    /**
     * Scale factors multiply the template offsets in the build*Points methods before the height
     * ratio is added, so they set a vertebra's size, not its place. For example, a lumbar x offset
     * of 0.15 becomes 0.15 * 0.18 = 0.027.
     */
    private static final double CERVICAL_SCALE_FACTOR           = 0.095;
    private static final double THORACIC_TOP_6_SCALE_FACTOR    = 0.12;
    private static final double THORACIC_BOTTOM_7_SCALE_FACTOR = 0.1565;
    private static final double LUMBAR_SCALE_FACTOR             = 0.18;
    private static final double SACRAL_SCALE_FACTOR             = 0.09;
    private static final double COCCYGEAL_SCALE_FACTOR          = 0.02;

    /**
     * Names for the vertebrae whose position is 2001 and 2002. Every other vertebra takes its name
     * from the ID's I18N string.
     */
    private static final String ATLAS = "Atlas";
    private static final String AXIS = "Axis";

    /**
     * These lists are built on first use and then replaced with unmodifiable wrappers. They are
     * read and written only inside the synchronized getters, which keeps the null check and the
     * assignment together.
     */
    private static List<VertebraID> CERVICAL_IDs = null;
    private static List<VertebraID> THORACIC_IDs = null;
    private static List<VertebraID> LUMBAR_IDs = null;
    private static List<VertebraID> SACRUM_IDs = null;
    private static List<VertebraID> COCCYX_IDs = null;

    /**
     * Disallow instantiation of this object. The intended use is to call the
     * static methods on it.
     */
    private HumanVertebraFactory()
    {
        // Throwing here, not just leaving the body empty, also stops the class from constructing
        // itself.
        throw new AssertionError();
    }

    /**
     * Gets an ordered list of all the IDs supported for the CervicalVertebrae
     */
    static synchronized List<VertebraID> getCervicalVertebraIDs()
    {
        // The list is filled once, on the first call. Its order is the order the build methods
        // walk, and the disc chaining relies on that order.
        if (CERVICAL_IDs == null)
        {
            CERVICAL_IDs = new ArrayList<>(7);
            CERVICAL_IDs.add(VertebraID.CERVICAL_ONE);
            CERVICAL_IDs.add(VertebraID.CERVICAL_TWO);
            CERVICAL_IDs.add(VertebraID.CERVICAL_THREE);
            CERVICAL_IDs.add(VertebraID.CERVICAL_FOUR);
            CERVICAL_IDs.add(VertebraID.CERVICAL_FIVE);
            CERVICAL_IDs.add(VertebraID.CERVICAL_SIX);
            CERVICAL_IDs.add(VertebraID.CERVICAL_SEVEN);

            // All callers share this one list, so it is wrapped before it is returned. Calling add
            // on it throws UnsupportedOperationException.
            CERVICAL_IDs = Collections.unmodifiableList(CERVICAL_IDs);
        }
        return CERVICAL_IDs;
    }

    /**
     * Gets an ordered list of all the IDs supported for the ThoracicVertebrae
     */
    static synchronized List<VertebraID> getThoracicVertebraIDs()
    {
        if (THORACIC_IDs == null)
        {
            THORACIC_IDs = new ArrayList<>(12);
            THORACIC_IDs.add(VertebraID.THORACIC_ONE);
            THORACIC_IDs.add(VertebraID.THORACIC_TWO);
            THORACIC_IDs.add(VertebraID.THORACIC_THREE);
            THORACIC_IDs.add(VertebraID.THORACIC_FOUR);
            THORACIC_IDs.add(VertebraID.THORACIC_FIVE);
            THORACIC_IDs.add(VertebraID.THORACIC_SIX);
            THORACIC_IDs.add(VertebraID.THORACIC_SEVEN);
            THORACIC_IDs.add(VertebraID.THORACIC_EIGHT);
            THORACIC_IDs.add(VertebraID.THORACIC_NINE);
            THORACIC_IDs.add(VertebraID.THORACIC_TEN);
            THORACIC_IDs.add(VertebraID.THORACIC_ELEVEN);
            THORACIC_IDs.add(VertebraID.THORACIC_TWELVE);
            THORACIC_IDs.add(VertebraID.THORACIC_THIRTEEN);

            THORACIC_IDs = Collections.unmodifiableList(THORACIC_IDs);
        }
        return THORACIC_IDs;
    }

    /**
     * Gets an ordered list of all the IDs supported for the LumbarVertebrae
     */
    static synchronized List<VertebraID> getLumbarVertebraIDs()
    {
        if (LUMBAR_IDs == null)
        {
            LUMBAR_IDs = new ArrayList<>(5);
            LUMBAR_IDs.add(VertebraID.LUMBAR_ONE);
            LUMBAR_IDs.add(VertebraID.LUMBAR_TWO);
            LUMBAR_IDs.add(VertebraID.LUMBAR_THREE);
            LUMBAR_IDs.add(VertebraID.LUMBAR_FOUR);
            LUMBAR_IDs.add(VertebraID.LUMBAR_FIVE);
            LUMBAR_IDs.add(VertebraID.LUMBAR_SIX);

            LUMBAR_IDs = Collections.unmodifiableList(LUMBAR_IDs);
        }
        return LUMBAR_IDs;
    }

    /**
     * Gets an ordered list of all the IDs supported for the Sacrum
     */
    static synchronized List<VertebraID> getSacrumVertebraIDs()
    {
        if (SACRUM_IDs == null)
        {
            SACRUM_IDs = new ArrayList<>(5);
            SACRUM_IDs.add(VertebraID.SACRAL_ONE);
            SACRUM_IDs.add(VertebraID.SACRAL_TWO);
            SACRUM_IDs.add(VertebraID.SACRAL_THREE);
            SACRUM_IDs.add(VertebraID.SACRAL_FOUR);
            SACRUM_IDs.add(VertebraID.SACRAL_FIVE);

            SACRUM_IDs = Collections.unmodifiableList(SACRUM_IDs);
        }
        return SACRUM_IDs;
    }

    /**
     * Gets an ordered list of all the IDs supported for the Coccyx
     */
    static synchronized List<VertebraID> getCoccyxVertebraIDs()
    {
        if (COCCYX_IDs == null)
        {
            COCCYX_IDs = new ArrayList<>(4);
            COCCYX_IDs.add(VertebraID.COCCYGEAL_ONE);
            COCCYX_IDs.add(VertebraID.COCCYGEAL_TWO);
            COCCYX_IDs.add(VertebraID.COCCYGEAL_THREE);
            COCCYX_IDs.add(VertebraID.COCCYGEAL_FOUR);

            COCCYX_IDs = Collections.unmodifiableList(COCCYX_IDs);
        }
        return COCCYX_IDs;
    }

    /**
     * Builds a new {@code BasicVertebra} and returns it wrapped in an
     * {@code ImmutableVertebraView} with its position set.
     *
     * @param name
     *          The {@code String} name of the Vertebra; null becomes an empty name.
     * @param vertebraID
     *          The VertebraID record for the Vertebra to be built.
     * @param fusedType
     *          The type of fusion of the Vertebra.
     * @param above
     *          The Disc above the Vertebra, may be null.
     * @param below
     *          The Disc below the Vertebra, may be null.
     * @return
     *          An ImmutableVertebraView of the new Vertebra.
     */
    private static ImmutableVertebraView buildVertebraView(
            String name, VertebraID vertebraID, int fusedType,
            Disc above, Disc below)
    {
        // A null name becomes "", so BasicVertebra never receives null here.
        name = name == null ? "" : name;
        Vertebra vertebra =
                new BasicVertebra(name, vertebraID, fusedType, above, below);

        // The view is created with a null second argument. Its position is set on the next lines
        // from buildPosition.
        VertebraView vertebraView = new BasicVertebraView(vertebra, null);
        VertebraPosition position = buildPosition(vertebraID);
        vertebraView.setVertebraPosition(position);
        return vertebraView;
    }

    /**
     * Builds one view per cervical ID, in list order. The disc state carries over between
     * iterations, so each case below depends on what the previous ID left behind.
     */
    static Set<ImmutableVertebraView> buildCervicalVertebrae(Disc lastDisc)
    {
        Set<ImmutableVertebraView> cervicalVertebrae = createNewSet();
        List<VertebraID> vertebraIDs = getCervicalVertebraIDs();
        // This assert runs only when assertions are enabled. The list is fixed and never empty.
        assert vertebraIDs.size() > 0;

        String vertebraName = null;
        Disc discAbove = null;
        Disc discBelow = null;
        for(VertebraID id : vertebraIDs)
        {
            switch (id.getPosition())
            {
                // Position 2001 gets no discs. Position 2002 gets a new disc below only, which the
                // next vertebra then takes as its disc above.
                case 2001:
                    vertebraName = ATLAS;
                    discAbove = null;
                    discBelow = null;
                    break;
                case 2002:
                    vertebraName = AXIS;
                    discAbove = null;
                    discBelow = new BiologicalDisc();
                    break;
                case 2007:
                    vertebraName = id.getI18NString();
                    // A lastDisc supplied by the caller becomes the disc below position 2007. When
                    // lastDisc is null, a new disc is made below it.
                    discBelow = (lastDisc != null) ? lastDisc : new BiologicalDisc();
                    break;
                default:
                    vertebraName = id.getI18NString();
                    if (discAbove == null)
                    {
                        discAbove = new BiologicalDisc();
                    }
                    discBelow = new BiologicalDisc();
                    break;
            }
            ImmutableVertebraView vertebraView =
                    buildVertebraView(vertebraName, id, 100, discAbove, discBelow);
            cervicalVertebrae.add(vertebraView);
            // The disc below this vertebra becomes the disc above the next one.
            discAbove = discBelow;
        }
        return cervicalVertebrae;
    }

    /**
     * Each vertebra gets a new disc below, and the next vertebra takes that disc as its disc
     * above. firstDisc replaces the disc above THORACIC_ONE, and lastDisc replaces the disc below
     * THORACIC_THIRTEEN. Passing one Disc as one section's lastDisc and the next section's
     * firstDisc joins the two sections.
     */
    static Set<ImmutableVertebraView> buildThoracicVertebrae(Disc firstDisc, Disc lastDisc)
    {
        Set<ImmutableVertebraView> thoracicVertebrae = createNewSet();
        List<VertebraID> vertebraIDs = getThoracicVertebraIDs();

        Disc discAbove = null;
        // This initial disc is used above the first ID only when firstDisc is null.
        Disc discBelow = new BiologicalDisc();
        for(VertebraID id : vertebraIDs)
        {
            // discAbove must be read from the previous discBelow before the next line replaces it.
            discAbove = (id == VertebraID.THORACIC_ONE && firstDisc != null) ? firstDisc : discBelow;
            discBelow = (id == VertebraID.THORACIC_THIRTEEN && lastDisc != null) ? lastDisc : new BiologicalDisc();
            ImmutableVertebraView vertebraView =
                    buildVertebraView(id.getI18NString(), id, 100, discAbove, discBelow);
            thoracicVertebrae.add(vertebraView);
        }
        return thoracicVertebrae;
    }

    /**
     * Same chaining as the thoracic section, with the ends at LUMBAR_ONE and LUMBAR_SIX.
     */
    static Set<ImmutableVertebraView> buildLumbarVertebrae(Disc firstDisc, Disc lastDisc)
    {
        Set<ImmutableVertebraView> lumbarVertebrae = createNewSet();
        List<VertebraID> vertebraIDs = getLumbarVertebraIDs();

        Disc discAbove = null;
        Disc discBelow = new BiologicalDisc();
        for(VertebraID id : vertebraIDs)
        {
            discAbove = (id == VertebraID.LUMBAR_ONE && firstDisc != null) ? firstDisc : discBelow;
            discBelow = (id == VertebraID.LUMBAR_SIX && lastDisc != null) ? lastDisc : new BiologicalDisc();
            ImmutableVertebraView vertebraView =
                    buildVertebraView(id.getI18NString(), id, 100, discAbove, discBelow);
            lumbarVertebrae.add(vertebraView);
        }
        return lumbarVertebrae;
    }

    /**
     * Sacral segments are not chained. Only SACRAL_ONE gets a disc above and only SACRAL_FIVE a
     * disc below; the others get neither. A new disc is made whenever firstDisc or lastDisc is
     * null, so both ends always have a disc.
     */
    static Set<ImmutableVertebraView> buildSacrum(Disc firstDisc, Disc lastDisc)
    {
        Set<ImmutableVertebraView> sacrum = createNewSet();
        List<VertebraID> vertebraIDs = getSacrumVertebraIDs();

        for(VertebraID id : vertebraIDs)
        {
            // Fused type 102 goes to the first segment, 101 to the last, and 103 to those in
            // between.
            int fusedType = 103;
            Disc discAbove = null;
            Disc discBelow = null;
            if (id == VertebraID.SACRAL_ONE)
            {
                fusedType = 102;
                discAbove = (firstDisc != null) ? firstDisc : new BiologicalDisc();
            }
            else if (id == VertebraID.SACRAL_FIVE)
            {
                fusedType = 101;
                discBelow = (lastDisc != null) ? lastDisc : new BiologicalDisc();
            }
            ImmutableVertebraView vertebraView =
                    buildVertebraView(id.getI18NString(), id, fusedType, discAbove, discBelow);
            sacrum.add(vertebraView);
        }
        return sacrum;
    }

    /**
     * Same pattern as the sacrum, except that only COCCYGEAL_ONE gets a disc. COCCYGEAL_FOUR takes
     * fused type 101 and has no disc below.
     */
    static Set<ImmutableVertebraView> buildCoccyx(Disc firstDisc)
    {
        Set<ImmutableVertebraView> coccyx = createNewSet();
        List<VertebraID> vertebraIDs = getCoccyxVertebraIDs();

        for(VertebraID id : vertebraIDs)
        {
            int fusedType = 103;
            Disc discAbove = null;
            Disc discBelow = null;
            if (id == VertebraID.COCCYGEAL_ONE)
            {
                fusedType = 102;
                discAbove = firstDisc != null ? firstDisc : new BiologicalDisc();
            }
            else if (id == VertebraID.COCCYGEAL_FOUR)
            {
                fusedType = 101;
            }
            ImmutableVertebraView vertebraView =
                    buildVertebraView(id.getI18NString(), id, fusedType, discAbove, discBelow);
            coccyx.add(vertebraView);
        }
        return coccyx;
    }

    /**
     * Builds the positions for the requested VertebraID, scaled by a factor
     * chosen from the vertebra's section of the spine.
     * @param vertebraID
     *          The VertebraID for which the Position is desired.
     * @return
     *          A {@code VertebraPosition} which contains the generated points.
     */
    private static VertebraPosition buildPosition(VertebraID vertebraID)
    {
        VertebraPosition position = new BasicVertebraPosition();

        // determine the scale of the object being created
        double scaleFactor;
        // The scale is chosen by the ID's type code. For an unmatched type the default of 0.0
        // cancels every template offset, so all twelve points land on (0, ratio, 0).
        switch (vertebraID.getType())
        {
            case 101:         scaleFactor = CERVICAL_SCALE_FACTOR;           break;
            // Type 102 splits at THORACIC_SIX. IDs that compare below it in body height get the
            // bottom factor; THORACIC_SIX and those above get the top factor.
            case 102:         scaleFactor = vertebraID.compareBodyHeightTo(VertebraID.THORACIC_SIX) < 0 ?
                    THORACIC_BOTTOM_7_SCALE_FACTOR : THORACIC_TOP_6_SCALE_FACTOR; break;
            case 103:         scaleFactor = LUMBAR_SCALE_FACTOR;             break;
            case 104:         scaleFactor = SACRAL_SCALE_FACTOR;             break;
            case 105:         scaleFactor = COCCYGEAL_SCALE_FACTOR;          break;
            default:          scaleFactor = 0.0;                             break;
        }

        // Each call adds four points, keyed 101 to 112 across the three calls. Each call
        // recomputes the same ratios.
        buildAnteriorPoints(vertebraID, position, scaleFactor);
        buildCoronalPoints(vertebraID, position, scaleFactor);
        buildPosteriorPoints(vertebraID, position, scaleFactor);

        return position;
    }

    /**
     * Handles the anterior position of the yz plane for the vertebra being built.
     * @param vertebraID
     *          The VertebraID data object that pairs with the specific Vertebra.
     * @param position
     *          The current representation of the VertebraPosition.
     * @param scaleFactor
     *          The scaleFactor to apply to the vertebra being built.
     */
    private static void buildAnteriorPoints(VertebraID vertebraID, VertebraPosition position, double scaleFactor)
    {
        double x, y, z;
        // These are the offsets added after scaling; only index 1 differs between vertebrae.
        double[] ratio = getPositionForVertebra(vertebraID);

        x = scaleAndPosition(0.0, ratio[0], scaleFactor);
        y = scaleAndPosition(0.0, ratio[1], scaleFactor);
        // All anterior points share z = -0.1 * scale. Posterior points use +0.1 and coronal points
        // use 0, giving three parallel layers. For LUMBAR_ONE, point 106 is x = 0.15*0.18 = 0.027,
        // y = -0.1*0.18 + 0.25 = 0.232, z = -0.018.
        z = scaleAndPosition(-0.1, ratio[2], scaleFactor);
        position.addVertebraPoint(102,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(0.15,  ratio[0], scaleFactor);
        y = scaleAndPosition(-0.1, ratio[1], scaleFactor);
        z = scaleAndPosition(-0.1, ratio[2], scaleFactor);
        position.addVertebraPoint(106,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(0.0,  ratio[0], scaleFactor);
        y = scaleAndPosition(-0.2, ratio[1], scaleFactor);
        z = scaleAndPosition(-0.1, ratio[2], scaleFactor);
        position.addVertebraPoint(110,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(-0.15, ratio[0], scaleFactor);
        y = scaleAndPosition(-0.1,  ratio[1], scaleFactor);
        z = scaleAndPosition(-0.1,  ratio[2], scaleFactor);
        position.addVertebraPoint(105,
                new BodyPoint(x, y, z), vertebraID);
    }

    /**
     * Handles the coronal position of the xy plane for the vertebra being
     * built.
     * @param vertebraID
     *          The VertebraID data object that pairs with the specific
     *          Vertebra.
     * @param position
     *          The current representation of the VertebraPosition.
     * @param scaleFactor
     *          The scaleFactor to apply to the vertebra being built.
     */
    private static void buildCoronalPoints(VertebraID vertebraID, VertebraPosition position, double scaleFactor)
    {
        double x, y, z;
        // The coronal points form a rectangle at z = 0, with x at ±0.15 and y at 0 or -0.2 before
        // scaling.
        double[] ratio = getPositionForVertebra(vertebraID);

        x = scaleAndPosition(-0.15, ratio[0], scaleFactor);
        y = scaleAndPosition(0.0, ratio[1], scaleFactor);
        z = scaleAndPosition(0.0, ratio[2], scaleFactor);
        position.addVertebraPoint(101,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(0.15,  ratio[0], scaleFactor);
        y = scaleAndPosition(0.0, ratio[1], scaleFactor);
        z = scaleAndPosition(0.0, ratio[2], scaleFactor);
        position.addVertebraPoint(103,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(0.15, ratio[0], scaleFactor);
        y = scaleAndPosition(-0.2, ratio[1], scaleFactor);
        z = scaleAndPosition(0.0, ratio[2], scaleFactor);
        position.addVertebraPoint(111,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(-0.15, ratio[0], scaleFactor);
        y = scaleAndPosition(-0.2, ratio[1], scaleFactor);
        z = scaleAndPosition(0.0, ratio[2], scaleFactor);
        position.addVertebraPoint(109,
                new BodyPoint(x, y, z), vertebraID);
    }

    /**
     * Handles the posterior position of the yz plane for the vertebra being built.
     * @param vertebraID
     *          The VertebraID data object that pairs with the specific Vertebra.
     * @param position
     *          The current representation of the VertebraPosition.
     * @param scaleFactor
     *          The scaleFactor to apply to the vertebra being built.
     */
    private static void buildPosteriorPoints(VertebraID vertebraID, VertebraPosition position, double scaleFactor)
    {
        double x, y, z;
        double[] ratio = getPositionForVertebra(vertebraID);

        x = scaleAndPosition(0.0, ratio[0], scaleFactor);
        y = scaleAndPosition(0.0, ratio[1], scaleFactor);
        z = scaleAndPosition(0.1, ratio[2], scaleFactor);
        position.addVertebraPoint(104,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(0.15,  ratio[0], scaleFactor);
        y = scaleAndPosition(-0.1, ratio[1], scaleFactor);
        z = scaleAndPosition(0.1, ratio[2], scaleFactor);
        position.addVertebraPoint(107,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(0.0,  ratio[0], scaleFactor);
        y = scaleAndPosition(-0.2, ratio[1], scaleFactor);
        z = scaleAndPosition(0.1, ratio[2], scaleFactor);
        position.addVertebraPoint(112,
                new BodyPoint(x, y, z), vertebraID);

        x = scaleAndPosition(-0.15, ratio[0], scaleFactor);
        y = scaleAndPosition(-0.1,  ratio[1], scaleFactor);
        z = scaleAndPosition(0.1,  ratio[2], scaleFactor);
        position.addVertebraPoint(108,
                new BodyPoint(x, y, z), vertebraID);
    }

    /**
     * Returns a new {x, y, z} array on each call. x and z are always 0. y falls from 0.858 at
     * CERVICAL_ONE to 0 at SACRAL_ONE. Any ID not listed, including SACRAL_TWO onward and all
     * coccygeal IDs, gets -0.020, so those differ only by scale.
     */
    private static double[] getPositionForVertebra(VertebraID vertebraID)
    {
        double[] ratios = new double[3];
        ratios[0] = 0.0;
        ratios[2] = 0.0;
        if (vertebraID == VertebraID.CERVICAL_ONE)          ratios[1] = 0.858;
        else if (vertebraID == VertebraID.CERVICAL_TWO)     ratios[1] = 0.838;
        else if (vertebraID == VertebraID.CERVICAL_THREE)   ratios[1] = 0.815;
        else if (vertebraID == VertebraID.CERVICAL_FOUR)    ratios[1] = 0.792;
        else if (vertebraID == VertebraID.CERVICAL_FIVE)    ratios[1] = 0.769;
        else if (vertebraID == VertebraID.CERVICAL_SIX)     ratios[1] = 0.746;
        else if (vertebraID == VertebraID.CERVICAL_SEVEN)   ratios[1] = 0.723;
        else if (vertebraID == VertebraID.THORACIC_ONE)     ratios[1] = 0.700;
        else if (vertebraID == VertebraID.THORACIC_TWO)     ratios[1] = 0.670;
        else if (vertebraID == VertebraID.THORACIC_THREE)   ratios[1] = 0.640;
        else if (vertebraID == VertebraID.THORACIC_FOUR)    ratios[1] = 0.610;
        else if (vertebraID == VertebraID.THORACIC_FIVE)    ratios[1] = 0.580;
        else if (vertebraID == VertebraID.THORACIC_SIX)     ratios[1] = 0.548;
        else if (vertebraID == VertebraID.THORACIC_SEVEN)   ratios[1] = 0.507;
        else if (vertebraID == VertebraID.THORACIC_EIGHT)   ratios[1] = 0.468;
        else if (vertebraID == VertebraID.THORACIC_NINE)    ratios[1] = 0.430;
        else if (vertebraID == VertebraID.THORACIC_TEN)     ratios[1] = 0.390;
        else if (vertebraID == VertebraID.THORACIC_ELEVEN)  ratios[1] = 0.345;
        else if (vertebraID == VertebraID.THORACIC_TWELVE)  ratios[1] = 0.300;
        else if (vertebraID == VertebraID.THORACIC_THIRTEEN)ratios[1] = 0.280;
        else if (vertebraID == VertebraID.LUMBAR_ONE)       ratios[1] = 0.250;
        else if (vertebraID == VertebraID.LUMBAR_TWO)       ratios[1] = 0.200;
        else if (vertebraID == VertebraID.LUMBAR_THREE)     ratios[1] = 0.150;
        else if (vertebraID == VertebraID.LUMBAR_FOUR)      ratios[1] = 0.100;
        else if (vertebraID == VertebraID.LUMBAR_FIVE)      ratios[1] = 0.050;
        else if (vertebraID == VertebraID.LUMBAR_SIX)       ratios[1] = 0.025;
        else if (vertebraID == VertebraID.SACRAL_ONE)       ratios[1] = 0.0;
        else                                                ratios[1] = -0.020;

        return ratios;
    }

    /**
     * Intended to return the twist rotation for a Vertebra as a three element
     * double array; not implemented yet.
     * @param vertebraID
     *          The VertebraID that will be positioned.
     * @return Never returns.
     * @throws UnsupportedOperationException always.
     */
    private static double[] getTwistForVertebra(VertebraID vertebraID)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Scales the template offset, then adds the vertebra's position. For example, -0.2 with scale
     * 0.12 and position 0.7 gives -0.024 + 0.7 = 0.676.
     */
    private static double scaleAndPosition(double initialValue, double positionWeight, double scaleFactor)
    {
        return (initialValue * scaleFactor) + positionWeight;
    }

    /**
     * Each section gets its own HashSet, so iterating a section does not follow ID order. Use the
     * ID lists when order matters.
     */
    static Set<ImmutableVertebraView> createNewSet()
    {
        return new HashSet<>();
    }

}
