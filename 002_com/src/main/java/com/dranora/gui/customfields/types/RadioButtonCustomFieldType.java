/*
 * Builds a row of radio buttons, one per listed value of a custom field entry, joined in one
 * button group so at most one is selected at a time. The panel preselects the button whose text
 * matches the entry's current value, and each button's listener writes its own text back to the
 * entry when clicked. The panel keeps its own list of buttons so selection and enabling can act on
 * them without walking all child components.
 */
package com.dranora.gui.customfields.types;

import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.i18n.OVI18NRadioButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class RadioButtonCustomFieldType extends CustomFieldType
{
    public static final String KEY = "radiobutton";
    
    public RadioButtonCustomFieldType()
    {
        super(KEY);
    }
    
    public JComponent getPanelComponent(CustomFieldEntry parent)
    {
        RadioButtonPanel panel = new RadioButtonPanel();
        Iterator valuesIterator = parent.getValues().iterator();
        while(valuesIterator.hasNext())
        {
            String currentValue = (String)valuesIterator.next();
            OVI18NRadioButton button = new OVI18NRadioButton(currentValue);
            button.addActionListener(new RadioButtonListener(parent));
            panel.add(button);
        }
        
        // Runs after all buttons exist, since matching needs every button in the list.
        panel.setSelected(parent.getValue());
        // Glue after the buttons takes the spare width, keeping the buttons packed at the left.
        panel.add(Box.createHorizontalGlue());
        
        return panel;
    }
    
    public String getDTDElement()
    {
        return "<!ELEMENT radiobutton (position?, label?, data, default?, tooltip?)>\n" + //$NON-NLS-1$
               "  <!ATTLIST radiobutton xml:lang CDATA #IMPLIED>"; //$NON-NLS-1$
    }
    
    private static class RadioButtonPanel extends JPanel
    {
        private List mButtons = new ArrayList();
        private ButtonGroup mButtonGroup = new ButtonGroup();
        
        public RadioButtonPanel()
        {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        }
        
        /**
         * Only components passed through this overload as a JComponent are tracked. Buttons also
         * join the group, while other components are just laid out.
         */
        public void add(JComponent component)
        {
            if(component instanceof AbstractButton)
            {
                mButtons.add(component);
                mButtonGroup.add((AbstractButton)component);
            }
            super.add(component);
        }
        
        public void setSelected(String radioButtonText)
        {
            // One leading space is dropped before matching, so " Red" selects the button labelled
            // "Red". Matching is exact and case-sensitive, and null or unmatched text selects
            // nothing.
            if(radioButtonText != null &&
               radioButtonText.startsWith(" ")) //$NON-NLS-1$
            {
                radioButtonText = radioButtonText.substring(1);
            }
            
            Iterator componentsIterator = mButtons.iterator();
            while(componentsIterator.hasNext())
            {
                AbstractButton button = (AbstractButton)componentsIterator.next();
                if(button.getText().equals(radioButtonText))
                {
                    button.setSelected(true);
                }
            }
        }
        
        /**
         * Changes only the tracked buttons and does not call the panel's own setEnabled.
         */
        public void setEnabled(boolean enabled)
        {
            Iterator componentsIterator = mButtons.iterator();
            while(componentsIterator.hasNext())
            {
                AbstractButton button = (AbstractButton)componentsIterator.next();
                button.setEnabled(enabled);
            }
        }
    }
    
    private static class RadioButtonListener implements ActionListener
    {
        private CustomFieldEntry mParent;
        
        public RadioButtonListener(CustomFieldEntry parent)
        {
            mParent = parent;
        }
        
        public void actionPerformed(ActionEvent e)
        {
            String value = null;
            if(e.getSource() instanceof AbstractButton)
            {
                AbstractButton src = (AbstractButton)e.getSource();
                value = src.getText();
            }
            
            // Sources other than buttons are ignored, so the entry is never set to null here.
            if(value != null)
            {
                mParent.setValue(value);
            }
        }
    }
}
