// Stands in for the push-notification service's opened-notification result.
package unnamed;

public class PushOpenResult {
    public final Payload payload;
    public final int notificationId;

    public PushOpenResult(int notificationId, String launchUrl) {
        this.notificationId = notificationId;
        this.payload = new Payload(launchUrl);
    }

    public static class Payload {
        public final String launchUrl;

        Payload(String launchUrl) {
            this.launchUrl = launchUrl;
        }
    }
}
