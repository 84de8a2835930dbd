// Stand-in for the maker's server-side connectivity library (not obtainable): starts the client agent
// that talks to the maker's servers. The stand-ins answer in this process, so there is nothing to start.
package com.pellarix.rdr;

public final class BootOVMCAgent
{
    private BootOVMCAgent()
    {
    }

    public static void bootClientAgent() throws AgentBootException
    {
    }

    /** The agent could not be started. */
    public static class AgentBootException extends Exception
    {
        public AgentBootException(String message)
        {
            super(message);
        }
    }
}
