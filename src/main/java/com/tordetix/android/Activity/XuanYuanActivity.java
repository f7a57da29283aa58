/*
 * Hosts the game in an Android activity tied to native code and to UCGameSdk. onCreate sets the
 * rendering mode and refreshes unpacked resources when the installed package is newer. Unless the
 * launch only brought the task forward, it then stores itself in DEFAULT_ACTIVITY, checks the
 * network, initializes the SDK and registers receiver. receiver passes login and logout results to
 * native code through loginResult and keeps the last order id and amount. Native code calls in for
 * login, role data and payment, several of which run on new Looper threads; key releases become
 * addEvent codes, and onDestroy ends the process.
 */
package com.tordetix.android.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.paysdk.common.utils.APNUtil;

import com.tordetix.android.Platform;
import com.tordetix.android.StandardActivity;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKApplication;
import com.tordetix.mango.ndk.NDKMain;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Activity hosting the game, wiring key events and the payment flow to native code and routing
 * UCGameSdk calls through the static DEFAULT_ACTIVITY, which holds the most recently created
 * instance that is not a finished relaunch.
 */
public class XuanYuanActivity extends StandardActivity {
	/**
	 * Static entry points such as ucSdkLogin, chargeOther, ucSdkExit and the exit callback
	 * dereference this, so onCreate must have reached its non-relaunch branch before they run.
	 */
	public static XuanYuanActivity DEFAULT_ACTIVITY;
	/**
	 * Codes passed as the first argument of addEvent from onKeyUp; changing a value changes what
	 * the native side receives.
	 */
	public static final int EVENT_BACK_KEY_PRESSED = 10;
	public static final int EVENT_BACK_KEY_RELEASED = 11;
	private static final int DEFAULT_VIEW_ID = 100;
	public static final int EVENT_BUTTON_X = 994;
	public static final int EVENT_BUTTON_Y = 995;
	public static final int EVENT_MENU = 996;
	public static final int EVENT_BUTTON_SELECT = 997;
	public static final int EVENT_BUTTON_START = 998;
	private static final int PLUGIN_VALID = 0; 
	private static final int PLUGIN_NOT_INSTALLED = -1; 
	private static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Key code handed to sendKeyPressed when the A key is released.
	 */
	public static final byte FIRE_PRESSED = 4;
	
	/**
	 * Sent to native code once the data-usage notice is confirmed or was dismissed for good
	 * earlier.
	 */
	private static final int FLOW_ALERT_CONFIRM = 1006;
	
