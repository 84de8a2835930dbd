/*
 * Defines the editor types for item properties in a properties dialog, with one shared instance
 * per constant, and the Swing panels that show and edit a property's value. Each type builds an
 * editable panel, a read-only panel or a menu item for a given ItemProperties and PropertyKey, and
 * stores values through setValue. The nested OVPropertyComponent base and its text, button, combo
 * box, radio and label variants read the current value through getValue and show it.
 * becomingVisible re-reads that value and sets enablement from isEnabled() together with
 * isEditable(key). dispose detaches listeners and clears the references the other methods use, so
 * it must be the last call on a component.
 */
package com.dranora.gui.propertiesdialog.types;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.Typelist;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NRadioButton;
import com.dranora.gui.i18n.OVI18NTextField;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertyParent;
import com.dranora.gui.propertiesdialog.PropertyEntry;
import com.dranora.gui.propertiesdialog.PropertyKey;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Subclasses supply the type name, which toString uses as a resource key. The bundle is protected
 * so nested components can reach localized labels through a key's type. Each public constant is a
 * single instance, created when this class loads and shared by every property key of that kind.
 */
public abstract class ItemPropertyType {

    // Property entries
    public static final ItemPropertyType STRING = new StringPropertyType();
    public static final ItemPropertyType INT = new IntegerPropertyType();
    public static final ItemPropertyType SCREWTYPE = new ScrewTypePropertyType();
    public static final ItemPropertyType SCREWTYPE_ACTION = new ScrewTypeActionPropertyType();

    public static final ItemPropertyType SCREW_OPTION= new ScrewOptionPropertyType();

    public static final ItemPropertyType SCREWORDER = new ScrewInsertionOrderPropertyType();

    public static final ItemPropertyType BOOLEAN = new BooleanPropertyType();
    public static final ItemPropertyType DOUBLE = new DoublePropertyType();

    /**
     * These three constants share one class and differ only in the pair of numbers passed to it.
     */
    public static final ItemPropertyType MARKER_SPACING = new DoubleUnsetPropertyType( 1.0, 200.0 );
    public static final ItemPropertyType CUT_SIZE = new DoubleUnsetPropertyType(1.0, 100.0);
    public static final ItemPropertyType CUT_ANGLE = new DoubleUnsetPropertyType(0.0, 180.0);

    public static final ItemPropertyType COLOR = new ColourPropertyType();

    public static final ItemPropertyType ORIENTATION = new OrientationPropertyType();

    public static final ItemPropertyType PROCEDURE_LATERALITY
        = new ProcedureLateralityPropertyType();

    public static final ItemPropertyType CUT_TYPE_SELECTION
        = new OsteotomyCutTypeSelectionPropertyType();

    public static final ItemPropertyType FONT = new FontTypePropertyType();
    
    public static final ItemPropertyType DISPLAY_ORDER = new DisplayOrderPropertyType();
    
    // Property Actions
    public static final ItemPropertyType ACTION = new ActionPropertyType();
    public static final ItemPropertyType ACTION_POSITION = new ActionPositionPropertyType();
    
    public static final ItemPropertyType CUT_TYPE_ACTION = new OsteotomyCutTypeActionPropertyType();

    public static final ItemPropertyType BEND_PLATE
        = new FlipActionPropertyType( "bend_plate", "straighten_plate" );

    public static final ItemPropertyType VERTEBRA_ID
        = new VertebraIDPropertyType();


    // CONSTANTS
    public static final char VALUE_SEPARATOR = ':';
    public static final char LIST_SEPARATOR = ',';
    public static final char INTRA_VALUE_SEPERATOR = '-';

    public static final int DEFAULT_FIRST = 0;
    public static final int DEFAULT_LAST = 1;
    public static final int DEFAULT_NOT_SET = 0;

    /**
     * The constructor replaces this empty default, so getType returns the raw name the subclass
     * passed.
     */
    private String mTypeName = "";
    protected OVResourceBundle mResBundle;
    public ItemPropertyType(String typeName, OVResourceBundle resBundle) {
        mTypeName = typeName;
        mResBundle = resBundle;
    }
    public String getType() {return mTypeName;}

    /**
     * Returns the bundle's localized text for the type name rather than the raw name; use getType
     * for the raw name.
     */
    public String toString() {return mResBundle.getString(mTypeName);}

