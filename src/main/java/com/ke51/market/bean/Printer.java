/*
 * Holds a printer's configuration as an ORMLite row: connection data (address, IP, port), paper
 * width, copies, text size, feed lines and flags choosing which tickets to print. Instances come
 * from the title constructor, getInnerPrinter or getDefaultPrint. These differ in paper width,
 * note type and isPrintBothDish. Copies and size are each kept twice, as a number and a display
 * label, and the paired setters keep both in step.
 */
package com.ke51.market.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.market.App;

import java.io.Serializable;

@DatabaseTable
public class Printer implements Serializable {

	public static final String LABEL_USB_PERMISSION = "com.android.example.LABEL_USB_PERMISSION";
	public static final String USB_PERMISSION = "com.android.example.USB_PERMISSION";

	public static final String INNER_PRINT_ADDRESS = "00:11:22:33:44:55";

	/** 打印机种类 */
	public static final String PRINT_BT = "蓝牙打印机";
	public static final String PRINT_NETWORK = "网络打印机";
	public static final String PRINT_USB = "USB打印机";
	public static final String PRINT_INNER = "内置打印机";

	/** 通知种类 */
	public static final String NOTETYPE_FOREGROUND = "前台";
	public static final String NOTETYPE_BACKGROUND = "后厨";

	/** 打印机大小 */
	public static final String SMALL = "小号";
	public static final String MIDDLE = "中号";
	public static final String BIG = "大号";

	/** 打印次数 */
	public static final String COUNT1 = "1份";
	public static final String COUNT2 = "2份";
	public static final String COUNT3 = "3份";

	public static final String SPE_58 = "58mm";
	public static final String SPE_80 = "80mm";

	/** 打印机Id */
	@DatabaseField(generatedId = true)
	public int id = -1;
	@DatabaseField
	public String name;
	@DatabaseField
	public boolean all = true;
	@DatabaseField
	public String tablenames = "";
	@DatabaseField
	public String address;// 蓝牙打印机mac地址
	@DatabaseField
	public String spe;

	@DatabaseField
	public String deviceName;
	@DatabaseField
	public int feedLineCount;
	@DatabaseField
	public boolean isPrintFull = false;
	@DatabaseField
	public boolean isFoodSingleLinePrint = true;
	@DatabaseField
	public boolean isFoodSortPrint = false;
	@DatabaseField
	public boolean isPrintThird = true;
	@DatabaseField
	public int orderNum = 1;
	/**
	 * This field is not persisted, so every object read back starts with it false.
	 */
	public boolean isChecked = false;
	@DatabaseField
	public String ip;
	@DatabaseField
	public String port;
	// 打印机类型
	@DatabaseField
	public String type;
	@DatabaseField
	public String notetype;
	@DatabaseField
	public int count;
	@DatabaseField
	public String countStr;
	@DatabaseField
	public int size;
	@DatabaseField
	public String sizeStr;
	@DatabaseField
	public boolean auto;
	@DatabaseField
	public boolean settle;
	@DatabaseField
	public boolean isPrintOrder;
	@DatabaseField
	public boolean isPrintRetreat;
	@DatabaseField
	public boolean isPrintBothDish;
	@DatabaseField
	public boolean isPlayBuzzer = false;
	@DatabaseField
	public String pro_ids;

	@DatabaseField
	public int statement_type;

	public Printer() {
	}

	public Printer(String title) {
		this.name = title;
		this.spe = PRINT_NETWORK.equals(title) ? SPE_80 : SPE_58;
		this.type = title;
		if (title.equals(PRINT_NETWORK)) {
			ip = "0.0.0.0";
			port = "9100";
		}
		this.notetype = NOTETYPE_FOREGROUND;

		count = 1;
		countStr = COUNT1;

		// 8 is the code paired with MIDDLE. setSize maps 0 to small, 8 to middle and 1 to big.
		size = 8;
		sizeStr = MIDDLE;

		auto = true;
		this.all = true;
		settle = true;
		isPrintOrder = true;
		isPrintRetreat = true;
		isPrintBothDish = false;
	}

