/*
 * Builds request URLs for the reading app's server endpoints, sends them, and hands the reply back
 * as a string, a byte array, a boolean or a connection. Most lookups go through
 * sendForXMLString(String), which appends the shared client parameters in addPublicParameter and
 * then runs a GET. Form submissions go through getContentFormPost, which appends the same
 * parameters to the URL and puts user text in a UTF-8 form body. Statistics pings use send, which
 * neither adds parameters nor reads the body. All of them read shared state for the query string:
 * the user record from ProductConfiguration.getUserInfo(), VIVAApplication.sChannel and the
 * PhoneHelper device fields. The last methods check connectivity and upload a raw file with
 * HttpURLConnection.
 */
package viva.reader.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import viva.android.util.BytesUtil;
import viva.android.util.NetworkUtil;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.system.Constant;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.StringUtil;
import viva.util.Base64;
import viva.util.Log;
import viva.util.URLEncoder;

/**
 * Holds no state besides the log tag; every method is static, so callers use it as a function
 * library and it can be called from any thread that may do network I/O.
 */
public class YoucanClient {
    
	private static final String TAG = YoucanClient.class.getSimpleName();
    /**
     * 获取http client单例对象
     * @return
     */
    public static HttpClient getClient(){
        // Only getImg checks this result for null; the other callers either let the
        // NullPointerException reach their catch blocks or propagate it.
        return NetProxy.getHttpClient();
    }

    /**
     * 根据url获取图片流的 byte[]
     * 
     * @param url 图片地址
     * @return 图片流 byte[]
     */

