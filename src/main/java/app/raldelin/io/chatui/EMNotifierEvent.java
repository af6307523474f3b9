/*
 * Carries one notification: the EventType is fixed at construction, and a payload may be attached
 * later through setEventObject. The payload stays null until it is set, and readers must cast it
 * according to the event type.
 */
package app.raldelin.io.chatui;

/**
 * 会话通知事件，EMConversation 收到消息后交给 EMEventListener
 */
public class EMNotifierEvent {

    public enum EventType {
        //新消息，事件对象是这条消息
        EventNewMessage,
        //对方正在输入
        EventInputNow,
        //其他会话的未读消息
        EventUnread
    }

    private EventType event;
    private Object eventObject;

    public EMNotifierEvent(EventType event) {
        this.event = event;
    }

    public EventType getEvent() {
        return event;
    }

    public void setEventObject(Object eventObject) {
        this.eventObject = eventObject;
    }

    public Object getEventObject() {
        return eventObject;
    }
}
