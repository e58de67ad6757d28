/*
 * Parses into a fresh StockInfo before swapping it in, so fields missing from a new quote never
 * carry over from the old one.
 */
package dataStructure;

/**
 * 单个证券的报价(含十档买卖盘): 一行StockInfo
 */
public class PriceData {
	public StockInfo stockInfo = new StockInfo();

	public void unpack(byte[] data, int start, Object object) {
		StockInfo s = new StockInfo();
		s.unpack(data, start);
		stockInfo = s;
	}
}
