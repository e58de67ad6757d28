/*
 * Reads a received frame in the layout QuoteData writes: four-byte length, pack type, mark, then
 * an eight-byte header of min pack type, two-byte sequence, version, request type, language and
 * two-byte order id. unpack cuts the frame out and swaps in the unzipped body for gzip data before
 * reading that header; getData and getStartPos then give the buffer and the offset past it.
 */
package talriria;

import dataStructure.PackBase;

import util.BytesTools;
import util.GZip;

public class UnPackHead implements PackBase {
	
	int nStartPos = 0;
	public int m_nHeadLength;
	byte m_nMark;
	byte m_nPackType;
	
	byte m_nMinPackType;
	short m_nSeq;
	byte m_nVersion;
	byte m_nRequestType;
	byte m_nLanguage;
	short m_nOrderID;
	byte[] data;
	
	
	boolean isZip = false;
	GZip gZip;

	public byte[] pack() {
		return null;
	}


	private byte[] unpackHead(byte[] bSrc) {
		m_nHeadLength = BytesTools.bytesToInt(bSrc);
		nStartPos += 4;
		m_nPackType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		m_nMark = BytesTools.readByte(bSrc, nStartPos);
		nStartPos++;
		// The length counts the mark byte, so one is taken off to get the bytes that follow it.
		int bodyLength = m_nHeadLength - 1;
		// A negative or too-large length returns the source unchanged, and the header is then read
		// from it as is; the subtraction form avoids overflowing nStartPos + bodyLength.
		if (bodyLength < 0 || nStartPos > bSrc.length
				|| bodyLength > bSrc.length - nStartPos) {
			return bSrc;
		}
		byte[] b = BytesTools.subBytes(bSrc, nStartPos, bodyLength);
		// Only this frame is kept, so text read up to the end of the data (types 5 and 16) stops at
		// the frame's end when more frames follow it.
		bSrc = BytesTools.subBytes(bSrc, 0, nStartPos + bodyLength);
		
		// A gzip-compressed body replaces the buffer; reading then restarts at its beginning.
		try {
			gZip = new GZip();
			if(gZip.isGZip(b)){
		    	    isZip = true;
			    nStartPos = 0;
			    bSrc = gZip.unGZip(b);
			}
		} catch (Exception e) {
		}
		
		return bSrc;

	}
	private int unpackMinHead(byte[] bSrc) {
		m_nMinPackType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos  += 1;
		m_nSeq = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;
		m_nVersion = BytesTools.readByte(bSrc, nStartPos);
		nStartPos  += 1;
		m_nRequestType = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;
		m_nLanguage = BytesTools.readByte(bSrc, nStartPos);
		nStartPos += 1;
		m_nOrderID = BytesTools.bytesToShort(bSrc, nStartPos);
		nStartPos += 2;
		return nStartPos;
	}

	@Override
	public void unpack(byte[] bSrc,int start ,Object object) {
		nStartPos = start;
		data = unpackHead(bSrc);
		unpackMinHead(data);
	}

	public void clean() {
		data = null;

	}

	public byte[] getData() {
		return data;
	}

	public int getStartPos() {
		return nStartPos;
	}


	public byte getRequestType() {
		return m_nRequestType;
	}

	@Override
	public int size() {
		return pack().length;
	}


}
