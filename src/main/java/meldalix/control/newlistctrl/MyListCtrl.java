/*
 * Shows a scrollable grid that keeps every cell as a NewSubItem in one row-major vector, with row
 * 0 as the header; the first rowMove rows and lineMove columns stay frozen while the rest is drawn
 * shifted by a scroll origin. Callers set the column count with setHead or setPro, append cells
 * with addData, then call setMoveID or setPos. Those two tag each cell with a drawing region and
 * work out the frozen origin x0/y0, the full list size and the scrollbar rectangles, all of which
 * paintSelf relies on. Touches pass from onTouchEvent to onPenDown, onPenMove and onPenUp, which
 * drag paintX/paintY within clamped bounds, select rows, report taps to the AppOper listener, and
 * on release run this object as a thread that glides to a stop. The UI thread, the fling thread
 * and the PageUD thread share paintX, paintY, isRun and the border flags directly, and
 * enableToPaint is cleared during data changes so touches are ignored meanwhile.
 */
package meldalix.control.newlistctrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import galtatra.viewActivity.R;

/**
 * 列表控件，支持横竖滑动、排序标识和翻页按钮
 */
public class MyListCtrl extends BaseControl implements Runnable{
	/**
	 * Direction codes, used by move and sent as the third argument of page-button actions (code 4)
	 * to the listener.
	 */
	public static final int UP=0;
	public static final int DOWN=1;
	/**
	 * While false, onPenDown, onPenMove and onPenUp do nothing; data-changing methods clear it for
	 * their duration, and setPos/setMoveID set it once layout is computed.
	 */
	private boolean enableToPaint;
	/**
	 * lineMove and rowMove count the frozen leading columns and rows; setPos and setMoveID use
	 * them to split the cells into the four drawing regions.
	 */
	private int lineMove ;
	private  int rowMove ;
	public  int rowNum;//包括标题栏
	public  int lineNum;//必须指定，否则无法paint列表
	NewSubItem tempItem;
	int tempX ;//保存临时的当前的x,y
	int tempY;
	public MyVector myV;//数据存储的vector
	/**
	 * offx/offy hold the finger displacement since the last accepted move point; onPenUp turns
	 * them into the fling speed.
	 */
	private int offy;//记录移动的偏移量
	private int offx;
	private long vx;//记录移动的速度
	private long vy;
	private long accelX;//记录移动的加速度
	private long accelY;
	public int listWidth;//list总宽度
	public int listHeight;//list总高度
	/**
	 * paintX/paintY is where the scrolled region starts; it equals x0/y0 when unscrolled and
	 * shrinks as content scrolls left or up, so x0-paintX is the scroll offset.
	 */
	private int paintX;//记录绘画起点的X坐标
	private int paintY;
	/**
	 * x0/y0 are the total width and height of the frozen columns and rows (x0 also adds
	 * getLeft()), marking where scrolled cells begin.
	 */
	private  int x0;//记录原点的X,Y坐标
	private  int y0;
	private int moveID ;//移动后绘画的最先id
	/**
	 * Set while a fling thread runs; clearing it makes run() exit at its next loop check, and most
	 * editing and touch methods return early while it is set.
	 */
	private boolean isRun;//判断是否正在run活动
	/**
	 * The edge clamps in onPenMove and run apply only while this is false.
	 */
	private boolean isOutBoder;//为true时不做边界检查
	/**
	 * Set when a vertical drag or fling reaches the top or bottom; paintSelf then starts PageUD,
	 * which clears it again.
	 */
	private boolean isOutOffUDBoder;//作为短期变量，判断是否超过上下边界
	private boolean isOutOffBoder;//作为短期变量，判断是否超过边界
	private int tempMX;
	private int tempMY;
	private boolean UBoder;//判断是否到达Y方向顶端，与x0,y0，listWidth,listHeight相关联
	private boolean LBoder;//判断是否到达X方向顶端，与x0,y0，listWidth,listHeight相关联
    private boolean DBoder;//判断是否到达Y方向底端，与x0,y0，listWidth,listHeight相关联
	private boolean RBoder;//判断是否到达X方向底端，与x0,y0，listWidth,listHeight相关联
	boolean isright;//是否向X正方向滑动
	boolean isleft;//是否向X负方向滑动
	boolean isdown;//是否向Y正方向滑动
	boolean isup;//是否向Y负方向滑动
	/**
	 * True while PageUD is showing the page buttons; onPenUp also tests it before hit-testing
	 * those buttons.
	 */
	boolean isPaintUD;//是否画翻页按钮
	public boolean isPageDown;
	public boolean isPageUp;
	private Bitmap imgSortUP;//向上的箭头
	private Bitmap imgSortDOWN;//向下的箭头
	long tempT1;
	long tempT2;
	long btime;
	AppOper gbListener;
	AppOper backEventListener;
	/**
	 * Set true just before a row tap (isFire) or a header tap (isTouchTitleFire) is sent to the
	 * listener.
	 */
	public boolean isFire;
	public boolean isTouchTitleFire;
	/**
	 * True between a drag's first move and pen up; paintSelf draws the scrollbars only then.
	 */
	boolean isMoving;
	RectF scrollH;
	RectF scrollV;
	private int tempMovex1;//记录开始移动的点
	private int tempMovex2;
	private int tempMovey1;
	private int tempMovey2;
	private int selAbsLine;//准备选择的绝对列
	private int selAbsRow=-1;//准备选择的绝对行
	private int focusLineID=-1;//需要显示焦点颜色的列,默认-1为无
	private int bgColor;
	public int omitFontNum=8;//默认 大于八个字则省略
	long pendowntime;
	long penmovetime;
	long penuptime;
	int tempIndex;
	boolean isMovedLR;
	boolean isMovedUD;
	private int preSelRow;
	private int touchTitleLine;
	public boolean isTouchTitle=true;
	public int totalPage=0;
	public int currentPage=0;
	/**
	 * Set once any move is processed after pen down, which turns a later release on the header
	 * into a no-op.
	 */
	private boolean moveFlag;
	private int boffx;
	private int boffy;
	/**
	 * disZoomOut scales the release speed and aZoomOut the initial deceleration; see getSpeed and
	 * onPenUp.
	 */
	private final int disZoomOut=30;
	private final int aZoomOut=5;
	/**
	 * Countdown of fling ticks; once it reaches zero the deceleration grows by a quarter each
	 * tick.
	 */
	private int stime=5;
	private Bitmap imgButtonBG;
	/**
	 * Hit rectangles of the previous/next page buttons, refreshed each time creatTriangle draws
	 * them.
	 */
	Rect rect_lastPageBtn=new Rect();
	Rect rect_nextPageBtn=new Rect();
	/**
	 * Press position from ACTION_DOWN, used by onTouchEvent to ignore moves within 30 px of it.
	 */
	float pressX;
	float pressY;
	public boolean isOmitFontNumFlag=false;//是否超过长度设置为省略号
	public boolean isSupportTitleSort=false;//是否支持标题栏排序
	public boolean isPaint=false;//是否在列表paint中
	/**
	 * Sets up the shared paint and loads the sort arrows and the button background before creating
	 * empty storage; lineNum stays unset until setHead or setPro.
	 */
	public MyListCtrl(Context c,AttributeSet attrs){
		super(c,attrs);
		
		g.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		imgSortUP=BitmapFactory.decodeResource(this.getResources(), R.drawable.rise);//实例化箭头
		imgSortDOWN=BitmapFactory.decodeResource(this.getResources(), R.drawable.fall);//实例化箭头
		imgButtonBG=BitmapFactory.decodeResource(this.getResources(), R.drawable.button_bg);//实例化按钮背景
		isPageChange=false;
		isOmitFontNumFlag=false;
		init();
		
		
	}
	public boolean isPageChange=false;
	public void setIsPageChange(boolean b){ isPageChange = b; }
	/*********************************************************************/
	public void init(){
		// Replaces the cell store with a fresh vector, dropping all cells; lineNum and the column
		// widths are left as they are.
		myV=new MyVector(100);
	}
	
