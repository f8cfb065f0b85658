// Stand-in for the phone's calendar provider (com.android.providers.calendar, authority
// com.android.calendar): keeps the events a calendar app inserts and serves them as
// CalendarContract.Instances rows for the time range a caller asks for.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CalendarProvider extends ContentProvider {
    public static final String AUTHORITY = CalendarContract.AUTHORITY;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // In memory only, so events are lost with the provider, unlike the real provider's stored
        // database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title TEXT, begin INTEGER, end INTEGER)");
        return true;
    }

    /** Stores an event given as Events.TITLE, DTSTART and DTEND. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        row.put(Instances.TITLE, values.getAsString(Events.TITLE));
        row.put(Instances.BEGIN, values.getAsLong(Events.DTSTART));
        row.put(Instances.END, values.getAsLong(Events.DTEND));
        return ContentUris.withAppendedId(Events.CONTENT_URI, db.insert("events", null, row));
    }

    /** instances/when/BEGIN/END: the events overlapping that range, narrowed by the caller's selection. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Only this path is served, one row per event; the real provider also serves events and
        // calendars, and expands recurring events into instances.
        if (path.size() != 4 || !"instances".equals(path.get(0))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        List<String> args = new ArrayList<>(Arrays.asList(path.get(3), path.get(2)));
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        String where = "begin < ? AND end > ?" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("events", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("events", selection, selectionArgs);
    }

    /** Events are only inserted and deleted here. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/event";
    }
}
