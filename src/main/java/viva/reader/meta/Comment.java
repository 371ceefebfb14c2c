package viva.reader.meta;

/**
 * One reader comment on a magazine or an article.
 */
public class Comment {

	public String id;
	public String userName;
	public String content;
	public String date;
}
