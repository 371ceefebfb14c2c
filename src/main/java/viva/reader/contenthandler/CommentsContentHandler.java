/*
 * Collects comments from a SAX reply. Each item element becomes one Comment, taking its id, user
 * name and date from attributes and its text as content, and comments are added in document order.
 * The comments element supplies the total. Other elements, and text outside items, go to the base
 * card handling.
 */
package viva.reader.contenthandler;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import viva.reader.meta.Comment;

/**
 * A page of comments and the total count:
 * <comments total="N"><item id="..." username="..." date="...">text</item></comments>.
 */
public class CommentsContentHandler extends BaseContentHandler {

	private List<Comment> commentList = new ArrayList<Comment>();

	private int commentTotal;

	private Comment comment;

	private CharArrayWriter contentWriter;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (localName.equals("comments")) {
			try {
				// A missing or non-numeric total leaves commentTotal at 0, since parseInt(null)
				// also throws NumberFormatException.
				commentTotal = Integer.parseInt(atts.getValue("total"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if (localName.equals("item")) {
			comment = new Comment();
			comment.id = atts.getValue("id");
			comment.userName = atts.getValue("username");
			comment.date = atts.getValue("date");
			contentWriter = new CharArrayWriter();
		} else {
			super.startElement(uri, localName, name, atts);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// While inside an item, all text goes to the comment, so none of it reaches the card
		// message.
		if (contentWriter != null)
			contentWriter.write(ch, start, length);
		else
			super.characters(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("item") && comment != null) {
			// The content is kept untrimmed, unlike the card message.
			comment.content = contentWriter.toString();
			commentList.add(comment);
			comment = null;
			contentWriter = null;
		} else {
			super.endElement(uri, localName, name);
		}
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public int getCommentTotal() {
		return commentTotal;
	}
}
