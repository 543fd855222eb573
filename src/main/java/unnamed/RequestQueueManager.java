package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue, made on first use from the application context.
 */
public class RequestQueueManager {
	private static RequestQueueManager instance;
	private RequestQueue queue;

	private RequestQueueManager(Context context) {
		// Application context, so the queue never holds an activity.
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Synchronized so two first calls can't make two queues; later calls ignore their context.
	 */
	public static synchronized RequestQueueManager getInstance(Context context) {
		if (instance == null)
			instance = new RequestQueueManager(context);
		return instance;
	}

	public <T> Request<T> add(Request<T> request) {
		return queue.add(request);
	}
}
