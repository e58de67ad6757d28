/*
 * Builds trading requests, sends them through the PelveBex singleton and decodes the replies. Each
 * Ask method stores its request type in curRequest and joins its arguments into a NUL-separated
 * body ending in a 0x01 byte. GetSendData sets the code, paging and length on the shared
 * TradeHead, packs it, encrypts everything except codes 98 and 99, and adds a two-byte '||'
 * prefix. SendData or SendDencryptData stores the listener and queues the packet; PelveBex then
 * calls receiveData, timeOut or cancel. The header, cipher and listener are single fields, so each
 * new send replaces the pending one.
 */
package tradeData;

import app.AppInfo;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import util.Blowfish;
import util.BytesTools;
import util.StringTools;

/**
 * 委托业务的操作基类,其中一个业务为一个int标识的常量.
 */
public class TradeOper implements ReceiveData {

	/**
	 * Request type ids that the Ask methods store in curRequest and that getCurTradeOperType
	 * reports. They are not the wire transaction codes; those are the two-character strings passed
	 * to GetSendData.
	 */
	public static final int ASKS_USERINFO = 4104;
	public static final int ASK_ALLOCATION = 4102;
	public static final int ASK_AREAID = 4129;
	public static final int ASK_BANK = 4111;
	public static final int ASK_BANK2BANK = 4112;
	public static final int ASK_BANKFLOWING = 4113;
	public static final int ASK_BUYNUM = 4108;
	public static final int ASK_BUYSAL = 4110;
	public static final int ASK_CHANGEPASS = 4103;
	public static final int ASK_CJHANGEUSERINFO = 4105;
	public static final int ASK_DELISTINGSTOCKREQUEST = 4165;
	public static final int ASK_DIVISIONID = 4130;
	public static final int ASK_FUND = 4100;
	public static final int ASK_FUNDACCOUNTREQUEST = 4164;
	public static final int ASK_FUNDCANCEL = 4117;
	public static final int ASK_FUNDCENTRALIZATION = 4163;
	public static final int ASK_FUNDCOMPANYREQUEST = 4114;
	public static final int ASK_FUNDDIVIDENMETHOD = 4121;
	public static final int ASK_FUNDFLOWING = 4101;
	public static final int ASK_FUNDORDER = 4116;
	public static final int ASK_FUNDORDERREQUEST = 4119;
	public static final int ASK_FUNDPRODUCTSREQUEST = 4115;
	public static final int ASK_FUNDREQUST = 4118;
	public static final int ASK_FUNDSACCOUNT = 4161;
	public static final int ASK_FUNDSTRIKEREQUEST = 4120;
	public static final int ASK_FUNDTOFUND = 4162;
	public static final int ASK_GETAUTHCODE = 4132;
	public static final int ASK_HAVESTOCK = 4128;
	public static final int ASK_KEY = 4096;
	public static final int ASK_LOGIN = 4097;
	public static final int ASK_MARGINACCOUNT = 4144;
	public static final int ASK_MARGINCANCEL = 4145;
	public static final int ASK_MARGINCANCELORDERREQUEST = 4155;
	public static final int ASK_MARGINCAPITAL = 4148;
	public static final int ASK_MARGINCOLLCTERALSTOCK = 4152;
	public static final int ASK_MARGINCONTRACTREQUEST = 4147;
	public static final int ASK_MARGINORDER = 4146;
	public static final int ASK_MARGINORDERREQUEST = 4149;
	public static final int ASK_MARGINPAYMENT = 4153;
	public static final int ASK_MARGINSTOCKREQUEST = 4154;
	public static final int ASK_MARGINSTRIKEREQUEST = 4150;
	public static final int ASK_MARGINUNDERLYINGSTOCK = 4151;
	public static final int ASK_MARGIN_QUERY_STOCK = 4160;
	public static final int ASK_ORDERALLOW = 4131;
	public static final int ASK_PURPOSE_QUOTE_REQUEST = 4137;
	public static final int ASK_QDDZXY = 4166;
	public static final int ASK_RESERVEDATEQUERY = 4168;
	public static final int ASK_RESERVEORDER = 4166;
	public static final int ASK_RESERVEQUERY = 4167;
	public static final int ASK_SALNUM = 4109;
	public static final int ASK_TOKEN_LOGGER_REQUEST = 4136;
	public static final int ASK_TOKEN_STATE_CHANGE = 4134;
	public static final int ASK_TOKEN_STATE_REQUEST = 4133;
	public static final int ASK_TOKEN_TIME_SYNC = 4135;
	public static final int ASK_TRUST = 4098;
	public static final int ASK_TRUSTCANCEL = 4107;
	public static final int ASK_TRUSTCANCELQUERY = 4106;
	public static final int ASK_TURNOVER = 4099;

	/**
	 * Type of the most recent request; every Ask method sets it before building its body, and it
	 * stays -1 until one of them is called.
	 */
	private int curRequest = -1;
	
	boolean useKey = true;
	
	/**
	 * Listener for the pending request, replaced on every send. receiveData, timeOut and cancel
	 * forward to it, so a request must have been sent before any of them runs.
	 */
	TradeOperCallBackListener tocbl;
	/**
	 * One header reused for every request. GetSendData overwrites its code, paging and length,
	 * while PackType keeps its value until setPackType changes it. receiveData unpacks each reply
	 * into this same object.
	 */
	private TradeHead tradeHead;
	/**
	 * Single cipher used both to encrypt outgoing packets and to decrypt replies, so the key set
	 * in the constructor applies to both directions.
	 */
	Blowfish bf = new Blowfish();
	/**
	 * Public flag that cancelNet resets to false; no other method in this class writes it.
	 */
	public boolean isHandleCancel = false;
	/**
	 * Byte size of the packed header. receiveData takes the body from this offset, so it must
	 * equal the size that TradeHead.pack writes and unpack reads.
	 */
	public static final int TRADE_HEAD_LEN = 80;
	/**
	 * Creates the reusable header and initializes the cipher once with a fixed key, so every
	 * packet this instance sends or receives uses that key.
	 */
	public TradeOper() {
		tradeHead = new TradeHead();
		// 默认加密串
		bf
				.init(true, "BLOWFISH_KEY_PLACEHOLDER"
						.getBytes());
		
	}

