package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of a user: an element of the "images" array.
 */
public class Photo {
    public int id;
    public String url;
    public String thumbnailUrl;

    public Photo(JSONObject json) throws JSONException {
        id = json.getInt("id");
        url = json.getString("url");
        thumbnailUrl = json.getString("thumbnail_url");
    }
}
