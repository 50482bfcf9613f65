/*
 * Drives a load-cell A/D board over a serial port. Construction power-cycles the board through a
 * GPIO write chosen by the device's product name, restores the saved range digit from a file,
 * opens the port at 9600 baud, asks for weight output and starts a reader thread. That thread
 * collects bytes up to each ETX, and Parse_Resp_Packet turns the packet into a two-digit response
 * id plus up to ten decimal parameters, which the Handle_ methods copy into cached fields before a
 * code is posted to the caller's handler. Command methods build a string with lc_str, write it
 * through sendcomdata and pause 100 ms, so getters return whatever the reader thread stored by
 * then. Weight changes, weight reads and cash drawer results go to a timestamped log file that is
 * emptied once it passes 50,000,000 bytes.
 */
package com.synerel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;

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

public class Loadcell_uan extends Activity implements Runnable {

	/**
	 * STX opens a response packet, ESC comes before each decimal parameter and ETX closes the
	 * packet; run and Parse_Resp_Packet split incoming bytes on these three values.
	 */
	public final byte EOT = 0x04;
	public final byte STX = 0x02;
	public final byte ETX = 0x03;
	public final byte ESC = 0x1B;
	public final byte ENQ = 0x05;

	public final int COMSTATUSOK = 0;
	public final int COMSTATUSBAD = 1;

	/**
	 * Capacity of ComRespBuf; if this many bytes arrive without an ETX, run sets the write index
	 * back to 0 and the partial packet is overwritten.
	 */
	public final int MAXCOMBUFCOUNT = 1024;

	/*
	 * Commands
	 */
	public final int SETPRICECMD = 1;
	/**
	 * Of these ids, only the ones compared with resp_id in Parse_Resp_Packet (calibration switch,
	 * CPU temperature, firmware version, TCC read, seal read, accelerometer reads, calibration
	 * parameters, cash drawer, serial number read) are expected to come back as a reply's response
	 * id.
	 */
	public final int SETPRICETARECMD = 3;
	public final int SETPRICEDESCCMD = 4;
	public final int SETPRICETAREDESCCMD = 5;

	public final int REQUESTSTATUSCMD = 8;
	public final int REQUESTWEIGHTCMD = 10;
	public final int ZEROCMD = 11;
	public final int TARECMD = 12;
	public final int REQUESTWEIGHTTARECMD = 13;

	public final int ENTERCALCMD = 80;
	public final int SETCALPARACMD = 81;
	public final int READZEROCMD = 82;
	public final int READSPANCMD = 83;
	public final int SAVEPARACMD = 84;
	public final int ABORTCALCMD = 85;

	public final int OPENCASHDRAWCMD = 90;
	public final int FIRMWAREOPCMD = 91;
	public final int RESTARTCMD = 92;
	public final int CREEPSWCMD = 93;
	public final int CREEPPARACMD = 94;
	public final int CALSWITCHCMD = 95;
	public final int CPUTEMPCMD = 96;
	public final int TCSWITCHCMD = 97;
	public final int TCPARAWRCMD = 98;
	public final int TCPARARD = 99;
	public final int SEALPARARDCMD = 70;
	public final int SEALPARACLRCMD = 71;
	public final int ACCELPARARDCMD = 72;
	public final int ACCELCALRDCMD = 73;
	public final int FWVERRD = 74;
    public final int WRITESNCMD = 76;
    public final int READSNCMD = 77;
	public final int GETCALPARACMD = 78;
	
	public final int STOPWEIGHTSENDCMD = 6868;

	/*
	 * Command Response
	 */
	public final int WEIGHTRESPCMD = 2;
	/**
	 * Shares the value 13 with REQUESTWEIGHTTARECMD, so a reply with id 13 is parsed as an
	 * extended weight packet by Handle_ExtWeight_Resp.
	 */
	public final int EXTWEIGHTRESPCMD = 13;
	public final int STATUSRESPCMD = 9;

	/**
	 * Upper bound on parameters kept per packet; parsing stops once resp_para holds this many.
	 * tcc_para is allocated one slot larger than MAXTCCRESPPARACOUNT in start.
	 */
	public final int MAXRESPPARACOUNT = 10;
	public final int MAXTCCRESPPARACOUNT = 9;
	public final int ACCELEDATACOUNT = 3;
	public final int CALCAPACITYCOUNT = 2;
	/**
	 * Both flags are set only by Handle_ExtWeight_Resp, from the ten-thousands and thousands
	 * digits of the status parameter.
	 */
	int ADParameterflag;
	int ADPoweronzeroflag;

	/**
	 * Appended to by logwrite; emptied by ClearLogFile when it grows past 50,000,000 bytes.
	 */
	final String LOGFILE_NAME = "/sdcard/Pictures/uan_logfile.txt";

	private boolean isOpen;
	private Context mContext;

	public byte writeIndex = 0;

	public byte readIndex = 0;

	public byte[] readBuffer;

	public byte[] writeBuffer;

	public int status;

	public byte flowControl;

	public byte baudRate_byte;

	public byte parity;

	public byte stopBit;

	public byte dataBit;

	public int actualNumBytes;

	public int numBytes;

    xmodem xmodem;

    /**
     * Caller's handler: gets what=200 messages whose arg1 says which cached value changed, and is
     * also given to xmodem during FWUpgrade.
     */
    private  Handler mHandler;

	/*
	 * Other global variables for parsing data
	 */