	/**
	 * Handles a raw reply from PelveBex. It drops the two leading bytes that match the '||'
	 * prefix, decrypts unless the last request was code 98 or 99, unpacks the header, and cuts the
	 * body using PackLen. For example, with PackLen "0012" the body is bytes 80 to 91 of the
	 * decrypted data.
	 */
	public void receiveData(byte[] bData) {
		// bData must hold at least the two prefix bytes; with a shorter array the allocation below
		// throws NegativeArraySizeException.
		int len = bData.length;
		byte[] bs = new byte[len - 2];
		byte[] bb = BytesTools.subBytes(bData, 2, len - 2);
		// This test runs before unpack, so TransCode still holds the code GetSendData set for the
		// outgoing request. Replies to 98 and 99 are read as plain text, the same way those
		// requests were sent.
		if (!tradeHead.TransCode.equals("98")&&!tradeHead.TransCode.equals("99")) 
		{
			bb = bf.decryptBytes(bb);
		} 
		
		// 此时，必须得到hda了，否则就处理不了后面的数据
		tradeHead.unpack(bb, 0, null);
		// PackLen is the body length in decimal text. A non-numeric value throws
		// NumberFormatException here, and the listener is never called.
		int nLen = Integer.valueOf(tradeHead.PackLen);
		byte[] bBody = BytesTools.subBytes(bb, TRADE_HEAD_LEN, nLen);
		// 子类返回包头，通用部分在此处理时
		TradeResultBodyPackBase tradeResultBodyPackBase = new TradeResultBodyPackBase();
		tradeResultBodyPackBase.unpack(bBody, 0, null);
		tocbl.receiveData(tradeHead, tradeResultBodyPackBase);

	}

	/**
	 * Forwarded unchanged to the listener of the pending request.
	 */
	public void timeOut() {
		tocbl.timeOut();
	}

	/**
	 * Forwarded to the pending listener; isHandleCancel is not touched here.
	 */
	public void cancel() {
		tocbl.cancel();

	}

	public void error() {
		
	}
	/**
	 * Send path for the unencrypted codes 98 and 99. It always targets the ordinary trade address,
	 * whatever PackType holds. The old PelveBex item is cleared before the new listener is stored.
	 */
	private void SendDencryptData(byte[] bSend, TradeOperCallBackListener tl) {

		//设置为提交新请求时将要清除线程中的信息
		PelveBex.getInstance().setPelveBexItem(null);
		// 设置发送成功后的回调函数
		tocbl = tl;
		useKey=false;
		PelveBexItem NETITEM = new PelveBexItem(this, AppInfo.ADD_Trade, bSend,
				false);

		// Every send path turns the WAP gateway off before queuing, so each request goes out on a
		// direct connection.
		PelveBex.getInstance().setWapGateway(false);


		// 给定发送协议数据。
		PelveBex.getInstance().setPelveBexItem(NETITEM);
	}
	/**
	 * Queues an encrypted packet. The order of steps matters: the old item is cleared first, then
	 * tocbl is replaced, and the new item is queued last, after the listener for its callbacks is
	 * in place.
	 */
	private void SendData(byte[] bSend, TradeOperCallBackListener tl) {

		//设置为提交新请求时将要清除线程中的信息
		PelveBex.getInstance().setPelveBexItem(null);
		// 设置发送成功后的回调函数
		tocbl = tl;
		// 信用交易使用单独的地址
		PelveBexItem NETITEM;
		// PackType persists on the shared header, so a caller sets "M" with setPackType before a
		// margin request. Any other value sends the packet to the ordinary trade address.
		if (tradeHead.PackType.equals("M")) 
		{
			NETITEM = new PelveBexItem(this, AppInfo.ADD_MarginTrade,
					bSend, false);
		}
		else {
			
			NETITEM = new PelveBexItem(this, AppInfo.ADD_Trade,
				bSend, false);
		}

		PelveBex.getInstance().setWapGateway(false);


		// 给定发送协议数据。
		PelveBex.getInstance().setPelveBexItem(NETITEM);
		
	}
	/**
	 * Same clearing, routing and queuing order as the two-argument SendData; the quantity queries
	 * call it with their auto-refresh flag.
	 */
	private void SendData(byte[] bSend, TradeOperCallBackListener tl,boolean ifAuto) {

		//设置为提交新请求时将要清除线程中的信息
		PelveBex.getInstance().setPelveBexItem(null);
		// 设置发送成功后的回调函数
		tocbl = tl;
		// 信用交易使用单独的地址
		PelveBexItem NETITEM ;
		if (tradeHead.PackType.equals("M")) {
			NETITEM = new PelveBexItem(this, AppInfo.ADD_MarginTrade,
					bSend,false);
		}
		else { 
			NETITEM = new PelveBexItem(this, AppInfo.ADD_Trade,
					bSend,false);
		}

		PelveBex.getInstance().setWapGateway(false);


		// 给定发送协议数据。
		PelveBex.getInstance().setPelveBexItem(NETITEM);

	}
    /**
     * 取消网络.
     */
	public void cancelNet() {
		// Resets the cancel flag, then clears the current item through the static
		// PelveBex.setPelveBexItem.
		isHandleCancel = false;
		PelveBex.getInstance();
		PelveBex.setPelveBexItem();
	}

	public void setAutoRefreshTime(int time)
	{
		// The interval goes straight to the PelveBex singleton; this class keeps no copy of it.
		PelveBex.getInstance().setAutoRefreshTime(time);
	}
	/**
	 * 给出当前的业务类型
	 */
	public int getCurTradeOperType() {
		// Returns the type set by the last Ask method, or -1 if none has run yet.
		return curRequest;
	}

