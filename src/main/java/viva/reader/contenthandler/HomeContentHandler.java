/*
 * SAX handler for the home page response. It builds TopicInfo objects, each holding TopicBlock
 * lists of TopicItem entries, and collects tag names from a taglist section. rootName tracks the
 * current section, topic or taglist, so that an item element is routed correctly. nodeName holds
 * the element opened most recently, so text is caught only until the next close tag. The current
 * topic, block and item are single fields, so the nesting topic, then block, then item must hold.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.TopicBlock;
import viva.reader.meta.TopicInfo;
import viva.reader.meta.TopicItem;
import viva.util.Log;

public class HomeContentHandler extends BaseContentHandler {

	private TopicInfo topicInfo;
	private TopicBlock topicBlock;
	private TopicItem topicItem;
	
	private CharArrayWriter _cawWriter;
	private CharArrayWriter _topicWriter;
	
	/**
	 * Parsed from the card element's result attribute.
	 */
	private int result;
	private final String TOPIC = "topic";
	private final String SEARCH_TAG = "taglist";
	private static final String TAG = TopicContentHandler.class.getSimpleName();
	private List<TopicInfo> topicList = new ArrayList<TopicInfo>();
	private ArrayList<String> searchTagList = new ArrayList<String>();
	
	String nodeName = null;
	String rootName = "root";
	

	public List<TopicInfo> getTopicList() {
		return topicList;
	}
	
	public ArrayList<String> getSearchTagList() {
		return searchTagList;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// endElement clears nodeName, so text that follows a closed child inside its parent is
		// dropped.
		if (nodeName != null) {
			if ("item".equals(nodeName)) {
				// Text chunks for an item pile up in _topicWriter. The description is reset to the
				// whole text so far, so it ends up as the full text even when SAX splits it.
				_topicWriter.write(ch, start, length);
				String data = _topicWriter.toString();
				if (topicItem != null)
					topicItem.setDesc(data);
			} else {
				if(_cawWriter != null){
					_cawWriter.write(ch, start, length);
				}
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals(TOPIC)) {
			topicInfo = new TopicInfo();
			topicInfo.id = atts.getValue("id");
			topicInfo.name = atts.getValue("name");
			topicInfo.version = atts.getValue("dataversion");
			topicInfo.type = atts.getValue("type");
			// From here on, items count as topic items until a taglist or the end of homepage
			// changes rootName.
			rootName = TOPIC;
		} else if (localName.equals("block")) {
			topicBlock = parseTopicBlockAtts(atts);
		} else if (localName.equals("item")) {
			_topicWriter = new CharArrayWriter();
			// Items under taglist add only their name. Items under the starting root value are
			// ignored, apart from getting a new text buffer.
			if(rootName.equals(SEARCH_TAG)){
				searchTagList.add(atts.getValue("name"));
			}else if(rootName.equals(TOPIC)){
				topicItem = parseTopicItemAtts(atts);
			}
		} else if (localName.equals(SEARCH_TAG)) {
			rootName = SEARCH_TAG;
		} else if(localName.equals("card")){
			_cawWriter = new CharArrayWriter();
			// parseInt throws NumberFormatException if result is missing or not numeric.
			result = Integer.parseInt(atts.getValue("result"));
			Log.d(TAG, result+"");
		}
		nodeName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals(TOPIC)) {
			// The topic is added when it closes, so topicList holds only complete topics.
			topicList.add(topicInfo);
		} else if (localName.equals("block")) {
			// Adds to the topic currently open, so a block needs an enclosing topic.
			topicInfo.topicBlocks.add(topicBlock);
		} else if (localName.equals("item")) {
			// Taglist items never set topicItem. Clearing it here keeps a later item's text from
			// going into a finished item.
			if (topicItem != null) {
				topicBlock.topicItems.add(topicItem);
				topicItem = null;
			}
		}else if(!localName.equals(SEARCH_TAG)){
			if(localName.equals("card")){
				_cawWriter = null;
			}else if (localName.equals("homepage")) {
				// Clearing rootName ends routing by section once the homepage element closes.
				rootName = null;
			}
		}
		nodeName = null;
	}

	public TopicBlock parseTopicBlockAtts(Attributes atts) {
		TopicBlock topicBlock = new TopicBlock();
		topicBlock.id = atts.getValue("id");
		topicBlock.name = atts.getValue("name");
		topicBlock.templet = atts.getValue("templet");
		// moreId is only assigned when the more attribute exists, so any default in TopicBlock is
		// kept otherwise.
		if (atts.getValue("more") != null) {
			topicBlock.moreId = atts.getValue("more");
		}
		return topicBlock;
	}

	public TopicItem parseTopicItemAtts(Attributes atts) {
		TopicItem topicItem = new TopicItem();
		topicItem.id = atts.getValue("id");
		topicItem.action = atts.getValue("action");
		topicItem.title = atts.getValue("title");
		topicItem.subTitle = atts.getValue("subtitle");
		topicItem.img = atts.getValue("img");
		topicItem.bigImg = atts.getValue("bigimg");
		// mimg is set the same way, only when present.
		if (atts.getValue("mimg") != null)
			topicItem.mimg = atts.getValue("mimg");
		topicItem.url = atts.getValue("url");
		topicItem.color = atts.getValue("color");
		topicItem.ext = atts.getValue("ext");
		topicItem.admonitor = atts.getValue("admonitor");
		return topicItem;
	}

}
