// Stand-in for the Yixin share SDK's im.yixin.sdk.api.YXMessage (no registry serves
// this SDK): the shared message: title, description, comment, thumbnail and its data.
package im.yixin.sdk.api;

public class YXMessage {
    public String title;
    public String description;
    public String comment;
    public byte[] thumbData;
    public YXMessageData messageData;

    public YXMessage() {
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }

    public interface YXMessageData {
    }
}
