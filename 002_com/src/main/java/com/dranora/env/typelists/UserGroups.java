/*
 * Defines three user groups, GUEST, USER and ADMIN, held in an unmodifiable list in that order.
 * getIterator walks the list, and getUserGroup finds a group by key or localized text, returning
 * null when none matches.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UserGroups extends Typelist {
    private static final OVResourceBundle RESBUNDLE = OVResourceBundle.getResourceBundle("com.dranora.env.typelists.UserGroupsResBundle");

    public static final UserGroups GUEST = new UserGroups("guest", "guest_Tooltip", "guest_Abbreviation");
    public static final UserGroups USER = new UserGroups("user", "user_Tooltip", "user_Abbreviation");
    public static final UserGroups ADMIN = new UserGroups("admin", "admin_Tooltip", "admin_Abbreviation");

    private static final List<UserGroups> mUserGroups;

    static {
        List<UserGroups> userGroups = new ArrayList<UserGroups>();
        userGroups.add(GUEST);
        userGroups.add(USER);
        userGroups.add(ADMIN);

        mUserGroups = Collections.unmodifiableList(userGroups);
    }

    private UserGroups(String name, String tooltipName, String abbreviationName) {
        super(name, tooltipName, abbreviationName, RESBUNDLE);
    }

    public static Iterator getIterator() {
        return mUserGroups.iterator();
    }

    public static UserGroups getUserGroup(String name) {
        UserGroups foundGroup = null;

        for (UserGroups currentGroup : mUserGroups) {
            // Checks the key first, both comparisons exact and case-sensitive, and stops at the
            // first match; a miss yields null, so callers must check the result.
            if (currentGroup.getKey().equals(name) || currentGroup.getI18NString().equals(name)) {
                foundGroup = currentGroup;
                break;
            }
        }

        return foundGroup;
    }
}
