/*
 * Keeps a local SQLite stock code dictionary in step with the quote server. The run method opens
 * the database and, if it is empty, seeds the version and dictionary tables from raw resources. It
 * then reads the stored version back as bytes, closes the database and passes that version to
 * QuoteDataEng.addCodeList with this object as the handler. The reply that reaches dispatch holds
 * a new version and a list of 39-byte change records, which are applied as deletes or upserts
 * before the version is saved. The isInit, updateDicing and dataBase fields are shared between
 * run, dispatch and errorReport, and the wait dialog is driven through the listener.
 */
package galtatra.viewActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.baseclass.AppOper;
import app.baseclass.QuoteDataInterface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import talriria.QuoteDataEng;

import util.BytesTools;

/***
 * 代码列表组件，负责代码列表的获取及本地存储。
 * 处理步骤：
 * 	1、打开本地数据库，若为空则从预置资源文件加载版本和代码表；
 * 	2、将本地版本号提交给行情服务器；
 * 	3、将服务器返回的代码更新数据写入本地数据库并更新版本号。
 *
 */

public class CodeList extends Thread implements QuoteDataInterface
{
	
	public static final int AUTHMODE_ANY = 0;
	public static final int AUTHMODE_PRIVATE = 1;
	
	private boolean isInit = false;					//定义是否初始化代码表的标记，true为代码表正在初始化，此时执行代码列表需要刷新的其他动作应该禁止，转而等待代码表初始化完成后再进行；false为代码表处于正常状态；
	/**
	 * Set to true while dispatch writes server changes; errorReport checks it so that it does not
	 * close the database during that write.
	 */
	private boolean updateDicing = false;
	private AppOper listener = null;
	
	private Activity activity;						//存储界面的activity
	private SQLiteDatabase dataBase;				//定义代码表数据库
	
	public static final String DATA_PATH    = "/data/data/galtatra.viewActivity" ;					//数据库所在路径
	public static final String DATA_NAME     = "qdic.db";							//数据库名称
	public static final String TABLE_NAME   = "dicTab";							//数据对应的表名称
	public static final String Property_StockCode = "stockCode";
	public static final String Property_StockType = "stockType";
	public static final String Property_StockName = "stockName";
	public static final String Property_StockPY = "StockPY";
	public static final String Property_MarketId = "marketId";
	private final String versionTable = "versionTab";	//版本数据
	private final String property_Version = "codeListVerison";
	
	/**
	 * Replaced with a fresh id from QuoteDataEng just before each addCodeList request.
	 */
	Short orderID = (short)-1;						//向QuoteDataEng提交请求的指令号
	
	public CodeList(Activity activity)
	{		
		this.activity = activity;
		updateDicing = false;
	}
	
	//创建数据表
	private void createTable()
	{
		// ID is an INTEGER PRIMARY KEY, so SQLite assigns it; rows are found by the marketId and
		// stockCode pair.
		String dicTable = "CREATE TABLE IF NOT EXISTS"+" "+TABLE_NAME+"(ID INTEGER PRIMARY KEY,"+
							Property_MarketId+" INTEGER,"
							+Property_StockType+" INTEGER,"
							+Property_StockCode+" VARCHAR,"
							+Property_StockName+" VARCHAR,"
							+Property_StockPY +" VARCHAR);";
		
		String verTable = "CREATE TABLE IF NOT EXISTS"+" "+versionTable+" (ID INTEGER PRIMARY KEY,"+property_Version+" VARCHAR);";
		
		try{
			dataBase.execSQL(dicTable);
			dataBase.execSQL(verTable);
		}catch(Exception ex)
		{
			String e = ex.toString();
			System.out.println("create table error:"+"["+e.toString()+"]");
			ex.printStackTrace();
		}
	}
	
