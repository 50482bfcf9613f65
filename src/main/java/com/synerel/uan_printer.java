/*
 * Drives a USB receipt and label printer through the PrinterAPI library from one background worker
 * thread. Public methods ending in _uan wrap each request in a Message and append it to a
 * synchronized FIFO list. run() removes them one at a time and calls the matching private handler,
 * which connects over USB, sends one command and disconnects, power-cycling the printer board
 * through a GPIO control on most failures. Since all requests share that queue, commands reach the
 * printer in enqueue order, and multi-step label jobs depend on it. When the queue is empty on
 * label paper, the worker polls a status bit before rewinding paper or printing held labels.
 */
package com.synerel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.Log;

import com.szsicod.print.escpos.PrinterAPI;
import com.szsicod.print.io.USBAPI;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class uan_printer extends Activity implements Runnable{

	/**
	 * Command codes carried in Message.what; each value has a matching case in run(), so a new
	 * command needs both a constant and a case there.
	 */
	private static final int PRINTTEXTCMD           	= 100;
	private static final int PRINTBITMAPCMD         	= 101;
	private static final int PRINTCUTCMD            	= 102;
	private static final int PRINTLINESPACECMD      	= 103;
	private static final int PRINTFONTSIZECMD       	= 104;
	private static final int PRINTLEFTMARGINCMD     	= 105;
	private static final int PRINTAREAWIDTHCMD      	= 106;
	private static final int PRINTCHARRIGHTSPACECMD 	= 107;
	private static final int PRINTCHINESELEFTRIGHTSPACECMD= 108;
	private static final int PRINTBARCODECMD        	= 109;
	private static final int PRINTBARWIDTHCMD       	= 110;
	private static final int PRINTBARHRICMD         	= 111;
    private static final int PRINTSTATUSCMD         	= 112;
    private static final int PAPERTYPECMD         	    = 113;
    private static final int LABELLOCATECMD         	= 114;
    private static final int LABELGOLENCMD         	    = 115;
    private static final int HEAD2SENSLENCMD         	= 116;
    private static final int LABELREWINDCMD         	= 117;
    private static final int FEEDSENSORTESTCMD          = 118;
    private static final int TAEKUPSENSORTESTCMD        = 119;
    private static final int INITPRINTERCMD         	= 120;
    private static final int LBLCONTRASTSPEEDCMD        = 121;
    private Context mContext;
    /**
     * Static, so every instance shares one PrinterAPI object; the constructor replaces it each
     * time an instance is built.
     */
    private static PrinterAPI mPrinter ;
    /**
     * Serves as the worker loop's run flag as well as its handle: run() loops while it is
     * non-null, and Stop() clears it. It is volatile so the worker sees the change made from
     * another thread.
     */
    volatile Thread myThread = null;
    static Handler mhandler;

	private final static String procpath="/proc/rpdzkj/rp_gpio_ctrl";

    private Runnable runnable;
    /**
     * Direction codes passed in Message.arg1 to PrintBitmap; ROTATEDIR adds a 180 degree rotation.
     */
    private static final int NORMALDIR = 0;
    private static final int ROTATEDIR = 1;

	/**
	 * Values for g_papertype; only LABELPAPER enables the auto-rewind routine in the worker loop.
	 */
	private static final int TICKETPAPER = 0;
	private static final int LABELPAPER = 1;
    int printerstatus=0;
    /**
     * Label rewind offset in printer steps. The constructor overwrites this default with the value
     * read from the offset file, which is 0 when the file is missing.
     */
    int lbl_offset=60;
    /**
     * When 1, Print_Label_uan holds bitmaps in label_messagequeue instead of printing at once; the
     * value comes from the detect-option file.
     */
    int lblmove_detect=0;
    /**
     * Values for printertype, which PrintBitmap uses to pick the target raster width: 384 px for
     * the ticket type, 448 px otherwise.
     */
    private static final int UANLABELPRINTER = 1;
    private static final int YKTICKETPRINTER = 0;
    int printertype=YKTICKETPRINTER;
    int g_papertype=TICKETPAPER;
    /**
     * Pending feed to apply once the label is seen to have moved; set to the negative of
     * lbl_offset after a forward feed and reset to 0 once sent.
     */
    int g_labelautorewindstep=0;
    /**
     * State of LabelAutoRewindRoutine: 0 is watching the status bit, 1 is a 500 ms pause before
     * watching again.
     */
    int labelautorewindtaskstate=0;
    int labelmovedflag=0;
    /**
     * Number of consecutive status polls with bit 0x20 clear; the routine acts when it reaches
     * exactly 5.
     */
    int labelmovedloop=0;
    /**
     * Set to 1 by Takeup_Sensor_test_uan(0); while set, the auto-rewind routine does nothing.
     */
    int taskupsensortestflag=0;

    final String LOGFILE_NAME="/sdcard/Pictures/uan_prtlogfile.txt";
	/**
	 * Main command queue, filled by caller threads and drained by run(); the synchronized wrapper
	 * makes single add and remove calls thread-safe.
	 */
	List<Message> mymessagequeue=Collections.synchronizedList(new LinkedList<Message>());
	/**
	 * Holds label bitmaps deferred by Print_Label_uan; only LabelAutoRewindRoutine takes from it,
	 * one per detected label movement.
	 */
	List<Message> label_messagequeue=Collections.synchronizedList(new LinkedList<Message>());

	@SuppressLint("HandlerLeak")
	public uan_printer(Context ccontext,Handler phandler){
		mContext=ccontext;
		mhandler= phandler;
		Log.d("MPosApplication","ResetPrinterBoard1");
		ResetPrinterBoard();
		mPrinter = new PrinterAPI();
		lbl_offset=ReadLabelRewindStep();
		lblmove_detect=ReadLabelDetectOption();
		start();
	}

	/**
	 * Idempotent: a second call while a worker exists returns without starting another thread.
	 */
	public boolean start(){
		if (myThread != null)
			return true;
		myThread = new Thread(this);
		myThread.start();
		return true;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		Message message;
		Bundle b;
		while(myThread!=null)
		{
			if (!mymessagequeue.isEmpty()){
				message=mymessagequeue.remove(0);
				if (message != null){ 
					switch(message.what)
					{
						case PRINTTEXTCMD:
							PrintTicket((String)message.obj);
							break;
						case PRINTBITMAPCMD:
							PrintBitmap((Bitmap)message.obj,message.arg1);
							break;
						case PRINTCUTCMD:
							CutPaper();
							break;
						case PRINTLINESPACECMD:
							// Parameters travel in the Message bundle under string keys that must
							// match the keys written by the corresponding _uan method.
							b=message.getData();
							SetTextLineSpace(b.getInt("linespace"));
							break;
						case PRINTFONTSIZECMD:
							b=message.getData();
							SetTextSize(b.getInt("hsize"),b.getInt("vsize"));
							break;
						case PRINTLEFTMARGINCMD:
							b=message.getData();
							SetLeftMargin(b.getInt("margin"));
							break;
						case PRINTAREAWIDTHCMD:
							b=message.getData();
							SetAreaWidth(b.getInt("width"));
							break;
						case PRINTCHARRIGHTSPACECMD:
							b=message.getData();
							SetCharRightSpace(b.getInt("rightspace"));
							break;
						case PRINTCHINESELEFTRIGHTSPACECMD:
							b=message.getData();
							SetChineseLeftRightSpace(b.getInt("leftspace"),b.getInt("rightspace"));
							break;
						case PRINTBARCODECMD:
							b=message.getData();
							PrintBarcode(b.getInt("height"),b.getInt("barcodetype"),b.getInt("datacount"),b.getString("barcode"));
							break;
						case PRINTBARWIDTHCMD:
							b=message.getData();
							SetBarCodeWidth(b.getInt("barwidth"));
							break;
						case PRINTBARHRICMD:
							b=message.getData();
							SetBarCodeHRI(b.getInt("HRI"));
							break;
                        case PRINTSTATUSCMD:
                            // Stores the status byte in a field for GetPrinterStatus_uan and
                            // GetLabelPrinterStatus_uan to read after their sleep.
                            printerstatus=GetPrinterStatus();
                            break;
                        case PAPERTYPECMD:
                            b=message.getData();
                            SetPaperType(b.getInt("papertype"));
                            break;
                        case LABELLOCATECMD:
                            LabelLocate();
                            break;
                        case LABELGOLENCMD:
                            b=message.getData();
                            LabelGoStep(b.getInt("labelgostep"));
                            break;
                        case HEAD2SENSLENCMD:
                            b=message.getData();
                            SetLabelHead2SensorLen(b.getInt("head2sensorlen"));
                            break;
                        case LABELREWINDCMD:
                            b=message.getData();
                            SetLabelRewindStep(b.getInt("labelrewindstep"));
                            break;
                        case FEEDSENSORTESTCMD:
                            LabelSensorTest();
                            break;
                        case TAEKUPSENSORTESTCMD:
                            b=message.getData();
                            TakeupSensorTest(b.getInt("takeupsensortest"));
                            break;
						case INITPRINTERCMD:
							InitPrinter();
                            break;
						case LBLCONTRASTSPEEDCMD:
                            b=message.getData();
                            // This case has no break of its own and falls into default, which only
                            // breaks.
                            SetLabelConstrastSpeed(b.getInt("contrastspeed"));
						default:
							break;
					}
				}
				continue;
    		}
			LabelAutoRewindRoutine();
		}
	}

	/**
	 * Runs on the worker thread only when label paper is selected. In state 0 it polls the printer
	 * status; five consecutive polls with bit 0x20 clear count as the label having moved. It then
	 * sends any pending feed, and if a held label bitmap exists it enqueues that print job and
	 * enters state 1. State 1 sleeps 500 ms, then returns to state 0 with the counter reset.
	 */
	public void LabelAutoRewindRoutine()
	{
		if (g_papertype ==LABELPAPER){
			switch (labelautorewindtaskstate){
				case 0:
					// Nothing to do while a takeup sensor test is active, or when there is neither
					// a pending feed nor a held label.
					if ((taskupsensortestflag==1)||(g_labelautorewindstep==0 && label_messagequeue.isEmpty()))
						break;
					// Each poll opens and closes a USB connection. GetPrinterStatus returns 0 when
					// the connection fails, so a failed connect also counts as the bit being
					// clear.
					if((GetPrinterStatus()&0x20) ==0){
            			try {
							Thread.sleep(10);
                            }
						catch (Exception e){
                            e.printStackTrace();
                            }
						labelmovedloop++;
					}
					else labelmovedloop=0;
            		// Only the fifth consecutive clear poll triggers; with nothing held, the
            		// counter restarts at 0 so detection starts over.
            		if (labelmovedloop==5){
					Log.d("MPosApplication","Label moved");
					if (g_labelautorewindstep!=0){
						LabelGoStep(g_labelautorewindstep);
						g_labelautorewindstep=0;
						}
					if (!label_messagequeue.isEmpty()){
						Message message=label_messagequeue.remove(0);
						// This only enqueues commands on the main queue; run() drains them on its
						// next passes before the routine is called again.
						Print_LabelWithoutDetecton_uan((Bitmap) message.obj,message.arg1);
						labelautorewindtaskstate=1;
						}
					else labelmovedloop=0;
					
						}
					
					break;
				case 1:
					try {
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
					}
					labelautorewindtaskstate=0;
					labelmovedloop=0;
                    break;
				}
			}
	}

	/**
	 * The worker exits after its current iteration; a later start() call creates a fresh thread
	 * because the field is null again.
	 */
	public void Stop(){
		if(myThread == null)
			return;
		else 
			myThread = null;
	}	   

	/**
	 * The text is written to the log file on the caller's thread before the print is queued.
	 */
	public void PrintTicket_uan(String str){
		Message mMessage = Message.obtain();
		mMessage.obj = str;
		mMessage.what = PRINTTEXTCMD;
		//for saving logfile
		prt_log_date_time("PrintTicket_uan ");
		logwrite(str);
		mymessagequeue.add(mMessage);
	}
		
	/**
	 * Returns 0 on success, 2 when printString fails and 1 when the USB connect fails, resetting
	 * the board in both failure cases. The text is encoded as GBK. The encoding exception path
	 * also returns 0.
	 */
	private int PrintTicket(String str){
		prt_log_date_time("PrintTicket ");
		logwrite(str);
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			try {
				if (mPrinter.printString(str, "GBK") == 0){
					mPrinter.disconnect();
					return 0;
				}
				else{
					Log.d("MPosApplication","PrintTicket bad");
					ResetPrinterBoard();
					return 2;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return 0;
				}
		}
		else{
			Log.d("MPosApplication","PrintTicket connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;}
	}

	/**
	 * Renders the text to a bitmap, switches printertype to the 448 px label type for all later
	 * bitmap prints, and queues the bitmap unrotated.
	 */
	public void PrintGraphicTicket_uan(String content,int fontSize,int lineSpacing){
		Bitmap tipBmp;		
	    tipBmp=drawTextToBitmap(content,fontSize,lineSpacing);
		SetPrinterType_uan(UANLABELPRINTER);
		PrintBitmap_uan(tipBmp);
		}

	/**
	 * Same as PrintGraphicTicket_uan, but the queued bitmap is printed rotated 180 degrees.
	 */
	public void PrintGraphicTicket_Rot180_uan(String content,int fontSize,int lineSpacing){
		Bitmap tipBmp;
	    tipBmp=drawTextToBitmap(content,fontSize,lineSpacing);
		SetPrinterType_uan(UANLABELPRINTER);
		PrintBitmap_dir_uan(tipBmp,ROTATEDIR);
		}	

	@SuppressWarnings("deprecation")
	private Bitmap drawTextToBitmap(String content,int fontSize, int lineSpacing) {
		int textMaxWidth = 448;
		Bitmap tipBmp;
		// A font size of 0 becomes 1 so the spacing multiplier below never divides by zero.
		if(fontSize==0){
			fontSize=1;
		}
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    TextPaint mTextPaint= new TextPaint();
	    mTextPaint.setColor(Color.BLACK);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(fontSize);
	    // The spacing multiplier is lineSpacing/fontSize + 1. For example, fontSize 24 and
	    // lineSpacing 6 give 1.25, so each line occupies 1.25 times its normal height.
	    StaticLayout layout = new StaticLayout(content, mTextPaint,textMaxWidth, Layout.Alignment.ALIGN_NORMAL,(float)lineSpacing/(float)fontSize+1,0.0F,true);
	    int textledHight = layout.getHeight();
	    tipBmp= Bitmap.createBitmap(textMaxWidth, textledHight, Bitmap.Config.ARGB_8888);
	    // create bitmap
	    Canvas canvas = new Canvas(tipBmp);
	    Rect b1 =new Rect(0,0,textMaxWidth, textledHight);
	    paint.setColor(Color.parseColor("#"+"ffffff"));
	    paint.setStyle(Paint.Style.FILL);
	    // The white fill is needed because a new ARGB_8888 bitmap starts transparent, and only the
	    // text pixels are drawn on top.
	    canvas.drawRect(b1, paint);
	    canvas.translate(0,0);
	    layout.draw(canvas);
	    return tipBmp;
	 }


	/**
	 * Only enqueues; the constant return value of 1 says nothing about whether the print succeeds.
	 */
	public int PrintBitmap_uan(Bitmap bit)
	{
		Log.d("MPosApplication","PrintBitmap_uan");
		Message mMessage = Message.obtain();
		mMessage.obj = bit;
		mMessage.what = PRINTBITMAPCMD;
		mMessage.arg1=NORMALDIR;//direction 0 normal 1:rotate 180
		mymessagequeue.add(mMessage);
		return 1;			
	}
	public int PrintBitmap_dir_uan(Bitmap bit,int direction)
	{
		Log.d("MPosApplication","PrintBitmap_uan");
		Message mMessage = Message.obtain();
		mMessage.obj = bit;
		mMessage.what = PRINTBITMAPCMD;
		mMessage.arg1=direction;//direction 0 normal 1:rotate 180
		mymessagequeue.add(mMessage);
		return 1;			
	}
	/**
	 * Adds to label_messagequeue instead of the main queue, so the bitmap prints only when
	 * LabelAutoRewindRoutine detects label movement.
	 */
	private int SaveBitmap_dir_uan(Bitmap bit,int direction){
		Log.d("MPosApplication","SaveBitmap_dir_uan");
		Message mMessage = Message.obtain();
		mMessage.obj = bit;
		mMessage.what = PRINTBITMAPCMD;
		mMessage.arg1=direction;//direction 0 normal 1:rotate 180
		label_messagequeue.add(mMessage);
		return 1;
		}


	/**
	 * Scales the bitmap horizontally to the head width while keeping its height, rotates it if
	 * requested, then grayscales and dithers it. For example, a 224 px wide bitmap on the label
	 * type gives sx = 448/224 = 2.0. printertype is read here on the worker thread, so its value
	 * at dequeue time decides the width. Returns 0, 1 or 2 like the other handlers.
	 */
	private int PrintBitmap(Bitmap bit,int direction){
		int mresultcode=1;
		USBAPI usbport = new USBAPI(mContext);
		mresultcode=mPrinter.connect(usbport);
		if (mresultcode == 0){
			int w=bit.getWidth();
			int h=bit.getHeight();
			float sx;
			if(printertype==YKTICKETPRINTER)
			    sx = ((float) 384/w);
			else sx = ((float) 448/w);
			Matrix matrix=new Matrix();
			// The scale is applied first and the rotation second, so the 180 degree turn acts on
			// the already-scaled image.
			matrix.postScale(sx, 1);
			if(direction==ROTATEDIR){
				matrix.postRotate(180);
				}
			Bitmap resizeBmp=Bitmap.createBitmap(bit, 0, 0, w, h, matrix, false);
			resizeBmp=toGrayscale(resizeBmp);
			try {
				if (mPrinter.printRasterBitmap(resizeBmp) == 0){
					mPrinter.disconnect();
				}else{
					mresultcode =2;
					Log.d("MPosApplication","PrintBitmap bad");
					prt_log_date_time("PrintBitmap fails ");
					ResetPrinterBoard();
				}
			} catch (IOException e) {
				mresultcode =2;
				Log.d("MPosApplication","PrintBitmap exception");
				prt_log_date_time("PrintBitmap exception ");
				e.printStackTrace();
				ResetPrinterBoard();
			}
		}
		else {
				mresultcode=1;
				Log.d("MPosApplication","PrintBitmap connect fail");
				ResetPrinterBoard();
		}
		return mresultcode;
	}	  

	public void CutPaper_uan(){
		Message mMessage = Message.obtain();
		// The obj value is not read by the cut handler.
		mMessage.obj = 0;
		mMessage.what = PRINTCUTCMD;
		prt_log_date_time("CutPaper_uan ");
		mymessagequeue.add(mMessage);	
	}

	/**
	 * Unlike most handlers this returns nothing; a failed connect only logs and resets the board.
	 */
	private void CutPaper(){
		prt_log_date_time("CutPaper ");
		USBAPI usbport = new USBAPI(mContext);
		if (mPrinter.connect(usbport) == 0){
			mPrinter.cutPaper(66,0);
			mPrinter.disconnect();
		}
		else {
			Log.d("MPosApplication","CutPaper fail");
			ResetPrinterBoard();
		}
	}



	
	/**
	 * Every setter below follows one pattern: pack the arguments into a Bundle under fixed keys,
	 * tag the Message with a command code and append it to the main queue.
	 */
	public void SetTextLineSpace_uan(int linesapce){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("linespace", linesapce);
	    mMessage.setData(bundle);
		mMessage.what = PRINTLINESPACECMD;
		mymessagequeue.add(mMessage);
	}	

	/**
	 * Handlers of this shape return 0 on success, 2 when the printer command fails and 1 when the
	 * connect fails; both failures power-cycle the board, blocking the worker for about six
	 * seconds.
	 */
	private int SetTextLineSpace(int linesapce){
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.setLineSpace(linesapce) == 0){
				mPrinter.disconnect();
				return 0;
			}else{
				Log.d("MPosApplication","SetTextLineSpace bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","SetTextLineSpace connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}	  

	public void SetTextSize_uan(int hsize,int vsize){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("hsize", hsize);
	    bundle.putInt("vsize", vsize);
	    mMessage.setData(bundle);
		mMessage.what = PRINTFONTSIZECMD;
		mymessagequeue.add(mMessage);
	}

	private int SetTextSize(int hsize,int vsize){
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.setCharSize(hsize,vsize) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else{
				Log.d("MPosApplication","SetTextSize bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","SetTextSize connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}
	

	public void SetLeftMargin_uan(int margin){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("margin", margin);
	    mMessage.setData(bundle);
		mMessage.what = PRINTLEFTMARGINCMD;
		mymessagequeue.add(mMessage);
	}

	private int SetLeftMargin(int margin){
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			// The margin is sent as low byte then high byte. For example, 300 becomes 44 and 1,
			// and bits above 16 are dropped.
			if (mPrinter.setLeftMargin(margin&0xff,(margin>>8)&0xff) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else {
				Log.d("MPosApplication","SetLeftMargin bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","SetLeftMargin connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}

	public void SetAreaWidth_uan(int width){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("width", width);
	    mMessage.setData(bundle);
		mMessage.what = PRINTAREAWIDTHCMD;
		mymessagequeue.add(mMessage);
	}

	private int SetAreaWidth(int width){
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			// Same byte split as the margin. For example, a width of 576 is sent as 64 and 2.
			if (mPrinter.setPrnAreaWidth(width&0xff,(width>>8)&0xff) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else {
				Log.d("MPosApplication","SetAreaWidth bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","SetAreaWidth connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}	  
	

	public void SetCharRightSpace_uan(int rightspace){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("rightspace", rightspace);
	    mMessage.setData(bundle);
		mMessage.what = PRINTCHARRIGHTSPACECMD;
		mymessagequeue.add(mMessage);
	}

	private int SetCharRightSpace(int rightspace){
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.setCharRightSpace(rightspace) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else{
				Log.d("MPosApplication","SetCharRightSpace bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","SetCharRightSpace connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}	  
	

	public void SetChineseLeftRightSpace_uan(int LeftSpace,int RightSpace ){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("leftspace", LeftSpace);
	    bundle.putInt("rightspace", RightSpace);
	    mMessage.setData(bundle);
		mMessage.what = PRINTCHINESELEFTRIGHTSPACECMD;
		mymessagequeue.add(mMessage);
	}

	private int SetChineseLeftRightSpace(int LeftSpace,int RightSpace){
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.setChineseLeftRightMargin(LeftSpace,RightSpace) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else{
				Log.d("MPosApplication","SetChineseLeftRightSpace bad");
				ResetPrinterBoard();
				return 2;		
			}
		}
		else{
			Log.d("MPosApplication","SetChineseLeftRightSpace connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}	 
	

	public void PrintBarcode_uan(int height ,int barcodetype,int datacount,String barcode){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("height", height);
	    bundle.putInt("barcodetype", barcodetype);
		bundle.putInt("datacount", datacount);
		bundle.putString("barcode", barcode);
	    mMessage.setData(bundle);
		mMessage.what = PRINTBARCODECMD;
		mymessagequeue.add(mMessage);
	}
	
	private int PrintBarcode(int height ,int barcodetype,int datacount,String barcode){	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			// Only the printBarCode result decides success; the height call's return value is not
			// checked.
			mPrinter.setBarCodeHeight(height);
			if(mPrinter.printBarCode(barcodetype,datacount,barcode) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else{
				Log.d("MPosApplication","PrintBarcode bad");
				ResetPrinterBoard();
				return 2;		
			}
		}
		else{
			Log.d("MPosApplication","PrintBarcode connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}

	public void SetBarCodeWidth_uan(int barwidth){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("barwidth", barwidth);
	    mMessage.setData(bundle);
		mMessage.what = PRINTBARWIDTHCMD;
		mymessagequeue.add(mMessage);
	}

	private int SetBarCodeWidth(int barwidth){
	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if(mPrinter.setBarCodeWidth(barwidth) == 0){
				mPrinter.disconnect();
				return 0;
			}else{
				Log.d("MPosApplication","SetBarCodeWidth bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		
		else{
			Log.d("MPosApplication","SetBarCodeWidth connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}

	public void SetBarCodeHRI_uan(int HRI ){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("HRI", HRI);
	    mMessage.setData(bundle);
		mMessage.what = PRINTBARHRICMD;
		mymessagequeue.add(mMessage);
		
	}

	private int SetBarCodeHRI(int HRI ){	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if(mPrinter.setBarCodeHRI(HRI) == 0){
				mPrinter.disconnect();
				return 0;
			}
			else{
				Log.d("MPosApplication","SetBarCodeHRI bad");
				ResetPrinterBoard();
				return 2;			
			}
		}
		
		else{
			Log.d("MPosApplication","SetBarCodeHRI connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}	

	/**
	 * Enqueues a status query, waits 100 ms and returns the shared field. If the worker has not
	 * reached the query within that time, for example because it is behind other commands or
	 * inside a six second board reset, the value is one left by an earlier query.
	 */
	public int GetPrinterStatus_uan(){
		Message mMessage = Message.obtain();
		mMessage.what = PRINTSTATUSCMD;
		mymessagequeue.add(mMessage);	
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return printerstatus;
	}	  
	/**
	 * Same as GetPrinterStatus_uan, but zeroes the field after reading it, so a later call returns
	 * 0 unless the worker has stored a fresh status.
	 */
	public int GetLabelPrinterStatus_uan(){
		Message mMessage = Message.obtain();
		mMessage.what = PRINTSTATUSCMD;
		mymessagequeue.add(mMessage);	
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		int status=printerstatus;
		printerstatus=0;
		return status;
	}
	/**
	 * Returns bits 8 to 15 of getStatus. For example, 0x2300 gives 0x23. A failed connect yields 0
	 * and, unlike the other handlers, does not reset the board.
	 */
	private int GetPrinterStatus(){
	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			res=mPrinter.getStatus();
			mPrinter.disconnect();
		}
		else res=0;
		return ((res>>8)&0xff);
	}

    public void SetPaperType_uan(int papertype){
        Message mMessage = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("papertype", papertype);
        // g_papertype changes right away on the caller's thread, so the auto-rewind routine
        // switches mode before the printer receives the paper-type command.
        g_papertype=papertype;
        mMessage.setData(bundle);
        mMessage.what = PAPERTYPECMD;
        mymessagequeue.add(mMessage);
    }

    private int SetPaperType(int papertype){
        int res;
        USBAPI usbport = new USBAPI(mContext);
        res=mPrinter.connect(usbport);
        if (res == 0){
            if (mPrinter.SetPaperType(papertype) == 0){
                mPrinter.disconnect();
                return 0;
            }else{
                Log.d("MPosApplication","SetPaperType bad");
                ResetPrinterBoard();
                return 2;
            }
        }
        else {
            Log.d("MPosApplication","SetPaperType connect fail with error "+ String.format("%d", res));
            ResetPrinterBoard();
            return 1;
        }
    }	  

    public void LabelLocate_uan(){
        Message mMessage = Message.obtain();
        mMessage.what = LABELLOCATECMD;
        mymessagequeue.add(mMessage);
    }	  
    private int LabelLocate(){
        int res;
        USBAPI usbport = new USBAPI(mContext);
        res=mPrinter.connect(usbport);
        if (res == 0){
            if (mPrinter.LabelLocate() == 0){
                mPrinter.disconnect();
                return 0;
            }else{
                Log.d("MPosApplication","LabelLocate bad");
                ResetPrinterBoard();
                return 2;
            }
        }
        else {
            Log.d("MPosApplication","LabelLocate connect fail with error "+ String.format("%d", res));
            ResetPrinterBoard();
            return 1;
        }
    }	  

    public void LabelGoStep_uan(int labelgostep){
        Message mMessage = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("labelgostep", labelgostep);
        mMessage.setData(bundle);
        mMessage.what = LABELGOLENCMD;
        mymessagequeue.add(mMessage);
    }	  
    private int LabelGoStep(int labelgostep){
        int res;
        USBAPI usbport = new USBAPI(mContext);
        res=mPrinter.connect(usbport);
        if (res == 0){
            if (mPrinter.LabelGoStep(labelgostep) == 0){
                mPrinter.disconnect();
                return 0;
            }else{
                Log.d("MPosApplication","LabelGoStep bad");
                ResetPrinterBoard();
                return 2;
            }
        }
        else {
            Log.d("MPosApplication","LabelGoStep connect fail with error "+ String.format("%d", res));
            ResetPrinterBoard();
            return 1;
        }
    }

    public void SetLabelHead2SensorLen_uan(int head2sensorlen){
        Message mMessage = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("head2sensorlen", head2sensorlen);
        mMessage.setData(bundle);
        mMessage.what = HEAD2SENSLENCMD;
        mymessagequeue.add(mMessage);
    }	  

    private int SetLabelHead2SensorLen(int head2sensorlen){
        int res;
        USBAPI usbport = new USBAPI(mContext);
        res=mPrinter.connect(usbport);
        if (res == 0){
            if (mPrinter.SetLabelHead2SensorLen(head2sensorlen) == 0){
                mPrinter.disconnect();
                return 0;
            }else{
                Log.d("MPosApplication","SetLabelHead2SensorLen bad");
                ResetPrinterBoard();
                return 2;
            }
        }
        else {
            Log.d("MPosApplication","SetLabelHead2SensorLen connect fail with error "+ String.format("%d", res));
            ResetPrinterBoard();
            return 1;
        }
    }	  
    /**
     * Stores the step as three ASCII digits, hundreds first. For example, 60 is written as "060".
     * Only values from 0 to 999 give three digit characters.
     */
    private void SaveLabelRewindStep(int step){
        File labeloffsetfile = new File("/sdcard/Pictures/uan_labeloffset.txt");
        int tmpstep=step;
        try	{
        FileWriter labeloffsettxt = new FileWriter(labeloffsetfile);
        labeloffsettxt.write(tmpstep/100+'0');
        tmpstep=step%100;
        labeloffsettxt.write(tmpstep/10+'0');
        tmpstep=step%10;
        labeloffsettxt.write(tmpstep+'0');
        labeloffsettxt.close();
        }
        catch (IOException e) {
            System.out.println("file write error:"+e);
        }
    }
    /**
     * Rebuilds the number from the three characters written by SaveLabelRewindStep, so "060" gives
     * 0*100 + 6*10 + 0 = 60. A missing or empty file gives 0.
     */
    private int ReadLabelRewindStep(){
        int step=0;
        File labeloffsetfile = new File("/sdcard/Pictures/uan_labeloffset.txt");
        try	{
        FileReader labeloffsettxt = new FileReader(labeloffsetfile);
        int bytedata = labeloffsettxt.read();
        if(bytedata != -1) {
            step+=(bytedata-'0')*100;
            bytedata = labeloffsettxt.read();
            step+=(bytedata-'0')*10;
            bytedata = labeloffsettxt.read();
            step+=(bytedata-'0');
        }
        labeloffsettxt.close();
        }
        catch (FileNotFoundException e){
        System.out.println("FileNotFountException :"+e);
        } 
        catch (IOException e) {
            System.out.println("file read error:"+e);
        }
        return step;
    }

    /**
     * Only a first character of '0' or '1' is accepted; anything else, an empty file or a missing
     * file gives 0.
     */
    private int ReadLabelDetectOption(){
        int optiondata=0;
        File labeloffsetfile = new File("/sdcard/Pictures/uan_labeldetect.txt");
        try	{
        FileReader labeloffsettxt = new FileReader(labeloffsetfile);
        int bytedata = labeloffsettxt.read();
        if(bytedata != -1) {
            bytedata-='0';
            if((bytedata==0)||(bytedata==1)) optiondata=bytedata;
        }
        labeloffsettxt.close();
        }
        catch (FileNotFoundException e){
        System.out.println("FileNotFountException :"+e);
        } 
        catch (IOException e) {
            System.out.println("file read error:"+e);
        }
        return optiondata;
    }

    /**
     * Queues the step for the printer, persists it so the next constructor reads it back, and
     * caches it in lbl_offset.
     */
    public void SetLabelRewindStep_uan(int labelrewindstep){
        SetLabelRewindStep_uan_internal(labelrewindstep);
        SaveLabelRewindStep(labelrewindstep);
        lbl_offset=labelrewindstep;
    }	  
    /**
     * Queues the printer command and updates the cache but does not write the file; label jobs use
     * it to resend the stored value.
     */
    private void SetLabelRewindStep_uan_internal(int labelrewindstep){
        Message mMessage = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("labelrewindstep", labelrewindstep);
        mMessage.setData(bundle);
        mMessage.what = LABELREWINDCMD;
        mymessagequeue.add(mMessage);
        lbl_offset=labelrewindstep;
    }	  
    private int SetLabelRewindStep(int labelrewindstep){

        int res;
        USBAPI usbport = new USBAPI(mContext);
        res=mPrinter.connect(usbport);
        if (res == 0){
            if (mPrinter.SetLabelRewindStep(labelrewindstep) == 0){
                mPrinter.disconnect();
                return 0;
            }else{
                Log.d("MPosApplication","SetLabelRewindStep bad");
                ResetPrinterBoard();
                return 2;
            }
        }
        else {
            Log.d("MPosApplication","SetLabelRewindStep connect fail with error "+ String.format("%d", res));
            ResetPrinterBoard();
            return 1;
        }
    }	  
		/**
		 * Rereads the detect option on each call. With option 1 the bitmap is held for the
		 * auto-rewind routine and the method returns 0. Otherwise it queues a fixed sequence that
		 * run() executes in order: label paper, head-to-sensor length 320, back up by the stored
		 * offset, resend the offset, print, locate the next label, then feed forward by the
		 * offset. With offset 60 the feeds are -60 before printing and +60 after locating.
		 */
		public int Print_Label_uan(Bitmap bit,int direction){
			lblmove_detect=ReadLabelDetectOption();
			if(lblmove_detect==1){
				Log.d("MPosApplication","label is not moved");
				SaveBitmap_dir_uan(bit,direction);
				return 0;
				}
			else{
		SetPaperType_uan(LABELPAPER);
		SetLabelHead2SensorLen_uan(320);
		lbl_offset=ReadLabelRewindStep();
        if(lbl_offset!=0){
		LabelGoStep_uan(-lbl_offset);
		}
		SetLabelRewindStep_uan_internal(lbl_offset);
		PrintBitmap_dir_uan(bit,direction);
		LabelLocate_uan();
        if(lbl_offset!=0){
            LabelGoStep_uan(lbl_offset);
		
		}
		return 1;
			}
	}
	/**
	 * Called from the auto-rewind routine with a held bitmap. It skips the initial back-up and
	 * instead leaves -lbl_offset as the pending feed, which the routine sends after the next
	 * detected label movement. It uses the cached lbl_offset rather than rereading the file.
	 */
	private int Print_LabelWithoutDetecton_uan(Bitmap bit,int direction){
	SetPaperType_uan(LABELPAPER);
	SetLabelHead2SensorLen_uan(320);
	PrintBitmap_dir_uan(bit,direction);
	LabelLocate_uan();
    if(lbl_offset!=0){
        LabelGoStep_uan(lbl_offset);
        g_labelautorewindstep=-lbl_offset;
    }
	return 1;
	}
	/**
	 * Locates the next label and feeds forward by the stored offset. It then puts the routine into
	 * its pause state with -offset pending, so after 500 ms it waits for label movement and
	 * rewinds. With offset 0 it only locates and leaves the routine state unchanged.
	 */
	public int Feed_Label_uan(){
		lbl_offset=ReadLabelRewindStep();
		SetPaperType_uan(LABELPAPER);
		SetLabelHead2SensorLen_uan(320);
		SetLabelRewindStep_uan_internal(lbl_offset);
		LabelLocate_uan();
		if(lbl_offset!=0){
			LabelGoStep_uan(lbl_offset);
			labelautorewindtaskstate=1;
			g_labelautorewindstep=-lbl_offset;
			Log.d("MPosApplication","Feed_Label_uan");
		}
		return 1;
		}
	/**
	 * Queues the feed sensor test; the constant return of 1 only means the command was queued.
	 */
	public int Feed_Sensor_test_uan(){
		Message mMessage = Message.obtain();
		mMessage.what = FEEDSENSORTESTCMD;
		mymessagequeue.add(mMessage);	
		return 1;
		}
	private int LabelSensorTest(){
	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.LabelSensorTest() == 0){
				mPrinter.disconnect();
				return 0;
			}else{
				Log.d("MPosApplication","LabelSensorTest bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","LabelSensorTest connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}
	/**
	 * Type 0 sets the flag that suspends the auto-rewind routine; any other value clears it.
	 * Either way the type is also sent to the printer.
	 */
	public int Takeup_Sensor_test_uan(int type){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
		if (type==0){
			taskupsensortestflag=1;
		}
		else{
			taskupsensortestflag=0;
		}
	    bundle.putInt("takeupsensortest", type);
	    mMessage.setData(bundle);
		mMessage.what = TAEKUPSENSORTESTCMD;
		mymessagequeue.add(mMessage);
		return 1;
		}

	private int TakeupSensorTest(int type){
	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.TakeupSensorTest(type) == 0){
				mPrinter.disconnect();
				return 0;
			}else{
				Log.d("MPosApplication","TakeupSensorTest bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","TakeupSensorTest connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}

	public int InitPrinter_uan(){
		Message mMessage = Message.obtain();
		mMessage.what = INITPRINTERCMD;
		mymessagequeue.add(mMessage);
		return 1;
		}

	private int InitPrinter(){	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.initprinter() == 0){
				mPrinter.disconnect();
				return 0;
			}else{
				Log.d("MPosApplication","InitPrinter bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","InitPrinter connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}	  
	/**
	 * Returns the previous type so callers can restore it; the new type affects bitmaps dequeued
	 * from now on.
	 */
	public int SetPrinterType_uan(int type){
		int previe=printertype;
		printertype=type;
		return previe;
		}

	/**
	 * Packs speed into bits 8 and up and contrast into the low byte. For example, contrast 5 and
	 * speed 3 give 3*256 + 5 = 773. A contrast above 255 would spill into the speed bits.
	 */
	public int SetLabelConstrastSpeed_uan(int constrast,int speed){
		Message mMessage = Message.obtain();
		Bundle bundle = new Bundle();
	    bundle.putInt("contrastspeed", (speed<<8)+constrast);
	    mMessage.setData(bundle);
		mMessage.what = LBLCONTRASTSPEEDCMD;
		mymessagequeue.add(mMessage);
		return 1;
	}

	private int SetLabelConstrastSpeed(int contrastspeed){
	 
		int res;
		USBAPI usbport = new USBAPI(mContext);
		res=mPrinter.connect(usbport);
		if (res == 0){
			if (mPrinter.SetLabelConstrastSpeed(contrastspeed) == 0){
				mPrinter.disconnect();
				return 0;
			}else{
				Log.d("MPosApplication","SetLabelConstrastSpeed bad");
				ResetPrinterBoard();
				return 2;
			}
		}
		else {
			Log.d("MPosApplication","SetLabelConstrastSpeed connect fail with error "+ String.format("%d", res));
			ResetPrinterBoard();
			return 1;
		}
	}
	  

	/**
	 * Powers the board off, waits 0.9 s, powers it on and waits 5 s, blocking the calling thread
	 * for about 5.9 s in total. The worker calls it after most command failures, so queued
	 * commands wait behind it.
	 */
	public void ResetPrinterBoard(){
		
		Log.d("MPosApplication","ResetPrinterBoard off");
		PowerOffPrinterBoard();
		try {
			Thread.sleep(900);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		Log.d("MPosApplication","ResetPrinterBoard on");
		PowerOnPrinterBoard();
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("MPosApplication","ResetPrinterBoard out");
		
	}

	public void PowerOnPrinterBoard(){
		set_powerpin_high();
	}

	public void PowerOffPrinterBoard(){
		set_powerpin_low();
	}

	/**
	 * Draws the bitmap into an RGB_565 copy through a zero-saturation color matrix, so the red,
	 * green and blue channels become equal, and then passes that copy to the dithering step.
	 */
	public Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;

        height = bmpOriginal.getHeight();
        width  = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,Bitmap.Config.RGB_565);
        Canvas c            = new Canvas(bmpGrayscale);
        Paint paint         = new Paint();
        ColorMatrix cm      = new ColorMatrix();

        cm.setSaturation(0);

        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);

        return convertGreyImgByFloyd(bmpGrayscale);
    }

	/**
	 * Uses the red channel as the gray level, which works because the input is already
	 * desaturated. Each pixel becomes white at 128 or above and black otherwise. The error is then
	 * spread 3/8 to the right, 3/8 below and 1/4 diagonally below-right. For example, a pixel of
	 * 100 prints black with error 100, adding 37, 37 and 25 to those neighbours.
	 */
	public Bitmap convertGreyImgByFloyd(Bitmap img) {
	 // 获取图片的宽和高
	 int width = img.getWidth();
	 int height = img.getHeight();
	 int[] pixels=new int[width*height];
	 img.getPixels(pixels, 0, width, 0, 0, width, height);
	 int[] gray=new int[width*height];
	 
	 for(int i=0;i<height;i++){
	 for(int j=0;j<width;j++){
	    int grey=pixels[width*i+j];
	    
	    int red=((grey&0x00FF0000)>>16);
	    
	    gray[width*i+j]=red;
	 }
	 }
	 for(int i=0;i<height;i++){
	 for(int j=0;j<width;j++){
	 //得到图片的像素值
	 // 得到该像素的RGB值
	 int pixel = gray[width * i + j];
	 int nowPixel=0;
	 if(pixel>=128){
	 	nowPixel=255;
	 	pixels[width*i+j]=0xffffffff;
	 }else{
	 	pixels[width*i+j]=0xff000000;
	 }
	 // 模糊化处理
	 int err = pixel - nowPixel;
	 if(j<width-1&&i<height-1){
	 gray[width*i+j+1]+=3*err/8;
	 gray[width*(i+1)+j]+=3*err/8;
	 gray[width*(i+1)+j+1]+=err/4;
	 }else if(j==width-1&&i<height-1){  //右侧最后一列的像素点
	 gray[width*(i+1)+j]+=3*err/8;
	 }else if(j<width-1&&i==height-1){  //最下面一行的像素点
	 gray[width*i+j+1]+=err/4;
	 }
	 }
	 }
	 // The output contains only pure black and pure white pixels for printRasterBitmap.
	 Bitmap result=Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	 result.setPixels(pixels, 0, width, 0, 0, width, height);
	return result;

	}
	
	/**
	 * Reads a system property by reflection through android.os.SystemProperties.get(name,
	 * default). It returns "unknown" when the property is unset and an empty string if the
	 * reflective call throws.
	 */
	public static String getprop(String propertyName){
	     String returnValue = "";
	     try {       
	    	 Class SystemProperties = Class.forName("android.os.SystemProperties");        
	    	 Method get = SystemProperties.getMethod("get", new Class[]{String.class, String.class});        
	    	 returnValue = (String) (get.invoke(SystemProperties, new Object[]{propertyName, "unknown"}));        
	     } catch (Exception e) {        
	    	 Log.d("MPosApplication","get property error, " +e.getMessage());           
	     } 
	     return returnValue;  
	}
    /**
     * Chooses the power control by the device-name property. One name writes a byte to the proc
     * control file, a listed group of names echoes a value into a sysfs GPIO file through a shell,
     * and any other device gets no action. The method always returns true.
     */
    private boolean set_powerpin_high(){
    	if(getprop("ro.product.device").equals("rk3288_box"))
        {
             writeProc("7".getBytes());
        } 
    	else if(getprop("ro.product.device").equals("cyberway") || getprop("ro.product.device").equals("rk3288_edp_lvds") || getprop("ro.product.device").equals("UAN_1B3B")|| getprop("ro.product.device").equals("UAN_2B3B") || getprop("ro.product.device").equals("UAN328-EE-28")|| getprop("ro.product.device").equals("UAN328-LH-28"))
        {
              RootCommand("echo 1 > /sys/class/zeroone/gpio/gpioB");  //printer power
              Log.d("MPosApplication","set_powerpin_high");
        } 
        return true;
    }
    /**
     * Mirror of set_powerpin_high, writing the opposite value to the same control for each device
     * name.
     */
    public boolean set_powerpin_low(){
    	if(getprop("ro.product.device").equals("rk3288_box"))
    	{
            writeProc("6".getBytes());
    	}
    	else if(getprop("ro.product.device").equals("cyberway") || getprop("ro.product.device").equals("rk3288_edp_lvds") || getprop("ro.product.device").equals("UAN_1B3B")|| getprop("ro.product.device").equals("UAN_2B3B") || getprop("ro.product.device").equals("UAN328-EE-28")|| getprop("ro.product.device").equals("UAN328-LH-28"))
        {
              RootCommand("echo 0 > /sys/class/zeroone/gpio/gpioB");
        }
         return true;
    }

    /**
     * Opens a su shell, writes the command followed by exit, and waits for the shell to finish. It
     * returns false if any step throws, and exceptions from the cleanup in finally are swallowed.
     */
    private boolean RootCommand_old(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }
    /**
     * Runs the command through do_exec with a plain sh shell, not su, and ignores its output and
     * outcome.
     */
    private boolean RootCommand(String command){
    	do_exec(command);
    	return true;
    }
    @SuppressLint("SdCardPath")
	private static String do_exec(String cmd) 
	{
		String s = "\n";
		Process process = null;
		try {
			// --- use linux shell
			String[] args = { "sh", "-c", cmd };
			
			process = Runtime.getRuntime().exec(args);
			BufferedReader in = new BufferedReader( new InputStreamReader(process.getInputStream()));
			
			String line;
			while ((line = in.readLine()) != null)
			{  
				s += line + "\n";
			}
			in.close();
			process.waitFor();
			process.destroy();
			Log.d("MPosApplication",s);

		} catch (IOException | InterruptedException e) { e.printStackTrace();} 
		return s;
    }

	@SuppressWarnings("unused")
	private String writeProc(byte[] bt) {

        Log.d("writeProc", new String(bt));
		System.out.println(bt);
		try {
			//取出文件路径
			File file = new File(procpath);

			FileOutputStream fos = new   FileOutputStream(file);
			fos.write(bt);
			fos.close();
		}catch (Exception e) {
			e.printStackTrace();
			return "write error!";
		}
		return bt.toString();
    }
    /**
     * Prefixes the message with CRLF and a local timestamp in year-month-day
     * hour:minute:second:millisecond form. Time.month is zero-based, hence the +1. The
     * milliseconds come from a separate currentTimeMillis call, not from the Time object.
     */
    void prt_log_date_time(String print_string)
    {
    	Time now;
    	 int date;
    	 int month;
    	 int year;
    	 int hour;
    	int minute;
    	 int second;
    	 String datestring;
    	 now=new Time();
    	 now.setToNow();
    	 year=now.year;
    	 month=now.month+1;
    	 date=now.monthDay;
    	 hour=now.hour;
    	 minute=now.minute;
    	 second=now.second;
         datestring = String.format("\r\n%4d-%02d-%02d %02d:%02d:%02d:%03d ",year,month,date,hour,minute,second,System.currentTimeMillis()%1000);
    	 logwrite(datestring+print_string);
    }
	/**
	 * Appends one line to the log file. When the file then exceeds 2,000,000 bytes it is
	 * truncated; ClearLogFile logs through this same method again, and that nested call stops
	 * because the file is then tiny.
	 */
	private void logwrite(String filenamestring){
		FileOutputStream out;
		try {
			out = new FileOutputStream(LOGFILE_NAME, true);  //true is append
			PrintStream p = new PrintStream(out);
			p.println(filenamestring);
			p.close();
			if(getLogFileSize()>2000000){
				ClearLogFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Replaces the whole log with a single marker line, then appends a timestamped note recording
	 * the clear.
	 */
	private void ClearLogFile(){
		File logoffsetfile = new File(LOGFILE_NAME);
        try	{
        FileWriter logoffsettxt = new FileWriter(logoffsetfile);
        logoffsettxt.write("logfile cleared.");               
        logoffsettxt.close();
        prt_log_date_time("prt logfile cleared at: ");
        }
        catch (IOException e) {
            System.out.println("prt log file clear error:"+e);
        }
	}
	/**
	 * Uses FileInputStream.available() as the file size, giving 0 when the file does not exist or
	 * cannot be read.
	 */
	public long getLogFileSize(){
		File file = new File(LOGFILE_NAME);
		long streamfilesize=0;
        if(file.exists()){
            try
            {
                FileInputStream fis = new FileInputStream(file);
                streamfilesize = fis.available();
                fis.close();
            }catch (FileNotFoundException e){
                System.out.println("FileNotFountException :"+e);
            } 
            catch (IOException e) {
                System.out.println("file read error:"+e);
            }
        }
		return streamfilesize;
	}
}
