package com.pellarix.thread;

/**
 * A named thread of the program.
 */
public class MTLThread extends Thread
{
    /**
     * @param name name of the thread
     */
    public MTLThread(String name)
    {
        super(name);
    }
}
