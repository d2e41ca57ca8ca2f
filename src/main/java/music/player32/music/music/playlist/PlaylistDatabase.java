/*
 * Keeps playlists in SQLite through SQLiteOpenHelper: a playlists table of names with
 * autoincrement ids, and a playlist_songs table whose rows point at a playlist id and copy the
 * song's fields. getPlaylists maps names to ids, createPlaylist returns the new row id, and
 * addSong inserts one song row under a given id.
 */
package music.player32.music.music.playlist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved playlists, by name, and their songs.
 */
public class PlaylistDatabase extends SQLiteOpenHelper {
    public PlaylistDatabase(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number runs no migration and
        // leaves the existing tables as they are.
        super(context, "playlists.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
        // Songs are stored by value with no unique constraint, so adding the same song to a
        // playlist twice stores two rows.
        db.execSQL("CREATE TABLE playlist_songs (playlist_id INTEGER NOT NULL REFERENCES playlists(_id),"
                + " title TEXT, artist TEXT, path TEXT, media_id INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Playlist ids by name, in the order they were made.
     */
    public Map<String, Long> getPlaylists() {
        Map<String, Long> playlists = new LinkedHashMap<>();
        // Column 0 is the name and column 1 the id, matching the select list; try-with-resources
        // closes the cursor even when a read throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name, _id FROM playlists ORDER BY _id", null)) {
            while (cursor.moveToNext())
                playlists.put(cursor.getString(0), cursor.getLong(1));
        }
        return playlists;
    }

    public long createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("playlists", null, values);
    }

    public void addSong(long playlistId, Song song) {
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlistId);
        values.put("title", song.title);
        values.put("artist", song.artist);
        values.put("path", song.path);
        values.put("media_id", song.mediaId);
        getWritableDatabase().insert("playlist_songs", null, values);
    }
}
