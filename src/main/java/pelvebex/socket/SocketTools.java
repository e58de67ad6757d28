/*
 * Keeps one TCP connection to the quote server, with a reader thread, a writer thread and a
 * watchdog thread sharing the streams and the isAlive flag. getInstance builds the singleton, and
 * its init runs run on a new thread to open the socket and start the three helpers. The reader
 * first answers a key packet with a login block, then checks the login reply, and after that
 * acknowledges each packet and forwards it to the SocketReceive. Errors, end of stream and stalls
 * close the link, and restartThread reopens it up to five attempts.
 */
package pelvebex.socket;

import app.AppInfo;
import app.baseclass.AppOper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.UUID;

import talriria.QuoteDataEng;

import util.BytesTools;
import util.StringTools;

public class SocketTools implements Runnable {
	/**
	 * The watchdog wakes every 60 seconds and drops the connection when no header has arrived for
	 * more than TIME_OUT ms. A preTime of 0 means nothing has been read yet, so a link is not cut
	 * before its first packet.
	 */
	public class monitorTimeout implements Runnable {
		public monitorTimeout() {
			/** 开启线程 */

			new Thread(this).start();
		}

		public void run() {
			while (isAlive) {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				long delayTime = (System.currentTimeMillis() - preTime);
				if (!isAlive || delayTime <= TIME_OUT || preTime == 0) {
					continue;
				}
				// Clearing the singleton lets the next getInstance build a new connection.
				// closeConn sets isAlive false, which ends this loop on its next pass.
				instance = null;
				closeConn();
				try {
					if (sc != null) {
						sc.close();
						sc = null;
					}
				} catch (IOException e) {
				}
			}
		}
	}

	public static SocketTools instance;

	private boolean isAlive;
	InputStream is;
	OutputStream os;
	byte[] encdata;
	public Sending Sender;
	public Receiving receiver;
	private static AppOper listener;
	int step;
	private final int SUCCESS = 0xffffffff;
	private final int NO_LOGIN = 0xfffffff0;
	private final int NO_AUTH = 0xfffffff1;
	private final int SESSION_TIMEOUT = 0xfffffff2;
	private final int MAX_PACKET_LEN = 0x00019000;
	private final int timeOut = 60000;
	boolean isCheckInException = false;
	monitorTimeout monitor;
	long preTime, nowTime;
	public int reConnCount = 0;
	public Object SynObject = new Object();

	int packlen;
	public Socket sc;
	private final int port = 8110;
	/**
	 * Because the watchdog checks only once a minute, a stall is noticed between 15 and 75 seconds
	 * after the last header.
	 */
	public final int TIME_OUT = 15000;
	SocketReceive sr;

	long dataTotal;
	boolean isIniting;

	/** Socket设项 **/
	/** 是否将发送信息立即发出（TCP_NODELAY） */
	public static final byte DELAY = 0x00;

	/** 设置延迟关闭时间，等于0时立即关闭，否则等待相应时间（单位秒） */
	public static final byte LINGER = 0x01;

	/**
	 * 是否定时发送确认包（TCP_KEEPALIVE），确定对方是否连接在线
	 */
	public static final byte KEEPALIVE = 0x02;

	/** 设置接收缓冲区大小 */
	public static final byte RCVBUF = 0x03;

	/**
	 * 设置发送缓冲区大小
	 */
	public static final byte SNDBUF = 0x04;

	public boolean isHandClosed;
	boolean isOK;

	/**
	 * The arguments are used only when the instance is created; later calls return the existing
	 * connection and ignore them.
	 */
	public static SocketTools getInstance(SocketReceive srr, AppOper oper) {
		if (instance == null) {

			instance = new SocketTools(srr);
			listener = oper;
		}

		return instance;
	}

	public boolean isOK() {
		return isOK;
	}

	public void setNull() {
		instance = null;
	}

	private SocketTools(SocketReceive srr) {
		sr = srr;
		isIniting = false;
		isHandClosed = false;
		isOK = false;
		reConnCount = 0;

		init();
	}

	private void init() {
		/** 开启线程 */
		// Marked before the thread starts: a restartThread right after getInstance then waits for this
		// connection instead of opening a second one over the same socket fields.
		isIniting = true;
		new Thread(this).start();
	}

	public boolean isAlive() {
		return isAlive;
	}

