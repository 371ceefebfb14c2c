/*
 * Builds a TopicInfo from a SAX document of blocks holding items. The "topic" element creates the
 * TopicInfo, each "block" is appended to its list, and each "item" goes into the block at position
 * index, which endElement advances when a block closes. index_item likewise tracks the item within
 * that block, so characters() can write its text into the right TopicItem. A "recommend" element
 * sets the count of a matching item in the current block. nodeName records the element opened
 * last, so text is routed only while no child has started or ended.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.TopicBlock;
import viva.reader.meta.TopicInfo;
import viva.reader.meta.TopicItem;
import viva.util.Log;

public class TopicContentHandler extends BaseContentHandler {
	private static final String TAG = TopicContentHandler.class.getSimpleName();
	private CharArrayWriter _cawWriter;
	public TopicInfo topicInfo;
	private int index = 0;// 第几个block
	private int index_item=0; // 第index个block里面的第index_item个item
	String nodeName = null;// 节点名
	private int result;
	private CharArrayWriter _topicWriter;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// nodeName is reset on every start and end, so text that follows a closed child element is
		// dropped.
		if(nodeName != null){
			if("item".equals(nodeName)){
				// The whole text seen so far is written to desc on each call, so split chunks "ab"
				// and "cd" leave desc as "abcd".
				_topicWriter.write(ch, start, length);
				String article = _topicWriter.toString();
				topicInfo.topicBlocks.get(index).topicItems.get(index_item).setDesc(article);
			}else if(_cawWriter!=null) _cawWriter.write(ch, start, length);
			
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("topic")) {
			topicInfo = new TopicInfo();
			topicInfo.id = atts.getValue("id");
			topicInfo.name = atts.getValue("name");
			topicInfo.version = atts.getValue("dataversion");
			topicInfo.type = atts.getValue("type");
		} else if (localName.equals("block")) {
			topicInfo.topicBlocks.add(parseTopicBlockAtts(atts));
		} else if (localName.equals("item")) {
			// A new writer per item keeps its text apart from the previous item's.
			_topicWriter = new CharArrayWriter();
			TopicItem topicItem = parseTopicItemAtts(atts);
			topicItem.setBid(topicInfo.topicBlocks.get(index).id);
			// Either branch appends the item, so the block's count attribute does not cap the list
			// here.
			if (topicInfo != null && topicInfo.topicBlocks != null
					&& topicInfo.topicBlocks.get(index).max > 0
					&& topicInfo.topicBlocks.get(index).topicItems != null
					&& topicInfo.topicBlocks.get(index).topicItems.size() < topicInfo.topicBlocks
							.get(index).max) {
				topicInfo.topicBlocks.get(index).topicItems.add(topicItem);
			} 
			else {
				topicInfo.topicBlocks.get(index).topicItems.add(topicItem);
			}
		} else if (localName.equals("recommend")){
			String id = atts.getValue("itemid");
			// Integer.valueOf throws NumberFormatException for a missing or non-numeric itemid;
			// only positive ids are searched.
			if (Integer.valueOf(id).intValue() > 0){
				for (int i = 0; i < topicInfo.topicBlocks.get(index).topicItems.size(); i++){
					// Compared as strings against items already parsed in the current block; the
					// first match receives the count.
					if (id.equals(topicInfo.topicBlocks.get(index).topicItems.get(i).id)){
						topicInfo.topicBlocks.get(index).topicItems.get(i).setCount(atts.getValue("count"));
						break;
					}

				}
			}
		} else if(localName.equals("card")){
			_cawWriter = new CharArrayWriter();
			result = Integer.parseInt(atts.getValue("result"));
			Log.d(TAG,result + "");
		}
		
		this.nodeName  = localName;
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
			
		if (!localName.equals("topic")) {
			if (localName.equals("block")) {
				// Blocks are counted as they close, so block k (0-based) is filled while index
				// equals k.
				index++;
				index_item = 0;
			} else if (localName.equals("item")) {
				index_item++;
			}
			else if (localName.equals("card")){
				_cawWriter = null;
			}
		}
		this.nodeName =null;
	}
	public TopicBlock parseTopicBlockAtts(Attributes atts) {
		TopicBlock topicBlock = new TopicBlock();
		topicBlock.id = atts.getValue("id");
		topicBlock.name = atts.getValue("name");
		topicBlock.templet = atts.getValue("templet");
		// Optional attributes overwrite the TopicBlock defaults only when present; a non-numeric
		// count throws NumberFormatException.
		if (atts.getValue("more") != null)
			topicBlock.moreId = atts.getValue("more");
		if (atts.getValue("count") != null)
			topicBlock.max = Integer.parseInt(atts.getValue("count"));
		return topicBlock;
	}

	public TopicItem parseTopicItemAtts(Attributes atts) {
		TopicItem topicItem = new TopicItem();
		topicItem.id = atts.getValue("id");
		topicItem.action = atts.getValue("action");
		topicItem.title = atts.getValue("title");
		topicItem.subTitle = atts.getValue("subtitle");
		topicItem.img = atts.getValue("img");
		if(atts.getValue("desc")!=null){
			topicItem.desc = atts.getValue("desc");
		}
		topicItem.bigImg = atts.getValue("bigimg");
		if (atts.getValue("mimg") != null)
			topicItem.mimg = atts.getValue("mimg");
		if (atts.getValue("itemtype") != null)
			topicItem.itemtype = atts.getValue("itemtype");
		topicItem.url = atts.getValue("url");
		topicItem.color = atts.getValue("color");
		topicItem.ext = atts.getValue("ext");
		topicItem.admonitor = atts.getValue("admonitor");
		topicItem.setRecommendSign(atts.getValue("sign"));
		return topicItem;
	}
}
