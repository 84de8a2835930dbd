package com.dranora.ortho.gui;

import com.dranora.env.typelists.Typelist;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NRadioButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A RadioSelector is for choosing from a small number of strings, laid out
 * along the given axis.
 *
 *
 */
public class RadioSelector extends JPanel implements ActionListener
{

  // Text size constants
  public final static int SMALL  = 3366;
  /**
   * Only SMALL and NORMAL are accepted by setRadioTextSize; any other value makes it throw
   * IllegalArgumentException.
   */
  public final static int NORMAL = 3367;

  /**
   * One provider with no state, shared by every selector; setColourProvider(null) falls back to
   * it.
   */
  private final static RadioSelectorColourProvider DEFAULT_COLOUR_PROVIDER =
      new DefaultRadioSelectorColourProvider();

  //Private Members

  private String mActionCmd; // This is the actionCmd if set

  private ActionListener mActionListener;

  /**
   * Items as given. Each button's text and action command is the item's toString, and
   * getSelectedItem maps the selected command back to an entry here.
   */
  private Object[] mContents;

  /** The group shared by all buttons, built in buildDisplay. */
  private ButtonGroup mGroup;

  /** {@link RadioSelectorColourProvider} instance */
  private RadioSelectorColourProvider mColourProvider =
      DEFAULT_COLOUR_PROVIDER;

  /**
   * Constructor with border title
   */
  public RadioSelector(String title, final Vector contents, final int axis,
                       final Vector toolTips) {
    this(contents, axis, toolTips);

    if (title != null)
    {
      setBorder(OVBorderFactory.createTitledBorder(title));
    }
  }

  /**
   * Constructor with vector.
   *
   */
  public RadioSelector(final Vector contents, final int axis,
                       final Vector toolTips) {
    // Copies the Vector into an exact-size array, so later changes to the Vector alter neither the
    // buttons nor getSelectedItem.
    mContents = new Object[contents.size()];
    contents.toArray(mContents);
    buildDisplay(axis, toolTips);
  }

  /** Construct from an Iterator containing Typelists AND Strings. Will use
   *  Tooltips if the iterator holds Typelists else not.
   */
  public RadioSelector(final Iterator<Typelist> iterator, final int axis) {
    // Holds display strings only, so getSelectedItem returns the String, never the Typelist it
    // came from.
    final List<String> contents = new ArrayList<String>();
    final List<String> toolTips = new ArrayList<String>();

    while (iterator.hasNext()) {
      final Object obj = iterator.next();
      if (obj instanceof Typelist) {
        final Typelist item = (Typelist)obj;
        contents.add(item.getI18NString());
        // Only Typelist entries add a tip. buildDisplay hands tips to buttons by position, not by
        // item.
        toolTips.add(item.toTooltipString());
      } else {
        contents.add(obj.toString());
      }
    }
    mContents = new Object[contents.size()];
    contents.toArray(mContents);
    buildDisplay(axis, toolTips);
  }

  /**
   * Constructor with border title
   */
  public RadioSelector(final String title, final Object[] contents, final int axis,
                       final Vector toolTips) {
    this(contents, axis, toolTips);

    if (title != null)
    {
      setBorder(OVBorderFactory.createTitledBorder(title));
    }
  }

  /**
   * Constructor with array, given alignment
   */
  public RadioSelector(final Object[] contents, final int axis, final Vector toolTips) {
    // The caller's array is kept, not copied, so changing its elements later changes what
    // getSelectedItem returns.
    mContents = contents;
    buildDisplay(axis, toolTips);
  }

  /**
   * Set a different RadioSelectorColourProvider. Use the default provider if
   * parameter is null
   */
  public void setColourProvider(final RadioSelectorColourProvider colourProvider) {
    if (colourProvider == null) {
      mColourProvider = DEFAULT_COLOUR_PROVIDER;
    } else {
      mColourProvider = colourProvider;
    }
  }

  /** Set the Radio Button's Text Size.
   *
   * @param size Constant for size
   */
  public void setRadioTextSize(final int size)
  {
    Font sized = null;

    switch (size) {
      case SMALL:
        sized = OVFontFactory.SMALL_FONT.getFont();
        break;

      case NORMAL:
        sized = OVFontFactory.STANDARD_FONT.getFont();
        break;

      default:
          throw new IllegalArgumentException("Unknown size = " + size);
    }

    for (int i = 0; i < getComponentCount(); ++i)
    {
      getComponent(i).setFont(sized);
    }
  }

  /**
   * Sets the action command of radio selector
   *
   * @param cmd
   */
  public void setActionCommand(final String cmd)
  {
    // When set, this replaces the action command of every forwarded event; when null, the clicked
    // item's text is forwarded.
    mActionCmd = cmd;
  }

  /**
   * Enable or disable this selector and all its buttons.
   */
  @Override
  public void setEnabled(final boolean isEnabled)
  {
    super.setEnabled(isEnabled);
    for (int i = 0; i < getComponentCount(); ++i)
    {
      getComponent(i).setEnabled(isEnabled);
    }
  }

