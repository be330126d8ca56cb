/*
 * Read-only maintenance details: page URL, type and page-type codes, message, timezone, and begin
 * and end times, all kept as strings. Fields are package-private, so only same-package code
 * assigns them.
 */
package com.pridalio.android.gamebase.launching.data;

public class LaunchingMaintenanceInfo {

    public String getUrl() {
        return url;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    String url;
    String typeCode;
    String message;
    String timezone;
    String beginDate;
    String endDate;
    String pageTypeCode;
}
