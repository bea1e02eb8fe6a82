/*
 * Finds a playable video address for a page URL by running a JavaScript parser, stored in
 * preferences, inside Rhino, and reports the outcome to a Handler. parse loads the script, then
 * runScript adds a prelude that lets the script reach this class's static log, md5 and HTTP
 * helpers through reflection. runScript then calls the script's sniff function and maps its JSON
 * reply into a ParseVideo. The Handler gets one of three message codes, and each outcome goes to
 * Analytics with the elapsed time and a 0 or 1 result.
 */
package com.jx.android.elephant.task.parser;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * 视频站点解析
 */
public class VideoSiteParser {

	/**
	 * Key under which ParseNetworkHelper stores the response body in its result map; it is
	 * package-private so that helper can use it.
	 */
	final static String HTML_BODY = "body";

	/**
	 * May be null, in which case results are only recorded in Analytics.
	 */
	private Handler handler;

	/**
	 * Holds the fields read from the script's JSON reply; parse reads only multiple and videoUri.
	 */
	class ParseVideo {
		public String title;
		public String videoSiteUri;
		public boolean multiple;
		public long duration;
		public String videoUri;
		public String videoUriSD;
		//低清
		public String videoUriED;
		public String videoUriHD720;
		public String videoUriHD1080;
	}

	/**
	 * Prelude evaluated before the stored script. It loads this class through the javaLoader scope
	 * variable and wraps the reflected static methods as the JS functions log, getHtmlUrl,
	 * postHtmlUrl, md5 and getHtmlUrlAndHeader. Each is invoked with a null receiver because the
	 * methods are static.
	 */
	private static final String source = "var ScriptAPI = java.lang.Class.forName(\"" + VideoSiteParser.class.getName() + "\", true, javaLoader);" +
			"var methodLog = ScriptAPI.getMethod(\"log\", [java.lang.String]);" +
			"var log = function(msg) {" +
			"methodLog.invoke(null, msg);" +
			"};" +
			"var methodRead = ScriptAPI.getMethod(\"getHtmlUrl\", [java.lang.String,java.util.Map]);" +
			"var getHtmlUrl = function(url,headers) {" +
			"return methodRead.invoke(null,url,headers);" +
			"};" +
			"var methodWrite = ScriptAPI.getMethod(\"postHtmlUrl\", [java.lang.String,java.util.Map,java.lang.String]);" +
			"var postHtmlUrl = function(url,headers,body) {" +
			"return methodWrite.invoke(null,url,headers,body);" +
			"};" +
			"var methodmd5 = ScriptAPI.getMethod(\"md5\", [java.lang.String]);" +
			"var md5 = function(msg) {" +
			"return methodmd5.invoke(null,msg);" +
			"};" +
			"var methodReadHeader = ScriptAPI.getMethod(\"getHtmlUrlAndHeader\", [java.lang.String,java.util.Map]);" +
			"var getHtmlUrlAndHeader = function(url,headers) {" +
			"return methodReadHeader.invoke(null,url,headers);" +
			"};"
			;

	public VideoSiteParser (Handler handler) {
		this.handler = handler;
	}

	public void getVideoDownLoadUrl(String uri){
		parse(uri);
	}

