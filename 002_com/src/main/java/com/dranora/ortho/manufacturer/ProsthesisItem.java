package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;

import javax.swing.Icon;

/**
 * ProsthesisItem represents the information about a Prosthesis required
 * to present the list of available prosthesis items. Since this information
 * is always presented as a list, it is kept stripped down until the full
 * prosthesis is needed.
 */
public class ProsthesisItem
        implements Cloneable, MTLDisposable {

    /**
     * The header describes the prosthesis.
     */
    private ProsthesisHeader mHeader = null;

    /**
     * The parent of this prosthesis.
     */
    private ProductItem mParentItem = null;

    /**
     * Constructor
     *
     * @param header the header.
     */
    public ProsthesisItem(ProsthesisHeader header) {
        // The header must be non-null for the key, type, banner and planning getters.
        mHeader = header;
    }

    /**
     * Constructor
     *
     * @param header the header.
     * @param productItem the parent ProductItem.
     */
    public ProsthesisItem(ProsthesisHeader header, ProductItem productItem) {
        mHeader = header;
        setProductItem(productItem);
    }

    /**
     * set the ProductItem parent.
     */
    public void setProductItem(ProductItem productItem) {
        mParentItem = productItem;
    }

    /**
     * get the parent ProductItem object.
     */
    public ProductItem getProductItem() {
        return mParentItem;
    }

    /**
     * Two ProsthesisItem are the same if they have the same product key,
     * ignoring case. A Prosthesis matches if its product has that key.
     *
     * @param obj the object to be compared
     * @return <code>true</code> if the argument is a <code>ProsthesisItem</code>
     * or <code>Prosthesis</code> with the same product key as this object;
     * <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof ProsthesisItem) {
            // Keys are compared ignoring case, and both sides need a non-null key. hashCode always
            // throws, so items cannot go in hash-based collections.
            equals = getProductKey().equalsIgnoreCase(((ProsthesisItem) obj).getProductKey());
        } else if (obj instanceof Prosthesis) {
            equals = getProductKey().equalsIgnoreCase(((Prosthesis) obj).getProduct().getKey());
        }
        return equals;
    }

    /**
     * A hashcode is not supported
     */
    public int hashCode() {
        throw new UnsupportedOperationException(
                "ProsthesisItems do not support hash codes");
    }

    /**
     * Get product name - same as key.
     */
    public String getProductName() {
        return getProductKey();
    }

    /**
     * Get product key.
     */
    public String getProductKey() {
        return mHeader.getProductKey();
    }

    /**
     * Get prosthesis type.
     */
    public ProsthesisType getProsthesisType() {
        return getProsthesisTypeContainer().getProsthesisType();
    }

    /**
     * Get prosthesis type container.
     */
    public ProsthesisTypeContainer getProsthesisTypeContainer() {
        return mHeader.getProsthesisTypeContainer();
    }

    /**
     * Clones this prosthesis item (shallow clone).
     *
     * @return a cloned ProsthesisItem, or null if cloning fails.
     */
    public Object clone() {
        try {
            // Shallow: the clone shares the header and parent. Disposing either copy disposes the
            // shared header.
            return (ProsthesisItem) super.clone();
        } catch (CloneNotSupportedException e) {
            Log.reportException("ProsthesisItem.clone() got CloneNotSupportedException", e);
        }
        return null;
    }

    /**
     * Loads the prosthesis described by this item from the parent product.
     */
    public Prosthesis loadProsthesis()
            throws ProductLoadingException, LibraryLoadingException,
            UnsupportedTemplateException, ProsthesisLoadingException {
        // Throws ProsthesisLoadingException unless a parent is set and the product's list has a
        // prosthesis of the header's type. That exception carries the parent's resource, or null
        // when there is no parent. The first match of that type is used and linked back to this
        // item.
        Prosthesis prosthesis = null;
        if (mParentItem != null) {
            // prosthesis from header
            if (mHeader != null) {
                ProsthesisList list = mParentItem.getProduct().getProsthesisList();
                prosthesis = list.findFirst(mHeader.getProsthesisTypeContainer().getProsthesisType());
                if (prosthesis != null) {
                    prosthesis.setProsthesisItem(this); // self reference
                    prosthesis.getProperties(); // force properties for later
                }
            }// if loading prosthesis
            if (prosthesis == null) {
                throw new ProsthesisLoadingException(mParentItem.getOVTRemoteResource(),
                        "Prosthesis not setup correctly and is null");
            }
        }
        if (prosthesis == null) {
            throw new ProsthesisLoadingException(null,
                    "ProductItem not setup correctly and is null [" + toString() + "]");
        }
        return prosthesis;
    }

    public String inspectData(String clauseStart) {
        StringBuffer local = new StringBuffer(clauseStart);
        if (mParentItem != null) {
            local.append("mfr=");
            try {
                // If the manufacturer cannot be loaded, "mfr=" is left with no value.
                local.append(mParentItem.getManufacturer().toString());
            } catch (TemplateLoadingException e) {
                // manufacturer unavailable, so leave it out
            }
            local.append(", prod=");
            local.append(getProductKey());
            local.append(", pros=");
            local.append(getProsthesisType());
        }
        // clauseStart encloses the text on both sides. For example, "|" gives "|mfr=M, prod=K,
        // pros=T|", and with no parent just "||".
        local.append(clauseStart);
        return local.toString();
    }

    /**
     * Method to obtain this items header.
     *
     * @return The header.
     */
    public ProsthesisHeader getProsthesisHeader() {
        return mHeader;
    }

    /**
     * Method to obtain this prosthesis banner from the header.
     *
     * @return The banner.
     */
    public Icon getProsthesisBanner() {
        return mHeader.getProsthesisBanner();
    }

    /**
     * Method to return the prosthesis planning indicator. This is a
     * flag in the cached header that says whether planning is appropriate for
     * the prosthesis.
     *
     * @return The planning indicator (TRUE = appropriate).
     */
    public boolean isPlanningAppropriate() {
        return mHeader.isPlanningAppropriate();
    }

    /**
     * Returns a string representing the resource that this <code>ProsthesisItem</code>
     * represents.
     *
     * @return a <code>String</code> representing the remote resource.
     */
    public String toString() {
        // The format is "resource=R, product=K, prosthesis=T". The resource part is left out when
        // there is no parent or it has no resource.
        StringBuffer messageSB = new StringBuffer();
        if (mParentItem != null) {
            if (mParentItem.getOVTRemoteResource() != null) {
                messageSB.append("resource=");
                messageSB.append(mParentItem.getOVTRemoteResource());
            }
        }
        String productKey = getProductKey();
        if (messageSB.length() > 0) {
            messageSB.append(", ");
        }
        messageSB.append("product=");
        messageSB.append(productKey);
        if (messageSB.length() > 0) {
            messageSB.append(", ");
        }
        messageSB.append("prosthesis=");
        messageSB.append(getProsthesisType());
        return messageSB.toString();
    }

    /**
     * Proscribes a ProsthesisItem that fails to load.
     */
    public void disableDueToFailure() {
        // The item leaves its parent before disposal. Its header is disposed too, which also
        // affects any clone sharing it.
        if (mParentItem != null) {
            mParentItem.removeFailingProsthesisItem(this);
        }
        dispose();
    }

    //////////// INTERFACE MTLDisposable ////////////////////////////
    //////////////////////////////////////////////////////////////

    /**
     * Dispose the local resources.
     */
    public void dispose() {
        mParentItem = null;
        // The null check lets dispose be called more than once.
        if (mHeader != null) {
            mHeader.dispose();
            mHeader = null;
        }
    }

}