    public static byte[] getImg(String url) {
        // Stays null unless a 200 reply is fully read, so a null client, a non-200 status, any
        // exception and an out-of-memory failure all give the caller null.
        byte[] data = null;
        // Unlike sendForXMLString, this GET carries no public parameters and no PhoneHelper
        // headers; the URL is fetched exactly as given.
        Log.d(TAG, url);
        HttpClient client = getClient();
        if(client == null){
            return null;
        }
        try {
        	 HttpGet request = new HttpGet(url);
             HttpResponse response = client.execute(request);
             if (response != null
                     && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                 // The whole entity is buffered in memory, so a very large image can raise
                 // OutOfMemoryError, which is an Error rather than an Exception and needs the
                 // separate catch below.
                 data = EntityUtils.toByteArray(response.getEntity());
             }
        } catch (Exception e) {

        }catch (OutOfMemoryError e){
            // Catching the Error here lets the caller get null and fall back instead of the
            // process dying on one oversized image.
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Entry point for nearly every GET in this class: the URL gets the shared parameters first and
     * is then decoded as UTF-8 by the private overload.
     */
    public static String sendForXMLString(String url) {
        return sendForXMLString(addPublicParameter(url), HTTP.UTF_8);
    }

    /**
     * 发送GET请求到主站服务器
     *
     * @param url 请求的地址
     * @param charsets 字符串编码
     * @return 返回XML字符串
     */
    private static String sendForXMLString(String url,String charsets) {
        String result = null;
        Log.d(TAG, "[sendForXMLString] debug url" + url);
        try {
        	
            // No null check here: if no client is returned, execute throws a NullPointerException
            // that the catch below turns into a null result.
            HttpClient client = NetProxy.getHttpClient();
          
            HttpGet request = new HttpGet(url);
            Log.d("YouCanClient", "RequestURL:" + url);
            // PhoneHelper adds its headers to this request; the POST and file-upload paths in this
            // class do not call it.
            PhoneHelper.addHeader(request);
            HttpResponse response = client.execute(request);
            if (response == null) {
                Log.d(TAG, "response ======null");
            } else {
                int code = response.getStatusLine().getStatusCode();
                Log.d(TAG, "response code======" + code);
                // Only exact 200 counts as success; redirects that the client does not follow
                // itself, and 204, are treated as failure.
                if (code == 200) {
                    // 状态 200表示网络请求正常
                    result = EntityUtils.toString(response.getEntity(),
                            charsets);
                } else {
                    result = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[sendForXMLString]", e);
            result = null;
        }
        return result;
    }

    /**
     * 增加公共参数
     *
     * @param url
     * @return
     */
    public static String addPublicParameter(String url) {
       
        // Callers pass a URL that already holds "?" and possibly some parameters. Only a trailing
        // "?" is special: then clientversion is appended with no separator; in every other case it
        // starts with "&". Example: "getAppVersion.jsp?" becomes
        // "getAppVersion.jsp?clientversion=<channel>", while
        // "getSubscribeInfo.jsp?platform=android" becomes
        // "...platform=android&clientversion=<channel>".
        StringBuilder sb = new StringBuilder(url);
        if(url.endsWith("?")) {
        		
            sb.append("clientversion=").append(VIVAApplication.sChannel);     
        }else {
        	sb.append("&clientversion=").append(VIVAApplication.sChannel);
        }
        // 已注册用户才带上uid和sid
        sb.append(ProductConfiguration.getUserInfo().isRegister() ? "&uid=" + ProductConfiguration.getUserInfo().user_id
                : "&uid=" + "");
        sb.append(ProductConfiguration.getUserInfo().isRegister() ? "&sid=" + ProductConfiguration.getUserInfo().session_id
                : "&sid=" + "");
        // installversion, platform and appName are fixed per build and go on every request built
        // here.
        sb.append("&installversion=").append(ProductConfiguration.CURRENT_VERSION);
        sb.append("&platform=").append("android");
        sb.append("&appName=").append("ChangDuAndroid");
        // devices is the only field tested; display, os and ua are encoded on the assumption that
        // they were filled in together with it.
        if (PhoneHelper.devices!=null) {
            try {
                // These four are the only values that addPublicParameter URL-encodes, since device
                // strings may contain spaces or other characters not allowed in a query.
                sb.append("&device=").append(URLEncoder.encode(PhoneHelper.devices,HTTP.UTF_8));
                sb.append("&display=").append(URLEncoder.encode(PhoneHelper.display,HTTP.UTF_8));
                sb.append("&os=").append(URLEncoder.encode(PhoneHelper.os,HTTP.UTF_8));
                sb.append("&ua=").append(URLEncoder.encode(PhoneHelper.ua,HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails part way, the parameters already appended stay and the rest
                // are dropped; the URL is still returned.
                e.printStackTrace();
            }
        }

        // Every call re-reads the user record, so a login or logout between two calls changes the
        // uid and sid of the next request.
        return sb.toString();
    }



	/**
	 * 下载广告图片流
	 * @param url
	 * @return
	 */
	public static HttpURLConnection downloadImage(String url) {
		// Returns null when NetProxy throws; otherwise the connection goes back to the caller, and
		// this method neither reads from it nor disconnects it.
		HttpURLConnection connection = null;
		try {
		    Log.d("url",url);
			// Only spaces are escaped; every other character in the address is passed through as
			// is.
			connection = NetProxy.getImageConnection(url.replace(" ","%20"));
		} catch (Exception e) {
            Log.e(TAG, "[downloadImage]", e);
		}
		return connection;
	}
   

    /**
     * 发送GET请求到主站服务器 返回服务器返回的内容
     * @param url 请求的地址
     */
    public static boolean send(String url) {
        // Used for fire-and-forget statistics pings: no public parameters are added and the body
        // is never read.
        boolean result = false;
        try {
            HttpClient client = getClient();
            // java.net.URI parses strictly, so a URL with unescaped spaces or other illegal
            // characters throws here and send returns false without any network traffic.
            URI uri = new URI(url);
            HttpGet request = new HttpGet(uri);
            HttpResponse response = client.execute(request);
            // A null response fails here with NullPointerException and becomes false; any real
            // reply reaches the next line.
            Log.d(TAG, response.getStatusLine().toString());
            // Success means only that some reply arrived; a 404 or 500 status still returns true.
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 提交用户反馈
     * @param user_id 用户ID
     * @param content 内容
     */
    public static String submitFeedBack(String user_id,String content) {
        // uid comes from the argument but sid from the stored session, so both should belong to
        // the same logged-in user.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_feedback.jsp?");
        sb.append("uid=").append(user_id);
        sb.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        
        Log.d(TAG, sb.toString());
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("content", content));
        // The feedback text travels in the POST body, which avoids encoding it by hand;
        // getContentFormPost then appends the public parameters to this URL.
        return getContentFormPost(sb.toString(), nvps);
    }

    /**
     *
     * 召刊赞统计
     * @param vmagid 召刊ID
     * @param articleId 文章ID
     */
    public static void submitSayGood(String vmagid, String articleId) {
        // Same endpoint as submitMagScore but without a level value; the reply is discarded, so
        // callers cannot tell whether it worked.
        StringBuilder sbGood = new StringBuilder();
        sbGood.append(Constant.VMAG_SERVICE_PORT);
        sbGood.append("andrd_vArticleLevel.jsp?");
        sbGood.append("vmagid=").append(vmagid)
                .append("&articleid=").append(articleId);
        sendForXMLString(sbGood.toString());
    }
    
    /**
     * 单篇文章点赞统计
     * @param articleId 文章ID 
     * @return 
     */
    public static String submitSingleArticleSayGood(String articleId) {
    	 StringBuilder sbGood = new StringBuilder();
         // Builds exactly the same request as addArticleRecommendToServer, based on
         // SERVICE_INTERFACE_NEW rather than VMAG_SERVICE_PORT.
         sbGood.append(Constant.SERVICE_INTERFACE_NEW);
         sbGood.append("xml/addContentRecommend.vxml?");
         sbGood.append("cid=").append(articleId);
         String result =sendForXMLString(sbGood.toString());
         return result;
    }

    /**
     * 广告投放统计数据上报提交
     * @param detail
     * @return
     */
    public static String submitAdStatisticsData(String detail) {
    	StringBuilder sb = new StringBuilder();
		// The log endpoint is resolved through Constant.host; the "?" added next means
		// addPublicParameter will join its own parameters with "&".
		sb.append(Constant.host("http://log.reader.example/applog/interface/log.jsp"));
		sb.append("?");
		sb.append("uid=").append(ProductConfiguration.getUserInfo().user_id);
		sb.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        List<NameValuePair> pairValues = new ArrayList<NameValuePair>(1);
        // The ad statistics detail goes in the form body, so its length and characters do not
        // touch the URL.
        pairValues.add(new BasicNameValuePair("detail", detail));
        return getContentFormPost(sb.toString(), pairValues);
	}

    /**
     * 上报ODP模块推送消息的到达率
     * @param ids 文章id 数组
     */
    public static void submitOdpArriveRate(ArrayList<String> ids) {
        // A null or empty list returns before any request, so no empty report is ever sent.
        if (ids == null||ids.size() == 0)
            return;
        // The detail value is built as a prefix, the ids joined by ';', then ':' and the user id.
        // Example: ids ["12","34"] with user_id "u9" gives detail=android_odpshow_12;34:u9.
        StringBuffer sb = new StringBuffer(Constant.host("http://log.reader.example/applog/interface/log.jsp"));
        sb.append("?detail=android_odpshow_");
        for (int i = 0; i < ids.size(); i++) {
            if (i > 0)
                sb.append(';');
            sb.append(ids.get(i));
        }
        sb.append(':');
        // StringBuffer.append turns a null user_id into the text "null"; contrast
        // submitEmailShareLog, which sends an empty value instead.
        sb.append(ProductConfiguration.getUserInfo().user_id);
        Log.d(TAG, "统计推送内容被显示的提交url:" + sb.toString());
        // Sent with send, so the public parameters are not added and the ids must not contain
        // characters java.net.URI rejects.
        send(sb.toString());
    }

    /**
     * 上报ODP模块推送消息被点击的
     * @param ids 文章id
     */
    public static void submitOdpClickRate(String... ids) {
        // Unlike submitOdpArriveRate there is no empty check: calling with no ids still sends
        // detail=android_odpclick_:<uid>.
        StringBuffer sb = new StringBuffer(Constant.host("http://log.reader.example/applog/interface/log.jsp"));
        sb.append("?detail=android_odpclick_");
        for (int i = 0;i < ids.length; i++) {
            if (i > 0)
                sb.append(';');
            // ';' goes between ids and never after the last one, so a single id "7" gives
            // "android_odpclick_7:<uid>".
            sb.append(ids[i]);
        }
        sb.append(':');
        sb.append(ProductConfiguration.getUserInfo().user_id);
        Log.d(TAG, "统计推送内容被点击提交url:" + sb.toString());
        send(sb.toString());
    }

    /**
     * 邮件分享成功统计日志上报
     * @param vmagid 召刊ID
     */
    public static void submitEmailShareLog(String vmagid) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.host("http://log.reader.example/applog/interface/log.jsp"));
        sb.append("?");
        sb.append("detail=android_emailshare_").append(vmagid).append(":")
                .append((TextUtils.isEmpty(ProductConfiguration.getUserInfo().user_id))? "" : ProductConfiguration.getUserInfo().user_id);
        send(sb.toString());
    }

    /**
     * 发送post请求，返回服务器端的返回结果, 使用系统默认的编码
     * @param postURL 请求地址
     * @param nvps 请求参数
     * @return 服务器返回结果
     */
    public static String getContentFormPost(String postURL, List<NameValuePair> nvps) {
        // nvps is read here, before the try block, so a null list throws to the caller instead of
        // returning null.
        Log.d("YouCanClient","postURL:"+postURL+"::::"+nvps.toString());
        HttpClient client = getClient();
        try {
            // The public parameters go on the URL and the caller's pairs go in the body, encoded
            // as UTF-8 form data.
            HttpPost httppost = new HttpPost(addPublicParameter(postURL));
            // 请求的编码
            httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
            HttpResponse response = client.execute(httppost);
            // Unlike sendForXMLString, the status code is not checked: an error page body is
            // returned like any other reply.
            if (response != null) {
                // No charset is passed, so decoding uses the charset the reply declares and
                // otherwise the library's default.
                return EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "[getContentFormPost]", e);
        } catch (Exception e) {
            Log.e(TAG, "[getContentFormPost]", e);
        }
        // Reached for a null response and after every caught exception, including the
        // NullPointerException raised when the client is null.
        return null;
    }

    /**
     * 发送请求，返回响应，使用UFT-8编码
     * @param postURL
     * @param nvps
     * @return
     */
    public static String getContentFormPostUTF8(String postURL, List<NameValuePair> nvps) {
        // Sends the same request as getContentFormPost but logs nothing and catches only
        // ClientProtocolException and IOException, so runtime exceptions reach the caller.
        HttpClient client = getClient();
        try {
            HttpPost httppost = new HttpPost(addPublicParameter(postURL));
            //使用采用UFT-8编码
            httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

            HttpResponse response = client.execute(httppost);
            if (response != null) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }
        return null;
    }


    /**
     * 用户行为上报
     * @param vmagid
     * @param behavior
     */
    public static boolean submitUserBehavior(String vmagid, String behavior) {
        // Sent with send, so the result is true for any reply, and neither the public parameters
        // nor a session id are added.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_userrecord.jsp?uid=");

        sb.append(ProductConfiguration.getUserInfo().user_id);
        sb.append("&vmagid=").append(vmagid);
        // behavior is appended without encoding, so it must already be a legal query value for
        // send's URI parsing to succeed.
        sb.append("&detail=").append(behavior);
        // The token is regenerated by StringUtil for each call and goes out alongside uid and
        // vmagid.
        sb.append("&token=").append(StringUtil.getToken());
        Log.d(TAG, sb.toString());
        return YoucanClient.send(sb.toString());
    }

    /**
     * 提交文章评分
     * @param vmagid
     * @param articleId
     * @param score
     */
    public static String submitMagScore(String vmagid, String articleId, float score) {
        // Reuses the endpoint of submitSayGood and adds a level value.
        StringBuilder sbScore = new StringBuilder();
        sbScore.append(Constant.VMAG_SERVICE_PORT);
        sbScore.append("andrd_vArticleLevel.jsp?");
        sbScore.append("&vmagid=").append(vmagid).append("&articleid=")
                .append(articleId).append("&level=").append(score);
        Log.d(TAG, sbScore.toString());
        return sendForXMLString(sbScore.toString());
    }

    /**
     * Reads back article ratings for the current user; uid and sid come from the stored user
     * record, not from arguments.
     */
    public static String getMagScore(String vmagid) {
        StringBuilder sbScore = new StringBuilder();
        sbScore.append(Constant.VMAG_SERVICE_PORT).append("andrd_getArticleLevel.jsp?uid=")
                .append(ProductConfiguration.getUserInfo().user_id).append("&vmagid=").append(vmagid)
                .append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        Log.d(TAG, sbScore.toString());
        return sendForXMLString(sbScore.toString());
    }


    /**
     * 获取召刊下载信息
     * @param vmagid 召刊ID
     * @return
     */
    public static String getDownloadInfo(String vmagid) {
        // Plain download lookup: only the magazine id, channel and session are sent; compare the
        // overload below, which also reports where the download came from.
        StringBuilder sbDown = new StringBuilder();
        sbDown.append(Constant.VMAG_SERVICE_PORT);
        sbDown.append("andrd_getMagazine.jsp?");
        sbDown.append("vmagid=").append(vmagid);
        sbDown.append("&clientversion=").append(VIVAApplication.sChannel);
        sbDown.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        Log.d(TAG,"getDownloadInfo" +sbDown.toString());
        return YoucanClient.sendForXMLString(sbDown.toString());
    }

    public static String getDownloadInfo(String vmagid, String topicID, String blockid,String fromType) {
        StringBuilder sbDown = new StringBuilder();
        sbDown.append(Constant.VMAG_SERVICE_PORT);
        sbDown.append("andrd_getMagazine.jsp?");
        sbDown.append("vmagid=").append(vmagid);
        // pid is always the fixed value "zhuanqu" in this overload; topicid, blockid and source
        // identify where in the app the request came from.
        sbDown.append("&pid=").append("zhuanqu");
        sbDown.append("&topicid=").append(topicID);
        sbDown.append("&blockid=").append(blockid);
        sbDown.append("&source=").append(fromType);
        sbDown.append("&clientversion=").append(VIVAApplication.sChannel);
        sbDown.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        Log.d(TAG,"getDownloadInfo" + sbDown.toString());
        return YoucanClient.sendForXMLString(sbDown.toString());
    }

    /**
     * 第一次 登录主站服务器
     * @param apn 设定apn
     */

    public static String login(String apn , Context context) {


        // Sends the hashed device id, install version and APN to the login endpoint and returns
        // the raw reply.
        StringBuilder sb = new StringBuilder();
        String imei = ProductConfiguration.getUserInfo().IMEI;
        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(apn!=null){
            // A non-null apn is written into the shared user record, so later requests that read
            // apn (such as commitAdvice) see this value too.
            ProductConfiguration.getUserInfo().apn = apn;
        }
        if(imei == null){
            // Device id order: the cached IMEI first, then the telephony id, then an empty string,
            // so the hash below always gets a non-null input.
            imei = telephonyManager.getDeviceId();
        }
        if(imei == null){
            imei = "";
        }

        Log.d(TAG, "-----| "+imei+" |-----");
        // Only the output of CommonUtils.md5 goes into the URL; the raw id appears only in the log
        // line above.
        String mid = CommonUtils.md5(imei);

        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("login.jsp?");
        sb.append("mid=").append(mid);
        sb.append("&installversion=").append(ProductConfiguration.CURRENT_VERSION);
        sb.append("&apn=").append(ProductConfiguration.getUserInfo().apn);
        return sendForXMLString(sb.toString());
    }

    /**
     * Same steps as login, against login4.jsp, with an extra isNewUser flag sent as the text
     * "true" or "false".
     */
    public static String login4(String apn, Context context,boolean isnewUser) {
        StringBuilder sb = new StringBuilder();
        String imei = ProductConfiguration.getUserInfo().IMEI;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (apn != null) {
            ProductConfiguration.getUserInfo().apn = apn;
        }
        if (imei == null) {
            imei = telephonyManager.getDeviceId();
        }
        if (imei == null) {
            imei = "";
        }

        Log.d(TAG, "-----| " + imei + " |-----");
        String mid = CommonUtils.md5(imei);

        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("login4.jsp?");
        sb.append("mid=").append(mid);
        sb.append("&installversion=").append(
                ProductConfiguration.CURRENT_VERSION);
        sb.append("&apn=").append(ProductConfiguration.getUserInfo().apn);
        if (isnewUser) {
            sb.append("&isNewUser=").append("true");
        } else {
            sb.append("&isNewUser=").append("false");
        }
        return sendForXMLString(sb.toString());
    }

    /**
     * Both flags are printed by StringBuilder as "true" or "false".
     */
    public static String getTopicList(boolean tagList,boolean node){
        StringBuilder sb  = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("getTopicList.jsp?");
        sb.append("tagList=").append(tagList);
        sb.append("&node=").append(node);
        return sendForXMLString(sb.toString());
    }

    /**
     *
     * 获取召刊目录
     * @param brandid 品牌ID
     * @param pageidx 页码
     * @param pagesize 大小
     * @param isMyOrder true获取订阅的内容否则获取品牌
     * @return
     */
    public static String getMagListXMLString(String brandid,
            int pagesize, int pageidx, boolean isMyOrder) {
        // Note the order: pagesize is the second argument and pageidx the third, although the doc
        // comment lists pageidx first.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_getMaglistV2.jsp?");
        sb.append("brandid=").append(brandid);
        // source=subscribe is added only for the subscription list; without it the list is for the
        // given brand.
        if (isMyOrder) {
            sb.append("&source=").append("subscribe");
        }
        sb.append("&pageindex=").append(pageidx);
        sb.append("&pagesize=").append(pagesize);
        sb.append("&clientversion=").append(VIVAApplication.sChannel);
        sb.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        // type, width and height are always sent as 0 by this method.
        sb.append("&type=0");
        sb.append("&width=0");
        sb.append("&height=0");

        Log.d(TAG, "getMagList======" + sb.toString());

        return sendForXMLString(sb.toString());
    }

    /**
     * 获得视频信息
     *
     * @param mediaid
     * @return
     */
    public static String getVideo(String mediaid) {
        // Fetches video details by media id with the current session id.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_getVideo.jsp?");
        sb.append("mediaid=").append(mediaid);
        sb.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        Log.d(TAG, sb.toString());
        return sendForXMLString(sb.toString());
    }

    /**
     * 获得召刊详细信息
     * @param vmagid
     * @param pid
     * @param articleIndex
     * @param topicID
     * @param blockid
     * @param fromType
     * @return
     */
    public static String getMagDetailInfo(String vmagid,String pid, int articleIndex, String topicID, String blockid,String fromType) {
        // The path is built in two parts, "andrd_" + "getView.jsp", which gives andrd_getView.jsp.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_");
        sb.append("getView.jsp?");
        sb.append("vmagid=").append(vmagid);
        sb.append("&pid=").append(pid);
        // articleIndex is sent under the name pnum.
        sb.append("&pnum=").append(articleIndex);
        sb.append("&topicid=").append(topicID);
        sb.append("&blockid=").append(blockid);
        sb.append("&source=").append(fromType);
        return sendForXMLString(sb.toString());
    }

    /**
     * 获取图片浏览定位信息
     * @param pageNum 页码
     * @param pageSize 页大小
     * @return
     */
    public static String getPictureListInfo(String pageNum, String pageSize) {
        // Both paging values are strings and are sent as given, with no range check.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("getPicList.jsp").append("?pageNum=").append(pageNum)
                .append("&pageSize=").append(pageSize);
        return sendForXMLString(sb.toString());
    }



    /**
     * 获得酷客中召刊详细信息
     *
     * @param vmagid
     * @param pid
     * @param articleIndex
     * @param topicID
     * @param blockid
     * @param fromType
     * @return
     */
    public static String getXKMagDetailInfo(String vmagid , String pid,
                                            int articleIndex, String topicID, String blockid, String fromType) {
        // Same parameters as getMagDetailInfo but against andrd_cool_getView.jsp.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_");
        sb.append("cool_getView.jsp?");
        sb.append("vmagid=").append(vmagid);
        sb.append("&pid=").append(pid);
        sb.append("&pnum=").append(articleIndex);
        sb.append("&topicid=").append(topicID);
        sb.append("&blockid=").append(blockid);
        sb.append("&source=").append(fromType);
        return sendForXMLString(sb.toString());
    }

    /**
     * 添加/删除本地收藏服务器上
     * @param vmagid
     * @param articleid
     * @return
     */
    public static String addOrDeleteFavorToServer(String vmagid , String articleid , String type) {
        // Whether the favourite is added or removed depends on the type value the caller passes;
        // this method passes it on as is.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("collect.jsp?");
        sb.append("vmagid=").append(vmagid);
        sb.append("&articleid=");
        sb.append(articleid);
        sb.append("&type=");
        sb.append(type);
        return sendForXMLString(sb.toString());
    }

    /**
     * 添加评论
     * @param vmagid
     * @param uid
     * @param articleid
     * @param comment
     */
    public static String submitComment(String vmagid , String uid , String articleid ,
                                       String comment , String user_icon) {
        // Comment text goes in the POST body; ids go in the URL with the stored session id.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_vMagcomment.jsp?");
        sb.append("vmagid=").append(vmagid);
        if(uid != null){
            sb.append("&uid=").append(uid);
        }else {
            // A null uid is replaced by the fixed id "101".
            sb.append("&uid=").append("101");
        }
        sb.append("&articleid=").append(articleid);
        sb.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        if(user_icon !=null){
            sb.append("&icon=").append(user_icon);
        }else {
            // A null icon still sends an empty "icon=" key.
            sb.append("&icon=").append("");
        }
        Log.d(TAG, sb.toString());
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("content", comment));
        return getContentFormPost(sb.toString(), nvps);
    }

   

    /**
     * 搜索
     * @param type
     * @param keyword
     * @return
     */
    public static String getSearchResultString(String type , String keyword , int pageSize , int pageIndex) {
        // The keyword goes in the POST body, so free text needs no hand encoding; the rest of the
        // query is in the URL.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_search.jsp?");
        sb.append("type=").append(type);
        sb.append("&pagesize=").append(pageSize);
        sb.append("&pageindex=").append(pageIndex);
        sb.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("keyword" , keyword));
        Log.d(TAG , "search url: " + sb.toString() + " keyword: " + keyword);
        return getContentFormPost(sb.toString() , nvps);
    }



    /**
     * Reads one page of comments with a GET; uid and articleid are sent only when non-null, so
     * leaving them out requests comments at magazine level.
     */
    public static String getComment(String vmagid , String uid ,
                                    String articleId , int pageIndex , int pageSizes) {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(Constant.VMAG_SERVICE_PORT);
        sbUrl.append("andrd_getComment.jsp?");
        sbUrl.append("vmagid=").append(vmagid);
        if(uid != null) {
            sbUrl.append("&uid=").append(uid);
        }
        if(articleId != null) {
            sbUrl.append("&articleid=").append(articleId);
        }
        sbUrl.append("&pageindex=").append(pageIndex);
        sbUrl.append("&pagesize=").append(pageSizes);
        sbUrl.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        Log.d(TAG , sbUrl.toString());
        return sendForXMLString(sbUrl.toString());
    }


    /**
     * Sends uid from the argument and sid from the stored session, with the rating level passed
     * through as text.
     */
    public static String submitRating(String vmagid , String uid, String level) {
        StringBuilder sbRating = new StringBuilder();
        sbRating.append(Constant.VMAG_SERVICE_PORT);
        sbRating.append("andrd_vMaglevel.jsp?");
        sbRating.append("vmagid=").append(vmagid);
        sbRating.append("&uid=").append(uid);
        sbRating.append("&level=").append(level);
        sbRating.append("&sid=").append(ProductConfiguration.getUserInfo().session_id);
        Log.d(TAG, sbRating.toString());
        return sendForXMLString(sbRating.toString());
    }


    public static String getServletContent(String vmagid ,
                                           String articleID,
                                           int type,
                                           String content
    ) {
        // The only field encoded here is content; the URL is built in a way that needs it encoded
        // while the ids are appended raw.
        StringBuilder sbRating = new StringBuilder();
        sbRating.append(Constant.VMAG_SERVICE_PORT);
        sbRating.append("addLink.jsp?");
        sbRating.append("platform=").append("android");
        sbRating.append("&vmagid=").append(vmagid);
        sbRating.append("&articleID=").append(articleID);
        sbRating.append("&type=").append(type);
        try {
            sbRating.append("&content=").append(URLEncoder.encode(content, HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A null user_id is replaced by "101" here; the other uid fallbacks in this class also
        // check length.
        sbRating.append(ProductConfiguration.getUserInfo().user_id != null ? "&uid="
                + ProductConfiguration.getUserInfo().user_id : "&uid=" + "101");
        sbRating.append("&clientversion=").append("101");
        Log.d("LinkTouchUtil" , "urladdress " + sbRating.toString());
        return sendForXMLString(sbRating.toString());
    }


    /*
     * 绑定分享
     * @param name 分享的名称 如 weibo 等
     * @param user 用户名
     * @param pwd 用户密码
     */
    public static String bindingShare(String name , String user ,
                                      String pwd, int firstBinding,
                                      boolean bautoSyn) {
        // Nulls become empty strings so the encoded block always has both keys. The credentials
        // are not placed in the URL directly: "username=u&password=p" is built first, passed
        // through Base64.encode, and sent as the single auth value.
        StringBuilder sb = new StringBuilder();
        user = (user==null)?"":user;
        pwd = (pwd==null)?"":pwd;
        sb.append("username=").append(user);
        sb.append("&password=").append(pwd);
        // getBytes() uses the platform default charset, so non-ASCII names depend on the device
        // setting.
        byte[] encode = Base64.encode(sb.toString().getBytes());
        String baseCode = new String(encode);
        Log.d("base64-------" , baseCode);
        sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("shareAuth.jsp?");
        sb.append("auth=").append(baseCode);
        sb.append("&key=").append(name);
        // Only firstBinding values 1 and 2 add first, installversion and platform; any other value
        // sends none of the three.
        if(firstBinding == 1) {
            sb.append("&first=" + firstBinding).append("&installversion="+ProductConfiguration.CURRENT_VERSION).append("&platform=android");
        }else if(firstBinding ==2) {
            sb.append("&first=" + firstBinding).append("&installversion="+ProductConfiguration.CURRENT_VERSION).append("&platform=android");
        }
        // The auto-sync choice is always sent, as follow=true or follow=false.
        if(bautoSyn) {
            sb.append("&follow=").append("true");
        }else {
            sb.append("&follow=").append("false");
        }
        return sendForXMLString(sb.toString());
    }


    /**
     * 分享操作
     *
     * @param modeList 分享授权信息
     * @param vmagid 召刊ID
     * @param articleId 文章ID
     * @param page 页码
     * @param content 内容
     * @param picLookID 图片ID
     */
    public static String commitShare(ArrayList<String> modeList, String vmagid ,
                                     String articleId , int page , int index ,
                                     String content , String picLookID) {

        // Each entry of modeList must hold at least four ';'-separated fields
        // (id;key;username;pwd), or indexing infos throws. Example: "1;k;u;p" appends
        // "id=1&key=k&username=u&pwd=p". Entries are appended back to back with no separator added
        // between them.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < modeList.size(); i++) {
            String mode = modeList.get(i);
            String[] infos = mode.split(";");
            sb.append("id=").append(infos[0]);
            sb.append("&key=").append(infos[1]);
            sb.append("&username=").append(infos[2]);
            sb.append("&pwd=").append(infos[3]);
        }
        // The encoded block is sent as slist; the share text itself goes in the POST body.
        byte[] encode = Base64.encode(sb.toString().getBytes());
        String baseCode = new String(encode);
        Log.d("base64-------" , baseCode);
        sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("share.jsp?");
        sb.append("magid=").append(vmagid);
        sb.append("&articleid=").append(articleId);
        sb.append("&pagenum=").append(page);
        sb.append("&index=").append(index);
        sb.append("&imgid=").append(picLookID);
        sb.append("&slist=").append(baseCode);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        // content must be non-null because it is trimmed before it is sent.
        nvps.add(new BasicNameValuePair("content" , content.trim()));
        Log.d("sharecontent", "share_url===" + sb.toString()+ content);
        return getContentFormPost(sb.toString() , nvps);
    }


    /**
     * 启动广告分享逻辑
     * @param sbrList 分享授权信息
     * @param adId 广告ID
     * @param content 分享的内容
     * @return
     */
    public static String commitADShare(ArrayList<String> sbrList , int adId , String content) {
        // Uses the same account encoding as commitShare, but the ad id goes in the URL and content
        // is sent without trimming.
        StringBuilder sb = new StringBuilder();
        String[] sbrinfos;
        for (int i = 0; i < sbrList.size(); i++) {
            String mode = sbrList.get(i);
            sbrinfos = mode.split(";");
            sb.append("id=").append(sbrinfos[0]);
            sb.append("&key=").append(sbrinfos[1]);
            sb.append("&username=").append(sbrinfos[2]);
            sb.append("&pwd=").append(sbrinfos[3]);
        }
        byte[] encode = Base64.encode(sb.toString().getBytes());
        String baseCode = new String(encode);
        Log.d("base64-------" , baseCode);
        sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("ad/sharead.jsp?");
        // Concatenating with "" only turns the int into its decimal text, e.g. 42 becomes "42".
        sb.append("adid=").append(adId+"");
        sb.append("&uid=").append(ProductConfiguration.getUserInfo().user_id);
        sb.append("&platform=").append("android");
        sb.append("&slist=").append(baseCode);
        Log.d("commitADShare-------" , sb.toString());
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new BasicNameValuePair("content" , content));
        return getContentFormPost(sb.toString() , nvps);
    }


    public static String getTopic(String topicID, String topicVersion) {
    	
        // A topicID that starts with "getTopic" or "getNode" is taken as a ready-made path plus
        // query. Example: "getNode.jsp?id=5" gives base + "getNode.jsp?id=5&dataversion=v". Any
        // other value is used as an id for getTopic.jsp.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        if (topicID.startsWith("getTopic") || topicID.startsWith("getNode")) {
            sb.append(topicID);
            sb.append("");
            sb.append("&dataversion=").append(topicVersion);
        } else {
            sb.append("getTopic.jsp?");
            sb.append("topicid=").append(topicID);
            sb.append("&dataversion=").append(topicVersion);
        }
        return YoucanClient.sendForXMLString(sb.toString());
    }

  
    /**
     * Same scheme as getTopic with a different prefix set. "getTopicMore.jsp?moduleid=3" starts
     * with "getTopic" but with none of these three, so here it would be sent as topicid to
     * getTopicIncludeCool.jsp.
     */
    public static String getTopicInfo(String topicID, String topicVersion) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        if (topicID.startsWith("getTopicInfo") || topicID.startsWith("getNode")|| topicID.startsWith("getTopicIncludeCool")) {
            sb.append(topicID);
            sb.append("&dataversion=").append(topicVersion);
        } else {
        	sb.append("getTopicIncludeCool.jsp?");
            sb.append("topicid=").append(topicID);
            sb.append("&dataversion=").append(topicVersion);
        }
        return YoucanClient.sendForXMLString(sb.toString());
    }
    

  
    /**
     * The block id is sent under the name moduleid.
     */
    public static String getTopicMore(String blockID) {
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("getTopicMore.jsp?");
        sb.append("moduleid=").append(blockID);
        return YoucanClient.sendForXMLString(sb.toString());
    }

    /**
     * 对召刊进行订阅、退订
     * @param brandId 品牌ID
     * @param type 订阅或退订
     */
    public static String orderMagazine(String brandId, String type) {
        // Whether this subscribes or unsubscribes is set by the type value the caller passes.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("subscribe.jsp?");
        sb.append("bid=").append(brandId);
        sb.append("&type=").append(type);
        String userid = ProductConfiguration.getUserInfo().user_id;
        // A stored id shorter than two characters counts as missing: "7", "" and null all send
        // uid=101.
        if (userid != null && userid.length() > 1) {
            sb.append("&uid=").append(userid);
        }else {
            sb.append("&uid=").append("101");
        }
        sb.append("&platform=").append("android");
        return YoucanClient.sendForXMLString(sb.toString());
    }

    /**
     * 获得已经订阅的召刊id
     */
    public static String getOrderMagazine() {
        // Uses the same uid rule as orderMagazine; here uid is the first parameter, so it follows
        // the "?" directly.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("getSubscribe.jsp?");
        String userid = ProductConfiguration.getUserInfo().user_id;
        if (userid != null && userid.length() > 1) {
            sb.append("uid=").append(userid);
        }else {
            sb.append("uid=").append("101");
        }
        sb.append("&platform=").append("android");
        return YoucanClient.sendForXMLString(sb.toString());
    }


    /**
     * 获取品牌列表
     * @param channelId 频道ID
     */
    public static String getBrandList(String channelId) {
        // Lists brands for one channel id.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("andrd_getBrandlist.jsp?");
        sb.append("channelid=").append(channelId);
        return sendForXMLString(sb.toString());
    }

 
    /**
     * Its only parameter is platform; the user and session come from addPublicParameter.
     */
    public static String getSubscribeList() {
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("getSubscribeInfo.jsp?");
        sb.append("platform=").append("android");
        return sendForXMLString(sb.toString());
    }


    /**
     * 订阅、退订专区方法
     * @param topicId 专区ID
     * @param state 订阅或退订
     * @return
     */
    public static String subscribeTopic(String topicId, String state) {
        // Uses the same uid rule and fallback "101" as orderMagazine, with the topic id and
        // subscribe state passed through.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("subscribeTopic.jsp?");
        sb.append("topicid=").append(topicId);
        sb.append("&type=").append(state);
        String userid = ProductConfiguration.getUserInfo().user_id;
        if (userid != null && userid.length() > 1) {
            sb.append("&uid=").append(userid);
        }else {
            sb.append("&uid=").append("101");
        }
        sb.append("&platform=").append("android");
        return sendForXMLString(sb.toString());
    }


    /**
     * 意见反馈
     * @param type 反馈类型
     * @param contact 联系方式
     * @param content 用户输入的反馈内容
     */
    public static String commitAdvice(String type,String contact,String content) {
        // Unlike the other POSTs, the body carries two fields, the feedback text and the contact
        // value.
        StringBuilder sb = new StringBuilder();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("feedback.jsp?");
        sb.append("type=").append(type);
        sb.append("&installversion=").append(
                ProductConfiguration.CURRENT_VERSION);
        // device is the IMEI from PhoneHelper, sent in the URL; platform is the text "1" here.
        sb.append("&device=").append(
                PhoneHelper.getIMEI());
        sb.append("&platform=").append("1");
        // Spaces in the model name are escaped by hand; other characters are passed through.
        sb.append("&phonemodel=").append(Build.MODEL.replace(" ","%20"));
        sb.append("&apn=").append(ProductConfiguration.getUserInfo().apn);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        // Both content and contact must be non-null, since both are trimmed.
        nvps.add(new BasicNameValuePair("content", content.trim()));
        nvps.add(new BasicNameValuePair("telephone", contact.trim()));
        return getContentFormPost(sb.toString(), nvps);
    }
    
    /**
     * 获取当前网络状态
     */
    public static NetworkInfo getNetworkInfo(Activity mActivity) {
    	// Walks the whole array and keeps overwriting result, so the last CONNECTED entry in array
    	// order wins, not the first; null when none is connected or no service is returned.
    	NetworkInfo result = null;
    	// Only the application context is used, so the activity reference is not held after the
    	// call.
    	ConnectivityManager connManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
    	if(connManager != null){
    		NetworkInfo[] info = connManager.getAllNetworkInfo();
    		if(info!=null){
    			for (int i = 0; i < info.length; i++) {
    				if(info[i].getState()==NetworkInfo.State.CONNECTED){
    					result = info[i];
    				}
    			}
    			return result;
    		}else{
    			return result;
    		}
    	}
    	return result;
    }
    
    
    /**
     * Stops at the first CONNECTED entry; any Context works, despite the parameter name.
     */
    public static boolean networkAble(Context mActivity){
    	// 判断是否存在已连接的网络
    	ConnectivityManager connManager = (ConnectivityManager) mActivity.getApplicationContext().getSystemService(Activity.CONNECTIVITY_SERVICE);
    	if(connManager != null){
    		NetworkInfo[] info = connManager.getAllNetworkInfo();
    		if(info!=null){
    			for (int i = 0; i < info.length; i++) {
    				if(info[i].getState()==NetworkInfo.State.CONNECTED){
    					return true;
    				}
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * Sends the same request as tencentUrlRequest: the endpoint path plus the public parameters.
     */
    public static String getTencentAuthorizationURL(){
		StringBuilder sb = new StringBuilder();
		sb.append(Constant.VMAG_SERVICE_PORT);
		sb.append(
		"getTencentAuthorizationURL.jsp?");
		return YoucanClient.sendForXMLString(sb.toString());
	}
	
	/**
	 * Nulls become empty strings so the Base64 block always has all three keys before it goes out
	 * as auth.
	 */
	public static String bindingTencentShare(String name, String code,
			String openid , String openkey, int firstBinding)
	{
		StringBuilder sb = new StringBuilder();
		
		code = (code==null)?"":code;
		openid = (openid==null)?"":openid;
		openkey = (openkey==null)?"":openkey;
		
		sb.append("code=").append(code);
		sb.append("&openid=").append(openid);
		sb.append("&openkey=").append(openkey);
		
		byte[] encode = Base64.encode(sb.toString().getBytes());
		String baseCode = new String(encode);
		Log.d("base64-------" , baseCode);
		sb = new StringBuilder();
		sb.append(Constant.VMAG_SERVICE_PORT);
		sb.append("shareTencentAuth.jsp?");
		sb.append("auth=").append(baseCode);
		sb.append("&key=").append(name);
		// firstBinding 1 adds only first; 2 also adds installversion and platform; other values
		// add none of them.
		if(firstBinding == 1) {
            sb.append("&first=" + firstBinding);
        }else if(firstBinding ==2) {
            sb.append("&first=" + firstBinding).append("&installversion="+ProductConfiguration.CURRENT_VERSION).append("&platform=android");
        }
		return sendForXMLString(sb.toString());
	}
	
	public static String commitTencentShare(String userid, String name, String accessToken, String expires_in,
			String refreshToken , String openid , String openkey


			

			, String vmagid, String articleid, int page, int currentArticle, String content, String picLookID)
	{
		// The seven account fields are not null-checked, so a null value is encoded as the text
		// "null".
		StringBuilder sb = new StringBuilder();

		sb.append("id=").append(userid);
		sb.append("&key=").append(name);
		sb.append("&access_token=").append(accessToken);
		sb.append("&expires_in=").append(expires_in);
		sb.append("&refresh_token=").append(refreshToken);
		sb.append("&openid=").append(openid);
		sb.append("&openkey=").append(openkey);

		byte[] encode = Base64.encode(sb.toString().getBytes());

		String baseCode = new String(encode);

		Log.d("base64-------" , baseCode);
		sb = new StringBuilder();
		sb.append(Constant.VMAG_SERVICE_PORT);
		sb.append("shareTencent.jsp?");
		sb.append("magid=").append(vmagid);
		sb.append("&articleid=").append(articleid);
		sb.append("&pagenum=").append(page);
		sb.append("&index=").append(currentArticle);
		sb.append("&imgid=").append(picLookID);
		sb.append("&slist=").append(baseCode);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
		// content must be non-null because it is trimmed before it is posted.
		nvps.add(new BasicNameValuePair("content" , content.trim()));
		Log.d("sharecontent", "share_url===" + sb.toString()+ content);
		return getContentFormPost(sb.toString() , nvps);
	}
	
	public static String commitADTencentShare(String userid, String name, String access_token, String expires_in,
		String refresh_token, String openid , String openkey, String vmagid, int adId, String content)
	{
		// Encodes the same account block as commitTencentShare, but sends it to an ad-share
		// endpoint with the ad id.
		StringBuilder sb = new StringBuilder();

		sb.append("id=").append(userid);
		sb.append("&key=").append(name);
		sb.append("&access_token=").append(access_token);
		sb.append("&expires_in=").append(expires_in);
		sb.append("&refresh_token=").append(refresh_token);
		sb.append("&openid=").append(openid);
		sb.append("&openkey=").append(openkey);

		byte[] encode = Base64.encode(sb.toString().getBytes());
		String baseCode = new String(encode);
		Log.d("base64-------" , baseCode);
		sb = new StringBuilder();
		sb.append(Constant.VMAG_SERVICE_PORT);
        // name must be non-null since equals is called on it; "tencent" picks the dedicated
        // endpoint and every other name uses the general ad-share endpoint.
        if(name.equals("tencent")) {
            sb.append("ad/sharead_tencent.jsp?");
        }else {
            sb.append("ad/sharead.jsp?");
        }

		sb.append("adid=").append(adId+"");
		sb.append("&uid=").append(ProductConfiguration.getUserInfo().user_id);
		sb.append("&platform=").append("android");
		sb.append("&slist=").append(baseCode);
		Log.d("commitADShare-------" , sb.toString());
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
		nvps.add(new BasicNameValuePair("content" , content));
		return getContentFormPost(sb.toString() , nvps);
	}
	
	public static String bindTencentShare(String unparsedResponse, int firstBinding)
	{
		// Builds the binding URL but sends nothing; the caller receives the string and decides how
		// to request it.
		StringBuilder sb = new StringBuilder();
		
		// The whole reply string is Base64-encoded and becomes the auth value.
		byte[] encode = Base64.encode(unparsedResponse.toString().getBytes());
		String baseCode = new String(encode);
		Log.d("base64-------" , baseCode);
		
		sb.append(Constant.VMAG_SERVICE_PORT);
		sb.append("shareTencentAuth.jsp?");
		sb.append("auth=").append(baseCode);
		if(firstBinding == 1) {
            sb.append("&first=" + firstBinding);
        }else if(firstBinding ==2) {
            sb.append("&first=" + firstBinding);
        }
		// Unlike bindingTencentShare, installversion, platform and key=tencent are always
		// appended, whatever firstBinding is.
		sb.append("&installversion="+ProductConfiguration.CURRENT_VERSION).append("&platform=android").append("&key=tencent");
		return sb.toString();
	}
	
	/**
	 * The path ends with "?", so addPublicParameter starts its part with "clientversion=" and no
	 * "&".
	 */
	public static String tencentUrlRequest(){
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.VMAG_SERVICE_PORT).append("getTencentAuthorizationURL.jsp?");
		return YoucanClient.sendForXMLString(sb.toString()); 
	}

	/**
	 * The three values are appended without encoding, and this query string is handed to
	 * sendForXMLString with no base address before it.
	 */
	public static String authSucessfullRequest(String code,String openid,String openkey){
		StringBuffer sb = new StringBuffer();
		sb.append("")
		.append("code=").append(code)
		.append("&openid=").append(openid)
		.append("&openkey=").append(openkey);     
		return YoucanClient.sendForXMLString(sb.toString()); 
	}
	
	/**
	 * Sends only the magazine id to getCoolMagazine.jsp and returns the raw reply.
	 */
	public static String updateDownloadCountRequest(String vmagid){
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.VMAG_SERVICE_PORT)
		.append("getCoolMagazine.jsp?")
		.append("vmagid=").append(vmagid);
		return YoucanClient.sendForXMLString(sb.toString());
	}

	/**
	 * Asks for app version data; who compares it with CURRENT_VERSION is left to the caller of
	 * this method.
	 */
	public static String checkUpdate(){
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.VMAG_SERVICE_PORT).append("getAppVersion.jsp?");
		return YoucanClient.sendForXMLString(sb.toString());
	}
	
	
	/**
	 * 请求应用推荐 
	 * @return
	 */
	public static String getAPPRecommend(){
		// Like the other vxml endpoints, this builds on SERVICE_INTERFACE_NEW, not on
		// VMAG_SERVICE_PORT.
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.SERVICE_INTERFACE_NEW).append("xml/appRecommend.vxml?");
		return YoucanClient.sendForXMLString(sb.toString());
	}
	/**
	 * 获取消息中心消息
	 * */
	public static String getMessagesFromServer() {
		// No parameters of its own; user and session come from addPublicParameter.
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.SERVICE_INTERFACE_NEW).append("xml/messageCenter.vxml?");
		return YoucanClient.sendForXMLString(sb.toString());
	}
	
	/**
	 * 推送消息通知启动品牌获取详细消息
	 * */
	public static String getBrandMessagesFromServer(String bid) {
		// Fetches messages for one brand id, as used when a pushed message opens a brand.
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.SERVICE_INTERFACE_NEW).append("xml/getBrandMsg.vxml?");
		sb.append("bid=").append(bid);
		return YoucanClient.sendForXMLString(sb.toString());
	}
	
