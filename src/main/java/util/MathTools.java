/*
 * Integer helpers for quote display: splitting packed date-time longs, formatting times and
 * percentages, scaling values for drawing, and converting between a bit-packed date-time int and a
 * decimal long. Most arithmetic goes through MathFP fixed-point calls. Values carry four implied
 * decimal places, which is why many results are divided by 10000 before formatting.
 */
package util;

public class MathTools {



	/**
	 * The value holds date digits followed by six time digits: 12345678123456 gives 12345678 here
	 * and 123456 from getHMS.
	 */
	public static long getYMD(long date) {
		return date / 1000000;
	}

	public static long getHMS(long date) {
		return date % 1000000;
	}
	/**
	 * Reads bubbleTime as decimal hhmmss and pads each part to two digits: 93005 gives "09:30:05".
	 */
	public static String getTime(int bubbleTime) {
		String curTime = "";
		int ss, mm, hh;
		ss = bubbleTime % 100;
		mm = (bubbleTime / 100) % 100;
		hh = (bubbleTime / 10000) % 100;
		if (hh < 10)
			curTime += "0" + hh + ":";
		else
			curTime += hh + ":";
		if (mm < 10)
			curTime += "0" + mm + ":";
		else
			curTime += mm + ":";
		if (ss < 10)
			curTime += "0" + ss;
		else
			curTime += ss;
		return curTime;
	}



	/**
	 * Computes cur/max*total in fixed point: cur 50, max 200, total 400 gives 100. Any zero input
	 * returns 0, which also avoids dividing by zero.
	 */
	public static long getScalePos(long lCurValue, long lMaxValue,long lTotalValue) {
		if (lMaxValue==0 || lCurValue==0 || lTotalValue==0){
			return 0;
		}
		else {
			long l=MathFP.toLong(MathFP.mul(MathFP.div(MathFP.toFP(lCurValue),MathFP.toFP(lMaxValue)), MathFP.toFP(lTotalValue)));
			if (l<0) {
				System.out.println("getScalePos ERROR:"+l);
			}
			return l;
		}
	}
	public static long getScalePos(int lCurValue, int lMaxValue,int lTotalValue) {
		if (lMaxValue==0 || lCurValue==0 || lTotalValue==0){
			return 0;
		}
		else {
			long l=	MathFP.toLong(MathFP.mul(MathFP.div(MathFP.toFP(lCurValue),MathFP.toFP(lMaxValue)), MathFP.toFP(lTotalValue)));
			return l;
		}
	}
	public static double getScalePos(double lCurValue, double lMaxValue,double lTotalValue) {
		if (lMaxValue==0 || lCurValue==0 || lTotalValue==0){
			return 0;
		}
		else {
			double l=	lCurValue/lMaxValue*lTotalValue;
			return l;
		}
	}
	public static String longToString(long l,String code){
		// Divides by 10000 before formatting, so 123400 is formatted as 12.34 according to code.
		return MathFP.toString(MathFP.div(MathFP.toFP(l),MathFP.toFP(10000L)),code);
	}
	
	public static String longToString(long l,byte dex) {
		return MathFP.toString(MathFP.div(MathFP.toFP(l), MathFP.toFP(10000L)), dex);
	}
	public static String longToStringZeroIsLine(long l,byte dex) {
		if(l==0){
			return "--";
		}
		return MathFP.toString(MathFP.div(MathFP.toFP(l), MathFP.toFP(10000L)), dex);
	}
	/**
	 * Values from 10000 up to 99999999 are divided by 10000 and get the suffix 万; values above
	 * 100000000 are divided by 100000000 and get 亿. Both use precision argument 1, and smaller
	 * numbers print as plain digits.
	 */
	public static String longToString(long number){
		String mStr="";

		if (number >= 10000 && number < 100000000) {
			mStr=MathFP.toString(MathFP.div(MathFP.toFP(number), MathFP.toFP(10000L)), 1)+"万";
		} else if (number > 100000000) {
			mStr=MathFP.toString(MathFP.div(MathFP.toFP(number), MathFP.toFP(100000000L)), 1)+"亿";
		}else{
			mStr=number+"";
		}

		return mStr;
	}

	public static long longs(long l ){
		return MathFP.div(MathFP.toFP(l),MathFP.toFP(10000L));
	}

	/**
	 * The input is in hundredths of a percent: 1234 is divided by 100 to 12.34 before formatting,
	 * and positive values get a leading "+".
	 */
	public static String getPercentage(long l,byte dex){
		String per=MathFP.toString(MathFP.div(MathFP.toFP(l),MathFP.toFP(100L)),dex)+"%";
		if(l>0){
			per="+"+per;
		}
		return per;
	}
	public static String getSimplePercentage(long l,byte dex){
		String per=MathFP.toString(MathFP.div(MathFP.toFP(l),MathFP.toFP(100L)),dex)+"%";
		return per;
	}
	public static String GetRise(long nCurPri,long PrePri){
		return (nCurPri-PrePri)+"";
	}

