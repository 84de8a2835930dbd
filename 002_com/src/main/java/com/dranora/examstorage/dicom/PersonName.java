package com.dranora.examstorage.dicom;

/**
 *  This class manages a DICOM PN type. These parts are groups, which represent
  * the Ideographic, phonetic, and single byte script groups.
 *
 *  The group content can be retrieved using methods; there are slightly
 *  different ways to retrieve the data.
 *
 * The format of a person name, as it might be seen in a DICOM file, is as
 * follows:<br>
 * &lt;Single Byte script group&gt;=&lt;Ideographic&gt;=&lt;phonetic&gt;<br>
 *
 * Note that the separators (the "=" characters) may not be present, so this
 * needs to be checked during decode. The script groups may not be present.<br>
 *
 * Each script group consists of a list of name components, separated by the
 * "^" character, as follows:<br>
 * <code>
 * &lt;family name&gt;^&lt;given name&gt;^&lt;middle name&gt;^&lt;name prefix&gt;^&lt;name suffix&gt;
 * </code>
 * <br>
 */
public class PersonName
{
    // Component IDs
    public static final int     FAMILY_NAME = 0;
    public static final int     GIVEN_NAME  = 1;
    public static final int     MIDDLE_NAMES= 2;
    public static final int     TITLE       = 3;
    public static final int     SUFFIX      = 4;

  // Number of components supported.
    public static final int     NAME_COMPONENTS = 5;

  // Script component indexes
    static final int        SINGLE_BYTE = 10;
    static final int        IDEOGRAPHIC = 11;
    static final int        PHONETIC    = 12;

  // Component separators
    static final String     SPACE = " ";
    static final String     COMMA = ",";

  /***************************************************************************/
  //  Instance Variables
    private NameGroup[]     mGroups;
    private String          mRawContent;

  /***************************************************************************/
  //  Constructors
    /**
     *  Make a name from a raw PN string, which may be null.
     *
     */
    public PersonName(String content)
    {
        mRawContent = content;
        // There is one slot per script group, indexed by groupID - SINGLE_BYTE: 0, 1 and 2 for
        // SINGLE_BYTE, IDEOGRAPHIC and PHONETIC.
        mGroups = new NameGroup[PHONETIC - SINGLE_BYTE + 1];
        setContent(content);
    }