	/**
	 * isAlive must be true and step set to 1 before the Sending and Receiving constructors start
	 * their threads, since both loops stop as soon as they see isAlive false.
	 */
	public void run() {

		isIniting = true;
		try {
			String url = getUrl(AppInfo.ADD_Quote);
			sc = new Socket(url, port);
			System.out.println("====socketConn address:" + url);
			// The send buffer is 1024 bytes and the receive buffer 10240 bytes. TCP_NODELAY is off
			// because 0 maps to false, and close lingers up to 15 seconds.
			int nSize = 1024;
			setSocketOption(SNDBUF, nSize);
			nSize = 10240;
			setSocketOption(RCVBUF, nSize);
			setSocketOption(DELAY, 0);
			setSocketOption(LINGER, 15);

			is = sc.getInputStream();
			os = sc.getOutputStream();

			isAlive = true;
			step = 1;
			preTime = 0;
			nowTime = 0;
			isCheckInException = false;
			Sender = new Sending();
			receiver = new Receiving();

			monitor = new monitorTimeout();
			isIniting = false;
		} catch (Exception e) {
			System.out.println("socket conn exception");
			// Dropping the singleton lets a later getInstance try a fresh connection, and the
			// receiver is told through processError.
			instance = null;
			e.printStackTrace();
			closeConn();
			try {
				if (sc != null) {
					sc.close();
					sc = null;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (sr != null) {
				sr.processError("网络连接异常！");
			}
		}
	}

	public String getUrl(String url) {
		String temp = StringTools.getLeftString(url, "//", ":");
		return temp;
	}

	/**
	 * Each call counts toward the limit of five attempts that the reader checks. After a failed
	 * login the link is only closed, and a call made while a connection is still opening does
	 * nothing, so a second connection is not opened over sc, is and os.
	 */
	public void restartThread() {
		reConnCount++;
		if (isCheckInException) {
			closeConn();
		}
		if (isIniting)
			return;
		if (isCheckInException)
			return;
		isIniting = true;
		System.out.println("====restartThread*************");
		QuoteDataEng.getInstance().setNull();
		try {
			if (!isHandClosed)
				init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * isAlive goes false first, so the reader, writer and watchdog loops end on their next check.
	 */
	public void closeConn() {
		try {
			isAlive = false;
			if (os != null)
				os.close();
			if (is != null)
				is.close();
			if (sc != null)
				sc.close();
			is = null;
			os = null;
			sc = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void SendData(byte[] b) {

		if (Sender != null)
			Sender.sendMessage(b);
	}

	class Receiving implements Runnable {
		public Receiving() {
			/** 开启线程 */

			new Thread(this).start();
		}

		/**
		 * A frame is a 4-byte length, one type byte and then length bytes of body. readbuf keeps
		 * all three, so the body starts at offset 5.
		 */
		public void run() {
			try {
				byte[] readbuf = null;
				byte[] bOk = new byte[5];
				byte[] headlen = new byte[4];
				byte[] b;

				while (isAlive) {

					b = new byte[0];
					synchronized (b) {
						if (is == null)
							continue;

						int hPos = 0;
						// This loops because one read may return fewer than 4 bytes; at end of
						// stream it stops with the header partly filled.
						while (hPos < headlen.length) {
							int nHead = is.read(headlen, hPos, headlen.length
									- hPos);
							if (nHead == -1)
								break;
							hPos += nHead;
						}

						for (int i = 0; i < headlen.length; i++) {
							String hex = Integer
									.toHexString(headlen[i] & 0xff);
							if (hex.length() == 1) {
								hex = '0' + hex;
							}
						}
						System.out.println(" ");
						preTime = System.currentTimeMillis();
						packlen = BytesTools
								.bytesToInt(headlen);

						if (is == null) {
							continue;
						}
						// read returns 0 to 255, or -1 at end of stream. A type byte of 0 is a
						// keep-alive, answered with the five zero bytes of bOk. -1, written here
						// as 0xffffffff, closes the link and reconnects while fewer than five
						// attempts have been made.
						int hand = is.read();
						dataTotal += packlen;
						if (hand == 0x00) {
							Sender.sendMessage(bOk);
							continue;
						} else if (hand == 0xffffffff) {
							if (reConnCount < 5) {
								closeConn();
								restartThread();
							} else {
								closeConn();
							}
							return;
						} else if (packlen > 0 && packlen < MAX_PACKET_LEN) {
							readbuf = BytesTools
									.appendByte(headlen, (byte) hand);
							byte[] bBody = new byte[packlen];
							int nPos = 0;
							while (true) {

								int nRead = is.read(bBody, nPos, packlen
										- nPos);
								if (nRead == -1)
									break;
								nPos += nRead;
								if (nPos >= packlen)
									break;

							}
							readbuf = BytesTools.appendBytes(readbuf, bBody);
						} else {
							continue;
						}

						switch (step) {
						case 0:
							break;
						// The key is everything from offset 6, so the first body byte is skipped.
						// genEncryptData needs at least 23 key bytes, which means a body of 24
						// bytes or more.
						case 1:// 发送加密数据包
							byte[] bKey = BytesTools.subBytes(readbuf, 6,
									readbuf.length - 6);

							byte[] encryptData = genEncryptData(bKey);

							// The 62-byte login block is a 6-byte head ending 0x21, 0x01, 0x04,
							// then the 32 bytes from genEncryptData, an 8-byte user id and a
							// 16-byte session id, each number big-endian.
							encdata = new byte[6 + 32 + 24];
							byte[] bs = new byte[6];
							bs[3] = 0x21;
							bs[4] = (byte) 0x01;
							bs[5] = (byte) 0x04;
							System.arraycopy(bs, 0, encdata, 0, bs.length);
							System.arraycopy(encryptData, 0, encdata, 6,
									encryptData.length);

							int pos = 6 + encryptData.length;

							long userid = 0;

							// The id comes from AppInfo.userid when Level2Flag is set, otherwise
							// from QS_userid. A missing or unparsable value is sent as 0.
							try {
								if (AppInfo.Level2Flag) {
									if (AppInfo.userid != null
											&& AppInfo.userid.length() > 0)
										userid = Long
												.parseLong(AppInfo.userid);
								} else {
									if (AppInfo.QS_userid != null
											&& AppInfo.QS_userid.length() > 0)
										userid = Long
												.parseLong(AppInfo.QS_userid);
								}
							} catch (Exception ex) {
								userid = 0;
							}
							encdata[pos++] = (byte) ((userid) >>> 56);
							encdata[pos++] = (byte) ((userid) >> 48);
							encdata[pos++] = (byte) ((userid) >> 40);
							encdata[pos++] = (byte) ((userid) >> 32);
							encdata[pos++] = (byte) ((userid) >> 24);
							encdata[pos++] = (byte) ((userid) >> 16);
							encdata[pos++] = (byte) ((userid) >> 8);
							encdata[pos++] = (byte) userid;

							UUID msessionId;
							String strSessionid = AppInfo.QS_SessionID;
							if (AppInfo.Level2Flag) {
								strSessionid = AppInfo.SessionID;
							}
							// The first 16 hex characters give the high 64 bits and the rest give
							// the low 64 bits. A missing or shorter session id is replaced by a
							// random UUID.
							if (strSessionid != null
									&& strSessionid.length() >= 16) {
								long mostSigBits = StringTools
										.hex2Long(strSessionid.substring(0,
												16));
								long leastSigBits = StringTools
										.hex2Long(strSessionid
												.substring(16));
								msessionId = new UUID(mostSigBits,
										leastSigBits);
							} else {
								msessionId = UUID.randomUUID();
							}
							long most = msessionId.getMostSignificantBits();
							encdata[pos++] = (byte) ((most) >>> 56);
							encdata[pos++] = (byte) ((most) >> 48);
							encdata[pos++] = (byte) ((most) >> 40);
							encdata[pos++] = (byte) ((most) >> 32);
							encdata[pos++] = (byte) ((most) >> 24);
							encdata[pos++] = (byte) ((most) >> 16);
							encdata[pos++] = (byte) ((most) >> 8);
							encdata[pos++] = (byte) most;

							long least = msessionId
									.getLeastSignificantBits();
							encdata[pos++] = (byte) ((least) >>> 56);
							encdata[pos++] = (byte) ((least) >> 48);
							encdata[pos++] = (byte) ((least) >> 40);
							encdata[pos++] = (byte) ((least) >> 32);
							encdata[pos++] = (byte) ((least) >> 24);
							encdata[pos++] = (byte) ((least) >> 16);
							encdata[pos++] = (byte) ((least) >> 8);
							encdata[pos++] = (byte) least;

							// step moves to 2 before sending, so the reply to this block is read
							// as the login result.
							step++;
							Sender.sendMessage(encdata);

							break;
						case 2:// 确认无误

							if (readbuf == null) {
								isAlive = false;
								isCheckInException = true;
								break;
							}

							if (readbuf.length < 10) {// 断开
								isAlive = false;
								isCheckInException = true;
								break;
							}

							// The int at offset 6 is read from the second body byte onward. Only
							// SUCCESS, which is -1 as an int, moves the connection on to data
							// handling.
							int result = BytesTools.bytesToInt(readbuf, 6);
							if (result == SUCCESS) {
								if (!isCheckInException) {
									step++;
									sr.ConnOk();
									isOK = true;
								}
							} else {
								// 登录失败
								isAlive = false;
								// A rejected login closes the link, forgets the singleton and
								// passes the result code to the listener with 100 as the second
								// argument.
								isCheckInException = true;
								closeConn();
								setNull();
								if (listener != null) {
									listener.OnAction(null, 100, result);
								}
							}
							break;
						// Every data packet is acknowledged with bOk before it is handed to the
						// receiver.
						case 3:// 数据处理
							Sender.sendMessage(bOk);
							sr.process(readbuf);
							break;
						}
					}// end synchronized
				}// end while
			} // end try
			catch (Exception e) {
				System.out.println("receive: Exception :[" + e.toString() + "]"
						+ isAlive);
				e.printStackTrace();
				// Clearing isIniting lets restartThread open a new connection; once five attempts
				// are used, the link is only closed.
				isIniting = false;
				if (!isHandClosed) {
					if (reConnCount < 5)
						restartThread();
					else {
						closeConn();
					}
				}
			}

		}
	}

	/**
	 * sendMessage queues bytes and wakes this thread, and run writes and flushes the whole queue
	 * in one write, then clears it.
	 */
	class Sending implements Runnable {
		byte[] send;

		public Sending() {
			/** 开启线程 */
			new Thread(this).start();
		}

		/** 发送消息 */
		public synchronized void sendMessage(byte[] b) {

			// Appended to what is not yet written, so a message given before the sending thread
			// waits, or while it writes, is not lost.
			send = BytesTools.appendBytes(send, b);
			notify();
		}

		/** 循环发送消息 */
		public synchronized void run() {

			try {
				while (isAlive) {
					// wait releases the monitor so that sendMessage can add data; a failed write
					// leads to restartThread.
					if (send == null)
						wait();
					if (os != null && send != null) {
						os.write(send, 0, send.length);

						os.flush();
					}
					send = null;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				restartThread();
			}
		}
	}

	/**
	 * aryVet1 is key bytes 0 to 15, and aryVet2 is the 9 bytes of CLIENT_ID followed by key bytes
	 * 16 to 22. Each pair of unsigned bytes is multiplied and written as a big-endian short, so 16
	 * pairs give 32 bytes. 0xFF times 0xFF is 65025, which still fits as 0xFE01.
	 */
	private byte[] genEncryptData(byte[] seed) throws IOException {

		byte[] aryVet1 = new byte[16];
		System.arraycopy(seed, 0, aryVet1, 0, 16);

		byte[] aryVet2 = new byte[16];

		byte[] clientBytes = "CLIENT_ID".getBytes();
		System.arraycopy(clientBytes, 0, aryVet2, 0, clientBytes.length);

		System.arraycopy(seed, 16, aryVet2, clientBytes.length,
				clientBytes.length > 8 ? 16 - clientBytes.length : 8);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		for (int i = 0; i < aryVet1.length; i++) {
			dos.writeShort((aryVet1[i] & 0xff) * (aryVet2[i] & 0xff));
		}

		byte[] result = bos.toByteArray();

		return result;
	}

	/**
	 * 设置Socket参数
	 * 
	 * @param option
	 *            byte 设置的参数代码
	 * @param value
	 *            int 设置的参数值
	 * @throws IllegalArgumentException
	 *             设置错误时
	 * @throws IOException
	 *             Socket未初始化时
	 */
	public void setSocketOption(byte option, int value)
			throws IllegalArgumentException, IOException {
		// A null or closed socket gives an IOException; an unknown option or an out-of-range value
		// gives an IllegalArgumentException.
		if (sc == null || sc.isClosed()) {
			throw new IOException();
		}

		switch (option) {
		case DELAY:
			sc.setTcpNoDelay(value == 0 ? false : true);
			break;
		case LINGER:
			if (value < 0) {
				throw new IllegalArgumentException();
			}
			// Zero turns lingering off; any positive value is the number of seconds close may
			// block while unsent data drains.
			sc.setSoLinger(value == 0 ? false : true, value);
			break;
		case KEEPALIVE:
			sc.setKeepAlive(value == 0 ? false : true);
			break;
		case RCVBUF:
			if (value <= 0) {
				throw new IllegalArgumentException();
			}
			sc.setReceiveBufferSize(value);
			break;
		case SNDBUF:
			if (value <= 0) {
				throw new IllegalArgumentException();
			}
			sc.setSendBufferSize(value);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Setting false stops the reader, writer and watchdog loops at their next check without
	 * closing the streams.
	 */
	public void setIsLive(boolean isLive) {
		isAlive = isLive;
	}

}