	/**
	 * Frames one request. It sets the code, paging and body length on the shared header, packs the
	 * header, appends the body, and encrypts both together unless the code is 98 or 99. Both cases
	 * then get the '||' prefix. For example, the body "1\0u\0p\0" plus 0x01 is 7 bytes, so PackLen
	 * becomes 7 formatted to 4 characters.
	 */
	private byte[] GetSendData(String sCode, String sBody, int nRecCount, int pageSize) {
		tradeHead.TransCode = sCode;
		// Requests that are not paged pass 0 for both values.
		tradeHead.setPecCount (nRecCount,pageSize);
		
		// The length counts bytes in the platform default charset, the same getBytes used to
		// append the body. A non-ASCII character adds more than one byte, and the two still match.
		tradeHead.PackLen = StringTools.intToString(sBody.getBytes().length, 4);
		byte[] bSend = tradeHead.pack();
		bSend = BytesTools.appendBytes(bSend, sBody.getBytes());
		
		// 98、99 请求不加密
		if (!sCode.equals("98")&&!sCode.equals("99")) {
			// The '||' prefix is added after encryption, so it stays readable; receiveData strips
			// exactly these two bytes before decrypting.
			bSend = bf.encrypt(bSend);

			bSend = BytesTools.appendBytes("||".getBytes(), bSend);
		}
		else
		{
			bSend = BytesTools.appendBytes("||".getBytes(), bSend);
		}
		return bSend;
	}
	/**
	 * 查询流水.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser
	 *            客户名称
	 * @param sPass
	 *            客户密码
	 * @param sStartTime 动态令牌使用
	 * @param sEndTime  动态令牌使用
	 * @param nCurPage
	 *            当前页
	 * @param nPageSize
	 *            页面大小
	 * @param tl
	 *            请求的回调函数
	 */
	public void AskTokenLoggerRequest(int nExchangePlaceCode, String sUser, String sPass, String sStartTime,String sEndTime,int nCurPage, int nPageSize, TradeOperCallBackListener tl) {
		// Token log query, code 79, paged by nCurPage and nPageSize. Blank fields sit after sPass
		// and after sEndTime, so the times are the fifth and sixth fields.
		curRequest = ASK_TOKEN_LOGGER_REQUEST;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ "\0" + sStartTime + "\0" + sEndTime + "\0" +"\0"
		+ (char) 0x01;
		byte[] bSend = GetSendData("79", sBody, nCurPage, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 动态令牌 同步验证.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser
	 *            客户名称
	 * @param sPass
	 *            客户密码
	 */
	public void AskTokenStateSync(int nExchangePlaceCode, String sUser, String sPass, String sTokenNo1,String sTokenNo2, TradeOperCallBackListener tl) {
		// Token time sync, code 78, not paged; the two token numbers are sent in argument order.
		curRequest = ASK_TOKEN_TIME_SYNC;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sTokenNo1 + "\0" + sTokenNo2 + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("78", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	/**
	 * 动态令牌 状态修改.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser
	 *            客户名称
	 * @param sPass
	 *            客户密码
	 */
	public void AskTokenStateChange(int nExchangePlaceCode, String sUser, String sPass, String sTokenNo, int state, TradeOperCallBackListener tl) {
		// Token state change, code 77; the int state is written as decimal text.
		curRequest = ASK_TOKEN_STATE_CHANGE;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sTokenNo + "\0" + state + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("77", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	/**
	 * 查询动态令牌状态.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser
	 *            客户名称
	 * @param sPass
	 *            客户密码
	 */
	public void AskTokenState(int nExchangePlaceCode, String sUser, String sPass, int nGetStateID, int nCurPage, int nPageSize, TradeOperCallBackListener tl) {
		// Token state query, code 76, paged; nGetStateID is the only field after the credentials.
		curRequest = ASK_TOKEN_STATE_REQUEST;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ nGetStateID + "\0"  + (char) 0x01;
		byte[] bSend = GetSendData("76", sBody, nCurPage, nPageSize);
		SendData(bSend, tl);
	}
	
	/**
	 * 获取登陆区域代码.
	 * @param tl 业务回调函数
	 */
	public void AskAreaID( TradeOperCallBackListener tl) {
		// Area list, code 98, sent unencrypted through SendDencryptData with the fixed field
		// "000". The header keeps 98, so receiveData skips decryption for the reply.
		curRequest = ASK_AREAID;
		String sBody = "000" + "\0" + (char) 0x01;

		byte[] bSend = GetSendData("98", sBody, 0, 0);
		SendDencryptData(bSend, tl);
	}

	/**
	 * 获取登陆区域营业部代码.
	 * @param area 根据区域代码获取相应的营业部信息
	 * @param tl 业务回调函数
	 */
	public void AskDivisionID(String area, TradeOperCallBackListener tl) {
		// Branch list for one area, code 99, also unencrypted; area is the only field.
		curRequest = ASK_DIVISIONID;
		String sBody = area + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("99", sBody, 0, 0);
		SendDencryptData(bSend, tl);
	}
	
	
	/**
	 * 得到验证码.
	 * @param type
	 * @param codeLength
	 * @param style
	 * @param tl
	 */
	public void AskAuthCode(String type, String codeLength, String style, TradeOperCallBackListener tl) {
		// Verification code request, code 39, encrypted and routed by PackType like every SendData
		// call.
		curRequest = ASK_GETAUTHCODE;
		String sBody = type + "\0" + codeLength + "\0" + style + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("39", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 登录.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param loginType 登陆类型
	 * @param sAuthCode 验证码
	 * @param tl  业务的回调函数
	 */
	public void AskLogin(int nExchangePlaceCode, String sUser, String sPass,String loginType,String sAuthCode, TradeOperCallBackListener tl) {
		// Login, code 07. The fields are exchange code, user, password, login type and
		// verification code, in that order.
		curRequest = ASK_LOGIN;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ loginType + "\0" + sAuthCode + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("07", sBody, 0, 0);
		SendData(bSend, tl);
	}
	/**
	 * 登录.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param loginType 登陆类型
	 * @param sAuthCode 验证码
	 * @param tl  业务的回调函数
	 */
	public void AskLogin(int nExchangePlaceCode, String sUser, String sPass,String loginType,String sAuthCode, int nEntranceTag,TradeOperCallBackListener tl) {
		// Same login with nEntranceTag added as a sixth field, so the server sees one more
		// NUL-terminated value.
		curRequest = ASK_LOGIN;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ loginType + "\0" + sAuthCode + "\0"  + nEntranceTag + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("07", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 委托查询.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sStartDate 开始时间
	 * @param sEndDate 结束时间
	 * @param nRecCount 当前页
	 * @param nPageSize 页面大小
	 * @param tl 业务回调信息
	 */
	public void AskTrust(int nExchangePlaceCode, String sUser, String sPass,
			String sStartDate, String sEndDate, int nRecCount, int nPageSize,
			TradeOperCallBackListener tl) {
		// Order query, code 05, paged. Blank fields follow sPass and sEndDate, so the dates are
		// the fifth and sixth fields.
		curRequest = ASK_TRUST;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ "\0" + sStartDate + "\0" + sEndDate + "\0"+ "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("05", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	/**
	 * 成交查询.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sStartDate 开始时间
	 * @param sEndDate 结束时间
	 * @param nRecCount 当前页
	 * @param nPageSize 页面大小
	 * @param tl 业务回调信息
	 */
	public void AskTurnover(int nExchangePlaceCode, String sUser, String sPass,
			String sStartDate, String sEndDate, int nRecCount, int nPageSize,
			TradeOperCallBackListener tl) {
		// Trade query, code 06, with the same seven-field layout as AskTrust.
		curRequest = ASK_TURNOVER;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				 + "\0" + sStartDate + "\0" + sEndDate + "\0"
				+ "\0" + (char) 0x01;

		byte[] bSend = GetSendData("06", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 资金查询.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param tl 业务回调信息
	 */
	public void AskFund(int nExchangePlaceCode, String sUser, String sPass,TradeOperCallBackListener tl) {
		// Fund balance, code 20. The body holds only the three credentials; exchange 1, user u and
		// password p give "1\0u\0p\0" followed by 0x01.
		curRequest = ASK_FUND;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("20", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 资金流水
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sStartDate 开始时间
	 * @param sEndDate 结束时间
	 * @param nQueryType 业务类型
	 * @param nRecCount 当前页
	 * @param nPageSize 页面大小
	 * @param tl 业务回调信息
	 */
	public void AskFundFlowing(int nExchangePlaceCode, String sUser, String sPass,String sStartDate, String sEndDate, int nQueryType,int nRecCount, int nPageSize,TradeOperCallBackListener tl) {
		// Fund flow, code 11, paged; nQueryType follows the dates as decimal text.
		curRequest = ASK_FUNDFLOWING;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sStartDate + "\0" + sEndDate + "\0"+ nQueryType + "\0"
				+ (char) 0x01;

		byte[] bSend = GetSendData("11", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 配股权益
	 */
	public void AskAllocation(int nExchangePlaceCode, String sUser,
			String sPass, String sStartDate, String sEndDate, int nRecCount,
			int nPageSize, TradeOperCallBackListener tl) {
		// Allotment rights, code 09, paged, filtered only by start and end dates.
		curRequest = ASK_ALLOCATION;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sStartDate + "\0" + sEndDate + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("09", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 修改密码
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sNewPass 新密码
	 */
	public void AskChangePass(int nExchangePlaceCode, String sUser,
			String sPass, String sNewPass, TradeOperCallBackListener tl) {
		// Password change, code 08; the old password comes before the new one.
		curRequest = ASK_CHANGEPASS;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sNewPass + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("08", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 查询客户信息
	 * @param nExchangePlaceCode 交易所代码 
	 * @param sUser 客户名称 
	 * @param sPass 客户密码 
	 */
	public void AskUserInfo(int nExchangePlaceCode, String sUser,
			String sPass,TradeOperCallBackListener tl) {
		// Customer info query, code 34; the body ends with two blank fields.
		curRequest = ASKS_USERINFO;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+"\0" + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("34", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 修改客户信息
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param name 姓名
	 * @param fixphone 固定电话
	 * @param mobilephone 移动电话
	 * @param address 地址
	 * @param zip  邮编
	 * @param email 邮箱
	 */
	public void AskChangeUserInfo(int nExchangePlaceCode, String sUser,
			String sPass, String name, String fixphone, String mobilephone,
			String address, String zip, String email,TradeOperCallBackListener tl) {
		// Customer info update, code 35, nine fields in order. A null argument here reaches the
		// server as the text "null", because that is what string concatenation produces.
		curRequest = ASK_CJHANGEUSERINFO;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ name + "\0" + fixphone + "\0" + mobilephone + "\0" + address
				+ "\0" + zip + "\0" + email + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("35", sBody, 0, 0);
		SendData(bSend, tl);
	}


	/**
	 * 持仓交易
	 * @param nExchangePlaceCode 交易所代码 
	 * @param sUser 客户名称 
	 * @param sPass 客户密码 
	 * @param sCode 股票代码 
	 * @param sRequestType 请求类型
	 * @param nRecCount
	 *            当前页
	 * @param nPageSize
	 *            页面大小
	 */
	public void AskHaveStock(int nExchangePlaceCode, String sUser,
			String sPass, String sCode, String sRequestType, int nRecCount,
			int nPageSize, TradeOperCallBackListener tl) {
		// Holdings query, code 03, paged; the body has one blank field after the password.
		curRequest = ASK_HAVESTOCK;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("03", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 撤单
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param nRecCount 当前页
	 * @param nPageSize 页面大小
	 */
	public void AskTrustCancelQuery(int nExchangePlaceCode, String sUser, String sPass, int nRecCount, int nPageSize,TradeOperCallBackListener tl) {
		// Cancelable order query, code 21, paged, with the same body shape as the holdings query.
		curRequest = ASK_TRUSTCANCELQUERY;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				 + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("21", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 取消交易
	 * @param nExchangePlaceCode 交易所代码
	 * @param sStkHolderCode 股东代码
	 * @param sPass 资金密码
	 * @param sOrderID  委托编号
	 */
	public void AskTrustCancel(int nExchangePlaceCode, String sStkHolderCode,String sPass, String sOrderID,TradeOperCallBackListener tl) {
		// Cancel one order, code 02. The second field is the shareholder code, not the user name.
		curRequest = ASK_TRUSTCANCEL;
		String sBody = nExchangePlaceCode + "\0" + sStkHolderCode + "\0" + sPass + "\0"+ sOrderID + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("02", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 撤消全部委托
	 * @param nExchangePlaceCode 交易所代码
	 * @param sStkHolderCode 股东代码
	 * @param sPass 资金密码
	 */
	public void AskTrustCancelAll(int nExchangePlaceCode, String sStkHolderCode,String sPass,TradeOperCallBackListener tl) {
		// Cancel all orders, code 19. It records the same ASK_TRUSTCANCEL type as AskTrustCancel,
		// so getCurTradeOperType returns the same value for both.
		curRequest = ASK_TRUSTCANCEL;
		String sBody = nExchangePlaceCode + "\0" + sStkHolderCode + "\0" + sPass + "\0"+ (char) 0x01;
		byte[] bSend = GetSendData("19", sBody, 0, 0);
		SendData(bSend, tl);
	}
	/**
	 * 买入数量获取
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sCode 股票代码
	 */
	public void AskBuyNum(int nExchangePlaceCode, String sUser, String sPass,String sCode,TradeOperCallBackListener tl) {
		// Short form that sends blank shareholder, price, side and order type, with autoFresh
		// true.
		AskBuyNum( nExchangePlaceCode,  sUser,  sPass, sCode, "", "", "","", true,tl);
	}
	
	public void AskBuyNum(int nExchangePlaceCode, String sUser, String sPass, String sCode,
			String sStkHolderCode, String sOrderPrice, String sSide,
			String sOrderType, boolean autoFresh,TradeOperCallBackListener tl) {
		// Buy quantity, code 31, eight fields. Blank strings keep the later positions present as
		// empty values.
		curRequest = ASK_BUYNUM;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sCode + "\0" + sStkHolderCode + "\0" + sOrderPrice + "\0"+ sSide + "\0" + sOrderType + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("31", sBody, 0, 0);
		SendData(bSend, tl,autoFresh);
	}
	
	public void AskBuyNum(int nExchangePlaceCode, String sUser, String sPass,
			String sCode, TradeOperCallBackListener tl, boolean ifAuto) {
		// Short form of code 31 that ends after the stock code, so the server gets four fields
		// instead of eight.
		curRequest = ASK_BUYNUM;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sCode  + "\0"  + (char) 0x01;
		byte[] bSend = GetSendData("31", sBody, 0, 0);
		SendData(bSend, tl,ifAuto);
	}

	/**
	 * 卖出数量获取
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sCode 股票代码
	 */
	public void AskSalNum(int nExchangePlaceCode, String sUser, String sPass,String sCode,TradeOperCallBackListener tl) {
		// Same defaults as the short AskBuyNum, used for the sell quantity.
		AskSalNum(nExchangePlaceCode,  sUser,  sPass,  sCode, "", "", "", "", true,tl);
	}

	public void AskSalNum(int nExchangePlaceCode, String sUser, String sPass, String sCode, String sStkHolderCode, String sOrderPrice, String sSide, String sOrderType, boolean autoFresh,TradeOperCallBackListener tl) {
		// Sell quantity, code 32, with the same eight-field layout as the buy quantity body.
		curRequest = ASK_SALNUM;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sCode + "\0" + sStkHolderCode + "\0" + sOrderPrice + "\0"+ sSide + "\0" + sOrderType + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("32", sBody, 0, 0);
		SendData(bSend, tl,autoFresh);
	}



	/**
	 * 买卖
	 * @param nExchangePlaceCode 交易所代码
	 * @param sStkHolderCode 股东代码
	 * @param sPass 客户密码
	 * @param sCode 股票代码
	 * @param sSide 买卖方向
	 * @param sOrderQty 委托数量
	 * @param sOrderPrice 委托价格
	 * @param sTradeType
	 * @param tl
	 */
	public void AskBuySal(int nExchangePlaceCode, String sStkHolderCode, String sPass,
			String sCode, String sSide, String sOrderQty, String sOrderPrice,
			String sTradeType, String sSeatSN,String sAppointSN,String delistingChannel, TradeOperCallBackListener tl) {
		// Buy or sell order, code 01, eleven fields. The seat, appointment and delisting-channel
		// fields are always sent, even when blank.
		curRequest = ASK_BUYSAL;
		String sBody = nExchangePlaceCode + "\0" + sStkHolderCode + "\0" + sPass
				+ "\0" + sCode + "\0" + sSide + "\0" + sOrderQty + "\0"
				+ sOrderPrice + "\0" + sTradeType + "\0" + sSeatSN + "\0"+ sAppointSN + "\0"+ delistingChannel + "\0" + (char) 0x01;

		byte[] bSend = GetSendData("01", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 签约银行
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 */
	public void AskBank(int nExchangePlaceCode, String sUser, String sPass,TradeOperCallBackListener tl) {
		// Linked bank query, code 12; the body ends with two blank fields.
		curRequest = ASK_BANK;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0" + "\0" + "\0"+ (char) 0x01;

		byte[] bSend = GetSendData("12", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 银证转帐
	 * @param nExchangePlaceCode 交易所代码 
	 * @param sAccountNo 客户名称
	 * @param sPass 客户密码 资金密码
	 * @param sBankNo 银行ID
	 * @param sBankAccount 银行账号
	 * @param nTransformType 转账类型
	 * @param sBankPasswd 银行密码
	 * @param sOccurBalance 转账证券数量
	 * @param nCurrencyType 币种
	 */
	public void AskBank2Bank(int nExchangePlaceCode, String sAccountNo,
			String sPass, String sBankNo, String sBankAccount,
			int nTransformType, String sBankPasswd, String sOccurBalance,
			int nCurrencyType,TradeOperCallBackListener tl) {
		// Bank-securities transfer, code 13. Transfer and currency types are sent as decimal text,
		// followed by one blank field.
		curRequest = ASK_BANK2BANK;
		String sBody = nExchangePlaceCode + "\0" + sAccountNo + "\0" + sPass
				+ "\0" + sBankNo + "\0" + sBankAccount + "\0"
				+ nTransformType + "\0" + sBankPasswd + "\0" + sOccurBalance
				+ "\0" + nCurrencyType + "\0"+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("13", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 银证转帐流水查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sBankNo 银行ID
	 * @param sBankAccount 银行账号
	 * @param sMoneyType
	 * @param sStartTime 开始时间
	 * @param sEndTime 结束时间
	 * @param nCurPage 当前页
	 * @param nPageSize 页面大小
	 */
	public void AskBankFlowing(int nExchangePlaceCode, String sUser,
			String sPass, String sBankNo, String sBankAccount,
			String sMoneyType, String sStartTime, String sEndTime,
			int nCurPage, int nPageSize, TradeOperCallBackListener tl) {
		// Bank transfer flow, code 33, paged by nCurPage and nPageSize, filtered by bank, account,
		// currency and time range.
		curRequest = ASK_BANKFLOWING;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sBankNo + "\0" + sBankAccount + "\0" + sMoneyType + "\0"
				+ sStartTime + "\0" + sEndTime + "\0"+ (char) 0x01;
		byte[] bSend = GetSendData("33", sBody, nCurPage, nPageSize);
		SendData(bSend, tl);
	}
	/**
	 * 是否允许下单
	 */
	public void AskOrderAllow(int nExchangePlaceCode, String sUser,
			String sPass, TradeOperCallBackListener tl) {
		// Order permission check, code 38; the body holds only the credentials.
		curRequest = ASK_ORDERALLOW;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ (char) 0x01;

		byte[] bSend = GetSendData("38", sBody, 0, 0);
		SendData(bSend, tl);
	}
	/**
	 * 获取基金公司.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param nType 业务类型
	 */
	public void AskFundCompanyRequest(int nExchangePlaceCode, String sUser,
			String sPass, int nType,int pageIndex, int nPageSize,TradeOperCallBackListener tl) {
		// Fund companies, code 41, paged by pageIndex; nType is the only field after the
		// credentials.
		curRequest = ASK_FUNDCOMPANYREQUEST;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ nType+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("41", sBody, pageIndex, nPageSize);
		SendData(bSend, tl);
	}
	/**
	 * 获取基金产品
	 * @param nExchangePlaceCode 交易所代码
	 * @param sFundCompanyID 基金公司
	 * @param nFundStae 基金状态
	 * @param outFundSrcID 渠道来源
	 * @param page 当前页
	 * @param nPageSize 页面大小
	 */
	public void AskFundProductsRequest(int nExchangePlaceCode,String sUser, String sPass, String sFundCompanyID, String nFundStae, String outFundSrcID, int page, int nPageSize, TradeOperCallBackListener tl) {
		// Fund products, code 42, paged. Company, state and source channel follow the credentials.
		curRequest = ASK_FUNDPRODUCTSREQUEST;
		String sBody = nExchangePlaceCode + "\0"+sUser+"\0"+sPass+"\0" + sFundCompanyID + "\0" + nFundStae+ "\0"+ outFundSrcID + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("42", sBody, page, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 基金委托.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sSide 买卖方向
	 * @param sFundCompanyID 基金公司代码
	 * @param sFundID 基金code
	 * @param sDstFundID 目的基金code
	 * @param sOrderQty 委托数量
	 * @param sBigAmounType 大金额方式
	 * @param sIgnoreRisk 屏蔽风险
	 * @param sAgentOpenAccount 代开户
	 * @param IdNo 身份证
	 * @param tl 回调函数
	 */
	public void AskFundOrder(int nExchangePlaceCode, String sUser,
			String sPass, String sSide, String sFundCompanyID, String sFundID,
			String sDstFundID, String sOrderQty, String sBigAmounType,
			String sIgnoreRisk, String sAgentOpenAccount, String IdNo,TradeOperCallBackListener tl) {
		
		// Fund order, code 43, twelve fields, not paged.
		curRequest = ASK_FUNDORDER;

		// A null destination fund or amount type becomes an empty field instead of the text "null"
		// that concatenation would produce. The other arguments have no such guard.
		String sDstFundIDOrEmpty = (sDstFundID == null ? "" : sDstFundID);
		String sBigAmounTypeOrEmpty = (sBigAmounType == null ? ""
				: sBigAmounType);

		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sSide + "\0" + sFundCompanyID + "\0" + sFundID + "\0"
				+ sDstFundIDOrEmpty + "\0" + sOrderQty + "\0"
				+ sBigAmounTypeOrEmpty + "\0" + sIgnoreRisk + "\0" + sAgentOpenAccount + "\0"+ IdNo + "\0" + (char) 0x01;


		byte[] bSend = GetSendData("43", sBody, 0, 0);

		SendData(bSend, tl);
	}

	/**
	 * 基金委托撤单
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sFundCompanyID 基金公司代码
	 * @param sFundID 基金ID
	 * @param sOrderID 委托ID
	 */
	public void AskFundCancel(int nExchangePlaceCode, String sUser, String sPass,String sFundCompanyID, String sFundID, String sOrderID,TradeOperCallBackListener tl) {
		// Fund order cancel, code 44; identifies the order by company, fund and order id.
		curRequest = ASK_FUNDCANCEL;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sFundCompanyID + "\0" + sFundID + "\0" + sOrderID + "\0"
				+ (char) 0x01;

		byte[] bSend = GetSendData("44", sBody, 0, 0);
		SendData(bSend, tl);
	}
	
	/**
	 * 基金当日申请查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sFundCompanyID 基金公司代码
	 * @param sFundID 基金id
	 * @param curPage 当前页
	 * @param nPageSize 页面大小
	 * @param tl 回调函数
	 */
	public void AskFundRequest(int nExchangePlaceCode, String sUser,
			String sPass, String sFundCompanyID, String sFundID, int curPage,
			int nPageSize,TradeOperCallBackListener tl) {
		
		// Same-day fund requests, code 45, paged; a null company or fund id is sent as an empty
		// field.
		curRequest = ASK_FUNDREQUST;
		String sFundCompanyIDOrEmpty = (sFundCompanyID == null ? ""
				: sFundCompanyID);
		String sFundIDOrEmpty = (sFundID == null ? "" : sFundID);
		String sBody = nExchangePlaceCode+ "\0" + sUser + "\0" + sPass + "\0" + sFundCompanyIDOrEmpty+ "\0" + sFundIDOrEmpty + "\0"+ (char) 0x01;

		byte[] bSend = GetSendData("45", sBody, curPage, nPageSize);
		SendData(bSend, tl);

	}

	
	/**
	 * 基金委托查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param nCancelTag 是否过滤已经成交和已经撤单的委托
	 * @param sStartDate 开始时间 
	 * @param sEndDate 结束时间
	 * @param sFundCompanyID 基金公司id
	 * @param sFundID 基金id
	 * @param curPage 当前页
	 * @param nPageSize 页面大小
	 * @param tl
	 */
	public void AskFundOrderRequest(int nExchangePlaceCode, String sUser,
			String sPass, int nCancelTag, String sStartDate, String sEndDate,
			String sFundCompanyID, String sFundID, int curPage, int nPageSize,TradeOperCallBackListener tl) {
		// Fund order query, code 46, paged; null dates are sent as empty fields.
		curRequest = ASK_FUNDORDERREQUEST;

		String sStartDateOrEmpty = (sStartDate == null ? "" : sStartDate);
		String sEndDateOrEmpty = (sEndDate == null ? "" : sEndDate);

		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ nCancelTag + "\0" + sStartDateOrEmpty + "\0"
				+ sEndDateOrEmpty + "\0" + (char) 0x01;

		byte[] bSend = GetSendData("46", sBody, curPage, nPageSize);
		SendData(bSend, tl);

	}

	/**
	 * 基金成交查询.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sStartDate 开始时间 
	 * @param sEndDate 结束时间
	 * @param sFundCompanyID 基金公司id
	 * @param sFundID 基金id
	 * @param curPage 当前页
	 * @param nPageSize 页面大小
	 * @param tl
	 */
	public void AskFundStrikeRequest(int nExchangePlaceCode, String sUser,
			String sPass, String sStartDate, String sEndDate,
			String sFundCompanyID, String sFundID, int curPage, int nPageSize,TradeOperCallBackListener tl) {
		// Fund trade query, code 47, paged. Each of the four optional filters turns null into an
		// empty field.
		curRequest = ASK_FUNDSTRIKEREQUEST;

		String sStartDateOrEmpty = (sStartDate == null ? "" : sStartDate);
		String sEndDateOrEmpty = (sEndDate == null ? "" : sEndDate);
		String sFundCompanyIDOrEmpty = (sFundCompanyID == null ? ""
				: sFundCompanyID);
		String sFundIDOrEmpty = (sFundID == null ? "" : sFundID);

		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sStartDateOrEmpty + "\0" + sEndDateOrEmpty + "\0"
				+ sFundCompanyIDOrEmpty + "\0" + sFundIDOrEmpty + "\0"
				+ (char) 0x01;

		byte[] bSend = GetSendData("47", sBody, curPage, nPageSize);
		SendData(bSend, tl);

	}

	/**
	 * 基金查询分红方式
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sFundCompanyID
	 * @param sFundID
	 * @param nDividenMethod
	 */
	public void AskFundDividenMethod(int nExchangePlaceCode, String sUser,
			String sPass, String sFundCompanyID, String sFundID,
			int nDividenMethod,TradeOperCallBackListener tl) {
		// Dividend method, code 48; nDividenMethod is sent as decimal text.
		curRequest = ASK_FUNDDIVIDENMETHOD;

		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sFundCompanyID + "\0" + sFundID + "\0" + nDividenMethod
				+ "\0" + (char) 0x01;

		byte[] bSend = GetSendData("48", sBody, 0, 0);
		SendData(bSend, tl);

	}

	/**
	 * 基金开户查询
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param createTag
	 * @param curPage
	 * @param nPageSize
	 * @param tl
	 */
	public void AskFundAccountRequest(int nExchangePlaceCode, String sUser, String sPass,
			String createTag, int curPage, int nPageSize,TradeOperCallBackListener tl) {
		// Fund account opening query, code 55, paged.
		curRequest = ASK_FUNDACCOUNTREQUEST;

		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ createTag + "\0" + (char) 0x01;

		byte[] bSend = GetSendData("55", sBody, curPage, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 基金账户查询.
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 */
	public void AskFundsAccount(int nExchangePlaceCode, String sUser, String sPass,TradeOperCallBackListener tl) {
		// Fund accounts, code 49; the body holds only the credentials.
		curRequest = ASK_FUNDSACCOUNT;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("49", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 基金转托管.
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sOutFundID
	 * @param sInFundID
	 * @param sOutPassword
	 * @param sInPassword
	 * @param sCurrencyType
	 * @param sOccurBalance
	 * @param tl
	 */
	public void AskFundToFund(int nExchangePlaceCode, String sUser,
			String sPass, String sOutFundID, String sInFundID,
			String sOutPassword, String sInPassword, String sCurrencyType,String sOccurBalance,TradeOperCallBackListener tl) {
		// Fund transfer, code 50. The out and in ids come first, then the out and in passwords,
		// then currency and amount.
		curRequest = ASK_FUNDTOFUND;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sOutFundID + "\0" + sInFundID + "\0" + sOutPassword + "\0"
				+ sInPassword + "\0" 
				+ sCurrencyType + "\0"
				+ sOccurBalance + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("50", sBody, 0, 0);
		SendData(bSend, tl);

	}

	/**
	 * 基金账户归集
	 * @param nExchangePlaceCode
	 * @param sUser
	 * @param sPass
	 * @param sOccurBalance
	 * @param sCurrencyType
	 * @param OutFundIDList
	 * @param sOutPassword
	 * @param tl
	 */
	public void AskFundsCentralize(int nExchangePlaceCode, String sUser,
			String sPass, String sOccurBalance, String sCurrencyType, String OutFundIDList, String sOutPassword, TradeOperCallBackListener tl) {
		// Fund collection, code 51. OutFundIDList is sent as one field, so it must not contain
		// NUL, which would split it into extra fields.
		curRequest = ASK_FUNDCENTRALIZATION;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ sOccurBalance + "\0" 
				+ sCurrencyType + "\0"
				+ OutFundIDList + "\0" + sOutPassword + "\0"+ (char) 0x01;
		byte[] bSend = GetSendData("51", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 新股认购代码查询
	 */
	public void AskPurposeQuoteRequest(int nExchangePlaceCode, String sUser,
			String sPass, int page, int nPageSize, TradeOperCallBackListener tl) {
		// New issue subscription codes, code 18, paged; the body has one blank field.
		curRequest = ASK_PURPOSE_QUOTE_REQUEST;
		String sBody = nExchangePlaceCode + "\0"+ sUser + "\0" + sPass + "\0"+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("18", sBody, page, nPageSize);
		SendData(bSend, tl);

	}

	/**
	 * 信用交易开通查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param loginType 登陆类型
	 * @param sAuthCode 验证码
	 * @param tl 业务的回调函数
	 */
	public void AskCreditAccountMethod(int nExchangePlaceCode, String sUser,
			String sPass, String loginType, String sAuthCode, TradeOperCallBackListener tl) {
		// Margin account check, code 67, with the same five-field layout as the short login.
		curRequest = ASK_MARGINACCOUNT;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"
				+ loginType + "\0" + sAuthCode + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("67", sBody, 0, 0);
		SendData(bSend, tl);
	}

	public void AskMarginOrder(int nExchangePlaceCode,
			String sStkHolderCode, String sPass, String sCode, String sSide,
			String sOrderQty, String sOrderPrice, String sTradeType,
			String sContractNo, String sCurrencyType,TradeOperCallBackListener tl) {
		// Margin order, code 61. It goes to the margin address only if PackType is "M" at send
		// time.
		curRequest = ASK_MARGINORDER;
		String sBody = nExchangePlaceCode + "\0" + sStkHolderCode + "\0"
				+ sPass + "\0" + sCode + "\0" + sSide + "\0" + sOrderQty
				+ "\0" + sOrderPrice + "\0" + sTradeType + "\0" + sContractNo
				+ "\0" + sCurrencyType + "\0"+ (char) 0x01;

		byte[] bSend = GetSendData("61", sBody, 0, 0);
		SendData(bSend, tl);

	}

	/**
	 * 信用交易撤单
	 * @param nExchangePlaceCode 交易所代码
	 * @param sStkHolderCode
	 * @param sPass
	 * @param sOrderID 定单ID
	 * @param tl
	 */
	public void AskMarginCancel(int nExchangePlaceCode, String sStkHolderCode, String sPass,
			String sOrderID,TradeOperCallBackListener tl) {
		// Margin cancel, code 62; the order is identified by sOrderID.
		curRequest = ASK_MARGINCANCEL;
		String sBody = nExchangePlaceCode + "\0" + sStkHolderCode + "\0" + sPass + "\0"
				+ sOrderID + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("62", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 信用交易合同查询
	 * @param sOrderType
	 * @param contractType
	 * @param sStartDate
	 * @param sEndDate
	 * @param pageCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskMarginContractRequest(String sUser, String sPass,
			String sOrderType, String contractType, String sStartDate, String sEndDate, int pageCount,
			int nPageSize,TradeOperCallBackListener tl) {
		// Margin contract query, code 63, paged by pageCount. The first field is the fixed "6"
		// where other bodies carry the exchange place code.
		curRequest = ASK_MARGINCONTRACTREQUEST;
		
		String sBody= "6" + "\0" + sUser + "\0" + sPass + "\0"+ sOrderType + "\0"
							+ contractType + "\0" + sStartDate+ "\0" + sEndDate + "\0" + (char) 0x01;

		byte[] bSend = GetSendData("63", sBody, pageCount, nPageSize);

		SendData(bSend, tl);
	}

	/**
	 * 融资余额查询.
	 */
	public void AskMarginCapital(String sUser, String sPass,TradeOperCallBackListener tl) {
		// Margin balance, code 64, not paged.
		curRequest = ASK_MARGINCAPITAL;
		// The currency type field is always blank for this request.
		String sCurrencyType = "";
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + sCurrencyType + "\0"+ (char) 0x01;
		byte[] bSend = GetSendData("64", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 信用交易查询.
	 * @param sUser
	 * @param sPass
	 * @param sStartDate
	 * @param sEndDate
	 * @param nType
	 * @param nRecCount
	 * @param nPageSize
	 * @param tl
	 */
	public void AskMarginOrderRequest(String sUser, String sPass,String sStartDate, String sEndDate, int nType, int nRecCount,int nPageSize,TradeOperCallBackListener tl) {
		// Margin order query, code 65, paged. A blank field precedes the dates, and nType is last.
		curRequest = ASK_MARGINORDERREQUEST;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + ""
				+ "\0" + sStartDate + "\0" + sEndDate+ "\0" + nType + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("65", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 信用交易可撤单查询
	 * @param sUser
	 * @param sPass
	 * @param nRecCount
	 * @param nPageSize
	 */
	public void AskCancelOrderRequest(String sUser, String sPass,  int nRecCount, int nPageSize,TradeOperCallBackListener tl) {
		// Sends code 65 like AskMarginOrderRequest, with blank dates and type 1. It records
		// ASK_MARGINCANCELORDERREQUEST instead, so the two replies differ only by request type.
		curRequest = ASK_MARGINCANCELORDERREQUEST;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + ""
				+ "\0" + "" + "\0" + "" + "\0" +1 + "\0"
				+ (char) 0x01;
		byte[] bSend = GetSendData("65", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 信用交易成交查询.
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param nRecCount
	 * @param nPageSize
	 * @param sStartDate
	 * @param sEndDate
	 * @param tl
	 */
	public void AskMarginStrikeRequest(String sUser, String sPass,
			String sStartDate, String sEndDate, int nRecCount, int nPageSize,TradeOperCallBackListener tl) {
		// Margin trade query, code 66, paged; blank fields sit before and after the dates.
		curRequest = ASK_MARGINSTRIKEREQUEST;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + ""
				+ "\0" + sStartDate + "\0" + sEndDate + "\0" + ""
				+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("66", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 融资标的证券查询
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param nRecCount
	 * @param nPageSize
	 * @param nType
	 * @param tl
	 */
	public void AskMarginUnderlyingStock(String sUser, String sPass,
			int nRecCount, int nPageSize, String nType,TradeOperCallBackListener tl) {
		// Margin target securities, code 68, paged; nType is a String and is sent as given.
		curRequest = ASK_MARGINUNDERLYINGSTOCK;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + nType +"\0"+ (char) 0x01;
		byte[] bSend = GetSendData("68", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 担保证券查询.
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param nRecCount
	 * @param nPageSize
	 * @param stockCode 股票代码
	 * @param tl
	 */
	public void AskMarginCollateralStock(String sUser, String sPass,
			int nRecCount, int nPageSize, String stockCode,TradeOperCallBackListener tl) {
		// Collateral securities, code 69, paged and filtered by stockCode.
		curRequest = ASK_MARGINCOLLCTERALSTOCK;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + stockCode+"\0"+ (char) 0x01;
		byte[] bSend = GetSendData("69", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	/**
	 * 信用交易现金还款.
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param sContractNo 合同编号
	 * @param tl
	 */
	public void AskMarginPayment(String sUser, String sPass,
			String sContractNo, TradeOperCallBackListener tl) {
		// Cash repayment, code 70, for the contract given in sContractNo.
		curRequest = ASK_MARGINPAYMENT;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + sContractNo
				+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("70", sBody, 0, 0);
		SendData(bSend, tl);
	}

	/**
	 * 信用股东账户查询
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param stockCode 股票代码
	 * @param queryType
	 * @param nRecCount
	 * @param nPageSize
	 */
	public void AskMarginStockRequest(String sUser, String sPass,
			String stockCode, String queryType, int nRecCount, int nPageSize,TradeOperCallBackListener tl) {
		// Margin shareholder accounts, code 71, paged; the stock code comes before the query type.
		curRequest = ASK_MARGINSTOCKREQUEST;
		String sBody = "6" + "\0" + sUser + "\0" + sPass + "\0" + stockCode
				+ "\0" + queryType+ "\0" + (char) 0x01;
		byte[] bSend = GetSendData("71", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}

	public void askMaginStock(String userName,
			String password,int currentPage,int pageSize,TradeOperCallBackListener tl) {
		// Margin stock query, code 72, paged by currentPage and pageSize; the body holds only the
		// fixed "6" and the credentials.
		curRequest = ASK_MARGIN_QUERY_STOCK;
		String sBody = "6" + "\0" + userName + "\0" + password +  "\0" + (char) 0x01;
		byte[] bSend = GetSendData("72", sBody, currentPage, pageSize);
		SendData(bSend, tl);
	}
	/**
	 * 摘牌股份查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称 股东代码
	 * @param sPass 客户密码 资金密码
	 * @param sMarket
	 * @param sStockType
	 * @param sStockCode 股票代码
	 * @param sStockStatus 状态
	 * @param queryType
	 * @param tl
	 */
	public void askDelistingStock(int nExchangePlaceCode, String sUser,String sPass, String sMarket, String sStockType, String sStockCode, String sStockStatus,String queryType, TradeOperCallBackListener tl) {
		// Delisted shares, code 23, eight fields, not paged.
		curRequest = ASK_DELISTINGSTOCKREQUEST;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0"+ sMarket + "\0"+ sStockType + "\0" + sStockCode + "\0"+ sStockStatus + "\0" +queryType + "\0"+ (char) 0x01;
		byte[] bSend = GetSendData("23", sBody, 0, 0);
		SendData(bSend, tl);
	}
	/**
	 * 预约委托 撤消预约委托
	 * @param nExchangePlaceCode 交易所代码 
	 * @param sUser
	 * @param sPass
	 * @param operationType
	 * @param fundCode
	 * @param reserveDate
	 * @param capital
	 * @param tl
	 */
	public void askReserveOrder(int nExchangePlaceCode, String sUser, String sPass, String operationType, String fundCode, String reserveDate,String capital, TradeOperCallBackListener tl) {
		// Reservation order, code 24; operationType leads the fund, date and capital fields.
		curRequest = ASK_RESERVEORDER;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0"+ sPass + "\0" + operationType + "\0"+ fundCode + "\0" + reserveDate + "\0" + capital+"\0" + (char) 0x01;
		byte[] bSend = GetSendData("24", sBody, 0, 0);
		SendData(bSend, tl);	
	}
	/**
	 * 预约委托查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param tl 请求回调函数
	 */
	public void askReserveQuery(int nExchangePlaceCode, String sUser, String sPass, TradeOperCallBackListener tl) {
		// Reservation query, code 25; the body holds only the credentials.
		curRequest = ASK_RESERVEQUERY;
		String sBody = nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0" + (char) 0x01;
		byte[] bSend = GetSendData("25", sBody, 0, 0);
		SendData(bSend, tl);
	}
	/**
	 * 预约委托日期查询
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser 客户名称
	 * @param sPass 客户密码
	 * @param FundCode 基金代码
	 * @param nRecCount
	 * @param nPageSize 页面大小
	 * @param tl
	 */
	public void askReserveDateQuery(int nExchangePlaceCode, String sUser, String sPass,String FundCode, int nRecCount, int nPageSize, TradeOperCallBackListener tl) {
		// Reservation dates for one fund, code 26, paged.
		curRequest = ASK_RESERVEDATEQUERY;
		String sBody=nExchangePlaceCode + "\0" + sUser + "\0" + sPass + "\0" + FundCode+ "\0" +(char) 0x01;
		byte[] bSend = GetSendData("26", sBody, nRecCount, nPageSize);
		SendData(bSend, tl);
	}
	
	/**
	 * 银证转账签约
	 * @param nExchangePlaceCode 交易所代码
	 * @param sUser
	 * @param sPass
	 * @param category 帐号类型
	 * @param subCategory
	 * @param traceInfo
	 * @param tl
	 */
	public void askSignContact(int nExchangePlaceCode, String sUser, String sPass, String category, String subCategory, String traceInfo, TradeOperCallBackListener tl) {
		// Bank contract signing uses code s1, the only transaction code here that isn't two
		// digits. It records ASK_RESERVEORDER as its request type.
		curRequest = ASK_RESERVEORDER;
		String sBody = nExchangePlaceCode + "\0" + sUser+ "\0" + sPass + "\0"+ category + "\0"+ subCategory + "\0"+ traceInfo + "\0"+ (char) 0x01;
		byte[] bSend = GetSendData("s1", sBody, 0, 0);
		SendData(bSend, tl);
	}
	

	
	public void setPackType(String aType) {
		// Sets the routing flag on the shared header. It stays in effect for every later SendData
		// call until changed again.
		tradeHead.PackType = aType;
	}
	
	public String getPackType() {
		// Returns the routing flag currently held by the shared header.
		return tradeHead.PackType;
	}

}
