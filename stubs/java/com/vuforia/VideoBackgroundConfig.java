/*
 * Stores the settings without applying them, and reflection is always 0.
 */
package com.vuforia;

/** Stand-in for Vuforia's video background settings; 1 from getReflection means mirrored. */
public final class VideoBackgroundConfig {
    private boolean enabled;
    private Vec2I position;
    private Vec2I size;
    private int reflection;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(Vec2I position) {
        this.position = position;
    }

    public void setSize(Vec2I size) {
        this.size = size;
    }

    public int getReflection() {
        return reflection;
    }
}
