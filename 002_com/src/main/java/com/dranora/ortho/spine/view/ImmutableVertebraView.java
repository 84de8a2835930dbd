package com.dranora.ortho.spine.view;

import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;
import com.dranora.ortho.spine.ImmutableVertebra;

/**
 * A read-only view of one vertebra within its parent SpineView. The position it exposes may lack
 * some points.
 */
public interface ImmutableVertebraView 
extends ItemPropertiesContainer
{
    /**
     * @return reference to the immutable Vertebra component.
     */
    public ImmutableVertebra getVertebra();
    
    /**
     * @return the parent {@code SpineView}.
     */
    public SpineView getSpineView();
    
    
    /**
     * The Vertebra will map each Vertebra point with its location on the Vertebra.
     * <p>Note that the {@code VertebraPosition} may be incomplete, ie one or more 
     * of the VertebraPoints may not be known.</p>
     * @return the {@code VertebraPosition}
     */
    public VertebraPosition getVertebraPosition();
}
