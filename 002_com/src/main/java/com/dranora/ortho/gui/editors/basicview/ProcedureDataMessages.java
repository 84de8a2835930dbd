package com.dranora.ortho.gui.editors.basicview;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Vector;

/**
 * A set of messages about a given display element.
 * 
 */
public class ProcedureDataMessages
{
    /**
     * A single shared instance. The class is mutable, so any message added to BLANK is seen
     * wherever BLANK is used.
     */
    public static final ProcedureDataMessages BLANK = new ProcedureDataMessages ("BLANK");
    /**
     * getMessages hands out this same Vector, so changes a caller makes to it change this set
     * directly.
     */
    private final Vector<MessageData> mMessages = new Vector<MessageData> ();
    private final String mID;

//-----------------------------------------------------------------------------------------------
    
    public ProcedureDataMessages (String id)
    { mID = id; }
    
//-----------------------------------------------------------------------------------------------
    
    /**
     * Retrieve the ID of this item against which messages are to be displayed.
     * 
     * @return      the id of this item
     */
    public String getID ()
    { return (mID); }

//-----------------------------------------------------------------------------------------------
    
    /**
     * Add a message with a given label and value.
     *  
     * @param    id        message label
     * @param    message   message value
     */
    public void addMessage (String id, String message)
    { mMessages.add (new MessageData (id, message)); }

//-----------------------------------------------------------------------------------------------
    
    /**
     * Add a message with a given label and an empty value.
     *  
     * @param    id        message label
     */
    public void addMessage (String id)
    { mMessages.add (new MessageData (id)); }

//-----------------------------------------------------------------------------------------------
    
    /**
     * Clear all messages.
     */
    public void clearMessages ()
    { mMessages.clear(); }
            
//-----------------------------------------------------------------------------------------------
    
    /**
     * Return the set of message data for this item.
     * 
     * @return      message data set
     */
    public Vector<MessageData> getMessages ()
    { return (mMessages); }

//-----------------------------------------------------------------------------------------------
    
    /**
     * Message data.
     * 
     */
    public static class MessageData
    {
        private final String mLabel;
        private final String mValue;
        
        /**
         * Create a message data instance for a given label with an empty value.
         * 
         * @param    label    message label or title
         */
        public MessageData (String label)
        {
            mLabel = label;
            // The value is an empty string rather than null, so getValue never returns null for a
            // label-only message.
            mValue = "";
        }
    
        /**
         * Create a message data instance for a given label/value pair suitable for display when
         * required.
         * 
         * @param    label    message label or title
         * @param    value    message value or description
         */
        public MessageData (String label, String value)
        {
            mLabel = label;
            mValue = value;
        }
    
        /**
         * Retrieve the label for this message.
         * 
         * @return            message label
         */
        public String getLabel ()
        { return (mLabel);}
    
        /**
         * Retrieve the value or description for this message.
         * 
         * @return            message value
         */
        public String getValue ()
        { return (mValue);}
    }
    
//-----------------------------------------------------------------------------------------------
    
    /**
     * Comparator ordering message sets by their ID.
     * 
     */
    public static class PanelComparator implements Comparator<ProcedureDataMessages>, Serializable
    {
        /**
         * Plain String ordering, which is case-sensitive ("B" sorts before "a"). A null ID throws
         * NullPointerException. The comparator is Serializable so it can sit inside serialized
         * sorted collections.
         */
        public int compare (ProcedureDataMessages item1, ProcedureDataMessages item2)
        { return (item1.getID().compareTo (item2.getID())); }
    }
}
