/*
 * Holds one chat message, built either directly from fields or from a server JSON object.
 * ChatAdapter reads its type, message text and createdAt to draw a bubble.
 */
package singles420.entrision.com.singles420;

import org.json.JSONObject;

public class ChatMessage {
    String type;
    int id;
    int senderId;
    int recipientId;
    String message;
    boolean isMe;
    String createdAt;

    /**
     * Leaves id at 0, since this constructor takes no id.
     */
    ChatMessage(int senderId, boolean isMe, String type, int recipientId, String message, String created_at)
    {
        this.senderId = senderId;
        this.isMe = isMe;
        this.type = type;
        this.recipientId = recipientId;
        this.message = message;
        this.createdAt = created_at;
    }

    /**
     * getInt and getString throw JSONException when a key is missing or cannot be converted. isMe
     * is the exception: optBoolean makes it default to false.
     */
    public ChatMessage(JSONObject participantObject){
        try {
            this.id = participantObject.getInt("id");
            this.isMe = participantObject.optBoolean("isMe");
            this.message = participantObject.getString("message");
            this.type = participantObject.getString("mtype");
            this.senderId = participantObject.getInt("sender_id");
            this.recipientId = participantObject.getInt("recipient_id");
            this.createdAt = participantObject.getString("created_at");
        }
        catch (Throwable tx) {
            // T is inferred as RuntimeException here, so the checked JSONException passes out
            // unwrapped without a throws clause.
            throw rethrow(tx);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
