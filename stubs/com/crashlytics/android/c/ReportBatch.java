// Stand-in for Crashlytics (not served by Maven Central): a batch of crash reports, oldest first.
package com.crashlytics.android.c;

import java.io.File;
import java.util.TreeSet;

final class ReportBatch {
    final TreeSet<File> reports;

    ReportBatch(TreeSet<File> reports) {
        this.reports = reports;
    }
}
