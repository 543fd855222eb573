// Stands in for the push-notification service: it registers with nothing and delivers nothing.
// start() keeps the opened-handler where a run can reach it (openedHandler).
package unnamed;

import android.content.Context;

public class PushService {
    /** The handler of the started service: the one a notification opened on the device goes to. */
    public static OpenedHandler openedHandler;
    private OpenedHandler handler;

    public static PushService configure(Context context) {
        return new PushService();
    }

    public PushService setOpenedHandler(OpenedHandler handler) {
        this.handler = handler;
        return this;
    }

    public void start() {
        openedHandler = handler;
    }

    public interface OpenedHandler {
        void onOpened(PushOpenResult result);
    }
}
