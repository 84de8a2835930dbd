/*
 * Routes mouse input for a drawing pad through a state machine that decides whether a press
 * selects and drags an existing displayable, creates a new one in one drag or point by point,
 * scrolls the view, runs the actions of a text display, or adjusts window and level. processEvent
 * is the entry point: it first runs ensureState to recover from a lost release, then
 * processMouseEvent. That method takes a pending creator from the global queue on an idle press,
 * chooses the window/level path or the graphical path, refreshes cursor and tooltip feedback, and
 * records the latest point and event time. Two state fields drive this: mState for graphical work
 * and mGlobalControlState for window/level, with mInGlobalControlMode mirroring whether the latter
 * is dragging. The selection lives in mItemSelected, with DisplayablesList.NO_SELECTED_ITEM as its
 * empty marker, and a nested helper holds the single creator registered for the current gesture.
 */
package com.dranora.display.model;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.swing.cursors.MTLCursor;
import com.dranora.display.DrawPad;
import com.dranora.display.WindowLevelingController;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayablesList;
import com.dranora.display.api.DrawingModel;
import com.dranora.display.api.ExtendedVectorPad;
import com.dranora.display.api.Gesture;
import com.dranora.display.api.GlobalCreationManagment;
import com.dranora.display.api.PotentialDisplayableCreator;
import com.dranora.gui.cursors.OVCursor;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.figure.OVDisplay;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.overlay.incremental.IncrementalCreationManager;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;
import static com.dranora.display.api.VectorPad.*;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * This class encapsulates the state machine logic which figures out the various user
 * operations requested by the user via input events.
 */
final class UserInputStateMachine implements Gesture, MTLDisposable
{
    // State Machine Variables (Static)
    private static final int IDLE_STATE = 0;
    /**
     * These codes are shared by mState and mGlobalControlState; the window/level path only ever
     * uses IDLE_STATE and DRAGGING_STATE, and displayState decodes only mState.
     */
    private static final int START_CREATE_STATE = 1;
    private static final int START_DRAG_STATE = 2;
    private static final int DRAGGING_STATE = 3;
    private static final int CREATING_STATE = 4;
    private static final int INCREMENTAL_CREATING_STATE = 5;
    private static final int SCROLLING_STATE = 6;
    private static final int FINISHING_SELECTION_STATE = 7;
    private static final int START_CLICK_STATE = 8;

