// Stand-in for the Youmi offers SDK's OffersManager (not served here): no wall is shown and no
// points are credited; the wall is reported closed at once.
package net.youmi.android.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.youmi.android.listener.Interface_ActivityListener;

public class OffersManager {

	private Context context;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public void showOffersWall(final Interface_ActivityListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onActivityDestroy(context);
			}
		});
	}
}
