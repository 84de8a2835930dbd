package com.dranora.ortho.trauma.plates.dcs;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.ScrewType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.ProsthesisPanel;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.report.ReportItem;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectionResultType;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.holes.ProsthesisHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.plates.PlateProsthesis;
import com.dranora.ortho.trauma.plates.PlateProsthesisPanel;
import com.dranora.ortho.trauma.screws.ScrewSpec;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * This class represents a DCS or DHS plate. This is an abstract class; manufacturer-specific properties are represented in its
 * subclasses.
 */
public abstract class DCSProsthesis
        extends PlateProsthesis {

    private static final OVResourceBundle mResBundle =
            OVResourceBundle.getBundle("com.dranora.ortho.trauma.plates.ResBundle");

    /**
     * Constructs a new prosthesis with the given parameters.
     *
     * @param mfr     the manufacturer
     * @param product the product
     */
    public DCSProsthesis(Manufacturer mfr, Product product) {
        super(mfr, product);
    }

    /**
     * Restores me from a persistent store.
     */
    public DCSProsthesis() {
    }

    /**
     * Returns the inherited report items with screw rows appended. Rows are added only for holes
     * that appear in the currently selected image records and that carry a DHS screw or a helical
     * blade.
     */
    @Override
    protected Vector<ReportItem> getExtraReportItems() {
        Vector<ReportItem> extrasReportItems = super.getExtraReportItems();

        /*
         * Identify the prosthesis holes that match the currently selected image series. We do this by seeing which template holes
         * in these series map to prosthesis holes.
         */
        Set<ProsthesisHole> prosthesisHolesInCurrentRecord = new HashSet<>();
        TemplateSelections templateSelections = getProcedureData().getTemplateSelections();
        TemplateSelection ts = templateSelections.getRecordSelector().selectRecord(this, 1002);
        // Only a valid selection that did not use the DEFAULT selector fills the set. Otherwise
        // the set stays empty, and no screw rows are added at all.
        if ((ts.getResultType() == SelectionResultType.VALID) && (!ts.getSelectionCriteraUsed().contains(SelectorType.DEFAULT))) {
            // Holes from the sagittal and transverse records go into one set, so a hole in both
            // views is counted once. A record that is not a TraumaDBRecord, or is null, adds
            // nothing.
            TemplateDBRecord sagittalRecord = ts.getSelectedRecord(BodyAxis.SAGITTAL);
            if (sagittalRecord instanceof TraumaDBRecord) {
                Iterator templateHolesInRecordIterator = ((TraumaDBRecord) sagittalRecord).getHoles().iterator();
                while (templateHolesInRecordIterator.hasNext()) {
                    TemplateHole tHole = (TemplateHole) templateHolesInRecordIterator.next();
                    prosthesisHolesInCurrentRecord.add(tHole.getProsthesisHole());
                }
            }
            TemplateDBRecord transverseRecord = ts.getSelectedRecord(BodyAxis.TRANSVERSE);
            if (transverseRecord instanceof TraumaDBRecord) {
                Iterator templateHolesInRecordIterator = ((TraumaDBRecord) transverseRecord).getHoles().iterator();
                while (templateHolesInRecordIterator.hasNext()) {
                    TemplateHole tHole = (TemplateHole) templateHolesInRecordIterator.next();
                    prosthesisHolesInCurrentRecord.add(tHole.getProsthesisHole());
                }
            }
        }

        /*
         * Add info about each referenced prosthesis hole where the current template has a screw.
         */
        Iterator holeItt = getHoles();
        while (holeItt.hasNext()) {
            // Is the hole in the current image series?
            ProsthesisHole pHole = (ProsthesisHole) holeItt.next();
            // A hole that is missing from the selected records is skipped, even if the template
            // has a screw in it.
            if (prosthesisHolesInCurrentRecord.contains(pHole)) {
                // Get screw length and thread diameter and record as extra report items
                ScrewSpec screw = getScrew(pHole);
                String length = NumberParser.asString(screw.getLength());
                String diameter = NumberParser.asString(screw.getDiameter());

                // A DHS screw reports both its length and its thread diameter. A helical blade
                // reports only its length. Any other screw type adds no row.
                if (screw.getType() == ScrewType.DHS) {
                    extrasReportItems.add(new ReportItem(mResBundle.getString("DCS_Length"), length));
                    extrasReportItems.add(new ReportItem(mResBundle.getString("DCS_Thread"), diameter));
                }
                else if (screw.getType() == ScrewType.DHS_HELICAL_BLADE) {
                    extrasReportItems.add(new ReportItem(mResBundle.getString("Helical_Blade_Length"), length));
                }
            }
        }

        return extrasReportItems;
    }

    @Override
    public ProsthesisPanel makeProsthesisPanel(TemplatingView view, boolean enableLists, String prosthesisText) {
        return new PlateProsthesisPanel(this, view, enableLists, prosthesisText);
    }

    /**
     * @see com.dranora.ortho.manufacturer.Prosthesis#makeTemplate(TemplatingView, String)
     */
    @Override
    protected ProsthesisTemplate makeTemplate(TemplatingView view, String assemblyName) {
        // Only the "Plate" assembly is supported, and any other name throws. A null name fails in
        // equals with a NullPointerException.
        if (assemblyName.equals("Plate")) {
            return new DCSTemplate(view, assemblyName, this);
        }
        else {
            throw new IllegalArgumentException("DCSProsthesis.makeNewTemplate() got unknown assembly name <" + assemblyName
                    + ">");
        }
    }

}
