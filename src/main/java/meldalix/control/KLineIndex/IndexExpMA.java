/*
 * Moving-average helpers over int series, used by DMA and DMI. The exponential and weighted steps
 * work in MathFP fixed point and are converted back to int, while the simple average and the
 * root-mean-square window use long sums.
 */
package meldalix.control.KLineIndex;

import dataStructure.KData;

import util.MathFP;

public class IndexExpMA {
	/**
	 * Returns (2*curPri + (nDay-1)*preEMA)/(nDay+1). For example, preEMA 100, curPri 130 and nDay
	 * 10 give 1160/11, about 105.45, before conversion to int.
	 */
	public int calcEMA(int preEMA, int curPri, int nDay) {
		long temp = MathFP.mul(MathFP.toFP(2), MathFP.toFP(curPri));
		temp = MathFP.mul(MathFP.toFP(nDay - 1), MathFP.toFP(preEMA)) + temp;
		temp = MathFP.div(temp, MathFP.toFP(nDay + 1));
		return (int) MathFP.toLong(temp);
	}

	/**
	 * Weights cur by m and preSMA by n - m, over n; n 3, m 1, preSMA 30 and cur 60 give 120/3 =
	 * 40.
	 */
	public int calcSMA(int preSMA, long cur, int n, int m) {
		long temp = MathFP.mul(MathFP.toFP(m),
				MathFP.toFP(cur));
		temp = MathFP.mul(MathFP.toFP(n - m), MathFP.toFP(preSMA)) + temp;
		temp = MathFP.div(temp, MathFP.toFP(n));
		return (int) MathFP.toLong(temp);
	}

	/**
	 * Seeds the result with the first point's m_nCur and feeds each later point into calcEMA. It
	 * returns true even when nCount is below 1 and nothing is written.
	 */
	public boolean calc(KData kData, int[] arResult, int nCount, int nPeriod) {
		if (nCount >= 1) {
			arResult[0] = kData.m_KPoints[0].m_nCur;
			for (int i = 1; i < nCount; i++) {
				int temp = calcEMA(arResult[i - 1], kData.m_KPoints[i].m_nCur,
						nPeriod);
				arResult[i] = temp;
			}
		}
		return true;
	}

	public boolean calc(int[] arInput, int[] arResult, int nCount, int nPeriod) {
		if (nCount >= 1) {
			arResult[0] = arInput[0];
			for (int i = 1; i < nCount; i++) {

				long temp = calcEMA(arResult[i - 1], arInput[i], nPeriod);
				arResult[i] = (int) temp;
			}
		}
		return true;
	}

	// 处理分母为0
	public int ccSafeDividePercent(int Son, int Mother, int DefaultIfMotherZero) {
		// When both are zero the result is 100 whatever the default; DefaultIfMotherZero is
		// returned only for a nonzero Son over a zero Mother.
		if (Mother == 0) {
			if (Son == 0)
				return 100;
			else
				return DefaultIfMotherZero;
		} else
			return Son * 100 / Mother;
	}

	public void ccMathMA(int[] arInput, int[] arResult, int nCount, int nPeriod) {
		long Sum = 0;
		// Warm-up entries are means of all values so far, then a sliding sum keeps the last
		// nPeriod values; input 2,4,6,8 with nPeriod 2 gives 2,3,5,7.
		for (int i = 0; i < Math.min(nPeriod, nCount); i++) {
			Sum += arInput[i];
			arResult[i] = (int) (Sum / (i + 1));
		}
		for (int i = nPeriod; i < nCount; i++) {
			Sum += (arInput[i] - arInput[i - nPeriod]);
			arResult[i] = (int) (Sum / nPeriod);
		}
	}

	// 移动平均 type=1：为math计算 其他为exp计算
	public boolean ccMovingAverage(int[] arInput, int[] arResult, int nCount,
			int nPeriod, int type) {
		boolean bRtn;
		// Type 1 selects the simple average; any other type uses the exponential calc.
		switch (type) {
		case 1:
			ccMathMA(arInput, arResult, nCount, nPeriod);
			bRtn = true;
			break;
		default:
			bRtn = calc(arInput, arResult, nCount, nPeriod);
			break;
		}
		return bRtn;
	}

	// STANDARD DEVIATION
	public boolean ccSSD(int[] arInput, int[] arResult, int nCount, int nPeriod) {
		int i;
		long Sum = 0;
		if (nPeriod < 1)
			nPeriod = 1;
		// The sum of squares is always divided by nPeriod, so warm-up results count the values not
		// yet seen as zero.
		for (i = 0; i < Math.min(nPeriod, nCount); i++) {
			int R = arInput[i];
			Sum += R * R;
			arResult[i] = sqrt(Sum / nPeriod);
		}
		for (i = nPeriod; i < nCount; i++) {
			int R = arInput[i - nPeriod];
			Sum -= R * R;
			R = arInput[i];
			Sum += R * R;
			arResult[i] = sqrt(Sum / nPeriod);
		}
		return true;
	}

	public int sqrt(long source) {
		// The absolute value is taken before the fixed-point square root.
		return (int) MathFP.toLong(MathFP.sqrt(MathFP.toFP(Math.abs(source))));
	}
}
