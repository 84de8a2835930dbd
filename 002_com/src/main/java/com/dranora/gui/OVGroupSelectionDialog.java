/*
 * Shows a dialog with two single-selection lists side by side and four buttons between them that
 * move entries from one list to the other, either the selected entry or all of them; a double
 * click on an entry also moves it. Callers fill both lists with setListOne or setListTwo, show the
 * dialog, and afterwards read the split back with getListOne, getListTwo or their comma-joined
 * string forms. The two DefaultListModel fields are the shared state: the list listeners record
 * the selected index, and moveEntry, reached from the buttons through SelectionMover and from the
 * mouse handlers, takes an entry out of one model and appends it to the other. Closing only hides
 * the dialog, so the models still hold the result afterwards.
 */
package com.dranora.gui;

import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class OVGroupSelectionDialog extends OVDialogs
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.ResBundle");

    /**
     * Width kept free for the middle button column; the two list panes split whatever is left of
     * the dialog width.
     */
    private static final int BUTTON_PANEL_WIDTH = 125;
    /**
     * Height taken off the dialog height, for the title bar and the control panel row, before the
     * lists are sized.
     */
    private static final int HEADER_FOOTER_HEIGHT = 110;
    private static final int NOHELP = -1;
    /**
     * Move codes handed to SelectionMover; each one picks the direction and whether a single entry
     * or every entry is moved.
     */
    private static final int MOVE_NONE = -1;
    private static final int MOVE_LIST1_LIST2 = 1;
    private static final int MOVE_LIST1_LIST2_ALL = 2;
    private static final int MOVE_LIST2_LIST1 = 3;
    private static final int MOVE_LIST2_LIST1_ALL = 4;

    private JPanel mMainPanel = new JPanel();
    private JButton mCloseButton;
    private JPanel mPanelOne = new JPanel();
    private JPanel mPanelTwo = new JPanel();
    /**
     * Models behind mListOne and mListTwo; all moves and all getters work on these models, not on
     * the JList views.
     */
    private DefaultListModel mVectorOne = new DefaultListModel();
    private DefaultListModel mVectorTwo = new DefaultListModel();
    private JList mListOne = new JList(mVectorOne);
    private JList mListTwo = new JList(mVectorTwo);
    /**
     * Index of the current selection in each list, as reported by the selection listeners, or -1
     * when nothing is selected; the single-move buttons and the double clicks read these.
     */
    private int mListOneSelected = -1;
    private int mListTwoSelected = -1;
    /**
     * Stays Help.NONE unless initDialog sets it; buildControlPanel adds a help button only when it
     * differs from Help.NONE.
     */
    private HelpContext mHelpContext = Help.NONE;

    public OVGroupSelectionDialog(JFrame parent, String title, int width, int height, HelpContext helpContext)
    {
        super(parent, true);
        initDialog(title, width, height, helpContext);
    }

    public OVGroupSelectionDialog(JDialog dialog, String title, int width, int height, HelpContext helpContext)
    {
        super(dialog, true);
        initDialog(title, width, height, helpContext);
    }

    @SuppressWarnings("unchecked")
    private void initDialog(String title, int width, int height, HelpContext helpContext)
    {
        setTitle(title);
        mHelpContext = helpContext;
        // For a 625 by 410 dialog, each list pane gets (625 - 125) / 2 = 250 pixels of width and
        // 410 - 110 = 300 pixels of height.
        int scrollWidth = (width - BUTTON_PANEL_WIDTH) / 2;
        int scrollHeight = height - HEADER_FOOTER_HEIGHT;

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setPreferredSize(new HDimension(BUTTON_PANEL_WIDTH, scrollHeight));
        buttonsPanel.setMinimumSize(new HDimension(BUTTON_PANEL_WIDTH, scrollHeight));
        buttonsPanel.setMaximumSize(new HDimension(BUTTON_PANEL_WIDTH, scrollHeight));
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
        JButton add = new JButton(">");
        add.setPreferredSize(new HDimension(105, 25));
        add.setMinimumSize(new HDimension(105, 25));
        add.setMaximumSize(new HDimension(105, 25));
        add.addActionListener(new SelectionMover(this, MOVE_LIST1_LIST2));
        JButton addAll = new JButton(">>");
        addAll.setPreferredSize(new HDimension(105, 25));
        addAll.setMinimumSize(new HDimension(105, 25));
        addAll.setMaximumSize(new HDimension(105, 25));
        addAll.addActionListener(new SelectionMover(this, MOVE_LIST1_LIST2_ALL));
        JButton del = new JButton("<");
        del.setPreferredSize(new HDimension(105, 25));
        del.setMinimumSize(new HDimension(105, 25));
        del.setMaximumSize(new HDimension(105, 25));
        del.addActionListener(new SelectionMover(this, MOVE_LIST2_LIST1));
        JButton delAll = new JButton("<<");
        delAll.setPreferredSize(new HDimension(105, 25));
        delAll.setMinimumSize(new HDimension(105, 25));
        delAll.setMaximumSize(new HDimension(105, 25));
        delAll.addActionListener(new SelectionMover(this, MOVE_LIST2_LIST1_ALL));

        // The four buttons are 25 pixels high each, 100 in total, so a strut of half the remaining
        // column height centers them; with a scroll height of 300 the strut is (300 - 100) / 2 =
        // 100.
        int buttonsPanelSpacer = ((scrollHeight - 100) / 2);
        buttonsPanel.add(Box.createVerticalStrut(buttonsPanelSpacer));
        buttonsPanel.add(add);
        buttonsPanel.add(addAll);
        buttonsPanel.add(del);
        buttonsPanel.add(delAll);

        // Single selection leaves one index per list, which is all that mListOneSelected and
        // mListTwoSelected can hold.
        mListOne.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mListOne.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The first click of a double click has already fired the selection listener, so
                // mListOneSelected names the clicked entry by the time the click count reaches 2.
                if (e.getClickCount() == 2)
                {
                    moveEntry(mVectorOne, mListOneSelected, mVectorTwo);
                }
            }
        });
        mListOne.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                JList theList = (JList) e.getSource();
                // This also runs when moveEntry clears the selection, which sets the stored index
                // back to -1; pressing a single-move button again without a new selection
                // therefore moves nothing.
                mListOneSelected = theList.getSelectedIndex();
            }
        });
        OVScrollPane listOneScrollPane = new OVScrollPane(mListOne);
        listOneScrollPane.setPreferredSize(new HDimension(scrollWidth, scrollHeight));
        listOneScrollPane.setMinimumSize(new HDimension(scrollWidth, scrollHeight));
        // The empty title keeps a border in place until setListOne or setListTwo sets the real
        // list titles.
        mPanelOne.setBorder(OVBorderFactory.createTitledBorder(""));
        mPanelOne.add(listOneScrollPane);

        mListTwo.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mListTwo.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    moveEntry(mVectorTwo, mListTwoSelected, mVectorOne);
                }
            }
        });
        mListTwo.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                JList theList = (JList) e.getSource();
                mListTwoSelected = theList.getSelectedIndex();
            }
        });

        OVScrollPane listTwoScrollPane = new OVScrollPane(mListTwo);
        listTwoScrollPane.setPreferredSize(new HDimension(scrollWidth, scrollHeight));
        listTwoScrollPane.setMinimumSize(new HDimension(scrollWidth, scrollHeight));
        mPanelTwo.setBorder(OVBorderFactory.createTitledBorder(""));
        mPanelTwo.add(listTwoScrollPane);

        mMainPanel.setLayout(new BorderLayout());
        mMainPanel.add(mPanelOne, BorderLayout.WEST);
        mMainPanel.add(buttonsPanel, BorderLayout.CENTER);
        mMainPanel.add(mPanelTwo, BorderLayout.EAST);

        // Must run after mHelpContext is assigned above, because buildControlPanel uses it to
        // decide whether to add the help button.
        mMainPanel.add(buildControlPanel(), BorderLayout.SOUTH);

        setPanel(mMainPanel);
        setResizable(false);
        setSize(new HDimension(width, height));
        // A close request from the window frame does nothing by itself; the listener below routes
        // it to closeDialog, so the frame and the Close button close the dialog the same way.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowListener()
        {
            public void windowActivated(WindowEvent e)
            {
            }

            public void windowDeactivated(WindowEvent e)
            {
            }

            public void windowIconified(WindowEvent e)
            {
            }

            public void windowDeiconified(WindowEvent e)
            {
            }

            public void windowOpened(WindowEvent e)
            {
            }

            public void windowClosed(WindowEvent e)
            {
            }

            public void windowClosing(WindowEvent e)
            {
                closeDialog();
            }
        });
    }

    /**
     * Refills both lists from fullList, in fullList's iteration order: each item equal to some
     * item of listOne goes to list one, and every other item goes to list two. For fullList {A, B,
     * C} and listOne {B, X}, list one gets B and list two gets A and C; X is dropped because only
     * items of fullList are placed. Both titles are applied as panel borders.
     */
    @SuppressWarnings("unchecked")
    public void setListOne(Set fullList, Set listOne, String titleOne, String titleTwo)
    {
        mPanelOne.setBorder(OVBorderFactory.createTitledBorder(titleOne));
        mPanelTwo.setBorder(OVBorderFactory.createTitledBorder(titleTwo));
        mVectorOne.removeAllElements();
        mVectorTwo.removeAllElements();
        for (Iterator fullIterator = fullList.iterator(); fullIterator.hasNext(); )
        {
            boolean found = false;
            Object fullItem = fullIterator.next();
            for (Iterator listIterator = listOne.iterator(); listIterator.hasNext(); )
            {
                Object listItem = listIterator.next();
                // Membership is tested by calling equals against each item of listOne in turn, not
                // by asking listOne itself.
                if (fullItem.equals(listItem))
                {
                    mVectorOne.addElement(fullItem);
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                mVectorTwo.addElement(fullItem);
            }
        }
    }

    /**
     * Mirror of setListOne: items of fullList found in listTwo go to list two and the rest go to
     * list one, so passing the complementary set here gives the same split.
     */
    @SuppressWarnings("unchecked")
    public void setListTwo(Set fullList, Set listTwo, String titleOne, String titleTwo)
    {
        mPanelOne.setBorder(OVBorderFactory.createTitledBorder(titleOne));
        mPanelTwo.setBorder(OVBorderFactory.createTitledBorder(titleTwo));
        mVectorOne.removeAllElements();
        mVectorTwo.removeAllElements();
        for (Iterator fullIterator = fullList.iterator(); fullIterator.hasNext(); )
        {
            boolean found = false;
            Object fullItem = fullIterator.next();
            for (Iterator listIterator = listTwo.iterator(); listIterator.hasNext(); )
            {
                Object listItem = listIterator.next();
                if (fullItem.equals(listItem))
                {
                    mVectorTwo.addElement(fullItem);
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                mVectorOne.addElement(fullItem);
            }
        }
    }

    /**
     * Copies list one into a new TreeSet, so the result is sorted and the elements must be
     * mutually comparable; entries that compare as equal collapse into one.
     */
    @SuppressWarnings("unchecked")
    public Set getListOne()
    {
        Set list = new TreeSet();
        for (int i = 0; i < mVectorOne.size(); i++)
        {
            list.add(mVectorOne.get(i));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public Set getListTwo()
    {
        Set set = new TreeSet();
        for (int i = 0; i < mVectorTwo.size(); i++)
        {
            set.add(mVectorTwo.get(i));
        }
        return set;
    }

    /**
     * Joins the entries' toString values with commas and no spaces, so A, B and C give "A,B,C" and
     * an empty list gives an empty string. Whether to add a comma depends on the length built so
     * far, so an entry whose text is empty adds no comma when it comes first.
     */
    public String getListOneAsString()
    {
        StringBuilder returnString = new StringBuilder();

        for (int index = 0; index < mVectorOne.size(); index++)
        {
            if (returnString.length() != 0)
            {
                returnString.append(",");
            }

            returnString.append(mVectorOne.get(index).toString());
        }
        return returnString.toString();
    }

    /**
     * Joins list two exactly as getListOneAsString joins list one.
     */
    public String getListTwoAsString()
    {
        StringBuilder returnString = new StringBuilder();

        for (int index = 0; index < mVectorTwo.size(); index++)
        {
            if (returnString.length() != 0)
            {
                returnString.append(",");
            }

            returnString.append(mVectorTwo.get(index).toString());
        }
        return returnString.toString();
    }


    /**
     * Centers the dialog through OVDialogFactory each time it is shown; hiding goes straight to
     * the superclass.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            OVDialogFactory.setMiddleOfDranoRa(this);
        }
        super.setVisible(visible);
    }

    private JPanel buildControlPanel()
    {
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));
        // Only add help button if there is a real context defined
        if (mHelpContext != Help.NONE)
        {
            JButton helpButton = new JButton(mResBundle.getString("Help"));
            helpButton.addActionListener(new HelpAction(this));
            controlPanel.add(helpButton);
        }
        controlPanel.add(Box.createHorizontalGlue());
        // Unlike the help button, this button is kept in a field; the Close button and the window
        // close request both end in closeDialog.
        mCloseButton = new JButton(mResBundle.getString("Close"));
        mCloseButton.addActionListener(new CloseAction(this));
        controlPanel.add(mCloseButton);
        return controlPanel;
    }

    /**
     * Only hides the dialog, leaving both models filled so callers can read the result afterwards;
     * it is protected, so subclasses can change what closing does.
     */
    protected void closeDialog()
    {
        setVisible(false);
    }

    @SuppressWarnings("unchecked")
    private void moveEntry(DefaultListModel fromList, int fromPosition, DefaultListModel toList)
    {
        // An out-of-range position, including -1 for no selection, moves nothing but still falls
        // through to the selection reset below.
        if (fromPosition > -1 && fromList.size() > fromPosition)
        {
            Object value = fromList.getElementAt(fromPosition);
            fromList.removeElementAt(fromPosition);
            // The moved entry is appended to the end of the target list and is not placed at any
            // sorted position.
            toList.addElement(value);
        }

        // Clearing both selections fires the selection listeners, which reset mListOneSelected and
        // mListTwoSelected to -1 so that a stale index never points at a shifted entry.
        mListOne.clearSelection();
        mListOne.repaint();
        mListTwo.clearSelection();
        mListTwo.repaint();
    }

    /**
     * Button listener that turns one of the MOVE_ codes into calls to the dialog's moveEntry; as a
     * nested class it reads the dialog's private models and stored selections directly.
     */
    private static class SelectionMover implements ActionListener
    {
        private OVGroupSelectionDialog mParentDialog;
        private int mMoveType = MOVE_NONE;

        public SelectionMover(OVGroupSelectionDialog parentDialog, int moveType)
        {
            mParentDialog = parentDialog;
            mMoveType = moveType;
        }

        public void actionPerformed(ActionEvent e)
        {
            if (mMoveType == MOVE_LIST1_LIST2)
            {
                mParentDialog.moveEntry(mParentDialog.mVectorOne, mParentDialog.mListOneSelected, mParentDialog.mVectorTwo);
            }
            else if (mMoveType == MOVE_LIST1_LIST2_ALL)
            {
                // Walks from the last index down, so each removal leaves the lower indices
                // unchanged; list one A, B, C moves as C, then B, then A, so the entries are
                // appended to list two in reverse order.
                for (int i = mParentDialog.mVectorOne.size() - 1; i > -1; i--)
                {
                    mParentDialog.moveEntry(mParentDialog.mVectorOne, i, mParentDialog.mVectorTwo);
                }
            }
            else if (mMoveType == MOVE_LIST2_LIST1)
            {
                mParentDialog.moveEntry(mParentDialog.mVectorTwo, mParentDialog.mListTwoSelected, mParentDialog.mVectorOne);
            }
            else if (mMoveType == MOVE_LIST2_LIST1_ALL)
            {
                for (int i = mParentDialog.mVectorTwo.size() - 1; i > -1; i--)
                {
                    mParentDialog.moveEntry(mParentDialog.mVectorTwo, i, mParentDialog.mVectorOne);
                }
            }
        }
    }

    private static class CloseAction implements ActionListener
    {
        private OVGroupSelectionDialog mParentDialog;

        public CloseAction(OVGroupSelectionDialog parentDialog)
        {
            mParentDialog = parentDialog;
        }

        public void actionPerformed(ActionEvent e)
        {
            mParentDialog.closeDialog();
        }
    }

    /**
     * Shows help for the context returned by the dialog's getHelpContext; it is attached only when
     * buildControlPanel built a help button.
     */
    private static class HelpAction implements ActionListener
    {
        private OVGroupSelectionDialog parentDialog;

        private HelpAction(OVGroupSelectionDialog dialog)
        {
            parentDialog = dialog;
        }

        public void actionPerformed(ActionEvent e)
        {
            Help.displayHelpContext(parentDialog.getHelpContext());
        }
    }
}
