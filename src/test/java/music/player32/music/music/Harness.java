/*
 * Drives C_MainActivity under Robolectric for the tests and the launcher. The constructor clears
 * shared static state, builds the activity up to resumed and settles. settle alternates running
 * the main looper with checks of OkHttp's running calls, because enqueued requests run on OkHttp's
 * dispatcher threads outside the looper. tab finds pager pages by the tag FragmentPagerAdapter
 * gives them, and rows binds each adapter position into a fresh holder to read its text.
 */
package music.player32.music.music;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.freemusic.downloader.oopoi.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import music.player32.music.music.c_service.C_MusicService;
import music.player32.music.music.c_utils.C_HttpUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its host would and reads what its tabs show. */
public final class Harness {
    public final ActivityController<C_MainActivity> controller;
    public final C_MainActivity activity;

    public Harness() {
        // The default EventBus and the playing song outlive a test in Robolectric's sandbox.
        EventBus.getDefault().removeAllStickyEvents();
        C_MusicService.currentSong = null;
        // setup runs create, start, post-create, resume and visible in order, so the activity is
        // fully shown before settle.
        controller = Robolectric.buildActivity(C_MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    public void close() {
        // Tears down in the lifecycle's order: pause, stop, then destroy.
        controller.pause().stop().destroy();
    }

    /** Runs the main looper until it and the app's web requests are idle. */
    public static void settle() {
        // At most 500 rounds of 20 ms looper time and a 10 ms real sleep, so a stuck app fails
        // after about 5 real seconds instead of hanging.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            // Both must hold in the same round: a finished call can still leave a posted message,
            // and a posted message can start a new call.
            if (C_HttpUtil.getOkhttpClient().dispatcher().runningCallsCount() == 0 && shadowOf(getMainLooper()).isIdle())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app is still busy");
    }

    public void search(String keyword) {
        ((EditText) controller.get().findViewById(R.id.keyword)).setText(keyword);
        controller.get().findViewById(R.id.search).performClick();
    }

    /** The page at this position of the main activity's pager: 0 KG, 1 JMD, 2 downloads. */
    public Fragment tab(int position) {
        // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives a page
        // whose item id is its position, which holds here because getItemId is not overridden.
        return controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    public static boolean shows(Fragment tab, int viewId) {
        return tab.requireView().findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /** Each row that the tab's list binds, as "title - artist". */
    public static List<String> rows(Fragment tab) {
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder per row, bound through the adapter's own code, reads every item even
            // when the list has laid out only the visible rows.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.title)).getText() + " - "
                    + ((TextView) holder.itemView.findViewById(R.id.artist)).getText());
        }
        return rows;
    }

    public static void scrollToEnd(Fragment tab) {
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerView);
        // Reaching the last position is what a paging tab watches for; settle then waits for any
        // request this starts.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
    }
}
