/*
 * Static helpers for parsing NUL-terminated byte fields, XOR-masking buffers in place with a key,
 * formatting Calendar fields, converting dp to pixels, computing minute differences between hhmm
 * values, and extracting text between simple XML-style tags.
 */
package util;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

public class Util {
	//解析字节按utf-8汉字,字符也行,整数也行
	public static String StringBytesToString(byte []bSrc,int nStartPos,int nLen){
        String mStr="";
        try{
			// Stops at the first NUL so padded fields are trimmed. An empty field returns "--",
			// and an out-of-range index or decoding error is printed and returns "".
			for (int i=0;i<nLen;i++){
				if (bSrc[nStartPos+i]==0){
					nLen=i;
					break;
				}
			}
	        if(nLen==0)
	        	return "--";
        	mStr=new String(bSrc,nStartPos,nLen,"UTF-8");//UTF-8
        }catch(Exception e){
        	e.printStackTrace();
        }
        return mStr;
    }
	//解析字节按longstring to 字, 整数也行
	public static long StringBytesToLong(byte []bSrc,int nStartPos,int nLen){
        int nEndPos = nStartPos + nLen;
        long mI = 0;
        // Accumulates ASCII digits until a NUL or nLen bytes: "12" gives 1*10+2 = 12. Each byte
        // adds its value minus '0', with no sign or digit check.
        for(int i = nStartPos; i < nEndPos; i++ ){
            if( bSrc[i]==0 ) break;
            mI = mI * 10 + ( bSrc[i]-'0' );
        }
        return mI;
	}
	//用密钥前4字节倒序循环异或
	public static void Dencrypt( byte[] b , byte[] key ){
    	int nLen=b.length;
    	int nKeyPos=3;
		// XORs each byte in place with key[3], key[2], key[1] and key[0], repeating; the key needs
		// at least 4 bytes. Encrypt does exactly the same, and XOR undoes itself, so applying
		// either twice restores the data.
		for(int i = 0; i < nLen; i++ ){
			b[i] ^= key[nKeyPos--];
			
			if( nKeyPos < 0){
				nKeyPos=3;
			}
		}
    }
    public static void Encrypt( byte[] b , byte[] key ){
    	int nLen=b.length;
    	int nKeyPos=3;
		for(int i = 0; i < nLen; i++ ){
			b[i] ^= key[nKeyPos--];
			
			if( nKeyPos < 0){
				nKeyPos=3;
			}
		}
	}

	public static String getYear(Calendar c){
		return c.get(Calendar.YEAR) + "";
	}

	public static String getMonth(Calendar c){
		int m = c.get(Calendar.MONTH) + 1;
		return (m < 10) ? ("0" + m) : (m + "");
	}

	public static String getTime(Calendar c){
		String s = "";
		String dist = c.getTimeZone().getID();
		if(!dist.equals("GMT+8:00")||!dist.equals("北京")||!dist.equals("UTC"))
			c.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); // 重新设置时区
		int m = c.get(Calendar.HOUR_OF_DAY);
		s += (m < 10) ? ("0" + m) : (m + "");
		s += ":";

		m = c.get(Calendar.MINUTE);
		if(m <10){
			s += ("0" + m);
		}else{
			s += (m + "");
		}
		
		return s;
	}

	public static String getDay(Calendar c){
		int m = c.get(Calendar.DAY_OF_MONTH);
		return (m < 10) ? ("0" + m) : (m + "");
	}

	public static String getYYYYMMDD(Calendar c){
		return getYear(c) + getMonth(c) + getDay(c);
	}
	
	public static int dip2px(Context context, float dipValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
		// density 1.5 gives 15.
		return (int) (dipValue * scale + 0.5f); 
	} 

	public static int calcTimeDiffer(int s, int e) {
		// s and e are hhmm integers: 930 to 1130 gives (11-9)*60 + 0 = 120, and 950 to 1010 gives
		// 60 + (10-50) = 20 minutes.
		return (e/100-s/100)*60 + (e%100-s%100);
	}
	/**
	 * 搜寻叶子结点
	 * @param subStrData 数据
	 * @param pStr 结点名
	 * @return 结点内容，没有则为null
	 */
	public static String getLeaf(String subStrData,String pStr){
		// Returns the text after the first <pStr> up to the next </pStr>, so "<a>x</a>" with "a"
		// gives "x"; if the closing tag is absent, indexOf returns -1 and substring throws.
		int nStart = subStrData.indexOf("<"+pStr+">");
		if( nStart >= 0 ){
			nStart += pStr.length()+2;		
			int nEnd = subStrData.indexOf("</"+pStr+">",nStart);
			return subStrData.substring(nStart, nEnd);
		}
		return null;
	}

}
