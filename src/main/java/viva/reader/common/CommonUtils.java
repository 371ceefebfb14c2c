/*
 * Static helpers for the reader's screens. They build magazine file paths under the
 * ProductConfiguration directories, run SAX parsing into caller-supplied handlers, format sizes,
 * hashes and counts, and measure free storage. They also route a tapped topic item to the matching
 * screen or system intent. No fields are kept, so each method works only on its arguments and on
 * shared singletons such as DownloadManager, SQLiteHelper and TopicClickReport. The storage
 * helpers build on one another: forecastFreeSpace takes getAvailStorageSize, which picks SD-card
 * or internal measurement, and subtracts the sizes of queued downloads.
 */
package viva.reader.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BrowseActivity;
import viva.reader.activity.CoverActivity;
import viva.reader.activity.MagazineDetailActivity;
import viva.reader.activity.TopicActivity;
import viva.reader.activity.VoteActivity;
import viva.reader.activity.XkMagazineDetailActivity;
import viva.reader.meta.Article;
import viva.reader.meta.BrandInfo;
import viva.reader.meta.TopicItem;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.TopicClickReport;
import viva.util.Log;
import viva.util.database.SQLiteHelper;
import viva.util.download.Download;
import viva.util.download.DownloadManager;

import solnorix.reader.R;

public class CommonUtils {
	
	public static void setEmptyClue(AdapterView<?> adpaterView, int resid) {
		setEmptyClue(adpaterView, resid, 0);
	}

	/**
	 * Wraps the adapter view in a new FrameLayout that takes its place in the parent with the
	 * original layout params, then stacks the inflated empty view under it and registers it as the
	 * empty view. The adapter view must already have a ViewGroup parent, and empty_view must hold
	 * TextViews at child 0 and, when resid2 is used, child 1. Calling this twice on one view wraps
	 * it in a second frame.
	 */
	public static void setEmptyClue(AdapterView<?> adpaterView, int resid,
			int resid2) {
		Context ctx = adpaterView.getContext();
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(ctx).inflate(
				R.layout.empty_view, null);
		// The empty view takes the list's background so the placeholder looks continuous with the
		// list area.
		viewGroup.setBackgroundDrawable(adpaterView.getBackground());
		TextView txtView = (TextView) viewGroup.getChildAt(0);
		txtView.setText(resid);

		// Zero or a negative value skips the second line, which is how the two-argument overload
		// shows only one message.
		if (resid2 > 0) {
			TextView txt2 = (TextView) viewGroup.getChildAt(1);
			txt2.setText(resid2);
		}

		ViewGroup parent = (ViewGroup) adpaterView.getParent();
		ViewGroup.LayoutParams params = adpaterView.getLayoutParams();

		// The view must leave its parent before it can be added to the frame, since a view can
		// only have one parent.
		parent.removeView(adpaterView);
		FrameLayout frameLayout = new FrameLayout(ctx);
		parent.addView(frameLayout, params);

		ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The empty view is added first, so it sits below the adapter view in drawing order.
		frameLayout.addView(viewGroup, params1);
		frameLayout.addView(adpaterView, params1);

		adpaterView.setEmptyView(viewGroup);
		adpaterView.requestLayout();
	}

	/**
	 * Only outWidth, outHeight and outMimeType are filled in. No pixels are allocated, but the
	 * stream is read, so callers need a fresh or reset stream to decode the image afterwards.
	 */
	public static BitmapFactory.Options getBitmapBounds(InputStream is) {
		BitmapFactory.Options options = new BitmapFactory.Options();		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		return options;
	}

	public static BitmapFactory.Options getBitmapBounds(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return options;
	}
    /**
     * createNewFile does nothing if the file exists, and FileOutputStream then truncates it, so
     * existing content is replaced. On a write error the stream is closed and the same exception
     * is rethrown.
     */
    public static void saveFile(String filename, byte[] data) throws IOException {
    	FileOutputStream fos = null;
    	try {
	    	File file = new File(filename);
	    	file.createNewFile();
	    	fos = new FileOutputStream(file);
	    	fos.write(data);
	    	fos.close();
    	} catch (IOException e) {
    		if (fos != null)
    			fos.close();
    		throw e;
    	}
    }
    
    /**
     * An interrupt ends the wait early and is not reported to the caller.
     */
    public static void sleep(long time) {
		try {
			Thread.sleep(time);
			} catch (InterruptedException ex) {
			} 
		}
    
