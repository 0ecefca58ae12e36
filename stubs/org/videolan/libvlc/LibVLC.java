/*
 * Stand-in for libVLC for Android's org.videolan.libvlc.LibVLC (libvlc-all 3.1.12), whose native
 * library cannot load in a JVM. It keeps the options that the engine would be started with.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(Context context, ArrayList<String> options) {
        Log.d("VLC", "LibVLC " + options);
    }

    public void release() {
    }
}
