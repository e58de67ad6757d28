/*
 * Holds one market's two trading sessions as HHMM times plus a midpoint mark, and derives from
 * them, once in the constructor, how many minute points a trading day has.
 */
package app;

import util.Util;

/**
 * 市场交易时间(HHMM)
 */
public class MarketTime {
	public int marketId;
	public int firstOpen, firstClose, midScale, secondOpen, secondClose;
	public int maxMinCount;//一天的分时点数

	public MarketTime(int marketId, int firstOpen, int firstClose, int midScale, int secondOpen, int secondClose) {
		this.marketId = marketId;
		this.firstOpen = firstOpen;
		this.firstClose = firstClose;
		this.midScale = midScale;
		this.secondOpen = secondOpen;
		this.secondClose = secondClose;
		// The +2 adds one point to each session's span, so both its open and its close minute are
		// counted.
		maxMinCount = Util.calcTimeDiffer(firstOpen, firstClose) + Util.calcTimeDiffer(secondOpen, secondClose) + 2;
	}
}
