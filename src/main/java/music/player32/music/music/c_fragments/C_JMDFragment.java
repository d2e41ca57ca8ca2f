/*
 * Searches an online track catalogue and pages through the results by following the next-page
 * address that each response returns. searchMusic rejects keywords that Constants.isMatch refuses
 * and otherwise requests page 0 with a freshly built query; onLoadMore requests whatever address
 * the last response stored. The response body is read on the network thread, then parsing and list
 * updates run on the UI thread, where tracks are appended to songs and page advances.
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
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C_JMDFragment extends C_BaseMusicFragment {
    /**
     * Address of the next request: empty until the first search builds it, then replaced by each
     * response's headers.next value.
     */
    String jmdUrl = "";

    @Override
    public void searchMusic(String keyword) {
        super.searchMusic(keyword);
        if (!Constants.isMatch(keyword)) {
            loadingError();
            return;
        }
        getKWMusicList(keyword);
    }

    @Override
    public void onLoadMore(String keyword) {
        getKWMusicList(keyword);
    }

    /**
     * Percent-encodes with UTF-8; for example "a b" becomes "a+b". UTF-8 is always available, so
     * the catch is not expected to run.
     */
    private static String encodeQuery(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void getKWMusicList(final String searchKey) {
        loading();
        // later pages use the "next" url returned by the previous response
        if (page == 0)
            jmdUrl = "https://api.jamendo.com/v3.0/tracks/?client_id=" + Constants.getJmd_ID() + "&format=json&limit=20&order=downloads_total&include=stats&imagesize=200&groupby=artist_id&namesearch=" + encodeQuery(searchKey);
        Request request = new Request.Builder().url(jmdUrl).build();
        // The callbacks run off the main thread, so each one switches to the UI thread before
        // touching views or songs.
        C_HttpUtil.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // If the fragment is detached, getActivity() returns null, and the resulting
                // exception is swallowed, so no error is shown.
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
                // The body is read here, on the network thread, because string() performs I/O.
                final String json = response.body().string();
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // an answer for a keyword that a newer search replaced is dropped
                                if (!searchKey.equals(keywords))
                                    return;
                                dismissLoading();
                                // Page 0 marks a new search, so earlier tracks are dropped; later
                                // pages append.
                                if (page == 0)
                                    songs.clear();
                                JSONArray jsonArray = new JSONObject(json).getJSONArray("results");
                                JSONObject headers = new JSONObject(json).getJSONObject("headers");
                                // Storing next here is what lets the following onLoadMore fetch
                                // the next page; if the key is missing, a JSONException leads to
                                // loadingError and page stays unchanged.
                                jmdUrl = headers.getString("next");
                                // A track is kept only when the search keyword passes isMatch and
                                // its own name also passes isMatch.
                                if (jsonArray != null && jsonArray.length() > 0 && Constants.isMatch(searchKey)) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String id = jsonObject.getString("id");
                                        String name = jsonObject.getString("name");
                                        String artist_name = jsonObject.getString("artist_name");
                                        String album_id = jsonObject.getString("album_id");
                                        String album_name = jsonObject.getString("album_name");
                                        String imageurl = jsonObject.getString("album_image");
                                        String url = jsonObject.getString("audio");
                                        C_Song song = new C_Song();
                                        song.setType(C_Song.Type.ONLINE);
                                        song.setImageUrl(imageurl);
                                        song.setPlatform(C_Song.Platform.JMD);
                                        song.setId(id);
                                        song.setDataPath(url);
                                        song.setTitle(name);
                                        song.setArtist(artist_name);
                                        if (Constants.isMatch(name))
                                            songs.add(song);
                                    }
                                }

                                // The adapter always receives the same songs list, which has grown
                                // by this page.
                                adapter.setDatas(songs);
                                adapter.notifyDataSetChanged();
                                if (page == 0)
                                    recyclerView.scrollToPosition(0);
                                // Advanced only after a successful parse, so after a failure the
                                // next load retries the same address.
                                page++;
                            } catch (JSONException e) {
                                loadingError();
                            }
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }
}
