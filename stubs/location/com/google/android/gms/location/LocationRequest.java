// Plain stand-in of Google Play services' LocationRequest for this build (the fused location runs
// inside Google Play services, absent here): how often and how precisely locations are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    final int priority;
    final long intervalMillis;
    final long minUpdateIntervalMillis;
    final int granularity;

    private LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis, int granularity) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.granularity = granularity;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        private long minUpdateIntervalMillis = -1;
        private int granularity = Granularity.GRANULARITY_PERMISSION_LEVEL;

        /**
         * Neither the priority nor the interval is checked here, while the Play services builder
         * throws IllegalArgumentException for an unknown priority or a negative interval.
         */
        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public Builder setGranularity(int granularity) {
            this.granularity = granularity;
            return this;
        }

        /** Without a minimum update interval, the interval itself is the minimum. */
        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis,
                    minUpdateIntervalMillis < 0 ? intervalMillis : minUpdateIntervalMillis, granularity);
        }
    }
}
