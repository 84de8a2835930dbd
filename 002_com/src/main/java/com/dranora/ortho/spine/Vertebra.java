/*
 * Mutable vertebra that adds setters for name, vertebra ID, fusion and the discs above and below
 * to ImmutableVertebra, and makes vertebrae archivable. FUSED_NONE to FUSED_BOTH are the fusion
 * codes, 100 to 103, defined for setFused.
 */
package com.dranora.ortho.spine;

import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.archive.DranoRaArchivable;

public interface Vertebra extends ImmutableVertebra, DranoRaArchivable {
    
    static final int FUSED_NONE = 100;
    static final int FUSED_ABOVE = 101;
    static final int FUSED_BELOW = 102;
    static final int FUSED_BOTH = 103;
    
    void setName(String key);
    
    void setVertebraID(VertebraID vertebraID);
    
    void setFused(int type) throws IllegalArgumentException;
    
    void setDiscAbove(Disc disc);
    
    void setDiscBelow(Disc disc);
}
