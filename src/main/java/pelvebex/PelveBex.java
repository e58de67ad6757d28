/*
 * One Worker thread serves the current item. setPelveBexItem swaps in a new item and worker, then
 * halts the old worker outside the lock. A worker sleeps its delay, sends one POST, then asks
 * next() whether it is still current and which period applies. The item's own refreshTime takes
 * precedence over the engine-wide autoRefreshTime. begin, end and halt guard delivery so a halted
 * worker reports nothing, except that halting mid-request reports cancel.
 */
package pelvebex;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 网络引擎:把请求项(PelveBexItem)的数据POST到它的地址,在工作线程上取回应答,
 * 交给请求项的ReceiveData。设置了刷新时间时,定时重发当前请求项,直到它被替换或清除。
 */
public class PelveBex {
	private static PelveBex instance;
	/** 当前请求项,应答送达后仍保留 */
	public PelveBexItem ITEM;
	private boolean wapGateway = false;
	private int autoRefreshTime = 0;// 自动刷新时间(秒)
	private Worker worker;

	public PelveBex() {
	}

	/**
	 * Created lazily under the class lock. The constructor is public, so separate engines can also
	 * exist.
	 */
	public static synchronized PelveBex getInstance() {
		if (instance == null) {
			instance = new PelveBex();
		}
		return instance;
	}

	/** 取消共用引擎的当前请求和自动刷新 */
	public static void setPelveBexItem() {
		getInstance().setPelveBexItem(null);
	}

	/** 发出新请求(异步),null为取消当前请求 */
	public void setPelveBexItem(PelveBexItem item) {
		Worker old;
		synchronized (this) {
			// worker is cleared under the lock first, so the old thread's next() sees it is no
			// longer current.
			old = worker;
			worker = null;
			if (item == null) {
				// Only a null item clears autoRefreshTime; a new item keeps the engine-wide
				// period.
				autoRefreshTime = 0;
			}
			ITEM = item;
			if (item != null) {
				item.engine = this;
				// A new item is sent at once, with delay 0.
				worker = new Worker(item, 0);
				worker.start();
			}
		}
		// halt runs outside the engine lock, so a receiver.cancel callback does not hold the
		// engine's monitor.
		if (old != null) {
			old.halt();
		}
	}

	public void setWapGateway(boolean wap) {
		wapGateway = wap;
	}

	/** 当前请求项每seconds秒重发一次 */
	public synchronized void setAutoRefreshTime(int seconds) {
		autoRefreshTime = seconds;
		if (ITEM != null) {
			// refresh starts a worker only when none is running; a running worker picks up the new
			// period in next(). For example, setAutoRefreshTime(30) after a finished one-shot
			// request starts a worker that waits 30,000 ms before resending.
			ITEM.autoRefresh = seconds > 0;
			refresh(ITEM);
		}
	}

	public void setAutoDataTime(int seconds) {
		setAutoRefreshTime(seconds);
	}

	/** 请求项的刷新时间改变:当前请求已结束时重新开始定时 */
	synchronized void refresh(PelveBexItem item) {
		int period = period(item);
		// The item == ITEM check stops an item that has been replaced from starting its own timer.
		if (item == ITEM && worker == null && period > 0) {
			worker = new Worker(item, period * 1000L);
			worker.start();
		}
	}

	private int period(PelveBexItem item) {
		// refreshTime 10 gives 10 s; refreshTime 0 with autoRefreshTime 30 gives 30 s.
		return item.refreshTime > 0 ? item.refreshTime : autoRefreshTime;
	}

	/** 工作线程结束一次请求后:仍是当前请求且需刷新时返回等待毫秒数,否则结束线程 */
	private synchronized long next(Worker w) {
		if (worker != w) {
			return -1;
		}
		int period = period(w.item);
		if (period <= 0) {
			// Clearing worker lets a later refresh() start a new timed worker.
			worker = null;
			return -1;
		}
		return period * 1000L;
	}

	private class Worker extends Thread {
		final PelveBexItem item;
		long delay;
		volatile boolean stopped = false;
		boolean inFlight = false;// 请求已发出,应答还未交付
		volatile HttpURLConnection conn;

		Worker(PelveBexItem item, long delay) {
			this.item = item;
			this.delay = delay;
			setDaemon(true);
		}

		public void run() {
			while (!stopped) {
				if (delay > 0) {
					try {
						sleep(delay);
					} catch (InterruptedException e) {
						// halt's interrupt ends a sleeping worker here.
						return;
					}
				}
				if (stopped) {
					return;
				}
				send();
				// The send result is not checked, so the period applies after success and failure
				// alike.
				delay = next(this);
				if (delay < 0) {
					return;
				}
			}
		}

		/** 发送一次,成功收到应答时返回true */
		private boolean send() {
			if (!begin()) {
				return false;
			}
			try {
				conn = (HttpURLConnection) new URL(item.url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(30000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", item.binary ? "application/octet-stream"
						: "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				// With null data, an empty body is posted.
				if (item.data != null) {
					os.write(item.data);
				}
				os.close();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					if (end()) {
						item.receiver.error();
					}
					return false;
				}
				byte[] data = IOTools.read(conn.getInputStream());
				if (data == null) {
					if (end()) {
						item.receiver.error();
					}
					return false;
				}
				// Every outcome passes through end() once, so each send delivers at most one
				// callback.
				if (end()) {
					item.receiver.receiveData(data);
					return true;
				}
			} catch (SocketTimeoutException e) {
				if (end()) {
					item.receiver.timeOut();
				}
			} catch (Exception e) {
				if (end()) {
					item.receiver.error();
				}
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return false;
		}

		private synchronized boolean begin() {
			// If the worker is already halted, begin fails and no connection is opened.
			inFlight = !stopped;
			return inFlight;
		}

		/** 本次应答由工作线程交付时返回true(已取消的不再交付) */
		private synchronized boolean end() {
			// After halt, inFlight is false, so end returns false and the worker stays silent;
			// halt itself reported cancel.
			boolean mine = inFlight && !stopped;
			inFlight = false;
			return mine;
		}

		/** 停止:请求在途时通知取消 */
		void halt() {
			boolean cancel;
			synchronized (this) {
				cancel = inFlight;
				inFlight = false;
				stopped = true;
			}
			// interrupt wakes a sleeping worker, and disconnect aborts a blocking connect or read.
			// conn is volatile, so this thread sees the current connection.
			interrupt();
			HttpURLConnection c = conn;
			if (c != null) {
				c.disconnect();
			}
			if (cancel) {
				item.receiver.cancel();
			}
		}
	}
}
