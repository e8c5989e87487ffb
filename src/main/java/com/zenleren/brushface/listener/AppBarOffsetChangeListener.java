/*
 * Turns the AppBarLayout's raw vertical offset into one of three states. onStateChanged is called
 * only when the state differs from the last one seen, so subclasses get one callback per change
 * rather than one per scroll step.
 */
package com.zenleren.brushface.listener;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarOffsetChangeListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * currentState starts at IDLE, so a first offset that is only partly scrolled triggers no
     * callback.
     */
    private State currentState = State.IDLE;

    /**
     * Offset 0 means fully expanded. With a total scroll range of 300, an offset of -300 gives
     * COLLAPSED and -120 gives IDLE.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

        if (offset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }

    /**
     * Notifies of the state change.
     *
     * @param state The new state.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public enum State {
        EXPANDED,

        COLLAPSED,

        IDLE;
    }
}
