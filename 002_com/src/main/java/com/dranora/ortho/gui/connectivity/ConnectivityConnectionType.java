/*
 * Lists the kinds of source a connection can point to, and classes each kind as fast or not.
 */
package com.dranora.ortho.gui.connectivity;

public enum ConnectivityConnectionType {

    DIPS,
    PACS,
    INBASKET,
    LOCAL_FOLDER,
    REMOTE_FOLDER,
    REMOTE_WEB,
    DVD_FOLDER,
    UNKNOWN;

    /**
     * INBASKET, LOCAL_FOLDER and DVD_FOLDER are fast; DIPS, PACS, REMOTE_FOLDER and REMOTE_WEB are
     * not, and UNKNOWN reaches the default branch, which also gives false.
     */
    public boolean isFast(){
        boolean isFast = false;
        switch(this){

            case DIPS:
                isFast = false;
                break;
            case PACS:
                isFast = false;
                break;
            case INBASKET:
                isFast = true;
                break;
            case LOCAL_FOLDER:
                isFast = true;
                break;
            case REMOTE_FOLDER:
                isFast = false;
                break;
            case REMOTE_WEB:
                isFast = false;
                break;
            case DVD_FOLDER:
                isFast = true;
                break;
            default:
                isFast = false;
                break;
        }
        return isFast;
    }
}
