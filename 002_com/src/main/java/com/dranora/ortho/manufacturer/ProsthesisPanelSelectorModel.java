/*
 * Drives a prosthesis selector for one prosthesis bound to one option entry. It offers the product
 * database items whose type appears in that entry, sorted by type priority, manufacturer name and
 * product key. When an item is chosen, it checks that the current prosthesis fits the entry, loads
 * the new prosthesis, and has the manager given to setSelectorPanel swap it in. The old prosthesis
 * is then detached and disposed. setSelectorPanel must therefore be called before any selection
 * that changes the item.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.templating.ProsthesisSelectorManager;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelectorModel;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProsthesisPanelSelectorModel implements ProsthesisSelectorModel
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");

    /**
     * Manager that performs the swap; it is set through setSelectorPanel and is needed before a
     * selection that changes the item.
     */
    private ProsthesisSelectorManager mProsthesisReselectionNotifier;

    /**
     * Prosthesis currently shown; each successful swap replaces it, and dispose sets it to null.
     */
    private Prosthesis mProsthesis;
    /**
     * Option entry this selector belongs to. It limits the offered types and is attached to each
     * newly loaded prosthesis.
     */
    private ProsthesisOption.Entry mProsthesisEntry;

    public ProsthesisPanelSelectorModel(Prosthesis prosthesis, ProsthesisOption.Entry prosthesisEntry)
    {
        mProsthesis = prosthesis;
        mProsthesisEntry = prosthesisEntry;
    }

    public boolean showProsthesisTypeColumn()
    {
        return false;
    }

    public String getDebugName()
    {
        return "ProsthesisPanel: " + mProsthesisEntry;
    }

    public boolean hasProsthesis()
    {
        return true;
    }

    public String getSelectorTitle()
    {
        return mResBundle.getString("Selector_Title");
    }

    public List<ProsthesisItem> getProsthesisItemList()
    {
        List<ProsthesisItem> list = new ArrayList<ProsthesisItem>();
        List<ProsthesisItem> fullList = ProductDatabase.getProductDB().getProsthesisList();

        // Filter out prosthesis that are not consistent with prosthesisEntry
        for (Iterator<ProsthesisItem> iterator = fullList.iterator(); iterator.hasNext();)
        {
            ProsthesisItem prosthesisItem = iterator.next();
            for (int i=0; i<mProsthesisEntry.getTypes().length; i++)
            {
                ProsthesisType allowedProsthesisTypes = mProsthesisEntry.getTypes()[i];
                if (allowedProsthesisTypes == prosthesisItem.getProsthesisType())
                {
                    list.add(prosthesisItem);
                }
            }
        }

        // Sorts by type priority, then manufacturer name, then product key.
        Collections.sort(list, new ProsthesisTableComparator());

        return list;
    }

    public ProsthesisItem getSelectedProsthesisItem()
    {
        // Read from the current prosthesis, so it follows every swap.
        return mProsthesis.getProsthesisItem();
    }

    public void setSelectorPanel(ProsthesisSelectorManager notifier)
    {
        mProsthesisReselectionNotifier = notifier;
    }

    public void setSelectedProsthesisItem(ProsthesisItem newProsthesisItem)
    {
        // Captured before any change so it can be checked against this selector's entry.
        ProsthesisOption.Entry oldEntry = mProsthesis.getProsthesisOptionEntry();
        ProsthesisOption option = getProsthesisOption();

        // The entry must be allowed by an option built from the current prosthesis, using its own
        // entry or, if it has none, its type. Otherwise the call fails before anything is loaded.
        if (!option.contains(mProsthesisEntry))
        {
            throw new IllegalStateException(mProsthesisEntry + " is an invalid entry for " + option);
        }
        if (!mProsthesis.getProsthesisItem().equals(getSelectedProsthesisItem()))
        {
            throw new IllegalStateException("Triing to remove prosthesis that isn't the Current one");
        }
        // A prosthesis with no entry yet is accepted; one bound to a different entry is refused.
        if (oldEntry != null && oldEntry != mProsthesisEntry)
        {
            throw new IllegalStateException("Triing to swap out a prosthesis that wasn't from the same selection Entry");
        }

        // Choosing the item that is already shown does nothing.
        if(!mProsthesis.getProsthesisItem().equals(newProsthesisItem))
        {
            try
            {
                // first load newProsthesis
                Prosthesis newProsthesis = newProsthesisItem.loadProsthesis();
                // Loading comes first, so a failed load throws before the manager or mProsthesis
                // are touched.
                newProsthesis.setProsthesisOptionEntry(mProsthesisEntry);

                // now swap out the old prosthesis
                Prosthesis oldProsthesis = mProsthesis;
                // The manager receives the old prosthesis while it is still intact; only after
                // that is it detached from the entry and disposed.
                mProsthesisReselectionNotifier.swapProsthesis(newProsthesis, mProsthesis);

                oldProsthesis.setProsthesisOptionEntry(null);
                oldProsthesis.dispose();
                // Updated last, so later calls act on the new prosthesis.
                mProsthesis = newProsthesis;
            }
            catch(TemplateLoadingException ex)
            {
                // A load failure is logged and rethrown as an unchecked exception, with the
                // original as its cause.
                Log.reportException("Prosthesis not loaded correctly, but should have been. ProsthesisItem=" + newProsthesisItem, ex);
                throw new IllegalStateException("ProsthesisPanel.setCurrentProsthesis() " + ex.getMessage(), ex);
            }
        }
    }

    public void dispose()
    {
        // Drops the manager and the prosthesis; the entry reference is kept.
        mProsthesisReselectionNotifier = null;
        mProsthesis = null;
    }

    /**
     * Builds the option used for validation: a single-entry option from the prosthesis's own
     * entry, or, when it has none, one from its type.
     */
    private ProsthesisOption getProsthesisOption()
    {
        ProsthesisOption.Entry entry = mProsthesis.getProsthesisOptionEntry();
        if (entry != null)
            return new SimpleProsthesisOption(new ProsthesisOption.Entry[]{entry});
        else
            return new SimpleProsthesisOption(mProsthesis.getProsthesisType());
    }

    /**
     * Orders items by the priority of their type containers.
     */
    private static class ProsthesisPanelComparator implements Comparator<ProsthesisItem>, Serializable
    {
        private ProsthesisTypeContainer.PriorityComparator PROSTHESISTYPE_COMPARITOR_THEFT = new ProsthesisTypeContainer.PriorityComparator();

        public int compare(ProsthesisItem pi1, ProsthesisItem pi2)
        {
            return PROSTHESISTYPE_COMPARITOR_THEFT.compare(pi1.getProsthesisTypeContainer(), pi2.getProsthesisTypeContainer());
        }
    }

    private static class ProsthesisTableComparator extends ProsthesisPanelComparator
    {
        private ProsthesisTableComparator()
        {
            super();
        }

        @Override
        public int compare(ProsthesisItem pi1, ProsthesisItem pi2)
        {
            // On equal priority it falls back to the localized manufacturer name, then the product
            // key. If reading the manufacturer throws, only the product key decides. For example,
            // with equal priority, manufacturers A and B put A first.
            int compare = super.compare(pi1, pi2);
            if (compare == 0)
            {
                try
                {
                    // compare manufacturer names
                    compare = pi1.getProductItem().getManufacturer().getNameI18N()
                      .compareTo(pi2.getProductItem().getManufacturer().getNameI18N());
                    if (compare == 0)
                    {
                        // compare product keys
                        compare = pi1.getProductKey().compareTo(pi2.getProductKey());
                    }
                }
                catch (Exception e)
                {
                    // compare product keys instead
                    compare = pi1.getProductKey().compareTo(pi2.getProductKey());
                }
            }
            return compare;
        }
    }
}
