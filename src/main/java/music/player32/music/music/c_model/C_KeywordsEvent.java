package music.player32.music.music.c_model;

/**
 * Posted sticky on the default EventBus when the user presses search; every song-list tab
 * receives it.
 */
public class C_KeywordsEvent {
    private final String keyword;

    public C_KeywordsEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
