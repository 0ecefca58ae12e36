/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, the engine that loads this plug-in: only what
 * the plug-in uses. Each message sent to a scene's object is printed and kept, in order, so that the
 * example and the tests can read what Unity was sent.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** "gameObject.method message", as sent. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String sent = gameObject + "." + method + " " + message;
        System.out.println("Unity <- " + sent);
        messages.add(sent);
    }
}
