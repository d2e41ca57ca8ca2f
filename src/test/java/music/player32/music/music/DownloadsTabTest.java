/*
 * Checks the downloads tab, position 2 of the pager, against files made under Robolectric's
 * external storage. The song helper creates an empty file with a set modification time and
 * registers it with ShadowMediaPlayer so the player can prepare it. Each test creates its files
 * before building the Harness, so the tab finds them as it starts, and the After method tears the
 * activity down.
 */
package music.player32.music.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.freemusic.downloader.oopoi.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import music.player32.music.music.c_service.C_MusicService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTabTest {
    private Harness app;

    /** Makes an audio file under external storage that the media player shadow can play. */
    static File song(String folder, String name, long modified) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        file.setLastModified(modified);
        // MediaInfo(1000, 0) gives a duration of 1000 ms and no preparation delay, so prepare
        // returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    @After
    public void stop() {
        app.close();
    }

    @Test
    public void listsAudioFilesByFolderNewestFirst() throws IOException {
        song("AFreeMusic", "d.mp3", 5_000_000);
        song("ADownloadMusic1", "e.m4a", 9_000_000);
        song("Music", "a.mp3", 1_000_000);
        song("Music", "b.c.m4a", 2_000_000);
        song("Music", "notes.txt", 3_000_000);
        song("Music", "f.ogg", 3_000_000);
        // A directory with an audio name, so the listing must skip anything that is not a file.
        new File(Environment.getExternalStorageDirectory(), "Music/g.mp3").mkdirs();
        app = new Harness();
        // Expected order: the Music files newest first (b.c at 2,000,000 before a at 1,000,000),
        // then the AFreeMusic and ADownloadMusic1 files; notes.txt, f.ogg and the g.mp3 directory
        // are left out. Only the last extension is dropped, so b.c.m4a reads b.c, and the artist
        // is empty.
        assertEquals(List.of("b.c - ", "a - ", "d - ", "e - "), Harness.rows(app.tab(2)));
    }

    @Test
    public void showsPlaceholderWithoutFiles() {
        app = new Harness();
        Fragment tab = app.tab(2);
        assertTrue(Harness.shows(tab, R.id.please_search));
        ImageView placeholder = tab.requireView().findViewById(R.id.please_search);
        // getCreatedFromResId tells which drawable resource the shadow was loaded from.
        assertEquals(R.drawable.ic_empth, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapPlaysSong() throws IOException {
        song("Music", "a.mp3", 1_000_000);
        song("Music", "b.mp3", 2_000_000);
        Robolectric.buildService(C_MusicService.class).create();
        app = new Harness();
        RecyclerView list = app.tab(2).requireView().findViewById(R.id.recyclerView);
        // Position 1 is a.mp3, since the newer b.mp3 comes first; the tap must reach the service
        // created above, which sets currentSong.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Harness.settle();
        assertEquals("Start playing  a", ShadowToast.getTextOfLatestToast());
        assertEquals("a", C_MusicService.currentSong.getTitle());

        // a number outside the list plays nothing
        C_MusicService.currentSong = null;
        // With two songs listed, 2 is one past the last index; command 0 is the service's play
        // command.
        app.activity.sendBroadcast(new Intent(C_MusicService.ACTION_CONTROL).putExtra("command", 0).putExtra("number", 2));
        Harness.settle();
        assertNull(C_MusicService.currentSong);
    }
}
