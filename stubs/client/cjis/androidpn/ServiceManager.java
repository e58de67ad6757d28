/* Stand-in for the push client (outside code): outline. */
package cjis.androidpn;

import android.content.Context;

public class ServiceManager {
	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
	}
}