    public static Drawable fileToImage(String fileImage) {
    	Drawable bitmap = new BitmapDrawable(fileImage);
		return bitmap;    	
    }
    
    public static void shortVibrate(Application application) {
        Vibrator vibrator = (Vibrator) application.getSystemService(Activity.VIBRATOR_SERVICE);
        // Vibrator patterns alternate wait and vibrate times in milliseconds: wait 10, buzz 50,
        // wait 10, buzz 10. The repeat index -1 plays the pattern once.
        long[] pattern = { 10, 50, 10, 10 };
        vibrator.vibrate(pattern, -1);
    }

    /**
     * For vmagid "123" this gives the magazine directory followed by "mag123.vmag". The
     * two-argument overloads below build the ".zip" name instead.
     */
    public static String getZinePathById(String vmagid) {
        return ProductConfiguration.getMagazineDirectoryPath() + "mag" + vmagid + ".vmag";
    }
    
    public static String  getPhoneZinePathById(String vmagid) {
        return ProductConfiguration.getPhoneMagazineDirectoryPath() + "mag" + vmagid + ".vmag";
    }
    
    public static String  getZinePathById(String vmagid, int type) {
        return ProductConfiguration.getMagazineDirectoryPath() + "mag" + vmagid + ".zip";
    }
    
    public static String  getPhoneZinePathById(String vmagid, int type) {
        return ProductConfiguration.getPhoneMagazineDirectoryPath() + "mag" + vmagid + ".zip";
    }
    
    public static String getTempZinePathById(String vmagid){
    	String tempFilePath=ProductConfiguration.getTempDirectoryPath()+"mag"+vmagid+".temp";
    	return tempFilePath;
    }
    
    /**
     * Uses the same temp directory as getTempZinePathById, so both return the same path for a
     * given id.
     */
    public static String getPhoneTempZinePathById(String vmagid){
    	String tempFilePath = ProductConfiguration.getTempDirectoryPath()+"mag"+vmagid+".temp";
    	return tempFilePath;
    }
    
    /**
     * The handler class needs a public no-argument constructor. The filled handler is returned for
     * the caller to read.
     */
    public static <T extends ContentHandler> T parseXml(String xml,
            Class<T> clazz) throws SAXException,
            IOException, ParserConfigurationException {
        // The handler is built by reflection, which is why the class needs the no-argument
        // constructor described above.
        T handler = null;
        try {
            handler = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SAXParserFactory spfactory = SAXParserFactory.newInstance();
        spfactory.setNamespaceAware(true);
        SAXParser saxParser = spfactory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        disableExternalEntities(xmlReader);
        xmlReader.setContentHandler(handler);

        InputSource source = new InputSource(new StringReader(xml));
        xmlReader.parse(source);
        return handler;
    }
    
    /**
     * Same parsing setup as the String form, but reads from a file and always closes the reader in
     * the finally block, even when parsing throws.
     */
    public static ContentHandler parseXml(File xmlFile,
            Class<? extends ContentHandler> clazz) throws SAXException,
            IOException, ParserConfigurationException {
        ContentHandler handler = null;
        try {
            handler = clazz.newInstance();
        } catch (Exception e) {
        }

        SAXParserFactory spfactory = SAXParserFactory.newInstance();
        spfactory.setNamespaceAware(true);
        SAXParser saxParser = spfactory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        disableExternalEntities(xmlReader);
        xmlReader.setContentHandler(handler);
        FileReader reader = new FileReader(xmlFile);
        try {
            InputSource source = new InputSource(reader);
            xmlReader.parse(source);
        } finally {
            reader.close();
        }
        return handler;
    }
    
    // Keeps the parser from resolving external entities; readers without these features are left as they are.
    private static void disableExternalEntities(XMLReader xmlReader) {
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
        }
    }
    
    /**
     * Divides by 1024 up to three times and formats two decimals. For example, 1536 gives "1.50KB"
     * and 5368709120 gives "5.00GB". Anything under 1024 bytes gives "0" with no suffix. A null
     * argument throws on unboxing.
     */
    public static String formatSize(Long size){
   	  String suffix=null;
   	  float tempSize=size.longValue();
   	  String pointNum=null;
   	  if(tempSize>=1024){
   		  suffix="KB";
   		  tempSize=tempSize/1024;
   		 if(tempSize>=1024){
   			 suffix="MB";
   			 tempSize=tempSize/1024;
   			 if(tempSize>=1024){
   				 suffix="GB";
   				 tempSize=tempSize/1024;
   			 }
   		 }
   		 DecimalFormat fnum=new DecimalFormat("##0.00");
   		 pointNum=fnum.format(tempSize);
   	  }
   	  StringBuilder resultBuffer=new StringBuilder();
   	  if(pointNum!=null)
   		  resultBuffer.append(pointNum);
   	  else
   		  resultBuffer.append(0);
   	  if(suffix!=null)
   		  resultBuffer.append(suffix);
   	  return resultBuffer.toString();
     }
    
