package com.dranora.ortho.help.menu;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.HelpLocation;
import com.dranora.ortho.help.HelpXMLReader;
import com.dranora.ortho.help.pages.HelpPagesFrame;
import com.dranora.ortho.help.smart.HelpSmartPanel;
import com.dranora.util.DebugUtils;
import com.dranora.util.XMLReader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Builds the help menu from <code>HelpPagesMenu.xml</code>.
 * The xml resource format is based on DTD: <code>index_1_0.dtd</code>
 * <p>
 * The menu is filled with Help menu items aquired from <code>HelpXMLReader</code>.
 * The items containing the menu key 'text' dictate the string on the menu item,
 * while the value of their 'target' attributes is the id of the help page to be displayed.
 * If anything goes wrong while filling the menu items list, errors
 * will be sent to the log and a message will be printed on the menu itself.
 * </p>
 * @see HelpXMLReader
 */
public class HelpMenu {

    /** The resource Bundle containing the installed language specific string data. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.help.menu.ResBundle");

    /** The DTD defining the xml file format. */
    private static final String HELPSET_INDEX_DTD = HelpLocation.getHelpPagesLocation() + "index_1_0.dtd";

    /** The help pages menu xml file name. */
    private static final String HELPSET_MENU_FILE_NAME = HelpLocation.getHelpPagesLocation() + "HelpPagesMenu.xml";

    /** The name of the class responsible for the analysis. */
    private static final String ANALYSER_CLASS = "com.dranora.ortho.help.HelpSystemAnalyser";

    private static final String XML_TEXT_KEY = "text";
    private static final String XML_TARGET_KEY = "target";

    /** Analyser application. */
    private static JFrame mAnalyserFrame = null;

