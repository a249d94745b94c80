/*
 * Times one load stage, "loadApk" or "createObject", from construction to end, and logs the result
 * with the collected params and the track id.
 */
package cn.m4399.operate.dll;

import android.os.SystemClock;

import cn.m4399.operate.support.AlResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times one stage of a load and logs how it ended.
 */
class DLLTrack {
    private final String stage;
    private final String trackId;
    /**
     * Captured at construction with elapsedRealtime, which does not jump when the wall clock is
     * changed.
     */
    private final long start = SystemClock.elapsedRealtime();
    /**
     * A LinkedHashMap keeps the params in the order they were added when they are logged.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    private DLLTrack(String stage, String trackId) {
        this.stage = stage;
        this.trackId = trackId;
    }

    static DLLTrack startLoadApk(String trackId) {
        return new DLLTrack("loadApk", trackId);
    }

    static DLLTrack startCreateObject(String trackId) {
        return new DLLTrack("createObject", trackId);
    }

    DLLTrack descriptor(DllDescriptor descriptor) {
        return param("descriptor", descriptor);
    }

    DLLTrack param(String name, Object value) {
        // Adding a name again replaces its earlier value.
        params.put(name, value);
        return this;
    }

    /**
     * Each call logs the time since construction, so calling end twice logs two growing durations.
     */
    void end(AlResult result) {
        DLL.log.v("track {0} {1}: {2} in {3} ms, {4}", stage, trackId, result,
                SystemClock.elapsedRealtime() - start, params);
    }
}
