/*
 * Receives each posted Event for the ids it is registered to.
 */
package com.meta.android.mpg.mix.event;

public interface EventListener {
    void onEvent(Event event);
}
