/*
 * Opens a vmag package as a Zine. onInit parses the top-level vmag container at offset 0, reads
 * meta.xml into the page lists, and extracts the share container into the workspace. Pages are
 * then served lazily: a page id such as article/page.html names an article container. readVMagPage
 * extracts that container into the article's workspace directory, rewrites its HTML for the screen
 * width, and marks it with a succ file. isCached checks that marker, so an article is extracted
 * again only while it lacks one, and the page methods return workspace paths built from the page
 * id.
 */
package viva.android.newmag;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import viva.android.player.Zine;
import viva.android.player.ZineException;
import viva.android.util.FileUtil;
import viva.android.util.Replace;
import viva.android.vmag.ByteArrayReader;
import viva.android.vmag.VMagReader;
import viva.util.Log;

public class NewZine extends Zine {

    private static final String TAG = NewZine.class.getSimpleName();

    private Container mVmag;
    private Meta mMeta = new Meta();

    public NewZine(VMagReader reader, File workSpace, DisplayInfo displayInfo) {
        super(reader, workSpace, displayInfo);
    }

    @Override
    public void onInit() throws ZineException {
        // The vmag container sits at the start of the data, so its index offsets are also absolute
        // positions in mReader.
        mVmag = new Container("vmag", 0, mReader);
        try {
            mVmag.readHeader();
            // The type is checked right after the header, so a non-vmag package fails before its
            // index table is read.
            if (mVmag.getType() != Container.TYPE_VMAG) {
                throw new ZineException("vmag包错误，未找到vmag");
            }
            mVmag.readIndexs();
            // read meta.xml
            readMeta();
            // read share
            readShare();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // IO, parse and XML failures are rethrown as ZineException, keeping only the message.
            throw new ZineException(e.getMessage());
        } catch (ParserException e) {
            e.printStackTrace();
            throw new ZineException(e.getMessage());
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            throw new ZineException(e.getMessage());
        }
    }

    private void readShare() throws IOException, ParserException {
        // 查找share容器信息
        for (Container.Index index : mVmag.getIndexs()) {
            // Only the first index of type share is unpacked; the loop breaks after it.
            if (index.type != Container.TYPE_SHARE) {
                continue;
            }
            // 读取share容器信息
            Container share = new Container(index.id, index.offset, mReader);
            share.readHeader();
            share.readIndexs();

            // 提取share容器中所有内容，包括：js,css，logo.png等
            for (Container.Index shareIndex : share.getIndexs()) {
                // Each share object is written under its id inside the workspace, after
                // resolveInWorkSpace rejects ids that resolve outside it.
                share.readObjectInFile(shareIndex, resolveInWorkSpace(shareIndex.id));
            }

            break;
        }
    }

    private void readMeta() throws IOException, ParserException, XmlPullParserException {
        // get meta from  vmag
        for (Container.Index index : mVmag.getIndexs()) {
            // Every entry whose id matches meta.xml, ignoring case, is parsed, and each one adds
            // to the same Meta lists.
            if (index.id.equalsIgnoreCase(Container.ID_META)) {
                byte[] data = mVmag.readObjectInBytes(index);
                // 解析meta,分离出页面内容
                mMeta.parser(data);
            }
        }
    }

    @Override
    public synchronized String readCatalog(int pageNum) throws ZineException {
        // get throws IndexOutOfBoundsException for a pageNum outside the catalog list.
        String catalogId = mMeta.getCatalogPages().get(pageNum);
        String catalogPath = mWorkSpace.getAbsolutePath() + File.separator + catalogId;
        // The path is returned even when the article id matches no index, because readVMagPage
        // then returns without extracting anything.
        if (!isCached(catalogId)) {
            // 需要读取并且缓存
            readVMagPage(catalogId);
        }
        return catalogPath;
    }

    @Override
    public synchronized String readPage(int pageNum) throws ZineException {
        String pageId = mMeta.getPages().get(pageNum);
        return readPage(pageId);
    }

