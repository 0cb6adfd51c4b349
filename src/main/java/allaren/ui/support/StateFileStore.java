/*
 * Each file is read and written whole, line by line, in the app's private file storage. readLines
 * creates a missing file from the defaults before reading it, so the first read returns exactly
 * the defaults. readLines and writeLines synchronize on the instance, and getInstance hands out
 * one shared instance. Only loadStateLines updates a static array itself; the other read methods
 * return arrays that callers assign, as AppInitializer does for encLines.
 */
package allaren.ui.support;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Reads and writes the three app-private line files: StateFile.txt (app state), TimeFile.txt
 * (schedule) and encFile.txt (password and re-lock delay). The static arrays hold the last values
 * loaded and stay all-null until a read replaces them.
 */
public class StateFileStore {

    private static final String STATE_FILE = "StateFile.txt";
    private static final String TIME_FILE = "TimeFile.txt";
    private static final String ENC_FILE = "encFile.txt";
    /**
     * Line counts per file; a read always returns an array of exactly this length, whatever the
     * file holds.
     */
    private static final int STATE_COUNT = 16;
    private static final int TIME_COUNT = 13;
    private static final int ENC_COUNT = 3;

    /**
     * [0] device admin / widget active "0"/"1"; [1] app state: "0" off or temporary unlock,
     * "1" blocked, "2" service mode, "3" time schedule; [6] gates "use camera now".
     */
    public static String[] stateLines = new String[STATE_COUNT];
    /**
     * [0] start and [1] end time "hh:mm am|pm"; [2..8] Sunday..Saturday "0"/"1"; [9] start alarm
     * id; [10] end alarm id; [11], [12] scheduling results.
     */
    public static String[] timeLines = new String[TIME_COUNT];
    /**
     * [0] password or "NoPasswordForMeToday"; [2] re-lock delay in minutes ("0" = 2 seconds).
     */
    public static String[] encLines = new String[ENC_COUNT];

    private static StateFileStore instance;

    /**
     * Creates the shared instance on first use; the method is synchronized so that two threads
     * cannot create two instances.
     */
    public static synchronized StateFileStore getInstance() {
        if (instance == null)
            instance = new StateFileStore();
        return instance;
    }

    /**
     * Sixteen "0" lines: no device admin or widget active, and the app state off.
     */
    private static String[] defaultStateLines() {
        String[] lines = new String[STATE_COUNT];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = "0";
        }
        return lines;
    }

    private static String[] defaultTimeLines() {
        String[] lines = new String[TIME_COUNT];
        // The default schedule covers the whole day, from 00:00 am to 11:59 pm, with no weekdays
        // selected.
        lines[0] = "00:00 am";
        lines[1] = "11:59 pm";
        for (int i = 2; i <= 8; i++) {
            lines[i] = "0";
        }
        // The start and end alarms get distinct default ids.
        lines[9] = "100";
        lines[10] = "101";
        lines[11] = "0";
        lines[12] = "0";
        return lines;
    }

    private static String[] defaultEncLines() {
        String[] lines = new String[ENC_COUNT];
        lines[0] = "NoPasswordForMeToday";
        lines[1] = "0";
        // "1" gives a one-minute re-lock delay by default.
        lines[2] = "1";
        return lines;
    }

    /**
     * fileName chooses the file, but the line count and defaults are always those of the state
     * file, whatever name is passed.
     */
    public String[] readStateLines(Context context, String fileName) {
        return readLines(context, fileName, STATE_COUNT, defaultStateLines());
    }

    public String[] readTimeLines(Context context, String fileName) {
        return readLines(context, fileName, TIME_COUNT, defaultTimeLines());
    }

    public String[] readEncLines(Context context, String fileName) {
        return readLines(context, fileName, ENC_COUNT, defaultEncLines());
    }

    public void writeStateLines(Context context, String[] lines) {
        writeLines(context, STATE_FILE, lines);
    }

    public void writeTimeLines(Context context, String[] lines) {
        writeLines(context, TIME_FILE, lines);
    }

    public void writeEncLines(Context context, String[] lines) {
        writeLines(context, ENC_FILE, lines);
    }

    /**
     * Overwrites any existing state file with the defaults.
     */
    public void createStateFile(Context context) {
        writeLines(context, STATE_FILE, defaultStateLines());
    }

    public void loadStateLines(Context context) {
        // Replaces the static array with a new one; code still holding the old array keeps the old
        // values.
        stateLines = readStateLines(context, STATE_FILE);
    }

    /**
     * Returns a new array of the given length. A file that does not exist yet gets the defaults
     * written first; lines past the end of the file come back as null.
     */
    private synchronized String[] readLines(Context context, String fileName, int count, String[] defaults) {
        // getFileStreamPath points into the same private files directory that openFileInput and
        // openFileOutput use.
        if (!context.getFileStreamPath(fileName).exists()) {
            writeLines(context, fileName, defaults);
        }
        String[] lines = new String[count];
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            for (int i = 0; i < count; i++) {
                // Example: a state file with only 10 lines leaves [10] to [15] null; lines past
                // count are never read.
                lines[i] = reader.readLine();
                if (lines[i] == null)
                    break;
            }
        } catch (IOException e) {
            // On a read error, the lines read so far are kept and the rest stay null; no exception
            // reaches the caller.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lines;
    }

    /**
     * Overwrites the file with one element per line, each followed by "\n". A null element is
     * written as an empty line.
     */
    private synchronized void writeLines(Context context, String fileName, String[] lines) {
        FileOutputStream outputStream = null;
        try {
            // Without MODE_APPEND, the old contents are replaced from the start.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
            for (String line : lines) {
                // A null written here reads back as an empty string, not as null.
                writer.write(line == null ? "" : line);
                writer.write("\n");
            }
            writer.flush();
            // Closing the writer also closes outputStream; setting the stream to null then keeps
            // finally from closing it a second time.
            writer.close();
            outputStream = null;
        } catch (IOException e) {
            // Write errors are only logged; the caller gets no sign that the file may be
            // incomplete.
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
