package com.crashlytics.android.c;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;
import java.util.concurrent.Callable;

final class k$6 implements Callable {
    final k val$b;
    final o val$a;

    k$6(k crashReportManager, o reportBatch) {
        this.val$b = crashReportManager;
        this.val$a = reportBatch;
    }

    @Override
    public final Object call() throws IOException {
        TreeSet<File> files = this.val$a.a;
        String sessionId = k.access$1200(this.val$b);
        // TreeSet.first() throws on an empty set, so this check must precede it; a null id skips
        // only this step.
        if (sessionId != null && !files.isEmpty()) {
            File firstReport = files.first();
            if (firstReport != null) {
                k crashReportManager = this.val$b;
                k.access$200(crashReportManager, crashReportManager.f_3.h, firstReport, sessionId);
            }
        }
        // Runs even when the id is null or the set is empty.
        k.access$500(this.val$b, files);
        return Boolean.TRUE;
    }
}
