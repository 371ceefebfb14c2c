/*
 * Shares zine covers, articles and ads to WeChat through an IWXAPI that is created and registered
 * in the constructor. Each share method works out a URL, a title and an optional thumbnail, then
 * hands them to sendWebPage. An ad with no outbound link is sent as an image instead. The caller
 * picks the target scene, and each request gets a transaction id made of a type prefix plus the
 * current time in milliseconds.
 */
package viva.android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import viva.android.ad.AdInfo;
import viva.android.cache.CacheManager;

public class WxShare {
	private static final String APP_ID = "YOUR_WX_APP_ID";
	// 支持分享到朋友圈的最低微信版本
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private IWXAPI wxapi;
	
	public IWXAPI getWxapi() {
		return wxapi;
	}

	public boolean isWxInstalled(){
		return wxapi.isWXAppInstalled();
	}
	
	public WxShare(Context context){
		wxapi = WXAPIFactory.createWXAPI(context, APP_ID, false);
		// Registering here means every later sendReq runs on an app id that is already registered.
		wxapi.registerApp(APP_ID);
	}
	
	public void shareCover(int scene, String vmagid, Zine zine){
		String title = zine.getMagName();
		String url = "http://wap.magreader.example/u.ashx?i=fenxiang;" + vmagid;
		String imgPath = zine.getFirstImgFromPage(0);
		Bitmap thumbnail = genThumbnail(imgPath);
		sendWebPage(scene, url, title, thumbnail);
	}
	
	public void shareArticle(boolean vx2Zine, int scene, String vmagid, int pageIndex, String title, Zine zine){
		// The image path is taken before pageIndex may be decremented below, so the thumbnail
		// always comes from the page as passed in.
		String imgPath = zine.getFirstImgFromPage(pageIndex);
		
		Log.d("WxShare","shareArticle");
		
                String url;
              if (vx2Zine) {
		       // vx2 文章
                     String strVX2ZineFormat = "http://cms.magreader.example/ux1cms/x1/share/share.jsp?magId=%s&artId=%s&pageNo=%s";
                          
                                      Log.d("WxShare","vx2Zine = true" );
			  
                      String articleID = zine.getArticleId(pageIndex);
                      int index = zine.getPageIndexInArticle(articleID, pageIndex);
		
                      // pageNo is the 1-based page within the article: a page that is index 0 in
                      // its article gives pageNo=1.
                      url = String.format(strVX2ZineFormat,vmagid,articleID,index+1);

              } else {
		    // A non-numeric vmagid makes parseInt throw NumberFormatException. For ids above 107,
		    // page index 5 ends the URL with ;5, otherwise with ;6.
		    int n = Integer.parseInt(vmagid);
		    if(n>107){
			  pageIndex--;
		    }
		    //正常文章
			url = "http://wap.magreader.example/u.ashx?i=fenxiang;" + vmagid + ";" + (pageIndex+1);
              }
		
		// A null or empty title falls back to the magazine name.
		if(title==null||title.equals("")){
			title = zine.getMagName();
		}
		Bitmap thumbnail = genThumbnail(imgPath);

		Log.d("WxShare", "scene = " + scene);
		Log.d("WxShare", "url = " + url);  
		Log.d("WxShare", "title = " + title);
		Log.d("WxShare", "imgPath = " + imgPath);
		
		sendWebPage(scene, url, title, thumbnail);
	}
	
	public void shareAd(int scene, CacheManager cacheMgr, AdInfo adInfo){
		String url = null;
		// Only the first focus of the link type is used; later links are ignored.
		for(AdInfo.AdFocus adFocus : adInfo.focusList){
			// 取第一个链接类型的焦点
			if (adFocus.itemtype == AdInfo.AdFocus.TYPE_OUT_LINK) {
				url = adFocus.itemcontent;
				break;
			}
		}
		String imgPath = cacheMgr.getAdBitmapCachePath(adInfo.pic1);
		
		// With no link, the cached ad picture is shared as a plain image.
		if(url==null){
			sendImage(scene, imgPath);
		}else{
			// The title is two spaces rather than empty.
			sendWebPage(scene, url, "  ", genThumbnail(imgPath));
		}
	}
	
	private Bitmap genThumbnail(String imgPath){
		Bitmap bitmap = null;
        if (imgPath!=null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Asks the decoder to subsample by 10 in each dimension, which the decoder may round
            // down to a power of two. The result is null when the path is null or the decode
            // fails.
            options.inSampleSize=10;
            bitmap = BitmapFactory.decodeFile(imgPath,options );
        }
        return bitmap;
	}
	
	private void sendWebPage(int scene, String url, String title, Bitmap thumbBitmap){
		Log.d("WxShare", "sendWebPage");
		WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webObj;
        msg.title = title;
        // The URL doubles as the description shown with the link.
        msg.description = url;
        if(thumbBitmap!=null){
            msg.setThumbImage(thumbBitmap);
        }
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        Log.d("WxShare", "req.toString is " + req.toString());
        wxapi.sendReq(req);
        Log.d("WxShare", "sendReq ");
	}
	
	public void sendImage(int scene, String imgPath){
		
	    WXImageObject imgObj = new WXImageObject();
	    imgObj.setImagePath(imgPath);

	    Bitmap bmp = BitmapFactory.decodeFile(imgPath);
	    // Scales to 150 by 150, ignoring aspect ratio. The full bitmap is recycled only when
	    // scaling returned a new object, so the thumbnail is never freed.
	    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
	    if (thumbBmp != bmp) bmp.recycle();

	    WXMediaMessage msg = new WXMediaMessage();
	    msg.mediaObject = imgObj;
	    msg.setThumbImage(thumbBmp);

	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = "image" + System.currentTimeMillis();
	    req.message = msg;
	    req.scene = scene;
	    
	    wxapi.sendReq(req);
	}
}
