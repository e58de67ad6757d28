/*
 * Decodes a stock-selection directory into three parallel arrays that share one index per item.
 */
package dataStructure;

import util.BytesTools;

/**
 * 选股目录: 项数short | 每项{ID short, 是否子目录1(1目录,0选股模型), 名称(长度short + UTF-8)}
 */
public class DataSelDirData {
	public short[] ids = new short[0];
	public String[] names = new String[0];
	public boolean[] isDir = new boolean[0];

	public void unpack(byte[] data, int start, Object object) {
		int n = BytesTools.bytesToShort(data, start);
		int pos = start + 2;
		short[] id = new short[n];
		String[] name = new String[n];
		boolean[] dir = new boolean[n];
		for (int i = 0; i < n; i++) {
			id[i] = BytesTools.bytesToShort(data, pos);
			dir[i] = data[pos + 2] == 1;
			name[i] = CodeInfo.readText(data, pos + 3);
			// Each item is 2 bytes of ID, 1 flag byte, a 2-byte length and the name, hence 5 plus
			// the name length.
			pos += 5 + BytesTools.bytesToShort(data, pos + 3);
		}
		// Fields are replaced only after the whole body parses, so a truncated body leaves the
		// previous directory.
		ids = id;
		names = name;
		isDir = dir;
	}
}
