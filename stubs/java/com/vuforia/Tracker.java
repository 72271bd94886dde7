package com.vuforia;

/** Stand-in for Vuforia's tracker base: started or stopped. */
public abstract class Tracker {
    boolean started;

    public boolean start() {
        started = true;
        return true;
    }

    public boolean stop() {
        started = false;
        return true;
    }
}
