/*
 * hasEvents runs the query and refills the events list; getTitle and getEvents then read the list
 * from that last query.
 */
package app.drawer.folder;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Instances;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The calendar events of the coming day that have not ended yet, soonest first, read from the
 * calendar provider's instances.
 */
public class CalendarSchedule {
    /**
     * Column order is fixed: the cursor reads the title at 0, the begin time at 1 and the end time
     * at 2.
     */
    private static final String[] PROJECTION = {Instances.TITLE, Instances.BEGIN, Instances.END};

    public final Context context;
    public final List<Event> events = new ArrayList<>();

    public CalendarSchedule(Context context) {
        this.context = context;
    }

    /**
     * Re-reads the calendar on every call, so each refresh sees the current next event.
     */
    public boolean hasEvents() {
        events.clear();
        long now = System.currentTimeMillis();
        Uri.Builder uri = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(uri, now);
        // The two appended ids bound the instance window to the next 24 hours from now.
        ContentUris.appendId(uri, now + DateUtils.DAY_IN_MILLIS);
        // END > now drops instances that are already over. Sorting by BEGIN puts the earliest
        // start first, which may be an event in progress, e.g. a 9:00–10:00 event queried at 9:30.
        try (Cursor c = context.getContentResolver().query(uri.build(), PROJECTION,
                Instances.END + " > ?", new String[] {Long.toString(now)}, Instances.BEGIN + " ASC")) {
            while (c != null && c.moveToNext()) {
                events.add(new Event(context, c.getString(0), c.getLong(1), c.getLong(2)));
            }
        } catch (RuntimeException e) {
            // No permission or no calendar provider: no events.
            events.clear();
        }
        return !events.isEmpty();
    }

    public CharSequence getTitle() {
        // Returns empty text, not null, when the last query found nothing.
        return events.isEmpty() ? "" : events.get(0).title;
    }

    public List<Event> getEvents() {
        // Returns the live list, which the next hasEvents call empties and refills.
        return events;
    }

    public static class Event {
        public final Context context;
        public final String title;
        public final Date start;
        public final Date end;
        public final DateFormat format24Hour = new SimpleDateFormat("H:mm", Locale.getDefault());
        public final DateFormat format12Hour = new SimpleDateFormat("h:mm a", Locale.getDefault());

        public Event(Context context, String title, long start, long end) {
            this.context = context;
            // A null title from the provider becomes empty text.
            this.title = title == null ? "" : title;
            this.start = new Date(start);
            this.end = new Date(end);
        }

        public static Date getStartDate(Event event) {
            return event.start;
        }

        public static Date getEndDate(Event event) {
            return event.end;
        }
    }
}
