/*
 * An immutable pair of a chat message's type and text, set once in the constructor and read
 * through getters; nothing here checks the type's value.
 */
package tv3.jadval.activity.adapter;

/**
 * One chat row: its type (MSG_TYPE_SENT or MSG_TYPE_RECEIVED) and its text.
 */
public class ChatAppMsgDTO {
    private String msgType;
    private String msgContent;

    public ChatAppMsgDTO(String msgType, String msgContent) {
        this.msgType = msgType;
        this.msgContent = msgContent;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMsgContent() {
        return msgContent;
    }
}
