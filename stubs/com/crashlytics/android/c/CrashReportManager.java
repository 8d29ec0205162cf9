// Stand-in for Crashlytics' report manager (not served by Maven Central). It writes a report,
// then runs the batch step, ReportBatchStep, over the reports that wait: the session id goes into
// the first, and the batch is handed on, which here means written to the log and removed.
package com.crashlytics.android.c;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Callable;

public final class CrashReportManager {
    private static final String TAG = "Crashlytics";
    private static final String SESSION_ID = UUID.randomUUID().toString();
    private static int reportCount = 0;

    public final Crashlytics kit;

    public CrashReportManager(Crashlytics kit) {
        this.kit = kit;
    }

    public void report(Throwable throwable) {
        File directory = kit.reportDirectory;
        directory.mkdirs();
        // Named by time, so the batch's order is the reports' order.
        File report = new File(directory, String.format(Locale.ROOT, "report-%013d-%06d.txt",
                System.currentTimeMillis(), reportCount++));
        try {
            try (PrintWriter writer = new PrintWriter(report, "UTF-8")) {
                throwable.printStackTrace(writer);
            }
            new ReportBatchStep(this, new ReportBatch(new TreeSet<>(Arrays.asList(directory.listFiles())))).call();
        } catch (IOException e) {
            Log.e(TAG, "The crash report could not be written", e);
        }
    }

    static String getSessionId(CrashReportManager manager) {
        return SESSION_ID;
    }

    /** Writes the app and the session id into the report. */
    static void writeSessionId(CrashReportManager manager, String app, File report, String sessionId)
            throws IOException {
        try (FileWriter writer = new FileWriter(report, true)) {
            writer.write(app + " session " + sessionId + "\n");
        }
    }

    /** Hands the batch on: each report is written to the log and removed. */
    static void handOn(CrashReportManager manager, TreeSet<File> reports) throws IOException {
        for (File report : reports) {
            Log.e(TAG, new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
            report.delete();
        }
    }

    static final class ReportBatchStep implements Callable {
        final CrashReportManager crashReportManager;
        final ReportBatch reportBatch;

        ReportBatchStep(CrashReportManager crashReportManager, ReportBatch reportBatch) {
            this.crashReportManager = crashReportManager;
            this.reportBatch = reportBatch;
        }

        @Override
        public final Object call() throws IOException {
            TreeSet<File> files = this.reportBatch.reports;
            String sessionId = getSessionId(this.crashReportManager);
            // TreeSet.first() throws on an empty set, so this check must precede it; a null id skips
            // only this step.
            if (sessionId != null && !files.isEmpty()) {
                File firstReport = files.first();
                if (firstReport != null) {
                    writeSessionId(crashReportManager, crashReportManager.kit.packageName, firstReport, sessionId);
                }
            }
            // Runs even when the id is null or the set is empty.
            handOn(this.crashReportManager, files);
            return Boolean.TRUE;
        }
    }
}
