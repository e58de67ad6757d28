/*
 * Parses a server XML table into DOM elements and reads column attributes from its title row and
 * data rows. unpack must run before any Node getter, because it stores the root table, the first
 * page and rowtitle elements, and every row element into the shared Node. Colour attributes are
 * turned into ints through ColorTools. getAction splits a row's action string at its first "::".
 */
package meldalix.fundActivity;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import app.ColorTools;

/**
 * 基金、期货、全球指数的表格数据(服务器返回的XML)
 * <pre>
 * &lt;table selcolor="3C3C3C" border="1" bordercolor="5E5E5E"&gt;
 *   &lt;page pagecount="2" size="20" curindex="0" refresh="30" prevpage="" nextpage="http://host/path?x=y"/&gt;
 *   &lt;rowtitle bgcolor="000000"&gt;&lt;col text="基金名称" txtcolor="FFFFFF" align="left"/&gt;...&lt;/rowtitle&gt;
 *   &lt;row action="page::http://host/path?x=y"&gt;&lt;col text="..." txtcolor="FFFF00"/&gt;...&lt;/row&gt;
 * &lt;/table&gt;
 * </pre>
 * 颜色为大写十六进制RRGGBB或AARRGGBB,不带#
 */
public class FundData {
	/**
	 * Filled by each unpack. If parsing throws, no field is reassigned, so the getters keep
	 * reading the previous table.
	 */
	public Node node = new Node();

	public static class Node {
		private Element table;
		private Element page;
		private Element rowTitle;
		private NodeList rows;

		// 标题行各列的属性
		public String[] getHeadRowCols(String attr) {
			// Column lists come from getCols, which gathers every descendant col element in
			// document order. A col without the attribute gives "", as DOM getAttribute does.
			return getCols(rowTitle, attr);
		}

		public int[] getHeadRowColsColor(String attr) {
			return getColors(rowTitle, attr);
		}

		public String getRowTitle(String attr) {
			return rowTitle.getAttribute(attr);
		}

		public String getTable(String attr) {
			return table.getAttribute(attr);
		}

		public String getPage(String attr) {
			return page.getAttribute(attr);
		}

		/**
		 * An out-of-range row index gives null here rather than an exception, because
		 * NodeList.item returns null past the end.
		 */
		public String getRow(int row, String attr) {
			Element e = (Element) rows.item(row);
			return e == null ? null : e.getAttribute(attr);
		}

		public String[] getRowCols(int row, String attr) {
			return getCols((Element) rows.item(row), attr);
		}

		public int[] getRowColsColor(int row, String attr) {
			return getColors((Element) rows.item(row), attr);
		}

		private String[] getCols(Element e, String attr) {
			NodeList cols = e.getElementsByTagName("col");
			String[] s = new String[cols.getLength()];
			for (int i = 0; i < s.length; i++) {
				s[i] = ((Element) cols.item(i)).getAttribute(attr);
			}
			return s;
		}

		private int[] getColors(Element e, String attr) {
			String[] s = getCols(e, attr);
			int[] c = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				// Each entry is converted on its own, so the colour array has the same length and
				// order as the columns.
				c[i] = ColorTools.ColorTools_HexToColor(s[i]);
			}
			return c;
		}
	}

	public void unpack(byte[] data) {
		try {
			Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data));
			node.table = dom.getDocumentElement();
			// Only the first page and rowtitle elements are kept. item(0) is null when the tag is
			// absent.
			node.page = (Element) node.table.getElementsByTagName("page").item(0);
			node.rowTitle = (Element) node.table.getElementsByTagName("rowtitle").item(0);
			node.rows = node.table.getElementsByTagName("row");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "page::http://host/path?x=y" 分为 {"page", "http://host/path?x=y"}
	 */
	public String[] getAction(String action) {
		// Only the first "::" splits, so "a::b::c" gives {"a", "b::c"}. A string without it, such
		// as "refresh", gives {"refresh", ""}.
		int pos = action.indexOf("::");
		if (pos < 0) {
			return new String[] { action, "" };
		}
		return new String[] { action.substring(0, pos), action.substring(pos + 2) };
	}
}
