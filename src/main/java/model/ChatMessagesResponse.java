/*
 * Turns the "messages" array of a response into ChatMessage objects in array order; a response
 * without that array makes the constructor throw JSONException.
 */
package model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singles420.entrision.com.singles420.ChatMessage;

public class ChatMessagesResponse {
    public List<ChatMessage> messages = new ArrayList<ChatMessage>();

    public ChatMessagesResponse(JSONObject response) throws JSONException {
        JSONArray array = response.getJSONArray("messages");
        for (int i = 0; i < array.length(); i++) {
            messages.add(new ChatMessage(array.getJSONObject(i)));
        }
    }
}
