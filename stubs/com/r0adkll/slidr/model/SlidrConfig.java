/*
 * Stand-in for Slidr 2.0.6 (com.r0adkll:slidableactivity), whose classes are built against the old
 * support library (android.support.v4), which no registry serves. See com.r0adkll.slidr.Slidr.
 */
package com.r0adkll.slidr.model;

/**
 * How a slider behaves; made with its Builder.
 */
public class SlidrConfig {

    private SlidrPosition position = SlidrPosition.TOP;
    private float scrimStartAlpha = 0.8f;
    private float scrimEndAlpha = 0f;
    private float velocityThreshold = 5f;
    private float distanceThreshold = 0.25f;
    private boolean edgeOnly = false;
    private float edgeSize = 0.18f;
    private float touchSize = -1f;
    private SlidrListener listener;

    private SlidrConfig() {
    }

    public SlidrPosition getPosition() {
        return position;
    }

    public float getScrimStartAlpha() {
        return scrimStartAlpha;
    }

    public float getScrimEndAlpha() {
        return scrimEndAlpha;
    }

    /**
     * Pixels per second; a release faster than this toward the closed side closes the slider.
     */
    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    /**
     * The share of the slider's size past which a release closes it.
     */
    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public boolean isEdgeOnly() {
        return edgeOnly;
    }

    /**
     * With edge-only sliding, the band along the edge where a drag may start: the larger of the
     * edge share of the given size and the touch size in pixels.
     */
    public float getEdgeSize(float size) {
        return Math.max(edgeSize * size, touchSize);
    }

    public SlidrListener getListener() {
        return listener;
    }

    public static class Builder {

        private final SlidrConfig config = new SlidrConfig();

        public Builder position(SlidrPosition position) {
            config.position = position;
            return this;
        }

        public Builder scrimStartAlpha(float alpha) {
            config.scrimStartAlpha = alpha;
            return this;
        }

        public Builder scrimEndAlpha(float alpha) {
            config.scrimEndAlpha = alpha;
            return this;
        }

        public Builder velocityThreshold(float threshold) {
            config.velocityThreshold = threshold;
            return this;
        }

        public Builder distanceThreshold(float threshold) {
            config.distanceThreshold = threshold;
            return this;
        }

        public Builder edge(boolean edgeOnly) {
            config.edgeOnly = edgeOnly;
            return this;
        }

        public Builder edgeSize(float edgeSize) {
            config.edgeSize = edgeSize;
            return this;
        }

        public Builder touchSize(float size) {
            config.touchSize = size;
            return this;
        }

        public Builder listener(SlidrListener listener) {
            config.listener = listener;
            return this;
        }

        public SlidrConfig build() {
            return config;
        }
    }
}
