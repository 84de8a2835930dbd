package com.dranora.display.model;

import com.dranora.display.api.DisplayCallbackHandler;

/**
 * Creating one instance of this object and passing it to all
 * layers of the archive restore process gives access to the
 * styles, palettes, and handlers and models that may now
 * exist for the restored objects.
 */
public class WorkspaceRestoreToActionAccess {
    /**
     * Both references are fixed at construction and are not null-checked, so callers of the
     * getters must allow for null.
     */
    private final DisplayCallbackHandler mCallbackHandler;
    private final WorkspaceModel mWorkspaceModel;
    public WorkspaceRestoreToActionAccess(DisplayCallbackHandler view, WorkspaceModel workspaceModel) {
        mCallbackHandler = view;
        mWorkspaceModel = workspaceModel;
    }
    public DisplayCallbackHandler getDisplayCallbackHandler() {
        return mCallbackHandler;
    }
    public WorkspaceModel getWorkspaceModel() {
        return mWorkspaceModel;
    }
}
