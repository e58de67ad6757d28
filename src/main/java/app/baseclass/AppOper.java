package app.baseclass;

/**
 * 控件事件回调接口
 * 控件通过OnAction将事件通知给宿主界面
 */
public interface AppOper {
	/**
	 * @param self 发出事件的控件(可为null)
	 * @param type 事件类型
	 * @param arg 事件参数
	 */
	public void OnAction(BaseControl self, int type, Object arg);
}
