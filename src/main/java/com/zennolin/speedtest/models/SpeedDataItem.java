/*
 * Plain holder: the six string fields are set only by the constructor and read through getters,
 * while checked is the one mutable field, changed through setChecked.
 */
package com.zennolin.speedtest.models;

/**
 * One stored speed test, as SpeedTestDBAdapter reads it; checked holds the row's selection.
 */
public class SpeedDataItem {

    private String id;
    private String pingSpeed;
    private String downloadSpeed;
    private String uploadSpeed;
    private String datetime;
    private String connectionType;
    /**
     * Not a constructor argument, so every new item starts unchecked (false).
     */
    private boolean checked;

    /**
     * Each argument is stored as given, with no parsing and no null checks.
     */
    public SpeedDataItem(String id, String pingSpeed, String downloadSpeed, String uploadSpeed, String datetime, String connectionType) {
        this.id = id;
        this.pingSpeed = pingSpeed;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.datetime = datetime;
        this.connectionType = connectionType;
    }

    public String getId() {
        return id;
    }

    public String getPingSpeed() {
        return pingSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
