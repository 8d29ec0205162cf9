// Stand-in for the Crashlytics crash-report service (not served by Maven Central). logException
// writes a report into the app's files, and the report manager hands it on.
package com.crashlytics.android;

import android.app.ActivityThread;
import android.content.Context;

import com.crashlytics.android.c.CrashReportManager;

import java.io.File;

public final class Crashlytics {
    /** The reporting app's package name, written into a report with the session id. */
    public final String packageName;
    /** Where the reports wait until they are handed on. */
    public final File reportDirectory;

    private Crashlytics(Context context) {
        packageName = context.getPackageName();
        reportDirectory = new File(context.getFilesDir(), "crash_reports");
    }

    public static void logException(Throwable throwable) {
        new CrashReportManager(new Crashlytics(ActivityThread.currentApplication())).report(throwable);
    }
}
