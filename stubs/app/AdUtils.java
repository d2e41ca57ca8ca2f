/*
 * Stand-in for the app's ad network, which can't be had here: it shows no ad. Compiled into the
 * app from stubs/app.
 */
package music.player32.music.music.c_utils;

public class AdUtils {
    public static void showLocal() {
    }
}
