/*
 * A horizontally scrolling row of text buttons that reports taps to an AppOper listener.
 * onTouchEvent routes touches to onPenDown, onPenMove and onPenUp. Dragging shifts paintX within
 * bounds set by x0 and totalWidth, and a release can start run on a new thread, which keeps
 * scrolling with falling speed. paint stretches the buttons to fill the view when they are too
 * few, then draws each label over its bitmap at paintX + btnWid * i. paintX is shared by touch
 * handling, paint and the scroll thread.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import galtatra.viewActivity.R;

import java.util.Vector;

public class ToolsBar extends BaseControl implements Runnable{
	public int selIndex = 0;
	public int focusIndex = -1;
	
	/**
	 * Number of fling steps, and also the time base used by getAccel and getSpeed.
	 */
	private final int bTime = 5;// 结束时间
	private int x0;//按钮起始位置
	boolean initFlag = false;
	int btnWid = 120;//按钮宽度
	private int totalWidth;//总长
	/**
	 * Left edge of the first button; scrolling keeps it between x0 + getWidth() - totalWidth and
	 * x0.
	 */
	private float paintX;
	/**
	 * Button under the finger at pen down, or -1 once a drag has moved the bar.
	 */
	int tempIndex;
	Object tempObj;
	Vector<String> myV = new Vector<String>();
	long t1,t2;

	private final int SleepTime = 150;
	AppOper gbListener;
	
	private int accelX;	//加速度
	float tempx;
	private float tempMovex1,//滚动的临时X坐标
			tempMovex2,//滚动的临时X坐标
			offx,//初始位置与现在位置的偏移量
			time;
	float vx;//滚动时的速度
	private boolean isRun;//采用线程滚动启动
	float temX,temY;
	Bitmap img,btn_bg,btn_focus;
	int arrowOffsetBtn = 0;
	boolean onThisOver = false;

	int [] input ;
	
	private int cuWid = 0;//最大宽度
	
	/** 收到消息时重新初始化 **/
	private Handler initHandler = new Handler() {
        // Any message resets the bar through init, which also discards the labels.
        public void handleMessage(Message msg) {
        	init();       
        }
    }; 
    
    public void addData(String obj){
    	this.myV.addElement(obj);
    }
    
    public void setPX(){
    	this.paintX = this.getLeft();
    }
    
    public void cleanData(){
    	this.myV.removeAllElements();
    }
    
	public ToolsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		try{
			onThisOver = true;
			btn_bg = BitmapFactory.decodeResource(getResources(),R.drawable.button_bg);
			btn_focus = BitmapFactory.decodeResource(getResources(),R.drawable.button_select);
			btnWid = btn_bg.getWidth();
			selIndex = 0;
			focusIndex = 0 ;		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		g.setTextSize(AppInfo.SIZE_MEDIUM);
	}
	
	private void init() {
		// A new vector drops all labels, and selection and focus go to -1; paintX only takes x0
		// when it was still 0.
		myV = new Vector<String>();
		x0 = this.getLeft();
		selIndex = -1;
		focusIndex = -1;
		if(paintX == 0){
			paintX = x0;
		}
		
		onThisOver = false;
	}
	
	@Override
	public void setListener(AppOper gb) {
		this.gbListener = gb;
	}
	
	public void setSelIndex(int selIndex) {
		this.selIndex = selIndex;
	}

	
	/**
	 * 获得上个选择中的元素位置
	 * @param selObj 上个元素信息
	 * @return 索引
	 */
	public int getPreSelIndex(Object selObj){
		int index = -1;
		for(int i=0;i<this.myV.size();i++){
			// The first equal label wins; the result is -1 when none matches.
			if(selObj.equals(this.myV.elementAt(i))){
				return i;
			}
		}
		
		return index;
	}
	
	/**
	 * 获得滚动条长度
	 * @param startID
	 * @param endID
	 * @return
	 */
	private int getWidth(int startID,int endID){
		int width = 0;
		// Counts end - start buttons at btnWid each; a zero or negative count gives 0.
		if(endID - startID > 0){
			width = (endID - startID) * btnWid;
		}
		
		return width;
	}
	
	
	/**
	 * 画面被按下的处理，需要重载
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public boolean onPenDown(final int x,int y) {
		tempMovex1 = x;
		tempIndex = getIndex(x);
		onThisOver = true;
		return false;
	}
	
	/**
	 * 画面拖动的处理，需要重载
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public boolean onPenMove(float x,float y) {
		// Dragging only scrolls when the buttons are at least as wide as the view.
		if(totalWidth >= this.getWidth() ){
			t1 = System.currentTimeMillis();
			tempMovex2 = x;
			// A drag clears the pending tap index, so the release won't select a button.
			tempIndex = -1;
			offx = tempMovex2 - tempMovex1;
			paintX += offx;
			// The first button can't move right of x0, and the last can't leave a gap on the
			// right; hitting either limit clears offx, so a later fling has zero speed.
			if(paintX>x0){
				paintX = x0;
				offx = 0;
			}
			if(paintX<x0+this.getWidth()-totalWidth){
				paintX = x0+this.getWidth()-totalWidth;
				offx= 0;
			}		
			tempMovex1 = tempMovex2;
			t2 = System.currentTimeMillis();
			if((t2-t1)>=SleepTime){
				t1 = t2;
				repaint();
			}
		}
		return false ;
		
	}
	
	/**
	 * Walks the button right edges from paintX and returns the first one past x, so any x left of
	 * the first right edge gives 0, and -1 means x is past the last button. With paintX 0 and
	 * btnWid 120, x 250 gives 2.
	 */
	public int getIndex(int x){
		int index = -1;
		float uW = paintX;
		for(int i=0;i<myV.size();i++){
			tempObj = myV.elementAt(i);
			uW += btnWid;
			if(x<uW){
				return i;
			}
		}
		
		return index;
	}
	
	/**
	 * 画面起开的处理，需要重载
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public boolean onPenUp(final int x,final int y) {
		onThisOver = false;
		
		// A tap counts only when it is released within the bar's height over the same button it
		// went down on.
		if(y>0 && y<this.getHeight()){
			if(tempIndex == getIndex(x)){
				if(gbListener != null && tempIndex >= 0 && tempIndex < myV.size()){
					selIndex = tempIndex;
					gbListener.OnAction(this, 1, tempIndex);
				return true;
				}
				
				//加速度采集
				accelX = getAccel(offx);
				//初始速度采集							
				vx = getSpeed(offx);
				//加速度始终变0的时间
				startThread();
			}
		}
		
		return false;
	}

	public void startThread(){
		isRun = true;
		time = bTime;
		Thread _thread = new Thread(this);
		_thread.start();
	}
	
	/**
	 * With bTime 5 these bring the bar to rest: offx 50 gives speed 20 and acceleration -4.
	 */
	public int getAccel(float dis){
		return (int)(-2*dis/(bTime*bTime));
	}
	
	public float getSpeed(float dis){
		return 2*dis/bTime;
	}

	@Override
	public void paint(Canvas canvas) {
		int wid = this.getWidth();
		// A width passed to initPaintX is used for one paint when it differs from getWidth(), then
		// cleared.
		if(cuWid!=0 && this.getWidth()!=cuWid){
			wid = cuWid;
			cuWid = 0;
		}
		// When all buttons fit with room to spare, they are stretched to fill the width: width 480
		// with three 120-pixel buttons gives btnWid 160, and both bitmaps are rescaled to match.
		if(btnWid>0 && myV.size()>0 && (btnWid+1)*myV.size()<wid){
			btnWid = wid/myV.size();	//按钮的宽度
			btn_bg = Bitmap.createScaledBitmap(btn_bg,  btnWid, btn_bg.getHeight(), false);
			btn_focus = Bitmap.createScaledBitmap(btn_focus,  btnWid, btn_bg.getHeight(), false);
		}		
		
		totalWidth = getWidth(0,myV.size());
		for(int i=0;i<myV.size();i++){
			if(focusIndex == i){
				canvas.drawBitmap(btn_focus, paintX+btnWid*i, 0, g);
			}else{
				canvas.drawBitmap(btn_bg, paintX+btnWid*i, 0, g);
			}
			g.setColor(0xFF783800);
			g.setAntiAlias(true);
			String stkInfo = myV.elementAt(i);
			g.setTextAlign(Paint.Align.CENTER);
			// Text is centred horizontally on the button and vertically from the bitmap height,
			// the text size and the font ascent.
			canvas.drawText(stkInfo, paintX+btnWid*i+btnWid/2, 
					((int)(btn_bg.getHeight()-g.getTextSize()))/2-g.getFontMetricsInt().ascent-2,g);
		}
	}
	// 设置pateX改变滚动条位置
	public void initPaintX(int widthT){
		cuWid = widthT;
		btnWid = 120;
		try{
			btn_bg = BitmapFactory.decodeResource(getResources(),R.drawable.button_bg);
			btn_focus = BitmapFactory.decodeResource(getResources(),R.drawable.button_select);
			btnWid = btn_bg.getWidth();
		}catch(Exception e){
			
		}
			
		// Shifts the bar left so the focused button's right edge meets widthT: btnWid 120, focus 4
		// and width 480 give paintX -120. Otherwise the bar starts at 0.
		if(widthT!=0 && btnWid*(focusIndex+1)>widthT){
			paintX = widthT - btnWid*(focusIndex+1); 
		}else{
			paintX = 0;
		}
	}
	@Override
	public void run() {
		while(isRun){
			try {
				Thread.sleep(SleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			tempx = paintX;
			// Each step moves vx plus half the acceleration; for offx 50 the steps are 18, 14, 10,
			// 6 and 2, which add up to the original 50.
			paintX += vx + (accelX >> 1);			
			
			if(paintX>x0){
				paintX = x0;
				offx = 0;
			}
			if(paintX<x0+this.getWidth()-totalWidth){
				paintX = x0 + this.getWidth()-totalWidth;
				offx= 0;
			}
			// A step that would move against the fling's direction is undone.
			if(accelX>0){
				if(tempx>paintX){
					
				}else{
					paintX = tempx;
				}
			}else{
				if(tempx<paintX){
					
				}else{
					paintX = tempx;
				}
			}		
			
			
			// After bTime steps the speed has fallen to zero, and the next pass ends the thread.
			if(time>0){
				time --;
				vx += accelX;
			}else{//stop 
				time = bTime;
				isRun = false;
			}
			repaint();
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_MOVE){
			// Moves are passed on only after the finger goes more than 30 pixels from the down
			// point on either axis, so small jitter stays a tap.
			if(Math.abs(temX-event.getX()) > 30 || Math.abs(temY-event.getY()) >30){
				onPenMove(event.getX(), event.getY());
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){				
			onPenUp((int)(event.getX()),(int)(event.getY()));
		}else if(event.getAction() == MotionEvent.ACTION_DOWN){
			temX = event.getX();
			temY = event.getY();		
			onPenDown((int)(event.getX()),(int)(event.getY()));
		}
		repaint();
		super.onTouchEvent(event);
		return true;
	}
	public int getSelIndex() {
		return selIndex;
	}

	public void setFocusIndex(int focusIndex) {
		this.focusIndex = focusIndex;
	}

	public int getFocusIndex() {
		return focusIndex;
	}

}
