/*
 * Contract for message bodies: pack serializes, unpack parses from an offset, and size reports the
 * length.
 */
package dataStructure;

/**
 * 数据包打包/解包接口
 */
public interface PackBase {
	public byte[] pack();

	public void unpack(byte[] bSrc, int start, Object object);

	public int size();
}
