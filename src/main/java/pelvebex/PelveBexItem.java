/*
 * Holds one request for the engine: receiver, target URL, POST body and refresh settings.
 * isAutoRefresh is true when the flag is set or refreshTime is positive.
 */
package pelvebex;

/**
 * 网络请求项:应答接收者、地址、要POST的数据和刷新时间
 */
public class PelveBexItem {
	ReceiveData receiver;
	String url;
	byte[] data;
	boolean autoRefresh;
	boolean binary;// 二进制数据(行情包)
	int refreshTime = 0;// 自动刷新时间(秒),0为不刷新
	PelveBex engine;// 发送此项的引擎

	public PelveBexItem(ReceiveData r, String url, byte[] body, boolean autoRefresh) {
		this(r, url, body, autoRefresh, false);
	}

	public PelveBexItem(ReceiveData r, String url, byte[] body, boolean autoRefresh, boolean binary) {
		this.receiver = r;
		this.url = url;
		this.data = body;
		this.autoRefresh = autoRefresh;
		this.binary = binary;
	}

	public boolean isAutoRefresh() {
		return autoRefresh || refreshTime > 0;
	}

	/** 设置本项的刷新时间(秒) */
	public void setAutoRefleshTime(int seconds) {
		refreshTime = seconds;
		// While engine is null the new time is only stored; otherwise the engine is asked to
		// refresh this item at once.
		if (engine != null) {
			engine.refresh(this);
		}
	}
}