	byte[] ComRespBuf;
	/**
	 * Index of the next free byte in ComRespBuf; during Parse_Resp_Packet it points at the ETX
	 * that ended the packet.
	 */
	int comresptotalcount;
	/**
	 * Decimal parameters of the last packet in arrival order; entries are not cleared between
	 * packets, so slots past resp_para_count keep older values.
	 */
	int[] resp_para;
	int resp_para_count;
	int resp_id;

	/* Class Variables */
	int netweight;
	/**
	 * Cached board state, written on the reader thread by the Handle_ methods and read by the
	 * public getters on the caller's thread.
	 */
	int tareweight;
	int wtstableflag;
	int comstatus;
	int lessthan20d;
	int overrange;
	int[] tcc_para;
	int[] accele_para;
	int[] accele_calpara;
	int[] cal_capacity;
	int[] cal_increment;
	int adboardrange;
	/**
	 * Starts at -1 so the first weight reading is logged, unless that reading is itself -1.
	 */
	int lastnet = -1;
	int opencashdrawerstatus;
	int adweightmode;
	int seal_status;
	int adfwver;
	int adboardtemp;
	int calswitch_status;
	int cal_filter;
	int cal_geo;

	Thread myThread = null;

	loadcellcmdstr lc_str;

	public byte count;
	/**
	 * Last command built; every command method overwrites it before calling sendcomdata.
	 */
	byte[] cmdstr;
	/**
	 * Serial number bytes from the last serial-number reply, padded with zeros to MAXSNLENGTH.
	 */
	byte[] sn;
	final int MAXSNLENGTH = 20;
	UARTDriver uartdriver;
    PowerManagement  PMTask;

	/**
	 * The order matters: the board is power-cycled (about 500 ms of sleeps) before the port is
	 * opened, lc_str and the range must exist before start sends the first command, and uartdriver
	 * must exist before start calls opencomport. The constructor blocks for the reset and the
	 * first command's 100 ms pause.
	 */
	public Loadcell_uan(Context context, Handler Mhandler) {
		sn = new byte[MAXSNLENGTH];
		mContext = context;
        mHandler = Mhandler;
		/* Reset A&D weight module */
		ResetADBoard();

		lc_str = new loadcellcmdstr();

		// Get weight range
		adboardrange = GetFilterRange();

		uartdriver = new UARTDriver(mContext);

		PMTask = new PowerManagement(mContext);
		start();
	}

	/**
	 * Packs three flags into bits 0 to 2; e.g. stable=1, lessthan20d=0, overrange=1 gives 1 | 0 |
	 * 4 = 5.
	 */
	int GetWTStatus() {
		int status = 0;
		status = (wtstableflag << 0) | (lessthan20d << 1) | (overrange << 2);
		return status;
	}

	/**
	 * Codes sent from Parse_Resp_Packet: 1 weight, 2 status, 3 calibration switch, 4 temperature,
	 * 5 TCC, 6 and 7 seal and accelerometer replies but also the first-parameter check, 8
	 * accelerometer calibration, 9 firmware version. With no handler the message is dropped.
	 */
	void NotifyMainActivity(int ValChanged) {
		Message msg = Message.obtain();
		msg.arg1 = ValChanged;
		msg.what = 200;
		if (mHandler != null)
			mHandler.sendMessage(msg);
	}

	/**
	 * Clears isOpen first so opencomport always calls UartInit, and reallocates the reply arrays
	 * on every call. The weight request and thread start happen only if the port opened; a second
	 * thread is not created while myThread is still set.
	 */
	public boolean start() {
		isOpen = false;
		tcc_para = new int[MAXTCCRESPPARACOUNT + 1];
		accele_para = new int[ACCELEDATACOUNT];
		accele_calpara = new int[ACCELEDATACOUNT];
		cal_capacity = new int[CALCAPACITYCOUNT];
		cal_increment = new int[CALCAPACITYCOUNT];
		opencomport(9600);
		if (isOpen) {
			ReqWeightOutput();

			if (myThread == null) {
				myThread = new Thread(this);
				myThread.start();
			}
		}
		return isOpen;
	}