    // Constants
    private static final long MOUSE_TIMEOUT = 500; // = half a second
    /**
     * ensureState tests this mask against getModifiersEx to see whether any of the three buttons
     * is still held. For example, a MOUSE_MOVED arriving while mState is DRAGGING_STATE with none
     * of these bits set means the release was never seen.
     */
    private static final int ALL_MOUSE_BUTTON_MASK = 
        (InputEvent.BUTTON1_DOWN_MASK | InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
    /**
     * Consulted only when the current series is read-only; because it is true, the read-only test
     * in processMouseEvent yields true in both branches and window/level stays allowed.
     */
    private static final boolean ALLOW_WIN_LEV_IN_COMMITTED = true;

    // State Machine Variables (Instance)
    private int mState;
    /**
     * Hit tests walk this list from its last index down to 0, so later entries take priority over
     * earlier ones. dispose sets it to null.
     */
    private BasicDisplayablesList mDisplayablesList;
    private DrawingModel mDrawingModel;
    /**
     * Position of the last processed event. It is the start point handed to startDrag on the first
     * drag and the position given to the release that ensureState fakes.
     */
    private int mRecentX;
    private int mRecentY;
    /**
     * Reset on every event handled in IDLE_STATE and set by create, drag, scroll and window/level
     * drags. START_DRAG_STATE reads it to suppress a click after a drag, and CREATING_STATE reads
     * it to choose between finishing a dragged shape and click-by-click creation or cancellation.
     */
    private boolean mHasDragged;
    /**
     * Holds the current selection or NO_SELECTED_ITEM; hit testing, dragging, creation and the
     * public accessors all share it.
     */
    private Displayable mItemSelected;
    /**
     * Time of the previous processed event, starting at construction time. processMouseEvent
     * overwrites it with getWhen at the end of every event, so the click timeout measures the gap
     * from the event just before the release.
     */
    private long mPrevEventTime = System.currentTimeMillis();
    /**
     * Text display under the pointer while idle. It gets mouseEntered on moves and mouseExited
     * when the pointer leaves it, and a press on one that has an action listener keeps it here for
     * START_CLICK_STATE.
     */
    private OVDisplay mHitTextDisplay;

    /**
     * Holds at most one creator taken from the global queue for the current gesture;
     * processGraphicalEvent unregisters it each time graphical processing ends in IDLE_STATE.
     */
    private final PotentialDisplayableCreatorManager mCreationManager;

    /**
     * Copy of whether mGlobalControlState is DRAGGING_STATE. It keeps later events on the
     * window/level path once alt or the middle button is no longer reported during the gesture.
     */
    private boolean mInGlobalControlMode;
    /**
     * Window/level state, either IDLE_STATE or DRAGGING_STATE; ensureState and
     * processGraphicalEvent force it back to IDLE_STATE.
     */
    private int mGlobalControlState;

    /**
     * Both state fields start idle, no creator is registered and the selection is empty.
     */
    UserInputStateMachine(DrawingModel model, BasicDisplayablesList disps)
    {
        mDisplayablesList = disps;
        mDrawingModel = model;
        mState = IDLE_STATE;
        mGlobalControlState = IDLE_STATE;
        mInGlobalControlMode = false;

        mCreationManager = new PotentialDisplayableCreatorManager();
        clearSelection();
    }

    /**
     * Figure out which cursor to display for the current point
     */
    Cursor checkCursor(int x, int y, boolean commitedIsLocked)
    {
        // Returns null when no specific cursor applies, so the caller's default is used. Order of
        // precedence: scrolling always shows the grab hand; with committed items locked, only item
        // type 6 shows the finger; otherwise the item under the pointer decides, then the
        // registered creator, then the creator waiting at the head of the global queue.
        MTLCursor arc;
        if(mState == SCROLLING_STATE)
        {
            arc = OVCursor.HAND_GRAB;
        }
        else if(commitedIsLocked)
        {
            // Under a lock, every item type other than 6, including -1, leaves the cursor to the
            // caller.
            int item_type = findItemTypeUnderMouse(x, y);
            switch(item_type)
            {
                case 6: arc = OVCursor.HAND_FINGER; break;
                default: arc = null; break;
            }
        }
        else
        {
            // The value -1 means findItemTypeUnderMouse found no text display, handle or body at
            // the point.
            int found_item_type = findItemTypeUnderMouse(x, y);
            if(found_item_type == -1)
            {
                // if not over an item, check the potential creation
                // items to see if we can override the cursor.
                found_item_type = mCreationManager.getCursorType(false, x, y);
            }

            //
            // if no item has even stated what cursor they are interested in
            // ask the next expecting creator if it is interested at all.
            // This is needed to override the default cursor.
            //
            if(found_item_type == -1)
            {
                // only peek at the global manager's next creator, it is not
                // registered here.
                PotentialDisplayableCreator creator = GlobalCreationManagment.peekExpectingCreator();
                if(creator != null)
                {
                    // The queued creator is only peeked at and never registered here. A creator
                    // that is not valid for this model counts as expressing no preference and
                    // leaves -1.
                    found_item_type = (creator.isValidForModel(mDrawingModel)) ?
                        creator.getCursorType(false, x, y) : -1;

                }
            }

            // Null cursor returned from function so that the
            // Ortho model can set default as needed.
            switch(found_item_type)
            {
                case -1: arc = null;                        break;
                case 1:  arc = OVCursor.ON_HANDLE;          break;
                case 2:  arc = OVCursor.CROSSHAIRS;         break;
                case 3:  arc = OVCursor.POINTER_ADD;        break;
                case 4:  arc = OVCursor.POINTER_DEL;        break;
                case 5:  arc = OVCursor.MOVE;               break;
                case 6:  arc = OVCursor.HAND_FINGER;        break;
                case 7:  arc = OVCursor.POINTER_CREATION;   break;
                case 8:  arc = OVCursor.POINTER_PADLOCK;    break;
                // Any code outside -1 to 8 throws, so a new cursor type returned by an item or
                // creator also needs a case in this switch.
                default: throw new IllegalStateException("Unknown Item Type returned: " + found_item_type);
            }
        }

        if(arc != null)
        {
            return arc.getCursor();
        }
        else
        {
            return null;
        }
    }

    /**
     * Events that are not MouseEvents are dropped without changing any state.
     */
    final void processEvent(int event, InputEvent inEvt, boolean commitedIsLocked)
    {
        // only mouse events are handled
        if(inEvt instanceof MouseEvent)
        {
            MouseEvent e = (MouseEvent)inEvt;
            // A release skips recovery because a release is exactly what ensureState would fake,
            // and running it would end the gesture twice.
            if(event != MOUSE_UP)
            {
                this.ensureState(e, event, commitedIsLocked);
            }

            this.processMouseEvent(e, event, commitedIsLocked);
        }
    }

    /**
     * A manager is passed on only when the selection exists and is incrementally creatable.
     * Otherwise null is passed, which puts the machine straight back in IDLE_STATE.
     */
    void stopIncrementalCreation()
    {
        IncrementalCreationManager cmgr = null;
        if(mItemSelected != DisplayablesList.NO_SELECTED_ITEM)
        {
            if(mItemSelected.isIncrementallyCreatable())
            {
                cmgr = mItemSelected.getIncrementalCreationManager();
            }
        }
        stopIncrementalCreation(cmgr);
    }

    /**
     * Keeps the current selection while the pointer is still on it, except that another item's
     * handle under the pointer wins when the pointer is not on the selected item's own handle.
     * Failing that, it searches all handles and then all bodies. Finally it sets the selection
     * flag of every list item to match the result, and it returns whether anything was found.
     */
    boolean itemHit(boolean modifier_is_down, int x, int y)
    {
        Displayable new_selection;

        if( DisplayablesList.NO_SELECTED_ITEM != mItemSelected )
        {
            //
            // First check if we are still over the currently selected item (first check handle(s), then check
            // all the main body regions of the shape. If not down either test then we give up on finding
            // the selected item, and must first walk all the items, looking for any new item hit. If none
            // are found  its a miss.
            //
            if( ! mItemSelected.getSelection() )
            {
                // A remembered item whose selection flag is off is dropped only if it is hidden;
                // if it is still visible it falls through to the body test below.
                if( ! mItemSelected.isVisible() ) // not selected and no longer showing.
                {
                    mItemSelected = DisplayablesList.NO_SELECTED_ITEM;
                }
            }
            else
            {
                // When the pointer is off the selected item's handles, any item's handle under the
                // pointer takes the selection, so handles outrank bodies, even the body of the
                // selected item.
                if( mItemSelected.hitHandle(x, y) == -1 )
                {
                    new_selection = checkOverHandle(mDisplayablesList, x, y);

                    if( DisplayablesList.NO_SELECTED_ITEM != new_selection )
                    {
                        mItemSelected = new_selection;
                    }
                }
            }
        }

        if( DisplayablesList.NO_SELECTED_ITEM != mItemSelected )
        {
            // The kept item must still be visible and its hitMe must accept the point; otherwise
            // the fresh search below runs.
            if( !mItemSelected.isVisible() || !mItemSelected.hitMe(x, y) )
            {
                mItemSelected = DisplayablesList.NO_SELECTED_ITEM;
            }
        }

        if( DisplayablesList.NO_SELECTED_ITEM == mItemSelected )
        {
            // Handles are searched before bodies, so a handle of a lower item outranks a body hit.
            mItemSelected = checkOverHandle(mDisplayablesList, x, y);

            if( DisplayablesList.NO_SELECTED_ITEM == mItemSelected )
            {
                mItemSelected = checkOverBody(mDisplayablesList, x, y);
            }
        }

        // if we found a new item for select then also tell all other items not to have the selection
        for( int i = 0; i < mDisplayablesList.size(); i++ )
        {
            // The selection flag is written on every item, and only the item identical to the
            // result gets true, so a miss clears all flags.
            Displayable currItem = mDisplayablesList.getItem(i);
            currItem.setSelection( (currItem ==  mItemSelected) );
        }

        return( DisplayablesList.NO_SELECTED_ITEM != mItemSelected );
    }

    /**
     * Drops the list reference and the selection.
     */
    public void dispose()
    {
        mDisplayablesList = null;
        clearSelection();
    }

    public final void clearSelection()
    {
        mItemSelected = DisplayablesList.NO_SELECTED_ITEM;
    }

    /**
     * Only the field is changed. Unlike itemHit, the items' own selection flags are not updated.
     */
    public final void setSelection(Displayable sel)
    {
        mItemSelected = sel;
    }

    public final Displayable getSelection()
    {
        return mItemSelected;
    }

    /**
     * Ends a gesture whose release was lost. The gesture must be one that normally ends on
     * release: dragging, creating, scrolling or a window/level drag. It is ended when no button is
     * still held or when a new press or select arrives. Example: while DRAGGING_STATE, the user
     * releases outside the component and the next event is a move with no buttons. A MOUSE_UP is
     * then synthesized at (mRecentX, mRecentY) and ends the drag, and the real move is processed
     * afterwards from IDLE_STATE.
     */
    private void ensureState(MouseEvent e, int event, boolean commitedIsLocked)
    {
        boolean fakeable_state_found = 
            ( mState == DRAGGING_STATE || mState == CREATING_STATE
            || mState == SCROLLING_STATE || mGlobalControlState == DRAGGING_STATE);

        boolean the_mouse_is_already_up = ((e.getModifiersEx() & ALL_MOUSE_BUTTON_MASK) == 0);
        boolean unacceptable_event_type = (event == MOUSE_DOWN || event == MOUSE_SELECT);

        if( fakeable_state_found && (the_mouse_is_already_up || unacceptable_event_type) )
        {
            // Fire off a mouse up event so it will clear up
            // the previous state.
            MouseEvent fake_mouse_up = new MouseEvent(e.getComponent(), MouseEvent.MOUSE_RELEASED,
                e.getWhen(), e.getModifiers(), mRecentX, mRecentY, 1, e.isPopupTrigger());
            DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "UserInputStateMachine.ensurestate() Faking a MOUSE_UP to recover one that was lost.");
            // The fake release also updates mRecentX, mRecentY, the recent click on the pad and
            // mPrevEventTime before the real event is handled.
            this.processMouseEvent(fake_mouse_up, MOUSE_UP, commitedIsLocked);
            
            //  Now ensure things are in a reasonable state
            mState = IDLE_STATE;
            mGlobalControlState = IDLE_STATE;
        }
    }

