/*
 * Parses one quote row: the code block, then (field number, value) pairs that setField routes into
 * members. Fields absent from a row keep their previous values, so callers wanting a clean row
 * unpack into a new instance. Depth fields go through setLevel into the ten-level arrays.
 */
package dataStructure;

import util.BytesTools;

/**
 * 一行行情数据。价格类字段为实际值*10000,百分比类为%*100。
 * 应答中的一行: 代码块(见CodeInfo) | 字段数short | 每字段{指标号short, 值long}
 * 指标号: 2日期 3时间 4昨收 5今开 6最高 7最低 8当前价 9成交量 10现手 11成交额
 * 12-16买一..买五价 17-21买一..买五量 22-26卖一..卖五价 27-31卖一..卖五量 32外盘 33量比 34涨跌幅 35涨跌额
 * 36 5分钟涨跌幅 37换手率 38委比 39委差 40市盈率 41振幅 42均价 43 5日均量
 * 400-404买六..买十价 405-409买六..买十量 410-414卖六..卖十价 415-419卖六..卖十量
 * 1015板块ID 2000-2043选股指标
 */
public class StockInfo {
	public CodeInfo m_codeInfo = new CodeInfo();
	public int m_nDate, m_nTime;
	public int m_nPreCls, m_nOpen, m_nHigh, m_nLow, m_nCur, m_nAvgPrice;
	public long m_lVolume, m_lCurVol, m_lAmount, m_lOutVol;
	public int m_nVolRate, m_nDifferRange, m_nDifference, m_n5MDifferRange, m_nSwap, m_nWeibi, m_nWeicha,
			m_nPriceExecute, m_nAmplitude;
	public long m_l5DaysAvgVolume;
	public int m_nWeekEndPre, m_nWeekUpDown, m_nWeekOpen, m_nWeekChange, m_nWeekUpDay, m_nWeekDownDay,
			m_nWeekDownNum, m_nWeekDownFuDu, m_nFocus, m_nFiveDaysUpDown, m_nTenDaysUpDown, m_nDataSelPrePrice;
	public long m_lBlackIndexBoardid;
	/** 十档买卖盘,下标0为买一/卖一 */
	public int[] m_nBuyPrice = new int[10], m_nSellPrice = new int[10];
	public long[] m_lBuyVol = new long[10], m_lSellVol = new long[10];

	/** 从pos解出一行,返回其后的位置 */
	public int unpack(byte[] data, int pos) {
		pos = m_codeInfo.unpack(data, pos);
		int n = BytesTools.bytesToShort(data, pos);
		pos += 2;
		for (int i = 0; i < n; i++) {
			setField(BytesTools.bytesToShort(data, pos), BytesTools.bytesToLong(data, pos + 2));
			// Each pair is 10 bytes: a 2-byte field number and an 8-byte value.
			pos += 10;
		}
		return pos;
	}

	private void setField(int index, long v) {
		// Every value arrives as a long; int fields keep its low 32 bits.
		int i = (int) v;
		// 12-31 form four groups of five: (index-12)/5 is the group and %5 the level; e.g. 23
		// gives group 2, level 1, the second sell price.
		if (index >= 12 && index <= 31) {
			setLevel((index - 12) / 5, (index - 12) % 5, v);
			return;
		} else if (index >= 400 && index <= 419) {
			// 400-419 use the same grouping shifted to levels 5-9; e.g. 407 gives group 1, level
			// 7, the eighth buy volume.
			setLevel((index - 400) / 5, (index - 400) % 5 + 5, v);
			return;
		}
		// Field numbers not listed are ignored.
		switch (index) {
		case 2: m_nDate = i; break;
		case 3: m_nTime = i; break;
		case 4: m_nPreCls = i; break;
		case 5: m_nOpen = i; break;
		case 6: m_nHigh = i; break;
		case 7: m_nLow = i; break;
		case 8: m_nCur = i; break;
		case 9: m_lVolume = v; break;
		case 10: m_lCurVol = v; break;
		case 11: m_lAmount = v; break;
		case 32: m_lOutVol = v; break;
		case 33: m_nVolRate = i; break;
		case 34: m_nDifferRange = i; break;
		case 35: m_nDifference = i; break;
		case 36: m_n5MDifferRange = i; break;
		case 37: m_nSwap = i; break;
		case 38: m_nWeibi = i; break;
		case 39: m_nWeicha = i; break;
		case 40: m_nPriceExecute = i; break;
		case 41: m_nAmplitude = i; break;
		case 42: m_nAvgPrice = i; break;
		case 43: m_l5DaysAvgVolume = v; break;
		case 1015: m_lBlackIndexBoardid = v; break;
		case 2000: m_nWeekEndPre = i; break;
		case 2001: m_nWeekUpDown = i; break;
		case 2002: m_nWeekOpen = i; break;
		case 2003: m_nWeekChange = i; break;
		case 2010: m_nWeekUpDay = i; break;
		case 2011: m_nWeekDownDay = i; break;
		case 2020: m_nWeekDownNum = i; break;
		case 2021: m_nWeekDownFuDu = i; break;
		case 2031: m_nFocus = i; break;
		case 2041: m_nFiveDaysUpDown = i; break;
		case 2042: m_nTenDaysUpDown = i; break;
		case 2043: m_nDataSelPrePrice = i; break;
		}
	}

	// group: 0买价 1买量 2卖价 3卖量
	private void setLevel(int group, int level, long v) {
		// Group 3 and any other value go to sell volume; the callers only pass 0 to 3.
		if (group == 0)
			m_nBuyPrice[level] = (int) v;
		else if (group == 1)
			m_lBuyVol[level] = v;
		else if (group == 2)
			m_nSellPrice[level] = (int) v;
		else
			m_lSellVol[level] = v;
	}
}
