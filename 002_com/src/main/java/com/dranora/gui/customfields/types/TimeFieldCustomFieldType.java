/*
 * Builds a one-line text field for a time custom field, filled with the entry's current value. It
 * copies typed text into the entry on every key release unless the entry's size limit is reached.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.i18n.OVI18NTextField;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TimeFieldCustomFieldType extends CustomFieldType
{
    private static final String KEY = "time"; //$NON-NLS-1$
    
    public TimeFieldCustomFieldType()
    {
        super(KEY);
    }
    
    public JComponent getPanelComponent(CustomFieldEntry parent)
    {
        OVI18NTextField item = new OVI18NTextField(parent.getValue());
        item.addKeyListener(new StringFieldKeyAdapter(parent));
        
        return item;
    }
    
    public String getDTDElement()
    {
        // Unlike the other field types, the time element declares no default child.
        return "<!ELEMENT time (position?, label?, postlabel?, tooltip?)>\n" + //$NON-NLS-1$
               "  <!ATTLIST time xml:lang CDATA #IMPLIED>"; //$NON-NLS-1$
    }
    
    private static class StringFieldKeyAdapter extends KeyAdapter
    {
        private CustomFieldEntry mParent;
        
        public StringFieldKeyAdapter(CustomFieldEntry parent)
        {
            mParent = parent;
        }
        
        public void keyReleased(KeyEvent e)
        {
            if(e.getSource() instanceof JTextField)
            {
                JTextField field = (JTextField)e.getSource();  
                int maxSize = mParent.getSize();
                // A size of -1 skips the check. With size 5, reaching five characters restores the
                // stored value and beeps instead of storing the text, so at most four characters
                // are kept.
                if (maxSize != -1 && field.getText().length() >= maxSize)
                {
                    field.setText(mParent.getValue());
                    Toolkit.getDefaultToolkit().beep();
                }
                else
                {
                    mParent.setValue(field.getText());
                }
            }
        }
    }
}
