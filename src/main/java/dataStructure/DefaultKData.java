package dataStructure;

/**
 * 默认K线(35): 应答格式同KData
 */
public class DefaultKData extends KData {
}
