/*
 * Builds and posts a notification when this receiver gets a broadcast, reading the id, title, text
 * and icon resource ids from the intent's extras. Tapping the notification opens the app's launch
 * activity, or the activity class carried in the extras when that class is an Activity, through a
 * PendingIntent keyed by the notification id. On Android O and later the channel is created before
 * each post, because a builder there must name a channel.
 */
package dalnorix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

// ################################################
// ローカルノーティフィケーション: setLocalNotification のアラームを受けて通知を出す
// ################################################
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Every notification this receiver posts uses this one channel id, and the channel is created
	 * under it on each post on Android O and later.
	 */
	static final String CHANNEL_ID = "local_notification";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra gives 0. The id is also the PendingIntent request code, so a second
		// notification with the same id replaces both the one shown and its tap target.
		int id = intent.getIntExtra("notification_id", 0);
		String title = intent.getStringExtra("notification_title");
		String text = intent.getStringExtra("notification_text");
		int icon = intent.getIntExtra("notification_res_id_icon", 0);
		int largeIcon = intent.getIntExtra("notification_res_id_large_icon", 0);

		// The notification opens the game's launcher activity.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// getLaunchIntentForPackage returns null when the package has no launcher activity, and
		// the bare Intent then has no component unless the boot class below sets one.
		if (open == null) open = new Intent();
		Class<?> boot = (Class<?>) intent.getSerializableExtra("notification_boot_class");
		// The class is checked against Activity before use, so a class of any other kind is never
		// set as the component.
		if (boot != null && android.app.Activity.class.isAssignableFrom(boot))
		{
			open.setClass(context, boot);
		}
		// NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP reuses
		// the activity when it is already on top instead of stacking another.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT refreshes the extras of a PendingIntent already held for this id.
		// Android 12 and later require the mutability flag.
		PendingIntent content = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel is shown to the user under the app's label.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getApplicationInfo().loadLabel(context.getPackageManager()),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(context);
		}
		builder.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(icon)
				.setContentIntent(content)
				.setAutoCancel(true);
		// A large-icon id of 0 means none was given, so no bitmap is decoded.
		if (largeIcon != 0)
		{
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
		}
		manager.notify(id, builder.build());
	}
}
