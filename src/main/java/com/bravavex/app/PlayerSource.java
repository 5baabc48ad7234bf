/*
 * Holds one playable source entry built from JSON; fromJson fills every field and falls back to 0
 * or an empty string for absent keys.
 */
package com.bravavex.app;

import org.json.JSONObject;

public class PlayerSource {
    public int index; public String name=""; public String type=""; public String quality=""; public String language=""; public String subtitle=""; public String source=""; public String playUrl="";
    /**
     * The play URL comes from the key "play_url", while every other field reads a key matching its
     * own name.
     */
    public static PlayerSource fromJson(JSONObject o){ PlayerSource p=new PlayerSource(); p.index=o.optInt("index",0); p.name=o.optString("name",""); p.type=o.optString("type",""); p.quality=o.optString("quality",""); p.language=o.optString("language",""); p.subtitle=o.optString("subtitle",""); p.source=o.optString("source",""); p.playUrl=o.optString("play_url",""); return p; }
}
