/*
 * Fetches one page of comments for a magazine article from the server as XML and parses it into a
 * comment list and a total count. getComments triggers the fetch lazily on first use. The user id
 * is read from ProductConfiguration when the helper is built and is sent with the request. After a
 * failed parse getErrMsg returns a message, and toString renders the loaded list as text.
 */
package viva.reader.system;

import android.view.View;

import java.util.List;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.CommentsContentHandler;
import viva.reader.meta.Comment;
import viva.reader.net.YoucanClient;
import viva.util.Log;

public class CommentsContentHelper {
    private static final String TAG = CommentsContentHelper.class
        .getSimpleName();

    List<Comment> comments;
    private String vmagid;
    /**
     * Stays 0 until a response parses successfully.
     */
    private Integer commentTotal = 0;
    private int pagesize;
    private int pageIndex;
    private String articleId;
    private String err_msg;
    private String uid;

    public CommentsContentHelper(String vmagid, String articleId,
            int pagesize, int pageindex) {
        this.vmagid = vmagid;
        this.pagesize = pagesize;
        this.pageIndex = pageindex;
        this.articleId = articleId;
        this.uid = ProductConfiguration.getUserInfo().user_id;
    }

    /**
     * 从服务器获取评论Xml并解析
     */
    protected boolean getFromServer() {
        String xml = null;
        try {
            xml = YoucanClient.getComment(vmagid, uid, articleId, pageIndex,
                pagesize);
        } catch (Exception e) {
            Log.e(TAG, "[getCommentsFromServer]", e);
        }

        // A network failure leaves xml null and returns false without setting err_msg; only a
        // parse failure sets it.
        if (xml != null) {

            try {

                CommentsContentHandler handler = CommonUtils.parseXml(xml,
                    CommentsContentHandler.class);

                comments = handler.getCommentList();
                commentTotal = handler.getCommentTotal();
                return true;
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
                err_msg = "未获得杂志评论信息";
            }
        }
        return false;
    }
    public List<Comment> getComments() {
        // The fetch repeats on each call while comments is still null, so after a failure the
        // caller gets null and the next call retries.
        if (comments == null) {
            getFromServer();
        }
        return comments;
    }

    public Integer getCommentTotal() {
        return commentTotal;
    }

    public String getErrMsg() {

        return err_msg;
    }
    public void assignCommentView(View view) {

    }

    private String getFileNameFormId() {

        return "comment_list.xml";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (comments != null) {
            sb.append("评论总条数：" + comments.size() + "\n\n");

            for (int i = 0; i < comments.size(); i++) {
                sb.append("评论Id" + comments.get(i).id + "\n");
                sb.append("评论时间" + comments.get(i).date + "\n");
                sb.append("评论内容" + comments.get(i).content + "\n");
                // Adds a blank line only after the last comment.
                sb.append(i == comments.size() - 1 ? "\n" : "");
            }
        }
        return sb.toString();
    }

}
