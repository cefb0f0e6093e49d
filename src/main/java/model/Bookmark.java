package model;

import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.Suggestion;

/**
 * An element of the "bookmarks" array: the bookmark's own id and the saved user.
 */
public class Bookmark {
    private int id;
    private Suggestion suggestion;

    public Bookmark(JSONObject json) throws JSONException {
        id = json.getInt("id");
        suggestion = new Suggestion(json.getJSONObject("suggestion"));
    }

    public int getId() {
        return id;
    }

    public Suggestion getSuggestion() {
        return suggestion;
    }
}
