package viva.reader.meta;

/**
 * The article whose comments are listed; a null id means the whole magazine.
 */
public class CategoryItem {

	private String articleId;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
}
