/*
 * Checks a remote endpoint for a newer app build and drives the resulting prompt. init stores the
 * activity and calls checkUpdate. checkUpdate reads the installed version and channel, builds a
 * signed form and posts it from a worker thread through postForm. The worker parses the reply into
 * the shared updateInfo and messages the static handler, which then runs handleResponse or
 * notifyListener on the handler's thread. handleResponse decides whether the update is forced or
 * was recently ignored, then shows UpdateDialog, whose buttons install a matching local package,
 * start UpdateService to download, or record the ignore time.
 */
package com.dalnefen.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.dalnefen.R;
import com.dalnefen.util.FileManager;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.Md5Utils;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.util.StringUtils;
import com.dalnefen.widget.UpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateChecker {
	/**
	 * Set only when init finds a network; checkUpdate and handleResponse dereference it, so init
	 * must succeed before either runs.
	 */
	private static Activity activity;
	/**
	 * Written by the worker thread in checkUpdate just before it sends MSG_INFO_OK and read by the
	 * handler, so the message must follow the assignment.
	 */
	private static JSONObject updateInfo;
	/**
	 * Filled from PackageInfo in checkUpdate and stays 0 if the lookup fails; it is sent in the
	 * request and also keys the forced-version and ignore checks.
	 */
	private static int versionCode = 0;
	private static String versionName = "";
	private static int forceFlag = 0;//是否强制更新 
	/**
	 * Comma-separated version codes from the reply that must update, such as "5,7,9".
	 */
	private static String needUpdate = "" ;
	private static String updateType;
	private static String updateUrl = ApiEndpoints.updateUrl;
	private static String updateLog;
	private static String downloadUrl;
	private static final int MSG_INFO_OK = 10001;
	private static final int MSG_ERROR = 10002;
	
	private static int CONNECT_TIMEOUT = 8000;
	private static int SOCKET_TIMEOUT = 10000;
	private static UpdateDialog dialog;
	/**
	 * Lets the dialog appear even inside the seven-day ignore window; the cancel button resets it,
	 * so it lasts for one dialog.
	 */
	private static boolean alwaysShow = false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so that thread needs a Looper, such as the main thread, or construction throws; MSG_ERROR
	 * falls into default, which does nothing more.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INFO_OK:
				handleResponse(updateInfo);
				break;
			case MSG_ERROR:
				notifyListener();
			default:
				break;
			}
		}

	};

	/**
	 * Turns the dialog back on and starts a check only when a network is reachable; without one
	 * nothing runs and the listener is not called.
	 */
	public static void init(Activity activity) {
		enabled = true;
		if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())){
			UpdateChecker.activity = activity;
			checkUpdate();
		}
	}
	
	public static void enableAlwaysShow() {
		alwaysShow = true;
	}
	
	private static void handleResponse(JSONObject json) {
		try {
			updateType = json.getString("updatetype");//判断升级类型 
			// Replies of type "error" and "pause" only report to the listener, with -1 when the
			// notice says the app is the latest and 0 otherwise; no dialog follows.
			if(updateType.equals("error")|| updateType.equals("pause")){
				String notice = json.getString("notice");
				if(listener !=null){
					int code = notice.equals("the software is the latest version")?-1:0;
					listener.onUpdateResult(code);
				}
			}
			if(updateType.equals("update")){//软件有更新
				updateLog = json.getString("updatelog");
				downloadUrl = json.getString("downurl");
				needUpdate = json.getString("need_update");
				NetworkPreferences networkPreferences = new NetworkPreferences(activity);
				//判断当前版本是否需要强制更新
				boolean forceVersionUpdate = false;    
				
				// A match makes the update forced: with need_update "5,7,9" and versionCode 7, the
				// loop stops at index 1 with forceVersionUpdate true. A non-numeric entry makes
				// parseInt throw, and the outer catch turns that into notifyListener.
				if(needUpdate != null && !TextUtils.isEmpty(needUpdate)){
					String[] updateCode = needUpdate.split(",");
					for (int i = 0; i < updateCode.length; i++) {
						if(Integer.parseInt(updateCode[i]) == versionCode){
							forceVersionUpdate = true;
							break;
						}
					}
				}
				final String filename = json.getString("");
				dialog = new UpdateDialog(activity);
				boolean show = true;//是否要显示提示对话框 
				// Forced prompts cannot be dismissed with back, hide the ignore checkbox and set
				// forceFlag so that cancel closes the activity.
				if(forceVersionUpdate){//判断下检查更新的类型 是否为强制更新           强更
					forceFlag=1;
					dialog.setCancelable(false);
					dialog.getCancelButton().setText("");
					dialog.getCheckBox().setVisibility(View.GONE);
				}else{
					dialog.setCancelable(true);
					// The value is the millis the cancel button wrote under the same
					// version-specific key, so ignoring one version does not hide the prompt for
					// another.
					String pref = networkPreferences.getValue("ignore_:" + versionCode);//获取上次忽略更新的时间
					//判断时间是否大于一星期，并决定是否显示 提示对话框
					if (pref != null) {
						long lastUpdateTime = Long.valueOf(pref);
						long diff = System.currentTimeMillis() - lastUpdateTime;
						// The window is 604,800,000 ms, which fits in an int. Example: an ignore
						// three days ago gives a diff of about 259,200,000, below the limit, so
						// show becomes false.
						if (diff <  7* 24 * 60* 60 * 1000) {
							show = false;//判断时间不大于一星期，不须要显示
						}
					}
				}
				// setEnabled(false) suppresses the dialog even for a forced update; init turns it
				// back on.
				if ((show || alwaysShow) && isEnabled()) {
					dialog.setContent(updateLog);
					dialog.show();
					dialog.getOkButton().setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							Log.e("info","dialog..sure");
								boolean isDown = true;     //是否需要下载更新的apk文件
								String app_name = activity.getResources().getString(R.string.app_name).toString();
								/*
								 * 启动 UpdateService，后台下载apk
								 */
								FileManager fileManager = new FileManager();
								// An existing file whose hex digest equals the name from the reply
								// counts as a finished download and is opened with the package
								// installer instead of being downloaded again.
								File localfile = fileManager.getFile(filename);
								if(localfile != null && localfile.exists()){//文件已经存在
									Log.i("info", "接安装该包，不必重新下载");
									String oldMd5 = fileMd5(localfile);
									if(filename.equals(oldMd5)){//文件的名称和MD5相同，直接安装文件
										Uri uri = Uri.fromFile(fileManager.getFile(filename));
										Intent it = new Intent(Intent.ACTION_VIEW);
										it.setDataAndType(uri,"application/vnd.android.package-archive");
										activity.startActivity(it);
										isDown = false;
									}
								}
								// UpdateService receives the display name, the target file name
								// and the download URL as extras.
								if(isDown){//需要下载最新安装包
									Log.i("info", "下载最新安装包。" + isDown);		
									Intent intent = new Intent(activity, UpdateService.class);
									intent.putExtra("app_name", app_name);
									intent.putExtra("filename", filename);
									intent.putExtra("down_url", downloadUrl);
									activity.startService(intent);
								}
								dialog.dismiss();
						}
					});
					dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancelling a forced update closes the host activity; otherwise a
								// checked box stores the current time, which starts the seven-day
								// ignore window.
								if(forceFlag == 1){
									activity.finish();
								}else{//不强制更新
									if (dialog.getCheckBox().isChecked()) {
										networkPreferences.putValue("ignore_:" + versionCode, "" + System.currentTimeMillis());//不升级记录时间
									}
								}
								// Resetting both flags keeps this dialog's state out of the next
								// check.
								alwaysShow = false;
								forceFlag =0;
								dialog.dismiss();
							}
						});
				}
				
			}
		} catch (Exception e) {
			// A missing JSON field or a parse failure anywhere above reports 0 to the listener.
			notifyListener();
		}
	}
   
    /**
     * Always reports 0, the failure code, and does nothing when no listener is set.
     */
    public static void notifyListener(){	
    	System.out.println("checkupdatelistener is "+listener);
    	if(listener != null){
    		listener.onUpdateResult(0);
    	}
    }
   
    /**
     * 获取指定文件的摘要值,用于比对升级包
     * @param file
     * @return
     */
    public static String fileMd5(File file) {
        String md5Value = null;
        // Returns null for a directory or a missing path, and also when reading or hashing throws.
        if (file.isFile()) {
            byte[] buffer = new byte[1024];
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("");
                FileInputStream in = new FileInputStream(file);
                int len;
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                // 处理数字
                BigInteger bi = new BigInteger(1, digest.digest());
                // The digest is read as a positive number and zero-padded to two hex digits per
                // byte; a 16-byte digest gives the pattern %032x, so leading zero bytes are kept.
                md5Value = String.format("%0" + digest.getDigestLength() * 2 + "x", bi);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Value;
    }
    
    /**
     * Gates only the dialog in handleResponse; checks and listener callbacks still run when it is
     * false.
     */
    private static boolean enabled = true;
	public static void setEnabled(boolean enabled) {
		UpdateChecker.enabled = enabled;
	}
	public static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Needs activity to be set by init. Version data comes from PackageInfo; the channel comes
	 * from application meta-data, read as a string with an int read as fallback, and ends as an
	 * empty string when neither yields a value.
	 */
	public static void checkUpdate() {
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final String authkey = "";
		final String appkey = "";
		String channel = "";
		String old_md5 = Md5Utils.md5("");
		String type = "update";

		ApplicationInfo appInfo = null;
		try {
			appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			
		}
		if (appInfo != null) {
			try {
				channel = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (Exception e) {
				if (StringUtils.isEmpty(channel)) {
					channel = "" + appInfo.metaData.getInt("UMENG_CHANNEL");
				}
			}
			channel = StringUtils.isEmpty(channel)?"":channel;
		} else {
			channel = "";
		}
					
		final Map<String, String> params = new HashMap<String, String>();
		params.put("authkey", authkey);  //请把空值改成对应值
		System.out.println("restt authkey => " + authkey);
		params.put("appkey", appkey);  //请把空值改成对应值
		System.out.println("restt appkey => " + appkey);
		params.put("channel", channel);
		System.out.println("restt channel => " + channel);
		params.put("version", "" + versionCode);
		System.out.println("restt version => " + versionCode);
		params.put("user_version", versionName); //当前应用的版本号字符串
		System.out.println("restt user_version => " + versionName);
		params.put("old_md5", old_md5);
		System.out.println("restt old_md5 => " + old_md5);
		params.put("type", type);
		// sign gets the hash of channel, versionCode, versionName, old_md5 and type joined in that
		// order; for channel "c1", code 12 and name "1.2" the text starts "c1121.2".
		params.put("sign", 
				sign(Md5Utils.md5(
						""+ channel
						+ versionCode
						+ versionName 
						+ old_md5 
						+ type)));
		System.out.println("restt my sign => " + sign(Md5Utils.md5(""+ channel
								+ versionCode
								+ versionName 
								+ old_md5 
								+ type)));
		
		// Keeps network I/O off the handler's thread; every outcome posts exactly one message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String response = postForm(updateUrl, params);
				if (handler != null) {
					// A null or empty body, a timeout, a non-200 status and an HTML or XML page
					// from postForm all count as failure.
					if (response == null || TextUtils.isEmpty(response)) {
						handler.sendEmptyMessage(MSG_ERROR);
					} else if (response.equals("time out")) {
						handler.sendEmptyMessage(MSG_ERROR);
					} else if (response.startsWith("errno : ")) {
						handler.sendEmptyMessage(MSG_ERROR);
					} else if (response.startsWith("<html>") || response.startsWith("<html><META") || response.startsWith("<?xml")) {
						handler.sendEmptyMessage(MSG_ERROR);
					} else {
						Message msg = new Message();
						try {
							updateInfo = new JSONObject(response);
							msg.what = MSG_INFO_OK;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(MSG_ERROR);
						}
					}
				}
			}
		}).start();
    }
    
	/**
	 * 以表单形式发送POST请求，超时返回"time out"，非200状态返回"errno : "加状态码
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String postForm(String url, Map<String, String> params) {
		// toPairs never returns null, so the form entity is always set, possibly empty.
		List<NameValuePair> pairs = toPairs(params);

		DefaultHttpClient httpClient = createHttpClient(CONNECT_TIMEOUT, SOCKET_TIMEOUT);
		HttpPost httpPost = new HttpPost(url);

		try {
			if (pairs != null) {
					httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			}
			HttpResponse response = httpClient.execute(httpPost);

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				response.getEntity().getContentEncoding();
				return EntityUtils.toString(response.getEntity());
			} else {
				return "errno : " + statusCode;
			}

		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return "time out";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "time out";
		} catch (Exception e) {
			// Any other failure, such as an unreachable host, falls through to a null result.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 创建带连接超时和读取超时的HttpClient
	 * @param conntimeout
	 * @param sotimeout
	 * @return
	 */
	public static DefaultHttpClient createHttpClient(
			int conntimeout,
			int sotimeout) {
		// The connection timeout bounds opening the connection and the socket timeout bounds each
		// wait for data; on expiry they raise the exceptions that postForm maps to "time out".
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, conntimeout);
		HttpConnectionParams.setSoTimeout(httpParams, sotimeout);
		return new DefaultHttpClient(httpParams);
	}
	
	/**
	 * 将参数Map转换为表单键值对列表
	 * @param params
	 * @return
	 */
	public static List<NameValuePair> toPairs(Map<String, String> params) {
		List<NameValuePair> nvs = new ArrayList<NameValuePair>();

		Map<String, String> map = params;
		// A null map yields an empty list. HashMap iteration order is unspecified, so the order of
		// fields in the body can vary.
		if(map == null) {
			map = new HashMap<String, String>();
		}
		
		Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			nvs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		return nvs;
	}
	
	/**
	 * XORs each byte of the text with the key characters, repeating the key: with keyLen 4, byte
	 * index 5 uses key index 1. If the hash is null, the key is one zero char, so the bytes pass
	 * through unchanged and the result is plain Base64 of the text. NO_WRAP keeps the output free
	 * of line breaks.
	 */
	private static String sign(String rand) {
		String authkey = Md5Utils.md5("");
		if (authkey == null) // 空authkey没有摘要，不做异或
			authkey = "\0";
		byte[] data = rand.getBytes();
		int keyLen = authkey.length();
		int j = 0;
		byte[] temp = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			 j = i % keyLen;
			 temp[i] = (byte)(authkey.charAt(j) ^ data[i]);
		}
		String result = null;
		try {
			result = new String(Base64.encode(temp, Base64.NO_WRAP), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); 
		}
		return result;
	}

	
	
	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services the system returns are searched, matched by exact
		// class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * Receives -1 when the server says the app is current and 0 on any failure; showing an update
	 * dialog produces no callback.
	 */
	public static UpdateListener listener;
	
	/**
	 * 设置升级监听器
	 * @param listener
	 */
	public static void setListener(UpdateListener listener) {
		UpdateChecker.listener = listener;
	}
	
	/**
	 * 升级检查监听
	 *
	 */
	public interface UpdateListener {
		/**
		 * 升级结果回调
		 * @result -1  已是最新 0 检查升级失败
		 */
		public void onUpdateResult(int result);
	}
}
