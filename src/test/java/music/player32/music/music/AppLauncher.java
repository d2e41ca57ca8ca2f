/*
 * Runs the whole app inside Robolectric against a local MusicApiStub: it points every HTTP request
 * at the stub through C_HttpUtil's base-URL property, creates the music service, searches the
 * keyword from the keyword system property and prints what each tab shows. It asserts nothing; the
 * output is for a person to read.
 */
package music.player32.music.music;

import com.freemusic.downloader.oopoi.R;
import com.sun.net.httpserver.HttpServer;

import music.player32.music.music.c_service.C_MusicService;
import music.player32.music.music.c_utils.C_HttpUtil;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.MusicApiStub;

/**
 * Starts the app with Robolectric as its host: mvn -q test -Dtest=AppLauncher -Dkeyword=love
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        HttpServer server = new MusicApiStub().start(0);
        // The interceptor reads this property on each request, so it must be set before the
        // Harness starts any search.
        System.setProperty(C_HttpUtil.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        Robolectric.buildService(C_MusicService.class).create();
        Harness app = new Harness();
        // Without a keyword property the search text is empty.
        app.search(System.getProperty("keyword", ""));
        Harness.settle();
        ViewPager pager = app.activity.findViewById(R.id.pager);
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            Fragment tab = app.tab(position);
            System.out.println("== " + pager.getAdapter().getPageTitle(position));
            // The checks run in this order, so a tab showing its empty view is reported as empty
            // first; the rows are printed after the status line either way.
            if (Harness.shows(tab, R.id.empty))
                System.out.println("(empty view: " + app.activity.getString(R.string.no_result) + ")");
            else if (Harness.shows(tab, R.id.please_search))
                System.out.println("(placeholder)");
            else if (Harness.rows(tab).isEmpty())
                System.out.println("(no rows)");
            Harness.rows(tab).forEach(System.out::println);
        }
        server.stop(0);
    }
}
