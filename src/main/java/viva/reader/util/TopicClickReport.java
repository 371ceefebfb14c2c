/*
 * Collects the ids of clicked topic items in one shared instance and later sends them as a single
 * comma-separated string. recordItemClick appends an id. submitTopicClickData builds the string,
 * empties the list and posts the string on a new thread through YoucanClient. Both methods are
 * synchronized on the instance, so a click recorded during a submit waits until the list has been
 * cleared.
 */
package viva.reader.util;

import java.util.ArrayList;
import java.util.List;

import viva.reader.meta.TopicItem;
import viva.reader.net.YoucanClient;
import viva.reader.system.ProductConfiguration;
import viva.util.Log;

public class TopicClickReport {
    public static TopicClickReport instance(){
    	if(sTopicClickReport==null){
    		sTopicClickReport = new TopicClickReport();
    	}
    	return sTopicClickReport;
    }
    
    private TopicClickReport(){
    	Log.d("-------submitStatistics--------", "new topicItemIds");
    	topicItemIds = new ArrayList<String>();
    }
    private static TopicClickReport sTopicClickReport;
    public List<String> topicItemIds;
    
    public synchronized void recordItemClick(TopicItem topicItem){
    	if(topicItemIds==null){
    		topicItemIds = new ArrayList<String>();
    	}
    	// Duplicate ids are kept, so clicking one item twice sends its id twice.
    	topicItemIds.add(topicItem.getId());
    }
    /**
	 * @param type 0 栏目-1;1 栏目-N;2 栏目-封面listView
	 * @return
	 */
    private String getPostString(int type){
    	StringBuffer sb  = new StringBuffer();
    	if(type==0){
    		sb.append("android_topic_");
    	}else if(type==1){
    		sb.append("android_topic_");
    	}else if(type==2){
    		sb.append("android_node_");
    	}
    	// Types 0 and 1 share the android_topic_ prefix, type 2 uses android_node_, and any other
    	// type adds no prefix. For example, ids ["7","9"] with type 2 give "android_node_7,9:"
    	// followed by the user id.
    	for(int j=0;j<topicItemIds.size();j++) {
    		sb.append(topicItemIds.get(j));
    		if(j<topicItemIds.size()-1){
        		sb.append(",");
    		}
        }
    	sb.append(":").append(ProductConfiguration.getUserInfo().user_id);
    	Log.d("HotArticleClickReport", "article click record data --- " + sb.toString());
    	return sb.toString();
    }
    
    /**
     * @param type 0 栏目-1;1 栏目-N;2 栏目-封面listView
     */
    public synchronized void submitTopicClickData(final int type){
    	// Nothing is sent when no ids are recorded. The list is cleared as soon as the post string
    	// is built, and the send runs on a worker thread.
    	if(topicItemIds!=null&&topicItemIds.size()>0){
    		final String postString = getPostString(type);
    		topicItemIds.clear();
			new Thread(){
				@Override
				public void run() {
					Log.d("-------submitStatistics--------", "type=" + type);
					YoucanClient.submitAdStatisticsData(postString);
				}
			}.start();
		}
    	
    }
    
}
