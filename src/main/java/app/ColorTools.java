/*
 * Picks ARGB colours for price movement and trade direction, and parses hex colour strings. Most
 * movement colours depend on AppInfo.styleColor: with 0 a rise is red, and with 1 the colours
 * swap.
 */
package app;

public class ColorTools
{
    /**
     * Ignores styleColor: lower than the reference gives green, higher gives red, and equal gives
     * black.
     */
    public static int getUpDownColor2(int nCur, int nPreCls)
    {
		if(nCur!=nPreCls){
			if(nCur<nPreCls){
				return 0xFF008000;
			}else{
				return 0xFFFF0000;
			}
		}else{
			
			return 0xFF000000;
		}
				
	}

    // 颜色定义
    public static int getUpDownColor(int nCur, int nPreCls)
    {
    	int color=0xffff0000;
		if(AppInfo.styleColor==0){
			if(nCur!=nPreCls){
		    	// With style 0, a rise is red and a fall is green. Style 1 inverts the comparison,
		    	// and equal values always get the near-white colour.
		    	color=(nCur>=nPreCls)?0xFFFF0000:0xFF00E600;
			}else{
				color=0xFFfffffe;
			}
    	}else{
    		if(nCur!=nPreCls){
		    	color=(nCur<=nPreCls)?0xFFFF0000:0xFF00E600;
			}else{
				color=0xFFfffffe;
				
			}
			
    	}
    	return color;
    }
    /**
     * The same rules as the int overload, for long prices.
     */
    public static int getUpDownColor(long nCur, long nPreCls)
    {
    	int color=0xffff0000;
		if(AppInfo.styleColor==0){
			if(nCur!=nPreCls){
		    	color=(nCur>=nPreCls)?0xFFFF0000:0xFF00E600;
			}else{
				color=0xFFfffffe;
			}
    	}else{
    		if(nCur!=nPreCls){
		    	color=(nCur<=nPreCls)?0xFFFF0000:0xFF00E600;
			}else{
				color=0xFFfffffe;
				
			}
			
    	}
    	return color;
    }
    
    public static int getDownColor(){
    	if(AppInfo.styleColor==0){
    		return 0xFF00ffff;
    	}else{	
    		return 0xFFFF0000;
    	}
    }
    
    public static int getUpColor(){
    	if(AppInfo.styleColor==0){
    		return 0xFFFF0000;
    	}else{
    		return 0xFF00ffff;
    	}
    	
    }
    
    /**
     * 'B' maps to red, 'S' to green and 'F' to dark grey; any other byte gets near-white.
     */
    public static int getWind(byte windType)
    {

    	if (windType == 'B')
    	{
    		return 0xFFff0000;
    	}
    	if (windType == 'S')
    	{
    		return 0xFF339900;
    	}
    	if (windType == 'F')
    	{
    		return 0xFF333333;
    	}
    		return 0xfffffffe;
    }
    
    public static int ColorTools_HexToColor(String hexValue)
    {
    	byte[] hexString = null;
    	String sHex = hexValue;
    	// A 6-digit value gets "FF" in front, so it becomes fully opaque.
    	hexString = sHex.length()==6? ("FF"+sHex).getBytes():sHex.getBytes();
    	
    	
        int pDes = 0;
		int i;
		// Each pass reads two characters into one byte and shifts left by 8 unless the pair was
		// the last one. "FF0000" becomes "FFFF0000", which builds 0xFF, 0xFFFF, 0xFFFF00 and then
		// 0xFFFF0000.
		for (i = 0; i < hexString.length; i++)
		{					
			if(hexString[i]<='9'&&hexString[i]>='0')
			{
				pDes +=(hexString[i] - '0')<<4;//这一位十六进制整数
			}else{
				// Any byte that is not a digit is decoded as an uppercase letter offset from 'A'.
				pDes +=(hexString[i] - 'A' + 10)<<4;//这一位十六进制整数
			}
			i++;
			if(hexString[i]<='9'&&hexString[i]>='0')
			{
				pDes |=hexString[i] - '0';//这一位十六进制整数
			}else{
				pDes |=hexString[i] - 'A' + 10;//这一位十六进制整数
			}
			if(i==hexString.length-1)break;
			pDes <<=8;
		}  
		return pDes;
    }

}
