/*
 * Stand-in for the Unity player, which no registry serves: only what MagnetUnityFacade calls. It
 * records each message as "gameObject.method: message" in sent.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Only records the text; Unity would call that method on the named GameObject.
        sent.add(gameObject + "." + methodName + ": " + message);
    }
}
