// Stand-in for the Android support library's NotificationCompat (android.support.v4.app). Only
// the Builder calls the app makes; each hands on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

	public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

	public static class Builder {

		private final Notification.Builder mBuilder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setPriority(int priority) {
			mBuilder.setPriority(priority);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setContent(RemoteViews views) {
			mBuilder.setContent(views);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