	/**
	 * Computes the magnitude |new-prev|/prev*100 and adds the sign explicitly: new 110, prev 100
	 * gives (10/100)*100 = 10, shown with 2 decimals after "+". A zero new price returns "0.00%"
	 * and a zero previous close returns "100%" before any division.
	 */
	public static String GetRisePer(long nNewPri,long nPrevClose){

		if(nNewPri==0)
			return "0.00%";
		if(nPrevClose==0)
			return "100%";
		if(nNewPri>nPrevClose){
			return "+"+MathFP.toString(MathFP.mul(MathFP.div(MathFP.toFP(nNewPri-nPrevClose),
					MathFP.toFP(nPrevClose)), MathFP.toFP(100L)),2)+"%";
		}else if(nNewPri<nPrevClose){
			return "-"+ MathFP.toString(MathFP.mul(MathFP.div(MathFP.toFP(nPrevClose-nNewPri),
					MathFP.toFP(nPrevClose)) , MathFP.toFP(100L)),2)+"%";
		}else{
			return "0%";
		}
	}

	/**
	 * Gives the same change as GetRisePer, returned as a long scaled by 10000: new 110, prev 100
	 * gives (10/100)*10000 = 1000.
	 */
	public static long stringToLong(long nNewPri,long nPrevClose){


		if(nNewPri>nPrevClose) {
			return MathFP.toLong(MathFP.mul(MathFP.div(MathFP.toFP(nNewPri - nPrevClose),
					MathFP.toFP(nPrevClose)), MathFP.toFP(10000L)));
		} else if(nNewPri<nPrevClose){
			return -MathFP.toLong(MathFP.mul(MathFP.div(MathFP.toFP(nPrevClose-nNewPri),
					MathFP.toFP(nPrevClose)) , MathFP.toFP(10000L)));
		}else{
			return 0;
		}


	}

	/**
	 * Expresses new as a percentage of prev: 50 over 200 gives 25 with 2 decimals. Equal values
	 * short-circuit to "100.00%", and a zero prev to "0.00%".
	 */
	public static String GetRisePer2(long nNewPri,long nPrevClose){
		if(nNewPri==0)
			return "0.00%";
		if (nNewPri==nPrevClose){
			return "100.00%";
		}
		if(nPrevClose==0)
			return "0.00%";
		if(nNewPri>0){
			return MathFP.toString(MathFP.mul(MathFP.div(MathFP.toFP(nNewPri),
					MathFP.toFP(nPrevClose)), MathFP.toFP(100L)),2)+"%";
		}else if(nNewPri<0){
			return MathFP.toString(MathFP.mul(MathFP.div(MathFP.toFP(nNewPri),
					MathFP.toFP(nPrevClose)) , MathFP.toFP(100L)),2)+"%";
		}else{
			return "0%";
		}
	}
	public static String GetFlex(int MM,int nPrevClose){
		String ret="";
		if (MM==0 || nPrevClose==0){
			return "0.00%";
		}
		ret = MathFP.toString(MathFP.mul(MathFP.div(MathFP.toFP(MM), MathFP.toFP(nPrevClose)), MathFP.toFP(100L)),2) + "%";
		return ret;
	}
	public static long longs1(int MM,int nPrevClose){
		if (MM==0){
			return 0;
		}
		long ret=MathFP.toLong(MathFP.mul(MathFP.div(MathFP.toFP(MM), MathFP.toFP(nPrevClose)), MathFP.toFP(100L)));
		return ret;
	}
	/**
	 * Bit layout: minute in bits 0-5, hour in 6-10, day in 11-15, month in 16-19 and year in
	 * 20-31. These are spread into a decimal long ending in hhmm00, so hour 9 and minute 30 end in
	 * 093000.
	 */
	public static long dateTimeCodeS2C(int CSDateTime) {
		int minute = (CSDateTime) & 0x0000003f;
		int hour = (CSDateTime >>> 6) & 0x0000001f;
		int day = (CSDateTime >>> 11) & 0x0000001f;
		int month = (CSDateTime >>> 16) & 0x0000000f;
		int year = (CSDateTime >>> 20) & 0x00000fff;
		long serverDateTime = (long)year
				* 10000000000L + (long)month
				* 100000000L + day
				* 1000000L + hour
				* 10000L + minute * 100L;
		return serverDateTime;
	}
	/**
	 * Inverse of dateTimeCodeS2C: splits the decimal at 10^6, then shifts in year, month (4 bits),
	 * day (5), hour (5) and minute (6). Seconds are dropped, so a round trip restores hhmm with
	 * seconds 00.
	 */
	public static int dateTimeCodeC2S(long serverDateTime) {
		int sdate = (int) (serverDateTime / 1000000);
		int stime = (int) (serverDateTime % 1000000);

		int hour = stime / 10000;
		int minute = (stime % 10000) / 100;

		int year = sdate / 10000;
		int month = (sdate % 10000) / 100;
		int day = sdate % 100;

		int PCDateTime = 0;
		PCDateTime |= year;
		PCDateTime = (PCDateTime << 4) | month;
		PCDateTime = (PCDateTime << 5) | day;
		PCDateTime = (PCDateTime << 5) | hour;
		PCDateTime = (PCDateTime << 6) | minute;

		return PCDateTime;
	}
}
