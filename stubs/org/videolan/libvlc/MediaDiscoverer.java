/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.MediaDiscoverer (libvlc-all 3.1.12): only its
 * event types, which the plug-in listens with.
 */
package org.videolan.libvlc;

public class MediaDiscoverer {
    public static class Event {
    }

    public interface EventListener {
        void onEvent(Event event);
    }
}
