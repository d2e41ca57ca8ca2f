/*
 * Runs a MediaPlayer inside a started service and listens for ACTION_CONTROL broadcasts,
 * registering the receiver in onCreate and removing it in onDestroy. A broadcast with command 0
 * plays the song at the "number" extra of C_SongsCollector's list, so that list must be set before
 * the broadcast is sent. The song that last started is kept in the static currentSong.
 */
package music.player32.music.music.c_service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

import music.player32.music.music.c_model.C_Song;
import music.player32.music.music.c_model.C_SongsCollector;

/**
 * Plays the songs of C_SongsCollector's list on the commands that the song lists broadcast.
 */
public class C_MusicService extends Service {
    public static final String ACTION_CONTROL = "MusicService.ACTTION_CONTROL";
    private static final int COMMAND_PLAY = 0;

    /**
     * Static so it can be read without binding to the service; it changes only after start
     * returns, so an out-of-range number or a failed play keeps the earlier song.
     */
    public static C_Song currentSong;

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras default to -1, which matches no command and, as a number, makes
            // getSong return null, so nothing plays.
            if (intent.getIntExtra("command", -1) == COMMAND_PLAY)
                play(intent.getIntExtra("number", -1));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        registerReceiver(controlReceiver, new IntentFilter(ACTION_CONTROL), RECEIVER_NOT_EXPORTED);
    }

    private void play(int number) {
        C_Song song = C_SongsCollector.getSong(number);
        if (song == null)
            return;
        try {
            // reset returns the player to idle, which setDataSource requires after an earlier
            // song; prepare is synchronous and blocks the main thread until the source is ready.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(song.getDataPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            currentSong = song;
        } catch (IOException e) {
            Log.e("C_MusicService", "cannot play " + song.getDataPath(), e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(controlReceiver);
        mediaPlayer.release();
        super.onDestroy();
    }
}
