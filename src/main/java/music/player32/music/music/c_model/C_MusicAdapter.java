/*
 * Binds a list of C_Song to rows inflated from the layout id given to the constructor, each row
 * holding title, artist and menu views found by id. What a row does on touch comes from an
 * optional C_OnClickItem: without one, rows only display and the menu button is hidden. setDatas
 * only swaps the list reference and notifies nothing, so the caller must tell the adapter about
 * the change itself.
 */
package music.player32.music.music.c_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.freemusic.downloader.oopoi.R;

import java.util.List;

import music.player32.music.music.c_fragments.C_OnClickItem;

/**
 * Shows each song as a row with its title and artist. Where an onclick is set, a tap on the row
 * plays the song and the row's menu button opens the song menu.
 */
public class C_MusicAdapter extends RecyclerView.Adapter<C_MusicAdapter.ViewHolder> {
    private final Context context;
    private List<C_Song> datas;
    private final int layoutId;
    private FragmentManager fragmentManager;
    private C_OnClickItem onclick;

    public C_MusicAdapter(Context context, List<C_Song> datas, int layoutId) {
        this.context = context;
        this.datas = datas;
        this.layoutId = layoutId;
    }

    public void setDatas(List<C_Song> datas) {
        this.datas = datas;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnclick(C_OnClickItem onclick) {
        this.onclick = onclick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // datas must still be the list that getItemCount measured, or get(position) can go out of
        // range.
        C_Song song = datas.get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        // Set on every bind, so a recycled holder takes the current listener state rather than the
        // one from its earlier bind.
        holder.menu.setVisibility(onclick == null ? View.GONE : View.VISIBLE);
        if (onclick != null) {
            // The lambdas capture this bind's song, so a recycled holder acts on the song now at
            // its position, not the one it showed before.
            holder.itemView.setOnClickListener(v -> onclick.onClick(song));
            holder.menu.setOnClickListener(v -> onclick.onMenu(song));
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * The adapter's layout must contain views with the ids title, artist and menu; a missing one
     * leaves its field null and the first bind throws.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final View menu;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
            menu = itemView.findViewById(R.id.menu);
        }
    }
}
