/*
 * Builds and parses the header of a trade protocol packet. pack() joins the fields as text, each
 * followed by a NUL byte, including the static DepartmentId and SessionID shared by all instances.
 * unpack() reads fields at fixed offsets of a received header and, except for trans codes 98 and
 * 99, copies the received session ID into the static SessionID, so later pack() calls send it.
 * clean() resets both static values.
 */
package tradeData;

import dataStructure.PackBase;

import recordStore.RecordStoreManager;

import util.BytesTools;
import util.StringTools;

public class TradeHead implements PackBase{
	public final String DEFAULT_SERIAlNO = "012345678901234567890123";
	public static String DepartmentId="000000";
	public String ProtocolID="SLUTF8";// C(6)	协议类型
	public String VersionID="13";		//C(2) 协议版本号
	public String PackFlag="C";	    //C(1)	包标志
	public String PackType="R";		//C(1)	包类型
	public String NextPages="0";	//C(1)	是否有后续包
	public String SerialNo;		    //C(24)	流水号
	public String TransCode;		//业务代码
	public String RecCount;		    //N(4)	返回记录条数
	public String NextPacket;		//C(1)	0, 表示无后续数据包;
	public String PackLen;		    //C(4) 包长度
	boolean sessionFlag=false;
	//C(16) Session 标识
    public static String SessionID = "0000000000000000";

	public TradeHead(){


		// The serial number comes from the stored mobile number: an 11-character value is padded
		// with 13 spaces to the 24-character field, and anything else uses DEFAULT_SERIAlNO.
		String number= RecordStoreManager.getInstance().readRecord(RecordStoreManager.Mobile);
		if(number!=null && number.length()==11 ){
			SerialNo=number+"             ";
		}else{
			SerialNo=DEFAULT_SERIAlNO;
		}
		RecCount="0001";
		NextPacket="0";
		sessionFlag=false;

		}
  
	@Override
	public byte[] pack() {
		byte[] mRet;

		String s = ProtocolID+'\0'+VersionID+'\0'+		
		PackFlag+'\0'+PackType+'\0'+
		NextPages+'\0'+DepartmentId+'\0'+//有部门号
		SerialNo+'\0'+
		TransCode+'\0'+
		RecCount+'\0'+
		NextPacket+'\0'+
		SessionID+'\0'+
		PackLen+'\0';
		
		// getBytes() uses the platform default charset; size() repacks the header just to measure
		// this array.
		mRet = s.getBytes();	
		return mRet;
	}

	@Override	
	public void unpack(byte[] bSrc, int nStart, Object ResultRout) {
		int pos;
		pos=nStart;
		// The 14 bytes cover ProtocolID (6), VersionID (2), PackFlag (1) and PackType (1) plus
		// their four NUL separators, landing on NextPages; each later step adds a field's width
		// plus 1 for its NUL.
		pos=pos+10+2+2;
		NextPages=new String(BytesTools.subBytes(bSrc,pos, 1) );
		// The 2 skips NextPages and its NUL, and the 7 skips the six-character department id and
		// its NUL.
		pos=pos+2+7;
		 SerialNo=new String(BytesTools.subBytes(bSrc,pos, 24) );
		pos=pos+24+1;
		TransCode=new String(BytesTools.subBytes(bSrc,pos, 2) );
		pos=pos+2+1;
		RecCount=new String(BytesTools.subBytes(bSrc,pos, 4) );
		pos=pos+4+1;
		NextPacket=new String(BytesTools.subBytes(bSrc,pos, 1) );
		pos=pos+1+1;
		// 98、99 业务不更新 SessionID
		if ( TransCode.equals("98")||TransCode.equals("99")){
			pos=pos+16+1;			
		}
		else{
			sessionFlag=true;
			SessionID=new String(BytesTools.subBytes(bSrc,pos, 16) );
			pos=pos+16+1;
		}
		PackLen=new String(BytesTools.subBytes(bSrc,pos, 4) );
	}
	public void setPecCount(int sCurPage,int pagesize) {
		 // The first page sends "*" followed by the page size formatted with width argument 3;
		 // later pages send the page number with width argument 4.
		 if (sCurPage == 1) RecCount = "*"+StringTools.intToString(pagesize,3);
		 else RecCount = StringTools.intToString(sCurPage,4);

	}
	
	@Override
	public int size() {
		return pack().length;
	} 
	
	public static void clean() {
		 SessionID = "0000000000000000";
	     DepartmentId="000000";
	}
}
