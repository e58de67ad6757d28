/*
 * Decodes a stock-selection result: the column field numbers, then the rows, each a StockInfo.
 */
package dataStructure;

import util.BytesTools;

/**
 * 选股结果: 列数short | 每列指标号short(0为空列) | 行数short | 每行StockInfo
 */
public class StockSlecData {
	public short[] fieldIndexes = new short[0];
	public StockInfo[] stockInfos = new StockInfo[0];

	public void unpack(byte[] data, int start, Object object) {
		int pos = start;
		short[] fields = new short[BytesTools.bytesToShort(data, pos)];
		pos += 2;
		for (int i = 0; i < fields.length; i++, pos += 2)
			fields[i] = BytesTools.bytesToShort(data, pos);
		// The row count follows straight after the last field number.
		StockInfo[] rows = new StockInfo[BytesTools.bytesToShort(data, pos)];
		pos += 2;
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new StockInfo();
			pos = rows[i].unpack(data, pos);
		}
		// Both arrays are replaced only after the whole body parses.
		fieldIndexes = fields;
		stockInfos = rows;
	}
}