  /**
   * Clear all the selections
   */
  public void clearSelection() {
    for (int i = 0; i < getComponentCount(); ++i)  {
      final Component comp = getComponent(i);
      // Only RadioButtonPanel children are touched; each gets the provider's unselected colours
      // and border before being deselected.
      if (comp instanceof RadioButtonPanel) {
        final RadioButtonPanel radioButton = (RadioButtonPanel) comp;

        radioButton.setForeground(mColourProvider.getUnSelectedForegroundColor());
        radioButton.setBackground(mColourProvider.getUnSelectedBackgroundColor());
        radioButton.setBorder(mColourProvider.getUnSelectedBorder());
        radioButton.setSelected(false);
      }
    }
    if (mGroup != null) {
      mGroup.clearSelection();
    }
  }

  /**
   * Select the button with the given action command and deselect all
   * the others.
   */
  public void setSelectedItem(final String actionCmd)
  {
    for (int i = 0; i < getComponentCount(); ++i)
    {
      final Component comp = getComponent(i);
      if (comp instanceof RadioButtonPanel)
      {
        final RadioButtonPanel radioButton = (RadioButtonPanel) comp;

        // Action commands are the item texts set in buildDisplay. A null actionCmd matches
        // nothing, so every item gets the unselected style.
        if (radioButton.getActionCommand().equals(actionCmd))
        {
          radioButton.setForeground(mColourProvider.getSelectedForegroundColor());
          radioButton.setBackground(mColourProvider.getSelectedBackgroundColor());
          radioButton.setBorder(mColourProvider.getSelectedBorder());
          radioButton.setSelected(true);
        } else {
          radioButton.setForeground(mColourProvider.getUnSelectedForegroundColor());
          radioButton.setBackground(mColourProvider.getUnSelectedBackgroundColor());
          radioButton.setBorder(mColourProvider.getUnSelectedBorder());
          radioButton.setSelected(false);
        }
      }
    }
  }

  /**
   * Retrieve the number of strings in the component.
   */
  public int getItemCount()
  {
    // buildDisplay adds exactly one child per item, so this matches the item count unless other
    // children are added to the panel.
    return getComponentCount();
  }

  /**
   * A function that will return the selected object, as opposed
   * to the selected String, which most of the methods in this object do.
   */
  public Object getSelectedItem()
  {
    final String selectedString = getSelectedActionCommand();
    Object selected = null;

    if (selectedString != null)
    {
      // mContents is searched in order, so when two items share a toString the first one is
      // returned. Returns null when nothing is selected.
      for (int i = 0; i < mContents.length; i++)
      {
        if (selectedString.equals(mContents[i].toString()))
        {
          selected = mContents[i];
          break;
        }
      }
    }

    return selected;
  }

  /**
   * Add a listener for updates.
   */
  public void setActionListener(final ActionListener actionListener)
  {
    // Only one listener is kept; a new call replaces the previous one, and null stops forwarding.
    mActionListener = actionListener;
  }

  /**
   * Set the tool tip for this object
   */
  @Override
  public void setToolTipText(final String toolTip)
  {
    super.setToolTipText(toolTip);

    // Overwrites the per-item tips given at construction with this single tip.
    for (int i = 0; i < getComponentCount(); ++i)  {
      final Component comp = getComponent(i);
      if (comp instanceof RadioButtonPanel) {
        final RadioButtonPanel radioButton = (RadioButtonPanel) comp;
        radioButton.setToolTipText(toolTip);
      }
    }
  }

  /**
   * Implementation of ActionListener.
   */
  public void actionPerformed(final ActionEvent evt)
  {
    if (mActionListener != null) {
      ActionEvent newEvt;
      // The event is re-issued with this selector as source, so listeners never see the inner
      // RadioButtonPanel.
      if (mActionCmd != null)  {
        newEvt = new ActionEvent(this,
                                 evt.getID(),
                                 mActionCmd,
                                 evt.getModifiers());
      }
      else
      {
        newEvt = new ActionEvent(this,
                                 evt.getID(),
                                 evt.getActionCommand(),
                                 evt.getModifiers());
      }

      mActionListener.actionPerformed(newEvt);
    }
  }

  /**
   * Actually layout display
   */
  protected void buildDisplay(final int axis, final List<String> toolTips) {
    // axis must be a BoxLayout axis constant; BoxLayout rejects other values with an AWTError.
    setLayout(new BoxLayout(this, axis));

    // One group for all buttons keeps at most one inner radio button selected.
    final ButtonGroup group = new ButtonGroup();
    mGroup = group;
    Iterator<String> tipI = null;

    if (toolTips != null) {
      tipI = toolTips.iterator();
    }
    for (int i = 0; i < mContents.length; ++i) {
      final String text = mContents[i].toString();

      final RadioButtonPanel button = new RadioButtonPanel(text);
      // The command equals the display text; setSelectedItem, getSelectedActionCommand and
      // getSelectedItem all rely on this.
      button.setActionCommand(text);

      // With fewer tips than items the last buttons get none; surplus tips are ignored.
      if ((tipI != null) && tipI.hasNext()) {
        button.setToolTipText(tipI.next());
      }

      button.addToGroup(group);
      button.addActionListener(this);

      add(button);
    } // end for //
  }

