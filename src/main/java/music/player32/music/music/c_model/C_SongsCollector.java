package music.player32.music.music.c_model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list that the player plays from.
 */
public class C_SongsCollector {
    private static List<C_Song> songsList = new ArrayList<>();

    public static void setSongsList(List<C_Song> songs) {
        songsList = songs;
    }

    /**
     * Returns null when the position is outside the list.
     */
    public static C_Song getSong(int position) {
        if (position < 0 || position >= songsList.size())
            return null;
        return songsList.get(position);
    }
}