    /**
     * Returns the component that should be added to the item property dialog.
     *
     * @param itemProperties the properties being edited
     * @param key the property key
     * @return the editable component
     */
    public abstract OVPropertyComponent getPanelComponent(
        ItemProperties itemProperties, PropertyKey key );

    /**
     * Get a panel component that cannot be edited.
     * @param itemProperties the properties being shown
     * @param key the property key
     * @return the read-only component
     */
    public abstract OVPropertyComponent getReadOnlyPanelComponent(
        ItemProperties itemProperties, PropertyKey key );

    /** Get the menu item to associate with this property key.
     */
    public abstract JMenuItem getMenuComponent(
        ItemProperties itemProperties, PropertyKey key );

    public abstract boolean setValue( PropertyEntry entry, Object value );

    // Specifics for Panel Components:

    public static abstract class OVPropertyComponent extends JPanel
        implements MTLDisposable {

        /**
         * Both references are set once by the constructor and nulled by dispose; every refresh in
         * the subclasses reads them.
         */
        protected ItemProperties mItemProperties;
        protected PropertyKey mPropertyKey;

        protected OVPropertyComponent(ItemProperties itemProperties,
                                      PropertyKey key) {
            mItemProperties = itemProperties;
            mPropertyKey = key;
        }
        /**
         * removeAll detaches the child Swing controls from this panel. Subclasses clear their own
         * controls first and then call this.
         */
        public void dispose() {
            mPropertyKey = null;
            mItemProperties = null;
            removeAll();
        }
        public ItemProperties getItemProperties() {return mItemProperties;}
        public PropertyKey getPropertyKey() {return mPropertyKey;}

        /**
         * JPanel.setEnabled does not pass the flag on to child components, so this override sends
         * it to the real controls through setComponentEnabled. It ignores isEditable;
         * becomingVisible combines the two.
         */
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            setComponentEnabled(enabled);
        }

        /**
         * Returns the current value of the property for this component.
         */
        public abstract Object getValue(ItemProperties itemProperties, PropertyKey key);

        /**
         * Resyncs the component with the current property value before it is shown. The subclasses
         * here re-read getValue and, except ButtonsComponent, set enablement to isEnabled() &&
         * isEditable(key).
         */
        public abstract void becomingVisible();