	/**
	 * Runs synchronously, including the script's network calls, so the caller blocks until those
	 * calls finish. A null or empty uri returns without any message or analytics event.
	 */
	private void parse(String uri){
		if(StringUtil.isNull(uri)){
			return;
		}
		long start = System.currentTimeMillis();
		// If no script is stored, code 10000 is sent. If the script yields no videoUri, code 10001
		// is sent. On success, code 10002 is sent with the address as msg.obj.
		String script = PrefsUtil.getCommonStringPrefs("sync_parser_sd", "");
		if(StringUtil.isNull(script)){
			if(handler != null){
				handler.sendEmptyMessage(10000);
			}
			analyticsParse(uri, System.currentTimeMillis() - start, 0);
		} else {
			// The script's sniff function receives the page URL and the constant "and" as its two
			// arguments.
			ParseVideo video = runScript(script, "sniff", new Object[]{uri, "and"});
			if(StringUtil.isNull(video.videoUri)){
				if (handler != null) {
					handler.sendEmptyMessage(10001);
				}
				analyticsParse(uri, System.currentTimeMillis() - start, 0);
			} else {
				// When multiple is set, videoUri holds a JSON array string and only its first
				// element is kept, so ["a","b"] becomes a. An empty array or text that does not
				// parse leaves the raw string in place.
				if(video.multiple){
					try {
						JSONArray jsonArray = new JSONArray(video.videoUri);
						if(jsonArray.length() > 0) {
							video.videoUri = jsonArray.getString(0);
						}
					} catch (JSONException e) {
						LogUtil.e(e);
					}
				}
				if (handler != null) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = video.videoUri;
					handler.sendMessage(msg);
				}
				analyticsParse(uri, System.currentTimeMillis() - start, 1);
			}
		}
	}

	private void analyticsParse(String uri, long time, int result){
		String socUri = uri;
		if(StringUtil.isNotNull(uri)){
			socUri = socUri.replace("http://", "").replace("https://", "");
		}
		Analytics.getInstance().event("par", "url:"+socUri, "tm:" + time, "r:" + result);
	}

	/**
	 * Any exception is logged and the partly filled ParseVideo is returned; this covers evaluation
	 * errors, a missing sniff function, a non-string result and a missing JSON key. Since title
	 * and uri are read before video_uri, a missing earlier key leaves videoUri null.
	 */
	private ParseVideo runScript(String script,String method,Object[] args) {
		ParseVideo parseVideo = new ParseVideo();
		Context ctx = Context.enter();
		// Level -1 runs Rhino in interpreted mode, which Android needs because it cannot load JVM
		// bytecode generated at runtime.
		ctx.setOptimizationLevel(-1);
		try {
			ScriptableObject scope = ctx.initStandardObjects();
			Object jsObj = Context.javaToJS(VideoSiteParser.this, scope);
			ScriptableObject.putProperty(scope, "javaContext", jsObj);
			// The prelude uses javaLoader to find this class, and javaContext exposes this
			// instance to the script.
			ScriptableObject.putProperty(scope, "javaLoader", Context.javaToJS(VideoSiteParser.this.getClass().getClassLoader(), scope));
			ctx.evaluateString(scope, source + script, getClass().getSimpleName(), 1, null);

			Function fct = ((Function)scope.get(method, scope));

			String result = (String) fct.call(ctx, scope, scope, args);

			JSONObject jsonObject = new JSONObject(result);

			parseVideo.title = jsonObject.getString("title");
			parseVideo.videoSiteUri = jsonObject.getString("uri");
			parseVideo.multiple = jsonObject.optBoolean("multiple");
			parseVideo.duration = jsonObject.optLong("duration");
			parseVideo.videoUri = jsonObject.getString("video_uri");
			parseVideo.videoUriSD = jsonObject.getString("video_uri_sd");
			parseVideo.videoUriED = jsonObject.getString("video_uri_ed");
			parseVideo.videoUriHD720 = jsonObject.getString("video_uri_hd720");
			parseVideo.videoUriHD1080 = jsonObject.getString("video_uri_hd1080");


		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			// Each Context.enter must be paired with an exit on the same thread, so the exit goes
			// in finally.
			Context.exit();
		}
		return parseVideo;
	}

	@JavascriptInterface
	public static void log(String msg){
		LogUtil.d("----jsLog: " + msg);
	}

	@JavascriptInterface
	public static String md5(String msg){
		return CommonUtil.getMd5String(msg);
	}

	@JavascriptInterface
	public static String getHtmlUrl(String url, Map<String, String> header){
		// Returns only the body, or null when the fetch failed or ended on a non-200 status.
		Map<String, String> map = ParseNetworkHelper.get(url, header);
		return map == null ? null : map.get(HTML_BODY);
	}

	@JavascriptInterface
	public static String postHtmlUrl(String url,Map<String, String> header, String body){
		return ParseNetworkHelper.post(url, header, body);
	}

	@JavascriptInterface
	public static Map<String, String> getHtmlUrlAndHeader(String url, Map<String, String> header){
		// Returns the full map, with the body under HTML_BODY plus each header joined with "||".
		return ParseNetworkHelper.get(url, header);
	}

}
