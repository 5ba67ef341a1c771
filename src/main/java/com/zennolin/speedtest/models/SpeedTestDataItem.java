/*
 * Immutable holder for one server row: name, hoster and distance are strings set once in the
 * constructor, and distance is kept as given rather than parsed.
 */
package com.zennolin.speedtest.models;

/**
 * A test server as the server lists show it.
 */
public class SpeedTestDataItem {

    private String name;
    private String hoster;
    private String distance;

    public SpeedTestDataItem(String name, String hoster, String distance) {
        this.name = name;
        this.hoster = hoster;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getHoster() {
        return hoster;
    }

    public String getDistance() {
        return distance;
    }
}