        protected abstract void setComponentEnabled(boolean enabled);
    }

    /**
     * Wraps a text field in an inner horizontal panel below a 3-pixel strut. add is overridden, so
     * extra components from subclasses sit beside the text field rather than in the outer vertical
     * stack.
     */
    protected static abstract class TextPropertyComponent
        extends OVPropertyComponent{

        protected OVI18NTextField mTextField;
        private JPanel mPanel = new JPanel();

        public TextPropertyComponent(ItemProperties itemProperties, PropertyKey key)
        {
            super(itemProperties,key);

            setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
            // super.add is needed because this class's add redirects to mPanel; the strut and
            // mPanel itself must go into the outer panel.
            super.add(Box.createVerticalStrut(3));

            super.add(mPanel);
            mPanel.setLayout(new BoxLayout(mPanel,BoxLayout.X_AXIS));
            // getValue runs inside this constructor, before any subclass fields are initialized,
            // so a subclass's getValue must work from the given properties and key alone. It must
            // not return null, because toString is called on the result.
            mTextField = new OVI18NTextField(getValue(mItemProperties,mPropertyKey).toString());
            mPanel.add(mTextField);

            mTextField.setEnabled(itemProperties.isEditable( key ));
        }

        public Component add(Component component) {return mPanel.add(component);}

        public void dispose() {
            if( mTextField != null ){
                // Removes every key listener on the field, including any that a subclass attached.
                KeyListener[] al = mTextField.getKeyListeners();
                for( int i = 0; i < al.length; i++ ){
                    mTextField.removeKeyListener( al[i] );
                }
                mTextField = null;
            }
            super.dispose();
        }

        public void becomingVisible(){
            String text = getValue(mItemProperties,mPropertyKey).toString();
            // The field is left alone when its text already matches the current value.
            if( !text.equals( mTextField.getText() ) ) {
                mTextField.setText( text );
            }
            setComponentEnabled( isEnabled() && mItemProperties.isEditable( mPropertyKey ) );
        }

        protected void setComponentEnabled( boolean enabled ) {
            mTextField.setEnabled( enabled );
        }
    }

    /**
     * Builds one button per option in list order through getButton, which is also called from this
     * constructor. The buttons only track editability; the property value comes from the
     * subclass's getValue.
     */
    protected static abstract class ButtonsComponent extends OVPropertyComponent {

        protected OVI18NButton[] mButtons;

        public ButtonsComponent(ItemProperties itemProperties, PropertyKey key,
                                List options) {
            super(itemProperties,key);
            setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
            // In a horizontal layout a vertical strut adds 2 pixels of height and no width, which
            // gives the row a minimum height.
            add(Box.createVerticalStrut(2));

            // The array is sized from options.size(), and the iterator fills exactly that many
            // slots. An empty list gives a panel that holds only the strut.
            mButtons = new OVI18NButton[options.size()];
            Iterator i = options.iterator();
            int count = 0;

            boolean enabled = itemProperties.isEditable( key );
            while( i.hasNext() ){
                mButtons[count] = getButton( i.next() );
                mButtons[count].setEnabled( enabled );
                add( mButtons[count] );
                count++;
            }
        }

        /**
         * Returns the button to add to this panel.
         * @param option the option the button represents
         * @return the button for the option
         */
        public abstract OVI18NButton getButton(Object option);

        public abstract Object getValue( ItemProperties itemProperties, PropertyKey key );

        public void becomingVisible(){
            boolean isEditable = mItemProperties.isEditable( mPropertyKey );
            // Unlike the other components, this refresh ignores isEnabled(); the buttons follow
            // isEditable alone.
            for( int i = 0 ; i < mButtons.length ; i++ ){
                mButtons[i].setEnabled( isEditable );
            }
        }
    }

    /**
     * The listener passed in is attached once and kept across rebuilds. When the properties have a
     * parent, the shown items are the options converted by it, and the selection is converted the
     * same way so that the two match under equals.
     */
    protected static abstract class ComboBoxComponent
        extends OVPropertyComponent{

        private JComboBox mComboBox;

        public ComboBoxComponent(ItemProperties itemProperties, PropertyKey key,
                                 List options, ActionListener listener) {
            super(itemProperties,key);

            setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
            add(Box.createVerticalStrut(3));

            mComboBox = new JComboBox();
            mComboBox.addActionListener(listener);

            rebuildOptions( options );

            mComboBox.setEnabled( itemProperties.isEditable( key ) );

            add(mComboBox);
        }

        protected void rebuildOptions( List options ) {
            // Listeners are detached while items are removed and added, because JComboBox fires
            // action events as its selection changes (adding the first item to an empty box
            // selects it). Without this step the listener would see passing selections.
            ActionListener[] al = mComboBox.getActionListeners();
            for( int i = 0; i < al.length; i++ ){
                mComboBox.removeActionListener( al[i] );
            }

            mComboBox.removeAllItems();

            Iterator optionsItt = options.iterator();
            ItemPropertyParent propertiesParent = mItemProperties.getPropertyParent();
            while(optionsItt.hasNext()){
                Object option = optionsItt.next();
                if( propertiesParent != null ){
                    option = propertiesParent.convertPropertyValue( mPropertyKey, option );
                }
                mComboBox.addItem(option);
            }

            // Listeners are restored before setSelectedItem, so they can hear the final selection.
            for( int i = 0; i < al.length; i++ ){
                mComboBox.addActionListener( al[i] );
            }

            // The raw value goes through the same parent conversion as the options; otherwise
            // setSelectedItem would compare an unconverted value against converted items.
            Object selection = getValue( mItemProperties, mPropertyKey );
            if( propertiesParent != null ){
                selection = propertiesParent.convertPropertyValue( mPropertyKey, selection );
            }
            mComboBox.setSelectedItem( selection );
        }

        public void dispose() {
            if( mComboBox != null ){
                // Removes all action listeners, including the one attached in the constructor,
                // before the box is released.
                ActionListener[] al = mComboBox.getActionListeners();
                for( int i = 0; i < al.length; i++ ){
                    mComboBox.removeActionListener(al[i]);
                }
                mComboBox = null;
            }
            super.dispose();
        }

        public void becomingVisible() {
            Object selection = getValue( mItemProperties, mPropertyKey );
            ItemPropertyParent propertiesParent = mItemProperties.getPropertyParent();
            if( propertiesParent != null ){
                selection = propertiesParent.convertPropertyValue( mPropertyKey, selection );
            }

            mComboBox.setSelectedItem( selection );

            setComponentEnabled( isEnabled() && mItemProperties.isEditable( mPropertyKey ) );
        }

        protected void setComponentEnabled( boolean enabled ) {
            mComboBox.setEnabled( enabled );
        }
    }

    /**
     * Lays out one radio button per option, at most seven per row, all in one ButtonGroup,
     * optionally followed by an Other radio with a text field for free values. The map keys are
     * the option objects themselves, so a button is reused when an equal option comes back in a
     * later rebuild.
     */
    protected static abstract class RadioComponent
        extends OVPropertyComponent{

        /** A map between value and button */
        private Map mOptionToButtonMap;
        private OVI18NRadioButton mOtherRadio;
        private OVI18NTextField mOtherText;
        private ButtonGroup mButtonGroup = new ButtonGroup();
        private ActionListener mActionListener;

        public RadioComponent(ItemProperties itemProperties, PropertyKey key, List options, ActionListener listener) {
            this( itemProperties, key, options, listener, false );
        }

        public RadioComponent(ItemProperties itemProperties, PropertyKey key,
                              List options, ActionListener listener, boolean includeOther) {
            super(itemProperties,key);
            mActionListener = listener;

            setLayout( new BoxLayout(this,BoxLayout.Y_AXIS) );

            mOptionToButtonMap = new HashMap();
            mButtonGroup = new ButtonGroup();

            // The Other text field writes the property while the user types, through
            // OtherKeyAdapter. The change listener blanks the field whenever Other stops being
            // selected, for example when a regular option is picked. setText fires no key events,
            // so blanking does not write the property.
            if( includeOther ){
                // The label is the entry OtherPanel in the bundle of the key's own type.
                mOtherRadio = new OVI18NRadioButton( mPropertyKey.getType().mResBundle.getString("OtherPanel"));
                mButtonGroup.add( mOtherRadio );
                mOtherText = new OVI18NTextField("");
                mOtherText.addKeyListener( new OtherKeyAdapter( mItemProperties, mPropertyKey, mOtherRadio ) );
                mOtherRadio.addChangeListener( new ChangeListener(){
                    public void stateChanged(ChangeEvent e) {
                        if( !mOtherRadio.isSelected() ){
                            mOtherText.setText( "" );
                        }
                    }
                });
            }

            rebuildOptions( options );
        }

        /**
         * Splits options into rows of at most seven and, if extraWanted, adds one null after the
         * last option as the slot for the Other controls. Example: 9 options with extra give [7
         * options] and [2 options, null]; exactly 7 with extra give [7 options] and [null]; an
         * empty list without extra gives an empty array.
         */
        protected List[] groupOptionsIntoRows( List options, boolean extraWanted )
        {
            List listOfLists = new ArrayList();

            Iterator i = options.iterator();
            // The extraWanted test adds one more row when the options run out exactly at a row
            // boundary, so the null slot is never lost.
            while( i.hasNext() || extraWanted ){
                List subList = new ArrayList();
                for( int count = 0; count < 7; count++ ){
                    if( i.hasNext() ){
                        Object option = i.next();
                        subList.add(option);
                    } else if( extraWanted ){
                        subList.add( null );
                        extraWanted = false;
                    }
                }
                listOfLists.add(subList);
            }

            List[] arrayOfLists = new List[listOfLists.size()];
            listOfLists.toArray(arrayOfLists);
            return arrayOfLists;
        }

        protected void rebuildOptions( List options ) {

            // Nothing is rebuilt when the new options equal, as a set, the ones already shown. A
            // change in order or in duplicates alone does not trigger a rebuild, and neither does
            // a change in the selected value; becomingVisible handles that.
            Set optionsPreviouslyAvailable = new HashSet( mOptionToButtonMap.keySet() );
            if( !optionsPreviouslyAvailable.equals( new HashSet( options ) ) ){

                // The panel is cleared and its rows rebuilt, but options still present take their
                // existing button from the map, with its listener and group membership unchanged.
                removeAll();

                boolean isEditable = mItemProperties.isEditable( mPropertyKey );
                // Selection here is matched by display string: an option is selected when its
                // display string equals that of the current value.
                Object selectedObjectValue = getDisplayString( getValue( mItemProperties, mPropertyKey ) );
                boolean extraNeedsAdding = (mOtherRadio != null);
                boolean foundSelected = false;

                List[] groupedOptions = groupOptionsIntoRows(options, (mOtherRadio!=null));
                for( int i = 0; i < groupedOptions.length; i++ ){
                    JPanel lineOfRadioButtonsPanel = new JPanel();
                    lineOfRadioButtonsPanel.setLayout( new BoxLayout(
                        lineOfRadioButtonsPanel, BoxLayout.X_AXIS ) );

                    List rowOfOptions = groupedOptions[i];
                    Iterator optionItt = rowOfOptions.iterator();
                    while( optionItt.hasNext() ){
                        Object option = optionItt.next();
                        if( option != null ){
                            String displayString = getDisplayString( option );
                            OVI18NRadioButton item = null;
                            // Matched options are removed from this copy, so after the loop it
                            // holds only the options that disappeared.
                            if( optionsPreviouslyAvailable.contains( option ) ){
                                optionsPreviouslyAvailable.remove( option );
                                item = (OVI18NRadioButton)mOptionToButtonMap.get( option );
                            } else {
                                item = new OVI18NRadioButton( displayString );
                                // The action command is the display string, so the shared listener
                                // can tell from the event which option fired.
                                item.setActionCommand( displayString );
                                item.addActionListener( mActionListener );
                                if( option instanceof Typelist ){
                                    item.setToolTipText( ((Typelist)option).toTooltipString() );
                                }
                                mButtonGroup.add( item );
                                mOptionToButtonMap.put( option, item );
                            }
                            lineOfRadioButtonsPanel.add( item );
                            item.setEnabled( isEditable );
                            // If several options share a display string, each is set selected in
                            // turn and the group keeps only the last.
                            if( displayString.equals( selectedObjectValue ) ){
                                item.setSelected( true );
                                foundSelected = true;
                            }
                        } else if( extraNeedsAdding ) {
                            // The null slot always comes after every option, so foundSelected
                            // already covers all of them. When none matched, the stored value is
                            // treated as a free value: it is shown in the Other field and Other is
                            // selected.
                            if( !foundSelected ){
                                String value = StringPropertyType.getValue( mItemProperties, mPropertyKey );
                                mOtherText.setText( value );
                                mOtherRadio.setSelected( true );
                            }
                            mOtherText.setEnabled( isEditable );
                            // Preferred and minimum sizes are both set so the layout does not
                            // shrink the text field below this size.
                            mOtherText.setPreferredSize( new HDimension( 40, 10 ) );
                            mOtherText.setMinimumSize( new HDimension( 40, 10 ) );
                            lineOfRadioButtonsPanel.add(mOtherRadio);
                            lineOfRadioButtonsPanel.add(mOtherText);
                            extraNeedsAdding = false;
                        }
                    }
                    // Glue takes the spare width, so each row's buttons stay packed to the left.
                    lineOfRadioButtonsPanel.add( javax.swing.Box.createHorizontalGlue() );
                    add(lineOfRadioButtonsPanel);
                }

                // Buttons for options that disappeared are dropped from the map and taken out of
                // the group; removeAll has already taken them off the panel.
                Iterator removedOptionItt = optionsPreviouslyAvailable.iterator();
                while( removedOptionItt.hasNext() ){
                    Object noLongerUsedOption = removedOptionItt.next();
                    OVI18NRadioButton removedButton = (OVI18NRadioButton)mOptionToButtonMap.remove( noLongerUsedOption );
                    mButtonGroup.remove( removedButton );
                }

                // Validating the parent lets the dialog lay out again when the number of rows
                // changes; before the component is added anywhere, it validates itself.
                Container parent = getParent();
                if( parent != null ){
                    parent.validate();
                } else {
                    validate();
                }
            }
        }

        /**
         * Action listeners are removed from every mapped button before the map is cleared and
         * released.
         */
        public void dispose() {
            if( mOptionToButtonMap != null ){
                Iterator buttItt = mOptionToButtonMap.values().iterator();
                while( buttItt.hasNext() ){
                    OVI18NRadioButton butt = (OVI18NRadioButton)buttItt.next();
                    ActionListener[] al = butt.getActionListeners();
                    for( int i = 0; i < al.length; i++ ){
                        butt.removeActionListener( al[i] );
                    }
                }

                mOptionToButtonMap.clear();
                mOptionToButtonMap = null;
            }

            if( mOtherText != null ){
                KeyListener[] kl = mOtherText.getKeyListeners();
                for( int i = 0; i < kl.length; i++ ){
                    mOtherText.removeKeyListener( kl[i] );
                }
                mOtherText = null;
            }

            mOtherRadio = null;
            mButtonGroup = null;
            mActionListener = null;

            super.dispose();
        }

        /**
         * The default display text is toString, so the value must be non-null. An override changes
         * both the button labels and how rebuildOptions matches the selection.
         */
        protected String getDisplayString(Object value) {
            return value.toString();
        }

        /**
         * Here selection is matched by equals on the option objects, not by display string as in
         * rebuildOptions. The group is cleared only when no option matched and Other is not
         * selected, so a free value typed into Other survives a refresh.
         */
        public void becomingVisible() {

            Object selectedObject = getValue(mItemProperties,mPropertyKey);
            boolean foundSelected = false;

            Iterator i = mOptionToButtonMap.entrySet().iterator();
            while( i.hasNext() ) {
                Map.Entry valueButtonEntry = (Map.Entry)i.next();
                Object option = valueButtonEntry.getKey();
                OVI18NRadioButton button = (OVI18NRadioButton)valueButtonEntry.getValue();

                button.setSelected( option.equals( selectedObject ) );
                if( option.equals( selectedObject ) ){
                    foundSelected = true;
                }
            }
            if( !foundSelected && ( mOtherRadio == null || !mOtherRadio.isSelected() ) ){
                mButtonGroup.clearSelection();
            }
            setComponentEnabled( isEnabled() && mItemProperties.isEditable( mPropertyKey ) );
        }

        protected void setComponentEnabled( boolean enabled ) {
            Iterator i = mOptionToButtonMap.entrySet().iterator();
            while( i.hasNext() ) {
                Map.Entry valueButtonEntry = (Map.Entry) i.next();
                OVI18NRadioButton button = (OVI18NRadioButton) valueButtonEntry.getValue();

                button.setEnabled(enabled);
            }
            if( mOtherRadio != null ){
                mOtherRadio.setEnabled( enabled );
                mOtherText.setEnabled( enabled );
            }
        }

        /**
         * Writes the field's text to the property on every key release. Empty text stores "0" and
         * leaves the selection unchanged; any other text is stored as typed and selects the Other
         * radio, so typing alone is enough to choose Other.
         */
        protected static class OtherKeyAdapter extends KeyAdapter {

            protected ItemProperties mItemProperties;
            protected PropertyKey mPropertyKey;
            private OVI18NRadioButton mOtherButton;

            public OtherKeyAdapter(ItemProperties itemProperties, PropertyKey key,
                                   OVI18NRadioButton otherButton) {

                mItemProperties = itemProperties;
                mPropertyKey = key;
                mOtherButton = otherButton;
            }

            public void keyReleased( KeyEvent e){
                // Only text fields are handled; key events from any other source are ignored.
                if( e.getSource() instanceof JTextField ){
                    JTextField field = (JTextField)e.getSource();
                    String text = field.getText();
                    if( text.length() == 0 ){
                        mItemProperties.setEntry(mPropertyKey, "0");
                    } else {
                        mItemProperties.setEntry(mPropertyKey, text);
                        mOtherButton.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Read-only display of the property value, converted by the parent when there is one, as a
     * label in the standard big font, with no listeners.
     */
    protected static abstract class LabelPropertyComponent
        extends OVPropertyComponent {

        /**
         * This initializer runs after super has set mItemProperties and mPropertyKey, so
         * getLabelDisplayText can read them; subclass fields are still unset at that point.
         */
        protected OVI18NLabel mLabel = new OVI18NLabel( getLabelDisplayText() );

        public LabelPropertyComponent(ItemProperties properties, PropertyKey key) {
            super(properties,key);
            mLabel.setFontType(OVFontFactory.STANDARD_FONT, OVFontFactory.BIG_FONT);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(Box.createVerticalStrut(3));
            add(mLabel);
        }

        public void dispose() {
            mLabel = null;
            super.dispose();
        }

        public void becomingVisible() {
            String text = getLabelDisplayText();
            if( !text.equals( mLabel.getText() ) ) {
                mLabel.setText( text );
            }

            setComponentEnabled( isEnabled() && mItemProperties.isEditable( mPropertyKey ) );
        }

        /**
         * Applies the same parent conversion as the combo box, then calls toString, so the value
         * must be non-null after conversion.
         */
        private String getLabelDisplayText() {
            Object value = getValue(mItemProperties, mPropertyKey);

            ItemPropertyParent propertiesParent = mItemProperties.getPropertyParent();
            if( propertiesParent != null ){
                value = propertiesParent.convertPropertyValue( mPropertyKey, value );
            }
            return value.toString();
        }

        /**
         * Left empty because a label has nothing to enable, so setEnabled affects only the panel
         * itself.
         */
        protected void setComponentEnabled( boolean enabled ) {
        }
    }
}
