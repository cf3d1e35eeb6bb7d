/*
 * Pairs a payload with its flag in final fields. MessagingService only ever posts it with flag 0.
 */
package fcm;

/**
 * Posted on the EventBus when a push message arrives while the home runs; flag is where the
 * launcher places the message card.
 */
public class PushNotificationEvent {

    public final FcmPayload payload;
    public final int flag;

    public PushNotificationEvent(FcmPayload payload, int flag) {
        this.payload = payload;
        this.flag = flag;
    }
}
