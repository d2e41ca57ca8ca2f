/*
 * Shows audio files found in three external-storage directories instead of search results,
 * ordering each directory's files newest first. onCreateView builds the base views, scans the
 * directories and shows an empty-state image when nothing is found. Tapping a song hands the whole
 * list to C_SongsCollector and broadcasts a play command carrying the song's index. The item menu
 * offers adding to a playlist, sharing, setting the ringtone and deleting. Delete first tries the
 * file directly, then the media store, and on API 30 and later a system confirmation whose
 * accepted result triggers a rescan.
 */
package music.player32.music.music.c_fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.freemusic.downloader.oopoi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import music.player32.music.music.c_model.C_Song;
import music.player32.music.music.c_model.C_SongsCollector;
import music.player32.music.music.c_service.C_MusicService;
import music.player32.music.music.c_utils.AdUtils;
import music.player32.music.music.playlist.AddToPlaylistDialog;
import music.player32.music.music.playlist.Song;

/**
 * Lists local audio files from three directories instead of searching, so onLoadMore does nothing.
 * The adapter's menu callback opens an action menu.
 */
public class C_MyDownloadFragment extends C_BaseMusicFragment implements C_OnClickItem {
    /**
     * One of the three directories that getMusics scans.
     */
    private String downloadDir = Environment.getExternalStorageDirectory() + "/AFreeMusic";