  /**
   * Returns the selected action command. Null if none selected.
   */
  public String getSelectedActionCommand() {
    String selected = null;
    // Returns the first selected child in display order, or null when none is selected.
    for (int i = 0; i < getComponentCount(); ++i) {
      Component comp = getComponent(i);
      if (comp instanceof RadioButtonPanel) {
        final boolean selectedButton =
            ((RadioButtonPanel) comp).isSelected();
        if (selectedButton) {
          selected =
              ((RadioButtonPanel) comp).getActionCommand();
          break;
        }
      }
    }
    return selected;
  }

  /**
   * Remove listeners, references and child components.
   */
  public void dispose()
  {
    // Only listeners on the selector panel itself are removed. Afterwards it has no children, so
    // getSelectedActionCommand and getSelectedItem return null and getItemCount returns zero.
    final MouseListener[] ml = getMouseListeners();

    for (int i = 0; i < ml.length; i++)
    {
      removeMouseListener(ml[i]);
    }
    final KeyListener[] kl = getKeyListeners();

    for (int i = 0; i < kl.length; i++)
    {
      removeKeyListener(kl[i]);
    }
    mActionCmd = null;
    mActionListener = null;
    mContents = null;
    mColourProvider = null;
    removeAll();
  }

  /**
   * A panel with radio button and label. The chief concern is that the
   * colour of the whole panel should change, not just the radio button.
   */
  private static final class RadioButtonPanel extends JPanel
                                              implements MouseListener
  {
    /**
     * Assigned only after the JPanel constructor has run, which is why setForeground must tolerate
     * null.
     */
    private OVI18NRadioButton mRadioButton =
        new OVI18NRadioButton("");
    private OVI18NLabel mLabel;

    private ActionListener mActionListener;

    public RadioButtonPanel(final String label) {
      mLabel = new OVI18NLabel(label);
      // The button, the label and the panel all report to mouseClicked, so a click anywhere on the
      // row toggles the item.
      mRadioButton.addMouseListener(this);
      mLabel.addMouseListener(this);
      addMouseListener(this);
      setLayout(new BorderLayout());
      add(mRadioButton, BorderLayout.WEST);
      add(mLabel, BorderLayout.CENTER);
    }

    public boolean isSelected()
    {
      return mRadioButton.isSelected();
    }

    public void setSelected(final boolean selected)
    {
      mRadioButton.setSelected(selected);
    }

    @Override
    public void setToolTipText(final String text)
    {
      super.setToolTipText(text);
      mRadioButton.setToolTipText(text);
    }

    public void addActionListener(final ActionListener actionListener)
    {
      mActionListener = actionListener;
    }

    public void addToGroup(final ButtonGroup group)
    {
      group.add(mRadioButton);
    }

    public String getActionCommand()
    {
      return mRadioButton.getActionCommand();
    }

    public void setActionCommand(final String actionCommand)
    {
      mRadioButton.setActionCommand(actionCommand);
    }

    @Override
    public String toString()
    {
      return mLabel.toString();
    }

    /* Apply the foreground colour to the radio button; falls back to the
       panel while the button does not exist yet (during construction). */
    @Override
     public void setForeground(Color fg)
    {
      if (mRadioButton != null)
      {
        mRadioButton.setForeground(fg);
      }
      else
      {
        super.setForeground(fg);
      }
    }

    public void mouseClicked(final MouseEvent event)
    {
      mRadioButton.setSelected(!mRadioButton.isSelected());
      if (mActionListener != null)
      {
        // The event keeps the mouse event's ID rather than ActionEvent.ACTION_PERFORMED, and
        // RadioSelector passes that ID on.
        final ActionEvent newEvt = new ActionEvent(this,
                           event.getID(),
                           getActionCommand(),
                           event.getModifiers());
        mActionListener.actionPerformed(newEvt);
      }
    }

    public void mouseEntered(final MouseEvent event)
    {
    }

    public void mouseExited(final MouseEvent event)
    {
    }

    public void mousePressed(final MouseEvent event)
    {
    }

    public void mouseReleased(final MouseEvent event)
    {
    }
  }

  /** The default colour provider implementation */
  private static final class DefaultRadioSelectorColourProvider implements
      RadioSelectorColourProvider {

    /**
     * Selected and unselected styles are identical here, so with this provider only the radio
     * button's own mark shows the selection.
     */
    public Color getSelectedForegroundColor() {
      return OVColorFactory.getForegroundColor();
    }

    public Color getUnSelectedForegroundColor() {
      return OVColorFactory.getForegroundColor();
    }

    public Color getSelectedBackgroundColor() {
      return OVColorFactory.getBackgroundColor();
    }

    public Color getUnSelectedBackgroundColor() {
      return OVColorFactory.getBackgroundColor();
    }

    public Border getSelectedBorder() {
      return OVBorderFactory.createEmptyBorder();
    }

    public Border getUnSelectedBorder() {
      return OVBorderFactory.createEmptyBorder();
    }
  }
}
