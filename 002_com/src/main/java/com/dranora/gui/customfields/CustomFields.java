package com.dranora.gui.customfields;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.customfields.data.CustomFieldSection;
import com.dranora.gui.customfields.types.CustomFieldType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class CustomFields
    implements MTLArchivable {
  
  /**
   * Returns the name of the current xml custom fields file or an empty String.
   * @return the name of the current xml custom fields file or an empty String
   */
  public String getFileName() {
    String fileName = "";
    if (mRemoteResource != null) {
      String path = mRemoteResource.getFile();
      // Keeps the text after the last slash. "a/b/notes.xml" gives "notes.xml", a path with no
      // slash is returned whole, and a path ending in a slash gives an empty string.
      int lastElement = path.lastIndexOf('/');
      if (lastElement < 0) {
        fileName = path;
      } else {
        fileName = path.substring(lastElement + 1, path.length());
      }
    }
    return fileName;
  }
  
  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
  
  /**
   * Separator placed between the declarations of the DTD
   */
  public static final String DOUBLE_RETURN = "\n\n";
  
  /**
   * The major part of the version of the DTD that is used by this class
   */
  public static final String DTD_VERSION_MAJOR = "1";
  
  /**
   * The minor part of the version of the DTD that is used by this class
   */
  public static final String DTD_VERSION_MINOR = "0";
  
  /**
   * Name of the default folder
   */
  public static final String DEFAULT_FOLDER = "Default";
  protected static final String NOTES_TAG = "notes";
  private static final String NOTES_ELEMENT = "<!ELEMENT " + NOTES_TAG + " (title, section+)>\n  <!ATTLIST " +
      NOTES_TAG + " version CDATA #FIXED \"" +
      DTD_VERSION_MAJOR + "." + DTD_VERSION_MINOR + "\">\n  <!ATTLIST " +
      NOTES_TAG + " xml:lang CDATA #IMPLIED>";
  
  /**
   * Tag name of the XML element containing the title of the entire set of fields
   */
  private static final String TITLE_TAG = "title";
  private static final String TITLE_ELEMENT = "<!ELEMENT " + TITLE_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing a section of the set of fields
   */
  private static final String SECTION_TAG = "section";
  private static final String SECTION_ELEMENT_START = "<!ELEMENT " + SECTION_TAG + " (name, tooltip?";
  private static final String SECTION_ELEMENT_END = ")>\n  <!ATTLIST " +
      SECTION_TAG + " xml:lang CDATA #IMPLIED>";
  
  /**
   * Tag name of the XML element containing the name of a section
   */
  public static final String NAME_TAG = "name";
  private static final String NAME_ELEMENT = "<!ELEMENT " + NAME_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the tool tip text
   */
  public static final String TOOLTIP_TAG = "tooltip";
  private static final String TOOLTIP_ELEMENT = "<!ELEMENT " + TOOLTIP_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the position of the element
   */
  public static final String POSITION_TAG = "position";
  private static final String POSITION_ELEMENT = "<!ELEMENT " + POSITION_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the label in front of the element
   */
  public static final String LABEL_TAG = "label";
  private static final String LABEL_ELEMENT = "<!ELEMENT " + LABEL_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the label behind of the element
   */
  public static final String POSTLABEL_TAG = "postlabel";
  private static final String POSTLABEL_ELEMENT = "<!ELEMENT " + POSTLABEL_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the size of the element
   */
  public static final String SIZE_TAG = "size";
  private static final String SIZE_ELEMENT = "<!ELEMENT " + SIZE_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the value of the element
   */
  public static final String DEFAULT_TAG = "default";
  private static final String DEFAULT_ELEMENT = "<!ELEMENT " + DEFAULT_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the number of lines of the element
   */
  public static final String ROW_TAG = "row";
  private static final String ROW_ELEMENT = "<!ELEMENT " + ROW_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the minimum value of the element
   */
  public static final String MIN_TAG = "min";
  private static final String MIN_ELEMENT = "<!ELEMENT " + MIN_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the maximum value of the element
   */
  public static final String MAX_TAG = "max";
  private static final String MAX_ELEMENT = "<!ELEMENT " + MAX_TAG + " (#PCDATA)>";
  
  /**
   * Tag name of the XML element containing the data of the element
   */
  public static final String DATA_TAG = "data";
  private static final String DATA_ELEMENT = "<!ELEMENT " + DATA_TAG + " (values+)>";
  
  /**
   * Tag name of the XML element containing an iterational data entry of the element's data
   */
  public static final String VALUES_TAG = "values";
  private static final String VALUES_ELEMENT = "<!ELEMENT " + VALUES_TAG + " (#PCDATA)>";
  
  
  
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.customfields.ResBundle");
  private RemoteResource mRemoteResource;
  private String mTitle = "";
  private int mVersion = 0;
  private List<CustomFieldSection> mSections;
  private transient boolean tXMLLoaded = false;
  private transient StringBuffer tWarnings = new StringBuffer();
  private transient boolean tOutputNotes = true;
  
  /**
   * Creates a dummy CustomFields instance with the default title and the given value
   */
  public CustomFields(String defaultValue) {
    this(mResBundle.getString("none"), defaultValue);
  }
  
  /**
   * Creates a dummy CustomFields instance with a title and value
   */
  public CustomFields(String title, String defaultValue) {
    // The list must exist before setDefaults or loadXML, because both add sections to it.
    mSections = new ArrayList<CustomFieldSection>();
    // Only this constructor turns note output off. The other constructors keep the default of
    // true.
    tOutputNotes = false;
    setDefaults(title, defaultValue);
  }
  
  /**
   * Creates a dummy CustomFields instance with or without dummy values
   */
  public CustomFields(boolean loadDefaultsFields) {
    mSections = new ArrayList<CustomFieldSection>();
    if (loadDefaultsFields) {
      setDefaults(mResBundle.getString("Default_Title"), null);
    }
  }
  
  public CustomFields(com.dranora.ortho.remoteservices.RemoteResource resource, boolean loadDefaultsOnError) {
    mSections = new ArrayList<CustomFieldSection>();
    // Defaults are used only when loading failed and the caller asked for them. Otherwise a failed
    // load leaves the object with no sections and an empty title.
    if (!loadXML(resource)) {
      if (loadDefaultsOnError) {
        setDefaults(mResBundle.getString("Default_Title"), null);
      }
    }
  }
  
  /**
   * Returns true if the notes should be output
   */
  public boolean shouldOutputNotes() {
    return tOutputNotes;
  }
  
  
  /**
   * Returns true if a valid XML file was successfully loaded
   */
  public boolean hasXMLLoaded() {
    return tXMLLoaded;
  }
  
  /**
   * Returns a StringBuffer with any warnings the object has generated needed to displayed to or
   * acknowledged by the user
   */
  public StringBuffer getWarnings() {
    // Hands over the current warnings and starts a fresh buffer, so each warning is returned only
    // once. A second call with nothing new returns an empty buffer.
    StringBuffer buffer = tWarnings;
    tWarnings = new StringBuffer();
    return buffer;
  }
  
  /**
   * Returns true if the object is empty, false otherwise
   */
  public boolean isEmpty() {
    // Either condition alone is enough, so a loaded file with a title but no sections is still
    // empty.
    return (mSections.isEmpty() || mTitle.length() == 0);
  }
  
  
  /**
   * Sets the title of the list of custom fields
   * @param title the title of the list of custom fields
   */
  public void setTitle(String title) {
    mTitle = title;
  }
  
  /**
   * Returns the title of the list of custom fields
   * @return the title of the list of custom fields
   */
  public String getTitle() {
    return mTitle;
  }
  
  public int getVersion() {
    return mVersion;
  }
  
  public String getDisplayTitle() {
    if (getTitle() != null) {
      // A version of 0 is shown as having no version. Null is returned only when the title is
      // null.
      if (getVersion() != 0) {
        return mResBundle.getString("display_w_version",
            new I18NString[]{I18NString.getI18NString(getTitle()),
                I18NString.getI18NString(getVersion())});
      }
      else {
        return mResBundle.getString("display_wo_version", I18NString.getI18NString(getTitle()));
      }
    }
    return null;
  }
  
  public RemoteResource getRemoteResource() {
    return mRemoteResource;
  }
  
  
  /**
   * Returns a Iterator of CustomFieldSection
   * @return a Iterator of CustomFieldSection
   */
  public Iterator getIterator() {
    // The iterator runs over the live section list, so removing through it changes this object.
    return mSections.iterator();
  }
  
  /**
   * Returns a printable String of this object
   */
  public String toString() {
    StringBuffer outputSB = new StringBuffer("Custom Fields: ");
    outputSB.append(mTitle);
    outputSB.append("\n");
    Iterator sectionIterator = getIterator();
    while (sectionIterator.hasNext()) {
      CustomFieldSection section = (CustomFieldSection)sectionIterator.next();
      outputSB.append("### SECTION ###\n");
      outputSB.append(section.getLabel());
      outputSB.append(" (");
      outputSB.append(section.getToolTipText());
      outputSB.append(")\n");
      Iterator entryIterator = section.getEntriesIterator();
      while (entryIterator.hasNext()) {
        CustomFieldEntry entry = (CustomFieldEntry)entryIterator.next();
        outputSB.append("  >> ");
        outputSB.append(entry.getType());
        outputSB.append(", ");
        outputSB.append(entry.getLabel());
        outputSB.append(", ");
        outputSB.append(entry.getToolTipText());
        outputSB.append(", ");
        outputSB.append(entry.getPostLabel());
        outputSB.append("\n");
      }
    }
    return outputSB.toString();
  }
  
  
  /**
   * Sets the default title, section, and element information using the input String as the content
   * of a TEXTAREA_FIELD
   */
  private void setDefaults(String title, String value) {
    // Builds one section holding a single text area of 40 rows. A null value leaves the entry's
    // own default value in place.
    mTitle = title;
    CustomFieldSection section = new CustomFieldSection();
    // First we will create the text area
    CustomFieldEntry entry = new CustomFieldEntry(CustomFieldType.TEXTAREA_FIELD);
    entry.setRowCount(40);
    if (value != null) {
      entry.setValue(value);
    }
    section.addEntry(entry);
    mSections.add(section);
  }
  
  
  /**
   * Loads a custom field XML file from the given resource
   * @param resource the resource holding the desired XML file
   * @return true if the XML file was loaded
   */
  private boolean loadXML(RemoteResource resource) {
    // The resource is kept even when it is null or does not exist, so getFileName still reports it
    // after a failed load. A missing resource adds no warning and makes this method return false.
    mRemoteResource = resource;
    Element root = null;
    CustomFieldsXMLReader xmlReader;
    if ((mRemoteResource != null) && mRemoteResource.exists()) {
      xmlReader = new CustomFieldsXMLReader(getDTDFileContent(), mRemoteResource);
      // 101: read without error, 103: I/O error, 104: JDOM error
      switch (xmlReader.readXML()) {
        case CustomFieldsXMLReader.OK:
          root = xmlReader.getRootElement();
          if (root != null) {
            // The load counts as successful as soon as a root element exists, before any child is
            // read. This flag is what the constructor uses to decide whether to fall back to
            // defaults.
            tXMLLoaded = true;
            List rootItemList = root.getChildren();
            Iterator rootItemIterator = rootItemList.iterator();
            Element menuItemElement;
            while (rootItemIterator.hasNext()) {
              menuItemElement = (Element)rootItemIterator.next();
              String elementName = menuItemElement.getName();
              // Tag names match in any case. If there are several title elements, the last one
              // wins.
              if (elementName.equalsIgnoreCase(TITLE_TAG)) {
                mTitle = menuItemElement.getText();
              } else if (elementName.equalsIgnoreCase(SECTION_TAG)) {
                CustomFieldSection section = new CustomFieldSection();
                List sectionItemList = menuItemElement.getChildren();
                Iterator sectionItemIterator = sectionItemList.iterator();
                Element sectionItemElement;
                while (sectionItemIterator.hasNext()) {
                  sectionItemElement = (Element)sectionItemIterator.next();
                  String sectionNameTag = sectionItemElement.getName();
                  if (sectionNameTag.equalsIgnoreCase(NAME_TAG)) {
                    section.setLabel(sectionItemElement.getText());
                  } else if (sectionNameTag.equalsIgnoreCase(TOOLTIP_TAG)) {
                    section.setTooltipText(sectionItemElement.getText());
                  } else {
                    List entryItemList = sectionItemElement.getChildren();
                    Iterator entryItemIterator = entryItemList.iterator();
                    Element entryItemElement;
                    // Every section child other than name and tooltip is read as a field entry,
                    // and its tag name picks the field type. The type is looked up as written,
                    // while name and tooltip match in any case.
                    CustomFieldEntry entry = new CustomFieldEntry(CustomFieldType.getCustomFieldType(sectionNameTag));
                    while (entryItemIterator.hasNext()) {
                      entryItemElement = (Element)entryItemIterator.next();
                      String entryName = entryItemElement.getName();
                      if (entryName.equalsIgnoreCase(DATA_TAG)) {
                        List dataItemList = entryItemElement.getChildren();
                        Iterator dataItemIterator = dataItemList.iterator();
                        String dataValue;
                        Element dataItemElement;
                        // Every child of a data element adds one value in document order, whatever
                        // the child is called, so duplicates are kept.
                        while (dataItemIterator.hasNext()) {
                          dataItemElement = (Element)dataItemIterator.next();
                          dataValue = dataItemElement.getText();
                          entry.addValue(dataValue);
                        }
                      } else {
                        String entryValue = entryItemElement.getText();
                        if (entryName.equalsIgnoreCase(POSITION_TAG)) {
                          // A value that fails to parse is dropped without a warning, so the entry
                          // keeps its previous position. The same applies to size, row, min and
                          // max below.
                          try {
                            entry.setPosition(NumberParser.parseIntegerUK(entryValue));
                          } catch (ParseException ex) {
                          }
                        } else if (entryName.equalsIgnoreCase(LABEL_TAG)) {
                          entry.setLabel(entryValue);
                        } else if (entryName.equalsIgnoreCase(SIZE_TAG)) {
                          try {
                            entry.setSize(NumberParser.parseIntegerUK(entryValue));
                          } catch (ParseException ex) {
                          }
                        } else if (entryName.equalsIgnoreCase(DEFAULT_TAG)) {
                          entry.setValue(entryValue);
                        } else if (entryName.equalsIgnoreCase(TOOLTIP_TAG)) {
                          entry.setTooltipText(entryValue);
                        } else if (entryName.equalsIgnoreCase(POSTLABEL_TAG)) {
                          entry.setPostLabel(entryValue);
                        } else if (entryName.equalsIgnoreCase(ROW_TAG)) {
                          try {
                            entry.setRowCount(NumberParser.parseIntegerUK(entryValue));
                          } catch (ParseException ex) {
                          }
                        } else if (entryName.equalsIgnoreCase(MIN_TAG)) {
                          try {
                            double min = NumberParser.parseDoubleUK(entryValue);
                            entry.setMinValue(min);
                          } catch (ParseException ex) {
                          }
                        } else if (entryName.equalsIgnoreCase(MAX_TAG)) {
                          try {
                            double max = NumberParser.parseDoubleUK(entryValue);
                            entry.setMaxValue(max);
                          } catch (ParseException ex) {
                          }
                        }
                      }
                    }
                    // The entry is added even if it had no children, and child tags not matched
                    // above are ignored without a warning.
                    section.addEntry(entry);
                  }
                }
                mSections.add(section);
              }
            }
            break;
          }
          // a missing root element is reported like an I/O error
        case CustomFieldsXMLReader.ERROR_IO:
          Log.reportError("CustomFields IOException while loading xml file (" +
              xmlReader.getRemoteResource().getFile() + ").\n Exception:" +
              xmlReader.getErrorMessage());
          tWarnings.append(mResBundle.getString("io_error"));
          break;
        case CustomFieldsXMLReader.ERROR_JDOM:
          Log.reportError("CustomFields JDOMException while loading xml file (" +
              xmlReader.getRemoteResource().getFile() + ").\n Exception:" +
              xmlReader.getErrorMessage());
          tWarnings.append(mResBundle.getString("xml_error"));
          break;
        default:
          Log.reportError("CustomFields error while loading xml file (" +
              xmlReader.getRemoteResource().getFile() + ").\n Exception:" +
              xmlReader.getErrorMessage());
          tWarnings.append(mResBundle.getString("reading_error"));
          break;
      }
    }
    return tXMLLoaded;
  }
  
  
  /**
   * The archive ids here and in restoreObjectArchiveData must stay in step. Changing one makes
   * existing archives lose that value on restore. The resource and the transient fields are never
   * written.
   */
  public void saveObjectArchive(com.dranora.archive.ObjectArchiveStream save) throws
      java.lang.ClassNotFoundException, java.io.IOException {
    save.writeComplexObject(this, -300000);
  }
  
  public void saveObjectArchiveData(com.dranora.archive.ObjectArchiveStream save) throws
      java.lang.ClassNotFoundException, java.io.IOException {
    // Title first, then version, then one archived block per section in list order.
    save.writeSimpleObject(mTitle, -300001);
    save.writeInt(mVersion, -300002);
    Iterator sectionIterator = getIterator();
    while (sectionIterator.hasNext()) {
      CustomFieldSection section = (CustomFieldSection)sectionIterator.next();
      section.saveObjectArchive(save);
    }
  }
  
  public void restoreObjectArchiveData(com.dranora.archive.ObjectRestoreStream restore) throws
      java.lang.ClassNotFoundException, java.io.IOException, java.io.OptionalDataException {
    switch (restore.getClassID()) {
      case -300001:
        mTitle = restore.readString();
        break;
      case -300002:
        mVersion = restore.readInt();
        break;
      // Sections are restored under this id, and each one is appended, so restoring into an object
      // that already has sections adds to them.
      case -301000:
        CustomFieldSection section = restore.restoreObjectReference(new CustomFieldSection());
        mSections.add(section);
        break;
      // Unknown ids are skipped, so data written under ids not handled here does not stop the
      // restore.
      default:
        restore.skipObject();
        break;
    }
  }
  
  /**
   * Passes the action to every section in list order.
   */
  public void restoreToAction(Object action) {
    Iterator sectionIterator = getIterator();
    while (sectionIterator.hasNext()) {
      CustomFieldSection section = (CustomFieldSection)sectionIterator.next();
      section.restoreToAction(action);
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////
  //
  //  STATIC METHODS
  //
  ///////////////////////////////////////////////////////////////////////////
  
  /**
   * Returns the name of the DTD file version
   * @return the name of the DTD file version
   */
  public static String getDTDFilename() {
    // With major 1 and minor 0 this gives "notes_1_0.dtd". It uses the same constants as the fixed
    // version attribute "1.0" in NOTES_ELEMENT, so both change together.
    return "notes_" + DTD_VERSION_MAJOR + "_" + DTD_VERSION_MINOR + ".dtd";
  }
  
  /**
   * Returns the content of the DTD for notes
   * @return the content of the DTD for notes
   */
  public static StringBuilder getDTDFileContent() {
    StringBuilder outputDTD = new StringBuilder();
    outputDTD.append(XML_HEADER);
    outputDTD.append(DOUBLE_RETURN);
    outputDTD.append(NOTES_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    Iterator typesIterator = CustomFieldType.getCustomFieldTypes();
    
    StringBuffer typesSB = new StringBuffer();
    while (typesIterator.hasNext()) {
      CustomFieldType fieldType = (CustomFieldType)typesIterator.next();
      typesSB.append(", ");
      typesSB.append(fieldType.getKey());
      typesSB.append("*");
    }
    
    // The section content model lists every field type as optional and repeatable, in type
    // iteration order. Two types keyed A and B give "(name, tooltip?, A*, B*)". Under this model,
    // fields in a section appear grouped by type in that order.
    outputDTD.append(SECTION_ELEMENT_START).append(typesSB).append(SECTION_ELEMENT_END);
    outputDTD.append(DOUBLE_RETURN);
    
    Iterator typesEntriesIterator = CustomFieldType.getCustomFieldTypes();
    // The buffer starts with a space, so the first type declaration is indented by one character.
    StringBuffer typesEntriesSB = new StringBuffer(" ");
    while (typesEntriesIterator.hasNext()) {
      CustomFieldType fieldType = (CustomFieldType)typesEntriesIterator.next();
      String element = fieldType.getDTDElement();
      typesEntriesSB.append(element);
      typesEntriesSB.append(DOUBLE_RETURN);
    }
    
    outputDTD.append(typesEntriesSB);
    
    // Each tag read by loadXML needs its own declaration here. A new tag must be added both here
    // and in the parser.
    outputDTD.append(POSITION_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(DATA_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(TITLE_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(NAME_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(TOOLTIP_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(DEFAULT_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(LABEL_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(POSTLABEL_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(SIZE_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(ROW_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(MIN_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(MAX_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    outputDTD.append(VALUES_ELEMENT);
    outputDTD.append(DOUBLE_RETURN);
    
    return outputDTD;
  }

}