	/**
	 * Buffers are allocated here, so packets are parsed only after this thread has started. The
	 * loop ends when Stop clears myThread or the port is closed.
	 */
	@Override
	public void run() {
		byte[] buffer = new byte[64];
		int ret;
		int i;

		ComRespBuf = new byte[MAXCOMBUFCOUNT];

		comresptotalcount = 0;

		resp_para = new int[MAXRESPPARACOUNT];

		thread_postmessage("running");
		while (myThread != null && isOpen) {
			// Reads at most 64 bytes per call; when nothing arrives the thread sleeps 20 ms before
			// polling again.
			ret = uartdriver.ReadData(buffer, 64);

			if (ret > 0) {
				for (i = 0; i < ret; i++) {
					/* Combine all received data to a big buffer first */
					ComRespBuf[comresptotalcount] = buffer[i];

					// The ETX is stored before parsing so Parse_Resp_Packet finds it at
					// comresptotalcount; the reset and continue let bytes after the ETX in the
					// same chunk start a new packet at index 0.
					if (ComRespBuf[comresptotalcount] == ETX) {
						Parse_Resp_Packet();
						comresptotalcount = 0;
						continue;
					}
					comresptotalcount++;
					if (comresptotalcount == MAXCOMBUFCOUNT) {
						// something wrong, reset the index
						comresptotalcount = 0;
					}
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		Log.d("MPosApplication", "myThread exits");
	}

	/**
	 * Clearing myThread ends the reader loop at its next check; closing the port also clears
	 * isOpen, which stops the loop as well.
	 */
	public void Stop() {

		postmessage("stopping");
		if (myThread != null) {
			myThread = null;
			closecomport();
		}
	}

	/**
	 * Posts what=100 to the internal handler so the string reaches postmessage on that handler's
	 * thread rather than the reader thread.
	 */
	private void thread_postmessage(String msg) {
		Message ms = Message.obtain();
		ms.obj = msg;
		ms.what = 100;
		handler.sendMessage(ms);
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this object.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			postmessage((String) msg.obj);
		}
	};

	private void delay(int ms) {
		try {
			Thread.currentThread();
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if the port is already open; if UartInit fails, isOpen stays false and start
	 * skips the weight request and thread.
	 */
	private void opencomport(int baudrate) {
		if (isOpen == false) {
			if (!uartdriver.UartInit(baudrate)) {
				Log.d("MPosApplication", "opencomport fail");
				return;
			}
			Log.d("MPosApplication", "opencomport ok");
			isOpen = true;
		}

	}

	private void closecomport() {
		if (isOpen) {
			isOpen = false;
			uartdriver.CloseDevice();
		}
	}

	/**
	 * Counts as success only when every byte was written; the 100 ms sleep then gives the reader
	 * thread time to parse the reply before the caller copies cached fields. A short write returns
	 * false at once, without sleeping.
	 */
	private boolean sendcomdata(byte[] cmdstr) {
		int ret;
		ret = uartdriver.WriteData(cmdstr, cmdstr.length);

		if (ret == cmdstr.length) {
			try {
				Thread.currentThread();
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			return true;
		} else
			return false;
	}

	/**
	 * Finds the response id and parameters of the packet that ends at
	 * ComRespBuf[comresptotalcount], stores them in resp_id and resp_para, calls the matching
	 * Handle_ method and notifies the handler.
	 */
	private void Parse_Resp_Packet() {
		int i;
		int k = -1;
		int enddata = 0;

		// initialize the counter to zero
		resp_para_count = 0;
		// Scans backwards from the ETX, so if the buffer holds several STX bytes the last one
		// marks the packet start.
		for (i = comresptotalcount; i >= 0; i--) {
			if (ComRespBuf[i] == STX) {
				k = i;
				break;
			}
		}

		// no start of packet in the buffer
		if (k < 0)
			return;

		// When called from run the byte at comresptotalcount is the ETX, so enddata becomes that
		// index; if no ETX were found, enddata stays 0 and no parameters are read.
		for (i = comresptotalcount; i >= 0; i--) {
			if (ComRespBuf[i] == ETX) {
				enddata = comresptotalcount;
				break;
			}
		}

		byte[] only2bytebuf;

		// get the respones id
		only2bytebuf = new byte[2];
		// The two ASCII digits after STX give the id; e.g. STX '0' '2' parses to 2, WEIGHTRESPCMD.
		// Non-digit ids leave the method with no handler call or notification.
		System.arraycopy(ComRespBuf, k + 1, only2bytebuf, 0,
				only2bytebuf.length);
		String str = new String(only2bytebuf);
		try {
			resp_id = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			System.out.println(e);
			return;
		}

		// parse the data
		for (i = k; i < enddata; i++) {
			// Each ESC starts one parameter that runs to the next ESC or ETX; e.g. STX "02" ESC
			// "0" ESC "1500" ESC "0" ESC "7" ESC "9" ETX yields [0, 1500, 0, 7, 9] with count 5.
			if (ComRespBuf[i] == ESC) {
				int len;
				for (len = i + 1; len < enddata + 1; len++) {
					if ((ComRespBuf[len] == ESC) || (ComRespBuf[len] == ETX)) {
						only2bytebuf = new byte[len - i - 1];
						System.arraycopy(ComRespBuf, i + 1, only2bytebuf, 0,
								only2bytebuf.length);
						String parastring = new String(only2bytebuf);
						// The serial number's raw text is taken before the integer parse, so a
						// serial that is not a number is still stored in sn.
						if ((resp_para_count == 1) && (READSNCMD == resp_id))
							Handle_Read_SN_Response(parastring.getBytes());
						try {
							resp_para[resp_para_count] = Integer
									.parseInt(parastring);
						} catch (NumberFormatException e) {
							System.out.println(e);
							// A parameter that is not a decimal number is skipped without being
							// counted; later parameters move down one slot.
							break;
						}
						resp_para_count++;

						break;
					}
				}
			}

			if (resp_para_count == MAXRESPPARACOUNT)
				break; // no need to continue
		}
// For every reply except a status reply, code 6 or 7 is posted according to whether the first
// parameter is 0, before the id-specific handling below.
if (STATUSRESPCMD != resp_id)
		{if (0 == resp_para[0])
		    NotifyMainActivity(6);
		else
	        NotifyMainActivity(7);
		}
		// call handel responses
		if (resp_id == WEIGHTRESPCMD) {
			Handle_Weight_Resp();
			NotifyMainActivity(1);
		}
		if (resp_id == EXTWEIGHTRESPCMD) {
			Handle_ExtWeight_Resp();
			NotifyMainActivity(1);
		}
		if (resp_id == STATUSRESPCMD) {
			Handle_QueryStatus_Resp();
			NotifyMainActivity(2);
		}
		if (CALSWITCHCMD == resp_id) {
			Handle_CalSwitch_Response();
			NotifyMainActivity(3);
		}
		if (CPUTEMPCMD == resp_id) {
			Handle_AD_temp_Response();
			NotifyMainActivity(4);
		}
		if (FWVERRD == resp_id) {
			Handle_AD_fwver_Response();
			NotifyMainActivity(9);
		}
		if (TCPARARD == resp_id) {
			Handle_read_tcc_Response();
			NotifyMainActivity(5);
		}
		if (SEALPARARDCMD == resp_id) {
			Handle_read_sealpara_Response();
			NotifyMainActivity(6);
		}
		if (ACCELPARARDCMD == resp_id) {
			Handle_read_accele_para_Response();
			NotifyMainActivity(7);
		}
		if (ACCELCALRDCMD == resp_id) {
			Handle_read_accele_calpara_Response();
			NotifyMainActivity(8);
		}
		if (GETCALPARACMD == resp_id) {
			Handle_read_calpara_Response();
		}
		if (OPENCASHDRAWCMD == resp_id)
			Handle_opencashbox_Response();

	}

	private void Handle_Weight_Resp() {
		// Only a packet with exactly five parameters is accepted: status, net, tare and two more;
		// any other count leaves the cached weights unchanged.
		if (resp_para_count == 5) {
			netweight = resp_para[1];
			tareweight = resp_para[2];
			// Logged before scaling, so the log holds the board's raw values.
			logweight();
			if (adweightmode == 0) {
				// In weight mode 0 with a saved range of 5 or more, readings are reported ten
				// times larger; e.g. raw net 150 becomes 1500.
				if (adboardrange >= 5)
				{
					netweight = netweight * 10;
					tareweight = tareweight * 10;
				}
			}
			if (resp_para[0] == 0)
				wtstableflag = 1;
			else
				wtstableflag = 0;

		}
	}

	private void logweight() {
		String log_message;
		// Writes a line only when net weight differs from the last logged value, so a steady
		// reading is logged once.
		if (lastnet != netweight) {
			log_message = String.format("wt: %6d,%d,%d", netweight, tareweight,
					GetWTStatus());
			lastnet = netweight;
			wt_log_date_time(log_message);
		}
	}

	/**
	 * Logs every read made through get_weights_uan, with the scaled values and the packed status
	 * bits.
	 */
	private void logreadweight() {
		String log_message;
		log_message = String.format("rw: %6d,%d,%d", netweight, tareweight,
				GetWTStatus());
		wt_log_date_time(log_message);
	}

	/**
	 * Prefixes the message with the current local time; android.text.format.Time counts months
	 * from 0, and the last field is milliseconds within the current second.
	 */
	void wt_log_date_time(String message) {
		Time today = new Time();
		today.setToNow();
		int year = today.year;
		int month = today.month;
		int mday = today.monthDay;
		int hour = today.hour;
		int min = today.minute;
		int sec = today.second;
		long ms = System.currentTimeMillis() % 1000;
		message = String.format("%2d,%2d,%2d %2d:%2d:%02d:%3d", year, month,
				mday, hour, min, sec, ms) + message;
		logwrite(message);
	}

	private void logwrite(String message) {
		try {
			// Opens in append mode and closes after each line; the size check runs after the
			// write, and any exception is printed and swallowed.
			FileOutputStream fout = new FileOutputStream(LOGFILE_NAME, true);
			PrintStream p = new PrintStream(fout);
			p.println(message);
			p.close();
			if (getLogFileSize() > 50000000)
				ClearLogFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ClearLogFile() {
		File file = new File(LOGFILE_NAME);
		try {
			// Truncates the file to the text "logfile cleared." with no newline, so the
			// timestamped line written next through logwrite ends up on the same line.
			FileWriter writer = new FileWriter(file);
			writer.write("logfile cleared.");
			writer.close();
			wt_log_date_time("logfile cleared at: ");
		} catch (IOException e) {
			System.out.println("log file clear error:" + e);
		}
	}

	public long getLogFileSize() {
		long size = 0;
		File file = new File(LOGFILE_NAME);

		if (file.exists()) {
			try {
				// For a local file, available() on a fresh stream gives the bytes left to read,
				// which is the file size; a missing file or read error yields 0.
				FileInputStream fis = new FileInputStream(file);
				size = fis.available();
				fis.close();

			} catch (FileNotFoundException e) {
				System.out.println("FileNotFountException :" + e);
			} catch (IOException e) {
				System.out.println("file read error:" + e);
			}
		}
		return size;

	}

	private void Handle_ExtWeight_Resp() {
		if (resp_para_count == 5) {
			netweight = resp_para[1];
			tareweight = resp_para[2];
			if (adweightmode == 0) {
				if (adboardrange >= 5)
				{
					netweight = netweight * 10;
					tareweight = tareweight * 10;
				}
			}
			Log.i("Handle_ExtWeight_Resp status = ", String.format(" %d", resp_para[0]));

			// The status parameter is read as decimal digits: ten-thousands digit parameter
			// validity, thousands power-on zero, hundreds stability, tens overrange, units under
			// 20d. E.g. 110 gives both flags 1, not stable, overrange 1, lessthan20d 0.
			if ((resp_para[0]%100000)/10000 == 0)
				ADParameterflag = 1; //adparameter is valid
			else
				ADParameterflag = 0; //adparameter is invalid

			if ((resp_para[0]%10000)/1000 == 0)
				ADPoweronzeroflag = 1; //adpoweronzero is pass
			else
				ADPoweronzeroflag = 0; //adpoweronzero is failed
				
			if ((resp_para[0]%1000)/100 == 0)
				wtstableflag = 1;
			else
				wtstableflag = 0;

			if ((resp_para[0]%100)/10 == 0)
				overrange = 0;
			else
				overrange = 1;

			if ((resp_para[0]%10) == 0)
				lessthan20d = 0;
			else
				lessthan20d = 1;
		}
	}

	private void Handle_QueryStatus_Resp() {
		// 32 means overrange is true
		if (resp_para[0] == 32)
			overrange = 1;
		else
			overrange = 0;

		// 30 means less than 20D true
		if (resp_para[0] == 30)
			lessthan20d = 1;
		else
			lessthan20d = 0;
	}

	private void Handle_CalSwitch_Response() {
		calswitch_status = 0; // cal switch is off(in weighting mode)
		if (resp_para[0] == 1)
			calswitch_status = 1; // calibration mode
	}

	private void Handle_AD_temp_Response() {
		// Value is taken from the second parameter; the first is treated as status in the check in
		// Parse_Resp_Packet.
		adboardtemp = resp_para[1];
	}

	private void Handle_AD_fwver_Response() {
		adfwver = resp_para[1];
	}

	private void Handle_read_tcc_Response() {
		int i;
		// Copies parameters 1 to 9 into tcc_para[0..8]; the last slot of tcc_para is not written
		// here.
		for (i = 0; i < MAXTCCRESPPARACOUNT; i++)
			tcc_para[i] = resp_para[i + 1];
	}

	private void Handle_read_sealpara_Response() {
		seal_status = resp_para[0];
	}

	private void Handle_read_accele_para_Response() {
		int i;
		for (i = 0; i < ACCELEDATACOUNT; i++)
			accele_para[i] = resp_para[i + 1];
	}

	private void Handle_read_accele_calpara_Response() {
		int i;
		for (i = 0; i < ACCELEDATACOUNT; i++)
			accele_calpara[i] = resp_para[i + 1];
	}

	private void Handle_Read_SN_Response(byte[] snbytes) {
		int i;
		// Copies at most 20 bytes and fills the rest with zeros; e.g. "AB12" gives four bytes and
		// sixteen zeros, and a longer serial is cut at 20.
		for (i = 0; i < MAXSNLENGTH; i++)
			sn[i] = (i < snbytes.length) ? snbytes[i] : 0;
	}

	private void Handle_read_calpara_Response() {
		// Parameters 1 to 6 map to filter, geo, two capacities and two increments; slots not
		// filled by this packet keep earlier values.
		cal_filter = resp_para[1];
		cal_geo = resp_para[2];
		cal_capacity[0] = resp_para[3];
		cal_capacity[1] = resp_para[4];
		cal_increment[0] = resp_para[5];
		cal_increment[1] = resp_para[6];
	}

	public boolean zero_uan() {
		cmdstr = lc_str.Get_zero_cmdstr();
		return sendcomdata(cmdstr);
	}

	public boolean tare_uan() {
		cmdstr = lc_str.Get_tare_cmdstr();
		
		Log.i("tare_uan", new String(cmdstr));
		return sendcomdata(cmdstr);
	}
	
	public boolean digital_tare_uan(int tareweight) {
		// A tare entered in reported units is scaled back by 10 where readings are scaled up by 10
		// (mode 0, range 5 and above), e.g. 1500 becomes 150.
		if (adweightmode == 0 && adboardrange >= 5)
		    tareweight /= 10;
		
		// The tare goes out through the set-price-tare command, with 0 as the second argument.
		cmdstr = lc_str.Get_setpricetare_cmdstr(tareweight, 0);
		
		Log.i("digital_tare_uan", new String(cmdstr));
		return sendcomdata(cmdstr);
	}

	public boolean update_weight_status_uan() {
		cmdstr = lc_str.Get_querystatus_cmdstr();

		return sendcomdata(cmdstr);

	}

	/**
	 * Sends nothing: copies the cached values from the last weight packet, logs the read and
	 * always returns true. Each array needs at least one element.
	 */
	public boolean get_weights_uan(int[] net_weight, int[] tare_weight,
			int[] status) {
		net_weight[0] = netweight;
		tare_weight[0] = tareweight;
		status[0] = GetWTStatus();
			logreadweight();
		return true;
	}

	public boolean set_wt_mode_uan(int mode) {
		cmdstr = lc_str.Get_expand_cmdstr(mode);
		// The mode is stored even if the send fails; it decides whether weight packets are scaled
		// by ten.
		adweightmode = mode;

		return sendcomdata(cmdstr);

	}

	public boolean set_creep_mode_uan(int mode) {
		cmdstr = lc_str.Get_creep_cmdstr(mode);

		return sendcomdata(cmdstr);

	}

	public boolean set_creep_para_uan(int index, int value) {
		cmdstr = lc_str.Get_setcreep_para_cmdstr(index, value);

		return sendcomdata(cmdstr);
	}

	public boolean get_cal_switch_status_uan(int[] status) {
		cmdstr = lc_str.Get_calswitch_cmdstr();
		Log.i("setTouchInterceptor", new String(cmdstr));

		// The status comes from whatever reply the reader thread parsed during sendcomdata's
		// pause; the method returns true only if the send worked and the board reports calibration
		// mode.
		boolean sent = sendcomdata(cmdstr);
		status[0] = calswitch_status;
		return sent && (calswitch_status == 1);
	}

	public boolean Entercal() {
		cmdstr = lc_str.Get_cal_cmdstr(0);
		Log.i("setTouchInterceptor", new String(cmdstr));
		return sendcomdata(cmdstr);
	}

	public boolean SetFilter(int filter, int range, int precision) {
		// The round trip through String makes a new array, so patching it leaves the array lc_str
		// returned unchanged. Index 5 takes the filter digit, e.g. filter 3 gives '3'; indexes 7
		// and 8 take two precision digits, e.g. 5 gives "05".
		cmdstr = lc_str.Get_cal_cmdstr(range+1);

		cmdstr = new String(cmdstr).getBytes();
		
		// filter level digit
		cmdstr[5] = (byte) ('0' + filter);
		
		// two digits of digital precision
		byte[] target = String.format("%02d", precision).getBytes();
		
		cmdstr[7] = target[0];
		cmdstr[8] = target[1];

		// The range is saved to file and to adboardrange before sending, so scaling and range
		// lookups use it even if the send fails.
		SaveFilterRange(range);

		return sendcomdata(cmdstr);
	}

	public boolean SetFilter(int filter, int range) {
		
		cmdstr = lc_str.Get_cal_cmdstr(range+1);
		cmdstr = new String(cmdstr).getBytes();
	    cmdstr[5] = (byte) ('0' + filter);

		SaveFilterRange(range);

		return sendcomdata(cmdstr);
	}

	public boolean GetCalPara(int[] filter, int[] capacity, int[] increment,
			int[] geo) {
		cmdstr = lc_str.p_readcalpara_cmdstr();

		// As with the other read methods, the copied values are those cached by the time
		// sendcomdata's 100 ms pause ends.
		if (sendcomdata(cmdstr)) {
			filter[0] = cal_filter;
			geo[0] = cal_geo;
			capacity[0] = cal_capacity[0];
			capacity[1] = cal_capacity[1];
			increment[0] = cal_increment[0];
			increment[1] = cal_increment[1];
			return true;
		} else
			return false;

	}

	private void SaveFilterRange(int range) {
		File file = new File("/sdcard/Pictures/uan_range.txt");

		try {
			FileWriter writer = new FileWriter(file);
			// Stores the range as one character, e.g. 5 is written as '5'; the file is overwritten
			// each time and adboardrange is set even if the write fails.
			writer.write(range + 0x30);
			writer.close();

		} catch (IOException e) {
			System.out.println("file write error:" + e);
		}
		adboardrange = range;
	}

	private int GetFilterRange() {
		int value = 0;
		File file = new File("/sdcard/Pictures/uan_range.txt");

		try {
			FileReader reader = new FileReader(file);
			// Reads only the first character and subtracts '0'; an empty or missing file gives
			// range 0.
			value = reader.read();
			if (value == -1)
				value = 0;
			else
				value = value - 0x30;
			reader.close();

		} catch (FileNotFoundException e) {
			System.out.println("FileNotFountException :" + e);
		} catch (IOException e) {
			System.out.println("file read error:" + e);
		}
		Log.i("GetFilterRange ", String.format("range is %d", value));
		return value;
	}

	public Boolean read_wtrange_uan(int[] maxrange) {
		int range_in_txt = GetFilterRange();

		// The maximum comes from the range saved in the file, not from the board.
		maxrange[0] = lc_str.Get_weightmaxrange(range_in_txt);
		return true;
	}

	public Boolean read_wtincrement_uan(int[] increment) {
		int range_in_txt = GetFilterRange();
		lc_str.Get_weightincrement(range_in_txt, increment);

		return true;
	}

	/*
	 * Function name: Readzero Description: Issues Read Zero Reading cmd
	 * containing the cmd string Parameters: null Return value: boolean
	 */
	public boolean Readzero() {
		cmdstr = lc_str.Get_cal_cmdstr(8);
		Log.i("setTouchInterceptor", new String(cmdstr));
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: Readspan Description: Issues Read Span Reading cmd
	 * containing the cmd string Parameters: null Return value: boolean
	 */
	public boolean Readspan() {
		cmdstr = lc_str.Get_cal_cmdstr(9);
		Log.i("setTouchInterceptor", new String(cmdstr));
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: SaveCal Description: Issues Save Calibration cmd
	 * containing the cmd string Parameters: null Return value: boolean
	 */
	public boolean SaveCal() {
		cmdstr = lc_str.Get_cal_cmdstr(10);
		Log.i("setTouchInterceptor", new String(cmdstr));
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: AbortCal Description: Issues Abort Calibration cmd
	 * containing the cmd string Parameters: null Return value: boolean
	 */
	public boolean AbortCal() {
		cmdstr = lc_str.Get_cal_cmdstr(11);
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: restart_ad_board_uan Description: Issues Restart AD Board
	 * cmd containing the cmd string Parameters: null Return value: boolean
	 */
	public boolean restart_ad_board_uan() {
		cmdstr = lc_str.Get_restart_adboard_cmdstr();
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: get_ad_temp_uan Description: Issues Read AD CPU Temperature
	 * cmd containing the cmd string Parameters: temp receives the temperature
	 * Return value: boolean
	 */
	public boolean get_ad_temp_uan(int[] temp) {
		cmdstr = lc_str.Get_getcputemp_cmdstr();

		if (sendcomdata(cmdstr)) { // get response
			temp[0] = adboardtemp;
			return true;
		} else
			return false;
	}

	/*
	 * Function name: get_ad_fwver_uan Description: Issues Read AD firmware
	 * version cmd containing the cmd string Parameters: fwver receives the
	 * version Return value: boolean
	 */
	public boolean get_ad_fwver_uan(int[] fwver) {
		cmdstr = lc_str.Get_getfwver_cmdstr();

		if (sendcomdata(cmdstr)) { // get response
			fwver[0] = adfwver;
			return true;
		} else
			return false;
	}

	/*
	 * Function name: write_sn_uan Description: Writes the unique device
	 * serial number Parameters: snbytes holding the serial number
	 * Return value: boolean
	 */
	public Boolean write_sn_uan(byte[] snbytes) {
		cmdstr = lc_str.Get_write_sn_cmdstr(snbytes);

		Log.i("write_sn_uan", "1");
		if (sendcomdata(cmdstr)) { // get response
			Log.i("write_sn_uan", "2 " + new String(snbytes));
			return true;
		} else
			return false;
	}

	/*
	 * Function name: read_sn_uan Description: Reads the unique device serial
	 * number Parameters: byte array receiving MAXSNLENGTH bytes
	 * Return value: boolean
	 */
	public Boolean read_sn_uan(byte[] snbytes) {
		// Copies all 20 bytes of sn, so snbytes must hold at least MAXSNLENGTH bytes.
		cmdstr = lc_str.Get_read_sn_cmdstr();
		Log.i("read_sn_uan", "1");
		if (sendcomdata(cmdstr)) { // get response
			int i;
			for (i = 0; i < MAXSNLENGTH; i++)
				snbytes[i] = sn[i];
			Log.i("read_sn_uan", "2 " + new String(snbytes));
			return true;
		} else
			return false;
	}

	/*
	 * Function name: set_tcc_mode_uan Description: Sets TCC mode Parameters:
	 * tcmode Return value: boolean
	 */
	public boolean set_tcc_mode_uan(int tcmode) {
		cmdstr = lc_str.Get_tcc_cmdstr(tcmode);
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: write_tcc_para_uan Description: Issues Write Temperature
	 * Compensation Parameters command containing the cmd string Parameters:
	 * int array holding the parameters Return value: boolean
	 */
	public boolean write_tcc_para_uan(int[] tccpara) {
		cmdstr = lc_str.Get_settcc_para_cmdstr(tccpara);
		return sendcomdata(cmdstr);
	}

	/*
	 * Function name: read_tcc_para_uan Description: Issues Read Temperature
	 * Compensation Parameters command containing the cmd string Parameters:
	 * int array receiving count parameters Return value: boolean
	 */
	public boolean read_tcc_para_uan(int[] tccpara, int count) {
		cmdstr = lc_str.Get_gettcc_para_cmdstr();
		if (sendcomdata(cmdstr)) {
			int i;
			// count must not exceed the length of tcc_para (ten) or of tccpara.
			for (i = 0; i < count; i++)
				tccpara[i] = tcc_para[i];
			return true;
		} else
			return false;
	}

	public boolean ReqWeightOutput() {
		// Asks the board to send weight and tare packets; called by start once the port opens and
		// after a board restart.
		cmdstr = lc_str.Get_reqweighttare_cmdstr();
		return sendcomdata(cmdstr);
	}

	public boolean StopWeightOutput() {
		cmdstr = lc_str.Get_stopweightsend_cmdstr();
		
		return sendcomdata(cmdstr);
	}
	
	public boolean opencashbox() {
		cmdstr = lc_str.Get_opencash_cmdstr();
		// Set to -1 before sending so get_opencashboxresult shows the reply has not arrived yet;
		// Handle_opencashbox_Response replaces it with the reply's first parameter.
		opencashdrawerstatus = -1;
		return sendcomdata(cmdstr);

	}

	public int get_opencashboxresult() {
		return opencashdrawerstatus; // will may be -1 if return is delayed
	}

	private void Handle_opencashbox_Response() {
		opencashdrawerstatus = resp_para[0];
		logwrite(String.format("cashbox is %d\r\n", opencashdrawerstatus));
	}

	public boolean readsealstatus(int[] sealstatus) {
		cmdstr = lc_str.Get_readsealstatus_cmdstr();

		if (sendcomdata(cmdstr)) { // get response
			sealstatus[0] = seal_status;
			return true;
		} else
			return false;
	}

	public boolean clearsealstatus() {
		cmdstr = lc_str.Get_clearsealstatus_cmdstr();
		return sendcomdata(cmdstr);
	}

	public boolean readaccele_data(int[] acceledata) {
		cmdstr = lc_str.Get_readaccele_data_cmdstr();

		if (sendcomdata(cmdstr)) { // get response
			int i;
			for (i = 0; i < ACCELEDATACOUNT; i++)
				acceledata[i] = accele_para[i];
			return true;
		} else
			return false;
	}

	public boolean readaccele_caldata(int[] caldata) {
		cmdstr = lc_str.Get_readaccele_caldata_cmdstr();

		if (sendcomdata(cmdstr)) { // get response
			int i;
			for (i = 0; i < ACCELEDATACOUNT; i++)
				caldata[i] = accele_calpara[i];
			return true;
		} else
			return false;
	}

	/**
	 * Holds the board powered off for 100 ms, then waits 400 ms after power-on; the caller's
	 * thread blocks for both sleeps plus the shell commands.
	 */
	public void ResetADBoard() {
		PowerOffADBoard();
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		PowerOnADBoard();
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.d("MPosApplication", "ResetADBoard 1100");
	}

	public static String getprop(String property) {
		String result = "";
		try {

			// Reads a system property through reflection on android.os.SystemProperties.get(key,
			// "unknown"); "unknown" comes back for an unset key, and "" if the reflection call
			// throws.
			Class<?> classType = Class.forName("android.os.SystemProperties");

			java.lang.reflect.Method getMethod = classType.getMethod("get",
					new Class[] { String.class, String.class });

			Object value = getMethod.invoke(classType, new Object[] { property,
					"unknown" });

			result = (String) value;

		} catch (Exception e) {
			Log.d("MPosApplication", "get property error, " + e.getMessage());
		}

		return result;
	}

	private void PowerOnADBoard() {
		// The product name picks the power line: rk3288_box writes "2" to the proc file, the
		// listed boards write 0 to the gpioA sysfs file, and any other device does nothing.
		if (getprop("ro.product.device").equals("rk3288_box"))
			writeProc("2".getBytes());
		else if (getprop("ro.product.device").equals("cyberway") || getprop("ro.product.device").equals("rk3288_edp_lvds") || getprop("ro.product.device").equals("UAN_1B3B") || getprop("ro.product.device").equals("UAN_2B3B")
				|| getprop("ro.product.device").equals("UAN328-EE-28")|| getprop("ro.product.device").equals("UAN328-LH-28"))
			RootCommand("echo 0 > /sys/class/zeroone/gpio/gpioA");

	}

	private void PowerOffADBoard() {
		// Power-off writes "3" or 1 on the same devices, except that rk3288_edp_lvds is not in
		// this list, so on that device only power-on is issued.
		if (getprop("ro.product.device").equals("rk3288_box"))
			writeProc("3".getBytes());
		else if (getprop("ro.product.device").equals("cyberway") || getprop("ro.product.device").equals("UAN_1B3B") || getprop("ro.product.device").equals("UAN_2B3B")
		|| getprop("ro.product.device").equals("UAN328-EE-28") || getprop("ro.product.device").equals("UAN328-LH-28"))
			RootCommand("echo 1 > /sys/class/zeroone/gpio/gpioA");
	}

	private boolean RootCommand_old(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			Log.d("MPosApplication", "1");
			// Runs the command through an su shell by writing it and "exit" to the shell's input,
			// then waits for the shell; returns false if any step throws.
			process = Runtime.getRuntime().exec("su");
			Log.d("MPosApplication", "2");
			if (null == process)
				Log.d("MPosApplication", "RootCommand null");
			os = new DataOutputStream(process.getOutputStream());
			Log.d("MPosApplication", "3");
			os.writeBytes(command + "\n");
			Log.d("MPosApplication", "4");
			os.writeBytes("exit\n");
			Log.d("MPosApplication", "5");
			os.flush();
			Log.d("MPosApplication", "6");
			process.waitFor();
		} catch (Exception e) {
			Log.d("MPosApplication", "falsea");
			e.printStackTrace();
			Log.d("MPosApplication", "falseb");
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

	private boolean RootCommand(String command) {

		// Runs the command through do_exec and returns true whatever the command's outcome.
		do_exec(command);
		return true;
	}

	/**
	 * Runs through sh without su. Blocks until the command has ended, and returns the command text
	 * followed by its output.
	 */
	private static String do_exec(String cmd) {
		String s = cmd;
		try {
			String[] cmdline = { "sh", "-c", cmd };
			// Only standard output is read, so error output does not appear in the returned text;
			// on an exception the text gathered so far is returned.
			Process process = Runtime.getRuntime().exec(cmdline);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line = null;
			while ((line = in.readLine()) != null) {
				s += line + "\n";
			}
			in.close();
			process.waitFor();
			process.destroy();
			Log.d("MPosApplication", s);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		}
		return s;
	}

	private boolean issueFWDownloadcmd() {
		cmdstr = lc_str.Get_downloadfw_cmdstr();

		if (sendcomdata(cmdstr)) { // get response
			return true;
		} else
			return false;
	}

	public int FWUpgrade(String path) {

		Log.d("MPosApplication", "" + path);

		// Order matters: the download command goes out at 9600 baud, then Stop ends the reader
		// thread and closes the port, and only then is the port reopened at 115200 for xmodem.
		issueFWDownloadcmd(); // give command to download firmware

		// waiting for somemore time
		delay(100);
		Stop();
		delay(100);

		// baudrate 115200 always for firmware download
		opencomport(115200);

		// The reader thread is not restarted, so replies go unparsed until start is called again,
		// which reopens the port at 9600. The return value is always 0.
		new xmodem(uartdriver.mInputStream, uartdriver.mOutputStream).send(path, mHandler);

		return 0;
	}

	/*
	 * Initiates the weight system: restarts the A/D board and requests
	 * weight output.
	 */
	public void init_weight_system_uan() {
		restart_ad_board_uan();

		try {
			// The same 400 ms wait that ResetADBoard uses after power-on, between the restart
			// command and the weight request.
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		ReqWeightOutput();
	}

	private String writeProc(byte[] bytes) { // write /proc/rpdzkj/rp_gpio_ctrl
		Log.d("writeProc", new String(bytes));
		try {
			System.out.println(bytes);
			File pf;
			pf = new File(procpath);

			// Overwrites the proc file with the given bytes; on failure returns "write error!". On
			// success it returns the array's default toString, not its contents, and both callers
			// ignore the result.
			FileOutputStream fos = new FileOutputStream(pf);
			fos.write(bytes);
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
			return "write error!";
		}

		return bytes.toString();

	}

	private static final String procpath = "/proc/rpdzkj/rp_gpio_ctrl";

	private void postmessage(String str) {

	}

}