  /***************************************************************************/
  //  Methods
    /**
     *  Articulate the contents of a raw name string.
     *
     *  @param raw PN content, as stored in a DICOM file.
     */
    public void setContent(String raw)
    {
        // A null or empty string still defines the single-byte group, holding one empty family
        // name, so isGroupDefined(SINGLE_BYTE) is true. Groups already set are not cleared first,
        // and mRawContent is not changed here.
        if (raw == null)
            raw = "";

        // At most three groups are read, and text after a third '=' is ignored. An empty segment,
        // such as the middle of "A==B", still defines its group with an empty family name.
        for (int startPos = 0, i = SINGLE_BYTE; i <= PHONETIC; i++)
        {
            int     sepPos = raw.indexOf('=', startPos);
            String  group;

            // No further separator: this is the last segment, so any later groups stay undefined.
            if (sepPos < 0)
            {
                group = raw.substring(startPos);
                parseGroup(i, group);
                return;
            }

            group = raw.substring(startPos, sepPos);
            parseGroup(i, group);
            startPos = sepPos+1;
        }
    }
    /**
     *  Retrieve the raw DICOM encoding of the content of this instance. This
     *  will have been set during construction.
     *
     */
    public String
    getDicomEncoding()
    {
        return  mRawContent;
    }
    /**
     *  Set the name component identified by <code>componentID</code>, which has
     *  the index of a component defined in this class.
     *
     *  @param content new content of the component.
     *
     *  @param componentID index of a component defined in this class.

     *  @param groupID index of a group defined in this class.
     */
    public void
    setComponent(String content,  int componentID, int groupID)
    {
        switch (groupID)
        {
            case SINGLE_BYTE:
            case IDEOGRAPHIC:
            case PHONETIC:
                break;
            default:
                throw new IllegalArgumentException("Unknown script group ID " + groupID);
        }

        switch (componentID)
        {
            case FAMILY_NAME:
            case GIVEN_NAME:
            case MIDDLE_NAMES:
            case TITLE:
            case SUFFIX:
                break;
            default:
                throw new IllegalArgumentException("Unknown component ID " + componentID);
        }

        // A group is created on first write, so it counts as defined once any component has been
        // set in it.
        if (mGroups[groupID - SINGLE_BYTE] == null)
            mGroups[groupID - SINGLE_BYTE] = new NameGroup();

        NameGroup   group = mGroups[groupID - SINGLE_BYTE];

        // content must be non-null because NameGroup trims it. Stored values are trimmed, so " Doe
        // " is kept as "Doe".
        group.setComponent(content, componentID);
    }
    /**
     *  Retrieve the person name component identified by
     *  <code>componentID</code>, which has the index of a component defined in
     *  this class.
     *
     *  @param componentID index of a component defined in this class.
     *  @return the contents of the component.
     */
    public String
    getComponent(int componentID)
    {
        return getComponent(componentID, SINGLE_BYTE);
    }
    /**
     *  Retrieve the person name component identified by
     *  <code>componentID</code> and <code>groupID</code>, which this class
     *  defines.
     *
     *  @param componentID index of a component defined in this class.
     *  @param groupID index of a group defined in this class.
     *  @return the contents of the component.
     */
    public String
    getComponent(int componentID, int groupID)
    {
        switch (groupID)
        {
            case SINGLE_BYTE:
            case IDEOGRAPHIC:
            case PHONETIC:
                break;
            default:
                throw new IllegalArgumentException("Unknown script group ID " + groupID);
        }

        switch (componentID)
        {
            case FAMILY_NAME:
            case GIVEN_NAME:
            case MIDDLE_NAMES:
            case TITLE:
            case SUFFIX:
                break;
            default:
                throw new IllegalArgumentException("Unknown component ID " + componentID);
        }

        // Returns "" rather than null for an undefined group or a component never set, such as the
        // given name when the group was just "Doe".
        String      rtn = "";
        NameGroup   group = mGroups[groupID - SINGLE_BYTE];

        if (group != null)
        {
            String  component = group.getComponent(componentID);

            if (component != null)
                rtn = component;
        }

        return rtn;
    }
    /**
     *  Return true if the named group is defined.
     *
     *  @return true if the script group was found in the raw content.
     */
    public boolean
    isGroupDefined(int groupID)
    {
        // groupID is not checked here. A value outside SINGLE_BYTE to PHONETIC throws
        // ArrayIndexOutOfBoundsException.
        return mGroups[groupID - SINGLE_BYTE] != null;
    }
    /**
     *  Retrieve a displayable representation of the person name, suitable for
     *  placing on the screen.
     *
     */
    @Override
    public String
    toString()
    {
        StringBuffer    buff = new StringBuffer();
        int             lastGroupID = 0;

        for (int i = SINGLE_BYTE; i <= PHONETIC; i++)
        {
            if (isGroupDefined(i))
            {
                // Group IDs start at 10, so lastGroupID > 0 means an earlier group was written.
                // Groups are joined by " , ", so "Doe^John=X^Y" displays as "Doe John , X Y".
                if (lastGroupID > 0)
                {
                        buff.append(SPACE);
                        buff.append(COMMA);
                        buff.append(" ");
                }

                // Remember this group was defined.
                lastGroupID = i;

                // Append the non-empty components in component order.
                boolean partFound = false;

                for (int j = FAMILY_NAME; j <= SUFFIX; j++)
                {
                    String      namePart = getComponent(j, i);

                    // Empty components are skipped, so absent middle parts leave no double spaces.
                    if (namePart.length() > 0)
                    {
                        if (partFound)
                            buff.append(" ");
                        buff.append(namePart);
                        partFound = true;
                    }
               }
            }
        }

        return buff.toString();
    }

  /***************************************************************************/
  //  Private Methods
    /**
     *  Articulate a script group into its component pieces.
     *
     *  @param group a version of this group, from the original string.
     *
     *  @param which which script group is this, SINGLE_BYTE, IDEOGRAPHIC, or
     *  PHONETIC.
     */
    private void
    parseGroup(int which, String group)
    {
        // At most five components are read, and text after a fifth '^' is dropped. "Doe^John" sets
        // only the family and given names; the rest stay null.
        for (int j = 0, startPos = 0; j < NAME_COMPONENTS; j++)
        {
            int     caretPos = group.indexOf('^', startPos);
            String  component;

            if (caretPos < 0)
            {
                component = group.substring(startPos);
                setComponent(component, j, which);
                return;
            }

            component = group.substring(startPos, caretPos);
            setComponent(component, j, which);
            startPos = caretPos + 1;
        }
    }

  /***************************************************************************/
  //  NameGroup
    // A group is a part of a person name that describes the character set
    // used for the following name components. Up to three groups can be
    // described in one person name, separated by the '=' character.
    private static class
    NameGroup
    {
        // Up to five components.
        private String[]    mComponents;

      /***********************************************************************/
      //  Constructor
        /**
         *  Make an empty group.
         *
         */
        public NameGroup()
        {
            // Entries stay null until set; PersonName.getComponent maps null to "".
            mComponents = new String[NAME_COMPONENTS];
        }

      /***********************************************************************/
      //  Methods
        /**
         *  Set a component to a new value.
         *
         *  @param val string to be set as the new group component value.
         *
         *  @param which which component to set
         */
        final public void
        setComponent(String val, int which)
        {
            mComponents[which] = val.trim();
        }
        /**
         *  Retrieve the component of the group indicated by
         *  <code>which</code>.
         *
         *  @param which which component index in the group, one of PersonName
         *  enumerated types.
         */
        final public String
        getComponent(int which)
        {
            return mComponents[which];
        }
    }
}
