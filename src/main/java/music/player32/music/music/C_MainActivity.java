/*
 * Builds the main screen: a three-page pager whose pages come from a FragmentPagerAdapter, and a
 * search button that posts the field's text as a sticky C_KeywordsEvent on the default EventBus.
 * Because the event is sticky, a tab that registers after the click still receives the last
 * keyword. onCreate also starts C_MusicService, whose onCreate registers the receiver for the play
 * broadcasts that the song lists send.
 */
package music.player32.music.music;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.freemusic.downloader.oopoi.R;

import music.player32.music.music.c_fragments.C_JMDFragment;
import music.player32.music.music.c_fragments.C_KGFragment;
import music.player32.music.music.c_fragments.C_MyDownloadFragment;
import music.player32.music.music.c_model.C_KeywordsEvent;
import music.player32.music.music.c_service.C_MusicService;

import org.greenrobot.eventbus.EventBus;

/**
 * The start: a search field over three tabs, the two search tabs and the downloads tab.
 */
public class C_MainActivity extends AppCompatActivity {
    /**
     * Index i titles page i of getItem, and the array's length is the page count, so a new tab
     * needs an entry here and a branch there.
     */
    private static final int[] TITLES = {R.string.tab_kg, R.string.tab_jmd, R.string.tab_download};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_main_activity);
        ViewPager pager = findViewById(R.id.pager);
        // All three pages stay alive, so each tab keeps its registration for keyword events.
        pager.setOffscreenPageLimit(2);
        // With this behavior only the visible page is moved to resumed; the other live pages stay
        // started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0)
                    return new C_KGFragment();
                if (position == 1)
                    return new C_JMDFragment();
                // Any position other than 0 and 1 lands here; with getCount at 3 that is only
                // position 2.
                return new C_MyDownloadFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        EditText keyword = findViewById(R.id.keyword);
        // The text is read at click time, not when the listener is set, so an empty field still
        // posts an event with an empty keyword.
        findViewById(R.id.search).setOnClickListener(v ->
                EventBus.getDefault().postSticky(new C_KeywordsEvent(keyword.getText().toString())));
        startService(new Intent(this, C_MusicService.class));
    }
}
