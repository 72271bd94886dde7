package com.brarefen.ar.vuforia;

/**
 * An AR session failure. Codes: 0 init failed, 1 already initialised, 2 trackers init, 3 loading
 * trackers (target finder), 4 unloading trackers, 5 trackers deinit, 6 camera.
 */
public class ARException extends Exception {
    public int code;
    public String message;

    public ARException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
