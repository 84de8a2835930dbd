/*
 * Passes the system property named by the "property" applet parameter to the page script.
 */
package com.dranora.util.html;

public class GetSystemProperty extends AppletJavascriptCaller
{
    @Override
    public Object[] getParameters()
    {
        String property = getParameter("property");
        return new String[]{property == null ? null : System.getProperty(property)};
    }
}
