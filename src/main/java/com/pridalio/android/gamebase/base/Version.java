/*
 * Holds a dotted numeric version string and orders versions part by part as integers. The
 * constructor accepts only digits separated by single dots, so compareTo can parse every part.
 * Missing trailing parts count as 0, and equals and hashCode follow that same rule. The string
 * helpers build a Version from their argument and compare against it.
 */
package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

/**
 * Version 값을 관리하기 위한 클래스
 *
 */
public class Version implements Comparable<Version> {
    private String mVersion;

    public Version(String version) {
        if(version == null) {
            throw new IllegalArgumentException("VersionUtil can not be null");
        }

        // Example: "1" and "2.10.3" pass; "", "1.", "v1" and "1..2" throw.
        if(!version.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }

        mVersion = version;
    }

    public String get() {
        return this.mVersion;
    }

    @Override
    public int compareTo(@NonNull Version that) {
        // Parts are compared as numbers, so "1.2" is less than "1.10": at index 1, 2 < 10 gives
        // -1. A part beyond int range passes the constructor but makes parseInt throw
        // NumberFormatException here.
        String[] thisParts = this.get().split("\\.");
        String[] thatParts = that.get().split("\\.");
        int length = Math.max(thisParts.length, thatParts.length);

        for(int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if(thisPart < thatPart) {
                return -1;
            }
            if(thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Equality follows compareTo, so "1.0" equals "1"; hashCode matches it.
     */
    @Override
    public boolean equals(Object that) {
        if(this == that) {
            return true;
        }

        if(that == null) {
            return false;
        }

        if(this.getClass() != that.getClass()) {
            return false;
        }

        if(this.compareTo((Version) that) == 0) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Trailing zero parts are left out, as compareTo counts missing parts as 0.
        String[] parts = mVersion.split("\\.");
        int length = parts.length;
        // Example: "1.0.0" drops to one part and hashes to 1, the same as "1", and "1.2" gives
        // 31*1+2 = 33. The length > 1 bound always keeps one part, so "0.0" hashes to 0.
        while(length > 1 && Integer.parseInt(parts[length - 1]) == 0) {
            length--;
        }
        int hash = 0;
        for(int i = 0; i < length; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }

    /**
     * These helpers throw IllegalArgumentException for a null or malformed argument, as the
     * constructor does.
     */
    public boolean equalTo(String that) {
        return this.equals(new Version(that));
    }

    public boolean greaterThan(String that) {
        return this.compareTo(new Version(that)) > 0;
    }

    public boolean greaterThanOrEqualTo(String that) {
        return this.compareTo(new Version(that)) >= 0;
    }

    public boolean lessThan(String that) {
        return this.compareTo(new Version(that)) < 0;
    }

    public boolean lessThanOrEqualTo(String that) {
        return this.compareTo(new Version(that)) <= 0;
    }
}
