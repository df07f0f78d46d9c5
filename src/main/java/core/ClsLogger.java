/*
 * Appends log lines to one file per day in the cache directory. The method is synchronized on the
 * shared INSTANCE, so lines written through it do not interleave.
 */
package core;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes the lines meant for the cloud log: one file a day (yyyyMMdd.log) in cacheDir/blur_logs,
 * the folder getBlurLogDir reports, where the Dart side picks them up for upload.
 */
public class ClsLogger {
    public static final ClsLogger INSTANCE = new ClsLogger();

    /** Appends the line to today's file. */
    public synchronized void writeClsLog(Context context, String line) {
        File dir = new File(context.getCacheDir(), "blur_logs");
        // The result of mkdirs is ignored. A folder that could not be made shows up as the
        // IOException caught below.
        dir.mkdirs();
        String day = String.format(Locale.US, "%tY%<tm%<td", System.currentTimeMillis());
        // The file is opened in append mode and closed for every line, so each line is written out
        // by the time the call returns.
        try (Writer out = new FileWriter(new File(dir, day + ".log"), true)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.w("ClsLogger", "cannot write the blur log", e);
        }
    }
}
