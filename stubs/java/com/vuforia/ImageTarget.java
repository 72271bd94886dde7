package com.vuforia;

/** Stand-in for Vuforia's image target: a printed page known by its cloud target id and size. */
public final class ImageTarget extends Trackable {
    private final String uniqueTargetId;
    private final float[] size;

    public ImageTarget(String uniqueTargetId, float width, float height) {
        this.uniqueTargetId = uniqueTargetId;
        this.size = new float[]{width, height, 0f};
    }

    public String getUniqueTargetId() {
        return uniqueTargetId;
    }

    public String getName() {
        return uniqueTargetId;
    }

    public Vec3F getSize() {
        return new Vec3F(size[0], size[1], size[2]);
    }
}
