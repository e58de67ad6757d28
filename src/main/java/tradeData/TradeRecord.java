/*
 * Keeps trade-related settings in an in-memory Hashtable keyed by the names from getTypeName,
 * loaded once from the tradeTab column when the singleton is built. addRecord and deleteRecord
 * change only memory until finalized() serializes the whole table and writes it back, so
 * finalized() must run for changes to persist. Each entry is stored as "key||value|||", with the
 * server list written as its values joined by "|"; initialize() parses that format back into the
 * table.
 */
package tradeData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import recordStore.RecordStoreManager;

import util.StringTools;

/*
 * 记录交易相关的一些设置功能，如服务器列表，用户名等
 */
public class TradeRecord {
	/** 不同交易事务声明 */
	public static final int RECORD_TYPE_USERNAME = 0; //记录用户名
	public static final int RECORD_TYPE_USERTYPE = 1; //记录用户类型
	public static final int RECORD_TYPE_NORALSAVEFLAG = 2; //标记用户名是否保存
	public static final int RECORD_TYPE_BROKERNAME = 3; //记录券商名字
	public static final int RECORD_TYPE_SERVERS = 4; //交易代理服务器列表
	public static final int RECORD_TYPE_SELECTDEPARTMENTFLAG = 5; //是否选择过部门
	public static final int RECORD_TYPE_DEPARTMENTNAME = 6; //交易代理服务器部门名
	public static final int RECORD_TYPE_DEPARTMENTCODE = 7; //交易代理服务器部门code
	public static final int RECORD_LOGIN_TYPE = 8; //记录用户登入的类型
	public static final int RECORD_MARGIN_USERNAME = 9;	//融资融券登陆用户名
	public static final int RECORD_TYPE_MARGINSAVEFLAG = 10;	//标记是否保存融资融券用户名
	public static final int RECORD_USERLOGIN_TYPE = 11; 	//上次登录的用户类型

	private static TradeRecord instance;
	/** 交易记录保存的Hash表 */
	private Hashtable<String, Object> hashtable;

	private TradeRecord() {
		hashtable = new Hashtable<String, Object>();
		String tab = RecordStoreManager.TRADE_SET;
		String value = RecordStoreManager.getInstance().readRecord(tab);
		// Skips blank text and the literal "null", which readRecord returns when the stored cell
		// is NULL.
		if(value != null && value.trim().length() >0&&!value.equals("null")){
			initialize(value);
		}
	}
	public static TradeRecord getInstance(){
		if(instance == null) instance = new TradeRecord();
		return instance;
	}

	public void close(){
		// Only drops the singleton; unsaved changes are lost unless finalized() ran first, and the
		// next getInstance() reloads from the database.
		instance = null;
	}

	/**
	 * 增加交易设置记录
	 * @param type 交易记录类型
	 * @param value	记录的值
	 */
	public void addRecord(int type,String value){
		hashtable.remove(getTypeName(type));
		// Hashtable rejects null values, so passing null throws NullPointerException.
		hashtable.put(getTypeName(type), value);
	}

	/**
	 * 增加交易代理服务器记录
	 * @param type 交易记录类型
	 * @param value 服务器列表
	 */
	public void addRecord(int type,String[] value){
		hashtable.remove(getTypeName(type));
		// Only the RECORD_TYPE_SERVERS key is read back as an array by getRecord and finalized();
		// an array stored under any other type fails their String cast.
		hashtable.put(getTypeName(type), value);
	}


	/**
	 * 输入类型返回交易设置参数
	 * @param type 交易记录类型
	 * @return 对应交易记录类型的值
	 */
	public String getRecord(int type){
		String record = null;
		// For servers only the first entry is returned, so a stored empty array throws
		// ArrayIndexOutOfBoundsException here.
		if(type == RECORD_TYPE_SERVERS){
			String[] server = (String[])hashtable.get(getTypeName(type));
			if(server == null) record = null;
			else record = server[0];
		}
		else{
			record = (String)hashtable.get(getTypeName(type));
		}
		return record;
	}

