package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic (channel page) and its blocks; version is the server's dataversion.
 */
public class TopicInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String version;
	public String type;
	public List<TopicBlock> topicBlocks = new ArrayList<TopicBlock>();

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}
}