	/**
	 * Uses 80mm paper unless App.isMiniDevice() returns true, in which case it uses 58mm.
	 */
	public static Printer getInnerPrinter() {
		Printer innerPrinter = new Printer();
		innerPrinter.address = INNER_PRINT_ADDRESS;
		innerPrinter.type = PRINT_INNER;
		innerPrinter.name = innerPrinter.type;
		innerPrinter.spe = SPE_80;
		if (App.isMiniDevice()) {
			innerPrinter.spe = SPE_58;
		}
		innerPrinter.notetype = NOTETYPE_FOREGROUND;

		innerPrinter.count = 1;
		innerPrinter.countStr = COUNT1;
		innerPrinter.size = 8;
		innerPrinter.sizeStr = MIDDLE;
		innerPrinter.auto = true;
		innerPrinter.all = true;
		innerPrinter.settle = true;
		innerPrinter.isPrintOrder = true;
		innerPrinter.isPrintRetreat = true;
		innerPrinter.isPrintBothDish = false;
		return innerPrinter;
		
	}

	/**
	 * Only counts 1 to 3 have labels. Any other count is stored, but countStr keeps its previous
	 * label.
	 */
	public void setCount(int count) {
		this.count = count;
		if (count == 1) {
			countStr = COUNT1;
		} else if (count == 2) {
			countStr = COUNT2;
		} else if (count == 3) {
			countStr = COUNT3;
		}
	}

	/**
	 * An unknown label is stored, but count keeps its previous value.
	 */
	public void setCount(String countStr) {
		this.countStr = countStr;
		if (COUNT1.equals(countStr)) {
			this.count = 1;
		} else if (COUNT2.equals(countStr)) {
			this.count = 2;
		} else if (COUNT3.equals(countStr)) {
			this.count = 3;
		}
	}

	public void setSize(int size) {
		this.size = size;
		if (size == 0) {
			sizeStr = SMALL;
		} else if (size == 8) {
			sizeStr = MIDDLE;
		} else if (size == 1) {
			sizeStr = BIG;
		}
	}

	public void setSize(String sizeStr) {
		this.sizeStr = sizeStr;
		if (SMALL.equals(sizeStr)) {
			size = 0;
		} else if (MIDDLE.equals(sizeStr)) {
			size = 8;
		} else if (BIG.equals(sizeStr)) {
			size = 1;
		}
	}

	@Override
	public String toString() {
		return TextUtils.isEmpty(name)?"":name;
	}


	public static Printer getDefaultPrint(String type) {
		Printer printer = new Printer();
		if(type.equals(Printer.PRINT_BT)||type.equals(Printer.PRINT_INNER)){
			printer.address = INNER_PRINT_ADDRESS;
			printer.notetype = Printer.NOTETYPE_FOREGROUND;
		}
		if(type.equals(Printer.PRINT_NETWORK)){
			printer.ip = "0.0.0.0";
			printer.port = "9100";
			printer.notetype = Printer.NOTETYPE_BACKGROUND;
		}
		printer.all = true;
		printer.type=type;
		printer.name =printer.type;
		printer.spe = Printer.SPE_80;
		printer.count = 1;
		printer.countStr = Printer.COUNT1;
		printer.size = 8;
		printer.sizeStr = Printer.MIDDLE;
		printer.auto = true;
		printer.settle = true;
		printer.isPrintOrder = true;
		printer.isPrintRetreat = true;
		printer.isPrintBothDish = true;
		if(type.equals(Printer.PRINT_USB)) {
			printer.notetype = Printer.NOTETYPE_FOREGROUND;
			printer.spe =  Printer.SPE_58 ;
			printer.feedLineCount = 2;
		}
		return printer;
	}

	public void setLineFeedCount(int feedLineCount) {
		this.feedLineCount = feedLineCount;
	}

	/**
	 * 0 shows "默认" and any other value shows its line count; for example, 3 shows "3行".
	 */
	public String getLineFeedCountStr() {
		return feedLineCount == 0 ? "默认" : feedLineCount + "行";
	}

	/** 是否支持厨房单 */
	public boolean isKitchen(){
		return notetype.equals(Printer.NOTETYPE_BACKGROUND);
	}
	/** 是否为80打印机 */
	public boolean is80(){
		return spe.equals(SPE_80);
	}
}
