/*
 * Sends quote requests to a market-data server and routes the replies to the views that asked for
 * them. One instance, made by getInstance, keeps orderList: one OrderObject per short order ID,
 * holding the callback and the packet built by QuoteData. Requests go either over HTTP or over the
 * SocketTools connection, chosen by isHttpConn. In HTTP mode a timer re-sends the refreshable
 * packets every 15 seconds inside a daily time window. Replies reach process, which splits a
 * buffer into packets; dispathData parses each packet by request type and calls dispatch on every
 * callback whose order ID matches, while cancels are queued by cancelOrder and then sent and
 * applied by flushCancel.
 */
package talriria;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import dataStructure.DataSelDirData;
import dataStructure.DefaultKData;
import dataStructure.DetailedData;
import dataStructure.KData;
import dataStructure.L2CancleOrderQueueData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;
import dataStructure.L2TransStatData;
import dataStructure.MinData;
import dataStructure.MonitorData;
import dataStructure.OptionPriceData;
import dataStructure.PriceData;
import dataStructure.RelInfoData;
import dataStructure.StockSlecData;

import meldalix.quoteActivity.MinChartActivity;

import galtatra.viewActivity.HomeViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;
import pelvebex.socket.SocketReceive;
import pelvebex.socket.SocketTools;

import util.BytesTools;

/**
 * <p>
 * Title:行情接口
 * </p>
 * <p>
 * Description:完成行情数据的请求,回调
 * </p>
 */

public class QuoteDataEng implements SocketReceive, AppOper {

	/**
	 * Held until setNull clears it; getInstance then builds a new one, which reads the Wi-Fi state
	 * again and may start a new refresh timer.
	 */
	private static QuoteDataEng instance; // 当前一个实例

	/**
	 * Static and public. The constructor sets it to false when AppInfo.wifiState is true, and
	 * nothing in this class sets it back to true, so a later instance stays in socket mode. It
	 * decides whether sends go through httpRequest or the socket, and whether the update methods
	 * do anything.
	 */
	public static boolean isHttpConn = true; // 是否使用HTTP连接

	/**
	 * Created only in HTTP mode, by processRefresh; stopRefresh cancels it, and it stays null in
	 * socket mode.
	 */
	private TimerTask aTimerTask; // 自动刷新任务

	/**
	 * The parsed-reply holders below are shared across all orders of one request type. dispathData
	 * creates each one on the first reply, unpacks later replies of that type into the same object
	 * and hands that object to the matching callbacks.
	 */
	private DetailedData detailData;

	private DataSelDirData dataSelDirData;

	private DefaultKData defaultKData;

	private OptionPriceData optionPriceData;

	/**
	 * Used instead of optionPriceData for type-32 replies while indexFlag is true; free does not
	 * clear it.
	 */
	private OptionPriceData optionPriceIndexData;

	private KData kLineData;

	private L2LastTradeOrderQueueData l2LastTradeOrderQueueData;

	private L2LastNTrancData l2LastNTrancData;

	private L2TransStatData l2TransStatData;

	private DetailedData l2DetailData;

	/**
	 * Shared by all type-2 replies; free does not clear it.
	 */
	private MonitorData monitorData;

	private PriceData priceData;

	private StockSlecData stockSlecData;

	/**
	 * Set by the latest addOptionPrice call, or by updateAddOptionPrice in HTTP mode, and read
	 * when a type-32 reply arrives, so the most recent caller decides which of the two option
	 * holders receives that reply.
	 */
	private boolean indexFlag = false;

	// 添加分钟图缓存
	private Vector<Object[]> minDataV = new Vector<Object[]>(); // MinData缓存

	/**
	 * These vectors and minDataV hold Object[2] pairs of {Short order ID, parsed object}, so
	 * replies of these types keep a separate object per order instead of one shared holder;
	 * flushCancel and free empty them.
	 */
	private Vector<Object[]> L2CancleOrderDataV = new Vector<Object[]>(); // L2CancleOrderQueueData缓存

	private Vector<Object[]> relInfoV = new Vector<Object[]>(); // RelInfoData缓存

	/**
	 * Order ID of the latest code-list request. cancelOrder never queues this ID, so the
	 * dictionary order stays in orderList when other orders are flushed.
	 */
	private short dicRequestId = 0; // 字典请求ID,因为使用字典发送后不需要清除，不同于其他

	/**
	 * Only HTTP mode starts the refresh timer here.
	 */
	private QuoteDataEng() {
		if (AppInfo.wifiState)
			isHttpConn = false;
		/** 请求刷新行情 */
		if (isHttpConn)
			processRefresh();
	}

	/**
	 * Creates the instance on first use and again after each setNull.
	 */
	public static QuoteDataEng getInstance() {
		if (instance == null)
			instance = new QuoteDataEng();
		return instance;
	}

	/**
	 * Tears the engine down: drops the parsed data, stops the timer in HTTP mode or closes the
	 * socket otherwise, then nulls quoteData, orderList and the static instance. The old object
	 * must not be used afterwards, because its methods read orderList; callers go back through
	 * getInstance.
	 */
	public void setNull() {
		free();
		if (isHttpConn)
			stopRefresh();
		else
			cleanSocketConn();
		quoteData = null;
		orderList = null;
		instance = null;
	}

	/**
	 * Runs only when a SocketTools instance exists; the close is marked as deliberate through
	 * isHandClosed before setNull discards the socket tools.
	 */
	public void cleanSocketConn() {
		if (SocketTools.instance != null) {
			SocketTools.getInstance(this, this).closeConn();
			SocketTools.getInstance(this, this).isHandClosed = true;
			SocketTools.getInstance(this, this).setNull();
		}
	}

	/**
	 * 取得orderID
	 * 
	 * @return
	 */
	private short orderID = 1000; // 缓存ID

	/**
	 * Advances the counter and lets sequnce skip IDs still held by orderList. Example: with orders
	 * 1001 and 1002 pending and the counter at 1000, the call tries 1001 and finds it taken,
	 * recurses to 1002, which is also taken, then returns 1003, which stays as the counter.
	 */
	public short getOrderID() {
		++orderID;
		orderID = sequnce(orderID);
		return orderID;
	}

	/**
	 * 保证新的ID在缓存中不存在的。
	 * 
	 * @param oID
	 * @return
	 */
	private short sequnce(short oID) {
		// Throws a RuntimeException once orderList holds Short.MAX_VALUE orders.
		if (this.orderList.size() >= Short.MAX_VALUE)
			throw new RuntimeException("The IDs has overd the max index!");
		if (oID > Short.MAX_VALUE)
			oID = 1000; // 重新计算

		// Linear scan of orderList. A clash recurses through getOrderID, which advances the
		// counter and checks again, so the recursion depth equals the run of consecutive taken
		// IDs.
		boolean isExist = false;
		for (int i = 0; i < this.orderList.size(); i++) {
			OrderObject orderObj = this.orderList.elementAt(i);
			if (orderObj.orderID == oID) {
				isExist = true;
				break;
			}
		}
		oID = isExist ? getOrderID() : oID; // 递归，直道可用
		return oID;
	}