    /**
     * This is synchronized with readCatalog, so only one extraction runs at a time on this object.
     * A caller waiting behind a successful extraction then finds the succ marker and skips the
     * work.
     */
    @Override
    public synchronized String readPage(String pageId) throws ZineException {
        if (pageId == null) {
            throw new ZineException("read page " + pageId + "error");
        }
        String pagePath = mWorkSpace.getAbsolutePath() + File.separator + pageId;
        if (!isCached(pageId)) {
            // 需要读取并且缓存
            readVMagPage(pageId);
        }
        return pagePath;
    }

    @Override
    public int getPageIndex(String pageId) {
        ArrayList<String> allPageId = mMeta.getPages();
        return allPageId.indexOf(pageId);
    }

    /**
     * 判断指定id的块是否已经缓存 查看该块的succ标记
     *
     * @param id 指定页面id
     * @return 是否已经缓存
     */
    private boolean isCached(String id) {
        // Caching is tracked per article, not per page: any page of an article counts as cached
        // once workspace/articleId/succ exists.
        String articleID = getArticleId(id);
        File zineFile = new File(mWorkSpace, articleID);
        boolean isCached = false;
        if (zineFile.exists()) {
            File mark = new File(zineFile, "succ");
            if (mark.exists()) {
                // 该块已有succ标记
                return true;
            }
        }
        return isCached;
    }

    private void readVMagPage(String pageID) throws ZineException {
        String articleID = getArticleId(pageID);
        for (Container.Index index : mVmag.getIndexs()) {
            if (index.id.equals(articleID)) {
                try {
                    byte[] data = mReader.getBytes(index.offset, index.length);
                    if (data == null) {
                        throw new ZineException("读取数据失败");
                    }
                    // The whole article container is read into memory and parsed from offset 0 of
                    // a ByteArrayReader, so its own index offsets are relative to that buffer.
                    ByteArrayReader articleReader = new ByteArrayReader(data);
                    Container article = new Container(index.id, 0, articleReader);
                    article.readHeader();
                    article.readIndexs();

                    // The succ marker is written only after this loop finishes. A failure partway
                    // through leaves the article uncached, so it is extracted again on the next
                    // request.
                    for (Container.Index contentIndex : article.getIndexs()) {
                        // Objects held in share or resource have no bytes in this article and are
                        // skipped.
                        if (contentIndex.offset == Container.OBJECT_IN_SHARE
                                || contentIndex.offset == Container.OBJECT_IN_RESOURCE) {
                            // share或resource中内容
                            continue;
                        }
                        if (contentIndex.type == Container.TYPE_HTML) {
                            data = article.readObjectInBytes(contentIndex);
                            if (data != null) {
                                String html = new String(data, "utf-8");
                                // HTML is decoded as UTF-8, passed through Replace.replaceHTML
                                // with the screen width, and saved re-encoded with the default
                                // charset.
                                html = Replace.replaceHTML(html, mDisplayInfo.widthPixels);
                                FileUtil.saveFile(resolveInWorkSpace(contentIndex.id), html.getBytes(), 0,
                                        html.getBytes().length);
                            }
                        } else {
                            // 提取文件
                            article.readObjectInFile(contentIndex, resolveInWorkSpace(contentIndex.id));
                        }
                    }
                    // 已缓存
                    mark(articleID);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new ZineException("读取页面" + pageID + "出错");
                } catch (ParserException e) {
                    e.printStackTrace();
                    throw new ZineException("读取页面" + pageID + "出错");
                }
            }
        }
    }

