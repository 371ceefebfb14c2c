/*
 * Turns a JsonBean into one report record and hands it to PBackService.addRecord. Keys b1 to b5
 * carry the bean's common fields. A nested object under b8 carries fields chosen by the bean's
 * ReportType, followed by any extras. The page enter and leave helpers build beans for the two
 * page-trace types and route them through the same conversion. Page enter also reads, then
 * updates, the application's current showing page ID, so each enter names the previous page as its
 * source.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VIVAApplication;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.service.PBackService;
import viva.util.Log;

public class JsonUtil {

	public static final boolean DEBUG = false;

	public static final String LEFT = "1";
    public static final String RIGHT = "2";
    public static final String TOP = "3";
    public static final String BOTTOM = "4";

    /**
     * 使用默认标签将bean转化成json并写入
     * @param jsonBean
     * @param context
     */
    public static void JsonToString(JsonBean jsonBean, Context context) {
        JsonToString("json", jsonBean, context);
    }

    /**
     * 将bean转化成json并写入
     * @param jsonBean
     */
	public static void JsonToString(String logTag, JsonBean jsonBean, Context context) {
		try {
			JSONObject json = new JSONObject();
            JSONObject eeObject = new JSONObject();
			json.put("b1", jsonBean.getTrace_id());
			json.put("b2", jsonBean.getSource());
			json.put("b3", jsonBean.getCurrent());
			json.put("b4", jsonBean.getTarget());
			json.put("b5", jsonBean.getStamp());

			ReportType rt = jsonBean.getRt();
			// Each case adds only the e-keys for that report type. UI_SWIP_EVENT and
			// UI_NESTED_ELEMENT_CLICK both reuse e20 and e21 for the set fields.
			switch (rt) {
			case PAGE_TRACE_ENTER:
				eeObject.put("e32", jsonBean.getEffect());
                eeObject.put("e33", jsonBean.getReason());
				break;
            case PAGE_TRACE_LEAVE:
                eeObject.put("e31", jsonBean.getDuraing());
                break;
            case UI_NESTED_ELEMENT_CLICK:
                eeObject.put("e21", jsonBean.getSet_id());
                eeObject.put("e20", jsonBean.getSet_count());
                eeObject.put("e17", jsonBean.getItem_id());
                eeObject.put("e18", jsonBean.getItem_offset());
                break;
            case UI_SWIP_EVENT:
                eeObject.put("e21", jsonBean.getSet_id());
                eeObject.put("e20", jsonBean.getSet_count());
                eeObject.put("e24", jsonBean.getDirection());
                eeObject.put("e25", jsonBean.getSwip_source());
                eeObject.put("e26", jsonBean.getSwip_target());
                break ;
            case UI_SWIP_EVENT_WITH_NONE_ITEMS:
                eeObject.put("e24", jsonBean.getDirection());
                break ;
            // Other types, such as the UI_ELEMENT_CLICK sent by ClearCacheTask, get no typed
            // fields, only the extras below.
            default:
				break;
			}

            // 添加额外的字段数据
            if (jsonBean.getJsonBeanExtra() != null) {
                // Extras are added after the typed fields, so an extra with the same key, such as
                // e24, replaces the typed value.
                for (Map.Entry<String, Object> entry : jsonBean.getJsonBeanExtra().getExtras().entrySet()) {
                    eeObject.put(entry.getKey(), entry.getValue());
                }
            }

            // The nested object is attached even when empty, so every record has a b8 key.
            json.put("b8", eeObject);
			Log.d("json数据汇报", json.toString());
			PBackService.addRecord(context, json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 向服务器时行上报
	 */
    public static void ReportPageEnter(String current, String target, String effect, String reason, Activity activity) {
        ReportPageEnter(current, target, effect, reason, activity, "json");
}

    public static void ReportPageEnter(String current, String target, String effect, String reason, Activity activity, String logTag) {
    	ReportPageEnter(current, target, effect, reason, activity, logTag, null);
    }
	
	/**
	 * 向服务器时行上报，可以添加json bean的额外数据
	 * @param current
	 * @param target
	 * @param effect
	 * @param reason
	 * @param activity
	 * @param logTag
	 * @param extra json bean的额外数据
	 */
	public static void ReportPageEnter(String current, String target, String effect, String reason, Activity activity, String logTag, JsonBeanExtra extra){
        // The source is the page ID stored by the previous enter report. It must be read before
        // setCurShowingPageID below overwrites it with current.
        JsonBean jb = new JsonBean(ReportType.PAGE_TRACE_ENTER, "01000001",
                ((VIVAApplication) activity.getApplication()).getCurShowingPageID(), current, target);
        jb.setEffect(effect);
        jb.setReason(reason);
        
        if (extra != null)
        	jb.setJsonBeanExtra(extra);
        
        JsonUtil.JsonToString("json", jb, activity);
        
	    ((VIVAApplication) activity.getApplication()).setCurShowingPageID(current);
	}
	
	/**
	 * 向服务器时行上报
	 */
	 public static void ReportPageLeave(String source, String current, String target, String duration, Context context) {
	    ReportPageLeave(source, current, target, duration, context, "json");
	}
	 
	public static void ReportPageLeave(String source, String current, String target, String duration, Context context, String logTag) {
		ReportPageLeave(source, current, target, duration, context, logTag, null);
	}
	
	/**
	 * 向服务器时行上报，可以添加json bean的额外数据
	 * @param current
	 * @param target
	 * @param duration
	 * @param context
	 * @param logTag
	 * @param extra json bean的额外数据
	 */
	public static void ReportPageLeave(String source, String current, String target, String duration, Context context, String logTag, JsonBeanExtra extra){
		// Unlike page enter, the source is supplied by the caller, and the stored showing page ID
		// is neither read nor changed.
		JsonBean jb = new JsonBean(ReportType.PAGE_TRACE_LEAVE, "01000002", source, current, target);
	    // The duration text is stored through setDuraing and reported as e31.
	    jb.setDuraing(duration);
	    
	    if (extra != null)
        	jb.setJsonBeanExtra(extra);
	    
	    JsonUtil.JsonToString("json", jb, context);
	}

}
