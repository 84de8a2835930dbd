/*
 * Two fixed instances select forward or backward walks over node links; the code compares them by
 * identity.
 */
package com.dranora.mechanics.bendy.model;

public class Direction
{
    public static final Direction REVERSE = new Direction("Reverse");
    public static final Direction FORWARD = new Direction("Forward");

    private String mName;

    private Direction(String name)
    {
        mName = name;
    }

    public String toString()
    {
        return mName;
    }
}
