/*
 * Static helpers for an Android health app: centred toasts, a no-network alert, locale checks that
 * turn the device language into a numeric code, package and manifest lookups, connection-type
 * detection and number formatting. The request methods each splice their arguments into a JSON
 * command string of the form {c, m, data}, parse it into one of the static JSONObject fields and
 * post it with VolleyRequest to BASE_URL. Replies arrive later in onMySuccess or onMyError, and a
 * "result" of "1" counts as success. All posts pass the shared static mContext, and the user id is
 * read from SharedPreferencesUitls under the key "uid".
 */
package com.melrenia.wearhealth.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.dialog.AlertDialog;
import com.melrenia.wearhealth.network.VolleyInterface;
import com.melrenia.wearhealth.network.VolleyRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BengXinUtils {
	/**
	 * Used as the log tag and, in initTip, as the Volley request tag; the other posts pass an
	 * empty tag.
	 */
	protected static final String tag = "BengXinUtils";
	/**
	 * Context handed to every VolleyRequest post and used by uploadData to read the stored uid.
	 */
	private static Context mContext;
	/**
	 * Each static JSONObject below holds the body most recently built by one request method, so a
	 * later call overwrites it.
	 */
	private static JSONObject requestObject;
	private static JSONObject jsonObject;
	private static JSONObject uploadObject;
	private static JSONObject emailObject;
	private static JSONObject dayObject;
	private static JSONObject saveNameObject;
	private static String ages;
	private static String weight;
	/*
	 * 服务器地址
	 */
	public static String BASE_URL = System.getProperty("wearhealth.base_url", "http://api.vendor.example/zh");
	public static String STATUS_SPORT="0";
	public static String STATUS_BIND="0";
	public static String STATUS_ADD="0";
	public static String STATUS_SHARE="0";
	public static String STATUS_REGIST="0";
	public static String Status_NUM_ONE="0";
	
	private static String XunFeiID="YOUR_XUNFEI_APP_ID";
	

	public static void showToast(Context context,int res_str_id)
	{
		Toast t = Toast.makeText(context, res_str_id, Toast.LENGTH_SHORT);
		// Centre gravity with zero offsets puts the toast in the middle of the screen instead of
		// its default position.
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	public static void showToastString(Context context,String data)
	{
		Toast t = Toast.makeText(context, data, Toast.LENGTH_SHORT);
		// Same centring as showToast, but the text is given directly instead of as a string
		// resource id.
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	/**
	 * 语言为中文且地区为中国时返回true，否则返回false
	 * @param context
	 * @return
	 */
	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// The country is lowercased so that "CN" matches the "cn" test below; the language code is
		// compared as returned.
		String country = locale.getCountry().toLowerCase();
		System.out.println("当前语言类型 = " + language + "地区 = " + country);
		// Example: language "zh" with country "CN" gives true; "zh" with "TW" gives false, as does
		// "en" with "CN".
		if (language.endsWith("zh") && country.endsWith("cn"))
			return true;
		else
			return false;
	}

	public static void CheckNetWork(Context context) {
		// The dialog appears only when NetUtil.checkNet reports no network; otherwise the method
		// does nothing.
		if (!NetUtil.checkNet(context)) {
			AlertDialog alert = new AlertDialog(context).builder()
					.setMsg(R.string.net_worse_try_again)
					.setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {

						// The click listener body is empty, so the button runs no extra action
						// here.
						@Override
						public void onClick(View v) {}
					});
			alert.show();
        }
	}

	public static void initTip(final String type, final TextView textView) {
		// Command ctl000001/gTip; type is inserted between quotes without escaping, so it must not
		// contain a quote or backslash.
		String str  = "{c:\"ctl000001\",m:\"gTip\",data:{type:\""+type+"\"}}";

		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BASE_URL,  tag, jsonObject,new  VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener){

			@Override
			public void onMySuccess(JSONObject result) {
				LogUtil.i("温馨提示-------------", result.toString());
				// On a "1" result the server's "data" string replaces the text; any other result
				// falls back to the built-in tip below.
				if ("1".equals(result.optString("result"))) {
					String data = result.optString("data");
					textView.setText(data);
				}else {
					// The built-in tips cover only "heart", "en_heart", "sleep" and "en_sleep";
					// any other type leaves the TextView unchanged. The same four texts are
					// repeated in onMyError.
					if (type.equals("heart")) {
						textView.setText("静息心率指完全放松时一分钟内的心跳次数。 测量静息心率的最佳时间是经过一晚充分睡眠，清晨起床之前。平均静息心率为 60-80 次/分钟。体能情况较好的人静息心率一般较低。 静息心率通常随着年龄增加而上升。");
					}else if(type.equals("en_heart")){
						textView.setText("But a heart rate lower than 60 doesn’t necessarily signal a medical problem. It could be the result of taking a drug such as a beta blocker. A lower heart rate is also common for people who get a lot of physical activity or are very athletic. Active people often have lower heart rates because their heart muscle is in better condition and doesn’t need to work as hard to maintain a steady beat.");
					}else if(type.equals("sleep")){
						textView.setText("晚餐后至少三小时才能上床睡觉，这样可以给你的胃留出足够的时间消化，你也不会因为胃灼热、糖或咖啡因等能量而一直保持清醒状态。");
					}else if(type.equals("en_sleep")){
						textView.setText("Sleeping well means more to our overall well-being than simply avoiding irritability. A lack of sleep can contribute to depression, A good night’s sleep can really help a moody person decrease their anxiety. You get more emotional stability with good sleep.If you think the long hours put in during the week are the cause of your anxiety or impatience, sleep cannot necessarily be made up during the weekend.");
					}
				}
			}
			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i("温馨提示-------------", "失败");
				// A network failure gives the same fallback as a non-"1" reply, so the view shows
				// a tip whenever the type is one of the four keys.
				if (type.equals("heart")) {
					textView.setText("静息心率指完全放松时一分钟内的心跳次数。 测量静息心率的最佳时间是经过一晚充分睡眠，清晨起床之前。平均静息心率为 60-80 次/分钟。体能情况较好的人静息心率一般较低。 静息心率通常随着年龄增加而上升。");
				}else if(type.equals("en_heart")){
					textView.setText("But a heart rate lower than 60 doesn’t necessarily signal a medical problem. It could be the result of taking a drug such as a beta blocker. A lower heart rate is also common for people who get a lot of physical activity or are very athletic. Active people often have lower heart rates because their heart muscle is in better condition and doesn’t need to work as hard to maintain a steady beat.");
				}else if(type.equals("sleep")){
					textView.setText("晚餐后至少三小时才能上床睡觉，这样可以给你的胃留出足够的时间消化，你也不会因为胃灼热、糖或咖啡因等能量而一直保持清醒状态。");
				}else if(type.equals("en_sleep")){
					textView.setText("Sleeping well means more to our overall well-being than simply avoiding irritability. A lack of sleep can contribute to depression, A good night’s sleep can really help a moody person decrease their anxiety. You get more emotional stability with good sleep.If you think the long hours put in during the week are the cause of your anxiety or impatience, sleep cannot necessarily be made up during the weekend.");
				}
			}
		}); 
	}

	public static void saveUserName(final Context context, final String username, final Dialog dialog, final TextView textView){
		// The name goes through JSONObject.quote, so quotes and backslashes in it are escaped; the
		// uid defaults to "" when none is stored.
		String str = "{c:\"ctl000001\",m:\"uU\",data:{c_uid:\""+SharedPreferencesUitls.getStringData(context, "uid", "")+"\",c_name:"+JSONObject.quote(username)+"}}";
		try {
			saveNameObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BASE_URL,  "", saveNameObject, new VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener){

			@Override
			public void onMySuccess(JSONObject result) {
				if ("1".equals(result.optString("result"))) {
					// A duration of 0 equals Toast.LENGTH_SHORT.
					Toast.makeText(context, R.string.change_ok, 0).show();
					// The new name is stored locally, shown and the dialog closed only after the
					// server accepts it; on rejection or error the dialog stays open.
					SharedPreferencesUitls.saveStringData(context, "username", username);
					textView.setText(username);
					dialog.dismiss();
					System.out.println("修改用户昵称 = result_name  = "+"aaaaaaaaaaa");
				}else {
					Toast.makeText(context, R.string.change_defeat, 0).show();
				}
			}
			@Override
			public void onMyError(VolleyError error) {
				Toast.makeText(context, R.string.net_worse_try_again, 0).show();
			}
		});
	}
	
	public static void uploadData(String c_mode_cde, String c_start_tm, String c_end_tm, String a00101, String a00102, String a00103, String a00104, String a00107, String a00108, String c_address,String c_frequency, String c_lat, String c_lng,String p001, String p002 ,String p003 ,String p004 ,String p005 ,String p006 ,String p007) {
		// Command ctl000004/uD with two arrays: mData holds the eight a001xx items, a00105 and
		// a00106 always sent as "0" and c_type fixed at "0"; pData holds the seven p00x values
		// plus location, with c_data_tm reusing c_end_tm and city, country, county and province
		// sent empty.
		String str = "{c:\"ctl000004\",m:\"uD\",data:{mData:[{c_uid:\""+SharedPreferencesUitls.getStringData(mContext, "uid", "")+"\",c_mode_cde:\""+c_mode_cde+"\",c_start_tm:\""+c_start_tm+"\",c_end_tm:\""+c_end_tm+"\",c_type:\"0\",data_array:[{c_item_cde:\"a00101\",c_value:\""+a00101+"\"},{c_item_cde:\"a00102\",c_value:\""+a00102+"\"},{c_item_cde:\"a00103\",c_value:\""+a00103+"\"},{c_item_cde:\"a00104\",c_value:\""+a00104+"\"},{c_item_cde:\"a00105\",c_value:\"0\"},{c_item_cde:\"a00106\",c_value:\"0\"},{c_item_cde:\"a00107\",c_value:\""+a00107+"\"},{c_item_cde:\"a00108\",c_value:\""+a00108+"\"}]}],pData:[{c_uid:\""+SharedPreferencesUitls.getStringData(mContext, "uid", "")+"\",c_mode_cde:\""+c_mode_cde+"\",c_address:\""+c_address+"\",c_city:\"\",c_country:\"\",c_county:\"\",c_data_tm:\""+c_end_tm+"\",c_frequency:\""+c_frequency+"\",c_lat:\""+c_lat+"\",c_lng:\""+c_lng+"\",c_province:\"\",data_array:[{c_point_cde:\"p001\",c_value:\""+p001+"\"},{c_point_cde:\"p002\",c_value:\""+p002+"\"},{c_point_cde:\"p003\",c_value:\""+p003+"\"},{c_point_cde:\"p004\",c_value:\""+p004+"\"},{c_point_cde:\"p005\",c_value:\""+p005+"\"},{c_point_cde:\"p006\",c_value:\""+p006+"\"},{c_point_cde:\"p007\",c_value:\""+p007+"\"}]}]}}";
		try {
			uploadObject = new JSONObject(str);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BASE_URL,  "", uploadObject, new VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener){

			@Override
			public void onMySuccess(JSONObject result) {
				// The outcome is only logged; callers get no signal of success or failure.
				if ("1".equals(result.optString("result"))) {
					LogUtil.i("sport------------", "上传数据成功");
				} else {
					LogUtil.i("sport------------", "上传数据失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i("sport------------", "上传数据失败");
			}
			
		});
	}
	
	/**
	 * 发送心率异常通知
	 */
	public static void sendMail(String uid,String c_heart_rate) {
		// Command ctl000015/eC carrying the uid and heart rate; the log text describes it as
		// sending a notice about an abnormal heart rate after exercise.
		String str = "{c:\"ctl000015\",m:\"eC\",data:{c_uid:\""+uid+"\",heartRate:\""+c_heart_rate+"\"}}";
		try {
			emailObject = new JSONObject(str);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BASE_URL,  "", emailObject, new VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener){

			@Override
			public void onMySuccess(JSONObject result) {
				if ("1".equals(result.optString("result"))) {
					LogUtil.i(tag, "运动后的心率异常，发送短信成功");
				} else {
					LogUtil.i(tag, "运动后的心率异常，发送短信失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(tag, "运动后的心率异常，发送短信失败");
			}
			
		});
	}

	/**
	 * 上传每日健康数据
	 */
	public static void uoloadData(String uid, String date, String distance, String motion, String sleep, String step, String temperature, String totalScore, String ultraviolet, String calorie, String sleepOriginal, String sleepAllTime, String sleepTopHeartRate) {
		// Command ctl000016/hpi; data is a two-element array: the full daily record, then a second
		// object with the same uid and an empty data array.
		String str = "{c:\"ctl000016\",m:\"hpi\",data:[{c_uid:\""+uid+"\",c_date:\""+date+"\",c_distance:\""+distance+"\",c_motion:\""+motion+"\",c_sleep:\""+sleep+"\",c_step:\""+step+"\",c_temperature:\""+temperature+"\",c_totalscore:\""+totalScore+"\",c_ultraviolet:\""+ultraviolet+"\",c_calorie:\""+calorie+"\",c_sleep_original:\""+sleepOriginal+"\",c_sleep_alltime:\""+sleepAllTime+"\",c_sleep_top_heartrate:\""+sleepTopHeartRate+"\"},{c_uid:\""+uid+"\",data:[]}]}";
		try {
			dayObject = new JSONObject(str);
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
		VolleyRequest.RequestPost(mContext, BASE_URL,  "", dayObject, new VolleyInterface(mContext,VolleyInterface.mListener,VolleyInterface.mErrorListener){

			@Override
			public void onMySuccess(JSONObject result) {
				if ("1".equals(result.optString("result"))) {
					// As with the other uploads, the reply is only logged.
					LogUtil.i(tag, "提交成功");
				} else {
					LogUtil.i(tag, "提交失败");
				}
			}

			@Override
			public void onMyError(VolleyError error) {
				LogUtil.i(tag, "提交时服务器错误");
			}
			
		});
	}
	
	public static boolean isChina(Context context) {
		boolean result = false;
		// Unlike isZh, only the language is checked, so "zh" with any region, such as "TW",
		// returns true.
		String country = context.getResources().getConfiguration().locale.getLanguage();
		if (country.endsWith("zh")) {
			result = true;
		} else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Maps the language code to an index: en 0, zh 1 or 2, ja 3, fr 4, de 5, it 6, es 7, ru 8, pt
	 * 9, ms 10, ko 11, pl 12, th 13, ro 14, bg 15, hu 16, tr 17, cs 18, sk 19; anything else stays
	 * 0.
	 */
	public static int getCountry(Context context) {
		int result = 0;
		String  country = context.getResources().getConfiguration().locale.getLanguage();
		System.out.println("语言输出 language = "+country);
		if (country.endsWith("en")) {
		       result = 0; } else 
		if(country.endsWith("zh")){
		       // Chinese splits by region through isZh: zh-CN gives 1, zh-TW or zh-HK gives 2.
		       if (isZh(context) == true) {
			        result = 1;
		        }else {
		        	result = 2;
			   } 
		      }else 
		        if (country.endsWith("zh")) {
		         result = 1;
		         } else if(country.endsWith("ja")){
			         result = 3;
		        }else if(country.endsWith("fr")){
			         result = 4;	
		        }else if(country.endsWith("de")){
			         result = 5;
		        }else if(country.endsWith("it")){
			         result = 6;
		        }else if(country.endsWith("es")){
			         result = 7;
		        }else if(country.endsWith("ru")){
			         result = 8;
		        }else if(country.endsWith("pt")){
			         result = 9;
		        }else if(country.endsWith("ms")){
		        	 result = 10;
			     }else if(country.endsWith("ko")){
				     result = 11;
		        }else if(country.endsWith("pl")){
				     result = 12;
		        }else if(country.endsWith("th")){
					 result = 13;	
		        }else if(country.endsWith("ro")){
					 result = 14;
		        }else if(country.endsWith("bg")){
					 result = 15;
		        }else if(country.endsWith("hu")){
					 result = 16;
		        }else if(country.endsWith("tr")){
					 result = 17;
		        }else if(country.endsWith("cs")){
					 result = 18;
		        }else if(country.endsWith("sk")){
					 result = 19;
		        }
		
		System.out.println("语言输出 result = "+result);
		
		return result;
	}
	
	/**
	 * 获取版本号
	 */
	public static String getVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			// Looks up the app's own package with flags 0, then reads its versionName.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing package, is printed and null returned, so callers
			// must handle null.
			return null; 
		} 
	}
	
	/**
	 * 获取联网类型
	 * @param context
	 * @return
	 */
	 public static String GetNetworkType(Context context) {
	        // Stays "" when no network is active and connected, or when the active network is
	        // neither Wi-Fi nor mobile.
	        String strNetworkType = "";

	        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnected()) {
	            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	                strNetworkType = "WIFI";
	            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	                String _strSubTypeName = networkInfo.getSubtypeName();

	                Log.e("cocos2d-x", "Network getSubtypeName : " + _strSubTypeName);

	                int networkType = networkInfo.getSubtype();
	                // Mobile subtypes map to a generation label: the five older codes give "2G",
	                // the nine listed next give "3G" and only LTE gives "4G".
	                switch (networkType) {                    
	                	case TelephonyManager.NETWORK_TYPE_GPRS:    
	                	case TelephonyManager.NETWORK_TYPE_EDGE:   
	                	case TelephonyManager.NETWORK_TYPE_CDMA:      
	                	case TelephonyManager.NETWORK_TYPE_1xRTT:      
	                	case TelephonyManager.NETWORK_TYPE_IDEN:                       	
	                		strNetworkType = "2G";
	                		break;
	                	case TelephonyManager.NETWORK_TYPE_UMTS:    
					case TelephonyManager.NETWORK_TYPE_HSPA:    
	                	case TelephonyManager.NETWORK_TYPE_EVDO_0:    
	                	case TelephonyManager.NETWORK_TYPE_EVDO_A:    
	                	case TelephonyManager.NETWORK_TYPE_HSDPA:   
	                	case TelephonyManager.NETWORK_TYPE_HSUPA:   
	                	case TelephonyManager.NETWORK_TYPE_EVDO_B:      
	                	case TelephonyManager.NETWORK_TYPE_EHRPD:    
	                	case TelephonyManager.NETWORK_TYPE_HSPAP:                    
	                		strNetworkType = "3G";
	                		break;
		                case TelephonyManager.NETWORK_TYPE_LTE:    
		                	strNetworkType = "4G";
		                	break;   
		                default:    
		                	// Other subtypes fall back to the subtype name: TD-SCDMA, WCDMA and
		                	// CDMA2000 in any letter case give "3G", and any other name is
		                	// returned as it stands.
		                	if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA") 
		                		|| _strSubTypeName.equalsIgnoreCase("WCDMA")
		                        || _strSubTypeName.equalsIgnoreCase("CDMA2000")
		                        ) {
		                		strNetworkType = "3G";
	                        }else{
	                            strNetworkType = _strSubTypeName;   
	                        }
	                        break;  
	                }

	                Log.e("cocos2d-x", "Network getSubtype : " + Integer.valueOf(networkType).toString());
	            }
	        }

	        Log.e("cocos2d-x", "Network Type : " + strNetworkType);

	        return strNetworkType;
	    }
	 
	/**
	 * 获取 AndroidManifest 中的 meta-data 值。
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String Channel_NAME = null;
		// A null context or key returns null before any lookup.
		if (null == context || null == metaKey) {
			return null;
		}
		try {

			// GET_META_DATA is needed for ApplicationInfo.metaData to be filled; without it the
			// bundle is null.
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				// Bundle.getString gives null when the key is missing or its value is not a
				// String, such as an integer meta-data value.
				Channel_NAME = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null also results when the package is not found or the app declares no meta-data.
		return Channel_NAME;
	}

	/**
	 * @desc 根据格式返回数据
	 * @param type
	 *            小数点后最多几位，0为整数
	 * @return
	 */
	public static String GetFormat(int type, float data) {
		// The no-argument DecimalFormat uses the default locale, so the decimal separator may be a
		// comma, as in German ("3,14").
		DecimalFormat df = new DecimalFormat();
		// A type of 0 yields whole numbers; a negative type is treated as 0 by DecimalFormat.
		df.setMaximumFractionDigits(type);// 控制小数点后面的位数
		// With grouping off, 12345.6f at type 0 gives "12345" rather than a separated form.
		df.setGroupingSize(0);// 不分组
		// FLOOR rounds toward negative infinity: 3.14159f at type 2 gives "3.14", while -1.25f at
		// type 1 gives "-1.3".
		df.setRoundingMode(RoundingMode.FLOOR);// 取较小值
		return df.format(new BigDecimal(Float.toString(data)));// 按十进制形式截取，0.82f 不变成 0.81
	}
}
