package com.garrobex.security.detect;

import com.solmetro.gd.ndkproxy.util.FileList;

/**
 * Base for receivers of content-check results. Each instance owns a FileList, which reports
 * results back through onCheckResult.
 */
public abstract class ContentChecker {

    public FileList fileList;

    /**
     * Class constructor
     */
    public ContentChecker() {
        fileList = new FileList();
        fileList.init();

        fileList.setDelegate(this);
    }

    /**
     * Receives the result of a content check.
     *
     * @param callbackID           Callback ID
     * @param eContentCheckerResult Content checker result
     */
    public abstract void onCheckResult(long callbackID, CheckResult eContentCheckerResult);

    public enum MsgType {

        // Any other type of message
        GENERIC,
        // SMS
        SMS
    }

    public enum CheckResult {

        // No threats found
        SAFE(0),
        // At least one threat found
        UNSAFE(1),
        // Unknown status
        UNAVAILABLE(2);

        private int iVal = 0;

        CheckResult(int val) {
            this.iVal = val;
        }

        /**
         * Returns null for any value other than 0, 1 or 2, so callers must handle that case.
         */
        public static CheckResult fromValue(long value) {
            for (CheckResult result : CheckResult.values()) {
                if (result.iVal == value) return result;
            }
            return null;
        }
    }

}
