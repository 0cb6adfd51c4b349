/*
 * start stores a context and posts pollTask. Each poll copies the context under the lock, queries
 * usage events outside the lock, then takes the lock again to compare the result with lastTasks,
 * notify the listener and repost itself after pollInterval. running, context and lastTasks are
 * shared between caller threads and the main looper, and this object's monitor guards them. The
 * listener runs on the main thread while that lock is held; the lock is reentrant, so the listener
 * may call start or stop.
 */
package allaren.ui.support;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Polls UsageStatsManager for apps brought to the foreground during the last minute and reports
 * their package names, most recent first. Polls run on the main looper, so start and stop may be
 * called from any thread. The listener hears only non-empty lists that differ from the last one
 * it was given, and never after stop.
 */
public class ForegroundTaskMonitor {

    public interface TaskListener {
        void onTasksChanged(ArrayList<String> tasks);
    }

    /**
     * Polls are three seconds apart unless setPollInterval changes this; a new interval takes
     * effect at the next repost.
     */
    private static final long DEFAULT_POLL_INTERVAL = 3000L;
    /**
     * Only events from the last 60 seconds count, so an app brought to the foreground earlier
     * drops out of the list after a minute.
     */
    private static final long QUERY_WINDOW = 60 * 1000L;
    /**
     * The query end lies a little ahead of now so an event stamped this very millisecond is
     * included: the end of the range is exclusive.
     */
    private static final long QUERY_END_MARGIN = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskListener taskListener;
    private long pollInterval = DEFAULT_POLL_INTERVAL;
    private Context context;
    private boolean running;
    /**
     * The last list given to the listener; start sets it to null, so the first non-empty result
     * after a start is always reported.
     */
    private ArrayList<String> lastTasks;

    /**
     * One Runnable instance is reused so that removeCallbacks can cancel whichever poll is
     * pending.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    public synchronized void setTaskListener(TaskListener listener) {
        taskListener = listener;
    }

    /**
     * The value is not clamped; Handler treats a zero or negative delay as zero, so polls then
     * repost without waiting.
     */
    public synchronized void setPollInterval(long ms) {
        pollInterval = ms;
    }

    /**
     * Starts polling at once. A running monitor is restarted and reports its next non-empty list
     * as a change.
     */
    public synchronized void start(Context context) {
        // The application context is kept when there is one, so polling does not keep an activity
        // alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Clearing pending posts first keeps a restart from running two poll chains at once.
        handler.removeCallbacks(pollTask);
        lastTasks = null;
        running = true;
        // The first poll is posted rather than called directly, so it runs on the main looper even
        // when start is called from another thread.
        handler.post(pollTask);
    }

    public synchronized void stop() {
        // A poll already past its first check sees this at its second check and returns without
        // notifying.
        running = false;
        handler.removeCallbacks(pollTask);
    }

    private void poll() {
        Context ctx;
        synchronized (this) {
            if (!running)
                return;
            // The context is copied under the lock so that the slow query can run without holding
            // it.
            ctx = context;
        }
        ArrayList<String> tasks = queryForegroundPackages(ctx);
        synchronized (this) {
            // stop may have been called while the query ran.
            if (!running)
                return;
            // Order counts in equals. Example: [a, b] followed by [a, b] is not reported, but [b,
            // a] is. An empty result never replaces lastTasks.
            if (!tasks.isEmpty() && !tasks.equals(lastTasks)) {
                lastTasks = tasks;
                if (taskListener != null)
                    taskListener.onTasksChanged(new ArrayList<String>(tasks));
            }
            // The listener may have stopped or restarted the monitor.
            if (running) {
                // Removing first leaves exactly one pending poll, even if a restart from the
                // listener has already posted one.
                handler.removeCallbacks(pollTask);
                handler.postDelayed(pollTask, pollInterval);
            }
        }
    }

    /**
     * Package names of the foreground events in the query window, each once, latest first.
     */
    private ArrayList<String> queryForegroundPackages(Context ctx) {
        ArrayList<String> packages = new ArrayList<String>();
        // The service can be null when it is unavailable; the empty list returned then means
        // nothing is reported this round.
        UsageStatsManager usageStatsManager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null)
            return packages;
        long now = System.currentTimeMillis();
        // Example: at now = 100000 the queried range runs from 40000 to 101000.
        UsageEvents events = usageStatsManager.queryEvents(now - QUERY_WINDOW, now + QUERY_END_MARGIN);
        if (events == null)
            return packages;

        List<UsageEvents.Event> foregroundEvents = new ArrayList<UsageEvents.Event>();
        while (events.hasNextEvent()) {
            // A new Event is made for each call because every matching one is kept in
            // foregroundEvents; reusing one object would overwrite the stored events.
            UsageEvents.Event event = new UsageEvents.Event();
            events.getNextEvent(event);
            // MOVE_TO_FOREGROUND has the same value as ACTIVITY_RESUMED, its name from API 29.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND && event.getPackageName() != null) {
                foregroundEvents.add(event);
            }
        }
        // A stable sort by time keeps the delivered order for equal stamps; walking back from the
        // end then gives the most recent first.
        Collections.sort(foregroundEvents, new Comparator<UsageEvents.Event>() {
            @Override
            public int compare(UsageEvents.Event a, UsageEvents.Event b) {
                return Long.compare(a.getTimeStamp(), b.getTimeStamp());
            }
        });
        LinkedHashSet<String> ordered = new LinkedHashSet<String>();
        // Walking backwards, a package's first add fixes its place and later repeats are dropped.
        // Example: events A@1, B@2, A@3 give A, B.
        for (int i = foregroundEvents.size() - 1; i >= 0; i--) {
            ordered.add(foregroundEvents.get(i).getPackageName());
        }
        packages.addAll(ordered);
        return packages;
    }
}
