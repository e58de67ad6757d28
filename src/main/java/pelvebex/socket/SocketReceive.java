package pelvebex.socket;

/**
 * Socket连接的数据回调
 */
public interface SocketReceive {
	/** 收到一帧数据 */
	public void process(byte[] frame);
	/** 连接出错 */
	public void processError(String msg);
	/** 连接成功 */
	public void ConnOk();
}
