/*
 * Builds a single check box for a custom field entry whose first listed value is both the label
 * and the value stored when checked, and whose optional second listed value is stored when
 * unchecked. The box starts checked when the entry's current value equals the first value ignoring
 * case, and a listener writes the entry's value back on each click.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.i18n.OVI18NCheckBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class CheckBoxCustomFieldType extends CustomFieldType
{
    public static final String KEY = "checkbox";
    
    public CheckBoxCustomFieldType()
    {
        super(KEY);
    }
    
    public JComponent getPanelComponent(CustomFieldEntry parent)
    {
        // The empty default means an entry with no values gets an unlabeled box that can only ever
        // store null.
        String value = "";
        List values = parent.getValues();
        if(!values.isEmpty())
        {
            value = (String)values.get(0);
        }
        
        OVI18NCheckBox checkbox = new OVI18NCheckBox(value);
        checkbox.setSelected(value.equalsIgnoreCase(parent.getValue()));
        checkbox.setActionCommand(parent.getValue());
        checkbox.addActionListener(new BooleanListener(parent));
        
        return checkbox;
    }
    
    public String getDTDElement()
    {
        return "<!ELEMENT checkbox (position?, label?, data, default?, tooltip?)>\n" + //$NON-NLS-1$
               "  <!ATTLIST checkbox xml:lang CDATA #IMPLIED>"; //$NON-NLS-1$
    }
    
    private static class BooleanListener implements ActionListener
    {
        private CustomFieldEntry mParent;
        
        public BooleanListener(CustomFieldEntry parent)
        {
            mParent = parent;
        }

        public void actionPerformed(ActionEvent e)
        {
            // Defaults to checked when the event comes from anything other than a check box.
            boolean value = true;
            if(e.getSource() instanceof JCheckBox)
            {
                JCheckBox src = (JCheckBox)e.getSource();
                if(!src.isSelected())
                {
                    value = false;
                }
            }
            
            List values = mParent.getValues();
            // With values ["Yes", "No"], checking stores "Yes" and unchecking stores "No"; with
            // only ["Yes"], unchecking stores null.
            if(value && !values.isEmpty())
            {
                mParent.setValue((String)values.get(0));
            }
            else if( !value && values.size() > 1)
            {
                mParent.setValue((String)values.get(1));
            }
            else
            {
                mParent.setValue(null);
            }
        }
    }
}
