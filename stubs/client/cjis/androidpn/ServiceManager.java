/*
 * Stand-in for the androidpn push client (outside code that the app links; plain stand-in: there is no
 * push server here). The constructor reads the client settings from res/raw/androidpn (apiKey, xmppHost,
 * xmppPort) as the client does; startService() only marks the service as running, so no notification
 * ever arrives.
 */
package cjis.androidpn;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class ServiceManager {
	private Context context;
	private Properties props = new Properties();
	private int notificationIcon;
	private boolean started = false;

	public ServiceManager(Context context) {
		this.context = context;
		try {
			int id = context.getResources().getIdentifier("androidpn", "raw", context.getPackageName());
			InputStream in = context.getResources().openRawResource(id);
			props.load(in);
			in.close();
		} catch (Exception e) {
			System.out.println("androidpn: no settings (" + e + ")");
		}
	}

	/**
	 * The icon is only stored and never shown here; the androidpn client uses it for the
	 * notifications it posts.
	 */
	public void setNotificationIcon(int iconId) {
		notificationIcon = iconId;
	}

	public void startService() {
		started = true;
		System.out.println("androidpn: push service started (" + props.getProperty("xmppHost") + ":"
				+ props.getProperty("xmppPort") + ", no push server)");
	}

	/** Whether startService() has run. */
	public boolean isStarted() {
		return started;
	}
}
