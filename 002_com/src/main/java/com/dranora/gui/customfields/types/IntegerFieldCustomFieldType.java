/*
 * Builds a one-line text field for an integer custom field, filled with the entry's current value.
 * On each key release it keeps the entry in step with the typed text while enforcing the entry's
 * size limit.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.i18n.OVI18NTextField;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class IntegerFieldCustomFieldType extends CustomFieldType
{
    private static final String KEY = "integer"; //$NON-NLS-1$
    
    public IntegerFieldCustomFieldType()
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
        // Declares the XML element for this type: the listed children in that order, each
        // optional, plus an optional language attribute.
        return "<!ELEMENT integer (position?, label?, postlabel?, min?, max?, default?, tooltip?)>\n" + //$NON-NLS-1$
               "  <!ATTLIST integer xml:lang CDATA #IMPLIED>"; //$NON-NLS-1$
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
                // A size of -1 means no limit. Otherwise text that reaches the size is rejected,
                // so with size 3 and stored "12", typing a third digit restores "12" and beeps.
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
