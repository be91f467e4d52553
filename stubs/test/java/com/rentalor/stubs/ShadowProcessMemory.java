/*
 * Stand-in for the device's process memory figures: Robolectric's
 * ActivityManager.getProcessMemoryInfo answers null, so this shadow answers each pid's private
 * dirty memory from figures a test sets.
 */
package com.rentalor.stubs;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {
    private static final Map<Integer, Integer> privateDirtyKb = new HashMap<>();

    public static void setPrivateDirtyKb(int pid, int kb) {
        privateDirtyKb.put(pid, kb);
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer kb = privateDirtyKb.get(pids[i]);
            // Only otherPrivateDirty is set, and the dalvik and native figures stay zero.
            infos[i].otherPrivateDirty = kb == null ? 0 : kb;
        }
        return infos;
    }
}
