/*
 * Stores one print job as an ORMLite row. ORMLite saves the printer and the printed lines as
 * serialized blobs. printTime is captured at creation as month-day hour:minute with no year.
 */
package com.ke51.market.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ke51.market.db.dao.DaoManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@DatabaseTable
public class PrintRecord implements Serializable {
	@DatabaseField
	public int orderNum = 1;
	@DatabaseField(generatedId = true)
	public int id = 1;
	@DatabaseField
	public String title = "";
	@DatabaseField
	public int type;
	@DatabaseField
	public boolean isReprint = true;
	@DatabaseField
	public String savestatus = "";
	@DatabaseField
	public String printTime = refFormatNowDate();
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public Printer printer;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public ArrayList<String[]> printData;
	@DatabaseField
	public String noteType;
	@DatabaseField
	public int printerID;

	public PrintRecord() {
	}

	/**
	 * Marks the record as a first print, whereas the no-arg constructor leaves isReprint true. It
	 * copies the printer's note type and id and reads its current order number through the printer
	 * DAO. printer must be non-null.
	 */
	public PrintRecord(Printer printer) {
		this.printer = printer;
		orderNum = DaoManager.get().getPrinterDao().queryOrderNumById(printer.id + "");
		isReprint = false;
		noteType = printer.notetype;
		printerID = printer.id;
	}

	public String refFormatNowDate() {
		Date nowTime = new Date(System.currentTimeMillis());
		SimpleDateFormat sdFormatter = new SimpleDateFormat("MM-dd HH:mm");
		return sdFormatter.format(nowTime);
	}
}
