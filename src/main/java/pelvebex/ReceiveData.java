package pelvebex;

/**
 * 网络引擎(PelveBex)的应答回调
 */
public interface ReceiveData {
	/** 收到应答数据 */
	public void receiveData(byte[] data);
	/** 超时 */
	public void timeOut();
	/** 请求被取消 */
	public void cancel();
	/** 网络错误 */
	public void error();
}
