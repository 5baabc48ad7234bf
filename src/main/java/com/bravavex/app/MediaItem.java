/*
 * Holds one catalogue entry parsed from the API's JSON; every string field defaults to "" and
 * every id to 0 when a key is absent. fromJson fills the plain fields, then the players through
 * PlayerSource.fromJson, then the episodes through listFromJson, which calls fromJson again, so
 * episodes can nest further items.
 */
package com.bravavex.app;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MediaItem {
    public int id; public String title=""; public String poster=""; public String backdrop=""; public String year=""; public String rating=""; public String type=""; public String season=""; public String episode="";
    public int contentId; public int nextEpisodeId; public String nextEpisodeTitle=""; public String overview=""; public String pageUrl=""; public String playerUrl="";
    public List<PlayerSource> players=new ArrayList<>(); public List<MediaItem> episodes=new ArrayList<>();
    public static MediaItem fromJson(JSONObject o){ MediaItem m=new MediaItem(); m.id=o.optInt("id",0); m.title=o.optString("title",""); m.poster=o.optString("poster",""); m.backdrop=o.optString("backdrop",""); m.year=o.optString("year",""); m.rating=o.optString("rating",""); m.type=o.optString("type",""); m.season=o.optString("season",""); m.episode=o.optString("episode","");
        m.contentId=o.optInt("content_id",0); m.nextEpisodeId=o.optInt("next_episode_id",0); m.nextEpisodeTitle=o.optString("next_episode_title",""); m.overview=o.optString("overview",""); m.pageUrl=o.optString("page_url",""); m.playerUrl=o.optString("player_url","");
        // Array entries that are not JSON objects are skipped, so a null or a number in "players"
        // does not stop parsing.
        JSONArray p=o.optJSONArray("players"); for(int i=0;p!=null&&i<p.length();i++) if(p.optJSONObject(i)!=null) m.players.add(PlayerSource.fromJson(p.optJSONObject(i)));
        m.episodes.addAll(listFromJson(o.optJSONArray("episodes")));
        return m; }
    /**
     * A null array gives an empty list, and non-object elements are skipped, so the result may be
     * shorter than the array.
     */
    public static List<MediaItem> listFromJson(JSONArray arr){ List<MediaItem> r=new ArrayList<>(); for(int i=0;arr!=null&&i<arr.length();i++) if(arr.optJSONObject(i)!=null) r.add(fromJson(arr.optJSONObject(i))); return r; }
}
