package music.player32.music.music.c_utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The Jamendo client id and the filters that keep blocked words and singers out of the lists.
 */
public class Constants {
    /**
     * Placeholder: no real client id is known here. The API stand-in in stubs/ accepts any id.
     */
    private static final String JMD_ID = "your_jamendo_client_id";

    private static final String[] BLOCKED_WORDS = {"sex", "porn", "xxx"};

    private static final String[] BLOCKED_SINGERS = {"taylor swift", "adele", "ed sheeran"};

    public static String getJmd_ID() {
        return JMD_ID;
    }

    /**
     * False for null or empty text and for text that holds a blocked word, in any case.
     */
    public static boolean isMatch(String text) {
        return !TextUtils.isEmpty(text) && !containsAny(text, BLOCKED_WORDS);
    }

    /**
     * False when the singer holds the name of a blocked singer, in any case.
     */
    public static boolean isMatchSinger(String singer) {
        return !containsAny(singer, BLOCKED_SINGERS);
    }

    private static boolean containsAny(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (lower.contains(word))
                return true;
        }
        return false;
    }
}
