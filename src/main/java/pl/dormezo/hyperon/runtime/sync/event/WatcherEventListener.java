/*
 * A callback that receives each element a watcher invalidates, together with its kind.
 */
package pl.dormezo.hyperon.runtime.sync.event;

import pl.dormezo.hyperon.runtime.sync.Trackable;

public interface WatcherEventListener {

    void onInvalidate(ElementType type, Trackable element);
}
