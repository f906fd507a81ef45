package com.inuker.bluetooth.library.search;

/** Stand-in for the Bluetooth library's search request: rounds of a BLE scan, each of a duration. */
public class SearchRequest {
    private final int duration;
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    /** The whole search in milliseconds: each round's duration times the rounds. */
    public long getDuration() {
        return (long) duration * times;
    }

    public static class Builder {
        private int duration;
        private int times;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = times;
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
