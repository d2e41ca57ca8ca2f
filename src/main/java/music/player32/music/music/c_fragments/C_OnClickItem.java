package music.player32.music.music.c_fragments;

import music.player32.music.music.c_model.C_Song;

/**
 * What a row of the song list does: a tap plays the song, the menu button opens the song menu.
 */
public interface C_OnClickItem {
    void onClick(C_Song song);

    void onMenu(C_Song song);
}