	//从byte数组中获取STRING
	//从BYTE数组读入STR对象，并判定末位是否存在结束符0，这样才能正确的解释字符串，而不会后面存在乱码。
	private String StringBytesToString(byte[] bSrc,int nStartPos,int nLen)
	{
		// The loop cuts nLen at the first zero byte, because setting nLen=i ends the loop. For
		// example, "AB" followed by zeros in a 6-byte field gives "AB". Any exception, including
		// an out-of-range index, yields "".
		try{
			for(int i=0;i<nLen;i++)
			{
				if(bSrc[i+nStartPos]==0)
				{
					nLen=i;
				}
			}
			return new String(bSrc,nStartPos,nLen,"UTF-8");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * With firstInit the row is inserted directly; otherwise it is updated by marketId and
	 * stockCode and inserted only if no row matched. Errors are logged and swallowed, so the
	 * caller's batch loop carries on.
	 */
	private void insertItem(boolean firstInit,byte mid,byte sType,String stkCode,String stkName,String py)
	{
		try{
			if(firstInit){
				String sql ="insert into "+TABLE_NAME+"(marketId,stockType,stockCode,stockName,StockPY)"+
					" "+"values"+" "+
					"(?,?,?,?,?)";
				dataBase.execSQL(sql, new Object[]{(int) mid, (int) sType, stkCode, stkName, py});
			}else
			{
				//先更新，无更新的话再插入
				ContentValues args = new ContentValues();
				args.put(Property_StockType, sType);
				args.put(Property_StockName, stkName);
				args.put(Property_StockPY, py);
				
				// mid+"" gives the signed decimal value, so a byte of -1 becomes "-1" and matches
				// the integer stored on insert.
				String[] whereArgs ={mid+"",stkCode};
				int result = dataBase.update(TABLE_NAME, args, Property_MarketId+" = ? and "+Property_StockCode+" = ?", whereArgs);
				if(result==0)
				{
					String sql ="insert into "+TABLE_NAME+"(marketId,stockType,stockCode,stockName,StockPY)"+
							" "+"values"+" "+
							"(?,?,?,?,?)";
					dataBase.execSQL(sql, new Object[]{(int) mid, (int) sType, stkCode, stkName.replace('\'', '’'), py.replace('\'', '’')});
				}
			}
		}catch(Throwable ex)
		{
			String e = ex.toString();
			System.out.println("Insert Exception is:"+"["+e+"]");
			ex.printStackTrace();
		}
	}
	
	private void updateItem(byte mid,byte sType,String stkCode,String stkName,String py)
	{
		try{
			String sql = "update "+TABLE_NAME+" set "+
					Property_StockType+" = ?, "+
					Property_StockName+" = ?, "+Property_StockPY+" = ?"+
					" "+"where "+Property_MarketId+" = ? and "+Property_StockCode+" = ?";
			dataBase.execSQL(sql, new Object[]{(int) sType, stkName.replace('\'', '’'), py.replace('\'', '’'), (int) mid, stkCode});
		}catch(Throwable ex)
		{
			String e = ex.toString();
			System.out.println("Insert Exception is:"+"["+e+"]");
			ex.printStackTrace();
		}
	}

	private void deleteItem(byte mid,String stkCode)
	{
		try{
			String sqlS = "SELECT * FROM "+TABLE_NAME+" WHERE"
							+" "+Property_MarketId+" = ? AND "
							+Property_StockCode+" = ?";
			// The market id is compared as its signed int text, the same form used on insert; the
			// DELETE runs only when a matching row exists.
			Cursor oCursor = dataBase.rawQuery(sqlS, new String[]{String.valueOf((int) mid), stkCode});
			
			int cursorLen = oCursor.getCount();
			if(cursorLen==0)
			{}
			else
			{
				String sql = "DELETE FROM "+TABLE_NAME+" "+"WHERE"+" "+
						Property_MarketId+" = ? AND "+Property_StockCode+" = ?";
						
				dataBase.execSQL(sql, new Object[]{(int) mid, stkCode});				
			}
			
			oCursor.close();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		// Only one initialisation runs at a time; isInit stays true until dispatch, errorReport or
		// a failure path clears it.
		if (!isInit)
		{				
			isInit = true;
			callWait(true);
			
			// Each preset record is 1 byte market, 1 byte type, 6 bytes code, 24 bytes name and 6
			// bytes pinyin, which adds up to 38.
			byte [] blockData = new byte[38];							//代码表数据预置块大小38个字节
			
			try{																		//创建或打开数据库
				dataBase = SQLiteDatabase.openOrCreateDatabase(DATA_PATH+"/"+DATA_NAME, null);
				createTable();
				Cursor oCursor;
				
				//版本表为空时从预置版本文件中获取
				oCursor = dataBase.rawQuery("SELECT * FROM "+versionTable, null);
				int cursorLen = oCursor.getCount();
				if(cursorLen==0)
				{
					InputStream input = activity.getResources().openRawResource(R.raw.axqver);			//打开版本数据文件
					byte[] data = new byte[8];						//保存读入的数据
					ByteArrayOutputStream bOut = new ByteArrayOutputStream();
					int nRead;
					try {
						// Reads the whole version resource in 8-byte chunks.
						while ((nRead = input.read(data)) != -1)							//循环读入数据包
						{
							bOut.write(data, 0, nRead);
						}
						byte [] src = bOut.toByteArray();
						// Drops the first two bytes of the resource and stores the rest as a hex
						// string.
						String hexString = BytesTools.byte2HexString(BytesTools.subBytes(src, 2, src.length-2));
						String sql ="insert into "+versionTable+"(codeListVerison)"+
								" "+"values"+" "+
								"("+"'"+hexString+"'"+")";
						dataBase.execSQL(sql);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if(oCursor != null){
					oCursor.close();
				}
				
				//判断数据库内是否存在默认的基本代码表，如果不存在则本地加载
				//查询数据库
				oCursor = dataBase.rawQuery("SELECT * FROM "+TABLE_NAME, null);
				if(oCursor.getCount()==0)
				{
					int i=0;	
					InputStream input = activity.getResources().openRawResource(R.raw.axqdic);			//打开字典数据文件
					try {
						int size = blockData.length;
						byte mid;
						byte sType;
						String stkCode;
						String stkName;
						String py;
						long start = System.currentTimeMillis();
						dataBase.beginTransaction();
						while(size!=-1&&size>=blockData.length)
						{
							size = input.read(blockData);
							// Loading stops at the first short read, so a trailing partial record
							// is not inserted.
							if(size<blockData.length){		//数据已读完，不再处理残留的数据块
								break;
							}
							mid = blockData[0];
							sType = blockData[1];
							stkCode = StringBytesToString(blockData, 2, 6);
							stkName = StringBytesToString(blockData, 8, 24).replace('\'', '’');
							py = StringBytesToString(blockData, 32, 6).replace('\'', '’');
							insertItem(true,mid,sType,stkCode,stkName,py);
							
							//每1000个数据项提交一次事务
							i++;
							// Commits after every 1000th record and opens a new transaction.
							if(i%1000==0){
								dataBase.setTransactionSuccessful();															
								dataBase.endTransaction();
								dataBase.beginTransaction();
							}
						}
						
						// Commits whatever is left after the last 1000-record batch; for 2500
						// records that is the final 500.
						dataBase.setTransactionSuccessful();															
						dataBase.endTransaction();												//保存数据修改
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(oCursor != null)				//关闭CURSOR对象，释放系统资源
				{
					oCursor.close();
				}
				
				byte[] vSend = null;
				//版本信息
				oCursor = dataBase.rawQuery("SELECT "+property_Version+" FROM "+versionTable, null);
				cursorLen = oCursor.getCount();
				// Joins the version column of every row and turns the hex back into bytes. If the
				// table is empty, vSend stays null.
				StringBuffer sb =new StringBuffer();
				if(cursorLen==0)
				{}else
				{
					oCursor.moveToFirst();
					while (!oCursor.isAfterLast())  
					{  
						int index = oCursor.getColumnIndex(property_Version);  
						sb.append(oCursor.getString(index));  
						oCursor.moveToNext();  
					}
					String hashStr = sb.toString();
					vSend=BytesTools.HexString2Bytes(hashStr);
				}
				oCursor.close();
				
				// The database is closed before the server request, and dispatch reopens it.
				if(dataBase !=null&&dataBase.isOpen())	//关闭数据库连接，释放系统资源
				{
					dataBase.close();
					dataBase = null;
				}
				
				// When both activities have flagged exit, no request is sent; isInit is cleared
				// and closeWait is called instead.
				if(HomeViewActivity.isExit&&SystemSetActivity.isExit){
					isInit = false;
					closeWait();
				}else{
					orderID = QuoteDataEng.getInstance().getOrderID();
					QuoteDataEng.getInstance().addCodeList(vSend,orderID,this);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				isInit = false;
				callWait(false);
			}			
		}
	}

	@Override
	public void dispatch(int OrderID, Object arg) {
		// arg is an Object array holding the reply bytes and the Integer offset where parsing
		// starts.
		Object[] objs = (Object[]) arg;
		byte[] codeList = (byte[]) objs[0];
		int curPos = (Integer)(objs[1]);
		
		// At least two bytes are needed for the version length.
		if(codeList == null || curPos < 0 || curPos > codeList.length - 2){
			isInit = false;
			callWait(false);
			return;
		}
		
		//从返回之中取出数据到数据库
		short verLen = BytesTools.bytesToShort(codeList, curPos);
		curPos = curPos +2;
		// Leaves room for the 2-byte node count after the version. With a 10-byte reply and a
		// start of 0, verLen may be at most 6.
		if(verLen < 0 || verLen > codeList.length - curPos - 2){
			isInit = false;
			callWait(false);
			return;
		}
		byte[] version = BytesTools.subBytes(codeList, curPos, verLen);
		curPos = curPos +verLen;
		
		short nodeLen = BytesTools.bytesToShort(codeList, curPos);
		curPos = curPos +2;
		// The node count must fit in the remaining bytes at 39 each; for example, 3 nodes need 117
		// bytes.
		if(nodeLen < 0 || (long) nodeLen * CodeListNode.NODE_SIZE > codeList.length - curPos){
			isInit = false;
			callWait(false);
			return;
		}
		
		CodeListNode[] nodes = new CodeListNode[nodeLen];
		for(int i=0;i<nodes.length;i++){
			nodes[i] = new CodeListNode();
			// unpack leaves curPos 39 bytes further on, which is where the next node starts.
			nodes[i].unpack(codeList, curPos);
			curPos =  nodes[i].getCurPos();
		}
		
		// With no changes the local list is kept as it is, and the stored version is not replaced.
		if(nodes.length==0){		//服务器端无新的数据更新，继续本地已经存在的列表。
			isInit = false;	
			callWait(false);
		}else{
			try {
				updateDicing = true;
				if(dataBase !=null&&dataBase.isOpen()){
					
				}else{
					dataBase = SQLiteDatabase.openOrCreateDatabase(DATA_PATH+"/"+DATA_NAME, null);			//打开数据库
				}
				
				dataBase.beginTransaction();
				
				for(int i=0;i<nodes.length;i++){
					// Operation 3 deletes the entry; any other value updates it or inserts it.
					if(nodes[i].operation ==3)	//删除操作 
					{
						deleteItem(nodes[i].marketID,nodes[i].code);
					}else{
						nodes[i].name = nodes[i].name.replace('\'', '’');
						nodes[i].py = nodes[i].py.replace('\'', '’');
						insertItem(false, nodes[i].marketID,nodes[i].type,nodes[i].code,nodes[i].name,nodes[i].py);
					}
					
					//每1000个数据项提交一次事务
					if(i%1000==0){
						dataBase.setTransactionSuccessful();															
						dataBase.endTransaction();
						dataBase.beginTransaction();
					}
				}
				
				Cursor oCursor;
				try{
					// Inserts the hex form of the received version if the table is empty;
					// otherwise it updates every version row to that value.
					oCursor = dataBase.rawQuery("SELECT "+property_Version+" FROM "+versionTable, null);
					int cursorLen = oCursor.getCount();
					String sVersion = BytesTools.byte2HexString(version);
					String sql="";
					if(cursorLen==0)
					{
						sql ="insert into "+versionTable+"("+property_Version+")"+
								" "+"values"+" "+
								"("+"'"+sVersion+"'"+")";
					}else
					{
						sql ="update "+versionTable+" set "+property_Version+" = "+"'"+sVersion+"'";
					}	
					dataBase.execSQL(sql);	
					oCursor.close();
				}catch(Exception ex)
				{
					// After this error the wait is hidden, but execution still reaches the commit
					// and close below.
					ex.printStackTrace();
					isInit = false;	
					callWait(false);
				}

				// This commit covers the last batch of node changes together with the version
				// write.
				dataBase.setTransactionSuccessful();
				dataBase.endTransaction();
				
				if(dataBase !=null&&dataBase.isOpen()){
					dataBase.close();
					dataBase = null;
				}
				
				updateDicing = false;
				callWait(false);
				
			} catch (Exception e) {
				e.printStackTrace();
				isInit = false;
				callWait(false);
			}
			
			isInit = false;
		}
	}

	@Override
	public void errorReport(String info) {
		callWait(false);
		if(!updateDicing){
			if(dataBase!=null){
				dataBase.close();
				dataBase = null;
			}
		}
		isInit = false;
	}
	
	/****代码列表对象***/
	private class CodeListNode
	{
		static final int NODE_SIZE = 39;		//每个代码数据项所占字节数
		
		byte operation;
		String code;
		String name;
		String py;
		byte marketID;
		byte type;
		
		int curPos;
		
		public void unpack(byte[] data,int start){
			curPos = start;
			operation = BytesTools.readByte(data, curPos);
			curPos++;
			marketID = BytesTools.readByte(data, curPos);
			curPos++;
			type = BytesTools.readByte(data, curPos);
			curPos++;
			
			byte[] codeBytes = BytesTools.subBytes(data, curPos, 6);
			code = new String(codeBytes).trim();
			curPos +=6;
			
			byte[] nameBytes = BytesTools.subBytes(data, curPos, 24);
			name = new String(nameBytes).trim();
			curPos +=24;
			
			byte[] pyBytes = BytesTools.subBytes(data, curPos, 6);
			py = new String(pyBytes).trim();
			curPos +=6;
			
		}

		public int getCurPos() {
			return curPos;
		}	
	}
	
	public void setLitener(AppOper appOper){
		this.listener = appOper;
	}
	
	//应用框架的提示数据框
	private void callWait(boolean showFlag){
		if(null != listener){
			if(showFlag){
				listener.OnAction(null, 3, 1);
			}else{
				listener.OnAction(null, 3, 0);
			}
		}
	}
	
	/**
	 * Sends action 3 with argument 2; only run calls it, on the exit path where no request is
	 * sent.
	 */
	private void closeWait(){
			listener.OnAction(null, 3, 2);
	}
}
