/*
 * Sends each log entry to three places: Logcat, a buffered file and a Dart method channel. It also
 * serves as the process's default uncaught-exception handler. init must run first; before it,
 * channel and writer are null, so entries reach Logcat only, and crashFile is unset. Buffered file
 * lines reach disk only through flushNativeLogs, release or a crash. release stops file and Dart
 * output but leaves the crash handler installed.
 */
package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The native log. Each entry goes to Logcat, to a buffered log file under the app's files, and to
 * Dart on the main thread as "nativeLog" {level, tag, msg, time}. It may be called from any
 * thread, such as the RTC GL thread. It also records uncaught exceptions in a crash log.
 */
public class NativeLogger implements Thread.UncaughtExceptionHandler {
    public static final NativeLogger INSTANCE = new NativeLogger();
    private static final String TAG = "NativeLogger";

    /**
     * Volatile, so a channel set or cleared on one thread is seen by loggers on other threads.
     */
    private volatile MethodChannel channel;
    private volatile Writer writer;
    private Handler mainHandler;
    private File crashFile;
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Keeps the channel to forward logs to Dart, opens the log file for appending, and installs
     * the crash recorder in front of the handler that was there.
     */
    public static void init(Context context, MethodChannel channel) {
        INSTANCE.channel = channel;
        INSTANCE.mainHandler = new Handler(Looper.getMainLooper());
        INSTANCE.crashFile = new File(context.getFilesDir(), "crash.log");
        try {
            INSTANCE.writer = new BufferedWriter(
                    new FileWriter(new File(context.getFilesDir(), "native.log"), true));
        } catch (IOException e) {
            Log.e(TAG, "cannot open the native log", e);
        }
        // Guards against a repeated init. Without it, previousHandler would become this instance,
        // and uncaughtException would call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != INSTANCE) {
            INSTANCE.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        }
    }

    public void info(String tag, String msg) {
        log(Log.INFO, "info", tag, msg);
    }

    public void warn(String tag, String msg) {
        log(Log.WARN, "warn", tag, msg);
    }

    private void log(int priority, String level, String tag, String msg) {
        Log.println(priority, tag, msg);
        long time = System.currentTimeMillis();
        // Read once into a local, so the null check and the write use the same writer even if
        // release runs in between.
        Writer out = writer;
        if (out != null) {
            try {
                // Only fills the buffer; flushNativeLogs writes it to the file.
                out.write(stamp(time) + " " + level + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
                Log.w(TAG, "cannot write the native log", e);
            }
        }
        MethodChannel target = channel;
        if (target != null) {
            // A fresh map for every entry, because the main thread reads it later.
            Map<String, Object> entry = new HashMap<>();
            entry.put("level", level);
            entry.put("tag", tag);
            entry.put("msg", msg);
            entry.put("time", time);
            // Channel calls are made on the main thread, so log stays callable from the GL thread.
            // The captured target still delivers even if release clears the field after posting.
            mainHandler.post(() -> target.invokeMethod("nativeLog", entry));
        }
    }

    /** Writes what is buffered to the log file. */
    public void flushNativeLogs() {
        Writer out = writer;
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                Log.w(TAG, "cannot flush the native log", e);
            }
        }
    }

    /** Appends the time, thread and stack trace to the crash log, then runs the previous handler. */
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        // Flushed first, so entries logged up to the crash are not left in the buffer.
        flushNativeLogs();
        try (PrintWriter out = new PrintWriter(new FileWriter(crashFile, true))) {
            out.println(stamp(System.currentTimeMillis()) + " thread " + thread.getName());
            error.printStackTrace(out);
        } catch (IOException e) {
            Log.e(TAG, "cannot write the crash log", e);
        }
        // With no previous handler, the report is written and nothing more happens here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }

    /** Offers the crash log's text in a share sheet, or says by a toast that there is none. */
    public void exportCrashLog(Activity activity) {
        // length() is also 0 when the file does not exist, so both cases show the toast.
        if (crashFile.length() == 0) {
            Toast.makeText(activity, "暂无崩溃日志", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sized from the length read just above. If the file shrank in between, readFully throws
        // EOFException, which is caught as an IOException.
        byte[] data = new byte[(int) crashFile.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(crashFile))) {
            in.readFully(data);
        } catch (IOException e) {
            Log.e(TAG, "cannot read the crash log", e);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "crash.log");
        // The bytes are decoded with the platform's default charset.
        send.putExtra(Intent.EXTRA_TEXT, new String(data));
        activity.startActivity(Intent.createChooser(send, null));
    }

    /** Flushes and closes the log file and lets go of the channel; later entries go to Logcat only. */
    public void release() {
        Writer out = writer;
        // Cleared before closing, so new log calls on other threads no longer pick up the writer
        // that is about to close.
        writer = null;
        channel = null;
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, "cannot close the native log", e);
            }
        }
    }

    private static String stamp(long time) {
        return String.format(Locale.US, "%tF %<tT.%<tL", time);
    }
}