    private File resolveInWorkSpace(String id) throws IOException, ParserException {
        // Rejects ids whose canonical path leaves the workspace, such as ../x. The separator
        // suffix stops a sibling directory whose name starts with the workspace name from passing.
        File file = new File(mWorkSpace, id);
        String base = mWorkSpace.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new ParserException("invalid entry id: " + id);
        }
        return file;
    }

    private void mark(String zineid) {
        File id = new File(mWorkSpace, zineid);
        // The marker is created only when the article directory exists. A creation failure is only
        // logged, which leaves the article uncached.
        if (id.exists()) {
            File mark = new File(id, "succ");
            try {
                mark.createNewFile();
            } catch (IOException e) {
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private String getArticleId(String pageId) {
        // Returns the part before the first '/'; for example, a03/p2.html gives a03.
        int index = pageId.indexOf("/");
        return pageId.substring(0, index);
    }

    @Override
    public int getPageCount() {
        int count = -1;
        if (mMeta.getPages() != null) {
            count = mMeta.getPages().size();
        }
        return count;
    }

    @Override
    public int getCatalogCount() {
        int count = -1;
        if (mMeta.getCatalogPages() != null) {
            count = mMeta.getCatalogPages().size();
        }
        return count;
    }

    @Override
    public String getArticleId(int pageNum) {
        String articleId = null;
        ArrayList<String> pageids = mMeta.getPages();
        if (pageids != null) {
            String pageid = pageids.get(pageNum);
            articleId = getArticleId(pageid);
        }
        return articleId;
    }

    @Override
    public int getArticleFirstPageNum(String articleId) {
        // Returns the position of the first page whose id begins with articleId, or -1 if there is
        // none.
        int pageNum = -1;
        for (int i = 0; i < mMeta.getPages().size(); i++) {
            String pageId = mMeta.getPages().get(i);
            if (pageId != null && pageId.startsWith(articleId)) {
                pageNum = i;
                break;
            }
        }
        return pageNum;
    }

    @Override
    public int getPageIndexInArticle(String articleId, int pageNum) {
        // For example, an article starting at page 4 with pageNum 6 gives 2.
        return pageNum - getArticleFirstPageNum(articleId);
    }

    @Override
    public String getFirstImgFromPage(int pageNum) {
        String articleId = getArticleId(pageNum);
        String imgPackPath = mWorkSpace.getAbsolutePath() + File.separator + articleId + "/" + "images";
        File dir = new File(imgPackPath);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.startsWith("ym") || filename.startsWith("yj")) {
                    return false;
                }
                return true;
            }
        };
        // listFiles gives null when the images directory is missing or unreadable, and the method
        // then returns null.
        File[] listFiles = dir.listFiles(filter);
        if (listFiles != null) {
            for (File file : listFiles) {
                String fileName = file.getName();
                int point = fileName.indexOf(".");
                // Picks the first listed file whose name has _1 right before its first dot, such
                // as pic_1.jpg; point >= 2 keeps both substrings in range. Names starting with ym
                // or yj are filtered out, and the listing order decides which match is returned.
                if (point >= 2 && fileName.substring(point - 1, point).equals("1")
                        && fileName.subSequence(point - 2, point - 1).equals("_")) {
                    String imagePath = imgPackPath + "/" + fileName;
                    return imagePath;
                }
            }
        }
        return null;
    }

    @Override
    public String getMagName() {
        return mMeta.getMagName();
    }

    @Override
    public String getCachedCatalogPath(int pageNum) {
        String path = null;

        ArrayList<String> catalogIds = mMeta.getCatalogPages();
        // An out-of-range pageNum is reported as NullPointerException, and an uncached catalog
        // returns null without being extracted.
        if (catalogIds == null || pageNum >= catalogIds.size()) {
            throw new NullPointerException("No catalog id in meta");
        } else {
            String catalogId = catalogIds.get(pageNum);
            if (isCached(catalogId)) {
                path = mWorkSpace.getAbsolutePath() + File.separator + catalogId;
            }
        }
        return path;
    }

    @Override
    public String getCachedPagePath(int pageNum) {
        String path = null;

        ArrayList<String> pageIds = mMeta.getPages();
        if (pageIds == null || pageNum >= pageIds.size()) {
            throw new NullPointerException("no page id in meta");
        }
        String pageId = pageIds.get(pageNum);
        // Returns null rather than extracting when the article is not cached yet.
        if (isCached(pageId)) {
            path = mWorkSpace.getAbsolutePath() + File.separator + pageId;
        }
        return path;
    }

}