	TelephonyManager mTelephonyMgr;
	/**
	 * True for an instance finished in onCreate because the launch only brought the task forward;
	 * onDestroy and onActivityResult check it so such an instance neither ends the process nor
	 * reinitializes the SDK.
	 */
	public boolean mRepeatCreate = false;
	/**
	 * Written by the event 7 callback with the reported order id and amount.
	 */
	String ucordered = "";
	float ucamount = 0.0F;
	/**
	 * Creating the wrapper in the constructor makes it available from the first lifecycle call on;
	 * checkResource and onKeyUp cast it to XuanYuanApplication.
	 */
	public XuanYuanActivity(){
		application = new XuanYuanApplication(this);
	} 
	
	 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	 
		mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
		// Runs before super.onCreate, so GlobalVar.uiMode and Canvas.GL_VERSION already hold their
		// values during it.
		applyAndroid5(true);
		super.onCreate(savedInstanceState);
		GlobalVar.GlobalLayout.setId(DEFAULT_VIEW_ID);
		checkResource();
		NDKMain.phonemodel(NDKApplication.getModel());
		// A launch that only brought the existing task to the front still creates this instance;
		// it is marked and finished at once, leaving DEFAULT_ACTIVITY and the receiver
		// registration of the running instance as they were.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.i("TAG","onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			this.mRepeatCreate = true;
			finish();
			return;
		}
		this.mRepeatCreate = false;
		DEFAULT_ACTIVITY = this;
		// Null means no pull-up data is passed to the SDK on this path; UCInit passes the intent's
		// data string instead.
		ucNetworkAndInitUCGameSDK(null);
		// onDestroy and exit unregister this receiver again.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
	}
	/**
	 * <class>SDKEventReceiver</class><br>
	 * 注册到sdk的事件监听器
	 */
	SDKEventReceiver receiver = new SDKEventReceiver() {
		
		// Methods are matched to SDK events by the number in @Subscribe, not by name; handler is
		// initialized after receiver in field order, but callbacks only arrive after construction,
		// so it is set by then.
		@Subscribe(event = 1)
		private void onInitSucc() {
			handler.post(new Runnable() {
				public void run() {
					Log.i("TAG","init succ");
				}
			});
		}

		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			// 初始化失败时重新检测网络并初始化
			ucNetworkAndInitUCGameSDK(null);
	
		}
		
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			UCLoginSuccess=true;
			 loginResult(0, sid,"");
	
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			loginResult(-1, "","");
			
		 
		}
		
		
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			
			// A successful logout reaches native code the same way as a failed login.
			loginResult(-1, "","");
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			// A failed logout is answered by requesting logout again.
			ucSdkLogout();
		}

		@Subscribe(event = 15)
		private void onExit(String data) {
			// Finishing DEFAULT_ACTIVITY leads to its onDestroy, which ends the process unless it
			// is a relaunch instance.
			DEFAULT_ACTIVITY.finish();
		}

		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderInfo) {
			dumpOrderInfo(orderInfo);
			// A null orderInfo leaves the previously stored order id and amount in place.
			if (orderInfo != null) {
				String orderId = orderInfo.getOrderId(); // 订单号
				float orderAmount = orderInfo.getOrderAmount(); // 订单金额
				int payWay = orderInfo.getPayWay(); // 支付方式
				String payWayName = orderInfo.getPayWayName(); // 支付方式名称
				ucordered=orderId;
				ucamount=orderAmount;
				
			}
		}

		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			// Only logged; the stored order id and amount are kept when the user leaves payment.
			dumpOrderInfo(orderInfo);
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String data) {
		}
	};
	
	/**
	 * Logs the four fields as quoted pairs with no separators, e.g. an amount of 6 prints as
	 * 'orderAmount':'6.0' directly after the orderId pair.
	 */
	private void dumpOrderInfo(OrderInfo orderInfo) {
		if (orderInfo != null) {
			Log.i("TAG",
					"callback orderInfo = "
							+ new StringBuilder()
									.append(String.format("'orderId':'%s'",
											orderInfo.getOrderId()))
									.append(String.format("'orderAmount':'%s'",
											orderInfo.getOrderAmount()))
									.append(String.format("'payWay':'%s'",
											orderInfo.getPayWay()))
									.append(String.format("'payWayName':'%s'",
											orderInfo.getPayWayName())));
		}

	}
	 
	/**
	 * Null intent gives null; otherwise the data URI as a string, which is itself null when the
	 * intent carries no data.
	 */
	private static String getPullupInfo(Intent intent) {
		if (intent == null)
			return null;
		return intent.getDataString();
	}

	/**
	 * Set by setUserInfo with type 1 and read by chargeOther, which strips "uc:" from it;
	 * chargeOther needs it set first.
	 */
	static String accountId;
	// 检测网络和初始化UCGameSDK
	public void ucNetworkAndInitUCGameSDK(String pullUpInfo) {
		 
		// With no network, a dialog offers settings or quitting; returning from settings arrives
		// in onActivityResult, which calls this method again, so the check repeats until a network
		// exists or the user quits, and any pull-up info is lost on that path because the retry
		// passes null.
		if  (!APNUtil.isNetworkAvailable(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);// 建立对话框
			builder.setMessage("网络未连接,请设置网络");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivityForResult(intent, 0);
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {  
					// System.exit ends the process without going through the activity's onDestroy.
					System.exit(0);
				}
			});
			builder.show();
		} else {
			ucSdkInit(pullUpInfo);
		}
	}
	/**
	 * Reinitializes with the launching intent's data string as pull-up info, skipping the network
	 * check.
	 */
	public void UCInit(){
		
		ucSdkInit(getPullupInfo(getIntent()));
	}
	/**
	 * Builds the fixed game configuration (game id, server id, landscape, pay history shown,
	 * account switch hidden) and hands it with the pull-up info to initSdk; the outcome arrives
	 * asynchronously as event 1 or 2, and AliLackActivityException is only printed.
	 */
	public void ucSdkInit(String pullUpInfo){
		ParamInfo gameParamInfo = new ParamInfo();
	
		 

		gameParamInfo.setGameId(64629);
		// 服务器id
		gameParamInfo.setServerId(922);
		
		// 设置竖屏或横屏
		gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		// 设置是否显示充值历史记录
		gameParamInfo.setEnablePayHistory(true);
		
	        // 设置是否显示账户切换按钮
			gameParamInfo.setEnableUserChange(false);
		
		
		// 参数存放 MAP
		SDKParams sdkParams = new SDKParams();
		// 设置游戏参数
		sdkParams.put("gameParams", gameParamInfo);
		sdkParams.put("pullup_info",pullUpInfo);
		// 调用SDK初始化接口
		 
		try {
			UCGameSdk.defaultSdk().initSdk(this, sdkParams);
		} catch (AliLackActivityException e) {
		 
			e.printStackTrace();
		}
	}
	 
	 boolean UCLoginSuccess=true;
	 /**
	  * The login call runs on a new thread with its own prepared Looper; Looper.loop then blocks
	  * that thread, as nothing here quits it, and the outcome arrives as event 4 or 5.
	  */
	 public void UCLogin(){
		 // Does nothing before any instance has been created.
		 if(DEFAULT_ACTIVITY==null) return;
	
		 Thread thread = new Thread() {
		        @Override
		        public void run() {
		        	// do background login task
		            Looper.prepare();
		            ucSdkLogin();
		            Looper.loop();
		        }
		    };
		    thread.start();
	}
	/**
	 * Static counterpart of UCLogin without its DEFAULT_ACTIVITY check; the login call uses
	 * DEFAULT_ACTIVITY, so onCreate must have set it.
	 */
	public static void loginOther(boolean bhuawei){
		 
		Thread thread = new Thread() {
	        @Override
	        public void run() {
	        	// do background login task
	            Looper.prepare();
	        	ucSdkLogin();
	            Looper.loop();
	        }
	    };
	    thread.start();
	    
	}
	 /**
	  * Logs in against DEFAULT_ACTIVITY; both SDK exceptions (missing activity, SDK not
	  * initialized) are only printed and nothing is reported to native code from here.
	  */
	 private static void ucSdkLogin(){ 
		// 游戏内部参数
	 
		ParamInfo gameParamInfo = new ParamInfo();
		
		 

		gameParamInfo.setGameId(64629);
		 
		gameParamInfo.setServerId(922);
		
		// 设置竖屏或横屏
		gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		// 设置是否显示充值历史记录
		gameParamInfo.setEnablePayHistory(true);
		
	        // 设置是否显示账户切换按钮
			gameParamInfo.setEnableUserChange(false);
		
		
		// 参数存放 MAP
		SDKParams sdkParams = new SDKParams();
		// 设置游戏参数
		sdkParams.put("gameParams", gameParamInfo);
		  
		try {
			  
			UCGameSdk.defaultSdk().login(DEFAULT_ACTIVITY, null);
		} catch (AliLackActivityException e) {
			 
			e.printStackTrace();
		} catch (AliNotInitException e) {
			 
			e.printStackTrace();
		}
	}
	/**
	 * zoneId must hold an integer after its first underscore: "s_12" gives 12, and "s_12_3" also
	 * gives 12 since only element 1 is read; no underscore or a non-numeric part throws before
	 * anything is sent.
	 */
	public void ucSdkSubmitExtendData(String role,String rolename,String level,String zoneId,String zone){
		String zZoneId=zoneId.split("_")[1];
		int id=Integer.parseInt(zZoneId);
		SDKParams sdkParams =new SDKParams();
		// 角色id,String
		sdkParams.put("roleId", role);
		// 角色名称,String
		sdkParams.put("roleName", rolename);
		// 角色等级,String
		sdkParams.put("roleLevel",level);
		// 区域id
		sdkParams.put("zoneId", id);
		// 区域名称,String
		sdkParams.put("zoneName", zone);
		// 角色创建时间
		sdkParams.put("roleCTime", "");
		try {
			UCGameSdk.defaultSdk().submitRoleData(this, sdkParams);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}
	public void UC3Charge(String callBackInfo, String amount,String select) {
		String callbackInfo="";
		String notifyUrl="";
		String sign="";
		String[] ZAACLInfo = callBackInfo.split("\n");
		if( ZAACLInfo!=null){
			callbackInfo=ZAACLInfo[0];
			 notifyUrl=ZAACLInfo[2];
			 sign=ZAACLInfo[4];
		}  
		SDKParams params=new SDKParams();
		params.put("notifyUrl",notifyUrl);
		params.put("amount",amount);
		params.put("cpOrderId",callbackInfo); 
		params.put("accountId",select.replace("uc:","")); 
		params.put("signType","MD5");
		params.put("sign",sign);
		try{
		UCGameSdk.defaultSdk().pay(this,params);
		}catch(Exception e){ e.printStackTrace(); }

	}

	
	/**
	 * Both exceptions are dropped without logging; the outcome arrives as event 13 or 14.
	 */
	private void ucSdkLogout() {
		try {
			UCGameSdk.defaultSdk().logout(this, null);
		} catch (AliLackActivityException e) {
		} catch (AliNotInitException e) {
		}
	}
	/**
	 * Requests exit from the SDK; the receiver finishes DEFAULT_ACTIVITY on event 15 and does
	 * nothing on event 16.
	 */
	public void ucSdkExit(){
		try {
			UCGameSdk.defaultSdk().exit(DEFAULT_ACTIVITY,null);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * true selects "Android5" with GL version 1, false "Android3" with GL version 2; onCreate
	 * always passes true.
	 */
	private void applyAndroid5(boolean is5) {
		if (is5) {
			GlobalVar.uiMode = "Android5";
			Canvas.GL_VERSION = 1;
		} else {
			GlobalVar.uiMode = "Android3";
			Canvas.GL_VERSION = 2;
		}
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public native void setPhoneMode(int phoneType);	

	/**
	 * Delivers an input or UI event to native code; every call in this class passes false for
	 * longPress.
	 */
	public native void addEvent(int code, int value, boolean longPress);

	public native void sendKeyPressed(int keyCode);

	/**
	 * Shows the data-usage notice unless the "flowAlert" record exists, in which case
	 * FLOW_ALERT_CONFIRM is sent at once; the one-byte record is saved only when the box is
	 * ticked, so an unticked confirm shows the notice again next time, and the exit command
	 * finishes without sending the event.
	 */
	public void showFlowAlertImp() {
	 
		byte[] data = RmsUtil.loadRMSFile("flowAlert");
	 
		if (data == null) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT); 
			linearLayout.setLayoutParams(linearParams);

			TextView textView = new TextView(this);
			textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
			textView.setText("欢迎使用明珠轩辕，在使用过程中会产生GPRS流量，具体资费标准请咨询当地运营商。");
			ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(textParams);
			linearLayout.addView(textView, textParams);

			final CheckBox checkBox = new CheckBox(this);
			checkBox.setChecked(false);
			checkBox.setText("不再显示提醒 ");
			ViewGroup.LayoutParams checkboxParam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			checkBox.setLayoutParams(checkboxParam);
			linearLayout.addView(checkBox, checkboxParam);
		
			
			Alert flowAlert = new Alert("明珠轩辕", null, null,AlertType.INFO);
			flowAlert.addCommand(new Command("确定", Command.STOP, 0));
			flowAlert.addCommand(new Command("退出", Command.BACK, 0));
			flowAlert.getBuilder().setView(linearLayout);
			flowAlert.setCommandListener(new CommandListener() {

				public void commandAction(Command c, Displayable d) {
					// Commands are told apart by label, so these strings must match the labels
					// given to the Command constructors above.
					if ("确定".equals(c.getLabel())) {
						if (checkBox.isChecked()) {
							RmsUtil.saveRMSFile("flowAlert", new byte[] { 1 });
						}
						addEvent(FLOW_ALERT_CONFIRM, 0, false);
					 
					} else if ("退出".equals(c.getLabel())) {
						finish();
					}
				}
			});

			Display.getDisplay(application.getMIDlet()).setCurrent(flowAlert);
		} else {
		 
			addEvent(FLOW_ALERT_CONFIRM, 0, false);
		}
	
	}
	boolean debugMode=false;
	/**
	 * Handled keys return true and unhandled ones go to super.onKeyUp; scan codes are passed to
	 * native code as the event value except for the B keys.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
	
		// Resetting lastTime makes the next back press in XuanYuanApplication.onKeyBackDown start
		// a new timing window; a pending form back action is then consumed once by clearing its
		// flag, otherwise the SDK is asked to exit.
		case KeyEvent.KEYCODE_BACK:
			 
			((XuanYuanApplication) application).lastTime = 0;
			if (GlobalVar.formBackAction) {
				GlobalVar.formBackAction = false;
				return true;
			}
		 
			XuanYuanActivity.DEFAULT_ACTIVITY.ucSdkExit();
		 
			return true;
		// ENTER and SYSRQ share EVENT_BUTTON_START with the START gamepad button.
		case KeyEvent.KEYCODE_ENTER: 
		case KeyEvent.KEYCODE_SYSRQ:
			addEvent(EVENT_BUTTON_START, event.getScanCode(), false);
			return true;
		case KeyEvent.KEYCODE_MENU: 
		addEvent(EVENT_MENU, event.getScanCode(), false);
		return true;
		case KeyEvent.KEYCODE_A:
			// Returns false without calling super.
			sendKeyPressed(FIRE_PRESSED);
			return false;
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_BUTTON_SELECT: 
			addEvent(EVENT_BUTTON_SELECT, event.getScanCode(), false);
			return true;
		case KeyEvent.KEYCODE_BUTTON_START: 
			addEvent(EVENT_BUTTON_START, event.getScanCode(), false);
			return true;
		// Both B keys send EVENT_BACK_KEY_RELEASED with a fixed value of 305 instead of the scan
		// code.
		case KeyEvent.KEYCODE_BUTTON_B: 
		case KeyEvent.KEYCODE_B:  
			addEvent(EVENT_BACK_KEY_RELEASED, 305, false);
			return true;
		case KeyEvent.KEYCODE_BUTTON_Y: 
		 
		case KeyEvent.KEYCODE_Y:
			addEvent(EVENT_BUTTON_Y,  event.getScanCode(), false);
			return true;
			
		case KeyEvent.KEYCODE_BUTTON_X: 
		case KeyEvent.KEYCODE_X: 
		 
			addEvent(EVENT_BUTTON_X,  event.getScanCode(), false);  
		return true;
	
		default: 
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * If the essential file list in the files directory is older than the installed package, every
	 * file it names is deleted under its local name and a fresh list is copied; a missing list is
	 * just copied; any exception ends the check with nothing reported.
	 */
	private void checkResource() {
		try {
			String resourcePath = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).sourceDir;
			String local = getApplicationContext().getFilesDir().getAbsolutePath();
			long resourceLastModify = new File(resourcePath).lastModified();
			File essentialFile = new File(local, GlobalVar.ESSENTIAL_FILE_LIST);
			if (essentialFile.exists()) {
				if (resourceLastModify > essentialFile.lastModified()) {
					// 更新文件
					DataInputStream dis = new DataInputStream(new FileInputStream(essentialFile));
					// List layout: an int count, then for each entry a UTF name followed by two
					// ints that are skipped here.
					int count = dis.readInt();
					for (int i = 0; i < count; i++) {
						String fileName = DataInputStream.readUTF(dis);
						dis.readInt();
						dis.readInt();
						File toDelete = new File(local, getLocalName(fileName));
						if (toDelete.exists()) {
							toDelete.delete();
						}
					}
					dis.close();
					((XuanYuanApplication) application).copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, local);
				}
			} else {
				((XuanYuanApplication) application).copyPackageFileTo(GlobalVar.ESSENTIAL_FILE_LIST, local);
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * A name ending in GlobalVar.POSTFIX_ETF has that suffix replaced by "_", the UI model and
	 * ".etf.gz", e.g. with suffix S and model M, "mapS" becomes "map_M.etf.gz"; other names come
	 * back unchanged.
	 */
	private static String getLocalName(String name) {
		return name.endsWith(GlobalVar.POSTFIX_ETF) ? name.substring(0, name.length() - GlobalVar.POSTFIX_ETF.length()) + "_" + GlobalVar.getUIModel() + ".etf.gz" : name;
	}

	/**
	 * Requires GlobalVar.GlobalContext to hold a XuanYuanActivity, or the cast throws.
	 */
	public static void showFlowAlert() {
		((XuanYuanActivity)GlobalVar.GlobalContext).showFlowAlertImp();
	}
	/**
	 * Calls onDestroy directly on GlobalContext's activity; unless that is a relaunch instance, it
	 * unregisters again and ends the process.
	 */
	public void exit(){
		
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
		((XuanYuanActivity)GlobalVar.GlobalContext).onDestroy();
	}
	 
	/**
	 * State 0 with the session id on login success; -1 with empty strings on login failure and on
	 * logout.
	 */
	public static native void loginResult(int state, String uid,String other);
	@Override
	public void onDestroy() {
		// A relaunch instance stops here so the running instance keeps its receiver and process;
		// any other instance unregisters, clears receiver and ends the process, so nothing after
		// this runs.
		super.onDestroy();
		if(mRepeatCreate){
			Log.i("TAG","onDestroy is repeat activity!");
			return;
		}
		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
		receiver=null;
		System.exit(0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	
	}
	
	// 支持银联支付
	public static int yinlianSupport() {
		return 1;
	}
	
	
	/**
	 * 得到手机DPI
	 */
	static public int getSystemDPI() {
		// Reads the density from Platform.mainActivity rather than this instance, so that field
		// must be set first.
		DisplayMetrics metrics = new DisplayMetrics();
		Platform.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.densityDpi;
	}
	
	/**
	 * Reads the whole body in 256-byte chunks, decodes it as UTF-8 and splits it into lines, e.g.
	 * "a\nb\n" gives {"a","b"} since String.split drops trailing empty strings; errors propagate
	 * as IOException and the connection is disconnected in every case.
	 */
	public static String[] httpGet(String strUrl) throws IOException {
		byte[] buffer = new byte[256];
		ByteArrayOutputStream baos = null;
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// For an error status the following getInputStream throws, so only successful bodies
			// are returned.
			conn.getResponseCode();
			in = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int length = in.read(buffer);
			while (length >= 0) {
				// A zero-length read writes nothing and the loop continues; only -1 ends it.
				if (length > 0) {
					baos.write(buffer, 0, length);
				}
				length = in.read(buffer);
			}
			in.close();
			return (new String(baos.toByteArray(), "UTF-8")).split("\n");
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}
	/**
	 * Every result, including the return from the settings screen, reruns the network check and
	 * SDK init; a payment result in data, if any, is then shown in a dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(this.mRepeatCreate){
			Log.i("TAG","onActivityResult is repeat activity!");
			return;
		}
		ucNetworkAndInitUCGameSDK(null);
		String msg = "";    
    	if(data == null){     
    		return;    
    		}    
    	// requestCode 0 with resultCode 1 is read as a bank-card payment result: respCode 00
    	// success, 02 cancelled, 01 or 03 the control's own message, and any other code leaves the
    	// message empty.
    	if (requestCode == 0 && resultCode == 1) {      
  
    		 
    		//处理银联手机支付控件返回的支付结果      
    		String result = data.getExtras().getString("respCode"); 
    		String code=data.getExtras().getString("errorCode");
    		String reason =  data.getExtras().getString("respMsg");      
    		if (result.equals("00")){         
    			msg = "支付成功！";      
    			
    		} else if (result.equals("02")){         
    			//交易取消         
    			msg = "用户取消了支付";      
    		} else if (result.equals("01") || result.equals("03")){         
    			//交易失败:支付控件返回来的异常和错误信息         
    			msg = reason;      
    			
    		} 
    	}else{  
    		//处理其他支付方式返回的支付结果         
    		String result = data.getExtras().getString("pay_result");     
    		
    		// Without pay_result no dialog appears; an unrecognized value shows the dialog with an
    		// empty message.
    		if(result == null) return;
    		if (result.equalsIgnoreCase("success")) {        
    			msg = "支付成功！";      
    		} 
    		else if (result.equalsIgnoreCase("fail")) {         
    			msg = "支付失败！";      
    		} 
    		else if (result.equalsIgnoreCase("cancel")) {         
    			msg = "用户取消了支付";      
    		}      
    	}    
    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	builder.setTitle("支付结果通知");
    	builder.setMessage(msg); 
    	builder.setInverseBackgroundForced(true); 
    	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
    	}); 
    	builder.create().show();    
    }
	public static void chargeOther(final String info_str,int money) {
		Thread thread = new Thread() {
			public void run() {
				// do background charge task
				Looper.prepare();
				String callbackInfo="";
				String amount="1";
				String notifyUrl="";
				String sign="";
				String[] ZAACLInfo = info_str.split("\n");
				if( ZAACLInfo!=null){
					callbackInfo=ZAACLInfo[0];
					amount=ZAACLInfo[1];
					 notifyUrl=ZAACLInfo[2];
					 sign=ZAACLInfo[4];
				}
			 
				SDKParams params=new SDKParams();
				 

				
				// The values are staged in payMap and sendMap, then copied into params;
				// callbackInfo doubles as cpOrderId.
				Map<String, Object> payMap=new HashMap<String, Object>();
				
				payMap.put("callbackInfo", callbackInfo);
				payMap.put("notifyUrl", notifyUrl);
				payMap.put("amount",amount);
				payMap.put("cpOrderId",callbackInfo);
				payMap.put("accountId",accountId.replace("uc:",""));
				payMap.put("signType","MD5"); 
				

				Map<String, Object> sendMap = new HashMap<String, Object>();
				sendMap.putAll(payMap);
				params.putAll(sendMap);
				params.put("sign",sign);
				try {
					UCGameSdk.defaultSdk().pay(DEFAULT_ACTIVITY, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.loop();
			}
		};
		thread.start();

	}
	/**
	 * Only type 1 is stored, as accountId; other types leave it unchanged.
	 */
	public static void setUserInfo(String info,int type){
		if(type==1){
			accountId=info;
		}
	}
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread the SDK
	 * calls back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

}
