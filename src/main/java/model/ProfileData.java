/*
 * Reads the "user" object of a profile response into public fields. Text fields fall back to ""
 * when missing, photos become Photo objects, and age is worked out on request through UserPrefs
 * from the birthday string.
 */
package model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.UserPrefs;

/**
 * A user's details, read from the "user" object of a profile response.
 */
public class ProfileData {
    public String name;
    public String birthday;
    public String bio;
    public String sex;
    public String gender;
    public boolean statusEnabled;
    public ArrayList<Photo> images = new ArrayList<Photo>();
    public String ufo, soul, ghosts, gamer, deadOrGame, music, astrological, quote, movie, show, book;

    public ProfileData(JSONObject response) throws JSONException {
        // A response without "user", or a user without first_name or images, makes the constructor
        // throw JSONException.
        JSONObject user = response.getJSONObject("user");
        name = user.getString("first_name");
        birthday = user.optString("birthday");
        bio = user.optString("bio");
        sex = user.optString("sex");
        // The gender field holds the server's relating value (the orientation text), not the sex.
        gender = user.optString("relating");
        statusEnabled = user.optBoolean("status");
        JSONArray array = user.getJSONArray("images");
        for (int i = 0; i < array.length(); i++) {
            // Each Photo requires id, url and thumbnail_url, so one incomplete image fails the
            // whole parse.
            images.add(new Photo(array.getJSONObject(i)));
        }
        ufo = user.optString("qt_ufo");
        soul = user.optString("qt_soul");
        ghosts = user.optString("qt_ghosts");
        gamer = user.optString("qt_gamer");
        deadOrGame = user.optString("qt_deadorgame");
        music = user.optString("qt_music");
        astrological = user.optString("qt_astrological");
        quote = user.optString("qt_quote");
        movie = user.optString("qt_movie");
        show = user.optString("qt_show");
        book = user.optString("qt_book");
    }

    public int getAge() {
        return new UserPrefs().getAgeFromBirthdate(birthday);
    }
}
