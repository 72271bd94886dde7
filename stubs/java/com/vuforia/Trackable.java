package com.vuforia;

/** Stand-in for Vuforia's base type of what can be tracked. */
public abstract class Trackable {
}
