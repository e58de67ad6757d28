package dataStructure;

/**
 * L2大单(81): 只含成交额不小于大单标准的成交,格式同DetailedData(见DetailPageData),当日总笔数为大单的笔数
 */
public class L2LastNTrancData extends DetailPageData {
}
