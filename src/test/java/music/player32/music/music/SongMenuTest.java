package music.player32.music.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.freemusic.downloader.oopoi.R;

import java.io.File;
import java.util.List;
import java.util.Map;

import music.player32.music.music.c_model.C_Song;
import music.player32.music.music.c_service.C_MusicService;
import music.player32.music.music.playlist.PlaylistDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    private Harness app;
    private File file;

    /** Robolectric has no media store: this one answers for the song's file, as media row 7. */
    public static class MediaStoreProvider extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
            if (args[0].equals(path) || args[0].equals("7"))
                cursor.addRow(new Object[]{7, "a"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        file = DownloadsTabTest.song("Music", "a.mp3", 1_000_000);
        app = new Harness();
    }

    @After
    public void stop() {
        app.close();
    }

    /** Opens the menu of the first listed song and picks an item of it, as the user would. */
    private void choose(int item) {
        RecyclerView list = app.tab(2).requireView().findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        Harness.settle();
        pick(item);
    }

    private static void pick(int item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        Harness.settle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Harness.settle();
    }

    private void newPlaylist(String name) {
        choose(0);
        pick(0);
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        EditText field = (EditText) custom.getChildAt(0);
        field.setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addToNewAndExistingPlaylist() {
        PlaylistDatabase database = new PlaylistDatabase(app.activity);
        newPlaylist(" ");
        assertEquals("The playlist name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(database.getPlaylists().isEmpty());

        newPlaylist("Road");
        Map<String, Long> playlists = database.getPlaylists();
        assertEquals(List.of("Road"), List.copyOf(playlists.keySet()));
        choose(0);
        pick(1);
        try (Cursor songs = database.getReadableDatabase().rawQuery(
                "SELECT title, path, media_id FROM playlist_songs WHERE playlist_id = ?", new String[]{String.valueOf(playlists.get("Road"))})) {
            assertEquals(2, songs.getCount());
            songs.moveToFirst();
            assertEquals("a", songs.getString(0));
            assertEquals(file.getPath(), songs.getString(1));
        }
    }

    @Test
    public void shareSendsFileThroughProvider() {
        choose(1);
        Intent chooser = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.activity.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.freemusic.downloader.oopoi.provider", uri.getAuthority());
    }

    @Test
    public void setRingtoneAsksForRightThenSetsMediaUri() {
        AppOpsManager appOps = app.activity.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        choose(2);
        Intent asked = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertEquals("package:com.freemusic.downloader.oopoi", asked.getDataString());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MediaStoreProvider.path = file.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        choose(2);
        assertEquals("content://media/external/audio/media/7", Settings.System.getString(app.activity.getContentResolver(), Settings.System.RINGTONE));
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterYesUnlessPlayingOrCancelled() {
        choose(3);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());

        C_MusicService.currentSong = new C_Song();
        C_MusicService.currentSong.setTitle("a");
        choose(3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You cannot delete the song that is playing", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());

        C_MusicService.currentSong = null;
        choose(3);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertTrue(Harness.rows(app.tab(2)).isEmpty());
    }
}