    /**
     * Handles one event in a fixed order: register a creator if needed, dispatch to one path,
     * refresh feedback, then remember the position and time. Feedback runs after dispatch so the
     * cursor reflects the new state.
     */
    private void processMouseEvent(MouseEvent e, int event, boolean commitedIsLocked)
    {
        int x = e.getX();
        int y = e.getY();
    
        int modifiersStd = e.getModifiers();
        int modifiersEx = e.getModifiersEx(); // newer extended modifiers
    
        // Right and middle buttons are read from the legacy modifiers; ctrl and alt are read from
        // the extended modifiers.
        boolean right_button = ((modifiersStd & InputEvent.BUTTON3_MASK) != 0);
        boolean middle_button = ((modifiersStd & InputEvent.BUTTON2_MASK) != 0);
        boolean cntrl_is_down = ((modifiersEx & InputEvent.CTRL_DOWN_MASK) != 0);
        boolean shift_is_down = e.isShiftDown();
        boolean alt_is_down = ((modifiersEx & InputEvent.ALT_DOWN_MASK) != 0);

        // Alt or the middle button starts window/level. mInGlobalControlMode keeps the gesture on
        // that path once neither is reported.
        boolean global_control_start_code = ( alt_is_down || middle_button || mInGlobalControlMode );
        boolean window_and_leveling_is_allowed = Series.getCurrentSeries().getReadOnly() ? ALLOW_WIN_LEV_IN_COMMITTED : true;

        // Only a press in IDLE_STATE pulls a creator, so at most one creator is registered per
        // gesture and it is known before the press is dispatched.
        if( mState == IDLE_STATE && event == MOUSE_DOWN)
        {
            registerNextPotentialCreator();
        }

        // A registered creator that is a window/level control sends plain presses down the
        // window/level path as well.
        if( window_and_leveling_is_allowed && (global_control_start_code || mCreationManager.isWindowLevelingControl()) )
        {
            processWindowAndLevelEvent(e, event, shift_is_down, right_button, x, y);
        }
        else
        {
            processGraphicalEvent(e, event, commitedIsLocked, shift_is_down, cntrl_is_down, right_button, x, y);
        }

        updateUserFeedbackEffects(x, y, commitedIsLocked);

        mRecentX = x;
        mRecentY = y;

        // The test uses the AWT event id rather than the event code, so releases faked by
        // ensureState are recorded as clicks too.
        if ( e.getID() == MouseEvent.MOUSE_RELEASED)
        {
            getPad().setRecentClick( new DPoint(mRecentX, mRecentY) );
        }

        // This is updated last, so the START_DRAG_STATE timeout compares the release against the
        // previous event rather than against itself.
        mPrevEventTime = e.getWhen();
    }

    private void registerNextPotentialCreator()
    {
        // The queue head is peeked first so that the queue is only taken from when a creator valid
        // for this model is waiting.
        PotentialDisplayableCreator creator = GlobalCreationManagment.peekExpectingCreator();

        if( creator != null && creator.isValidForModel(mDrawingModel) )
        {
            // Note must use getter here since need the next one in the queue and not just
            // the one we peeked at. We have done the peek first to avoid polling the queue unnecessarily

            creator = GlobalCreationManagment.getExpectingCreator();
            // The taken creator is checked again and is registered, which calls its
            // registerPerformed, only if it is non-null and valid for the model.
            if( creator != null && creator.isValidForModel(mDrawingModel) )
            {
                // if there are items expecting to be created we give them the opportunity to register.
                // they can do this in two different ways, either via the currentCreator methods or
                // through the cursor feedback.
                mCreationManager.register(creator);
            }
        }
    }

    /**
     * The central states (idle and scrolling) get a computed cursor and empty cursor text; every
     * other state hides the tooltip. Window/level feedback is applied afterwards, so it overrides
     * the computed cursor.
     */
    private void updateUserFeedbackEffects(int x, int y, boolean commitedIsLocked)
    {
        // if we are in the central state machine then we can hide stuff.
        if ( mState  == IDLE_STATE  || mState  == SCROLLING_STATE )
        {
            getPad().setCursor(checkCursor(x, y, commitedIsLocked));
            getPad().setCursorText("");
        }
        else
        {
            getPad().hideTip();
        }

        // we need to return window leveling feed back if we are either
        // in windowleveling state or if we will be shortly.
        PotentialDisplayableCreator nextExpectingCreator = GlobalCreationManagment.peekExpectingCreator();
        // Window/level feedback shows when either the queued creator or the registered creator is
        // a window/level control, so the cursor changes before the press that starts the
        // adjustment. The controller's display string is shown only when the pad supplies a
        // controller.
        if( (nextExpectingCreator != null && nextExpectingCreator.isWindowLevelingControl() ) ||
            mCreationManager.isWindowLevelingControl() )
        {
            getPad().setCursor(OVCursor.WIN_LEVEL.getCursor());

            WindowLevelingController winLeverController = getPad().getWindowLevelingController();

            if(winLeverController != null)
            {
                getPad().setCursorText(winLeverController.getDisplayString());
            }
        }
    }

    /**
     * Any graphical event clears the window/level state, so a window/level gesture does not linger
     * when events are routed here. The rest dispatches on mState, and each handler sets the next
     * state.
     */
    private void processGraphicalEvent(MouseEvent e, int event, boolean commitedIsLocked,
        boolean shift_is_down, boolean cntrl_is_down, boolean right_button, int x, int y)
    {
        mGlobalControlState = IDLE_STATE;
        // execute the state machine.
        switch(mState)
        {
            case IDLE_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button);
                idleStateProcessEvent(event, shift_is_down, cntrl_is_down, right_button, x, y, commitedIsLocked );
                break;

            case START_CREATE_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button);
                startCreateStateProcessEvent(event, shift_is_down, cntrl_is_down, right_button, x, y, commitedIsLocked );
                break;