	/**
	 * 删除保存记录
	 * @param type 交易记录类型
	 */
	public void deleteRecord(int type){
		hashtable.remove(getTypeName(type));
	}

	/**
	 * 当交易记录修改之后，保存记录，并替换原来的记录
	 */
	public void finalized(){
		// Hashtable key order is unspecified, so entry order in the saved string can vary;
		// initialize() does not depend on it.
		Enumeration<String> key = hashtable.keys();
		StringBuffer sb = new StringBuffer();
		while(key.hasMoreElements()){
			String type = key.nextElement();
			String record = null;
			//如果是服务器类型，将保存成另一种格式
			if(type.equals(getTypeName(RECORD_TYPE_SERVERS))){
				String[] value = (String[])hashtable.get(type);
				// Example: servers {"a","b"} becomes "servers||a|b|||", and username "u" becomes
				// "username||u|||". Values must not contain "|", since initialize() splits on it.
				sb.append(type + "||");
				for(int i=0;i<value.length;i++){
					if(i==value.length-1){
						sb.append(value[i]+"|||");
					}
					else sb.append(value[i]+"|");
				}
			}
			else
			{
				record = (String)hashtable.get(type);
				sb.append(type + "||" + record + "|||");
			}

		}
		String record = sb.toString();

		/*
		 * 记录保存到数据库中
		 */
		String tab = RecordStoreManager.TRADE_SET;
		// Replaces the whole tradeTab column; insertRecord's success flag is not checked.
		RecordStoreManager.getInstance().insertRecord(tab, record);

	}

	/** 获得名字 */
	private String getTypeName(int type){
		String name = null;
		switch(type){
			case RECORD_TYPE_NORALSAVEFLAG: {name = "saveNormalUserFlag";break;}
			case RECORD_TYPE_SELECTDEPARTMENTFLAG: {name = "savedepartmentflag";break;}
			case RECORD_TYPE_MARGINSAVEFLAG: {name = "saveMarginUserFlag";break;}
			case RECORD_TYPE_BROKERNAME: {name = "brokername"; break;}
			case RECORD_TYPE_DEPARTMENTNAME: {name = "departmentname"; break;}
			case RECORD_TYPE_DEPARTMENTCODE: {name = "departmentcode"; break;}
			case RECORD_TYPE_SERVERS: {name = "servers";break;}
			case RECORD_LOGIN_TYPE: {name = "logintype";break;}
			case RECORD_MARGIN_USERNAME: {name = "marginAccount";break;}
			case RECORD_USERLOGIN_TYPE: {name = "userlogintype";break;}
			case RECORD_TYPE_USERNAME: {name = "username";break;}
			case RECORD_TYPE_USERTYPE: {name = "usertype";break;}
			// Every unknown type maps to "other", so all of them share one slot.
			default: {name = "other";}
		}
		return name;
	}


	/*
	 * 初始化交易记录
	 */
	private void initialize(String in){
		// Splits the text on "|||" into entries and each entry on "||" into key and value; an
		// entry whose split is null or has fewer than two parts is skipped.
		Vector p = StringTools.cutString(in,"|||");
		for(int i=0;i<p.size();i++){
			Vector pc = StringTools.cutString((String)p.elementAt(i),"||");
			if(pc == null || pc.size() < 2) continue;
			else{
				String key = (String)pc.elementAt(0);
				String value = (String)pc.elementAt(1);
				if(key.equals(getTypeName(RECORD_TYPE_SERVERS))){
					/*
					 * 如果是servers,则分割成String数组,否者直接存入hashtable
					 */
					Vector pcs = StringTools.cutString(value, "|");
					// The servers value is split on "|" into the same String[] form that
					// addRecord(int,String[]) stores.
					if(pcs != null){
						String[] store = new String[pcs.size()];
						for(int j=0;j<pcs.size();j++){
							store[j] = (String)pcs.elementAt(j);
						}
						hashtable.put(key, store);
					}
				}else hashtable.put(key, value);
			}
		}
	}

}
