/*
 * Wraps an OptionPriceData and passes parsing to it, exposing the rows only as a plain Object
 * through getPoints.
 */
package dataStructure;

/**
 * 大盘监控: 所请求市场的指数行情,格式同OptionPriceData
 */
public class MonitorData {
	private OptionPriceData data = new OptionPriceData();

	public void unpack(byte[] data, int start, Object object) {
		this.data.unpack(data, start, object);
	}

	/** 各指数的StockInfo[] */
	public Object getPoints() {
		return data.m_Price;
	}
}
