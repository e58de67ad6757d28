/*
 * Builds binary request packets for a quote server, one builder per request, each returned as a
 * complete frame. Every builder first stores its request type and min pack type in static DefHash
 * fields, then calls packHead, which copies those fields and the static language into a nine-byte
 * header. The request's fields follow in big-endian DataOutputStream order. Finally
 * DefHash.m_nPackType is put ahead of the bytes, and a four-byte length counting everything after
 * that pack type byte is put in front. Because header values pass through shared statics, each
 * builder must set them before packHead runs.
 */
package talriria;

import dataStructure.DefHash;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.BytesTools;
import util.StringTools;

public class QuoteData {
	

	// Pads the stock code with zero bytes, or truncates it, to exactly 6 bytes.
	protected byte[] checkStock(String code) {
		byte[] sCode = StringTools.stringToBytes(code);
		// p counts the zero bytes still needed: a 3-byte code such as "600" gives p = 3 and gets
		// three zeros, a 6-byte code gives p = 0 and is returned as is, and a 7-byte code gives p
		// = -1 and falls through to the cut.
		int p = 6 - sCode.length;
		if (p >= 0) {
			for (int i = 0; i < p; i++) {
				sCode = BytesTools.appendByte(sCode, (byte) 0);
			}
			return sCode;
		}
		// Only the first six bytes survive, so two codes that share them produce the same field.
		sCode = BytesTools.subBytes(sCode, 0, 6);
		return sCode;
	}
	

	protected byte[] createCodrlist(byte[] version, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		// packHead reads these statics, so they must be assigned first; a later builder overwrites
		// them before its own packHead call.
		DefHash.m_nRequestType = 1;
		DefHash.m_nMinPackType = 1;
		// noPush true writes 0 into the header's push flag.
		outStream.write(packHead(orderID, true));

		// A null version is sent as a zero length with nothing after it; otherwise a two-byte
		// length precedes the version bytes.
		if (version == null) {
			outStream.writeShort(0);
		} else {
			outStream.writeShort(version.length);
			outStream.write(version);
		}

		byte[] b = baos.toByteArray();
		// The pack type byte goes ahead of the header and body, then a four-byte length counting
		// all bytes after that pack type byte, hence b.length - 1; UnPackHead reads the same order
		// back.
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createMonitor(byte[] marketIDs, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 2;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, true));
		// Market ids go out as a two-byte count followed by one byte per id.
		outStream.writeShort(marketIDs.length);
		outStream.write(marketIDs);
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	/**
	 * Only this builder is synchronized, so two createMin calls on the same instance cannot
	 * interleave their writes to the DefHash statics and their packHead reads; the caller's
	 * packType becomes the min pack type.
	 */
	protected synchronized byte[] createMin(String code, byte market, short lastIndex,
			byte[] fiedIndes, short orderID,byte packType) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 36;
		DefHash.m_nMinPackType = packType;
		// noPush false sets the push flag to 1.
		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeShort(lastIndex);

