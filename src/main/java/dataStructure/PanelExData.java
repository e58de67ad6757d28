/*
 * Value holder set through its constructor; the fields stay public and can be changed later.
 */
package dataStructure;

/**
 * K线面板上的一项说明: 标题,内容,颜色
 */
public class PanelExData {
	public String m_sTitle;
	public String m_sContents;
	public int m_nColor;

	public PanelExData(String title, String contents, int color) {
		m_sTitle = title;
		m_sContents = contents;
		m_nColor = color;
	}
}
