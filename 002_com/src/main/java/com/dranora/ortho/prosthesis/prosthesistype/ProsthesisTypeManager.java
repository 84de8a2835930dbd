/*
 * Keeps one shared registry of prosthesis type containers: a fixed set of known types, built on
 * first use, plus unknown types registered as callers ask for them. Both static entry points go
 * through getManager, which builds the registry lazily under the class lock. They then call
 * synchronized instance methods that scan a TreeSet ordered by ProsthesisTypeContainerComparator.
 * That comparator also defines when two containers count as the same. Known containers are matched
 * by type alone, unknown ones by their key, so each type or unknown name appears at most once.
 */
package com.dranora.ortho.prosthesis.prosthesistype;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public final class ProsthesisTypeManager {

    /**
     * One comparator instance serves the live set, the set of known types built at start-up and
     * the match loop in generateProsthesisTypeContainer, so all three agree on which containers
     * are equal.
     */
    private static final ProsthesisTypeContainerComparator COMPARATOR = new ProsthesisTypeContainerComparator();

    /**
     * Created lazily and only read or written inside the static synchronized getManager.
     */
    private static ProsthesisTypeManager mSingletonProsthesisTypeManager;

    /**
     * Ordered and de-duplicated by COMPARATOR, so iteration runs in ProsthesisType order, with
     * unknown containers ordered among themselves by key.
     */
    private final Set<ProsthesisTypeContainer> mProsthesisTypeContainers = new TreeSet<ProsthesisTypeContainer>(COMPARATOR);


    /**
     * Private, so getManager is the only place an instance is created.
     */
    private ProsthesisTypeManager() {
        super();
    }


    /**
     * Returns the known container for the params' key when one exists, otherwise a shared unknown
     * container for the params' name, registering it on first request.
     */
    public static ProsthesisTypeContainer generateContainer(final ProsthesisTypeContainerParams params) {
        return getManager().generateProsthesisTypeContainer(params);
    }


    /**
     * Throws IllegalArgumentException for null, NOT_SET or any type with no registered container,
     * so callers must pass a registered type.
     */
    public static ProsthesisTypeContainer getContainer(final ProsthesisType prosthesisType) {
        return getManager().getProsthesisTypeContainer(prosthesisType);
    }


    /**
     * Locks on the class, so only one registry is built even when several threads make the first
     * call at once. The known containers are added before the instance is returned, so no caller
     * sees an empty registry.
     */
    private static synchronized ProsthesisTypeManager getManager() {

        if (mSingletonProsthesisTypeManager == null) {

            mSingletonProsthesisTypeManager = new ProsthesisTypeManager();

            // This set already uses COMPARATOR, so duplicates collapse here and the addContainer
            // calls below never hit their IllegalStateException.
            final Set<ProsthesisTypeContainer> knownPTs = getKnownProsthesisTypes();
            for(final ProsthesisTypeContainer ptc : knownPTs) {
                mSingletonProsthesisTypeManager.addContainer(ptc);
            }
        }

        return mSingletonProsthesisTypeManager;
    }


    /**
     * Callers must check for a comparator-equal element first; a false result from add means that
     * check was skipped, and the container is not stored.
     */
    private void addContainer(final ProsthesisTypeContainer ptc) {

        boolean wasNew = mProsthesisTypeContainers.add(ptc);
        if (wasNew == false) {
            throw new IllegalStateException("Just added a new ProsthesisTypeContainer, that should have been unique but wasnt: " + ptc);
        }
    }


    /**
     * Synchronized on the instance, so this scan cannot overlap an insert from
     * generateProsthesisTypeContainer.
     */
    private synchronized ProsthesisTypeContainer getProsthesisTypeContainer(final ProsthesisType prosthesisType) {

        // Rejects null and NOT_SET before the scan.
        if (prosthesisType == null || prosthesisType == ProsthesisType.NOT_SET) {
            throw new IllegalArgumentException("Illegal ProsthesisType: " + prosthesisType);
        }

        ProsthesisTypeContainer ptc;
        // A linear scan by identity of the type, returning the first hit in the set's order.
        Iterator<ProsthesisTypeContainer> i = mProsthesisTypeContainers.iterator();
        while (i.hasNext()) {

            ptc = i.next();
            if (ptc.getProsthesisType() == prosthesisType) {
                return ptc;
            }
        }

        // Reached when no registered container has this type.
        throw new IllegalArgumentException("Illegal ProsthesisType: " + prosthesisType);
    }


    private synchronized ProsthesisTypeContainer generateProsthesisTypeContainer(final ProsthesisTypeContainerParams params) {

        ProsthesisTypeContainer returnContainer = null;

        // if the ProsthesisType is a known ProsthesisType, attempt to return the existing Container object
        final String key = params.getProsthesisTypeKey();
        final ProsthesisType prosthesisType = ProsthesisType.getProsthesisTypeFromProsthesisName(key);
        if (prosthesisType != ProsthesisType.NOT_SET) {

            // Any exception from the lookup, including the IllegalArgumentException for an
            // unregistered type, leaves returnContainer null, so the unknown-container path below
            // handles it.
            try {
                returnContainer = getProsthesisTypeContainer(prosthesisType);
            } catch(final Exception ex) {
                // do nothing
            }
        }

        // if we did not find a matching known container, then attempt to return an existing container that matches
        if (returnContainer == null) {

            // Only the name goes into the key of an unknown container; the tooltip is kept just
            // for display.
            final String name = params.getProsthesisTypeI18NName();
            final String tooltip = params.getProsthesisTypeI18NToolTip();

            // Built first so it can be compared with the registered containers; it is discarded if
            // a match exists.
            final ProsthesisTypeContainer newContainer = new UnknownProsthesisTypeContainer(name, tooltip);
            ProsthesisTypeContainer previousContainer = null;

            ProsthesisTypeContainer ptc;
            // Because newContainer's type is UNKNOWN, COMPARATOR matches only UNKNOWN containers
            // with an equal key. For example, two calls with name "X" but different tooltips both
            // return the first call's container, which keeps the first tooltip.
            Iterator<ProsthesisTypeContainer> i = mProsthesisTypeContainers.iterator();
            while (i.hasNext()) {

                ptc = i.next();
                if (COMPARATOR.equals(ptc, newContainer)) {
                    previousContainer = ptc;
                    break;
                }
            }

            // Returning the existing instance means callers that ask by the same name share one
            // object.
            if (previousContainer != null) {
                returnContainer = previousContainer;
            } else {

                // The scan just found no equal element, so addContainer's add succeeds here.
                returnContainer = newContainer;

                // if we did not find a matching container then add the new container to the set
                addContainer(newContainer);
            }
        }

        return returnContainer;
    }


    /**
     * Maps each known type to its help context. Several types share a section, for example every
     * plate and peri plate type uses PLATE and every nail and arthrodesis type uses NAIL. A second
     * container with an already present type would be silently dropped by this TreeSet.
     */
    private static Set<ProsthesisTypeContainer> getKnownProsthesisTypes() {

        // Initialize the Set of ProsthesisTypes
        final Set<ProsthesisTypeContainer> knownProsthesisTypeContainers = new TreeSet<ProsthesisTypeContainer>(COMPARATOR);

        // All help contexts here come from the TEMPLATING_PROSTHESIS category and differ only by
        // section.
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.HIP_STEM, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.STEM)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.FEMORAL_NECK, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.FEMORAL_NECK)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.HIP_SHELL, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.SHELL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.FEM_HEAD_RESURF, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.FEM_RESURF)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.PARTIAL_KNEE, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.UNIKNEE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TOTAL_KNEE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.KNEE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.HUMERAL_HEAD, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.HUMERAL_HEAD)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.GLENOID, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.SHOULDER)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.HUMERAL_STEM, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.HUMERAL_STEM)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TOT_ELBOW, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.TOTAL_ELBOW)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TOT_ANKLE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.TOTAL_ANKLE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TOT_WRIST,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.TOTAL_WRIST)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TOT_FINGER,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.TOTAL_FINGER)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TOT_TOE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.TOTAL_TOE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.RSF_ELBOW, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.RESURFACE_ELBOW)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.DHS,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.DHSPLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TUBULAR_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.SMALL_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.LARGE_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.ADULT_OSTEOTOMY,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.OSTPLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.CHILD_OSTEOTOMY,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.OSTPLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.INFANT_OSTEOTOMY,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.OSTPLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.PROX_LOWERLEG_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.DIST_LOWERLEG_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.PROX_FEMORAL_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.DIST_FEMORAL_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.PROX_HUMERAL_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.DIST_HUMERAL_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.PROX_LOWERARM_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.DIST_LOWERARM_PERI_PLATE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.SCREWSET,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.SCREW)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.HEMI_HIP_ARTHROPLASTY, Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.HEMI_HIP)));

        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.FEMORAL_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.HUMERAL_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.LOWER_LEG_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.LOWER_ARM_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.RETRO_FEMORAL_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.RETRO_HUMERAL_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.RETRO_LOWER_LEG_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.RETRO_LOWER_ARM_NAIL,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.ANKLE_ARTHRODESIS,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.KNEE_ARTHRODESIS,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.ELBOW_ARTHRODESIS,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.WRIST_ARTHRODESIS,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.NAIL)));

        // TPLO Plate
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.TPLO_KNEE_PLATE_VET,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.PLATE)));

        // MISC_SPINE uses SPINE_UNKNOWN; the other misc types here use UNKNOWN.
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.MISC_DEFORMITY,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.UNKNOWN)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.MISC_ELECTIVE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.UNKNOWN)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.MISC_TRAUMA,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.UNKNOWN)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.MISC_SPINE,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.SPINE_UNKNOWN)));
        knownProsthesisTypeContainers.add(new KnownProsthesisTypeContainer(ProsthesisType.MISC_HIP,Help.getContextInstance(HelpContextCategoryID.TEMPLATING_PROSTHESIS, HelpContextSectionID.UNKNOWN)));

        // The caller copies these into the live set, so this temporary set is not kept.
        return knownProsthesisTypeContainers;
    }


    /**
     * Defines both the order and the identity of containers. The type decides first, and the key
     * decides only between two UNKNOWN containers.
     */
    private static class ProsthesisTypeContainerComparator implements Comparator<ProsthesisTypeContainer>, Serializable {

        /**
         * An overload taking two containers, not Object.equals. It treats a zero result from
         * compare as a match.
         */
        public boolean equals(final ProsthesisTypeContainer ptc1, final ProsthesisTypeContainer ptc2) {
            return compare(ptc1, ptc2) == 0;
        }


        /**
         * Works through the cases in turn. HIP_STEM against HIP_STEM gives 0 whatever the keys
         * are. UNKNOWN with key "Alpha" against UNKNOWN with key "Beta" gives a negative result
         * from the String comparison. Two different types are ordered by ProsthesisType's own
         * compareTo.
         */
        public int compare(final ProsthesisTypeContainer ptc1, final ProsthesisTypeContainer ptc2) {

            if (ptc1.getProsthesisType() == ptc2.getProsthesisType()) {

                // Only UNKNOWN containers read their keys, so a null key fails only when compared
                // with another UNKNOWN container.
                if (ptc1.getProsthesisType() == ProsthesisType.UNKNOWN) {
                    return ptc1.getKey().compareTo(ptc2.getKey());
                } else {
                    return 0;
                }
            }

            // Reached only when the types differ, so a nonzero result is returned.
            return ptc1.getProsthesisType().compareTo(ptc2.getProsthesisType());
        }
    }
}
