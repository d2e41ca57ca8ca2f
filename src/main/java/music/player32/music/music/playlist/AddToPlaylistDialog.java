/*
 * Shows a chooser of playlists for one Song passed in the fragment arguments. onCreateDialog reads
 * the playlists from PlaylistDatabase and builds an item list whose first entry stands for a new
 * playlist. Index 0 leads to askName, which shows a second dialog for a name and creates the
 * playlist, while any other index maps back through its name to the playlist id. Both routes end
 * in add, which stores the song and shows a toast.
 */
package music.player32.music.music.playlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.freemusic.downloader.oopoi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists "New playlist" and then the saved playlists; choosing one adds the song to it.
 */
public class AddToPlaylistDialog extends DialogFragment {
    private static final String SONG = "song";

    /**
     * The song travels in the arguments bundle, which is why Song must be Serializable, and the
     * dialog can be rebuilt from those arguments.
     */
    public static AddToPlaylistDialog create(Song song) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putSerializable(SONG, song);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list dialog is gone once an item is chosen, so the steps after it keep the context.
        Context context = requireContext();
        Song song = (Song) requireArguments().getSerializable(SONG);
        PlaylistDatabase database = new PlaylistDatabase(context);
        Map<String, Long> playlists = database.getPlaylists();
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.new_playlist));
        // Names follow the id order from getPlaylists, so item i for i of 1 or more is the (i-1)th
        // playlist; two playlists with the same name collapse to one map key, keeping the first
        // one's place and the later id.
        items.addAll(playlists.keySet());
        return new AlertDialog.Builder(context)
                .setTitle(R.string.add_to_playlist)
                .setItems(items.toArray(new String[0]), (dialog, which) -> {
                    if (which == 0)
                        askName(context, database, song);
                    else
                        add(context, database, playlists.get(items.get(which)), items.get(which), song);
                })
                .create();
    }

    /**
     * The playlist is created only when the user confirms; cancel discards the name and the song
     * is not added anywhere.
     */
    private static void askName(Context context, PlaylistDatabase database, Song song) {
        EditText name = new EditText(context);
        name.setHint(R.string.playlist_name);
        new AlertDialog.Builder(context)
                .setTitle(R.string.new_playlist)
                .setView(name)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    String text = name.getText().toString().trim();
                    // The text is trimmed first, so a name of only spaces counts as empty; the
                    // toast is shown and nothing is created.
                    if (TextUtils.isEmpty(text)) {
                        Toast.makeText(context, R.string.empty_playlist_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    add(context, database, database.createPlaylist(text), text, song);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void add(Context context, PlaylistDatabase database, long playlistId, String playlist, Song song) {
        database.addSong(playlistId, song);
        // The added_to_playlist string takes the playlist name as its format argument.
        Toast.makeText(context, context.getString(R.string.added_to_playlist, playlist), Toast.LENGTH_SHORT).show();
    }
}
