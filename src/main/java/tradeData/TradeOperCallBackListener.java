/*
 * Callbacks for one trade request: a parsed reply with its header, a timeout, or cancellation.
 */
package tradeData;

/**
 * 交易请求的回调:应答、超时、取消
 */
public interface TradeOperCallBackListener {
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase);

	public void timeOut();

	public void cancel();
}
