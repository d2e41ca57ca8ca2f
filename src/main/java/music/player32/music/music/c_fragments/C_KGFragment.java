/*
 * Searches a song-search endpoint by numbered pages, starting at 1, and turns the results into
 * songs. Each request uses the current keywords and page; the response is parsed to its data.info
 * array on the network thread, and the list is updated on the UI thread only if the keyword has
 * not changed in the meantime. A malformed response leads to loadingError. An empty page hides the
 * spinner but leaves both songs and page as they were.
 */
package music.player32.music.music.c_fragments;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import music.player32.music.music.c_model.C_Song;
import music.player32.music.music.c_utils.C_HttpUtil;
import music.player32.music.music.c_utils.Constants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class C_KGFragment extends C_BaseMusicFragment {

    @Override
    public void searchMusic(String keyword) {
        super.searchMusic(keyword);
        if (!Constants.isMatch(keyword)) {
            loadingError();
            return;
        }
        // This endpoint numbers pages from 1, so the 0 set by the keyword event is overwritten
        // before the first request.
        page = 1;
        getList();
    }

    @Override
    public void onLoadMore(String keyword) {
        getList();
    }

    /**
     * A null value becomes the literal text "null" rather than throwing.
     */
    private static String encodeQuery(String value) {
        if (value == null) {
            return "null";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void getList() {
        // The keyword is captured now, so the callback can compare it with whatever keywords holds
        // when the answer arrives.
        final String searchKey = keywords;
        loading();
        // Requests 20 results per page, for the page number held in page.
        String listUrl = "http://msearchcdn.kugou.com/api/v3/search/song?showtype=14&highlight=em&pagesize=20&tag_aggr=1&plat=0&sver=5&keyword=" + encodeQuery(keywords) + "&correct=1&api_ver=1&version=9108&page=" + page + "&area_code=1&tag=1";
        C_HttpUtil.getHttpResponse(listUrl, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingError();
                                }
                            });
                        } catch (Exception exception) {

                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String json = response.body().string();
                        JSONArray jsonArray;
                        try {
                            // Parsed before switching threads; a missing data or info key throws
                            // and lands in the outer catch, which reports loadingError.
                            jsonArray = new JSONObject(json).getJSONObject("data").getJSONArray("info");
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // an answer for a keyword that a newer search replaced is
                                        // dropped
                                        if (!searchKey.equals(keywords))
                                            return;
                                        dismissLoading();
                                        // An empty array changes neither songs nor page, so the
                                        // next load asks for the same page again.
                                        if (jsonArray.length() > 0) {
                                            // Page 1 marks a new search, so earlier results are
                                            // cleared before appending.
                                            if (page == 1)
                                                songs.clear();
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                // Each entry is parsed in its own try, so a bad
                                                // entry is skipped and the others remain.
                                                try {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    // strip the <em> highlight tags from the results
                                                    String songname = jsonObject.getString("songname");
                                                    if (songname.contains("</em>")) {
                                                        // replaceAll takes a regex, but these tags contain
                                                        // no special characters; for example "<em>Love</em>
                                                        // Song" becomes "Love Song".
                                                        songname = songname.replaceAll("</em>", "");
                                                    }
                                                    if (songname.contains("<em>")) {
                                                        songname = songname.replaceAll("<em>", "");
                                                    }
                                                    String singername = jsonObject.getString("singername");
                                                    if (singername.contains("</em>")) {
                                                        singername = singername.replaceAll("</em>", "");
                                                    }
                                                    if (singername.contains("<em>")) {
                                                        singername = singername.replaceAll("<em>", "");
                                                    }
                                                    String hash = jsonObject.getString("hash");
                                                    String duration = jsonObject.getString("duration");
                                                    String album_name = jsonObject.getString("album_name");
                                                    String album_id = jsonObject.getString("album_id");
                                                    String filesize = jsonObject.getString("filesize");
                                                    String songId = jsonObject.getString("audio_id");

                                                    // The parsed values are discarded; these calls act
                                                    // as checks, since non-numeric text such as a
                                                    // duration of "3:45" throws, and the entry is
                                                    // dropped by the catch below.
                                                    Long.parseLong(filesize);
                                                    Integer.parseInt(duration);
                                                    C_Song song = new C_Song();
                                                    song.setTitle(songname);
                                                    song.setAlbumId(album_id);
                                                    song.setArtist(singername);
                                                    // The track's hash serves as the song id.
                                                    song.setId(hash);
                                                    song.setPlatform(C_Song.Platform.KG);
                                                    // Kept only when the title passes isMatch and the
                                                    // singer passes isMatchSinger.
                                                    if (Constants.isMatch(songname) && Constants.isMatchSinger(singername))
                                                        songs.add(song);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            adapter.setDatas(songs);
                                            adapter.notifyDataSetChanged();
                                            if (page == 1)
                                                recyclerView.scrollToPosition(0);
                                            // Advanced only after a non-empty page has been shown.
                                            page++;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } catch (Exception e) {
                            // Any failure while parsing the response is reported on the UI thread
                            // as a load error.
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingError();
                                    }
                                });
                            } catch (Exception exception) {

                            }
                            return;
                        }
                    }
                }
        );
    }
}