	/**
	 * 将绘画起点还原到原点
	 * 并重置选择行和排序标识
	 * */
	public void initXY(){
		
		// Scrolls back to the unscrolled position, selects the first non-frozen row and clears the
		// sort arrow; when rowNum<=rowMove there is no such row and setSelRow(-1) is used, which
		// still leaves selAbsRow at rowMove.
		paintX=x0;
		paintY=y0;
		selAbsRow=rowMove;
		if(rowNum<=rowMove){
			setSelRow(-1);//防止超过范围
		}else{
			setSelRow(selAbsRow-rowMove);
		}
		sortID=-1;
	}
	
	/**
	 * Same reset as initXY but keeps sortID, so the sort arrow survives.
	 */
	public void initXYNoinitSortID(){
		paintX=x0;
		paintY=y0;
		selAbsRow=rowMove;
		if(rowNum<=rowMove){
			setSelRow(-1);//防止超过范围
		}else{
			setSelRow(selAbsRow-rowMove);
		}
	}
	
	
	/**
	 * 设置无排序图标
	 * */
	public void setNoSortArrow(){
		sortID=-1;
	}
	boolean isShowScrollPage = true;// 是否显示翻页按钮
	/**
	 * 设置是否显示翻页按钮
	 */
	public void setShowScrollPage(boolean is) {
		isShowScrollPage = is;
	}
	
	/**
	 * 重新设置移动的行列
	 * 不会刷新选择行之类的
	 * id由此时的p，m决定
	 * */
	public void setPos(int p,int m){
		// Recomputes layout for p frozen rows and m frozen columns without touching selection or
		// widths. Each cell gets a region code read by paintSelf: 1 scrolls both ways (row>=p,
		// column>=m), 2 is a frozen row whose columns scroll, 3 is a frozen column whose rows
		// scroll, 4 is the fixed corner. Each loop counts the columns left in the current row in
		// temp and, when they run out, jumps i to the region's first column in the next row.
		// Example: lineNum 4, rowNum 3, p 1, m 1 tags cell 0 as 4, cells 1-3 as 2, cells 4 and 8
		// as 3, and the rest as 1.
		rowMove=p;
		lineMove=m;
		rowNum=myV.size/lineNum;
		moveID=rowMove*lineNum+lineMove;//移动后绘画的最先id
		int t=lineNum*rowMove+lineMove;
		int temp=lineNum-lineMove;//剩余line数
		int h=0;
		for(int i=t;i<myV.size;i++){
			if(temp<=0){
				h++;
				temp=lineNum-lineMove;//剩余line数
				//保留lineMove的列数
				i=lineNum*rowMove+lineMove+lineNum*h;//从改变行开始计数
			}
			tempItem=(NewSubItem) myV.data[i];
			tempItem.setPos(1);//下
			temp--;
		}
		temp=lineNum-lineMove;//剩余的列数
		h=0;
		for(int i=lineMove;i<lineNum*rowMove;i++){
			if(temp<=0){
				h++;
				temp=lineNum-lineMove;//剩余line数
				//保留lineMove的列数
				i=lineMove+lineNum*h;//从改变行开始计数
			}
			tempItem=(NewSubItem) myV.data[i];
			tempItem.setPos(2);//上
			temp--;
		}
		temp=lineMove-1;//剩余的列数
		h=0;
		for(int i=lineNum*rowMove;i<(rowNum-1)*lineNum+lineMove;i++){
			if(lineMove-1>=0){
				if(temp<0){
					h++;
					temp=lineMove-1;//剩余line数
					//保留lineMove的列数
					i=lineNum*rowMove+lineNum*h;//从改变行开始计数
				}
				tempItem=(NewSubItem) myV.data[i];
				tempItem.setPos(3);
			}
			temp--;
		}
		temp=lineMove-1;//剩余的列数
		h=0;
		for(int i=0;i<lineNum*(rowMove-1)+lineMove;i++){
			if(lineMove-1>=0){
				if(temp<0){
					h++;
					temp=lineMove-1;//剩余line数
					//保留lineMove的列数
					i=lineNum*h;//从改变行开始计数
				}
				tempItem=(NewSubItem) myV.data[i];
				tempItem.setPos(4);
			}
			temp--;
		}
		// x0 is the width of the columns before moveID's column plus getLeft(); y0 is the height
		// of the rows before moveID's row.
		x0=getLeft()+getWidth(0,moveID);
		y0=getHeight(0,moveID);
		// getWidth(0,size-1) sums every column but the last and getHeight every row but the last,
		// so the last cell's own size is added to get the full list size; column widths
		// 100,150,200 give 250+200=450.
		int pretempX=getWidth(0,myV.size-1);
		listWidth = pretempX+((NewSubItem) myV.data[myV.size-1]).itemWidth;
		int pretempY=getHeight(0,myV.size-1);
		listHeight = pretempY+((NewSubItem) myV.data[myV.size-1]).itemHeight;
		// Scrollbar thumbs are 3 px thick and sized view²/list: a 480 px view over a 960 px list
		// gives a 240 px thumb.
		scrollH=new RectF(0,getBottom()-3,getWidth()*getWidth()/listWidth,getBottom());
		scrollV=new RectF(getRight()-3,0,getRight(),getHeight()*getHeight()/listHeight);
		enableToPaint=true;
	}
	
