package app.baseclass;

/**
 * 行情数据回调接口,由QuoteDataEng按请求号调用
 */
public interface QuoteDataInterface {
	/** 收到请求号OrderID的应答数据 */
	public void dispatch(int OrderID, Object arg);
	/** 收到错误信息 */
	public void errorReport(String info);
}
