/*
 * Shared base for the song-list screens: it builds a list with a loading spinner, a prompt image
 * and an empty-state text, and starts a new search whenever a keyword event arrives on the main
 * thread. Subclasses override searchMusic, calling super first so old results are cleared, and
 * implement onLoadMore for the next page. The fields keywords, page and songs are shared state
 * that subclasses read and update from their network callbacks. Spinner visibility doubles as the
 * in-flight flag: while it shows, scrolling to the end starts no further load.
 */
package music.player32.music.music.c_fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freemusic.downloader.oopoi.R;

import java.util.ArrayList;

import music.player32.music.music.c_model.C_KeywordsEvent;
import music.player32.music.music.c_model.C_MusicAdapter;
import music.player32.music.music.c_model.C_Song;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class C_BaseMusicFragment extends Fragment {
    protected ProgressBar loading;
    protected ImageView please;
    protected TextView noResult;
    protected RecyclerView recyclerView;
    /**
     * Subclasses fill this list and hand it to the adapter with setDatas; the adapter starts out
     * with a separate empty list.
     */
    protected ArrayList<C_Song> songs = new ArrayList<>();
    protected C_MusicAdapter adapter;
    protected String keywords;
    /**
     * Reset to 0 by every keyword event; each subclass picks its own first page number and
     * increments it after a page is shown.
     */
    protected int page = 0;

    public C_BaseMusicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.c_fragment_music, container, false);
        loading = view.findViewById(R.id.loading);
        please = view.findViewById(R.id.please_search);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        noResult = view.findViewById(R.id.empty);

        adapter = new C_MusicAdapter(getContext(), new ArrayList<>(), R.layout.c_song_list_item);
        adapter.setFragmentManager(getChildFragmentManager());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With an empty list, getItemCount() - 1 is -1 and this position is also -1, so
                // the equality alone would pass; the -1 check below stops that case from loading.
                int lastVisiblePosition = manager.findLastCompletelyVisibleItemPosition();
                // load the next page once the last item is fully visible and no page is loading
                if (lastVisiblePosition == manager.getItemCount() - 1 && lastVisiblePosition != -1
                        && loading.getVisibility() != View.VISIBLE) {
                    if (!TextUtils.isEmpty(keywords))
                        onLoadMore(keywords);
                }
            }
        });

        // Registered with each new view, once the views above exist, so that a sticky keyword
        // event posted before this view existed is delivered as soon as it registers.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetKeywordsEvent(C_KeywordsEvent event) {
        if (event == null)
            return;
        // Every event resets paging and runs a full search, even when its keyword equals the
        // current one.
        if (keywords != null && !event.getKeyword().equals(keywords)) {
            this.keywords = event.getKeyword();
        }
        keywords = event.getKeyword();
        page = 0;
        searchMusic(keywords);
    }


    /**
     * Only clears earlier results; when songs is already empty the adapter is left untouched.
     */
    public void searchMusic(String keyword) {
        if (songs.size() > 0) {
            songs.clear();
            adapter.setDatas(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }

    }

    public abstract void onLoadMore(String keyword);

    /**
     * Hiding the spinner here also re-enables scroll-triggered loads.
     */
    protected void loadingError() {
        dismissLoading();
        noResult.setVisibility(View.VISIBLE);

    }

    /**
     * Any exception, such as one from a view field that is still unset, is ignored.
     */
    protected void loading() {
        try {
            if (noResult.getVisibility() == View.VISIBLE)
                noResult.setVisibility(View.GONE);
            if (please.getVisibility() == View.VISIBLE)
                please.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    protected void dismissLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events arrive only while a view exists.
        EventBus.getDefault().unregister(this);
    }

}
