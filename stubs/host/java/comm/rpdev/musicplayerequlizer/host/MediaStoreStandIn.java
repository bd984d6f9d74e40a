// Stands in for Android's media provider (MediaStore, authority "media") under Robolectric: an
// in-memory SQLite table of the audio files under a folder (tags and length read with jaudiotagger),
// on which the app's projections, selections, args and sort orders run as SQL. Test/start only.
// Columns carry MediaStore's own names (MediaStore.Audio.Media.SIZE is "_size").
package comm.rpdev.musicplayerequlizer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreStandIn extends ContentProvider {
    public static final String AUTHORITY = "media";
    static final String[] AUDIO_EXT = {"mp3", "wav", "m4a", "ogg", "flac", "wma", "aif", "aiff", "dsf"};

    private SQLiteDatabase db;

    /** Registers the stand-in for authority "media", scans folder (may be null: empty table) and feeds ShadowMediaPlayer. */
    public static MediaStoreStandIn install(File folder) {
        MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, AUTHORITY);
        if (folder != null) provider.scan(folder);
        return provider;
    }

    /** Lets MediaPlayer "play" a radio stream (or any other url/path) of the given length in ms. */
    public static void addStream(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so each install starts empty and nothing persists
        // between runs, unlike the real provider, which keeps its database on the device.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _data TEXT, _display_name TEXT,"
                + " duration INTEGER, album TEXT, album_id INTEGER, year INTEGER, artist TEXT, _size INTEGER,"
                + " date_modified INTEGER, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT,"
                + " is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1)");
        return true;
    }

    /** Adds a row for every audio file under folder (recursively, in name order). */
    public void scan(File folder) {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        File[] files = folder.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) { scan(f); continue; }
            if (!Arrays.asList(AUDIO_EXT).contains(ext(f.getName()))) continue;
            ContentValues v = new ContentValues();
            v.put("_data", f.getAbsolutePath());
            try {
                AudioFile af = AudioFileIO.read(f);
                v.put("duration", Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000));
                Tag tag = af.getTag();
                if (tag != null) {
                    putTag(v, "title", tag, FieldKey.TITLE);
                    putTag(v, "artist", tag, FieldKey.ARTIST);
                    putTag(v, "album", tag, FieldKey.ALBUM);
                    String year = tag.getFirst(FieldKey.YEAR);
                    if (year != null && year.matches("\\d{4}.*")) v.put("year", Integer.parseInt(year.substring(0, 4)));
                }
            } catch (Exception e) {
                continue;  // not readable as audio: the real scanner skips it too
            }
            insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        }
    }

    private static void putTag(ContentValues v, String column, Tag tag, FieldKey key) {
        String s = tag.getFirst(key);
        if (s != null && !s.trim().isEmpty()) v.put(column, s);
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Fills what the real provider derives from _data: names, size, date, bucket, mime type, album id. */
    private static void derive(ContentValues v) {
        String data = v.getAsString("_data");
        if (data == null) return;
        File f = new File(data);
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        File parent = f.getParentFile();
        String bucket = parent == null ? "" : parent.getName();
        if (!v.containsKey("_display_name")) v.put("_display_name", name);
        if (!v.containsKey("title")) v.put("title", dot > 0 ? name.substring(0, dot) : name);
        if (!v.containsKey("artist")) v.put("artist", "<unknown>");
        if (!v.containsKey("album")) v.put("album", bucket);
        // In the real provider album ids are rows of its albums table; here the id is only the
        // album name's hash with the sign bit cleared, and there is no albums table to look it up
        // in.
        if (!v.containsKey("album_id")) v.put("album_id", v.getAsString("album").hashCode() & 0x7fffffff);
        if (!v.containsKey("_size")) v.put("_size", f.length());
        if (!v.containsKey("date_modified")) v.put("date_modified", f.lastModified() / 1000);
        if (!v.containsKey("bucket_id") && parent != null) v.put("bucket_id", parent.getAbsolutePath().toLowerCase().hashCode());
        if (!v.containsKey("bucket_display_name")) v.put("bucket_display_name", bucket);
        if (!v.containsKey("mime_type")) v.put("mime_type", mime(ext(name)));
        if (!v.containsKey("duration")) v.put("duration", 0);
    }

    private static String mime(String ext) {
        switch (ext) {
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/x-wav";
            case "m4a": return "audio/mp4";
            case "ogg": return "audio/ogg";
            case "flac": return "audio/flac";
            default: return "audio/" + ext;
        }
    }

    /** A Uri ending in a row id (…/audio/media/5) limits the statement to that row. */
    private static String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+")) return selection;
        String id = "_id=" + last;
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // As the real provider builds it: the selection goes inside "WHERE (...)".
        String sel = where(uri, selection);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM audio"
                + (TextUtils.isEmpty(sel) ? "" : " WHERE (" + sel + ")")
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        // Every Uri reads the one audio table, so album, artist or genre Uris return audio rows,
        // while the real provider serves separate tables with their own columns for them.
        return db.rawQuery(sql, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        derive(v);
        // The Uri argument is not looked at: every row goes into the audio table and the returned
        // Uri is always under EXTERNAL_CONTENT_URI, whereas the real provider picks the table and
        // volume from the Uri.
        long id = db.insert("audio", null, v);
        String data = v.getAsString("_data");
        if (data != null) {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(v.getAsInteger("duration"), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(data), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(new File(data)).toString()), info);
        }
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("audio", where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/audio";
    }
}