	/**
	 * 取消orderID
	 * 
	 * @param orderId
	 */
	public void cancelOrder(short orderId) {
		// Queues the cancel without sending it; callers can queue several and then call
		// flushCancel once.
		cancelOrder(orderId, false);
	}

	/**
	 * Only an ID that is present in orderList and differs from dicRequestId is queued. It goes
	 * into cancelIndex, which drives the local removal, and into bufferCancelIndex, which holds
	 * the IDs for the cancel packet. Unknown IDs are ignored, and flush true sends the packet at
	 * once.
	 */
	public void cancelOrder(short orderID, boolean flush) {
		boolean isExist = false;
		for (int i = 0; i < this.orderList.size(); i++) {
			if ((orderID != dicRequestId)
					&& (orderID == orderList.elementAt(i).orderID)) {
				cancelIndex.addElement(new Short(orderID));
				isExist = true;
				break;
			}
		}
		if (isExist) {
			bufferCancelIndex.addElement(new Short(orderID));
			if (flush)
				flushCancel();
		}
	}

	/**
	 * Builds one cancel packet from all buffered IDs and sends it only while a SocketTools
	 * instance exists; without one the orders are only dropped locally. Then the first orderList
	 * entry matching each queued ID is removed. The per-order minute, cancel-queue and
	 * related-info caches are emptied for all orders, cancelled or not, so their next replies
	 * start new holders. An IOException from building the packet is swallowed and leaves both
	 * queues as they were.
	 */
	public void flushCancel() {
		try {
			if (cancelIndex.size() >= 1) {
				short[] cancelSend = new short[this.bufferCancelIndex.size()];
				int i;
				for (i = 0; i < this.bufferCancelIndex.size(); i++)
					cancelSend[i] = this.bufferCancelIndex
							.elementAt(i).shortValue();
				byte[] send = quoteData.creatCancel(cancelSend);

				if (SocketTools.instance != null) // 发送取消
					sendRquest(send, false);
				this.bufferCancelIndex.removeAllElements();

				for (i = 0; i < cancelIndex.size(); i++) {
					for (int j = 0; j < this.orderList.size(); j++) {
						if (cancelIndex.elementAt(i).shortValue() == this.orderList
								.elementAt(j).orderID) {
							// 移除掉的是缓存的order
							this.orderList.removeElementAt(j);
							break;
						}
					}
				}

				cancelIndex = new Vector<Short>();
				minDataV.removeAllElements();
				L2CancleOrderDataV.removeAllElements();
				relInfoV.removeAllElements();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Queues every order in orderList and sends them all in one cancel packet; the dictionary
	 * request stays in place under cancelOrder's rule.
	 */
	public void flashAllCancel() {
		for (int i = 0; i < this.orderList.size(); i++) {
			cancelOrder(this.orderList.elementAt(i).orderID);
		}
		flushCancel();
	}

	/**
	 * Builds all request and cancel packets; setNull releases it along with orderList.
	 */
	private QuoteData quoteData = new QuoteData(); // 数据打包

	/**************************** 请求行情的方法 ********************************************/
	/***
	 * 取得沪深大盘曲线
	 */
	public synchronized void addHSIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// Builds the packet in mode 1 and registers the order, so replies with its ID reach
		// callbackView, then sends it. The packet stays in orderList, where ConnOk and the HTTP
		// refresh timer can send it again. The order is registered only if building the packet
		// succeeds, and the IOException is swallowed.
		try {
			byte[] send = quoteData.createOrderHSIndexList(filedIndexes,
					orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/***************************************************************************
	 * 补充更新 取得沪深大盘某天某个指标的有序列表
	 */
	public synchronized void updateAddHSIndexOrder(
			QuoteDataInterface callbackView, short[] filedIndexes, short orderID) {
		// Acts only in HTTP mode. It builds the same index packet in mode 2 and swaps it in for
		// the stored packet of orderID, so later timer refreshes send the update form. Nothing is
		// sent now, and nothing changes if no order has that ID.
		if (isHttpConn)
			try {
				byte[] send = quoteData.createOrderHSIndexList(filedIndexes,
						orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
	}

	/***
	 * 取得港股大盘指数
	 */
	public synchronized void addHKIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// Same flow as addHSIndexOrder, with the packet from createOrderHKIndexList.
		try {
			byte[] send = quoteData.createOrderHKIndexList(filedIndexes,
					orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/***
	 * 取得期货大盘指数
	 */
	public synchronized void addSIFIndexOrder(QuoteDataInterface callbackView,
			short[] filedIndexes, short orderID) {
		// Same flow again, with the packet from createOrderSIFIndexList.
		try {
			byte[] send = quoteData.createOrderSIFIndexList(filedIndexes,
					orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 在一个板块范围,按某个字段,取得一个有序列表,排序方式:ASC(升序),DESC(降序)
	 * 
	 * @param blockID
	 *            板块ID
	 * @param firtIndex
	 *            开始位置
	 * @param length
	 *            数量
	 * @param sortIndex
	 *            排序指标ID
	 * @param sortMode
	 *            排序方式 ASC(升序),DESC(降序)
	 * @param filedIndex
	 *            返回数据指标ID
	 */
	public synchronized void addRankOrder(long blockID, int firtIndex,
			short length, short sortIndex, byte sortMode, short[] filedIndex,
			QuoteDataInterface callbackView, short orderID) {
		// Unlike most add methods, a failure to build this packet prints its stack trace.
		try {
			byte[] send = quoteData.createOrderRankList(blockID, firtIndex,
					length, sortIndex, sortMode, filedIndex, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 取得某个大盘有序列表
	 * 
	 * @param category
	 *            板块
	 * @param startIndex
	 *            表格开始位置
	 * @param length
	 *            表格长度
	 * @param sortFieldIndex
	 *            按照那个指标排序
	 * @param sortMode
	 *            升或降序
	 */
	public synchronized void addBoradIndexOrder(short category,
			short startIndex, short length, short sortFieldIndex,
			byte sortMode, short[] fieldIndexes, QuoteDataInterface callbackView,
			short orderID) {
		try {
			byte[] send = quoteData.createOrderBoradIndexList(category,
					startIndex, length, sortFieldIndex, sortMode, fieldIndexes,
					orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得服务器ID
	 */
	public synchronized void addServerIdOrder(
			QuoteDataInterface callbackView, short orderID) {
		try {
			// dispathData turns type-5 replies into a String and passes it to the matching
			// callback.
			byte[] send = quoteData.createServerId(orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send,
					false));
			sendRquest(send, false);
		} catch (IOException e) {
		}
	}

	/***
	 * 请求证券信息
	 * 
	 * @param version
	 *            本地证券信息版本
	 */
	public synchronized void addCodeList(byte[] version, short orderID,
			QuoteDataInterface callbackView) {
		try {
			// Recorded before the packet is built, so cancelOrder skips this ID even if building
			// fails and no order is registered.
			dicRequestId = orderID;
			byte[] send = quoteData.createCodrlist(version, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send,
					false));
			sendRquest(send, false);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送取K线命令
	 * 
	 * @param code
	 *            证券代码
	 * @param marketId
	 *            市场ID
	 * @param klineType
	 *            k线类型
	 * @param startDataTime
	 *            截至数据日期或时间
	 * @param pageIndex
	 *            页码ID
	 * @param pageSize
	 *            单页容量
	 */
	public synchronized void addKData(String code, byte marketId,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] fieldIndexes, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		try {
			// Each additional point adds two bytes, fieldIndex and then count, each cut to its low
			// 8 bits by write(int); the number of points goes in as one byte. Example: points
			// {5,10} and {7,20} give the bytes 5,10,7,20 and a count of 2.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int i = 0; i < additionalPoints.length; i++) {
				bos.write(additionalPoints[i].fieldIndex);
				bos.write(additionalPoints[i].count);
			}
			byte[] send = quoteData.createKData(code, marketId, klineType,
					startDataTime, pageIndex, pageSize, fieldIndexes,
					(byte) additionalPoints.length, bos.toByteArray(), orderID,
					(byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/***************************************************************************
	 * 补充更新 发送取K线命令
	 * 
	 * @param code
	 *            证券代码
	 * @param marketId
	 *            市场ID
	 * @param klineType
	 *            k线类型
	 * @param startDataTime
	 *            截至数据日期或时间
	 * @param pageIndex
	 *            页码ID
	 * @param pageSize
	 *            单页容量
	 */
	public synchronized void updateAddKData(String code, byte marketId,
			byte klineType, int startDataTime, short pageIndex, short pageSize,
			byte[] fieldIndexes, KData.AdditionalPointOrder[] additionalPoints,
			QuoteDataInterface callbackView, short orderID) {
		// HTTP only: builds the packet as addKData does, but in mode 2, and replaces the stored
		// packet for orderID without sending.
		if (isHttpConn)
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				for (int i = 0; i < additionalPoints.length; i++) {
					bos.write(additionalPoints[i].fieldIndex);
					bos.write(additionalPoints[i].count);
				}
				byte[] send = quoteData.createKData(code, marketId, klineType,
						startDataTime, pageIndex, pageSize, fieldIndexes,
						(byte) additionalPoints.length, bos.toByteArray(),
						orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
	}

	/**
	 * 取分时图内容
	 * 
	 * @param code
	 *            证券代码
	 * @param market
	 *            市场ID
	 * @param fieldIndexs
	 *            请求指标
	 */
	public synchronized void addMin(String code, byte market, short lastIndex,
			byte[] fieldIndexs, QuoteDataInterface callbackView, short orderID) {
		try {
			// Mode 1 is the initial form; updateAddMinData later stores the mode-2 form under the
			// same orderID.
			byte[] send = quoteData.createMin(code, market, lastIndex,
					fieldIndexs, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/***************************************************************************
	 * 取分时图内容 补充更新
	 * 
	 * @param code
	 *            证券代码
	 * @param market
	 *            市场ID
	 * @param fieldIndexs
	 *            请求指标
	 */
	public void updateAddMinData(String code, byte market, short lastIndex,
			byte[] fieldIndexs, QuoteDataInterface callbackView, short orderID) {
		// HTTP only: replaces the stored minute packet for orderID with its mode-2 form.
		if (isHttpConn)
			try {
				byte[] send = quoteData.createMin(code, market, lastIndex,
						fieldIndexs, orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
	}

	/**
	 * 统一2个分时图数据
	 * 
	 * @param code
	 * @param market
	 * @param code1
	 * @param market1
	 * @param fieldIndexs
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addUniTwoMin(String code, byte market,
			String code1, byte market1, short lastIndex, byte[] fieldIndexs,
			QuoteDataInterface callbackView, short orderID, short orderID1) {
		// Two minute requests, one per code, share lastIndex, fieldIndexs and callbackView but get
		// separate order IDs. Both are registered before the joined packet is sent, so replies for
		// either ID find the callback.
		try {
			byte[] send = quoteData.createMin(code, market, lastIndex,
					fieldIndexs, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			byte[] send1 = quoteData.createMin(code1, market1, lastIndex,
					fieldIndexs, orderID1, (byte) 1);
			orderList
					.addElement(new OrderObject(callbackView, orderID1, send1));
			send = BytesTools.appendBytes(send, send1);
			sendRquest(send, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 合并请求单股详情、相关信息和分时图
	 * 
	 * @param code
	 * @param market
	 * @param fieldIndexs
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addUniMin(String code, byte market,
			short lastIndex, byte[] fieldIndexs, short[] fieldIndexs2,
			byte function, byte function1, long lastTime,
			QuoteDataInterface callbackView, short orderID, short orderid2,
			short orderid1, short orderid3) {
		// Registers four orders, but the main packet joins only three requests: price, related
		// info under orderid3, and minute. The related-info packet for orderid1 goes out instead
		// as the body of a PelveBex request to the article-list URL, and CjisData handles its
		// reply. Any Throwable is swallowed, so a failure midway leaves the orders registered so
		// far in orderList with nothing sent.
		try {
			// PRICE
			byte[] send = quoteData.createSinglePrice(code, market,
					fieldIndexs2, orderid2, (byte) 1);
			orderList
					.addElement(new OrderObject(callbackView, orderid2, send));

			// RELINFO
			byte[] send3 = quoteData.createRelInfo(code, market, function1,
					lastTime, orderid3);
			orderList
					.addElement(new OrderObject(callbackView, orderid3, send3));
			send = BytesTools.appendBytes(send, send3);

			// MIN
			byte[] send2 = quoteData.createMin(code, market, lastIndex,
					fieldIndexs, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send2));
			send = BytesTools.appendBytes(send, send2);

			// RELINFO
			byte[] send1 = quoteData.createRelInfo(code, market, function,
					lastTime, orderid1);
			orderList
					.addElement(new OrderObject(callbackView, orderid1, send1));

			// The code is appended directly, so AppInfo.m_strCJisInfo_ListArticleByCode must
			// already end with a separator.
			String strUrl = AppInfo.m_strCJisInfo_ListArticleByCode;
			strUrl += ("code=" + code);
			CjisData recv = new CjisData();
			recv.callBackObj = callbackView;
			PelveBexItem item = new PelveBexItem(recv, strUrl, send1, false);
			// Uses the shared PelveBex instance, unlike httpRequest, which makes a new one per
			// call.
			PelveBex.getInstance().setWapGateway(false);
			PelveBex.getInstance().setPelveBexItem(item);

			sendRquest(send, true);
		} catch (IOException e) {
		} catch (Throwable e) {
		}
	}

	/***************************************************************************
	 * 取历史分时图内容
	 * 
	 * @param code
	 *            证券代码
	 * @param market
	 *            市场ID
	 * @param startTime
	 *            开始时间
	 * @param fieldIndex
	 *            请求指标
	 */
	public synchronized void addHistoryMin(String code, byte market,
			int startTime, short len, byte[] fieldIndex, Short pushID,
			QuoteDataInterface callbackView) {
		try {
			// pushID must not be null: it is unboxed for the order ID, and a NullPointerException
			// is not caught here. A type-39 reply removes this order after dispatch, so each call
			// gets one answer.
			byte[] send = quoteData.createHistoryMin(code, market, startTime, len,
					fieldIndex, pushID);
			orderList.addElement(new OrderObject(callbackView, pushID
					.shortValue(), send, false));
			sendRquest(send, false);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送增量命令
	 * 
	 * @param code
	 *            证券代码
	 * @param market
	 *            市场ID
	 * @param lastIndex
	 *            上一个命令返回的最后索引ID
	 * @param length
	 *            请求增量的数据量
	 */
	public synchronized void addL2Detail(String code, byte market,
			int lastIndex, short length, QuoteDataInterface callbackView,
			short orderID) {
		try {
			// true selects the level-2 form of createDetail; addDetail passes false.
			byte[] send = quoteData.createDetail(true, code, market, lastIndex,
					length, orderID, false);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送增量命令 L1
	 * 
	 * @param code
	 *            证券代码
	 * @param market
	 *            市场ID
	 * @param lastIndex
	 *            上一个命令返回的最后索引ID
	 * @param length
	 *            请求增量的数据量
	 */
	public synchronized void addDetail(String code, byte market, int lastIndex,
			short length, QuoteDataInterface callbackView, short orderID,
			boolean nopush) {
		try {
			// nopush goes to createDetail and, inverted, to sendRquest as autoReflesh.
			byte[] send = quoteData.createDetail(false, code, market,
					lastIndex, length, orderID, nopush);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, !nopush);
		} catch (IOException e) {
		}
	}

	/**
	 * 根据blockid来获取股票名称
	 * 
	 * @param blockID
	 * @param type
	 */
	public synchronized void addStockSlecData(long blockID, short type,
			QuoteDataInterface callbackView, short orderID) {
		try {
			// blockID and type are passed unchanged; dispathData parses type-112 replies into the
			// shared StockSlecData.
			byte[] send = quoteData.createDataSelStock(blockID, type, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 根据dirid来获取相关blockid
	 * 
	 * @param dirId
	 */
	public synchronized void addStockSlecDataDir(short dirId,
			QuoteDataInterface callbackView, short orderID) {
		try {
			// dispathData parses type-113 replies into the shared DataSelDirData holder.
			byte[] send = quoteData.createDataSelDirList(dirId, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送L2大单数据
	 * @param code
	 * @param market
	 * @param lastTradeIndex
	 * @param size
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2lastNTranc(String code, byte market,
			int lastTradeIndex, short size, QuoteDataInterface callbackView,
			short orderID) {
		try {
			byte[] send = quoteData.createL2LastNTranc(code, market,
					lastTradeIndex, size, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 合并逐笔交易和L2大单
	 * @param code
	 * @param market
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2UniZhuBi(String code, byte market,
			int lastIndex, short length, int lastTradeIndex, short size,
			QuoteDataInterface callbackView, short orderID, short orderID1,
			short orderID2) {
		try {
			// Three level-2 requests for one code (detail, last-N trades and last-trade order
			// queue), each under its own ID, go out as one joined packet.
			byte[] send = quoteData.createDetail(true, code, market, lastIndex,
					length, orderID, false);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			byte[] send1 = quoteData.createL2LastNTranc(code, market,
					lastTradeIndex, size, orderID1);
			orderList
					.addElement(new OrderObject(callbackView, orderID1, send1));
			send = BytesTools.appendBytes(send, send1);
			byte[] send2 = quoteData.createL2LastTradeOrderQueue(code, market,
					orderID2);
			orderList
					.addElement(new OrderObject(callbackView, orderID2, send2));
			send = BytesTools.appendBytes(send, send2);
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送L2逐笔笔数据
	 * @param code
	 * @param market
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2lastTradeOrderQueue(String code,
			byte market, QuoteDataInterface callbackView, short orderID) {
		try {
			// Needs only the code and market besides the order ID.
			byte[] send = quoteData.createL2LastTradeOrderQueue(code, market,
					orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送L2统计数据
	 * @param code
	 * @param market
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addL2TransStat(String code, byte market,
			QuoteDataInterface callbackView, short orderID) {
		try {
			// Like addL2lastTradeOrderQueue, this needs only the code and market.
			byte[] send = quoteData.createL2TransStat(code, market, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送L2委托明细数据
	 * @param type
	 * @param type1
	 * @param code
	 * @param market
	 * @param lastIndex
	 * @param length
	 * @param callbackView
	 * @param orderID
	 * @param orderID1
	 */
	public synchronized void addL2CancleOrder(byte type, byte type1,
			String code, byte market, int lastIndex, short length,
			QuoteDataInterface callbackView, short orderID, short orderID1) {
		try {
			// The same code, lastIndex and length are requested twice, once with type and once
			// with type1, each under its own order ID, in one joined send.
			byte[] send = quoteData.createL2CancleOrder(type, code, market,
					lastIndex, length, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			byte[] send1 = quoteData.createL2CancleOrder(type1, code, market,
					lastIndex, length, orderID1);
			orderList
					.addElement(new OrderObject(callbackView, orderID1, send1));
			send = BytesTools.appendBytes(send, send1);
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送相关信息
	 * @param code
	 * @param market
	 * @param function
	 * @param lastTime
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addRelInfo(String code, byte market,
			byte function, long lastTime, QuoteDataInterface callbackView,
			short orderID) {
		try {
			// function and lastTime are passed unchanged to createRelInfo.
			byte[] send = quoteData.createRelInfo(code, market, function,
					lastTime, orderID);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 发送单股详情数据
	 * @param code
	 * @param market
	 * @param fieldIndexs
	 * @param callbackView
	 * @param orderID
	 */
	public synchronized void addSinglePrice(String code, byte market,
			short[] fieldIndexs, QuoteDataInterface callbackView,
			short orderID) {
		try {
			// Sent in mode 1; no update method for single prices exists in this class.
			byte[] send = quoteData.createSinglePrice(code, market,
					fieldIndexs, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));
			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/**
	 * 取权证行情数据(短线,OTC)
	 * 
	 * @param cm
	 *            权证代码
	 * @param fieldIndexs
	 *            指标内容
	 */
	public synchronized void addOptionPrice(Object[][] cm,
			short[] fieldIndexs, QuoteDataInterface callbackView,
			short orderID, boolean indexFlag) {

		// Set before the packet is built, so it changes even when building fails.
		this.indexFlag = indexFlag;

		try {

			// Each row of cm is one security. Element 0 is the code String, turned into bytes by
			// quoteData.checkStock. Each later element must be a Byte and is written as one byte;
			// any other type throws a ClassCastException, which is not caught. The row count, cast
			// to short, tells createOptionPrice how many securities follow.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			for (int i = 0; i < cm.length; i++) {
				Object[] temp = cm[i];
				for (int j = 0; j < temp.length; j++) {
					if (j == 0) {
						bout.write(quoteData.checkStock((String) temp[j]));
					} else {
						bout.write(((Byte) temp[j]).intValue());
					}
				}
			}

			byte[] send = quoteData.createOptionPrice((short) cm.length, bout
					.toByteArray(), fieldIndexs, orderID, (byte) 1);
			orderList.addElement(new OrderObject(callbackView, orderID, send));

			sendRquest(send, true);
		} catch (IOException e) {
		}
	}

	/***************************************************************************
	 * 取权证行情数据(短线,OTC) 补充更新
	 * 
	 * @param cm
	 *            权证代码
	 * @param fieldIndexs
	 *            指标内容
	 */
	public synchronized void updateAddOptionPrice(Object[][] cm,
			short[] fieldIndexs, QuoteDataInterface callbackView,
			short orderID, boolean indexFlag) {
		if (isHttpConn)
			try {
				// Unlike addOptionPrice, indexFlag changes here only in HTTP mode.
				this.indexFlag = indexFlag;
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				for (int i = 0; i < cm.length; i++) {
					Object[] temp = cm[i];
					for (int j = 0; j < temp.length; j++) {
						if (j == 0) {
							bout.write(quoteData.checkStock((String) temp[j]));
						} else {
							bout.write(((Byte) temp[j]).intValue());
						}
					}
				}
				byte[] send = quoteData.createOptionPrice((short) cm.length,
						bout.toByteArray(), fieldIndexs, orderID, (byte) 2);
				updateSendData(send, orderID);
			} catch (IOException e) {
			}
	}

	/******************************************* 请求行情数据方法结束 ********************************************/

	private synchronized void sendRquest(byte[] send, boolean autoReflesh) {
		// Clears lastTime on each send. In HTTP mode each packet becomes a new HTTP request. In
		// socket mode it goes out only if the connection is alive; otherwise nothing is sent now,
		// and ConnOk later replays all stored packets.
		lastTime = 0;
		if (isHttpConn)
			httpRequest(send);
		else if (SocketTools.getInstance(this, this).isAlive()) {
			lastTime = 0;
			SocketTools.getInstance(this, this).SendData(send);
		}
	}

	/**
	 * 释放缓存的行情数据
	 */
	private void free() {
		// Drops the shared parsed holders and empties the per-order caches, so later replies build
		// fresh objects; monitorData, optionPriceIndexData and indexFlag are kept.
		optionPriceData = null;
		kLineData = null;
		defaultKData = null;
		detailData = null;
		l2DetailData = null;
		priceData = null;
		l2LastNTrancData = null;
		l2LastTradeOrderQueueData = null;
		l2TransStatData = null;
		stockSlecData = null;
		minDataV.removeAllElements();
		L2CancleOrderDataV.removeAllElements();
		relInfoV.removeAllElements();
		dataSelDirData = null;
	}

	/**
	 * Cleared to 0 by sendRquest.
	 */
	long lastTime = 0; // 发请求时记录的时间
	/**
	 * Pending orders in the order they were added, searched linearly by ID for each reply. If a
	 * caller reuses an ID, it appears more than once, and each match gets the callback.
	 */
	private Vector<OrderObject> orderList = new Vector<OrderObject>(); // 排列订单队列
	/**
	 * cancelIndex lists the IDs to remove from orderList at the next flush; bufferCancelIndex
	 * lists the IDs for the next cancel packet. cancelOrder fills both with the same IDs.
	 */
	private Vector<Short> cancelIndex = new Vector<Short>(); // 需要取消的命令 临时供自己使用
	private Vector<Short> bufferCancelIndex = new Vector<Short>(); // 预取消列表

	/*************************************
	 * 接收行情数据：根据各种不同的packType来源进行各类行情数据处理
	 *************************************/

	public void process(byte[] data) {
		// A buffer may hold several packets back to back. Its first four bytes are read as an int,
		// and a value of zero or less ends processing. Each header gives its packet's size: the
		// next packet starts m_nHeadLength + 5 bytes later. Example: in a 60-byte buffer whose
		// first header has m_nHeadLength 20, the second packet starts at 25; if that header
		// reports 30, len reaches 60 and the loop stops.
		UnPackHead packHead = null;
		try {
			int headLength = BytesTools.bytesToInt(data);
			if (data == null || headLength <= 0)
				return;
			int len = 0;
			packHead = new UnPackHead();
			/** 首次数据解析：解析头部 */
			packHead.unpack(data, len, null);
			/** 获取头部加解析数据长度 */
			len = packHead.m_nHeadLength + 5;
			/** 根据头中的requestType（数据类型）去调用对应的方法 */
			dispathData(packHead);

			/** 处理同一数据中后续的数据包 */
			while (data.length > len) {
				packHead = new UnPackHead();
				/** 拷贝剩余数据后再次解析头部 */
				int length = data.length - len;
				// Each later packet is copied to a fresh array because unpack is called with
				// offset 0.
				byte[] data1 = new byte[length];
				System.arraycopy(data, len, data1, 0, data1.length);
				packHead.unpack(data1, 0, null);
				len = len + packHead.m_nHeadLength + 5;
				/** 根据头中的requestType（数据类型）去调用对应的方法 */
				dispathData(packHead);
			}
		} catch (Exception e) {
			// On any parse failure, unless the app is exiting, only callbacks whose ID matches the
			// last header read get an error report; packets after the failing one are not
			// processed.
			if (!HomeViewActivity.isExit) {
				if (orderList != null) {
					if (packHead != null) {
						for (int i = 0; i < orderList.size(); i++) {
							OrderObject orderObj = orderList
									.elementAt(i);
							if (orderObj != null
									&& orderObj.orderID == packHead.m_nOrderID)
								orderObj.quoteDataInterface.errorReport("数据接收错误！");
						}
					}
				}
			}
			e.printStackTrace();
			System.out.println("****QuoteDataEng Exception!!");
		}
	}

	/**
	 * 根据头中的requestType（数据类型）去调用对应的方法
	 * 
	 * @param packHead
	 */
	private void dispathData(UnPackHead packHead) {
		// Branches on the header's request type. Each branch parses the payload from getStartPos
		// and calls the callback of each orderList entry that carries the header's order ID.
		// Unknown types are ignored, and any exception is printed and swallowed.
		try {

			/** 返回的命令ID与orderID进行匹配，然后进行行情数据调用回调！ */
			/** packType = 16 是异常 */
			if (packHead.getRequestType() == 16) {
				// Error reply: the text is UTF-8, taken from one byte after getStartPos to the end
				// of the data, and is sent through errorReport instead of dispatch.
				byte[] bData = packHead.getData();
				int len = bData.length - packHead.getStartPos() - 1;
				byte[] b = new byte[len];
				b = BytesTools.subBytes(bData, packHead.getStartPos() + 1,
						b.length);
				String error = new String(b, "UTF-8"); // 根据字节数组返回字符串
				for (int i = 0; i < orderList.size(); i++) {
					OrderObject orderObj = orderList.elementAt(i);
					if (orderObj != null
							&& orderObj.orderID == packHead.m_nOrderID)
						orderObj.quoteDataInterface.errorReport(error);
				}
				return;
			} else {
				if (packHead.getRequestType() == 43
						|| packHead.getRequestType() == 32
						|| packHead.getRequestType() == 40
						|| packHead.getRequestType() == 42
						|| packHead.getRequestType() == 45
						|| packHead.getRequestType() == 46) {
					// Type 32 goes to the index holder while indexFlag is set; each other option
					// type, and type 32 without the flag, goes to optionPriceData.
					if (packHead.getRequestType() == 32 && indexFlag) { // 权证指数
						if (optionPriceIndexData == null)
							optionPriceIndexData = new OptionPriceData();

						int tempPos = packHead.getStartPos();

						optionPriceIndexData.setPackType(packHead.m_nMinPackType);
						optionPriceIndexData.unpack(packHead.getData(),
								tempPos, null);

						int i;
						for (i = 0; i < orderList.size(); i++) {
							OrderObject orderObj = orderList
									.elementAt(i);
							if (orderObj != null
									&& orderObj.orderID == packHead.m_nOrderID)
								orderObj.quoteDataInterface.dispatch(
										packHead.m_nOrderID, optionPriceIndexData);
						}
					} else { // 权证部分
						if (optionPriceData == null)
							optionPriceData = new OptionPriceData();

						int tempPos = packHead.getStartPos();
						// A type-40 payload starts with an 8-byte long, which is read and skipped,
						// then a 4-byte total; a type-42 payload starts with a 2-byte total. Both
						// force pack type 1 instead of the header's m_nMinPackType, and unpacking
						// begins after the prefix. Example: for type 40 with getStartPos 10, the
						// total is read at 18 and unpacking starts at 22.
						if (packHead.getRequestType() == 40) {
							BytesTools.bytesToLong(packHead.getData(), tempPos);
							tempPos += 8;
							int total = BytesTools.bytesToInt(packHead
									.getData(), tempPos);
							tempPos += 4;
							optionPriceData.totalsize = total;
							optionPriceData.setPackType((byte) 1);
						} else if (packHead.getRequestType() == 42) {
							short total = BytesTools.bytesToShort(packHead
									.getData(), tempPos);
							tempPos += 2;
							optionPriceData.totalsize = total;
							optionPriceData.setPackType((byte) 1);
						} else {
							optionPriceData
									.setPackType(packHead.m_nMinPackType);
						}
						optionPriceData.unpack(packHead.getData(), tempPos,
								null);
						for (int i = 0; i < orderList.size(); i++) {
							OrderObject orderObj = orderList
									.elementAt(i);
							if (orderObj != null
									&& orderObj.orderID == packHead.m_nOrderID)
								orderObj.quoteDataInterface.dispatch(
										packHead.m_nOrderID, optionPriceData);
						}
					}
				} else if (packHead.getRequestType() == 1) { // 大盘曲线
					// One-shot reply: the raw data and start position are handed over unparsed as
					// {byte[], Integer}, and the order is removed so that ConnOk and the timer no
					// longer send it.
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID) {
							orderObj.quoteDataInterface
									.dispatch(packHead.m_nOrderID,
											new Object[] {
													packHead.getData(),
													new Integer(packHead
															.getStartPos()) });
							// 删除大盘曲线命令
							orderList.removeElementAt(i);
						}
					}
				} else if (packHead.getRequestType() == 2) { // 大盘监控数据
					// Only the points of the shared MonitorData are dispatched.
					if (monitorData == null)
						monitorData = new MonitorData();
					monitorData
							.unpack(packHead.getData(), packHead
									.getStartPos(), null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, monitorData.getPoints());
					}
				} else if (packHead.getRequestType() == 36) {
					// 按orderID缓存的分时数据
					boolean isExit = false;
					// Finds or creates this order's own MinData in minDataV, so charts requested
					// under different IDs do not share state; the holder lasts until flushCancel
					// or free empties the cache.
					MinData mData = null;
					int i;
					for (i = 0; i < minDataV.size(); i++) {
						if (((Short) minDataV.elementAt(i)[0]).shortValue() == packHead.m_nOrderID) {
							isExit = true;
							mData = (MinData) minDataV.elementAt(i)[1];
							break;
						}
					}

					if (!isExit) {
						minDataV.add(new Object[] {
								new Short(packHead.m_nOrderID),
								mData = new MinData(false) });
					}

					int tempPos = packHead.getStartPos();
					mData.setPackType(packHead.m_nMinPackType);
					mData.unpack(packHead.getData(), tempPos, null);
					for (i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, mData);
					}

				} else if (packHead.getRequestType() == 84) {
					// Same find-or-create pattern, per order, in L2CancleOrderDataV.
					boolean isExit = false;
					L2CancleOrderQueueData mData = null;
					int i;
					for (i = 0; i < L2CancleOrderDataV.size(); i++) {
						if (((Short) L2CancleOrderDataV.elementAt(i)[0])
								.shortValue() == packHead.m_nOrderID) {
							isExit = true;
							mData = (L2CancleOrderQueueData) L2CancleOrderDataV
									.elementAt(i)[1];
							break;
						}
					}
					if (!isExit) {
						L2CancleOrderDataV
								.add(new Object[] {
										new Short(packHead.m_nOrderID),
										mData = new L2CancleOrderQueueData() });
					}
					int tempPos = packHead.getStartPos();
					mData.setPackType(packHead.m_nMinPackType);
					mData.unpack(packHead.getData(), tempPos, null);
					for (i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, mData);
					}
				} else if (packHead.getRequestType() == 33) {
					// Unpacked without setPackType, as are the type-112 and type-113 branches.
					if (priceData == null)
						priceData = new PriceData();
					int tempPos = packHead.getStartPos();
					priceData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, priceData);
					}
				} else if (packHead.getRequestType() == 39) {
					// A new MinData is built for each reply and marked as history before
					// unpacking; the order is removed after dispatch.
					MinData history = new MinData(false);
					history.setIsHistoryMin(); // 注意要设置成历史分时
					int tempPos = packHead.getStartPos();
					history.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID) {
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, history);
							// 删除历史分时命令号
							orderList.removeElementAt(i);
						}
					}
				} else if (packHead.getRequestType() == 38) {
					// Level-1 and level-2 details use separate holders, built with false and with
					// true.
					if (detailData == null)
						detailData = new DetailedData(false);
					int tempPos = packHead.getStartPos();
					detailData.setPackType(packHead.m_nMinPackType);
					detailData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, detailData);
					}
				} else if (packHead.getRequestType() == 80) {
					if (l2DetailData == null)
						l2DetailData = new DetailedData(true);
					int tempPos = packHead.getStartPos();
					l2DetailData.setPackType(packHead.m_nMinPackType);
					l2DetailData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, l2DetailData);
					}
				} else if (packHead.getRequestType() == 81) {
					if (l2LastNTrancData == null)
						l2LastNTrancData = new L2LastNTrancData();
					int tempPos = packHead.getStartPos();
					l2LastNTrancData.setPackType(packHead.m_nMinPackType);
					l2LastNTrancData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, l2LastNTrancData);
					}
				} else if (packHead.getRequestType() == 83) {
					if (l2LastTradeOrderQueueData == null)
						l2LastTradeOrderQueueData = new L2LastTradeOrderQueueData();
					int tempPos = packHead.getStartPos();
					l2LastTradeOrderQueueData
							.setPackType(packHead.m_nMinPackType);
					l2LastTradeOrderQueueData
							.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, l2LastTradeOrderQueueData);
					}
				} else if (packHead.getRequestType() == 44) {
					// Same per-order find-or-create pattern, in relInfoV.
					boolean isExit = false;
					RelInfoData relInfo = null;
					int i;
					for (i = 0; i < relInfoV.size(); i++) {
						if (((Short) relInfoV.elementAt(i)[0]).shortValue() == packHead.m_nOrderID) {
							isExit = true;
							relInfo = (RelInfoData) relInfoV.elementAt(i)[1];
							break;
						}
					}

					if (!isExit) {
						relInfoV.add(new Object[] {
								new Short(packHead.m_nOrderID),
								relInfo = new RelInfoData() });
					}

					int tempPos = packHead.getStartPos();
					relInfo.setPackType(packHead.m_nMinPackType);
					relInfo.unpack(packHead.getData(), tempPos, null);
					for (i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, relInfo);
					}
				} else if (packHead.getRequestType() == 35) {
					if (defaultKData == null)
						defaultKData = new DefaultKData();
					int tempPos = packHead.getStartPos();
					defaultKData.setPackType(packHead.m_nMinPackType);
					defaultKData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, defaultKData);
					}
				} else if (packHead.getRequestType() == 34) {
					if (kLineData == null)
						kLineData = new KData();
					int tempPos = packHead.getStartPos();
					kLineData.setPackType(packHead.m_nMinPackType);
					kLineData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, kLineData);
					}
				} else if (packHead.getRequestType() == 90) {
					if (l2TransStatData == null)
						l2TransStatData = new L2TransStatData();
					int tempPos = packHead.getStartPos();
					l2TransStatData.setPackType(packHead.m_nMinPackType);
					l2TransStatData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, l2TransStatData);
					}
				} else if (packHead.getRequestType() == 112) {
					if (stockSlecData == null)
						stockSlecData = new StockSlecData();
					int tempPos = packHead.getStartPos();
					stockSlecData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, stockSlecData);
					}
				} else if (packHead.getRequestType() == 113) {
					if (dataSelDirData == null)
						dataSelDirData = new DataSelDirData();
					int tempPos = packHead.getStartPos();
					dataSelDirData.unpack(packHead.getData(), tempPos, null);
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, dataSelDirData);
					}
				} else if (packHead.getRequestType() == 5) {
					// The server ID text is UTF-8, read from getStartPos and stopping one byte
					// short of the end of the data.
					byte[] bData = packHead.getData();
					int len = bData.length - packHead.getStartPos() - 1;
					byte[] b = new byte[len];
					b = BytesTools.subBytes(bData, packHead.getStartPos(),
							b.length);
					String serverId = new String(b, "UTF-8"); // 根据字节数组返回字符串
					for (int i = 0; i < orderList.size(); i++) {
						OrderObject orderObj = orderList
								.elementAt(i);
						if (orderObj != null
								&& orderObj.orderID == packHead.m_nOrderID)
							orderObj.quoteDataInterface.dispatch(
									packHead.m_nOrderID, serverId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the error to each pending order unless the app is exiting; unlike the parse-error
	 * path in process, no order ID narrows the reports.
	 */
	public void processError(String error) {
		if (!HomeViewActivity.isExit) {
			if (orderList != null) {
				for (int i = 0; i < orderList.size(); i++) {
					OrderObject orderObj = orderList.elementAt(i);
					orderObj.quoteDataInterface.errorReport(error);
				}
			}
		}
	}

	/**
	 * 当socket建立后，发送当前的所有请求
	 */
	public void ConnOk() {
		// Once the socket is up, replays each stored packet in orderList order as one joined send;
		// refresh flags are not checked here.
		if (orderList != null && orderList.size() > 0) {
			byte[] sendT = orderList.elementAt(0).packge;
			for (int i = 1; i < orderList.size(); i++) {
				sendT = BytesTools.appendBytes(sendT,
						orderList.elementAt(i).packge);
			}
			sendRquest(sendT, false);
		}
	}

	/**
	 * Receives the replies to httpRequest and feeds them to process. The error, timeout and cancel
	 * handlers only log or do nothing, so the orders stay in orderList.
	 */
	class RData implements ReceiveData {
		public void receiveData(byte[] bData) {
			try {
				process(bData);
			} catch (Exception e) {

			}
		}

		public void error() {
		}

		public void timeOut() {
			System.out.println("Quote timeout!");
		}

		public void cancel() {
			System.out.println("Quote cancel!");
		}

	}

	/**
	 * Receives the article-list reply started by addUniMin. The body is read as UTF-8 and passed
	 * on only when the callback is a MinChartActivity; other callbacks get nothing.
	 */
	class CjisData implements ReceiveData {
		public QuoteDataInterface callBackObj;

		public void receiveData(byte[] bData) {
			try {
				String text = new String(bData, "UTF-8");
				System.out.println(text);
				if (callBackObj instanceof MinChartActivity) {
					MinChartActivity obj = (MinChartActivity) callBackObj;
					obj.setCjisInfoData(text);
					obj.minfoAndPrice.setStockInfo(text);
				}
			}catch (Exception e) {

			}
		}

		public void error() {
		}

		public void timeOut() {
			System.out.println("Quote timeout!");
		}

		public void cancel() {
			System.out.println("Quote cancel!");
		}
	}

	/**************************** http请求 ******************************/
	public void httpRequest(byte[] bSend) {
		// Appends the key info with a separator. A URL with no '?' after its first character gets
		// '?', one ending in '?' gets none, and any other gets '&'. Any Throwable is swallowed, so
		// a failed request simply gets no reply.
		try {
			boolean autoUpdate = false;
			String url = AppInfo.ADD_Quote;
			if (url.indexOf("?") > 0) {
				if (url.endsWith("?"))
					url += AppInfo.getKeyInfo("");
				else
					url += AppInfo.getKeyInfo("&");
			} else
				url += AppInfo.getKeyInfo("?");

			// Each HTTP request uses a new PelveBex, and replies come back through RData into
			// process.
			PelveBexItem item = new PelveBexItem(new RData(), url, bSend,
					autoUpdate, true);
			PelveBex eng = new PelveBex();
			eng.setWapGateway(false);
			eng.setPelveBexItem(item);
		} catch (Throwable e) {
		}
	}

	/**************************** 自动请求数据 ***************************/
	/**
	 * 停止自动刷新
	 */
	public void stopRefresh() {
		// Does nothing when no timer was started, as in socket mode.
		if (aTimerTask != null)
			aTimerTask.cancel();
	}

	/**
	 * 自动刷新行情
	 */
	public void processRefresh() {
		// Schedules the task every 15000 ms, with the first run 15 seconds after the call. A run
		// sends nothing outside isAutoUpdateTime's window or when orderList is empty.
		int refleshTime = 15000;
		if (refleshTime == 0) {
			return;
		}

		Timer aTimer = new Timer();
		aTimerTask = new TimerTask() {
			public final void run() {
				if (!isAutoUpdateTime())
					return; // 非交易时段，不请求刷新
				if (orderList == null || orderList.size() <= 0)
					return;

				// Joins the packets of orders flagged isAutoReflesh into one send. Example: flags
				// [false, true, false, true] give k=1 and sendT = packet 1, then k=2, and packet 3
				// is appended, so packets 1 and 3 go out together. With a single order that is not
				// flagged, k stays 0 and nothing is sent.
				byte[] sendT = new byte[0];
				int k = 0;
				// 跳过前面非自动刷新的指令
				while (k < orderList.size() - 1
						&& !orderList.elementAt(k).isAutoReflesh)
					k++;
				// 如果该指令是自动刷新的，赋值给sendT
				if (orderList.elementAt(k).isAutoReflesh) {
					sendT = orderList.elementAt(k).packge;
					k++;
				}
				if (k > 0) { // 添加其后面也是自动刷新的指令
					for (int i = k; i < orderList.size(); i++) {
						if (orderList.elementAt(i).isAutoReflesh) {
							sendT = BytesTools.appendBytes(sendT,
									orderList.elementAt(i).packge);
						}
					}
					if (sendT.length > 0)
						sendRquest(sendT, false);
				}
			}
		};
		aTimer.scheduleAtFixedRate(aTimerTask, refleshTime, refleshTime);
	}

	/**
	 * 判断是否属于交易时间，只有在交易时间，才刷新数据
	 * 
	 * @return
	 */
	private boolean isAutoUpdateTime() {
		// Turns local time into minutes since midnight, shifts it by AppInfo.m_iOffsetMinute and
		// wraps it into 0..1439; adding 1440 before the modulo keeps offsets down to -1440
		// non-negative. The window is 540 to 990 inclusive, 09:00 to 16:30. Example: 09:20 with an
		// offset of -30 gives 530, so no refresh; 16:30 with offset 0 gives 990, so it refreshes.
		boolean updateFlag = false;
		// 获取时间
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		int minutesPerDay = 1440;
		int currentMin = (hour * 60 + min + AppInfo.m_iOffsetMinute
				+ minutesPerDay)
				% minutesPerDay;

		// 判断是否在时间区间段内
		if (currentMin > 539 && currentMin < 991) {
			updateFlag = true;
		}
		return updateFlag;
	}

	/**
	 * 补充更新时替换orderid对应的发送包
	 * 
	 * @param send
	 * @param orderID
	 */
	private synchronized void updateSendData(byte[] send, short orderID) {
		// Replaces the packet of the first order with this ID; the order keeps its callback and
		// position, and an ID missing from orderList is ignored.
		if (orderList != null && orderList.size() > 0) {
			for (int i = 0; i < orderList.size(); i++) {
				if (orderID == orderList.elementAt(i).orderID) {
					orderList.elementAt(i).packge = send;
					break;
				}
			}
		}
	}

	/**
	 * 取消HTTP方式下的命令
	 * 
	 * @param orderId
	 */
	public void cancelHttpOrder(short orderId) {
		// Removes every entry with this ID, walking backwards so that a removal does not shift
		// entries not yet checked. No cancel packet is sent, unlike with cancelOrder and
		// flushCancel.
		if (orderList != null && orderList.size() > 0) {
			for (int i = orderList.size() - 1; i >= 0; i--) {
				if (orderId == orderList.elementAt(i).orderID)
					orderList.remove(i);
			}
		}
	}

	/**
	 * Action type 100 asks the home view for authorization; other types are ignored.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 100) {
			HomeViewActivity.HomeInstance.requestAuth();
		}
	}

}
