/*
 * Parses one user JSON object into the fields that the card, list and profile code read, keeping
 * the photo URLs in array order. Age and distance are not stored; they are worked out on request
 * through UserPrefs from the birthday string and the coordinates.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the cards, lists and profile screen show them: one "user" object of the backend.
 */
public class Suggestion {
    private int id;
    private String name;
    private String birthday;
    private String bio;
    private boolean online;
    private boolean ageVisible;
    private double lat;
    private double lng;
    private List<String> photos = new ArrayList<String>();
    public String ufoAnswer, soulAnswer, ghostAnswer, gamerAnswer, deadOrGameAnswer, musicAnswer,
            astrologicalAnswer, quote, movie, book;

    public Suggestion(JSONObject json) throws JSONException {
        // id, first_name and images are required, and a missing one makes the constructor throw
        // JSONException; the other keys fall back to "", false or NaN.
        id = json.getInt("id");
        name = json.getString("first_name");
        birthday = json.optString("birthday");
        bio = json.optString("bio");
        online = json.optBoolean("online");
        ageVisible = json.optBoolean("show_age");
        // A missing lat or lng becomes NaN, which is the marker getLocationText checks for.
        lat = json.optDouble("lat");
        lng = json.optDouble("lng");
        JSONArray images = json.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            // Only each image's url is kept, in array order, so getPhotos().get(0) is the first
            // image the server sent.
            photos.add(images.getJSONObject(i).getString("url"));
        }
        ufoAnswer = json.optString("qt_ufo");
        soulAnswer = json.optString("qt_soul");
        ghostAnswer = json.optString("qt_ghosts");
        gamerAnswer = json.optString("qt_gamer");
        deadOrGameAnswer = json.optString("qt_deadorgame");
        musicAnswer = json.optString("qt_music");
        astrologicalAnswer = json.optString("qt_astrological");
        quote = json.optString("qt_quote");
        movie = json.optString("qt_movie");
        book = json.optString("qt_book");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public String getBio() {
        return bio;
    }

    public int getAge() {
        return new UserPrefs().getAgeFromBirthdate(birthday);
    }

    public boolean hasBirthday() {
        // Any negative age from UserPrefs is taken to mean there is no usable birthday.
        return getAge() >= 0;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isAgeVisible() {
        return ageVisible;
    }

    /**
     * Null when the user has no stored location.
     */
    public String getLocationText(double fromLat, double fromLng) {
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return null;
        }
        // The text is the value from getDistanceMiles followed by " miles away", measured from the
        // caller's coordinates to this user's.
        return new UserPrefs().getDistanceMiles(fromLat, fromLng, lat, lng) + " miles away";
    }
}
