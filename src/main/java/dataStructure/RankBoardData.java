package dataStructure;

/**
 * 板块排名数据(只在未使用的HttpQuote中声明)
 */
public class RankBoardData {
}