		// The field count is written as one byte, so it carries 0 to 255; each field index then
		// takes one byte.
		outStream.writeByte(fiedIndes.length);
		for (int i = 0; i < fiedIndes.length; i++) {
			outStream.writeByte(fiedIndes[i]);
		}
		byte[] b = baos.toByteArray();

		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		b = BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);

		return b;
	}

	protected byte[] createHistoryMin(String code, byte market, int start,
			short len, byte[] fieldIndex, short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 39;
		DefHash.m_nMinPackType = 1;

		// This request goes out with push flag 0, like createCodrlist and createMonitor.
		outStream.write(packHead(orderID, true));
		outStream.write(checkStock(code));
		outStream.writeByte(market);
		outStream.writeInt(start);
		// len is a short but is written with writeInt, taking four bytes like start.
		outStream.writeInt(len);
		outStream.writeByte(fieldIndex.length);

		for (int i = 0; i < fieldIndex.length; i++) {
			outStream.writeByte(fieldIndex[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createSinglePrice(String code, byte market,
			short[] fiedIndes, short orderID, byte packType) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 33;
		DefHash.m_nMinPackType = packType;

		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));
		outStream.writeByte(market);

		// Here the count and each field index are two-byte shorts, not single bytes as in
		// createMin.
		outStream.writeShort(fiedIndes.length);
		for (int i = 0; i < fiedIndes.length; i++) {
			outStream.writeShort(fiedIndes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createOptionPrice(short conut, byte[] sm,
			short[] fieldIndex, short orderID, byte packType) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		DefHash.m_nRequestType = 32;

		DefHash.m_nMinPackType = packType;
		outStream.write(packHead(orderID, false));
		// conut is the only count sent; the bytes of sm follow with no length of their own.
		outStream.writeShort(conut);
		outStream.write(sm);

		outStream.writeShort(fieldIndex.length);
		for (int i = 0; i < fieldIndex.length; i++) {
			outStream.writeShort(fieldIndex[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createDetail(boolean isLevel2, String code, byte market,
			int lastIndex, short length, short orderID,boolean nopush)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		// Level-2 detail uses request type 80, otherwise 38; the body written below is identical
		// for both.
		if (isLevel2) {
			DefHash.m_nRequestType = 80;
		} else {
			DefHash.m_nRequestType = 38;
		}

		DefHash.m_nMinPackType = 1;
		// nopush passes through unchanged, so the caller picks push flag 0 (true) or 1 (false).
		outStream.write(packHead(orderID, nopush));
		outStream.write(checkStock(code));

		outStream.writeByte(market);
		outStream.writeInt(lastIndex);
		outStream.writeShort(length);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createL2LastNTranc(String code, byte market,
			int lastTradeIndex, short size, short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 81;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));

		outStream.writeByte(market);
		outStream.writeInt(lastTradeIndex);
		outStream.writeShort(size);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createL2LastTradeOrderQueue(String code, byte market,
			short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 83;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		// Nothing follows the code and market, so the body is seven bytes after the header.
		outStream.write(checkStock(code));

		outStream.writeByte(market);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createL2TransStat(String code, byte market, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 90;
		DefHash.m_nMinPackType = 1;
		// Same seven-byte body as createL2LastTradeOrderQueue; only request type 90 differs.
		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));

		outStream.writeByte(market);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createL2CancleOrder(byte type, String code, byte market,
			int lastIndex, short length, short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 84;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		// The type byte precedes the stock code here, the only builder in this file that puts a
		// field before the code.
		outStream.writeByte(type);
		outStream.write(checkStock(code));

		outStream.writeByte(market);
		outStream.writeInt(lastIndex);
		outStream.writeShort(length);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createRelInfo(String code, byte market, byte function,
			long lastTime, short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 44;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));

		outStream.writeByte(market);
		outStream.writeByte(function);
		// lastTime takes eight bytes as a long, after the one-byte function code.
		outStream.writeLong(lastTime);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createDefaultKData(String code, byte market,
			byte kLineType, short st, short amt, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 35;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));

		outStream.writeByte(market);

		outStream.writeByte(kLineType);
		// st and amt are two-byte shorts following the one-byte K-line type.
		outStream.writeShort(st);
		outStream.writeShort(amt);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createKData(String code, byte marketId, byte klineType,
			int startDataTime, short pageIndex, short pageSize,
			byte[] fieldIndexes, byte ponitLength, byte[] additionalPoints,
			short orderID, byte packType) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 34;
		DefHash.m_nMinPackType = packType;
		outStream.write(packHead(orderID, false));
		outStream.write(checkStock(code));

		outStream.writeByte(marketId);

		outStream.writeByte(klineType);
		outStream.writeInt(startDataTime);
		outStream.writeShort(pageIndex);
		outStream.writeShort(pageSize);

		// The field count is one byte, limiting the list to 255 entries on the wire.
		outStream.writeByte(fieldIndexes.length);
		for (int i = 0; i < fieldIndexes.length; i++) {
			outStream.writeByte(fieldIndexes[i]);
		}

		// The count written is the ponitLength argument, not additionalPoints.length; every entry
		// of additionalPoints follows it as one byte.
		outStream.writeByte(ponitLength);
		for (int i = 0; i < additionalPoints.length; i++) {
			outStream.writeByte(additionalPoints[i]);
		}
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createDataSelStock(long blockID, short type, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 112;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		// blockID takes eight bytes, then type two.
		outStream.writeLong(blockID);
		outStream.writeShort(type);

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createDataSelDirList(short dirid, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 113;
		DefHash.m_nMinPackType = 1;
		outStream.write(packHead(orderID, false));
		// The directory id is the entire body: two bytes after the header.
		outStream.writeShort(dirid);
	
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] creatCancel(short[] cancelOrderIDs) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 17;
		DefHash.m_nMinPackType = 1;
		// Cancel requests always carry order id 0 and push flag 0; each id to cancel follows a
		// two-byte count as one short.
		short orderID = 0;
		outStream.write(packHead(orderID, true));
		outStream.writeShort(cancelOrderIDs.length);
		for (int i = 0; i < cancelOrderIDs.length; i++) {
			outStream.writeShort(cancelOrderIDs[i]);
		}
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	
	
	/**
	 * Delegates to createIndexList with request type 43; the HK and SIF variants below differ only
	 * in using 45 and 46.
	 */
	protected byte[] createOrderHSIndexList(short[] fieldIndexes, short orderID,
			byte packType) throws IOException {
		return createIndexList((byte) 43, fieldIndexes,
				orderID, packType);
	}
	
	
	protected byte[] createOrderHKIndexList(short[] fieldIndexes, short orderID,
			byte packType) throws IOException {
		return createIndexList((byte) 45, fieldIndexes,
				orderID, packType);
	}

	protected byte[] createOrderSIFIndexList(short[] fieldIndexes, short orderID,
			byte packType) throws IOException {
		return createIndexList((byte) 46, fieldIndexes,
				orderID, packType);
	}
	
	private byte[] createIndexList(byte requestType, short[] fieldIndexes,
			short orderID, byte packType) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		// The request type arrives as a parameter and is stored in the static that packHead reads.
		DefHash.m_nRequestType = requestType;

		DefHash.m_nMinPackType = packType;

		outStream.write(packHead(orderID, false));

		// A null field list falls back to DefHash.defaultFields, so callers may pass null for the
		// default set.
		if (fieldIndexes == null) {
			fieldIndexes = DefHash.defaultFields;
		}
		outStream.writeShort(fieldIndexes.length);
		for (int i = 0; i < fieldIndexes.length; i++) {
			outStream.writeShort(fieldIndexes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createOrderRankList(long blockID, int firstIndex,
			short length, short sortIndex, byte sortMode,
			short[] fieldIndex, short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 40;
		DefHash.m_nMinPackType = 1;
		
		outStream.write(packHead(orderID,false));
		
		// Paging and sorting fields: eight-byte block id, four-byte first index, two-byte length
		// and sort field, one-byte sort mode.
		outStream.writeLong(blockID);
		outStream.writeInt(firstIndex);
		outStream.writeShort(length);
		outStream.writeShort(sortIndex);
		outStream.writeByte(sortMode);

		outStream.writeShort(fieldIndex.length);
		for (int i = 0; i < fieldIndex.length; i++) {
			outStream.writeShort(fieldIndex[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	protected byte[] createOrderBoradIndexList(short category,
			short startIndex, short length, short sortFieldIndex,
			byte sortMode, short[] fieldIndexes, short orderID)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);

		DefHash.m_nRequestType = 42;
		DefHash.m_nMinPackType = 1;

		outStream.write(packHead(orderID, false));

		// category, startIndex and length are all shorts here, unlike the long block id and int
		// first index of createOrderRankList.
		outStream.writeShort(category);
		outStream.writeShort(startIndex);
		outStream.writeShort(length);

		outStream.writeShort(sortFieldIndex);
		outStream.writeByte(sortMode);

		outStream.writeShort(fieldIndexes.length);
		for (int i = 0; i < fieldIndexes.length; i++) {
			outStream.writeShort(fieldIndexes[i]);
		}

		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

	// Header layout: mark, min pack type, push flag (short), version, request type, language, order id (short).
	protected byte[] packHead(short orderID, boolean noPush) throws IOException {
		// The mark is reset to 2 on every call, so the first header byte is 2 whatever
		// DefHash.m_nMark held before.
		DefHash.m_nMark = 2;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		outStream.writeByte(DefHash.m_nMark);
		outStream.writeByte(DefHash.m_nMinPackType);
		// The flag is 0 when the request asks for no push and 1 otherwise.
		if (noPush) {
			outStream.writeShort(0);
		} else {
			outStream.writeShort(1);
		}
		// The version byte is fixed at 5, not read from DefHash.
		outStream.writeByte(5);
		outStream.writeByte(DefHash.m_nRequestType);
		outStream.writeByte(DefHash.m_nLanguage);
		outStream.writeShort(orderID);
		// close flushes the DataOutputStream before its bytes are taken.
		outStream.close();
		return baos.toByteArray();
	}

	protected byte[] createServerId(short orderID) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(baos);
		
		DefHash.m_nRequestType = 5;
		DefHash.m_nMinPackType = 1;
		// m_nLanguage is static, so the 1 set here stays in the language byte of every later
		// header until it is changed again.
		DefHash.m_nLanguage = 1;

		outStream.write(packHead(orderID,true));
		
		byte[] b = baos.toByteArray();
		b = BytesTools.appendByte(DefHash.m_nPackType, b);
		// With the nine-byte header and no body, b is 10 bytes once the pack type is added, the
		// length written is 9, and the whole frame is 14 bytes.
		return BytesTools.appendBytes(BytesTools.intToBytes((b.length - 1)), b);
	}

}
