package music.player32.music.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.freemusic.downloader.oopoi.R;
import com.sun.net.httpserver.HttpServer;

import java.util.List;

import music.player32.music.music.c_utils.C_HttpUtil;
import music.player32.music.music.c_utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.MusicApiStub;

@RunWith(RobolectricTestRunner.class)
public class SearchTabsTest {
    private HttpServer server;
    private Harness app;

    @Before
    public void start() throws Exception {
        server = new MusicApiStub().start(0);
        System.setProperty(C_HttpUtil.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        app = new Harness();
    }

    @After
    public void stop() {
        app.close();
        server.stop(0);
    }

    @Test
    public void kgTabListsPagesAndReplacesOnNewKeyword() {
        app.search("love");
        Harness.settle();
        List<String> rows = Harness.rows(app.tab(0));
        assertEquals(19, rows.size());
        assertEquals("Love Me Slowly - Mira Hale", rows.get(0));
        assertFalse(rows.toString().contains("<em>"));
        assertFalse(rows.contains("Love Story - Taylor Swift"));

        Harness.scrollToEnd(app.tab(0));
        assertEquals(23, Harness.rows(app.tab(0)).size());
        assertEquals("Love at Dawn - Ana Vela", Harness.rows(app.tab(0)).get(22));
        // past the last page the list stays as it is
        Harness.scrollToEnd(app.tab(0));
        assertEquals(23, Harness.rows(app.tab(0)).size());

        app.search("tin");
        Harness.settle();
        assertEquals(List.of("Rain on Tin - Northbound"), Harness.rows(app.tab(0)));
    }

    @Test
    public void jmdTabFollowsNextUrl() {
        app.search("love");
        Harness.settle();
        List<String> rows = Harness.rows(app.tab(1));
        assertEquals(20, rows.size());
        assertTrue(rows.contains("Love Story - Taylor Swift"));

        Harness.scrollToEnd(app.tab(1));
        assertEquals(24, Harness.rows(app.tab(1)).size());
        assertEquals("Love at Dawn - Ana Vela", Harness.rows(app.tab(1)).get(23));
        Harness.scrollToEnd(app.tab(1));
        assertEquals(24, Harness.rows(app.tab(1)).size());
    }

    @Test
    public void blockedOrEmptyKeywordShowsEmptyViewWithoutRequest() {
        for (String keyword : new String[]{"Sexy love", ""}) {
            app.search(keyword);
            for (int tab = 0; tab < 2; tab++) {
                assertTrue(Harness.shows(app.tab(tab), R.id.empty));
                assertFalse(Harness.shows(app.tab(tab), R.id.loading));
            }
        }
    }

    @Test
    public void serverDownShowsEmptyView() {
        server.stop(0);
        app.search("love");
        Harness.settle();
        assertTrue(Harness.shows(app.tab(0), R.id.empty));
        assertTrue(Harness.shows(app.tab(1), R.id.empty));
    }

    @Test
    public void filtersRejectEmptyTextAndBlockedWordsAndSingersInAnyCase() {
        assertFalse(Constants.isMatch(null));
        assertFalse(Constants.isMatch(""));
        assertFalse(Constants.isMatch("XXX hits"));
        assertTrue(Constants.isMatch("Love Train"));
        assertFalse(Constants.isMatchSinger("Adele & Friends"));
        assertTrue(Constants.isMatchSinger("Mira Hale"));
    }
}
