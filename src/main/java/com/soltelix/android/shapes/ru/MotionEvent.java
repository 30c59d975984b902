/*
 * Passes each call straight to the wrapped platform event, so DrawView depends only on this small
 * set of multi-touch methods. The index-taking methods use the pointer's position within this one
 * event, while getPointerId gives the id that stays with a finger from event to event.
 */
package com.soltelix.android.shapes.ru;

/**
 * Thin wrapper of the platform's MotionEvent: the multi-touch calls that DrawView makes.
 */
public class MotionEvent {

    private android.view.MotionEvent mEvent;

    public MotionEvent(android.view.MotionEvent event) {
        mEvent = event;
    }

    public int getAction() {
        return mEvent.getAction();
    }

    public int getPointerCount() {
        return mEvent.getPointerCount();
    }

    public int getPointerId(int pointerIndex) {
        return mEvent.getPointerId(pointerIndex);
    }

    public float getX(int pointerIndex) {
        return mEvent.getX(pointerIndex);
    }

    public float getY(int pointerIndex) {
        return mEvent.getY(pointerIndex);
    }

    public int getActionIndex() {
        return mEvent.getActionIndex();
    }

}