    /**
     * Builds the help menu.
     * @param helpPagesFrame     The <code>HelpPages</code> instance.
     * @param assistancePanel    The <code>HelpSmartPanel</code> instance.
     * @param menu               The menu to be filled.
     */
    public static void buildHelpMenu(HelpPagesFrame helpPagesFrame, HelpSmartPanel assistancePanel, JMenu menu) {
        // The two debug entries and their separator appear only when the HELP debug signature is
        // active and the analyser class can be loaded. They always come first, ahead of the
        // regular help entries.
        if( DebugUtils.isSignatureActive(DranoRaDebugControl.HELP) && hasAnalysisApplication()) {
            final JMenuItem debugHelp = new JMenuItem("Analyse Help System");
            debugHelp.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        startAnalysisApplication();
                    }
                }
            );
            menu.add(debugHelp);

            final JMenuItem reloadHelp = new JMenuItem("Reload Help");
            reloadHelp.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Reload goes through the frame and panel held by Help, not through the
                        // helpPagesFrame and assistancePanel passed to this method.
                        Help.getHelpPagesFrame().loadData();
                        Help.getHelpSmartHelpPanel().loadData();
                    }
                }
            );
            menu.add(reloadHelp);

            menu.addSeparator();
        }

        // If the help frames failed to initialise, only the "No_Help_Files_Found" entry is added
        // and the menu xml is never read.
        if(helpPagesFrame.isHelpFramesValid()) {
            // The F1 "next" entry is offered only when context data exists. Its HelpAction has no
            // target, so it shows the 'next' page.
            if( ! helpPagesFrame.isDataEmpty()) {
                final JMenuItem nextAction = new JMenuItem(new HelpAction(mResBundle.getString("What_do_I_do_next_")));
                nextAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
                menu.add(nextAction);
                menu.addSeparator();
            }

            // This becomes true only once at least one child with both attributes has been added.
            // An empty root, children without attributes, every error code and a
            // MissingResourceException all leave it false, so the fallback entry is added below.
            boolean menuFileOK = false;

            try {
                HelpXMLReader xmlReader = new HelpXMLReader(HELPSET_INDEX_DTD, HELPSET_MENU_FILE_NAME);
                switch(xmlReader.readXML()) {
                    case XMLReader.OK: {
                        Element root = xmlReader.getRootElement();
                        if(root != null) {
                            List menuItemList = root.getChildren();
                            Iterator menuItemIterator = menuItemList.iterator();
    
                            while( menuItemIterator.hasNext() ) {
                                String item = null;
                                String target = null;
                                Element menuItemElement = (Element)(menuItemIterator.next());
                                Attribute attribute = menuItemElement.getAttribute(XML_TEXT_KEY);
                                if(attribute != null) {
                                    item = attribute.getValue();
                                }
                                attribute = menuItemElement.getAttribute(XML_TARGET_KEY);
                                if(attribute != null) {
                                    target = attribute.getValue();
                                }
                                // A child lacking either 'text' or 'target' is skipped without
                                // logging. The entries keep the xml order.
                                if(item != null && target != null) {
                                    HelpAction action = new HelpAction(item, target);
                                    menu.add(action);
                                    menuFileOK = true;
                                }
                            }
                        }
                        break;
                    }
                    case XMLReader.ERROR_IO: {
                        Log.reportError("HelpMenu.buildHelpMenu()" +
                                " IOException while loading xml file (" + xmlReader.getRemoteResource().getFile() + ")." +
                                "\n Exception:" + xmlReader.getErrorMessage());
                        break;
                    }
                    case XMLReader.ERROR_JDOM: {
                        Log.reportError("HelpMenu.buildHelpMenu()" +
                                " JDOMException while loading xml file (" + xmlReader.getRemoteResource().getFile() + ")." +
                                "\n Exception:" + xmlReader.getErrorMessage());
                        break;
                    }
                    default: {
                        Log.reportError("HelpMenu.buildHelpMenu()" +
                                " Error while loading xml file (" + xmlReader.getRemoteResource().getFile() + ")." +
                                "\n Exception:" + xmlReader.getErrorMessage());
                    }
                }
             } catch (MissingResourceException ex) {
                 // The menu entries added before this exception stay in the menu. The fallback
                 // entry is added only when none were added.
                 Log.reportError("HelpMenu.buildHelpMenu()" +
                     " Files not found: \n" +
                     " >" + HELPSET_MENU_FILE_NAME + "\n" +
                     " >" + HELPSET_INDEX_DTD);
             }
            if( ! menuFileOK) {
                menu.add(new JMenuItem(mResBundle.getString("No_Help_Menu_Found")));
            }
        }
        else {
            menu.add(new JMenuItem(mResBundle.getString("No_Help_Files_Found")));
        }
    }


    /**
     * Checks if the assisted analysis application is available.
     * @return                  Result of the check.
     */
    private static boolean hasAnalysisApplication() {
        boolean found = false;
        try {
            // Throwable is caught so that linkage or initialiser errors also count as "not
            // available", not only ClassNotFoundException.
            Class.forName(ANALYSER_CLASS);
            found = true;
        }
        catch(Throwable ex) {
            found = false;
        }
        return found;
    }


    /**
     * Attempts to create the <code>HelpSystemAnalyser</code> instance and
     * starts it if ok.
     */
    private static void startAnalysisApplication() {
        // The analyser frame is created once and reused. After a failed creation the field stays
        // null, so the next click tries again.
        if(mAnalyserFrame == null) {
            try {
                Class clazz = Class.forName(ANALYSER_CLASS);
                Constructor constructor = clazz.getConstructor();
                Object newInstance = constructor.newInstance();
                // An instance that is not a JFrame is dropped and nothing is shown.
                if(newInstance instanceof JFrame) {
                    mAnalyserFrame = (JFrame)newInstance;
                }
            }
            catch(Throwable ex) {
                mAnalyserFrame = null;
            }
        }
        if(mAnalyserFrame != null) {
            mAnalyserFrame.setVisible(true);
        }
    }


    /**
     * Class <code>HelpAction</code> displays either a specific help page
     * or the 'next' help page.
     */
    private static class HelpAction extends AbstractAction {
        private String mTargetID;

        /**
         * Creates a new <code>HelpAction</code>.
         * @param entry              Specifies the name of the menu item.
         */
        public HelpAction(String entry) {
            // A null target makes actionPerformed show the 'next' help page.
            this(entry, null);
        }

        /**
         * Creates a new <code>HelpAction</code>.
         * @param entry              Specifies the name of the menu item.
         * @param target             The id of the help page to be displayed.
         */
        public HelpAction(String entry, String target) {
            super(entry);
            mTargetID = target;
        }

        /**
         * Displays the help page with id == mTargetID.
         * If mTargetID is null the 'next' help page is displayed.
         * @param evt                The ActionEvent triggering this action.
         */
        @Override
        public void actionPerformed(ActionEvent evt) {
            if(mTargetID != null) {
                Help.displayHelpTarget(mTargetID);
            }
            else {
                Help.displayHelp();
            }
        }
    }

}