	/**
	 * 设置焦点的行列
	 * */
	public void setMoveID(int p,int m){
		//进行坐标赋值
		rowMove=p;
		// Works like setPos but also resets the selection to the frozen corner and copies each
		// column's width from itemsWidth into the cells, so cells widened by setSort get the
		// column width back. The delete methods call it after rows or columns change.
		lineMove=m;
		//进行重新选择
		selAbsRow=p;
		selAbsLine=m;
		rowNum=myV.size/lineNum;
		moveID=rowMove*lineNum+lineMove;//移动后绘画的最先id
		int t=lineNum*rowMove+lineMove;
		int temp=lineNum-lineMove;//剩余line数
		int h=0;
		for(int i=t;i<myV.size;i++){
			if(temp<=0){
				h++;
				temp=lineNum-lineMove;//剩余line数
				//保留lineMove的列数
				i=lineNum*rowMove+lineMove+lineNum*h;//从改变行开始计数
			}
			tempItem=(NewSubItem) myV.data[i];
			if(tempItem!=null){
				tempItem.setPos(1);//下
				tempItem.itemWidth=itemsWidth[i%lineNum];
			}
			temp--;
		}
		temp=lineNum-lineMove;//剩余的列数
		h=0;
		for(int i=lineMove;i<lineNum*rowMove;i++){
			if(temp<=0){
				h++;
				temp=lineNum-lineMove;//剩余line数
				//保留lineMove的列数
				i=lineMove+lineNum*h;//从改变行开始计数
			}
			tempItem=(NewSubItem) myV.data[i];
			tempItem.setPos(2);//上
			tempItem.itemWidth=itemsWidth[i%lineNum];
			temp--;
		}
		temp=lineMove-1;//剩余的列数
		h=0;
		for(int i=lineNum*rowMove;i<(rowNum-1)*lineNum+lineMove;i++){
			if(lineMove-1>=0){
				if(temp<0){
					h++;
					temp=lineMove-1;//剩余line数
					//保留lineMove的列数
					i=lineNum*rowMove+lineNum*h;//从改变行开始计数
				}
				tempItem=(NewSubItem) myV.data[i];
				tempItem.setPos(3);
				tempItem.itemWidth=itemsWidth[i%lineNum];
			}
			temp--;
		}
		temp=lineMove-1;//剩余的列数
		h=0;
		for(int i=0;i<lineNum*(rowMove-1)+lineMove;i++){
			if(lineMove-1>=0){
				if(temp<0){
					h++;
					temp=lineMove-1;//剩余line数
					//保留lineMove的列数
					i=lineNum*h;//从改变行开始计数
				}
				tempItem=(NewSubItem) myV.data[i];
				tempItem.setPos(4);
				tempItem.itemWidth=itemsWidth[i%lineNum];
			}
			temp--;
		}
		x0=getLeft()+getWidth(0,moveID);
		y0=getHeight(0,moveID);
		//坐标点为0时可以证明此时是初始化状态，作初始化
		if(paintX==0&&paintY==0)
			initXY();
		int pretempX=getWidth(0,myV.size-1);
		listWidth = pretempX+((NewSubItem) myV.data[myV.size-1]).itemWidth;
		int pretempY=getHeight(0,myV.size-1);
		listHeight = pretempY+((NewSubItem) myV.data[myV.size-1]).itemHeight;

		scrollH=new RectF(0,getBottom()-3,getWidth()*getWidth()/listWidth,getBottom());
		scrollV=new RectF(getRight()-3,0,getRight(),getHeight()*getHeight()/listHeight);
		enableToPaint=true;
	}
	/**
	 * 重新设置目标的XY
	 * */
	public void setXY(int x,int y){
		// x and y are offsets from the unscrolled position; negatives become 0 and no upper clamp
		// is applied.
		if(x<0)
			x=0;
		if(y<0)
			y=0;
		paintX=x0-x;
		paintY=y0-y;		
	}
	/**
	 * 获取paintX现在坐标
	 * */
	public int getPreX(){
		// Returns the current horizontal scroll offset, the inverse of setXY.
		return x0-paintX;
	}
	
	public int getPreY(){
		return y0-paintY;
	}


	/**
	 * 设置itemWidth
	 * x0,y0未更新
	 * */
	public void setItemWidth(int i,int w){
		// Only the width table changes; cells pick the new width up on the next setMoveID.
		itemsWidth[i]=w;
	}
	
	/**
	 * 得到X0
	 * 该X坐标为左边框
	 * */
	public int getItemX0(int id){
		// Sums the widths of columns 0..id-1, e.g. widths 80,120,60 and id 2 give 200.
		int temp=0;
		for(int i=0;i<id;i++){
			temp+=itemsWidth[i];
		}
		
		return temp;
	}
	

	/**
	 * Widest cell width seen per column; addData grows it, setMoveID copies it into the cells and
	 * setSort compares against it to detect arrow padding.
	 */
	private int[] itemsWidth;//主要是Column的每列宽度
	/**
	 * 设置表头
	 * 外部需要更新数据重新paint
	 * */
	public void setHead(NewSubItem[] heads){
		// Starts a new table: clears all cells, takes the column count from the header array and
		// adds the headers as row 0 through addData, which sizes each column.
		enableToPaint=false;
		init();
		this.lineNum=heads.length;
		itemsWidth=new int[lineNum];
		for(int i=0;i<lineNum;i++){
			addData(heads[i]);
		}
		enableToPaint=true;
	}
	/**
	 * 当初始行的headItem不能确定是没有办法setHead
	 * 进行自动的标题steHead时使用
	 * 将touchTitle设置为false
	 * **/
	public void setPro(int linenum){
		// Sets the column count with no header row, for tables whose first row arrives later as
		// ordinary data; header taps are then disabled.
		enableToPaint=false;
		lineNum=linenum;
		itemsWidth=new int[lineNum];
		enableToPaint=true;
		isTouchTitle=false;
	}
	/** 
	 * 将各列宽度清零
	 * lineNum值保留
	 * */
	public void cleanWid(){
		// Lets later addData calls measure each column's width again from zero.
		if(itemsWidth!=null){
			for(int i=0;i<itemsWidth.length;i++){
				itemsWidth[i]=0;
			}
		}
	}
	/**
	 * Indices outside 0..size-1 are ignored.
	 */
	public void updateData(int t,NewSubItem newItem){
		if(myV!=null&&t>=0&&t<myV.size){
			myV.updateElement(t, newItem);
		}
	}
	/**
	 * 添加数据
	 * 外部需要更新数据重新paint
	 * */
	public void addData(NewSubItem newItem){
		// Appends one cell; its column is its index modulo lineNum, so cells must arrive row by
		// row. Cells in the focus column below the frozen rows move their text color into the
		// focus background (red when the text is white). The column width then grows to the widest
		// cell.
		enableToPaint=false;
		myV.addElement(newItem);
		tempIndex=myV.indexOf(newItem,0);
		if(isOmitFontNumFlag){
			setOmit(tempIndex,omitFontNum);//超过omitFontNum个字则省略	
		}
		// The default focusLineID of -1 never matches, since the remainder is never negative.
		if(tempIndex%lineNum==focusLineID){//如果在焦点列中
			if(tempIndex/lineNum>=rowMove){
				tempItem = (NewSubItem) myV.data[tempIndex];
				tempItem.focusBgColor=tempItem.strColor;
				if(tempItem.strColor==Color.WHITE||tempItem.strColor==Color.WHITE){
					tempItem.focusBgColor=Color.RED;//若为白色则设置为红色
				}
				tempItem.strColor=0xFFFFFF;
				tempItem.isFocused=true;
				
			}	
		}
		//将X方向row遍历，选择出最大的那个当做itemW
		tempIndex=tempIndex%lineNum;
		if(itemsWidth[tempIndex]<newItem.itemWidth){
			itemsWidth[tempIndex]=newItem.itemWidth;
		}
		
	}
	
