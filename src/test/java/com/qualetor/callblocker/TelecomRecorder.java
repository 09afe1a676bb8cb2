/*
 * Robolectric shadow of TelecomManager that counts the calls it receives to end, silence or answer
 * a call, in static counters that tests read. clear() resets all three counters.
 */
package com.qualetor.callblocker;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** The phone's call handling, counting what the app asked of it. */
@Implements(TelecomManager.class)
public class TelecomRecorder extends ShadowTelecomManager {
    /**
     * Static, so the counts are shared across instances and persist until clear() is called.
     */
    static int ended;
    static int silenced;
    static int answered;

    @Implementation
    public boolean endCall() {
        // Returns true, reporting every end request as successful.
        ended++;
        return true;
    }

    @Implementation
    public void silenceRinger() {
        silenced++;
    }

    @Implementation
    public void acceptRingingCall() {
        answered++;
    }

    static void clear() {
        ended = 0;
        silenced = 0;
        answered = 0;
    }
}
