/*
 * Reports device and OS facts from Build and Environment through private getters; an instance
 * initializer gives each object its own DeviceInfo.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.os.Build;
import android.os.Environment;

import com.solmetro.gd.deviceinfo.DeviceInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UserUtils {
    private DeviceInfo userInfo;

    {
        // Runs before any constructor body, so each new instance gets a fresh DeviceInfo.
        this.userInfo = new DeviceInfo();
    }

    private String getUserAddress() {
        return "Android";
    }

    private String getUserEmail() {
        return Build.MODEL;
    }

    private String getUserEmailAddress() {
        // Path of the Android root (system) directory.
        return Environment.getRootDirectory().getPath();
    }

    private long getUserEnrollmentDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parses the security patch level, a yyyy-MM-dd string, into milliseconds since the
            // epoch at local midnight; a value that cannot be parsed prints the stack trace and
            // returns 0.
            return simpleDateFormat.parse(Build.VERSION.SECURITY_PATCH).getTime();
        } catch (ParseException parseException) {
            parseException.printStackTrace();
            return 0L;
        }
    }

    private String getUserId() {
        return Build.MANUFACTURER;
    }

    private String getUserName() {
        return Build.VERSION.RELEASE;
    }

    private String getUserZipCode() {
        // Path of the device data directory.
        return Environment.getDataDirectory().getPath();
    }
}