            case START_DRAG_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button);
                startDragStateProcessEvent(event, shift_is_down, right_button, x, y, e.getWhen());
                break;

            // In a drag, an AWT release is handled as MOUSE_UP whatever code came with it, so the
            // drag always ends on the real release.
            case DRAGGING_STATE:
                if ((e.getID() == MouseEvent.MOUSE_RELEASED) )
                {
                    // now have to fake a MOUSE_UP, so change the local variables appropriately.
                    writeGraphicalEventDebug(event, shift_is_down, right_button, "=>" + eventTypeDisplay(MOUSE_UP, shift_is_down, right_button) + ") DRAGGING_STATE");
                    event = MOUSE_UP;
                    this.draggingStateProcessEvent(event, shift_is_down, right_button, x, y);
                }
                else
                {
                    writeGraphicalEventDebug(event, shift_is_down, right_button);
                    this.draggingStateProcessEvent(event, shift_is_down, right_button, x, y);
                }
                break;

            case CREATING_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button);
                this.creatingStateProcessEvent(event, shift_is_down, right_button, x, y);
                break;

            case INCREMENTAL_CREATING_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button);
                incrementalCreatingStateProcessEvent(event, shift_is_down, right_button, x, y);
                break;

            case SCROLLING_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button, "(hit=" + x + "," + y + ")");
                this.scrollingStateProcessEvent(event, x, y);
                break;

            case FINISHING_SELECTION_STATE:
                writeGraphicalEventDebug(event, shift_is_down, right_button);
                this.finishingSelectionStateProcessEvent(event, shift_is_down, right_button, x, y);
                break;

            // Only an AWT release is acted on. Presses, moves and drags are logged and ignored,
            // and the state stays START_CLICK_STATE.
            case START_CLICK_STATE:
                if( ( e.getID() == MouseEvent.MOUSE_RELEASED) )
                {
                    writeGraphicalEventDebug(event, shift_is_down, right_button, " - processing");
                    this.startClickStateProcessEvent(event, shift_is_down, right_button, x, y);
                }
                else
                {
                    writeGraphicalEventDebug(event, shift_is_down, right_button, " - rejected due to no selection");
                }
                break;

            default:
                // An unknown state is logged but left unchanged.
                Log.reportError("UserInputStateMachine.processGraphicalEvent(): Unknown State = " + mState);
                break;
        }
        // Whenever graphical processing ends idle, the point is stored for shift-key snapping and
        // the gesture's creator is released, calling its unregisterPerformed.
        if( mState == IDLE_STATE )
        {
                // used in shift key snapping - this might not be the best place to
                // do this but its the best place for now.
            mDisplayablesList.setPreviousPoint(new DPoint(x, y));
            mCreationManager.unregister();
        }

        DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "   New State = " + displayState());
    }

    /**
     * Only IDLE_STATE and DRAGGING_STATE are valid here. After each call, mInGlobalControlMode is
     * resynchronised from the state it mirrors.
     */
    private void processWindowAndLevelEvent(MouseEvent e, int event, boolean shift_is_down,
        boolean right_button, int x, int y)
    {
        switch(mGlobalControlState)
        {
            case IDLE_STATE:
                startWinAndLevelState(event, shift_is_down, right_button, x, y);
                // make sure our sadly needed copy is in the correct state.
                mInGlobalControlMode = (mGlobalControlState == DRAGGING_STATE);
                break;

            case DRAGGING_STATE:
                // On release the registered creator is handed back to the global queue as the
                // expecting creator and then unregistered here. The next idle press can therefore
                // register it again, which keeps a window/level creator active across gestures.
                if ( e.getID() == MouseEvent.MOUSE_RELEASED )
                {
                    // if we release the global control the mouse and we have a
                    // subsequent click event register the next apropriate creator
                    // as a window and leveling controller.
                    GlobalCreationManagment.setExpectingCreator(mCreationManager.getCreator());
                    mCreationManager.unregister();
                    mGlobalControlState = IDLE_STATE;
                    mInGlobalControlMode = false;
                }
                else
                {
                    winLevelStateProcessEvent(event, shift_is_down, right_button, x, y);
                    // make sure our sadly needed copy is in the correct state.
                    mInGlobalControlMode = (mGlobalControlState == DRAGGING_STATE);
                }
                break;

            default:
                // An unexpected value is printed and both fields are reset, so the next event
                // starts from idle.
                DebugUtils.println("UserInputStateMachine.processEvent() global state has an illegal value: " + mGlobalControlState);
                mGlobalControlState = IDLE_STATE;
                mInGlobalControlMode = false;
        }
    }

    /**
     * Builds one debug line with the event type, modifiers, state and any extra text, separated by
     * spaces.
     */
    private void writeGraphicalEventDebug(int event, boolean shift_is_down, boolean right_button, String ... s)
    {
        StringBuilder buff = new StringBuilder();
        buff.append("UserInputStateMachine.processGraphicalEvent (type=");
        buff.append(eventTypeDisplay(event, shift_is_down, right_button));
        buff.append(")");
        buff.append(" (state=");
        buff.append(displayState());
        buff.append(")");
        for(String str : s)
        {
            buff.append(' ' + str);
        }
        DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, buff.toString());
    }

    /**
     * Any value outside the known codes prints as the number between question marks, for example
     * ?12?.
     */
    private final String displayState()
    {
        String out;
        switch(mState) {
            case IDLE_STATE: out = "IDLE_STATE"; break;
            case START_CREATE_STATE: out = "START_CREATE_STATE"; break;
            case START_DRAG_STATE: out = "START_DRAG_STATE"; break;
            case DRAGGING_STATE: out = "DRAGGING_STATE"; break;
            case CREATING_STATE: out = "CREATING_STATE"; break;
            case INCREMENTAL_CREATING_STATE: out = "INCREMENTAL_CREATING_STATE"; break;
            case SCROLLING_STATE: out = "SCROLLING_STATE"; break;
            case FINISHING_SELECTION_STATE: out = "FINISHING_SELECTION_STATE"; break;
            case START_CLICK_STATE: out = "START_CLICK_STATE"; break;
            default: out = '?' + Integer.toString(mState) + '?'; break;
        }
        return out;
    }

    /**
     * Appends " + SHIFT" and " + RIGHT" as needed; for example, a right-button press with shift
     * prints MOUSE_DOWN + SHIFT + RIGHT.
     */
    private final String eventTypeDisplay(int odd_event, boolean shift_is_down, boolean right_button )
    {
        StringBuilder buff = new StringBuilder();
        switch(odd_event)
        {
            case MOUSE_DOWN: buff.append("MOUSE_DOWN"); break;
            case MOUSE_UP: buff.append("MOUSE_UP"); break;
            case MOUSE_MOVED: buff.append("MOUSE_MOVED"); break;
            case MOUSE_DRAG: buff.append("MOUSE_DRAG"); break;
            case MOUSE_OPEN: buff.append("MOUSE_OPEN"); break;
            case MOUSE_LEAVE: buff.append("MOUSE_LEAVE"); break;
            case MOUSE_ENTER: buff.append("MOUSE_ENTER"); break;
            case MOUSE_SELECT: buff.append("MOUSE_SELECT"); break;
            default: buff.append('?' + Integer.toString(odd_event) + '?'); break;
        }
        if(shift_is_down)
        {
            buff.append(" + SHIFT");
        }
        if(right_button)
        {
            buff.append(" + RIGHT");
        }

        return buff.toString();
    }

    /**
     * With a selection, only the selected item's text displays are searched. While anything is
     * selected, labels of other items are therefore not found here.
     */
    private OVDisplay hitMeterDisplay(int x, int y)
    {
        OVDisplay display;

        if ( mItemSelected != DisplayablesList.NO_SELECTED_ITEM )
        {
            display = mItemSelected.findTextDisplayAtPosition(x, y);
        }
        else
        {
            display = mDisplayablesList.findTextDisplayAtPosition(x, y);
        }

        return display;
    }

    /**
     * Every idle event resets mHasDragged and removes indicator roots before the event type is
     * examined.
     */
    private void idleStateProcessEvent(int event, boolean shiftDown, boolean cntrl_is_down,
        boolean right_button, int x, int y, boolean commitedIsLocked)
    {
        mHasDragged = false;
        mDisplayablesList.killIndicatorRoots();
        OVDisplay hit_meter_display = hitMeterDisplay(x, y);
        // When the text display under the pointer changes, the old one gets mouseExited; the new
        // one gets mouseEntered only on moves below.
        if(hit_meter_display != mHitTextDisplay)
        {
            if(mHitTextDisplay != null)
            {
                mHitTextDisplay.mouseExited();
            }

            mHitTextDisplay = hit_meter_display;
        }

        switch(event)
        {
            case MOUSE_MOVED:
                boolean still_looking_for_hit = true;
                // A text display under the pointer takes precedence over item tooltips, so none of
                // the items is searched.
                if( mHitTextDisplay != null  )
                {
                    mHitTextDisplay.mouseEntered(x, y);
                    still_looking_for_hit = false;
                }
                // The tooltip comes from the first visible item that is hit, searching from the
                // last index down; if nothing is hit the tooltip is hidden.
                for( int i = mDisplayablesList.size()-1; i >= 0 && still_looking_for_hit; i--)
                {
                    Displayable currItem = mDisplayablesList.getItem(i);

                    if( (currItem.isVisible()) && (currItem.hitMe(x,y)) )
                    {
                        currItem.displayTooltip(getPad(), x, y);
                        still_looking_for_hit = false;
                        break;
                    }
                }
                if( still_looking_for_hit )
                {
                    getPad().hideTip();
                }

                break;
            case MOUSE_OPEN: break;
            case MOUSE_DRAG: break;
            case MOUSE_ENTER: break;
            case MOUSE_LEAVE: break;
            case MOUSE_SELECT:
            case MOUSE_UP:
                //Ignore : may have been in a modal dialog when this was started.
                break;

            // A press on a text display with an action listener does nothing yet; the actions run
            // in START_CLICK_STATE only if the release lands on the same display.
            case MOUSE_DOWN:
                if ( mHitTextDisplay != null && mHitTextDisplay.hasActionListener() )
                {
                    mState = START_CLICK_STATE; // we are not creating a new item so wait for it to complete.
                    // don't do anything here - cycling through the action listeners when dispatching the event.
                }
                else
                {
                    // The press is reported to the pad's tooltip handling before hit testing.
                    getPad().hitTip(x, y);

                    // When committed items are locked, hit testing is skipped and the press goes
                    // straight to the create path, where creation is refused and scrolling starts
                    // instead.
                    boolean an_item_hit = (commitedIsLocked) ? false :
                        itemHit(shiftDown, x, y);

                    // A hit starts a drag only while the registered creator is not expecting to
                    // create; a creator that is expecting overrides the hit, so the press creates
                    // a new item instead.
                    if(an_item_hit && !mCreationManager.isExpectingToCreate())
                    {
                        mState = START_DRAG_STATE; // we are not creating a new item so wait for it to complete.

                        mItemSelected.initiatePosition(x, y);
                    }
                    else
                    {
                        // If an item was selected but we are not dragging this item then we must clear
                        // the item selection

                        if( an_item_hit && mItemSelected != DisplayablesList.NO_SELECTED_ITEM )
                        {
                            // Inside this test an_item_hit is true, so this clears the hit item's
                            // selection flag.
                            mItemSelected.setSelection( ! an_item_hit); // turn it off
                        }

                        // The press is fed again straight away in START_CREATE_STATE, so creation
                        // or scrolling begins on this same event.
                        mDisplayablesList.setPreviousPoint(new DPoint(x, y));
                        mState = START_CREATE_STATE;
                        this.startCreateStateProcessEvent(event, shiftDown, cntrl_is_down, right_button, x, y, commitedIsLocked );
                    }
                }
                break;

            default:
                // keep this system alive in the prod version
                assert false: "Should never be possible to have an unknown event.";
                Log.reportError("IdleStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Reached after a press on an item. What happens next depends on whether a drag, a quick
     * release or a double click follows, and the item is not moved until the first drag.
     */
    private void startDragStateProcessEvent(int event, boolean shiftDown, boolean right_button,
        int x, int y, long event_time)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER: break;
            case MOUSE_DOWN:
                Log.reportError("MOUSE_DOWN received in StartDrag state");
                mState = IDLE_STATE;
                break;
            case MOUSE_SELECT:
                mState = IDLE_STATE;
                break;
            // Example with the 500 ms timeout: the previous event was at 1000 and the release at
            // 1300, giving dt 300, so the item gets click if it was not dragged. With a release at
            // 1700 no click is sent, but clearDrag still runs and the state returns to idle.
            case MOUSE_UP:
                if( mItemSelected != DisplayablesList.NO_SELECTED_ITEM)
                {
                    // timeout mechanism so mouse click does not do nothing is user clicks and slightly drags.
                    // NOTE DO NOT CHANGE to test against doubleclick unless the doubleclick event no longer
                    // also creates a simple click event
                    long dt = event_time - mPrevEventTime;
                    if( !mHasDragged && (dt < MOUSE_TIMEOUT) )
                    {
                        mItemSelected.click(shiftDown, right_button, x, y);
                    }

                    mItemSelected.clearDrag(shiftDown);
                    mState = IDLE_STATE;
                }
                else
                {
                    // must have been scrolled.
                    mState = FINISHING_SELECTION_STATE;
                }
                break;

            case MOUSE_OPEN:
                // A double click is forwarded for the current selection and the state stays
                // START_DRAG_STATE.
                mDisplayablesList.fireItemDoubleClickEvent(mItemSelected, x, y);
                break;

            case MOUSE_DRAG:
                if ( mItemSelected == DisplayablesList.NO_SELECTED_ITEM )
                {
                    mState = IDLE_STATE;
                }
                else
                {
                    if( ! mItemSelected.isLocked(x, y) )
                    {
                        // The first drag starts at the last recorded point and moves to the
                        // current one within this event, so the item follows the pointer
                        // immediately.
                        mItemSelected.startDrag(shiftDown, right_button, mRecentX,  mRecentY);
                        mItemSelected.continueDrag(shiftDown, x, y);
                        mItemSelected.completeChange();
                        mHasDragged = true;

                        mState = DRAGGING_STATE; // we have begun a drag state.

                    }
                    else
                    {
                        // An item locked at the pointer is never moved; the gesture ends.
                        mState = IDLE_STATE;
                    }
                }
                break;
            default:
                // keep this system alive in the prod version
                assert false: "Should never be possible to have an unknown event";
                Log.reportError("startDragStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Each drag moves the selected item; the release ends the drag at the release point.
     */
    private void draggingStateProcessEvent(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER:
            case MOUSE_OPEN: break;
            case MOUSE_DOWN:
                Log.reportError("MOUSE_DOWN received in Dragging state");
                mState = IDLE_STATE;
                break;
            case MOUSE_SELECT:
                Log.reportError("MOUSE_SELECT received in Dragging state");
                mState = IDLE_STATE;
                break;
            case MOUSE_UP:
                if( mItemSelected == DisplayablesList.NO_SELECTED_ITEM)
                {
                    Log.reportError("draggingStateProcessEvent: Got MOUSE_UP but no current selection");
                     mState = IDLE_STATE;
                }
                else
                {
                    // If the item is locked at the release point, endDrag and selectMe are
                    // skipped, but the state still returns to idle.
                    if( ! mItemSelected.isLocked(x, y) )
                    {
                        mItemSelected.notifyHelp(); // get the help out of the way
                        mItemSelected.endDrag(shiftDown, x, y);
                        mItemSelected.selectMe(x, y);
                        mItemSelected.completeChange();
                    }
                    mState = IDLE_STATE;
                }
                break;
            case MOUSE_DRAG:
                if( mItemSelected == DisplayablesList.NO_SELECTED_ITEM)
                {
                    Log.reportError("DraggingStateProcessEvent: Got MOUSE_DRAG but no current selection");
                    mState = IDLE_STATE;
                }
                else
                {
                    if( ! mItemSelected.isLocked(x, y) )
                    {
                        mItemSelected.continueDrag(shiftDown, x, y);
                        mItemSelected.completeChange();
                        mHasDragged = true;
                    }
                    else
                    {
                        // Crossing into a locked area stops the drag where it is, without endDrag.
                        mState = IDLE_STATE; // we have gone over the locked area.
                    }
                }
                break;
            default:
                Log.reportError("draggingStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Runs the actions of the text display remembered at the press. The machine always returns to
     * idle after a release.
     */
    private void startClickStateProcessEvent(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER:
            case MOUSE_OPEN:
            case MOUSE_DRAG: break;
            case MOUSE_DOWN:
                Log.reportError("MOUSE_DOWN received in StartClick state");
                mState = IDLE_STATE;
                break;
            case MOUSE_SELECT:
                Log.reportError("MOUSE_SELECT received in StartClick state");
                mState = IDLE_STATE;
                break;
            case MOUSE_UP:
                {
                    if( mHitTextDisplay != null )
                    {
                        OVDisplay hit_meter_display = hitMeterDisplay(x, y);

                        // The actions run only when the release is over the same display that was
                        // pressed; releasing elsewhere cancels them.
                        if( mHitTextDisplay == hit_meter_display ) // have to be exactly over the same display as when the mouse went done.
                        {
                            mHitTextDisplay.doActions();

                            // After the actions, if the display is not itself selected and the
                            // current series is writable, the visible item owning the display
                            // becomes the selection and is notified.
                            if( !mHitTextDisplay.isSelected() && !Series.getCurrentSeries().getReadOnly() )
                            {
                                mItemSelected = checkOVDisplay(mDisplayablesList, mHitTextDisplay);
                                if( mItemSelected != DisplayablesList.NO_SELECTED_ITEM )
                                {
                                    mItemSelected.notifyHelp(); // make sure they get the message.
                                    mItemSelected.setSelection(true);
                                    mItemSelected.completeChange();
                                }
                            }
                        }
                        // The remembered display is cleared whether or not its actions ran.
                        mHitTextDisplay = null;
                    }
                }
                mState = IDLE_STATE;
                break;
            default:
                Log.reportError("draggingStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Normally entered with the press itself, re-fed from idleStateProcessEvent.
     */
    private void startCreateStateProcessEvent(int event, boolean shiftDown, boolean cntrl_is_down,
        boolean right_button, int x, int y, boolean commitedIsLocked)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_OPEN:
            case MOUSE_LEAVE:
            case MOUSE_ENTER: break;
            case MOUSE_UP:
            // A release or select here means the press was not seen, so the machine simply returns
            // to idle.
            case MOUSE_SELECT:
                //Ignore : may have been in a modal dialog when this was started.
                mState = IDLE_STATE;
                break;
            case MOUSE_DOWN:
                // The list creates the item with the gesture's registered creator. When committed
                // items are locked or the list declines, the same press starts scrolling instead.
                if( commitedIsLocked || (!mDisplayablesList.createNewItem(mCreationManager.getCreator(), shiftDown, cntrl_is_down, x, y)) )
                {
                    // nothing created, so scroll instead.
                    this.startScrollState(event, shiftDown, right_button, x, y);
                    DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "startCreateStateProcessEvent: Got MOUSE_DOWN starting scrolling");
                }
                else
                {
                     mState = CREATING_STATE; // we have begun a select state for new creation.
                    DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "startCreateStateProcessEvent: Got MOUSE_DOWN starting creation");
                }
                break;
            case MOUSE_DRAG:
                // A drag here returns to idle.
                mState = IDLE_STATE;
                break;
            default:
                Log.reportError("startCreateStateProcessEvent: Unknown event Type:" + event);

                mState = IDLE_STATE;
        }
    }

    /**
     * Between the creating press and its release, drags grow the new item. The release then
     * finishes the item, cancels it or switches to click-by-click creation.
     */
    private void creatingStateProcessEvent(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_OPEN:
            case MOUSE_LEAVE:
            case MOUSE_ENTER: break;
            case MOUSE_DOWN:
                Log.reportError("MOUSE_DOWN received in Creating state");
                mState = IDLE_STATE;
                break;
            case MOUSE_SELECT:
                Log.reportError("MOUSE_SELECT received in Creating state");
                mState = IDLE_STATE;
                break;
            case MOUSE_UP:
                // On release there are four outcomes. Dragged and incremental: point-by-point mode
                // starting from this point. Dragged and not incremental: creation ends. Not
                // dragged and incremental: click mode, ended at once if no more points are
                // expected. Not dragged and not incremental: creation is cancelled.
                if( mItemSelected == DisplayablesList.NO_SELECTED_ITEM)
                {
                    Log.reportError("creatingStateProcessEvent: Got MOUSE_UP but no current selection");
                    mState = IDLE_STATE;
                }
                else
                {
                    if( mHasDragged )
                    {
                        boolean do_incremental_item = mItemSelected.isIncrementallyCreatable();
                        if( do_incremental_item )
                        {
                            IncrementalCreationManager cmgr;
                            DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "creatingStateProcessEvent got MOUSE_UP on element after DRAG " + mItemSelected);
                            mState = INCREMENTAL_CREATING_STATE;
                            cmgr = mItemSelected.getIncrementalCreationManager();
                            cmgr.firstIncrementalPoint(shiftDown, right_button, x, y);
                        }
                        else
                        {
                            DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "creatingStateProcessEvent got MOUSE_UP on element " + mItemSelected);
                            mItemSelected.setVisible(true); // may have been in a select or some such state...
                            mItemSelected.endCreate(shiftDown, x, y);
                            mItemSelected.completeChange();
                            mItemSelected.notifyHelp(); // make sure they get the message.

                            // The machine returns to idle so that the next press registers a
                            // creator again.
                            mState = IDLE_STATE; // empty the state completely, as start select must recall the next state

                        }
                    }
                    else
                    {
                        if( mItemSelected.isIncrementallyCreatable() )
                        {
                            IncrementalCreationManager cmgr;
                            DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "UserInputStateMachine.creatingStateProcessEvent() beginning click mode");
                            mState = INCREMENTAL_CREATING_STATE;
                            cmgr = mItemSelected.getIncrementalCreationManager();

                            boolean stillExpectingMore = cmgr.firstIncrementalPoint(shiftDown, right_button, x, y);

                            if (!stillExpectingMore)
                            {
                                stopIncrementalCreation(cmgr);
                            }

                        }
                        else
                        {
                            DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "UserInputStateMachine.creatingStateProcessEvent() cancelling creation");
                            // A creation that was never dragged is undone: the creator is told
                            // creation did not start and the selected new item is deleted.
                            mCreationManager.getCreator().setCreationStarted(false); // destroyed before something gets created.
                            mDisplayablesList.deleteSelection();
                            mState = IDLE_STATE; // empty the state completely, as start select must recall the next state
                        }
                    }
                }
                break;
            case MOUSE_DRAG:
                if( mItemSelected == DisplayablesList.NO_SELECTED_ITEM)
                {
                    DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "creatingStateProcessEvent: Got MOUSE_DRAG but no current selection");
                    mState = IDLE_STATE;
                }
                else
                {
                    // For an incremental item, the first drag switches to
                    // INCREMENTAL_CREATING_STATE with its first point, and later events are
                    // handled there.
                    boolean doIncrementalAdd = mItemSelected.isIncrementallyCreatable();
                    if( doIncrementalAdd )
                    {
                        IncrementalCreationManager cmgr;
                        DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "creatingStateProcessEvent got DRAG on incremental element" + mItemSelected);
                        mState = INCREMENTAL_CREATING_STATE;
                        cmgr = mItemSelected.getIncrementalCreationManager();
                        cmgr.firstIncrementalPoint(shiftDown, right_button, x, y);
                    }
                    else
                    {
                        DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "creatingStateProcessEvent got MOUSE_DRAG on element " + mItemSelected);
                        mItemSelected.setVisible(true); // may be in a select state
                        DebugUtils.println(DranoRaDebugControl.INPUT_EVENTS, "UserInputStateMachine.creatingStateProcessEvent( x=" + x + ", y=" + y);
                        // A non-incremental item is reshaped to the current point on each drag,
                        // and mHasDragged makes the release finish rather than cancel it.
                        mItemSelected.continueCreate(shiftDown, x, y);
                        mItemSelected.completeChange();
                        mHasDragged = true;
                    }
                }
                break;
            default:
                Log.reportError("creatingStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * A manager is needed for every event; if the selection is gone or is not incrementally
     * creatable, the machine stops and returns to idle.
     */
    private void incrementalCreatingStateProcessEvent(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        IncrementalCreationManager cmgr = null;
        if( mItemSelected != DisplayablesList.NO_SELECTED_ITEM )
        {
            if( mItemSelected.isIncrementallyCreatable() )
            {
                cmgr = mItemSelected.getIncrementalCreationManager();
            }
        }
        
        if( cmgr == null )
        {
            Log.reportError("incrementalCreatingStateProcessEvent: no clickable selected");
            stopIncrementalCreation(null);
        }
        else
        {
            switch(event)
            {
                case MOUSE_SELECT:
                case MOUSE_LEAVE:
                case MOUSE_OPEN:
                case MOUSE_ENTER: break;
                // Each release adds a point. When the manager reports that no more points are
                // expected, creation stops.
                case MOUSE_UP:
                    {
                        boolean expectingMore = false;
                        expectingMore = cmgr.nextIncrementalPoint(shiftDown, right_button, x, y);
                        if (!expectingMore)
                        {
                            stopIncrementalCreation(cmgr);
                        }
                    }
                    break;
                // Presses, drags and moves go to continueIncrementalPoint. Presses reach this
                // state because ensureState does not treat it as a state to recover.
                case MOUSE_DOWN:
                case MOUSE_DRAG:
                case MOUSE_MOVED:
                    cmgr.continueIncrementalPoint(shiftDown, right_button, x, y);
                    break;
                default:
                    // An unknown event also stops creation, and the machine leaves this state if
                    // the manager agrees.
                    Log.reportError("incrementalCreatingStateProcessEvent: Unknown event Type:" + event);
                    stopIncrementalCreation(cmgr);
            }
        }
    }

    /**
     * The machine leaves its state only when the manager reports success; on failure it stays in
     * the current state and later events keep feeding the same manager. A null manager counts as
     * success.
     */
    private void stopIncrementalCreation(IncrementalCreationManager cmgr)
    {
        boolean success = true;
        if (cmgr != null)
        {
            success = cmgr.stopIncrementalCreation();
        }
        if (success)
        {
            mState = IDLE_STATE;
        }
    }

    /**
     * Only a press starts window/level, at the press point. A drag, select or release without a
     * prior press leaves the state idle.
     */
    private void startWinAndLevelState(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER:
            case MOUSE_OPEN: break;
            case MOUSE_DOWN:
                getPad().winLevelTo(true, x, y);
                mGlobalControlState = DRAGGING_STATE;
                break;
            case MOUSE_DRAG:
            case MOUSE_SELECT:
            case MOUSE_UP:
                mGlobalControlState = IDLE_STATE;
                break;
            default:
                Log.reportError("startWinAndLevelState: Unknown event Type:" + event);
                mGlobalControlState = IDLE_STATE;
        }
    }

    /**
     * Each drag adjusts window and level to the pointer. A release or select ends the gesture, and
     * a press here is logged and also ends it.
     */
    private void winLevelStateProcessEvent(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER:
            case MOUSE_OPEN: break;
            case MOUSE_SELECT:
            case MOUSE_UP:
                mGlobalControlState = IDLE_STATE;
                break;
            case MOUSE_DOWN:
                Log.reportError("MOUSE_DOWN received in Window and Leveling state");
                mGlobalControlState = IDLE_STATE;
                break;
            case MOUSE_DRAG:
                getPad().winLevelTo(false, x, y);
                // This marks the gesture as a drag for the states that test mHasDragged.
                mHasDragged = true; // make sure the mouse up is not considered a click.
                break;
            default:
                Log.reportError("winLevelStateProcessEvent: Unknown event Type:" + event);
                mGlobalControlState = IDLE_STATE;
        }
    }

    /**
     * Called with the press that the create path refused. Only a press actually starts scrolling;
     * any other event returns to idle.
     */
    private void startScrollState(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER:
            case MOUSE_OPEN: break;
            case MOUSE_DRAG:
            case MOUSE_SELECT:
            case MOUSE_UP:
                mState = IDLE_STATE;
                break;
            case MOUSE_DOWN:
                getPad().scrollTo(true, x, y);
                mState = SCROLLING_STATE;
                break;

            default:
                Log.reportError("startAutoScrollState: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Dragging scrolls only while nothing is selected; a selection ends scrolling on the next
     * drag.
     */
    private void scrollingStateProcessEvent(int event, int x, int y)
    {
        switch(event)
        {
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER:
            case MOUSE_OPEN: break;
            case MOUSE_DOWN:
                Log.reportError("MOUSE_DOWN received in Scrolling state");
                mState = IDLE_STATE;
                break;
            case MOUSE_SELECT:
                Log.reportError("MOUSE_SELECT received in Scrolling state");
                mState = IDLE_STATE;
                break;
            // The machine returns to idle in both branches; only the logging differs.
            case MOUSE_UP:
                if( mItemSelected == DisplayablesList.NO_SELECTED_ITEM )
                {
                    // this is the normal case
                    mState = IDLE_STATE;
                }
                else
                {
                    Log.reportError("scrollingStateProcessEvent: Got MOUSE_UP but no current selection");
                    mState = IDLE_STATE;
                }
                break;
            case MOUSE_DRAG:
                if( mItemSelected == DisplayablesList.NO_SELECTED_ITEM )
                {
                    getPad().scrollTo(false, x, y);
                    // This marks the gesture as a drag for the states that test mHasDragged.
                    mHasDragged = true; // make sure the mouse up is not considered a click.
                }
                else
                {
                    mState =IDLE_STATE;
                }
                break;
            default:
                Log.reportError("scrollingStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Reached from START_DRAG_STATE when the release found no selection. A select event clears any
     * drag state; a double click is forwarded; other button events return to idle.
     */
    private void finishingSelectionStateProcessEvent(int event, boolean shiftDown, boolean right_button, int x, int y)
    {
        switch(event)
        {
            case MOUSE_SELECT:
                if( mItemSelected != DisplayablesList.NO_SELECTED_ITEM )
                {
                    mItemSelected.clearDrag(shiftDown);
                }
                mState = IDLE_STATE;
                break;

            case MOUSE_DOWN:
            case MOUSE_UP:
            case MOUSE_DRAG:  mState = IDLE_STATE; break;
            case MOUSE_OPEN:
                mDisplayablesList.fireItemDoubleClickEvent(mItemSelected, x, y);
                mState = IDLE_STATE;
                break;
            case MOUSE_MOVED:
            case MOUSE_LEAVE:
            case MOUSE_ENTER: break;
            default:
                Log.reportError("FinishingSelectionStateProcessEvent: Unknown event Type:" + event);
                mState = IDLE_STATE;
        }
    }

    /**
     * Searches from the last index down and returns the first item that is visible, not locked at
     * the point and has a handle under it. It returns NO_SELECTED_ITEM when there is none.
     */
    private Displayable checkOverHandle(BasicDisplayablesList items, int x, int y)
    {
        Displayable foundItem = DisplayablesList.NO_SELECTED_ITEM;
        boolean not_found_yet = true;
        for( int i = items.size()-1; i >= 0 && not_found_yet; i--)
        {
            Displayable currItem = items.getItem(i);

            if( (currItem.isVisible()) &&
                (!currItem.isLocked(x, y)) &&
                (currItem.hitHandle(x, y) != -1) )
            {
                foundItem = currItem;
                not_found_yet = false;
            }
        }
            //its ok to return null value for the item if nothing found
        return foundItem;
    }

    /**
     * Stops at the first visible, hit item that is not locked at the point, but records locked
     * hits and keeps looking. Example: items 0 and 1 are both hit, 1 is locked and 0 is not. At
     * i=1 item 1 is recorded and the search continues; at i=0 item 0 is found and the search
     * stops. If item 0 were also locked, it would be returned, being the last hit examined.
     */
    private Displayable checkOverBody(BasicDisplayablesList items, int x, int y)
    {
        Displayable foundItem = DisplayablesList.NO_SELECTED_ITEM;
        boolean not_found_yet = true;
        for( int i = items.size()-1; i >= 0 && not_found_yet; i--)
        {
            Displayable currItem = items.getItem(i);

            if( (currItem.isVisible()) && (currItem.hitMe(x,y)) )
            {
                not_found_yet = currItem.isLocked(x, y);
                foundItem = currItem;
            }
        }
            //its ok to return null value for the item if nothing found
        return foundItem;
    }

    /**
     * Returns the first visible item, searching from the last index down, whose containsOVDisplay
     * accepts the display, or NO_SELECTED_ITEM.
     */
    private Displayable checkOVDisplay(BasicDisplayablesList items, OVDisplay display)
    {
        Displayable foundItem = DisplayablesList.NO_SELECTED_ITEM;
        for( int i = items.size()-1; i >= 0; i--)
        {
            Displayable currItem = items.getItem(i);
            if( currItem.isVisible() && currItem.containsOVDisplay(display) )
            {
                foundItem = currItem;
                break;
            }
        }
            //its ok to return null value for the item if none found
        return foundItem;
    }

    /**
     * Uses the same precedence as hit testing: a text display first, then unlocked handles, then
     * any visible body. A handle asks the item for its handle cursor type (true), and a body asks
     * for its body type (false). It returns -1 when nothing is hit.
     */
    private int findItemTypeUnderMouse(int x, int y)
    {
        OVDisplay dsply = hitMeterDisplay(x, y);

        if( dsply != null )
        {
            return dsply.getCursorType();
        }

        // first check for handles
        for( int i = mDisplayablesList.size()-1; i >= 0; i--)
        {
            Displayable currItem = mDisplayablesList.getItem(i);

            if( (currItem.isVisible()) &&
                (!currItem.isLocked(x, y)) &&
                (currItem.hitHandle(x, y) != -1) )
            { // in a handle.
                return currItem.getCursorType(true, x, y);
            }
        }

        // now check for main body
        for( int i = mDisplayablesList.size()-1; i >= 0; i--)
        {
            Displayable currItem = mDisplayablesList.getItem(i);

            if( (currItem.isVisible()) && (currItem.hitMe(x,y)) )
            {
                // in the main body.
                return currItem.getCursorType(false, x, y);
            }
        }

        return -1;
    }

    private final ExtendedVectorPad getPanel()
    {
        return getPad().getLayerPanel(mDisplayablesList.getLayerId());
    }

    /**
     * The pad is looked up from the drawing model on every call.
     */
    private final DrawPad getPad()
    {
        return mDrawingModel.getPad();
    }

    /**
     * Utility Class used to manage Creator event during construction. It is passed in an instance of a
     * potential criation so that it encapsulates the logic which must be followed by that creator when
     * it expects a potential creation. This includes cursor feedback (amongs others).
     */
    private static final class PotentialDisplayableCreatorManager
    {
        /**
         * The single creator for the current gesture, or null. All queries below treat null as no
         * preference.
         */
        private PotentialDisplayableCreator mCurrentCreator;

        PotentialDisplayableCreatorManager()
        {
        }

        PotentialDisplayableCreator getCreator()
        {
            return mCurrentCreator;
        }

        /**
         * Replaces the held creator and calls its registerPerformed; a null creator causes a
         * NullPointerException on that call.
         */
        void register(PotentialDisplayableCreator creator) throws NullPointerException
        {
            mCurrentCreator = creator;
            mCurrentCreator.registerPerformed();
        }

        /**
         * Calls unregisterPerformed and clears the field; calling it with nothing registered does
         * nothing.
         */
        void unregister()
        {
            if(mCurrentCreator != null)
            {
                mCurrentCreator.unregisterPerformed();
                mCurrentCreator = null;
            }
        }

        /**
         * Returns -1 without a creator, which checkCursor reads as no cursor preference.
         */
        int getCursorType(boolean handleSelected, int x, int y)
        {
            return (mCurrentCreator != null) ?
                mCurrentCreator.getCursorType(handleSelected, x, y) : -1;
        }


        boolean isExpectingToCreate()
        {
            // Returns false without a creator, so a hit on an item starts a drag.
            return (mCurrentCreator != null) ? mCurrentCreator.isExpectingToCreate() : false;
        }

        boolean isWindowLevelingControl()
        {
            // Returns false without a creator, so the graphical path is used unless alt, the
            // middle button or the global mode applies.
            return (mCurrentCreator != null) ? mCurrentCreator.isWindowLevelingControl() : false;
        }
    }

}
