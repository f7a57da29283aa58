/*
 * Game application base that adds crash reporting and usage reports sent once per action.
 * preCreate applies config.txt overrides, sends report -119, installs a default uncaught-exception
 * handler that uploads a Java stack dump and exits, and starts uploading any dump left by an
 * earlier run; postCreate sends report -109. Reports and the stored-dump upload run on new
 * threads, and reports are deduplicated through send_init_report.dat in mLocalDataPath, which
 * holds one byte per action already sent. Both dump uploads write one framed layout: a "pipdump"
 * marker, version digits, UTF header strings, a length-prefixed gzip payload, then a
 * length-prefixed trailer. The back key either goes back in a Form or asks whether to quit.
 */
package com.tordetix.mango.mzcityex;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tordetix.android.MangoApplication;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * 游戏应用的父类，实现了dump功能和发初始化上报功能.
 * 
 */
public abstract class MzcityApplicationParent extends NDKApplication{
	
	/** APK渠道编号 */
	protected String channelCode = "CGWPIP99";
	/** APK游戏编号 */
	protected String gameCode = "12";
	/** 机器序列号 */
	protected String serialCode = "";
	/** dump文件上报地址 */
	protected String dumpUrl = "http://203.0.113.1:7070/BreakpadServer/dumpupload";
	/** 用户行为上报地址 */
	protected String userReportUrl="http://203.0.113.2:7070/catrack/cat";
	
	public MzcityApplicationParent(Activity main) {
		super(main);
		// Set in the constructor so the GL version is fixed before any creation step runs.
		Canvas.GL_VERSION = 2;  // only GL ES 2.0
	}