	/**
	 * True when the storage is missing or empty; the touch handlers and run() use it to bail out.
	 */
	public boolean isNoData(){
		if (myV == null || myV.data == null || myV.size<=0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * True when data exists and the selection lies at or below the first scrollable row.
	 */
	public boolean isSelRecord(){
		if(isNoData())
			return false;
		else if(getSelRow()>=0){
			return true;
		}
		
		return false;
	}
	/**
	 * 删除指定的Row
	 * 外部需要更新数据重新paint
	 * */
	public void delRowItem(int row){
		// Removes the row's lineNum cells by deleting at the row's first index repeatedly, since
		// each removal shifts the rest left. Rows at or past rowNum are ignored, as is any call
		// during a fling. The vertical scroll resets, and the selection is saved first because
		// setMoveID resets it.
		if(isRun)
			return;
		if(row<rowNum){
			enableToPaint=false;
			int t=row*lineNum;
			for(int i=0;i<lineNum;i++){
				myV.removeElementAt(t);
			}
			rowNum--;
			paintY=y0;
			int preSel=getSelRow();
			setMoveID(rowMove, lineMove);
			setSelRow(preSel);
			enableToPaint=true;
		}
	}
	
	/**
	 * 删除当前选择的Row
	 * 外部需要更新数据重新paint
	 */
	public void delSeledRow(){
		// Deletes the selected row; the vertical scroll resets only when the rows above the last
		// fit in the view, and setMoveID moves the selection back to the first scrollable row.
		if(isRun)
			return;
		if(selAbsRow<rowNum){
			enableToPaint = false;
			int t = selAbsRow * lineNum;
			for (int i = 0; i < lineNum; i++) {
				myV.removeElementAt(t);
			}
			rowNum--;
			if (getHeight(0, myV.size - 1) <= getHeight()) {
				paintY = y0;
			}
			setMoveID(rowMove, lineMove);
			enableToPaint = true;
		}
	}

	/**
	 * 删除指定的LineItem，lineNum减一
	 * 外部需要更新数据重新paint
	 * */
	public void delLineItem(int s){
		// Deletes column s from every row, walking from the last row upward so each removal leaves
		// the earlier indices in place. Example: lineNum 4, rowNum 3 and s 1 remove indices 9, 5
		// and 1. It refuses when s is out of range or when exactly one scrollable column remains.
		if(isRun)
			return;
		//如果原有lineNum为最后一列则不可删除
		if(s>=lineNum||lineMove+1==lineNum)
				return;
		enableToPaint=false;
		int t=lineNum*(rowNum-1)+s;
		for(int i=0;i<rowNum;i++){
			myV.removeElementAt(t);
			t-=lineNum;
		}
		lineNum--;
		// Shifts the widths after s left by one, then copies them into a shorter array.
		System.arraycopy(itemsWidth,s+1,itemsWidth,s,itemsWidth.length-s-1);
		int temp[]=new int[lineNum];
		System.arraycopy(itemsWidth,0,temp,0,temp.length);
		itemsWidth=temp;
		setMoveID(rowMove,lineMove);
		enableToPaint=true;
	}
	
	/**
	 * 删除所有的LineItem
	 * 外部需要更新数据重新paint
	 * 此时不可重置head,必须由外部
	 * 来重置lineNum,所有行id变为0
	 * */
	public void delAllItems(){
		// Keeps only the first lineNum cells, the header row, by deleting at index lineNum until
		// nothing else is left; rowNum and the region tags are not recomputed here.
		enableToPaint=false;
		int t=lineNum;
		int temp=0;
		while(myV.size>lineNum){
			myV.removeElementAt(t);//从第二行开始删除
			temp++;
		}
		selAbsRow=rowMove;
		enableToPaint=true;
		
	}
	
	/**
	 * 删除整个控件
	 * 并停止线程
	 * 再重新添加head
	 * */
	public void delListCtrl(){
		// Stops a fling by clearing isRun and sleeping one tick so run() sees the flag, then
		// removes every cell. Resetting paintX/paintY to 0 makes the next setMoveID call initXY.
		if(isRun){
			isRun=false;
			try {
				Thread.sleep(SleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		enableToPaint=false;
		while(myV.size>0){
			myV.removeElementAt(0);//删除该控件
		}
		paintY=0;
		paintX=0;
		enableToPaint=true;
	}
	
	/**
	 * 根据标题做排序，显示升序/降序
	 * 利用箭头来标记排序的items
	 * 不能按选择项来进行排序
	 * 外部需要更新数据重新paint
	 * */
	public void setSort(){
		// Widens each cell of the sort column by one arrow width unless it already differs from
		// the column width, and resets all other cells to their column width; sortID must first be
		// set through setSort(turn,isUp).
		enableToPaint=false;
		//更改第一行箭头的宽度
		for(int i=0;i<myV.size;i++){
			tempItem=(NewSubItem) myV.data[i];
			if(i%lineNum==sortID){
				if(tempItem.itemWidth==itemsWidth[i%lineNum])//如果现在此位的宽度为原先的宽度
					tempItem.itemWidth+=imgSortDOWN.getWidth();//升高了箭头的宽度
			}else{
				tempItem.itemWidth=itemsWidth[i%lineNum];//箭头宽度设回为原来的宽度
			}
		}
		enableToPaint=true;
	}
	

	/**
	 * paintSelf draws the arrow only on the cell whose index equals sortID, which is that column's
	 * header cell.
	 */
	private int sortID = -1;// 设置排序标识，默认为-1，即不显示排序标识
	public boolean sortDirect_UP = false;// 默认为降序

	/**
	 * 根据标题做排序 利用箭头来标记排序的items 不能按选择项来进行排序
	 * 外部需要更新数据重新paint
	 * 
	 * @param turn
	 *            排序的列
	 * @param isUp
	 *            排序类型：true=升序，false=降序
	 */
	public void setSort(int turn, boolean isUp) {
		enableToPaint = false;
		sortDirect_UP=isUp;
		
		// Taken modulo lineNum so that any cell index maps to its column.
		sortID = turn % lineNum;
		enableToPaint = true;
	}
	
	
	/**
	 * 指定move方向
	 * 只应用于选择的item
	 * @param way  UP则上移,DOWN则下移
	 * 
	 * 外部需要更新数据重新paint
	 * */
	public void move(int way){
		// Swaps the selected row with its neighbour by copying whole rows within the backing
		// array, and the selection moves with it. Up stops at absolute row 1 so the header row
		// never moves, and down stops when no row follows. setPos re-tags the regions because the
		// tags travel with the cells.
		if(isRun)
			return;
		enableToPaint=false;
		switch(way){
		case UP:
			if(selAbsRow<=1){
				enableToPaint=true;
				return;
			}
			break;
		case DOWN:
			if((selAbsRow+1)*lineNum>=myV.size){
				enableToPaint=true;
				return;
			}
			break;
		}
		// Copy of the selected row, needed because the first arraycopy overwrites it.
		NewSubItem preData[]=new NewSubItem[lineNum];
		System.arraycopy(myV.data, selAbsRow*lineNum, preData, 0, preData.length);//将该行先读入数据里
		switch(way){
		case UP:
			System.arraycopy(myV.data,(selAbsRow-1)*lineNum, myV.data, selAbsRow*lineNum, lineNum);
			System.arraycopy(preData, 0, myV.data, (selAbsRow-1)*lineNum, lineNum);
			selAbsRow--;
			break;
		case DOWN:
			System.arraycopy(myV.data,(selAbsRow+1)*lineNum, myV.data, selAbsRow*lineNum, lineNum);
			System.arraycopy(preData,0, myV.data, (selAbsRow+1)*lineNum, lineNum);
			selAbsRow++;
			break;
		}
		setPos(rowMove, lineMove);
		enableToPaint=true;
	}
	
	/**
	 * 将大于 fontNum指定的字符长度的字符串进行省略号表示
	 * */
	public void setOmit(int t,int fontNum){
		
		// The width budget is fontNum times the width of one CJK character, plus the width of
		// "..". A longer text is cut to its first fontNum characters plus "..", and the cell width
		// is set to that budget. Example: fontNum 8 and a 20 px glyph give 160 px plus the dots.
		int tempW = (int)(g.measureText("啊")*fontNum+g.measureText(".."));
		tempItem = (NewSubItem) myV.data[t];
		
		if(g.measureText(tempItem.str)>tempW){
			tempItem.itemWidth= tempW;
			tempItem.str = ((NewSubItem)myV.data[t]).str.substring(0, fontNum)+"..";
		}
	}
	/**
	 * 设置焦点背景色的column数
	 * 默认为-1,即不设置
	 * 外部需要更新数据重新paint
	 * */
	public void setItemsColor(int t){
		// Only affects cells added afterwards, since addData applies the focus colors.
		focusLineID=t;
	}
	/**
	 * 根据Head的条目名称来选择列id
	 * */
	public int getColumnIndex(String strHead){
		// Searches only the header row and returns the first column whose text matches, or -1.
		for(int i=0;i<lineNum;i++){
			tempItem=(NewSubItem) myV.data[i];
			if(tempItem.str.equals(strHead)){
				return i;
			}
		}

		return -1;
	}
	/**
	 * 通过列id,来返回该条目的str
	 * 若无数据返回空串
	 * */
	public String getHeadStr(int t){
		// t indexes the whole vector, so values below lineNum read the header row.
		if(isNoData())
			return "";
		tempItem=(NewSubItem) myV.data[t];
		return tempItem.str;
	}
	/**
	 * 通过相对列id,来返回该条目的str
	 * 若无数据返回空串
	 * */
	public String getSelHeadStr(int t){
		// t counts from the first scrollable column.
		if(isNoData())
			return "";
		tempItem=(NewSubItem) myV.data[lineMove+t];
		return tempItem.str;
	}
	/**
	 * 滑动线程每次刷新的间隔(毫秒)
	 * */
	private  final int SleepTime=150;
	

	/**
	 * 画翻页按钮及当前页码
	 */
	private void creatTriangle(Canvas canvas,int x,int y){
		// Draws at centre x and top y: two button backgrounds 20 px either side of x with their
		// labels and, unless isPageChange, a translucent black box with currentPage/totalPage
		// between them. The button rectangles are saved for hit testing in onPenUp. Nothing is
		// drawn unless PageUD is active and page buttons are enabled.
		try {
			if(isPaintUD&&isShowScrollPage){
				if(!isPageChange){
					g.setStyle(Paint.Style.FILL);
					g.setColor(0xBB000000);
					canvas.drawRect(x-30, y, x+40, y+imgButtonBG.getHeight(), g);	
				}
				g.setStyle(Paint.Style.STROKE);
				rect_lastPageBtn.set(x-20-imgButtonBG.getWidth(), y, x-20, y+imgButtonBG.getHeight());
				rect_nextPageBtn.set(x+20, y, x+20+imgButtonBG.getWidth(), y+imgButtonBG.getHeight());
				g.setColor(Color.BLACK);
				canvas.drawBitmap(imgButtonBG,x-20-imgButtonBG.getWidth(),y, g);		
				canvas.drawBitmap(imgButtonBG,x+20,y, g);	
				if(!isPageChange){
					g.setColor(Color.WHITE);
					g.setTextAlign(Paint.Align.CENTER);
					// The baseline y+(h-s)/2+s-2 centres text of size s vertically in a button of
					// height h.
					canvas.drawText(currentPage+"/"+totalPage, x, y+(imgButtonBG.getHeight()-g.getTextSize())/2+g.getTextSize()-2, g);
				}
				g.setColor(Color.BLACK);
				canvas.drawText("上一页", x-20-imgButtonBG.getWidth()/2, y+(imgButtonBG.getHeight()-g.getTextSize())/2+g.getTextSize()-2, g);
				canvas.drawText("下一页", x+20+imgButtonBG.getWidth()/2, y+(imgButtonBG.getHeight()-g.getTextSize())/2+g.getTextSize()-2, g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * isPaint is true only while drawing; any exception from paintSelf is swallowed after it is
	 * cleared.
	 */
	@Override
	public void paint(Canvas canvas) {
		try {
			isPaint=true;
			paintSelf(canvas);
			isPaint=false;
		} catch (Exception e) {
			isPaint=false;
		}
	}
	/**
	 * 画本身
	 */
	public void paintSelf(Canvas canvas) {
		// Places each cell by its region tag: scrolled axes add getWidth/getHeight from moveID to
		// the scroll origin, and fixed axes measure from cell 0. Each drawn cell is clipped to its
		// region with save/clipRect and restored afterwards. Then it draws the page buttons 52 px
		// above the bottom and the scrollbars while dragging. It starts PageUD when a vertical
		// edge was hit and there is more than one page or a page change is pending.
		tempT1 = System.currentTimeMillis();
		
		try {
			for (int i = 0; i < myV.size; i++) {
				tempItem = (NewSubItem) myV.data[i];
				
				switch (tempItem.getPos()) {
				case 1:
					tempX = paintX + getWidth(moveID, i);
					tempY = paintY + getHeight(moveID, i);
					// Cells wholly left of x0 or above y0, or past the right or bottom edge, are
					// skipped before any clip is saved, so they need no restore.
					if ((tempX < x0 - tempItem.itemWidth || tempX > getRight())
							|| (tempY < y0 - tempItem.itemHeight || tempY > getBottom())) {
						continue;
					}
					setClip(canvas, x0+1, y0+1,
							getRight() - x0, getBottom() - y0);// 裁切移动坐标之后的
					break;
				case 2:
					tempX = paintX + getWidth(moveID, i);
					tempY = getHeight(0, i);
					if ((tempX < x0 - tempItem.itemWidth || tempX > getRight())) {
						continue;
					}
					setClip(canvas, x0+1, 0, getRight() - x0, getHeight());// 裁切移动坐标之后的
					break;
				case 3:
					tempX = getWidth(0, i);
					tempY = paintY + getHeight(moveID, i);
					if ((tempY < y0 - tempItem.itemHeight || tempY > getBottom())) {
						continue;
					}
					setClip(canvas, 0, y0+1, getWidth(), getBottom() - y0);// 裁切移动坐标之后的
					break;
				case 4:
					tempX = getWidth(0, i);
					// The corner region never scrolls, so it is drawn without a visibility test.
					tempY = getHeight(0, i);
					setClip(canvas, 0, 0, x0 + 1, y0 + 1);// 裁切移动坐标之后的
					break;
				default:
					break;
				}
				tempItem.draw(canvas, tempX, tempY);
				if (i == sortID) {
					if (sortDirect_UP) {
						canvas.drawBitmap(
								imgSortUP,
								tempX + 5,
								tempY
										+ (tempItem.itemHeight - imgSortUP
												.getHeight()) / 2, g);
					} else {
						canvas.drawBitmap(
								imgSortDOWN,
								tempX + 5,
								tempY
										+ (tempItem.itemHeight - imgSortUP
												.getHeight()) / 2, g);
					}
				}

				canvas.restore();
			}
			tempT2 = System.currentTimeMillis();

			creatTriangle(canvas, getWidth() / 2, getHeight() - triangleWidth);

			if (isMoving) {
				scrollH = new RectF(0, getHeight() - 3, getWidth()
						* getWidth() / listWidth, getHeight());
				scrollV = new RectF(getRight() - 3, 0, getRight(), getHeight()
						* getHeight() / listHeight);
				// The thumb position is the scroll offset scaled to the view: an offset of 240 in
				// a 960 px list on a 480 px view starts the thumb at 120.
				scrollH.left = (x0 - paintX) * getWidth() / listWidth;// 计算新的scroll的位置
				scrollH.right = scrollH.left + getWidth() * getWidth()
						/ listWidth;
				scrollV.top = (y0 - paintY) * getHeight() / listHeight;
				scrollV.bottom = scrollV.top + getHeight() * getHeight()
						/ listHeight;

				g.setStyle(Paint.Style.FILL);
				g.setColor(Color.LTGRAY);
				canvas.drawRoundRect(scrollH, 1, 1, g);
				canvas.drawRect(scrollV, g);
			}

			if (!isPaintUD && isOutOffUDBoder && (totalPage > 1||isPageChange)){
				new PageUD().startThread();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 通过坐标点来获取该点被选择的行id（相对rowMove）
	 * */
	public int getSelRow(int y){
		// Converts y to an absolute list coordinate when it falls below the frozen rows by adding
		// the scroll offset, then walks cumulative row heights. Example: rows of 40 px, rowMove 1,
		// scrolled 80 px and y 50 give absolute 130, which is row 3, returned as 2. It returns -1
		// below the last row, and negatives for frozen rows.
		int temp=0;
		
		temp=getHeight(0,moveID);
		
		if(y>=temp){
			y=y+y0-paintY;// 化为绝对Y
		}
		
		temp=0;
		for(int i=0;i<myV.size;i+=lineNum){
			temp+=getSubItem(i).itemHeight;
			if(y<temp){
				return i / lineNum-rowMove;//排除标题栏和移动行数
			}
		}
		return -1;
	}
	

	public int getSelRow() {
		return selAbsRow-rowMove;//相对
	}	


	/**
	 * Clamps the request: negatives select the first scrollable row and values past the end select
	 * the last row. Then it marks isSeled on that row's cells and clears it on all others.
	 */
	public void setSelRow(int tempSelRow) {
		if(tempSelRow<0){
			selAbsRow=rowMove;
		}
		else if(tempSelRow>rowNum-rowMove-1){
			int lastRow=rowNum-rowMove-1;
			selAbsRow=rowNum-1;
		}
		else
			selAbsRow = rowMove+tempSelRow;
		
		for(int i=0;i<myV.size;i++){
			tempItem=(NewSubItem) myV.data[i];
			if(i>=selAbsRow*lineNum&&i<(selAbsRow+1)*lineNum){
				tempItem.isSeled=true;
			}else{
				tempItem.isSeled=false;
			}
		}
	}

	public int getSelLine() {
		return selAbsLine;
	}
	
	

	/**
	 * Scrolls horizontally so absolute column tempSelLine starts at the frozen edge, clamped so
	 * the list's right end does not pass the view's right edge; column 0 leaves the scroll alone.
	 */
	public void setSelLine(int tempSelLine) {
		
		selAbsLine = tempSelLine;// 设置绝对列标
			if (tempSelLine != 0) {
				tempX = x0;
				for (int i = lineMove; i < tempSelLine; i++) {
					tempItem = (NewSubItem) myV.data[i];
					tempX -= tempItem.itemWidth;
				}
				if (tempX < x0 - getWidth(0, lineNum - 1)
						- ((NewSubItem) myV.data[myV.size - 1]).itemWidth
						+ getWidth()) {
					tempX = x0 - getWidth(0, lineNum - 1)
							- ((NewSubItem) myV.data[myV.size - 1]).itemWidth
							+ getWidth();// 防止超过最右边
				}
				paintX = tempX;
			}
	}
	
	/**
	 * 通过坐标点来获取该点被选择的列id（相对lineMove）
	 * */
	public int getSelLine(int x) {
		// Does the same conversion as getSelRow but on x, summing header cell widths from
		// getLeft(); the result is relative to lineMove, or -1 past the last column.
		int temp = 0;
		temp = getWidth(0,moveID);//获取左标题宽度
		if (x >= temp) {
			x= x + x0 - paintX;// 化为绝对X
		}

		int t = getLeft();
		for (int i = 0; i < lineNum; i++) {
			t += getSubItem(i).itemWidth;
			if (x < t) {
				return  i-lineMove;//排除移动的列数
			}
		}
		return -1;
	}
	/**
	 * 通过坐标点来获取该点被选择的列id
	 * 绝对列
	 * */
	public int getLine(int x) {
		// Like getSelLine(int), but returns the absolute column.
		int temp = 0;
		temp = getWidth(0,moveID);//获取左标题宽度
		if (x >= temp) {
			x= x + x0 - paintX;// 化为绝对X
		}

		int t = getLeft();
		for (int i = 0; i < lineNum; i++) {
			t += getSubItem(i).itemWidth;
			if (x < t) {
				return  i;
			}
		}
		return -1;
	}
	
	/**
	 * 获取选择ID等列的text
	 * */
	public String getColumnText(int row, int column){
		// row and column are absolute, and only negatives are checked.
		if(row<0||column<0)
			return null;
		tempItem = (NewSubItem)myV.data[row*lineNum+column];
		return tempItem.str;
	}
	
	/**
	 * 根据行列取出选择项的str
	 **/
	public String getSeledText(int column){
		// Returns null when the selection lies in a frozen row or the column is out of range.
		if(rowMove>selAbsRow||column<0||column>=lineNum)
			return null;
		tempItem = (NewSubItem) myV.data[selAbsRow* lineNum+column];
		return tempItem.str;
	}
	
	/**
	 * 按索引取出条目
	 * */
	private NewSubItem getSubItem(int t){
		return (NewSubItem) myV.data[t];
	}

	/**
	 * 设置listener
	 * */
	@Override
	public void setListener(AppOper gb){
			// gbListener receives every tap and page action; when it is null those actions are not
			// sent.
			this.gbListener=gb;
	}
	
	/**
	 * 获得maxsize
	 * */
	public int size(){
		return myV.size;
	}
	/**
	 * 监听初始位点
	 * */
	public boolean onPenDown(final int x,final int y) {
		// Starts a gesture: initThread stops any running fling and clears the motion state. Then
		// the press row, the header column (when pressing the header) and the start point are
		// recorded for onPenMove and onPenUp.
		if(this.enableToPaint&&!isNoData()){
			initThread();
			pendowntime = System.currentTimeMillis();
			this.isMovedLR=false;
			this.isMovedUD=false;
			preSelRow=getSelRow(y);
			if(isTouchTitle){//如果是支持标题栏
				if(y<=((NewSubItem) myV.data[0]).itemHeight){
					touchTitleLine=getLine(x);
				}
			}
			tempMX=x;
			tempMovex1=x;
			tempMY=y;
			tempMovey1=y;
			moveFlag=false;
		}
		return false;
	}
	
	/**
	 * Drags the content. The first time the finger is 30 px from the press on an axis whose
	 * content exceeds the view, that axis is locked, and only the locked axis moves. Until then
	 * tempMovex1/tempMovey1 stay at the press point, so the first applied offset includes that
	 * whole travel. The origin is clamped, and a repaint is requested at most once per SleepTime
	 * since the last paint began.
	 */
	public boolean onPenMove(final int x,final int y) {
		if(this.isRun||!enableToPaint||isNoData())
			return false;
		
			this.isMoving=true;
			this.preSelRow=-1;
			penmovetime = System.currentTimeMillis();
			// Skips events with no elapsed time, which keeps btime nonzero for getSpeed and
			// onPenUp.
			if (penmovetime == pendowntime) {
				return true;
			} else {
				btime = penmovetime - pendowntime;
				moveFlag=true;
				pendowntime = penmovetime;
	
				tempMovex2 = x;
				tempMovey2 = y;
				this.offx = tempMovex2 - tempMovex1;//记录偏移量
				this.offy = tempMovey2 - tempMovey1;
				if(!this.isMovedUD&&!this.isMovedLR){
					if((Math.abs(x-tempMX)>=30)&&listWidth>getWidth()){
						this.isMovedLR=true;
					}else if((Math.abs(y-tempMY)>=30)&&listHeight>getHeight()){//上下不好区分
						this.isMovedUD=true;
					}
				}
				if(isMovedLR){
					this.paintX+=offx;//先将该点下来
				}
				if(isMovedUD){
					this.paintY+=offy;//先将该点下来
				}
				if(!isOutBoder){
					if(this.paintX > this.x0&&isMovedLR){
						this.offx=0;
						this.paintX=this.x0;
						this.isOutOffBoder=true;
					}
					// Unlike the other clamps, this top check does not need a vertical lock, so
					// any move made while at the top marks the vertical edge for PageUD.
					if (this.paintY >= this.y0){
						this.offy=0;
						this.paintY=this.y0;
						this.isOutOffBoder=true;
						this.isOutOffUDBoder=true;
					}
				
					tempItem = (NewSubItem) myV.data[myV.size-1];//判断最后一个
					// getWidth(0,lineNum-1) plus the last cell's width is the full column width,
					// so this bound puts the last column's right edge at the view's right edge.
					if(this.paintX < this.x0-getWidth(0,lineNum-1)-tempItem.itemWidth+getWidth()&&offx!=0&&isMovedLR){
						this.offx=0;
						this.paintX=this.x0-getWidth(0,lineNum-1)-tempItem.itemWidth+getWidth();
						this.isOutOffBoder=true;			
					}
					if (this.paintY < this.y0-getHeight(0,myV.size-1)+getHeight()-tempItem.itemHeight&&offy!=0&&isMovedUD){
						this.offy=0;
						this.paintY=this.y0-getHeight(0,myV.size-1)+getHeight()-tempItem.itemHeight;
						this.isOutOffBoder=true;
						this.isOutOffUDBoder=true;
					}
					
				}
				if(isMovedLR){
					tempMovex1=tempMovex2;
				}
				if(isMovedUD)
					tempMovey1=tempMovey2;
			}
			tempT2 = System.currentTimeMillis();
			if (tempT2 - tempT1 >= SleepTime) {// 一个paint的时间
				tempT1 = tempT2;
				this.repaint();
			}
			return false;
	}
	
	/**
	 * 监听末位点，根据两个监听参数，判断动作是点击、拖动
	 */
	public boolean onPenUp(final int x,final int y){	
		// Decides what the release means, in this order. A page-button hit sends action 4 with UP
		// or DOWN. A header release without movement on the column pressed sends action 3 with
		// that column, except column 0. A release on the pressed row sends action 2 if that row is
		// already selected, or else selects it. Anything else starts a fling.
		this.isMoving=false;
		if(isRun||!enableToPaint||isNoData())
			return false;
		if(isPaintUD&&isShowScrollPage&&(rect_lastPageBtn.contains(x, y)||rect_nextPageBtn.contains(x, y))){
			if(rect_lastPageBtn.contains(x, y)){
				if(gbListener!=null){
					gbListener.OnAction(this,4,UP);//上翻页
				}
			}
			else if(rect_nextPageBtn.contains(x, y)){
				if(gbListener!=null){
					gbListener.OnAction(this,4,DOWN);//下翻页
				}
			}
		}else if(isTouchTitle&&y<=((NewSubItem) myV.data[0]).itemHeight){//如果点击到了标题
			if(!moveFlag){
				int temp=getLine(x);
				if(temp==touchTitleLine&&gbListener!=null&&touchTitleLine>0){
					isTouchTitleFire=true;
					this.gbListener.OnAction(null,3,touchTitleLine);//点击事件
				}
			}
		}else if(preSelRow==getSelRow(y)&&preSelRow>=0){
			if(preSelRow==getSelRow()){//当前已经选择
				if(gbListener!=null){
					isFire=true;
					gbListener.OnAction(this,2,preSelRow);//点击事件
				}
				
			}else{
				this.setSelRow(preSelRow);
				this.repaint();
			}

		}else{//否则为移动屏幕
			//判断出移动的方向和移动的速度
			tempMovex1 = x;
			tempMovey1 = y;
			isup = isdown = isleft = isright = false;// 初始化方向
			// Example: offx 40 over a btime of 20 ms gives vx 40*2*30/20=120 and accelX
			// -120*5/20=-30. Only one axis keeps a speed, because each branch zeroes the other.
			if (isMovedLR) {
				vx = getSpeed(offx);
				accelX = -vx * aZoomOut / btime ;// 定义初始的加速度,首先对速度进行放大
				vy = accelY = 0;
				if (vx > 0) {
					isright = true;
				} else if (vx < 0) {
					isleft = true;
				}
			}

			if (isMovedUD) {

				vy = getSpeed(offy);
				accelY = -vy * aZoomOut / btime;// 定义初始的加速度
				vx = accelX = 0;
				if (vy > 0) {
					isdown = true;
				} else if (vy < 0) {
					isup = true;
				}
			}


			tempItem = (NewSubItem) myV.data[myV.size - 1];
			// isRun is set before the thread starts so that run()'s loop condition holds.
			if ((isMovedUD||isMovedLR) ) {// 有移动则启动惯性滑动线程
				isRun = true;
				new Thread(this).start();
			}
		}
		return false;
	}

	/**
	 * 获取speed速度
	 * */
	public long getSpeed(int dis){
		// Returns 0 when btime is 0; otherwise it scales the displacement per millisecond by 60.
		if(btime!=0)
			return dis*2*disZoomOut/btime;
		return 0;
	}
	/**
	 * 得到指定ID之间绘画width
	 * */
	private int getWidth(int startID,int endID){
		// Sums header-row widths between the columns of the two indices, so row differences are
		// ignored. When the start column is greater, the two are swapped by arithmetic and the
		// result is negative. Example: widths 80,120,60 and lineNum 3 make getWidth(4,8) cover
		// columns 1 up to 2, giving 120, and getWidth(8,4) give -120.
		int pre=startID%lineNum;
		int next=endID%lineNum;
		int temp=1;
		int width=0;
		if(pre>next){
			next=pre+next;
			pre=next-pre;
			next=next-pre;
			temp=-1;//当前一个ID大于后一个时绘画width要减去
		}
		for(int i=pre;i<next;i++){
			width += ((NewSubItem) myV.data[i]).itemWidth;
		}
		return width*temp;
	}
	
	/**
	 * 得到指定ID之间绘画height
	 * */
	private int getHeight(int startID,int endID){
		// Row counterpart of getWidth: sums the height of each row's first cell from the start row
		// up to, but not including, the end row, negated when the start is after the end.
		int start=startID/lineNum;
		int end=endID/lineNum;
		int temp=1;
		int height=0;
		if(start>end){
			end=start+end;
			start=end-start;
			end=end-start;
			temp=-1;//当前一个ID大于后一个时绘画height要减去
		}
		for(int i=start;i<end;i++){
			height += ((NewSubItem) myV.data[lineNum*i]).itemHeight;
		}
		return height*temp;
	}
	
	/**
	 * 初始化线程需要的参数
	 * */
	private void initThread(){
		// Clearing isRun here also ends a fling that is already running, at its next loop check.
		isRun=false;
		vx=vy=accelX=accelY=0;
		boffx=boffy=offx=offy=0;
		RBoder=LBoder=UBoder=DBoder=false;
		pendowntime=penmovetime=penuptime=0;
		
		stime=5;//每运行此数次后自动加速
		
	}
	/**是否正在移动**/
	public boolean getIsMoving(){
		// Reports whether a fling is running, not whether a drag is in progress.
		return isRun;
		
	}
	
	

	/**
	 * Fling loop, one step per SleepTime. For the first four ticks the deceleration is reset to 5
	 * against the motion, and from the fifth it grows by a quarter each tick, so the glide ends
	 * sooner. Each step moves by v+a/2 and adds a to v; the fling stops when the velocity changes
	 * sign or the origin reaches a clamp. Example: leftward vx -120 moves -118, then vx becomes
	 * -115.
	 */
	@Override
	public void run() {
		while(this.isRun&&!isNoData()){
			try{
				try {
				Thread.sleep(SleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				tempX=paintX;//保存临时的paintX,Y
				tempY=paintY;
				stime--;
				//手动加速
				if(isleft){
					if(this.vx<0){
						if(stime<=0){
							accelX=accelX*5/4;
						}else{
							accelX=5;
						}
						this.paintX+=this.vx+(accelX>>1);
						this.vx+=accelX;
						if(accelX<5){
							accelX=5;
						}
					}
					else
						this.isRun=false;
				}
				else if(isright){
					if(this.vx>0){
						if(stime<=0){
							accelX=accelX*5/4;
						}else{
							accelX=-5;
						}
						this.paintX+=this.vx+(accelX>>1);
						this.vx+=accelX;
						if(accelX>-5){
							accelX=-5;
						}
					}
					else
						this.isRun=false;
				}
				else if(isup){
					if(this.vy<0){
						if(stime<=0){
							accelY=accelY*5/4;
						}else{
							accelY=5;
						}
						this.paintY+=this.vy+(accelY>>1);
						this.vy+=accelY;
						if(accelY<5){
							accelY=5;
						}
					}
					else
						this.isRun=false;
				}
				else if(isdown){
					if(this.vy>0){
						if(stime<=0){
							accelY=accelY*5/4;
						}else{
							accelY=-5;
						}
						this.paintY+=this.vy+(accelY>>1);
						this.vy+=accelY;
						if(accelY>-5){
							accelY=-5;
						}
					}
					else
						this.isRun=false;
				}
				
				if(!isOutBoder){
					if(this.paintX > this.x0&&isMovedLR){
						this.offx=0;
						this.paintX=this.x0;
						this.isOutOffBoder=true;
						this.isRun=false;
					}
					if(this.paintY > this.y0&&isMovedUD){
						this.offy=0;
						this.paintY=this.y0;
						this.isOutOffBoder=true;
						this.isOutOffUDBoder=true;
						this.isRun=false;
					}					
					tempItem = (NewSubItem) myV.data[myV.size-1];//判断最后一个
					if(this.paintX <= this.x0-getWidth(0,lineNum-1)-tempItem.itemWidth+getWidth()&&isMovedLR){
						this.offx=0;
						this.paintX=this.x0-getWidth(0,lineNum-1)-tempItem.itemWidth+getWidth();
						this.isOutOffBoder=true;	
						this.isRun=false;
					}
					if (this.paintY <= this.y0-getHeight(0,myV.size-1)+getHeight()-tempItem.itemHeight&&isMovedUD){
						this.offy=0;
						this.paintY=this.y0-getHeight(0,myV.size-1)+getHeight()-tempItem.itemHeight;
						this.isOutOffBoder=true;
						this.isOutOffUDBoder=true;
						this.isRun=false;
					}
					
				}
				//在界内
				if(this.accelX>0){
					if(tempX<=this.paintX){
						this.paintX=tempX;//此时加速度作用需要停止
					}
				}
				else if(this.tempX>=this.paintX){
					this.paintX=tempX;//此时加速度作用需要停止
				}
				if(this.accelY>0){
					if(tempY<=this.paintY){
						this.paintY=tempY;//此时加速度作用需要停止
					}
				}
				else if(this.tempY>=this.paintY){
					this.paintY=tempY;//此时加速度作用需要停止
				}
	
	
				// Once the loop is told to stop, any pending border flag snaps the origin to that
				// edge.
				if(!this.isRun){
					if(UBoder){
						this.paintY=this.y0;
						UBoder=false;
						this.isOutOffBoder=true;
						this.isOutOffUDBoder=true;
					}	
					if(LBoder){
						this.paintX=this.x0;
						LBoder=false;
						this.isOutOffBoder=true;
					}
					if(DBoder){
						this.paintY=this.y0-getHeight(0,myV.size-1)+getHeight()-tempItem.itemHeight;
						DBoder=false;		
						this.isOutOffBoder=true;
						this.isOutOffUDBoder=true;
					}
					if (RBoder){
						this.paintX= this.x0-getWidth(0,lineNum-1)+getWidth()-tempItem.itemWidth;
						RBoder=false;
						this.isOutOffBoder=true;
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
		}
			this.repaint();
			
		}
	}
	
	/**
	 * 获取绘画用的画笔
	 * */
    public Paint getPaint(){
    	return g;
    }
	/**
	 * Moves are passed on only once the finger is more than 30 px from the press point on either
	 * axis, so small jitter during a tap does not cancel it. Always returning true keeps the view
	 * receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(Math.abs(pressX-event.getX())>30||Math.abs(pressY-event.getY())>30)
				onPenMove((int)event.getX(),(int)event.getY());
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			pressX=event.getX();
			pressY=event.getY();
			onPenDown((int)event.getX(),(int)event.getY());
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			onPenUp((int)event.getX(),(int)event.getY());
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Shows the page buttons for five ticks of 400 ms, repainting each tick, then clears isPaintUD
	 * and both border flags so paintSelf can start it again at the next edge hit.
	 */
	class PageUD implements Runnable{
		
		public int time;
		
		public void startThread(){
			// isPaintUD is set before the thread starts so that paintSelf does not start a second
			// one on its next pass.
			isPaintUD = true;
			time = 5;
			new Thread(this).start();
		}
		
		@Override
		public void run() {
			while(isPaintUD){
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time--;
				if(time<=0){
					isPaintUD = false;
					isOutOffBoder = false;
					isOutOffUDBoder=false;
				}
				repaint();
			}
		}
		
	}

	public void setBackListener(AppOper back) {
		this.backEventListener = back;
	}
	
	/**
	 * Distance from the view bottom to the top of the page buttons.
	 */
	int triangleWidth=52;
	
	/**
	 * Saves the canvas before clipping; paintSelf calls canvas.restore after drawing each cell to
	 * undo it.
	 */
	public void setClip(Canvas canvas,int x,int y,int width,int height){
		canvas.save();	
		canvas.clipRect(x, y, x + width, y + height);// 裁切移动坐标之后的
	
	}
	
	/**
	 * 自动调整宽度
	 * 如果单行则跳过
	 * */
	public void autoGap(int activityWid){
		if(itemsWidth==null)
			return;
		//先计算出总宽度
		int wid=0;
		for(int i=0;i<itemsWidth.length;i++){
			wid+=itemsWidth[i];
		}
		// Columns are widened only when their total is below activityWid, and integer division
		// drops the remainder, e.g. 83 spare px over 4 extra columns adds 20 to each.
		if(wid<activityWid&&itemsWidth!=null){
			int len=itemsWidth.length;
			if(len>1){
				// Extra width is spread over columns 1..len-1, and column 0 keeps its width.
				// Example: activityWid 480, total width 400, 5 columns gives +20 each.
				int offsetGap=(activityWid-wid)/(len-1);//第一个没有添加宽度
				for(int i=1;i<len;i++){
					itemsWidth[i]+=offsetGap;
				}
			}else{
				return;
			}
		}
	}
}
