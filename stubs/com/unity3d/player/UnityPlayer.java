package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player, the host program that loads this plug-in: the current activity, and
 * UnitySendMessage, which prints each message as one line and keeps it in MESSAGES, where the start
 * and the tests read it.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message as "object method message", in the order sent. */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + " " + method + " " + message;
        MESSAGES.add(line);
        System.out.println("UnitySendMessage " + line.replace("\n", "\\n"));
    }
}
