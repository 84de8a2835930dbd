/*
 * Adapts an ICTag to the Tag interface used by the connectivity tree. The name is read straight
 * from the wrapped tag, and the value representation is translated case by case into the
 * MTLValueRepresentation constant of the same name, with UN for anything unmatched. The wrapped
 * tag is kept and handed back unchanged by getICTag.
 */
package com.dranora.ortho.gui.connectivity.panels.results.tree;

import com.pellarix.common.image.tag.ICTag;
import com.pellarix.datatag.tag.MTLValueRepresentation;
import com.pellarix.datatag.tag.Tag;

/**
 * Tags that represent an connectivity object tag. A tag consists of a 
 * description, a type.
 */
public class ConnectivityTag implements Tag
{

    /**
     * The wrapped tag, set once in the constructor; every getter reads through it.
     */
    private ICTag mICTag;
    
    /**
     * getName and getValueRepresentation both dereference this tag, so it must not be null.
     */
    public ConnectivityTag(ICTag tag)
    {
        mICTag = tag;
    }
    
    public String getName()
    {
        return mICTag.getName();
    }

    /**
     * Example: a wrapped tag with representation DA yields MTLValueRepresentation.DA, which
     * ConnectivityTreeHeader checks to give the column a date range renderer instead of a string
     * renderer.
     */
    public MTLValueRepresentation getValueRepresentation()
    {
        MTLValueRepresentation returnTag = null;
        // Switching on an enum needs a non-null value; a null representation throws
        // NullPointerException before any case runs.
        switch (mICTag.getValueRepresentation())
        {
            case AE:
                returnTag = MTLValueRepresentation.AE;
                break;
            case AT:
                returnTag = MTLValueRepresentation.AT;
                break;
            case AS:
                returnTag = MTLValueRepresentation.AS;
                break;
            case CS:
                returnTag = MTLValueRepresentation.CS;
                break;
            case DA:
                returnTag = MTLValueRepresentation.DA;
                break;
            case DS:
                returnTag = MTLValueRepresentation.DS;
                break;
            case DT:
                returnTag = MTLValueRepresentation.DT;
                break;
            case FD:
                returnTag = MTLValueRepresentation.FD;
                break;
            case FL:
                returnTag = MTLValueRepresentation.FL;
                break;
            case IS:
                returnTag = MTLValueRepresentation.IS;
                break;
            case LO:
                returnTag = MTLValueRepresentation.LO;
                break;
            case LT:
                returnTag = MTLValueRepresentation.LT;
                break;
            case OB:
                returnTag = MTLValueRepresentation.OB;
                break;
            case OF:
                returnTag = MTLValueRepresentation.OF;
                break;
            case OW:
                returnTag = MTLValueRepresentation.OW;
                break;
            case OX:
                returnTag = MTLValueRepresentation.OX;
                break;
            case PN:
                returnTag = MTLValueRepresentation.PN;
                break;
            case SH:
                returnTag = MTLValueRepresentation.SH;
                break;
            case SL:
                returnTag = MTLValueRepresentation.SL;
                break;
            case SQ:
                returnTag = MTLValueRepresentation.SQ;
                break;
            case SS:
                returnTag = MTLValueRepresentation.SS;
                break;
            case ST:
                returnTag = MTLValueRepresentation.ST;
                break;
            case TM:
                returnTag = MTLValueRepresentation.TM;
                break;
            case UI:
                returnTag = MTLValueRepresentation.UI;
                break;
            case UL:
                returnTag = MTLValueRepresentation.UL;
                break;
            case US:
                returnTag = MTLValueRepresentation.US;
                break;
            case UT:
                returnTag = MTLValueRepresentation.UT;      
                break;
            // Any representation without a case above becomes UN rather than staying null.
            default:
                returnTag = MTLValueRepresentation.UN;
                
        }
        return returnTag;
    }
    
    /**
     * Returns the wrapped tag itself as a Tag, so callers can reach its own representation rather
     * than the translated one.
     */
    public Tag getICTag()
    {
        return mICTag;
    }

}
