/*
 * Holds one static flag, chatActive, shared by the whole process; it starts false.
 */
package chat;

public class ChatState {
    public static boolean chatActive;
}
