/*
 * Keeps playlists in SQLite across two tables: one row per playlist with its name, song count,
 * path and album id, and one row per song entry tagged with the playlist id and a position. Writes
 * that touch both tables run in one transaction, so either all of their rows change or none do.
 * Reads build PlaylistModel objects by loading each playlist row and then querying its songs in
 * position order. "Recently Played" is located by name and grows through updateRecentlyPlayed,
 * which takes the stored song count as the next position.
 */
package comm.rpdev.musicplayerequlizer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import comm.rpdev.musicplayerequlizer.model.PlaylistModel;
import comm.rpdev.musicplayerequlizer.model.SongModel;

/**
 * Stores the playlists. Each playlist row has an id assigned by the database, and its songs are
 * kept in order in playlist_songs with all the song fields. "Recently Played" is an ordinary
 * playlist found by its name; new songs are appended to its end.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "playlists.db";
    /**
     * onUpgrade does nothing, so changing this number would not alter existing tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_PLAYLISTS = "playlists";
    private static final String TABLE_SONGS = "playlist_songs";
    private static final String RECENTLY_PLAYED = "Recently Played";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids only grow, so ordering by id gives creation order.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLISTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                + "no_of_songs INTEGER, path TEXT, album_id TEXT)");
        // There is no constraint linking playlist_id to playlists; the delete and edit methods
        // remove song rows themselves.
        db.execSQL("CREATE TABLE " + TABLE_SONGS + " (playlist_id INTEGER, position INTEGER, title TEXT, "
                + "data TEXT, display_name TEXT, duration TEXT, album_name TEXT, album_id TEXT, year TEXT, "
                + "artist TEXT, size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts the playlist (its id is ignored; the database assigns one) and its songs.
     */
    public void createPlaylist(PlaylistModel playlist) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", playlist.getName());
            values.put("no_of_songs", playlist.getNo_of_songs());
            values.put("path", playlist.getPath());
            values.put("album_id", playlist.getAlbumId());
            // The new id is used right away as playlist_id for the song rows, inside the same
            // transaction.
            long id = db.insert(TABLE_PLAYLISTS, null, values);
            // Positions start at 0 and follow the model's list order.
            insertSongs(db, id, playlist.getSongModels(), 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * All playlists in creation order, each with its songs.
     */
    public ArrayList<PlaylistModel> getPlaylists() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<PlaylistModel> playlists = new ArrayList<>();
        // Each playlist read here triggers one more query for its songs, inside readPlaylist.
        Cursor cursor = db.query(TABLE_PLAYLISTS, null, null, null, null, null, "id ASC");
        try {
            while (cursor.moveToNext()) {
                playlists.add(readPlaylist(db, cursor));
            }
        } finally {
            cursor.close();
        }
        return playlists;
    }

    /**
     * Updates the name, count and song list of the playlist with the model's id.
     */
    public void editPlaylist(PlaylistModel playlist) {
        SQLiteDatabase db = getWritableDatabase();
        // The same id argument selects the playlist row and its song rows.
        String[] args = {String.valueOf(playlist.getId())};
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", playlist.getName());
            values.put("no_of_songs", playlist.getNo_of_songs());
            // Only name and count are written; path and album_id keep their stored values.
            db.update(TABLE_PLAYLISTS, values, "id = ?", args);
            // The song list is replaced as a whole: the old rows are deleted and the new list is
            // written with positions 0..n-1, so removals and reordering need no per-row diff.
            db.delete(TABLE_SONGS, "playlist_id = ?", args);
            insertSongs(db, playlist.getId(), playlist.getSongModels(), 0);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deletePlaylist(PlaylistModel playlist) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(playlist.getId())};
        db.beginTransaction();
        try {
            // Song rows go first, then the playlist row, both in one transaction.
            db.delete(TABLE_SONGS, "playlist_id = ?", args);
            db.delete(TABLE_PLAYLISTS, "id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Appends the song to the end of "Recently Played" and raises its count by one.
     */
    public void updateRecentlyPlayed(SongModel songModel) {
        SQLiteDatabase db = getWritableDatabase();
        // If several playlists are named "Recently Played", the earliest-created one is used; if
        // none exists the method returns without writing anything.
        Cursor cursor = db.query(TABLE_PLAYLISTS, new String[]{"id", "no_of_songs"}, "name = ?",
                new String[]{RECENTLY_PLAYED}, null, null, "id ASC", "1");
        try {
            if (!cursor.moveToFirst()) return;
            long id = cursor.getLong(0);
            int count = cursor.getInt(1);
            ArrayList<SongModel> songs = new ArrayList<>();
            songs.add(songModel);
            db.beginTransaction();
            try {
                // The stored count is the next position: with 5 songs the new one goes to position
                // 5 and the count becomes 6. This relies on no_of_songs matching the number of
                // song rows. Playing the same song again adds another row.
                insertSongs(db, id, songs, count);
                ContentValues values = new ContentValues();
                values.put("no_of_songs", count + 1);
                db.update(TABLE_PLAYLISTS, values, "id = ?", new String[]{String.valueOf(id)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The "Recently Played" playlist with its songs, oldest first; null if it does not exist.
     */
    public PlaylistModel getRecentlyPlayed() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_PLAYLISTS, null, "name = ?", new String[]{RECENTLY_PLAYED},
                null, null, "id ASC", "1");
        try {
            return cursor.moveToFirst() ? readPlaylist(db, cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private PlaylistModel readPlaylist(SQLiteDatabase db, Cursor cursor) {
        // The id is read as an int and used both for the model and for the song query.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        return new PlaylistModel(id,
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getInt(cursor.getColumnIndexOrThrow("no_of_songs")),
                getSongs(db, id),
                cursor.getString(cursor.getColumnIndexOrThrow("path")),
                cursor.getString(cursor.getColumnIndexOrThrow("album_id")));
    }

    private ArrayList<SongModel> getSongs(SQLiteDatabase db, long playlistId) {
        ArrayList<SongModel> songs = new ArrayList<>();
        Cursor cursor = db.query(TABLE_SONGS, new String[]{"title", "data", "display_name", "duration",
                        "album_name", "album_id", "year", "artist", "size"}, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, null, null, "position ASC");
        try {
            while (cursor.moveToNext()) {
                // The indices follow the projection order above: 0 is title through 8, size, the
                // only column read as a long.
                songs.add(new SongModel(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getLong(8)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    private void insertSongs(SQLiteDatabase db, long playlistId, ArrayList<SongModel> songs, int firstPosition) {
        // Positions count up from firstPosition, which is 0 for a full write and the current count
        // for an append; getSongs sorts on them.
        int position = firstPosition;
        for (SongModel song : songs) {
            ContentValues values = new ContentValues();
            values.put("playlist_id", playlistId);
            values.put("position", position++);
            values.put("title", song.getTitle());
            values.put("data", song.getData());
            values.put("display_name", song.getDisplayName());
            values.put("duration", song.getDuration());
            values.put("album_name", song.getAlbumName());
            values.put("album_id", song.getAlbumid());
            values.put("year", song.getYear());
            values.put("artist", song.getArtist());
            values.put("size", song.getSize());
            db.insert(TABLE_SONGS, null, values);
        }
    }
}
