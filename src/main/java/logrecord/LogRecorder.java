/*
 * Process-wide file sink for log lines. getInstance binds it to the application context, start
 * picks the target file, and the static write hook appends each line Logger2 passes it. Until
 * start runs, or after a write fails, file is null and lines are dropped. start and append share
 * the object's lock, so no line is written while the target is switched, and the date format is
 * only used under that lock.
 */
package logrecord;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.analytics2.Logger2;

/**
 * Records the app's log: once started, every line the SDK writes to Logcat through Logger2 is also
 * appended, as "time level/tag: message", to files/logrecord/app.log in the app's internal storage.
 * The lines are taken where they are written: an app can read Logcat back only through the device's
 * logcat program, which hosts such as Robolectric do not have.
 */
public class LogRecorder {
    private static final String TAG = "COM-LogRecorder";
    private static volatile LogRecorder instance;

    /**
     * The application context, so keeping it for the whole process holds no Activity alive.
     */
    private final Context context;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
    private File file;

    private LogRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first call wins; later calls ignore their argument.
     */
    public static LogRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (LogRecorder.class) {
                if (instance == null) {
                    instance = new LogRecorder(context);
                }
            }
        }
        return instance;
    }

    /** Starts recording to {@code target}, or to files/logrecord/app.log when it is null. */
    public synchronized void start(File target) {
        File f = target != null ? target : new File(context.getFilesDir(), "logrecord/app.log");
        // Creates the logrecord folder when missing; the mkdirs result is ignored, so a folder
        // that cannot be made shows up as an IOException on the first append.
        f.getParentFile().mkdirs();
        file = f;
        // Logged after file is set, so this line itself goes into the new file.
        Logger2.log(TAG, "recording to " + f);
    }

    /** Logger2 hands every line it writes to Logcat here. */
    public static void write(char level, String tag, String msg) {
        // Reads the volatile field once, so the null check and the call use the same object;
        // before getInstance has run, lines are dropped.
        LogRecorder recorder = instance;
        if (recorder != null) {
            recorder.append(level, tag, msg);
        }
    }

    private synchronized void append(char level, String tag, String msg) {
        if (file == null) {
            return;
        }
        // Opens in append mode and closes after every line, so each line is flushed when the call
        // returns and no handle stays open between lines.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            // A line reads month-day hour:minute:second.millis, a space, then e.g.
            // "D/COM-PopupManager: beforeShow".
            out.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // stop first, so that this warning is not recorded
            file = null;
            // Recording stays off until start is called again; this warning reaches Logcat only.
            Logger2.warn(TAG, "recording stopped: " + e.getMessage());
        }
    }
}
