/*
 * Carries one quote request: the interface to call back, its request number, the packet bytes and
 * whether it auto-refreshes.
 */
package talriria;

import app.baseclass.QuoteDataInterface;

/**
 * 行情请求指令:回调界面,请求号,请求包,是否自动刷新
 */
public class OrderObject {
	public QuoteDataInterface quoteDataInterface;
	public short orderID;
	public byte[] packge;
	public boolean isAutoReflesh;

	public OrderObject(QuoteDataInterface quoteDataInterface, short orderID, byte[] packge) {
		// The three-argument form always asks for auto-refresh.
		this(quoteDataInterface, orderID, packge, true);
	}

	public OrderObject(QuoteDataInterface quoteDataInterface, short orderID, byte[] packge, boolean isAutoReflesh) {
		this.quoteDataInterface = quoteDataInterface;
		this.orderID = orderID;
		this.packge = packge;
		this.isAutoReflesh = isAutoReflesh;
	}
}
