/*
 * Plain data for one row in the chat list.
 */
package singles420.entrision.com.singles420;

public class ChatListItem {
    int id;
    String name;
    String lastMessage;
    int unreadCount;
    int userId;
    String avatarUrl;
}
