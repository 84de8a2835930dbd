/*
 * Builds a drop-down list for a custom field entry from its listed values, preselects the entry's
 * current value, and writes the chosen string back to the entry through an action listener. The
 * listener reads the selected item from a combo box source, or the text from a button source, and
 * leaves the entry unchanged when neither yields a string.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboBoxCustomFieldType extends CustomFieldType
{
    public static final String KEY = "combobox";
    
    public ComboBoxCustomFieldType()
    {
        super(KEY);
    }
    
    public JComponent getPanelComponent(CustomFieldEntry parent)
    {
        JComboBox comboBox = new JComboBox();
        Iterator valuesIterator = parent.getValues().iterator();
        while(valuesIterator.hasNext())
        {
            String currentValue = (String)valuesIterator.next();
            comboBox.addItem(currentValue);
            
            // For a non-editable combo box, a current value that is not among the items leaves the
            // selection where it was.
            comboBox.setSelectedItem(parent.getValue());
            comboBox.addActionListener(new ComboBoxListener(parent));
        }
        
        return comboBox;
    }
    
    public String getDTDElement()
    {
        return "<!ELEMENT combobox (position?, label?, data, default?, tooltip?)>\n" + //$NON-NLS-1$
               "  <!ATTLIST combobox xml:lang CDATA #IMPLIED>"; //$NON-NLS-1$
    }
    
    private static class ComboBoxListener implements ActionListener
    {
        private CustomFieldEntry mParent;
        
        public ComboBoxListener(CustomFieldEntry parent)
        {
            mParent = parent;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            String stringValue = null;
            if(e.getSource() instanceof JComboBox)
            {
                JComboBox src = (JComboBox)e.getSource();
                stringValue = (String)src.getSelectedItem();
            }
            else if(e.getSource() instanceof AbstractButton)
            {
                AbstractButton src = (AbstractButton)e.getSource();
                stringValue = src.getText();
            }
            
            // A cleared selection yields null here, so the entry keeps its previous value rather
            // than being set to null.
            if(stringValue != null)
            {
                mParent.setValue(stringValue);
            }
        }
    }
}