	@Override
	public void preCreate(Bundle bundle) {
		// read porperty file.
		getConfigData();
		// Config is read first so channel and report URL hold their final values before the first
		// report is sent.
		super.preCreate(bundle);
		// user action report.
		sendUserReport(-119, gameCode, channelCode);
		
		// Replaces the default handler for every thread; the upload runs synchronously on the
		// crashing thread before System.exit(0) ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				sendjavadump(ex);
				System.exit(0);
			}
		});	
		
		postDumpFile();
	}	
	
	@Override
	public void postCreate(Bundle bundle){
		super.postCreate(bundle);
		sendUserReport(-109, gameCode, channelCode);
	}

	
	/**
	 * android java层的dump
	 */
	public void sendjavadump(Throwable ex)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(); 
		try{
			// The trace is captured in memory; closing a ByteArrayOutputStream has no effect, so
			// toString still returns it afterwards.
			ex.printStackTrace(new PrintStream(out));
		}finally{
			try{ out.close(); } catch (Exception e) {}
		}
		System.out.println(out.toString());
		try {
			String versionName = MangoApplication.context.getPackageManager().getPackageInfo(MangoApplication.context.getPackageName(), 0).versionName;
			// Version 3 makes postJAVADumpFile gzip the payload; if the version name lookup fails,
			// nothing is uploaded.
			postJAVADumpFile("mzcity", versionName, channelCode, 3, out.toString());
		} catch (Exception e) {
			
		}	 
	}
	
	/*
	 * android java层的dump
	 */
	public void postJAVADumpFile(final String projectname,final String verName,final String Channelcode,final int dumpVer,final String printstack){
		try{
			   // The device model is appended after the stack text, and getBytes uses the platform
			   // default charset.
			   String str = printstack + "\n" + getModel();
			   byte[] data = str.getBytes();
	           ByteArrayOutputStream bytebuilder = new ByteArrayOutputStream();
	           DataOutputStream dataOut = new DataOutputStream(bytebuilder);  
	            // 01 pipdump 0-F
	            dataOut.writeBytes("pipdump");
	            // 1 writes "01" and 3 writes "03"; any other value writes no version digits at
	            // all.
	            switch (dumpVer)
	            {
		            case 1:
		            	dataOut.writeBytes("01");
		            	break;
		            case 3:
		            	dataOut.writeBytes("03");
		            	break;	  
		            default:
		            	break;
	            }
	            // Each writeUTF emits a two-byte length followed by modified UTF-8; a null mSerial
	            // throws here and is caught below, so nothing is posted.
	            dataOut.writeUTF(projectname);
	            dataOut.writeUTF(verName);
	            dataOut.writeUTF(Channelcode);
	            dataOut.writeUTF(mSerial);
	            dataOut.writeUTF("javadump" + UUID.randomUUID().toString());
	            		
	            byte[] buf;
	            // Versions above 1 send the payload gzipped and the rest send it raw; close must
	            // run before toByteArray so the gzip trailer is written.
	            if(dumpVer > 1)
	            {
	            	ByteArrayOutputStream bout= new ByteArrayOutputStream(); 
	            	GZIPOutputStream gzipbout = new GZIPOutputStream(bout);	
	            	gzipbout.write(data);
	            	gzipbout.flush();
	                  gzipbout.close();
	                  buf = bout.toByteArray();
	            }
	            else
	            {
	            	  buf = data;
	            }
	            dataOut.writeInt(buf.length);  
	            dataOut.write(buf);
	            
				 byte[] mac = "javaPrintStackTrace".getBytes();
				 // The trailer length counts the 4-byte int plus the text: 4 + 19 = 23.
				 dataOut.writeInt(4 + mac.length);
				 // Zero fills the slot where postDumpFile writes the stored dump flag.
				 dataOut.writeInt(0); //临时占住位置
				 dataOut.write(mac);
	            
	            dataOut.flush();  
	            byte[] bydata = bytebuilder.toByteArray();
	            Log.e("postDumpFile", projectname + " " + verName + " " + Channelcode);
	            // This upload goes to its own fixed endpoint rather than the configurable dumpUrl.
	            httpPost("http://203.0.113.1:7070/BreakpadServer/dumpupload_java", bydata);
	            dataOut.close();
	            bytebuilder.close();
		  }catch(Exception e) {
			  e.printStackTrace();
		  }
	}
	
	/**
	 * 读取和解析config.txt配置文件（渠道号、dump上报地址、用户行为上报地址）
	 */
	protected void getConfigData() {
		String config = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(100000);
			InputStream is = NDKApplication.class.getResourceAsStream("/config.txt");
			// With no config.txt the method returns early and the field defaults stay.
			if (is == null) {
				return;
			}
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			is.close();
			config = out.toString();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A line is handled only when a '\r' ends it, and a following '\n' is skipped. For
		// "channel=AB\r\n#x\r\n", the '\r' at 10 yields "channel=AB" and the '\r' at 14 yields
		// "#x", which is skipped. Text after the last '\r' is ignored, and a file using only '\n'
		// sets nothing.
		int s, e = -1;
		for (int i = 0; i < config.length(); i++) {
			if (config.charAt(i) == '\r') {
				s = e + 1;
				e = i;
				String line = config.substring(s, e);
				if (e + 1 < config.length() && config.charAt(e + 1) == '\n') {
					e = e + 1;
				}
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}
				int pos = line.indexOf('=');
				if (pos == -1) {
					continue;
				}
				// Only the key is trimmed; the value keeps any spaces after '='. gameCode has no
				// config key.
				String cmd = line.substring(0, pos).trim();
				if ("channel".equals(cmd)) {
					channelCode = line.substring(pos + 1, line.length());
				} else if ("dumpUrl".equals(cmd)) {
					dumpUrl = line.substring(pos + 1, line.length());
				} else if ("userReportUrl".equals(cmd)) {
					userReportUrl = line.substring(pos + 1, line.length());
				}
			}
		}
	}
	
	/**
	 * 从本地读取记录纪录
	 */
	protected synchronized byte[] loadFileData(String fileName) {
		try {
			// Mode "rw" creates the file when it is missing, so the first read returns an empty
			// array; any other failure also returns an empty array.
			RandomAccessFile rfile = new RandomAccessFile(mLocalDataPath + "/" + fileName, "rw");
			byte[] bs = new byte[(int) rfile.length()];
			rfile.readFully(bs);
			rfile.close();
			return bs;
		} catch (Exception e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
	
	/**
	 * 保存纪录数据 保存到本地文件
	 */
	protected synchronized void saveFileData(String fileName, byte[] data) {
		FileOutputStream os = null;
		try {
			// The whole file is overwritten, and write errors are ignored.
			os = new FileOutputStream(mLocalDataPath + "/" + fileName);
			os.write(data);
		} catch (Exception e) {
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Appends one byte per action, keeping the low 8 bits: -119 stays -119, while 200 becomes -56.
	 * Load, save and this method lock the same instance, so two report threads of one object
	 * cannot interleave their read-modify-write.
	 */
	protected synchronized void appendAction(String fileName, int command) {
		byte[] old = loadFileData(fileName);
		byte[] data = new byte[old.length + 1];
		System.arraycopy(old, 0, data, 0, old.length);
		data[old.length] = (byte) command;
		saveFileData(fileName, data);
	}
	
	/**
	 * 发送用户行为上报，每个行为编号只上报一次，发送后把行为编号记录到本地文件。
	 * 
	 * @param id	行为编号
	 * @param gameCode	游戏code
	 * @param channelCode	渠道code
	 */
	protected void sendUserReport(final int id,final String gameCode,final String channelCode) {
		new Thread() {
			public void run() {
				byte[] cmds = loadFileData("send_init_report.dat");
				boolean isSend = false;
				for (int i = 0; i < cmds.length; ++i) {
					// An int id is compared with a signed byte, so only ids from -128 to 127 can
					// match; other ids are sent on every call.
					if (id == cmds[i]) {
						isSend = true;
						break;
					}
				}				

				if (!isSend) {
					String cid = NDKApplication.mSerial;
					String version = "";
					try {
						version = MangoApplication.context.getPackageManager().getPackageInfo(MangoApplication.context.getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException ex) {
						ex.printStackTrace();
					}
					String model = GlobalVar.getUIModel();
					// Only spaces in the device model are encoded as %20; the other fields go into
					// the query unencoded.
					String pmodel = NDKApplication.getModel().replaceAll(" ", "%20");
					String url = userReportUrl + "?game=" + gameCode + "&action=" + id + "&cid=" + cid+ "&version=" + version + "&model=" + model + "&pmodel=" + pmodel + "&channel=" + channelCode;
					try{
						// A failed request is printed, but the action is still recorded below, so
						// it is not sent again.
						NDKApplication.httpGet(url);
					}catch (IOException e) {
						e.printStackTrace();
					}
					
					appendAction("send_init_report.dat", id);
				}
			}
		}.start();
	}
	
	protected void postDumpFile() {
		//发送上次崩溃信息，并且删除它们
		new Thread(){
			public void run(){
				try
				{
					// dumpFile.dat holds an int flag, the UTF name of a second file holding the
					// dump, then trailer bytes. A missing file throws, and the exception is
					// printed.
					RandomAccessFile fd = new RandomAccessFile(mLocalDataPath+"/dumpFile.dat", "r");
					if(fd.length()>0){
						int dumpFlag = fd.readInt();
						String dumpFileName = fd.readUTF();
						int dumpFileLen = (int) fd.length()-(int) fd.getFilePointer();
						byte [] dumpFile = new byte[dumpFileLen];
						fd.read(dumpFile);
						fd.close();
						(new File(mLocalDataPath+"/dumpFile.dat")).delete();
						
						fd = new RandomAccessFile(mLocalDataPath + "/" + dumpFileName+".dat", "r");
						byte[] fileData = new byte[(int) fd.length()];
						fd.readFully(fileData);
						fd.close();
						(new File(mLocalDataPath + "/" + dumpFileName+".dat")).delete();
						
						ByteArrayOutputStream bout= new ByteArrayOutputStream();
		                DataOutputStream dataOut = new DataOutputStream(bout);
		
		                dataOut.writeBytes("pipdump");
		                dataOut.writeBytes("03");
		
		                dataOut.writeUTF("mzcity");
		                String version = MangoApplication.context.getPackageManager().getPackageInfo(MangoApplication.context.getPackageName(), 0).versionName;
		                dataOut.writeUTF(version);
		                dataOut.writeUTF(channelCode);
		                dataOut.writeUTF(NDKApplication.mSerial);
		                dataOut.writeUTF(dumpFileName);
		                
		                ByteArrayOutputStream dumpZipOut= new ByteArrayOutputStream(); 
		                GZIPOutputStream gzip = new GZIPOutputStream(dumpZipOut);
		                gzip.write(fileData);
		                gzip.flush();
		                gzip.close();
		                byte[] szipFileData = dumpZipOut.toByteArray();
		                dataOut.writeInt(szipFileData.length);
		                dataOut.write(szipFileData);
		
		                // The trailer length counts the flag int plus the remaining bytes: 10
		                // bytes give 14.
		                dataOut.writeInt(4+dumpFile.length);
		                dataOut.writeInt(dumpFlag);
		                dataOut.write(dumpFile);
		                dataOut.flush();
		                byte[] data = bout.toByteArray();
		
		                NDKApplication.httpPost(dumpUrl, data);
		                dataOut.close();
		                bout.close();
					} else {
						fd.close();
					}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}
	

	/**
	 * Only "SendUserReport" is handled; params must parse as an int, and a parse failure is
	 * printed.
	 */
	public void operate(String cmd, String params) throws IOException 
	{
		try {		
			if ("SendUserReport".equals(cmd)) {
				sendUserReport(Integer.parseInt(params), gameCode, channelCode);
			} 		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean onKeyBackDown() {
		// A Form on screen handles back itself; otherwise a quit confirmation is shown. True is
		// returned in both cases, so the key is always consumed.
		Displayable cur = Display.getDisplay(midlet).getCurrent();
		if (cur instanceof Form) {
			Form form = (Form) cur;
			form.onBack();
			return true;
		}

		final Alert alert = new Alert(MZCityConst.ALERT_TITLE, MZCityConst.NOTICE_CONTENT,
				null, AlertType.INFO);
		alert.addCommand(new Command(MZCityConst.OK_BUTTON, Command.STOP, 0));
		alert.addCommand(new Command(MZCityConst.CANCEL_BUTTON, Command.BACK, 0));
		alert.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				int cmd = c.getCommandType();
				// Only the OK command, typed STOP, quits by destroying the midlet and then
				// finishing the activity; the cancel command triggers nothing in this listener.
				if (cmd == Command.STOP) {
				     try {
				          midlet.doDestroyApp(true);
				     } catch (MIDletStateChangeException e) {}
				     MangoApplication.context.finish();
				}
			}
		});
		Display.getDisplay(midlet).setCurrent(alert);
		return true;
	}
	
}
