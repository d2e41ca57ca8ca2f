/*
 * Declares an empty abstract class with no members and no behaviour.
 */
package music.player32.music.music.c_fragments;

public abstract class C_MyDownloadFragment$3$$ExternalSyntheticApiModelOutline0 {
}
