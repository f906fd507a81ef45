package com.inuker.bluetooth.library.search;

/** Stand-in for the Bluetooth library's search result: a device's address, name, signal strength and scan record. */
public class SearchResult {
    public int rssi;
    public byte[] scanRecord;
    private final String address;
    private final String name;

    public SearchResult(String address, String name, int rssi, byte[] scanRecord) {
        this.address = address;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }
}