	/**
	 * 请求获取投票详情
	 * */
	public static String getVoteFromServer(String vid) {
		// Fetches one vote's details by its id.
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.SERVICE_INTERFACE_NEW).append("xml/getVoteDetail.vxml?").append("vid=")
		.append(vid);
		return YoucanClient.sendForXMLString(sb.toString());
	}
	/**
	 * 上传推荐的文章id
	 * */
	public static String addArticleRecommendToServer(String cid) {
		// Builds exactly the same request as submitSingleArticleSayGood.
		StringBuffer sb = new StringBuffer();
		sb.append(Constant.SERVICE_INTERFACE_NEW).append("xml/addContentRecommend.vxml?")
		.append("cid=").append(cid);
		return YoucanClient.sendForXMLString(sb.toString());
	}

	public static String postPingBackFile(File file) {
		// The ping-back address is resolved through Constant.host, and the file is uploaded
		// through postFile.
		String reportUrl = Constant.host("http://log.reader.example/applog/interface/ping_back.jsp");
		return postFile(reportUrl, file);
	}
	
	public static String postFile(String reportUrl, String filePath){
		// Only wraps the path in a File; the checks and upload are in the File overload.
		File file = new File(filePath);
		return postFile(reportUrl, file);
	}

	/**
	 * Returns null when the path is not an existing regular file, when reading fails, or on any
	 * I/O error, and the reply body otherwise.
	 */
	public static String postFile(String reportUrl, File file) {
		String strRespBosy = null;
		if (file.exists() && file.isFile()) {
			HttpURLConnection conn = null;
			FileInputStream fisContent = null;
			try {
				URL url = new URL(reportUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				// The length is cast to int and used as the number of bytes to read from the file.
				int contentLen = (int) file.length();
				conn.addRequestProperty("content-type",
						"application/octet-stream");

				// This header only declares gzip; the bytes are sent unchanged, so the file on
				// disk must already be gzip-compressed.
				conn.addRequestProperty("Content-Encoding", "gzip");

				

				fisContent = new FileInputStream(file);

				// If BytesUtil returns null, nothing is written and the method returns null
				// without reading a reply.
				byte[] content = BytesUtil.readBytes(fisContent, contentLen);
				if (null != content) {
					OutputStream ouputStream = new BufferedOutputStream(
							conn.getOutputStream());
					// The body is written and flushed before getInputStream, which completes the
					// request and waits for the reply.
					ouputStream.write(content);
					ouputStream.flush();
					// For error statuses HttpURLConnection throws IOException here, so those
					// replies end as null rather than as an error body.
					InputStream inputStream = conn.getInputStream();
					strRespBosy = NetworkUtil.readString(inputStream);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				// The connection is dropped and the file closed on every path; errors while
				// closing are ignored so they cannot replace the result.
				try {
					if (null != conn) {
						conn.disconnect();
					}
					if (null != fisContent) {
						fisContent.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return strRespBosy;
	}

	/**
	 * 获取开屏广告接口请求
	 * @param context
	 * @return
	 */
	public static String getLoadingAdFromServer(Context context) {
		// Uses the same device id fallback and hash as login, but unlike login it never changes
		// the stored apn.
		String imei = ProductConfiguration.getUserInfo().IMEI;
        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(imei == null){
            imei = telephonyManager.getDeviceId();
        }
        if(imei == null){
            imei = "";
        }

        Log.d(TAG, "-----| "+imei+" |-----");
        String mid = CommonUtils.md5(imei);
        StringBuffer sb  = new StringBuffer();
        sb.append(Constant.VMAG_SERVICE_PORT);
        sb.append("ad/getLoadingAd.jsp?");
        sb.append("mid=").append(mid);
        return YoucanClient.sendForXMLString(sb.toString());
	}
	
	/**
	 * 开屏广告数据统计显示成功上报
	 * @param aid
	 */
	public static String reportSplashAd(String aid, String uid) {
		// Unlike the other log.jsp reports, which use send, this one goes through
		// sendForXMLString, so it carries the public parameters and returns the body only on 200.
		// Example: aid "a1", uid "u2" gives detail=android_loadingadshow_a1:u2.
		StringBuffer sb = new StringBuffer();
    	sb.append(Constant.host("http://log.reader.example/applog/interface/log.jsp"));
		sb.append("?detail=").append("android_loadingadshow_").append(aid).append(":")
		.append(uid);
        return YoucanClient.sendForXMLString(sb.toString());
	}

    
}