    /**
     * Left empty because the whole list is loaded in one scan.
     */
    @Override
    public void onLoadMore(String keyword) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must run after super.onCreateView, which creates the adapter that getMusics fills.
        getMusics(getContext());
        adapter.setOnclick(this);
        please.setVisibility(View.GONE);
        if (songs.size() <= 0) {
            please.setImageResource(R.drawable.ic_empth);
            please.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Appends to songs without clearing it; a missing or unreadable directory, where listFiles
     * returns null, adds nothing.
     */
    public void getMusic(String downloadDir) {
        File dir = new File(downloadDir);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            List<File> fileList = new ArrayList<File>(Arrays.asList(files));
            // Stepping i back after a removal keeps it on the element that shifted into the freed
            // slot.
            for (int i = 0; i < fileList.size(); i++) {
                if (!fileList.get(i).isFile()) {
                    fileList.remove(i);
                    i--;
                }
            }
            files = sortByDownloadRecentDate(fileList.toArray(new File[fileList.size()]));
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                C_Song song = new C_Song();
                String name = file.getName();
                // endsWith is case-sensitive, so a name ending in ".MP3" is skipped.
                if (name.endsWith(".mp3") || name.endsWith(".m4a")) {
                    name.replaceAll("\\.mp3", "");
                    // title is the file name without its last extension
                    String[] split = name.split("\\.");
                    String songName = split[0];
                    // For example, "a.b.mp3" splits into [a, b, mp3]; the loop joins indexes 1 to
                    // length - 2, giving "a.b".
                    if (split.length > 2) {
                        for (int j = 1; j < split.length - 1; j++) {
                            songName = songName + "." + split[j];
                        }
                    }
                    song.setTitle(songName);
                    song.setDataPath(file.getPath());
                    song.setType(C_Song.Type.LOCAL);
                    songs.add(song);
                }
            }
        }
    }

    /**
     * Orders oldest first by comparing the sign of the difference, not a cast of it to int, then
     * reverses a copy so the returned array is newest first.
     */
    public File[] sortByDownloadRecentDate(File[] arr) {
        Arrays.sort(arr, new Comparator<File>() {
            public int compare(File a, File b) {
                long difference = a.lastModified() - b.lastModified();
                if (difference > 0)
                    return 1;
                if (difference == 0)
                    return 0;
                else
                    return -1;
            }
        });
        List<File> asList = new ArrayList<File>(Arrays.asList(arr));
        Collections.reverse(asList);
        return asList.toArray(new File[asList.size()]);
    }

    /**
     * Clears songs first, since getMusic only appends; the result lists the Music directory first,
     * then downloadDir, then ADownloadMusic1, each ordered newest first.
     */
    public void getMusics(Context context) {
        songs.clear();
        getMusic(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_MUSIC);
        getMusic(downloadDir);
        getMusic(Environment.getExternalStorageDirectory()+"/ADownloadMusic1");
        adapter.setDatas(songs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(C_Song song) {
        AdUtils.showLocal();
        Toast.makeText(getContext(), "Start playing  " + song.getTitle(), Toast.LENGTH_SHORT).show();
        C_SongsCollector.setSongsList(songs);
        // indexOf finds the first entry equal to the song, or -1 if none matches.
        sendBroadcastOnCommand(songs.indexOf(song));
    }

    private void sendBroadcastOnCommand(int number) {
        Intent intent = new Intent(C_MusicService.ACTION_CONTROL);
        // Command 0 is sent together with the index of the song in the collected list.
        intent.putExtra("command", 0);
        intent.putExtra("number", number);
        getContext().sendBroadcast(intent);
    }

    @Override
    public void onMenu(C_Song song) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(song.getTitle());
        // The index i follows the order of the array: 0 playlist, 1 share, 2 ringtone, 3 delete.
        builder.setItems(new String[]{"Add to playlist", "Share", "Set Ringtone", "Delete"}, (dialogInterface, i) -> {

            switch (i) {
                case 0:
                    // getId yields 0 when the media store has no row for this path.
                    Song songPlaylist = new Song(song.getTitle(), song.getArtist(), song.getDataPath(), getId(song.getDataPath()));
                    AddToPlaylistDialog.create(songPlaylist).show(getFragmentManager(), "ADD_PLAYLIST");
                    break;
                case 1:
                    shareMusic(song);
                    break;
                case 2:
                    requestSetRingtone(song);
                    break;
                case 3:
                    deleteFile(song);
                    break;
            }
        });
        builder.show();
    }

    private void requestSetRingtone(C_Song song) {
        // From API 23, changing system settings needs a user grant; without it the settings screen
        // opens, nothing is set this time, and the user has to choose the action again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                startActivityForResult(intent, 0);
                return;
            }
        }
        setRingtone(getContext(), getId(song.getDataPath()));
    }

    /**
     * The ringtone is written only when exactly one media row has this id; an id of 0 matches no
     * row, so nothing happens and no message appears.
     */
    public void setRingtone(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri=MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri itemUri= ContentUris.withAppendedId(uri,id);
        final Cursor cursor;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.TITLE},
                    MediaStore.MediaColumns._ID + "=?", new String[]{String.valueOf(id)}, null);
        } catch (SecurityException e) {
            // Without permission to query, the method returns without any message.
            return ;
        }
        try {
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                Settings.System.putString(resolver, Settings.System.RINGTONE, itemUri.toString());
                Toast.makeText(context,"Success", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context,"Set the ringtone fail", Toast.LENGTH_LONG).show();
        }
        // The cursor is closed even when setting the ringtone failed.
        if (cursor != null)
            cursor.close();
    }

    private void shareMusic(C_Song song) {
        File file = new File(song.getDataPath());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        Uri uri = null;
        // From API 24, file URIs cannot be passed to other apps, so a content URI is obtained from
        // a FileProvider with this authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.freemusic.downloader.oopoi.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void deleteFile(final C_Song item) {
        new AlertDialog.Builder(getContext())
                .setMessage("Are you sure to delete " + item.getTitle() + " ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Matching is by title only, so any listed song with the playing song's title is
                // refused as well.
                if (C_MusicService.currentSong != null && C_MusicService.currentSong.getTitle().equals(item.getTitle())) {// song currently playing
                    Toast.makeText(getContext(), "You cannot delete the song that is playing", Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(item.getDataPath());
                if (deleteFileSafely(file)) {
                    // The scan request lets the media store drop its entry for the removed file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + item.getDataPath()));
                    getContext().sendBroadcast(intent);
                    songs.remove(item);
                    adapter.setDatas(songs);
                    adapter.notifyDataSetChanged();
                } else {
                    // fall back to deleting through the media store
                    try {
                        long id = getId(item.getDataPath());
                        int deleted = 0;
                        try {
                            // The row is deleted by its media id; an id of 0 from getId matches
                            // nothing, so deleted stays 0.
                            deleted = getContext().getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});
                        }catch (SecurityException securityException){
                            // From API 30, a SecurityException leads to a system delete
                            // confirmation, and the song stays listed until it is answered. On
                            // older versions the exception stops here and the delete has failed.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                List<Uri> mediaList = new ArrayList<>();
                                mediaList.add(ContentUris.withAppendedId(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        id));
                                PendingIntent pi = MediaStore.createDeleteRequest(getContext().getContentResolver(), mediaList);
                                // Request code 257 is the one onActivityResult checks for before
                                // rescanning.
                                startIntentSenderForResult(pi.getIntentSender(), 257, null, 0, 0,
                                        0, null);
                                return;
                            }
                        }
                        // The song leaves the list only when a media row, and with it the file,
                        // was removed.
                        if (deleted <= 0) {
                            Toast.makeText(getContext(),"delete failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
                        songs.remove(item);
                        adapter.setDatas(songs);
                        adapter.notifyDataSetChanged();
                    }catch (Exception e){
                        Toast.makeText(getContext(),"delete failed", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The system delete confirmation was accepted, so the list is scanned again.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK)
            getMusics(getContext());
    }

    /**
     * Looks up the media-store id by exact file path; returns 0 when the query yields no cursor or
     * no row.
     */
    private long getId(String path) {
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        Cursor cursor = getContext().getContentResolver().query(contentUri, null, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return 0;
        }
        long id = 0;
        if (cursor.moveToFirst()) {
            if (cursor.getCount() > 0) {
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            }
        }
        cursor.close();
        return id;
    }

    public boolean deleteFileSafely(File file) {
        // rename before deleting so the old path is freed at once
        if (file != null) {
            // The temporary name is the current time in milliseconds, in the same directory; if
            // the rename fails, false is returned and the caller falls back to the media store.
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            return file.renameTo(tmp) && tmp.delete();
        }
        return false;
    }
}
