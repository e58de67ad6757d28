package dataStructure;

/**
 * 排名数据(只在未使用的HttpQuote中声明)
 */
public class RankData {
}
