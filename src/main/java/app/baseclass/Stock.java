/*
 * Plain holder for one code-table entry: code, name, pinyin, market and type, filled through
 * setters after the no-argument constructor.
 */
package app.baseclass;

/**
 * 股票信息(代码表中的一条记录)
 */
public class Stock {
	private String stockCode;
	private String stockName;
	private String stockPinyin;
	/**
	 * Market and type are single signed bytes, as read from the code table.
	 */
	private byte marketID;
	private byte stockType;

	public Stock() {
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public byte getMarketID() {
		return marketID;
	}

	public void setMarketID(byte marketID) {
		this.marketID = marketID;
	}

	public byte getStockType() {
		return stockType;
	}

	public void setStockType(byte stockType) {
		this.stockType = stockType;
	}

	public void setStockPinyin(String stockPinyin) {
		this.stockPinyin = stockPinyin;
	}
}
