/*
 * Persists named string settings in a single-row SQLite table, with one column per setting, behind
 * a lazily created shared instance. The constructor opens or creates the database file and makes
 * sure the table exists. insertRecord writes one column, either inserting the first row or
 * updating every row, and readRecord reads a column back, first adding it to the table if the
 * SELECT fails. Both reopen the database when the handle is null, so calls still work after
 * close(). close() also drops the shared instance, so the next getInstance() builds a fresh one.
 */
package recordStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecordStoreManager {
	/** 目录项类型 */
	public static final String USERID = "useridTab";
	public static final String QS_USERID = "QSuseridTab";
	public static final String TRADE_SET = "tradeTab";
	public static final String OPTION_STOCK = "optionTab";
	public static final String SYSTEM_SET = "systemTab";
	public static final String CONN_TYPE = "connTypeTab";
	public static final String Certificate = "certificateTab";
	public static final String Mobile = "mobileTab";
	public static final String UserType = "userTypeTab";
	public static final String QUOTE_ADD = "quoteaddTab";
	public static final String ACTIVE_USER_GUIDE = "showUserGuide";  //引导使用
	public static final String SET_EXPERIENCE = "isExperienceVer";  //体验版
	/** 认证方式 */
	public static final int AUTHMODE_ANY = 0;
	public static final int AUTHMODE_PRIVATE = 1;
	private static final String DATA_NAME = "record.db";
	private static final String TAB_NAME = "recordstore";
	private static final String dataPath = "/data/data/galtatra.viewActivity";
	private static RecordStoreManager instance;
	private SQLiteDatabase dataBase;


	/**
	 * An open failure is swallowed and leaves dataBase null; createTable's execSQL then throws,
	 * and that exception is caught and printed there.
	 */
	private RecordStoreManager(){
		try{

			dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath+"/"+DATA_NAME,null);
		}catch(Exception e){
		}
		createTable();
	}

	private void createTable(){
		String sql="CREATE TABLE IF NOT EXISTS recordstore (ID INTEGER PRIMARY KEY,useridTab VARCHAR,tradeTab VARCHAR,optionTab VARCHAR,systemTab VARCHAR,connTypeTab VARCHAR,certificateTab VARCHAR,mobileTab VARCHAR,userTypeTab VARCHAR,QSuseridTab VARCHAR,quoteaddTab VARCHAR,showUserGuide VARCHAR,isExperienceVer VARCHAR);";
		try{

			dataBase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 插入新的字段，有就替换，传入字段类型（tab）以及数据（value）
	 * @param tab 字段名
	 * @param value 数据
	 * @return 是否成功
	 */
	public boolean insertRecord(String tab,String value){
		boolean result = false;
		try{
			String sql = null;
			if(dataBase==null){
			
				dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath+"/"+DATA_NAME,null);
			}
			// The row count picks the statement. With no rows the first write inserts a new row;
			// otherwise the UPDATE has no WHERE, so it sets the column on every row, keeping all
			// settings in one logical record. Example: insertRecord("tradeTab","x") on an empty
			// table inserts row 1, and a later insertRecord("mobileTab","y") updates row 1's
			// mobileTab.
			Cursor cursor = dataBase.rawQuery("SELECT "+tab+" FROM "+TAB_NAME,null);
			int cursorLen =  cursor.getCount();
			if(cursorLen == 0) sql = "insert into "+TAB_NAME+"("+tab+") values (?)";
			else{
				sql = "update "+TAB_NAME+" set "+tab+" = ?";
			}
			dataBase.execSQL(sql, new Object[]{value});
			cursor.close();
			result = true;
		}catch(Exception e){

		}
		// Any exception, including an unknown column name, leaves result false.
		return result;
	}

	public void insertQSuserID(){

	}
	/**
	 * 读取当前字段下的数据，如果有则返回值，没有就返回“”或者“null”等无值的东西
	 * @param tab 字段名
	 * @return 字段数据
	 */
	public String readRecord(String tab){
		if(dataBase==null) {
			dataBase = SQLiteDatabase.openOrCreateDatabase(dataPath+"/"+DATA_NAME,null);
		}
		Cursor cursor;
		try{
			// A SELECT on a missing column throws; the catch adds that column with no declared
			// type and retries, so a new tab name becomes a column on its first read.
			cursor = dataBase.rawQuery("SELECT "+tab+" FROM "+TAB_NAME,null);
		}catch (Exception e){
			dataBase.execSQL("ALTER TABLE "+TAB_NAME+" ADD COLUMN "+tab);
			cursor = dataBase.rawQuery("SELECT "+tab+" FROM "+TAB_NAME,null);
		}
		int cursorLen =  cursor.getCount();
		StringBuffer sb=new StringBuffer();
		// On an empty table, OPTION_STOCK yields the literal string "null" and every other tab
		// yields "".
		if(cursorLen == 0){
			cursor.close();


			if(OPTION_STOCK.equals(tab)){
				return "null";
			}
			return "";
		}else{
			cursor.moveToFirst();
			String value = null;

			// Values from every row are concatenated, which with the single-row layout is just the
			// one value. A SQL NULL cell comes back from getString as null, and StringBuffer
			// appends it as the text "null".
			while(!cursor.isAfterLast()){
				int index = cursor.getColumnIndex(tab);
				value = cursor.getString(index);

				sb.append(value);
				cursor.moveToNext();

			}
			cursor.close();
			return sb.toString();
		}

	}


	public static RecordStoreManager getInstance(){
		if(instance == null) instance = new RecordStoreManager();
		return instance;
	}

	public void close(){
		if(dataBase !=null){
			dataBase.close();
			dataBase = null;
		}
		instance = null;
	}
}