    /**
     * Produces 32 lowercase hex characters, two per digest byte, built by toChar from the high and
     * low nibbles. The string is encoded with the platform default charset. An empty string is
     * returned only if the MD5 algorithm is unavailable.
     */
    public static String md5(String s) {
    	try {
    		MessageDigest digest = MessageDigest.getInstance("MD5");
    		digest.update(s.getBytes());
    		byte messageDigest[] = digest.digest();
    		StringBuffer hexString = new StringBuffer();    		
    		for (int i = 0; i < messageDigest.length; i++) {
    			int value = messageDigest[i] & 0xFF;
    			hexString.append(toChar(value / 16)).append(toChar(value % 16));
    		}
    		return hexString.toString();
    	} catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	return "";
    }

    /**
     * Maps 0-15 to '0'-'9' and 'a'-'f'. For example, byte 0xAB becomes value 171, giving nibbles
     * 10 and 11 and the characters "ab".
     */
    private static char toChar(int i) {
    	i &= 0xF;
    	if (i > 9) 
    		return (char) (i - 10 + 'a');
    	else
    		return (char) (i + '0');
    }
    
    public static boolean resultOK(String result) {
		// True only for the exact string "0"; null and any other code give false.
		return "0".equals(result);
	}
    
    /**
     * Each element's toString becomes one line, so the result ends with a newline. A null list
     * gives an empty string.
     */
    public static String ZineListToString(List<ZineInfo> list) {
    	if (list != null) {
    		StringBuilder sb = new StringBuilder();
    		for (ZineInfo zine : list) {
    			sb.append(zine.toString()).append("\n");
    		}
    		return sb.toString();
    	}
    	return "";
    }
    
    public static String BrandListToString(List<BrandInfo> brandList) {
    	if (brandList != null) {
    		StringBuilder sb = new StringBuilder();
    		for (BrandInfo brandInfo : brandList) {
    			sb.append(brandInfo.toString()).append("\n");
    		}
    		return sb.toString();
    	}
    	return "";
    }
    
    /**
     * Reads one SAX element's attributes into a new ZineInfo. caption and brandname both come from
     * "brandname", while period and discaption both come from "caption". magazineType is set to 1
     * only when isCoolMag is exactly "1". A missing or unparsable articlestars leaves the field at
     * its default, because the parse exception is swallowed.
     */
    public static ZineInfo parseZineItem(Attributes atts) {
    	ZineInfo zine = new ZineInfo();    	
		zine.vmagid = atts.getValue("vmagid");
		zine.img = atts.getValue("simg");
		zine.bimg = atts.getValue("bimg"); 
		zine.mimg = atts.getValue("mimg"); 
		zine.caption = atts.getValue("brandname");
		zine.brandname=atts.getValue("brandname");
		zine.period = atts.getValue("caption");
		zine.discaption = atts.getValue("caption"); 
		zine.articleid = atts.getValue("articleid"); 
		zine.articlename = atts.getValue("articlename");
		if(atts.getValue("isCoolMag")!=null && atts.getValue("isCoolMag").equals("1"))
			zine.magazineType = 1;
		zine.size=atts.getValue("size");
		zine.pv=atts.getValue("pv");
		try{
		zine.articlestars=Float.parseFloat(atts.getValue("articlestars"));
		}catch(Exception e){
			
		}
		zine.desc=atts.getValue("desc");
		return zine;
    }

    public static String inputStream2String(InputStream is) throws IOException {
        // readLine drops line terminators, so lines are joined with no separator. Bytes are
        // decoded with the default charset, and the stream is left open for the caller.
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }
    
    /**
     * Returns available space in megabytes as a float. For example, 4096-byte blocks with 262144
     * available give 1024.0. The logged totals are in kilobytes.
     */
    public static float readSystem(String root) {
        StatFs sf = new StatFs(root);
        float blockSize = sf.getBlockSize();
        float blockCount = sf.getBlockCount();
        float availCount = sf.getAvailableBlocks();
        Log.d("CommonUtils", "block size: " + blockSize
                + " ,block number: " + blockCount + " ,count: "
                + blockSize * blockCount / 1024 + " KB");
        Log.d("CommonUtils", "usable block: " + availCount
                + " ,usable size: " + availCount * blockSize / 1024 + " KB");

        return availCount * blockSize / 1024 / 1024;
    }
    
