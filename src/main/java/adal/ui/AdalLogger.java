/*
 * Routes ADAL's log output into the app log, at the matching level, with the ADAL error name and a
 * colon placed before the message.
 */
package adal.ui;

import com.microsoft.aad.adal.ADALError;
import com.microsoft.aad.adal.Logger;

import app.gcs2.AppLog;

public class AdalLogger implements Logger.ILogger {
    @Override
    public void Log(String str, String str2, String str3, Logger.LogLevel logLevel, ADALError aDALError) {
        // Example: an error named NAME with message "timeout" gives "NAME: timeout"; with no error
        // only "timeout"; with neither, an empty string.
        StringBuilder sb = new StringBuilder();
        if (aDALError != null) {
            sb.append(aDALError.name());
            sb.append(':');
        }
        if (str2 != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(str2);
        }
        String sb2 = sb.toString();
        if (Logger.LogLevel.Error == logLevel) {
            AppLog.logErrorMessage(AdalLogger.class, str, sb2);
        } else if (Logger.LogLevel.Warn == logLevel) {
            AppLog.logWarningMessage(AdalLogger.class, str, sb2);
        } else if (Logger.LogLevel.Info == logLevel) {
            AppLog.logInfoMessage(AdalLogger.class, str, sb2);
        } else if (Logger.LogLevel.Verbose == logLevel) {
            AppLog.logVerboseMessage(AdalLogger.class, str, sb2);
        } else if (Logger.LogLevel.Debug == logLevel) {
            AppLog.logVerboseMessage(AdalLogger.class, str, sb2);
        }
    }
}
