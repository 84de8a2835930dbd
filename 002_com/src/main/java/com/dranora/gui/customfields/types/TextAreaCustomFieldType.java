/*
 * Builds a wrapping multi-line text area for a custom field entry, sized by the entry's row count
 * and filled with its current value. A key listener copies the text into the entry on each key
 * release. Once the text reaches the entry's size limit, it puts back the stored value and beeps
 * instead.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.i18n.OVI18NTextArea;
import com.dranora.gui.i18n.OVI18NTextField;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;

public class TextAreaCustomFieldType extends CustomFieldType
{
    public static final String KEY = "textarea"; //$NON-NLS-1$
    
    public TextAreaCustomFieldType()
    {
        super(KEY);
    }
    
    public JComponent getPanelComponent(CustomFieldEntry parent)
    {
        OVI18NTextArea item = new OVI18NTextArea();
        
        // Use the TextField border to get the same look as other controls.
        OVI18NTextField field = new OVI18NTextField();
        item.setBorder(field.getBorder());
        // A one-pixel margin on every side keeps the text off the borrowed border.
        item.setMargin(new Insets(1, 1, 1, 1));
        
        item.setText(parent.getValue());
        item.setRows(parent.getRowCount());
        // Word wrap style only takes effect together with line wrapping, turned on below, and
        // makes lines break at word boundaries.
        item.setWrapStyleWord(true);
        item.setLineWrap(true);
        item.addKeyListener(new StringFieldKeyAdapter(parent));
        
        return item;
    }
    
    public String getDTDElement()
    {
        return "<!ELEMENT textarea (position?, label?, row?, default?, tooltip?)>\n" + //$NON-NLS-1$
               "  <!ATTLIST textarea xml:lang CDATA #IMPLIED>";  //$NON-NLS-1$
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
            if(e.getSource() instanceof OVI18NTextArea)
            {
                OVI18NTextArea area = (OVI18NTextArea)e.getSource();  
                int maxSize = mParent.getSize();
                // With size 10, text of ten characters already counts as too long, so the area
                // reverts to the last stored value. A size of -1 disables the check.
                if (maxSize != -1 && area.getText().length() >= maxSize)
                {
                    area.setText(mParent.getValue());
                    Toolkit.getDefaultToolkit().beep();
                }
                else
                {
                    mParent.setValue(area.getText());
                }
            }
        }
    }
}
