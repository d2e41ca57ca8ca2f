/*
 * Plain mutable holder for the fields a song list fills in; of its eight fields only title, artist
 * and data path have getters, so the others can be written but not read back through this class.
 */
package music.player32.music.music.c_model;

/**
 * One song of a list: a local file of the downloads tab or a result of a search tab.
 */
public class C_Song {
    /**
     * LOCAL and ONLINE split the two sources the class comment names.
     */
    public enum Type {LOCAL, ONLINE}

    public enum Platform {KG, JMD}

    private String title;
    private String artist;
    /**
     * The player passes this string straight to MediaPlayer.setDataSource, so it must be something
     * the player can open.
     */
    private String dataPath;
    private String imageUrl;
    private String id;
    private String albumId;
    private Type type;
    private Platform platform;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
