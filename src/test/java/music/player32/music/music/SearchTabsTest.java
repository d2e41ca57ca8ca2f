/*
 * Tests the two search tabs, KG at position 0 and JMD at 1, against a MusicApiStub on a free local
 * port that the base-URL property points every request at. Each test starts a fresh stub and
 * Harness and stops both afterwards. The cases cover paging by scrolling, dropping answers to a
 * replaced keyword, tabs whose views are rebuilt, blocked or empty keywords, a failing server and
 * the Constants filters.
 */
package music.player32.music.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freemusic.downloader.oopoi.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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
        // Port 0 lets the system pick a free port, read back from the server's address.
        server = new MusicApiStub().start(0);
        System.setProperty(C_HttpUtil.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // The property is set before the Harness is built, so the app's first request already goes
        // to the stub.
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
        // The KG list strips <em> highlight tags and drops blocked singers, which is why the
        // Taylor Swift row that the JMD tab keeps is missing here.
        assertEquals(19, rows.size());
        assertEquals("Love Me Slowly - Mira Hale", rows.get(0));
        assertFalse(rows.toString().contains("<em>"));
        assertFalse(rows.contains("Love Story - Taylor Swift"));

        // to the end, then a slight scroll back and forth while the next page is still loading
        RecyclerView list = app.tab(0).requireView().findViewById(R.id.recyclerView);
        // The test expects exactly one more page after the jitter: 19 rows plus 4 gives 23, with
        // the last at index 22.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        Harness.settle();
        assertEquals(23, Harness.rows(app.tab(0)).size());
        assertEquals("Love at Dawn - Ana Vela", Harness.rows(app.tab(0)).get(22));
        // past the last page the list stays as it is
        Harness.scrollToEnd(app.tab(0));
        assertEquals(23, Harness.rows(app.tab(0)).size());

        // the answer to a search that a new keyword replaced while it ran is dropped
        app.search("love");
        app.search("tin");
        Harness.settle();
        assertEquals(List.of("Rain on Tin - Northbound"), Harness.rows(app.tab(0)));
    }

    @Test
    public void jmdTabFollowsNextUrl() {
        app.search("love");
        Harness.settle();
        List<String> rows = Harness.rows(app.tab(1));
        // The singer filter does not drop this row on the JMD tab.
        assertEquals(20, rows.size());
        assertTrue(rows.contains("Love Story - Taylor Swift"));

        Harness.scrollToEnd(app.tab(1));
        // The next page adds 4 rows, 20 plus 4 giving 24 with the last at index 23; the second
        // scroll to the end finds no further page.
        assertEquals(24, Harness.rows(app.tab(1)).size());
        assertEquals("Love at Dawn - Ana Vela", Harness.rows(app.tab(1)).get(23));
        Harness.scrollToEnd(app.tab(1));
        assertEquals(24, Harness.rows(app.tab(1)).size());

        app.search("love");
        app.search("tin");
        Harness.settle();
        assertEquals(List.of("Rain on Tin - Northbound"), Harness.rows(app.tab(1)));
    }

    @Test
    public void tabsWhoseViewsAreRebuiltStillFollowKeywords() {
        // Searching before recreating checks that the sticky event reaches the new tabs: the
        // blocked keyword leaves both showing the empty view.
        app.search("Sexy love");
        app.controller.recreate();
        Harness.settle();
        assertTrue(Harness.shows(app.tab(0), R.id.empty));
        assertTrue(Harness.shows(app.tab(1), R.id.empty));

        // as the pager does with a page that leaves its window and comes back
        FragmentManager manager = app.controller.get().getSupportFragmentManager();
        // Detach and attach destroy and rebuild the page's view while the fragment itself stays,
        // and the tab must still receive the next keyword.
        manager.beginTransaction().detach(app.tab(0)).commitNow();
        manager.beginTransaction().attach(app.tab(0)).commitNow();
        app.search("tin");
        Harness.settle();
        assertEquals(List.of("Rain on Tin - Northbound"), Harness.rows(app.tab(0)));
    }

    @Test
    public void blockedOrEmptyKeywordShowsEmptyViewWithoutRequest() {
        // Checked without settle: both tabs must show the empty view and no loading view right
        // after the click, so no request is waited on.
        for (String keyword : new String[]{"Sexy love", ""}) {
            app.search(keyword);
            for (int tab = 0; tab < 2; tab++) {
                assertTrue(Harness.shows(app.tab(tab), R.id.empty));
                assertFalse(Harness.shows(app.tab(tab), R.id.loading));
            }
        }
    }

    @Test
    public void serverDownOrErrorBodyShowsEmptyView() throws Exception {
        // With the stub stopped, requests fail to connect and both tabs fall back to the empty
        // view.
        server.stop(0);
        app.search("love");
        Harness.settle();
        assertTrue(Harness.shows(app.tab(0), R.id.empty));
        assertTrue(Harness.shows(app.tab(1), R.id.empty));

        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // An HTTP 200 whose JSON reports status failed with no results, so the body, not the
            // status code, must lead to the empty view.
            byte[] body = "{\"headers\":{\"status\":\"failed\",\"code\":5},\"results\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Changing the property between searches redirects later requests at once, since the
        // interceptor reads it per request.
        System.setProperty(C_HttpUtil.BASE_URL_PROPERTY, "http://127.0.0.1:" + failing.getAddress().getPort());
        app.search("love");
        Harness.settle();
        failing.stop(0);
        assertTrue(Harness.shows(app.tab(0), R.id.empty));
        assertTrue(Harness.shows(app.tab(1), R.id.empty));
        // The empty view on the JMD tab comes with no rows bound.
        assertTrue(Harness.rows(app.tab(1)).isEmpty());
    }

    @Test
    public void filtersRejectEmptyTextAndBlockedWordsAndSingersInAnyCase() {
        // Null and empty fail isMatch; matching ignores case, so XXX is caught by the lower-case
        // word, and a singer field that merely contains a blocked name, as in Adele & Friends,
        // fails too.
        assertFalse(Constants.isMatch(null));
        assertFalse(Constants.isMatch(""));
        assertFalse(Constants.isMatch("XXX hits"));
        assertTrue(Constants.isMatch("Love Train"));
        assertFalse(Constants.isMatchSinger("Adele & Friends"));
        assertTrue(Constants.isMatchSinger("Mira Hale"));
    }
}
