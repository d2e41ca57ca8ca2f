/*
 * Immutable record of the four values a playlist_songs row stores, copied field by field in
 * PlaylistDatabase.addSong; Serializable so it can ride in fragment arguments.
 */
package music.player32.music.music.playlist;

import java.io.Serializable;

/**
 * A song as a playlist stores it.
 */
public class Song implements Serializable {
    final String title;
    final String artist;
    final String path;
    final long mediaId;

    public Song(String title, String artist, String path, long mediaId) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.mediaId = mediaId;
    }
}