    public static boolean checkOnClick(int scrollY, View adFocusView, MotionEvent event) {
		float ev_x = event.getX(); 
		// Adding scrollY converts the touch point from screen position to the scrolled content's
		// coordinates, which is where the view's left and top are measured.
		float ev_y = event.getY() + scrollY;
		int x1 = adFocusView.getLeft();
		int x2 = x1 + adFocusView.getWidth();
		int y1 = adFocusView.getTop();
		int y2 = y1 + adFocusView.getHeight();
		// The bounds are inclusive, so a touch exactly on the right or bottom edge still counts.
		if (x1 <= ev_x && ev_x <= x2 && y1 <= ev_y && ev_y <= y2) {
			return true;
		} else {
			return false;
		}
	}
    
    public static void onFocusClick( TopicItem topicItem , Context context, String topicId, String source) {
    	if (topicItem != null) {
		// With no network the user sees a toast and nothing else runs, including the parsing of
		// the action.
		if(!YoucanClient.networkAble(context)){
			Toast.makeText(context, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
			return ;
		}
		String itemContent = topicItem.url;
		// The action must be a numeric string; any other value makes parseInt throw before a
		// branch is chosen.
		int type = Integer.parseInt(topicItem.getAction());
		Log.d("--------------", "type============" + type);
		Log.d("--------------", topicItem.url);
		// url holds "vmagid" or "vmagid:page". A page above 0 opens the reader at page minus one,
		// so "55:3" opens index 2. A missing or "0" page opens the detail screen instead. A
		// non-numeric page throws.
		if (type == TopicItem.TYPE_OPEN_MAG) {
			ZineInfo zine = new ZineInfo();
			String[] contents = itemContent.split(":");
			if (contents != null) {
				zine.vmagid = contents[0];
				zine.brandname = topicItem.title;
				zine.caption = topicItem.title;
				zine.period = topicItem.subTitle;
				zine.img = topicItem.img;
				zine.bimg = topicItem.bigImg;
				int currentPage = 0;
				if (contents.length >= 2 && Integer.valueOf(contents[1].trim()) > 0) {
					currentPage = Integer.valueOf(contents[1].trim()) - 1;
					// Reading is started and the click recorded only when the context is an
					// Activity.
					if(context instanceof Activity){
						MenuAction.readZine((Activity)context, zine, currentPage);
						TopicClickReport.instance().recordItemClick(topicItem);
					}
				} else if (zine.vmagid != null) {
					// 进入杂志详情界面
					MagazineDetailActivity.invoke((Activity) context, zine.vmagid,"zhuanqu",currentPage,topicId,topicItem.bid,source);
					TopicClickReport.instance().recordItemClick(topicItem);
				}
			}			
		} else if (type == TopicItem.TYPE_OUT_LINK) {
			// A click is recorded only after an intent is actually started; a bad URL or phone
			// number just shows a toast.
			if (URLUtil.isHttpUrl(itemContent)) {
				Uri uri = Uri.parse(itemContent);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(it);
				TopicClickReport.instance().recordItemClick(topicItem);
			} else {
				Toast.makeText(context, context.getText(R.string.url_error_info), Toast.LENGTH_SHORT).show();
			}			
		} else if (type == TopicItem.TYPE_TELEPHONE) {
			if (!PhoneNumberUtils.isGlobalPhoneNumber(itemContent)) {
				Toast.makeText(context, R.string.invoid_phone_number, Toast.LENGTH_SHORT).show();
			}else {
				// ACTION_CALL dials immediately rather than opening the dialer.
				Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemContent));
				context.startActivity(intentDial);				
				TopicClickReport.instance().recordItemClick(topicItem);
			}
		} else if (type == TopicItem.TYPE_VIDEO) {
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(context, context.getText(R.string.url_error_info), Toast.LENGTH_SHORT).show();
			} else {
				Uri uri = Uri.parse(itemContent);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    context.startActivity(intent);
				TopicClickReport.instance().recordItemClick(topicItem);
			}
		}  else if (type == TopicItem.TYPE_AUDIO) {
			Log.d("CommonUtil", "itemContent===" + itemContent);
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(context, context.getText(R.string.url_error_info), Toast.LENGTH_SHORT).show();
			} else {
				Uri uri = Uri.parse(itemContent);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
				TopicClickReport.instance().recordItemClick(topicItem);
			}
		}else if (type == TopicItem.TYPE_IN_LINK) {
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(context, context.getText(R.string.url_error_info), Toast.LENGTH_SHORT).show();
			}else{
				BrowseActivity.invoke(context, topicItem.title, itemContent);
				TopicClickReport.instance().recordItemClick(topicItem);
			}
		} else if (type == TopicItem.TYPE_TOPIC_LINK) {
			// 进入专题详情界面
			Intent intent = new Intent(context, TopicActivity.class);
			intent.putExtra("topicId", itemContent);
			intent.putExtra("topic", true);
			context.startActivity(intent);
			TopicClickReport.instance().recordItemClick(topicItem);
		} else if (type == TopicItem.TYPE_ARTICLE) {
			Article article = new Article();
			article.id=topicItem.id;
			article.magImage=topicItem.bigImg;
			article.magContent=topicItem.desc;
			article.magTitle=topicItem.title;
			ArticleActivity.readArticle(context,article);
			TopicClickReport.instance().recordItemClick(topicItem);
		}else if (type == TopicItem.TYPE_OPEN_XK_DETAIL) {
			try {
				// Versions below API level 11 get a toast and stop. A parse failure of the SDK
				// string is printed and the branch goes on.
				if(Integer.valueOf(android.os.Build.VERSION.SDK) < 11){
					Toast.makeText(context, R.string.os_unsupport, Toast.LENGTH_SHORT).show();
					return ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ZineInfo zine = new ZineInfo();
			String[] contents = itemContent.split(":");
			if (contents != null) {
				zine.vmagid = contents[0];
				zine.brandname = topicItem.title;
				zine.caption = topicItem.title;
				zine.period = topicItem.subTitle;
				zine.img = topicItem.img;
				zine.bimg = topicItem.bigImg;
				if (zine != null) {
					if(zine.vmagid!=null){
						// 进入杂志详情界面
						XkMagazineDetailActivity.invoke((Activity) context, zine.vmagid,"zhuanqu",0,topicId,topicItem.bid,source,1);
						TopicClickReport.instance().recordItemClick(topicItem);
		            }
				}
			}
		}else if (type == TopicItem.TYPE_DOWNLOAD_XK) {
			try {
				if(Integer.valueOf(android.os.Build.VERSION.SDK) < 11){
					Toast.makeText(context, R.string.os_unsupport, Toast.LENGTH_SHORT).show();
					return ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			ZineInfo zine = new ZineInfo();
			String[] contents = itemContent.split(":");
			if (contents != null) {
				zine.vmagid = contents[0];
				zine.brandname = topicItem.title;
				zine.caption = topicItem.title;
				zine.period = topicItem.subTitle;
				zine.img = topicItem.img;
				zine.bimg = topicItem.bigImg;
				if (zine != null) {
					if(zine.vmagid!=null){
						// 下载杂志
						MenuAction.magDownload((Activity)context,zine,zine.getImg(),1,"zhuanqu",topicId,topicItem.bid, source);;
		            }
				}
			}
		}else if (type == TopicItem.TYPE_OPEN_COVER_FLOW) {
			// Only the part before the first ':' is used, as the brand id.
			String[] contents = itemContent.split(":");
			if (contents != null) {
				Intent intent = new Intent();
				intent.setClass(context, CoverActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				BrandInfo info = new BrandInfo();
				info.brandId = contents[0];
				info.caption = topicItem.title;
				info.magCount = 6;
				Bundle bundle = new Bundle();
				bundle.putSerializable("coverBrand", info);
				intent.putExtra("cover_title", info.caption);
				intent.putExtras(bundle);
				intent.putExtra("from","tipicActivity");
				context.startActivity(intent);
				TopicClickReport.instance().recordItemClick(topicItem);
			}
		} else if (type == TopicItem.TYPE_VOTE_LINK) {
			//发起投票
			if(topicItem!=null){
				Intent intent = new Intent(context,VoteActivity.class);
				// The vote id is taken from the item's url field as is.
				intent.putExtra("vid", topicItem.url);
				context.startActivity(intent);
				TopicClickReport.instance().recordItemClick(topicItem);
			}
		}
		}
    }
	
    /*** 获取sd卡剩余空间~ */
	public static long getAvailSDSize() {
		String state = Environment.getExternalStorageState();

		long availSize = 0l;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Multiplying in long before the two divisions keeps large cards from overflowing int.
			// When storage is not mounted the result stays 0.
			availSize = availCount * blockSize / 1024 / 1024;
		}
		return availSize;
	}
	/*** 获取手机内存剩余空间~ */
	public static long getAvailMemorySize() {
		File path = android.os.Environment.getDataDirectory();
		Log.d("SystemSetActivity", path.getPath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return (blockSize * availableBlocks) /1024 /1024;
	}
	
	public static long getAvailStorageSize(Context context){
		// Which measurement applies depends only on ProductConfiguration.sdcardEnable().
		return ProductConfiguration.sdcardEnable() ? getAvailSDSize() : getAvailMemorySize() ;
	}
	
	/**
	 * 查看正在下载的和在等待中的杂志占用空间
	 * 返回预测空余空间
	 */
	public static long forecastFreeSpace(Context context){
		// Every download in the manager's list counts, whatever its state. The bytes are summed
		// first and truncated to whole megabytes once, so 300 MB and 200 MB of queued files leave
		// 500 of 1000 free. The result can be negative.
		List<Download> taskStates=DownloadManager.getInstance(context).getDownloadListByTime();
		long sizeCount=0;
		for(int i=0;i<taskStates.size();i++){
			sizeCount=sizeCount+taskStates.get(i).getFilesize();
		}
		sizeCount=sizeCount/1024/1024;
		return getAvailStorageSize(context)-sizeCount;
	}
	
	/**
	 * 	获取SQLiteDataBase数据库中指定状态的下载列表
	 *  与传入列表比较，把id不同的项放入数据库 
	 */
	
	public static boolean transferDataToSQLiteDataBase(ArrayList<Download> list, Context context){
		SQLiteHelper sqlHelper = SQLiteHelper.getInstance(context);
		// Only stored rows with status 103 are compared. When none exist the whole incoming list
		// is inserted. Ids are compared with equals, so getId must not return null for stored
		// rows.
		ArrayList<Download> dataList = sqlHelper.getDownloadListByStatus((byte)103);
		ArrayList<Download> tempList = new ArrayList<Download>();
		if(dataList.size()>0){
			for(int i=0;i<dataList.size();i++){
				for(int j=0;j<list.size();j++){
					if(dataList.get(i).getId().equals(list.get(j).getId())){
						
					}else{
						tempList.add(list.get(j));
					}
				}
			}
			return sqlHelper.insertDownloadListToDataBase(tempList);
		}else {
			return  sqlHelper.insertDownloadListToDataBase(list);
		}
	
	}
	
	/**
	 * Gets the left part of the URL up to and including the first '='.
	 * @param url The URL.
	 */
	public static String encodeURL(String url) {
		// For "a.php?x=1&y=2" the result is "a.php?x=". A null URL, a URL with no '=', or one
		// starting with '=' gives an empty string.
		StringBuffer urlBuf = new StringBuffer();
		if(url != null) {
			int index = url.indexOf('=');
			if (index > 0) {
				// unencoded left part
				urlBuf.append(url.substring(0, index + 1));
			}
			index = url.indexOf('&');
		}
		return urlBuf.toString();
	}
	
	
	
	/**
	 * 判断是否为合法的电话号码。
	 * @param phoneNumber
	 */
	 public static boolean isPhoneNumberValid(String phoneNumber) {    
	     boolean isValid = false;    
	     // Accepts 3-3-5 or 3-4-4 digit groups, each separator being one optional dash or space,
	     // with optional parentheses around the first group. For example, "(189) 1234-5678"
	     // matches the second pattern. A null argument throws.
	     String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";   
	     //11位号码，如189、183号段。  
	     String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";   
	     CharSequence inputStr = phoneNumber;
	     Pattern pattern = Pattern.compile(expression);
	     Matcher matcher = pattern.matcher(inputStr);
	     Pattern pattern2 = Pattern.compile(expression2);
	     Matcher matcher2 = pattern2.matcher(inputStr);
	     pattern2 = Pattern.compile(expression2);
	     matcher2 = pattern2.matcher(inputStr);
	     if (matcher.matches() || matcher2.matches() || matcher2.matches()) {   
	         isValid = true;    
	     }    
	     return isValid;    
	 }

	 public static String integerToShortString(int number){
		 // Values above 999999 are shown in units of ten thousand with 万 appended, truncating the
		 // rest: 1234567 gives "123万", while 999999 stays "999999".
		 return number > 999999?new StringBuilder(
					String.valueOf(String.valueOf(number / 10000))
					).append("万").toString():String.valueOf(number);
	 }
	}
