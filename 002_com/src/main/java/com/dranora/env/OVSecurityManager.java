package com.dranora.env;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

/**
 * A Base class for security managers, in order to avoid
 * having to write tons of meaningless exceptions for all
 * of the security manager checks, child classes should
 * implement whatever checks they want to perform
 */
public abstract class OVSecurityManager
{
    /**
     * @return the simplest java policy to allow everything, just use it
     */
    public static Policy getAllPermissionsPolicy()
    {
        // Build a policy that allows everything...
        OVPolicy policy = new OVPolicy();
        // AllPermission implies every other permission, so any code checked against this policy is
        // granted everything.
        policy.addPermissions(new AllPermission());
        return policy;
    }

    /**
     * A simple extension of the Policy class that allows
     * things to be added without the use of
     * a persistent file
     */
    public static class OVPolicy extends Policy
    {
        /**
         * One collection shared by every code source.
         */
        Permissions mPerms;

        public OVPolicy()
        {
            mPerms = new Permissions();
        }

        /** Add a permission to our permissions object */
        public void addPermissions(Permission permission)
        {
            mPerms.add(permission);
        }

        /** Return our permissions object */
        public PermissionCollection getPermissions(CodeSource codeSource)
        {
            // The same collection is returned whatever the code source, so all code gets identical
            // permissions, including any added later.
            return mPerms;
        }

        /**
         * Permissions exist only in memory, so there is nothing to reload.
         */
        public void refresh()
        {
            // no need for this
        }
    }
}
