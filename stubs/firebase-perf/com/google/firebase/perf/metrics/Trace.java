// Plain stand-in of a Firebase Performance trace for this build (not served here): it keeps when it
// started and how long it ran; only the first start and the stop after it count.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private long startNanos = -1, durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        if (startNanos < 0) startNanos = System.nanoTime();
    }

    /**
     * Unlike Firebase, stopping reports nothing here; the duration only stays in this object.
     */
    public void stop() {
        if (startNanos >= 0 && durationNanos < 0) durationNanos = System.nanoTime() - startNanos;
    }
}
