/*
 * Lets other views react to touches that land on this frame. Each listener added with
 * addViewToReceiveEvents is asked in turn, and the FrameLayout's own handling runs only when none
 * of them consumes the event.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout handing the touches that reach it to the registered receivers, first one to consume
 * wins.
 */
public class EventWellLayout extends FrameLayout {

    public interface EventWellListener {
        boolean onEventWellTouch(MotionEvent event);
    }

    /**
     * Copy-on-write, so a listener can add or remove listeners while a touch is being handed out
     * without breaking the loop.
     */
    private final CopyOnWriteArrayList<EventWellListener> _receivers = new CopyOnWriteArrayList<>();

    public EventWellLayout(Context context) {
        super(context);
    }

    public void addViewToReceiveEvents(EventWellListener listener) {
        // Null and already registered listeners are ignored, so each listener gets an event at
        // most once.
        if (listener != null && !_receivers.contains(listener)) {
            _receivers.add(listener);
        }
    }

    public void removeViewToReceiveEvents(EventWellListener listener) {
        _receivers.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (EventWellListener receiver : _receivers) {
            if (receiver.onEventWellTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
