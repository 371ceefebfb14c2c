/*
 * Opens an old-format magazine through a VMagReader and serves its pages as files in the
 * workspace. onInit reads the container header and index at offset 0, rejects any other container
 * type and parses each meta entry into the page and catalog lists; it must succeed before any
 * other method is used. On first use, reading a page extracts every object of its article,
 * rewrites the css for the display, adds the X1 assets and leaves a "succ" marker. Later calls
 * take that marker as proof that the article is ready.
 */
package viva.android.vmag;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import viva.android.newmag.Container;
import viva.android.newmag.Meta;
import viva.android.newmag.ParserException;
import viva.android.player.Zine;
import viva.android.player.ZineException;
import viva.android.util.BytesUtil;
import viva.android.util.CssUtil;
import viva.android.util.FileUtil;
import viva.android.util.VmagUtil;

/**
 * The old (X1) magazine: one flat container laid out as newmag.Container reads it, each object zlib-compressed and
 * named by its path in the workspace. "meta.xml" lists the pages as in vx2; an article's files ("<articleId>/...")
 * are extracted when one of its pages is first read, its css is rescaled to the screen and x1.css/x1.js are put beside it.
 */
public class OldZine extends Zine {

	/**
	 * The whole-magazine container, set in onInit and read again for each article extraction.
	 */
	private Container mVmag;
	private Meta mMeta = new Meta();

	public OldZine(VMagReader reader, File workspace, DisplayInfo displayInfo) {
		super(reader, workspace, displayInfo);
	}

	@Override
	public void onInit() throws ZineException {
		mVmag = new Container("vmag", 0, mReader);
		try {
			mVmag.readHeader();
			if (mVmag.getType() != Container.TYPE_VMAG) {
				throw new ZineException("vmag包错误，未找到vmag");
			}
			// The index is read only after the type check, so a container of another type fails
			// before its index is parsed.
			mVmag.readIndexs();
			for (Container.Index index : mVmag.getIndexs()) {
				if (index.id.equalsIgnoreCase(Container.ID_META)) {
					mMeta.parser(readFile(extract(index)));
				}
			}
		} catch (IOException e) {
			throw new ZineException(e);
		} catch (ParserException e) {
			throw new ZineException(e);
		} catch (XmlPullParserException e) {
			throw new ZineException(e);
		}
		// A magazine that lists no pages is refused here rather than failing later on a page
		// lookup.
		if (mMeta.getPages().isEmpty()) {
			throw new ZineException("no page in meta.xml");
		}
	}

	/** Inflates one object into the workspace file its id names. */
	private File extract(Container.Index index) throws IOException, ParserException {
		// The compressed bytes are read from the container and the target path is checked against
		// the workspace. They are then inflated straight into the file, which replaces any earlier
		// copy.
		byte[] data = mVmag.readObjectInBytes(index);
		if (data == null) {
			throw new ParserException("read " + index.id + " fail");
		}
		File file = new File(mWorkSpace, index.id);
		String base = mWorkSpace.getCanonicalPath() + File.separator;
		// The canonical path must lie under the workspace, so an id that resolves outside it, such
		// as one starting with "../", is rejected before anything is written.
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new ParserException("invalid entry id: " + index.id);
		}
		FileUtil.createParentDir(file);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			FileUtil.saveDecompressFile(new ByteArrayInputStream(data), data.length, fos);
		} finally {
			fos.close();
		}
		return file;
	}

	/**
	 * Reads a whole extracted file; readBytes gives null if the file turns out shorter than its
	 * reported length.
	 */
	private byte[] readFile(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		try {
			return BytesUtil.readBytes(fis, (int) file.length());
		} finally {
			fis.close();
		}
	}

	/**
	 * Returns the absolute path of the page file, extracting its article first when no "succ"
	 * marker exists. Synchronized so two callers cannot extract the same article at once.
	 */
	private synchronized String read(String pageId) throws ZineException {
		String articleId = getArticleId(pageId);
		File dir = new File(mWorkSpace, articleId);
		if (!isCached(pageId)) {
			boolean found = false;
			try {
				for (Container.Index index : mVmag.getIndexs()) {
					// The trailing slash keeps articles apart: with articleId "12",
					// "12/index.html" matches but "120/a.css" does not.
					if (!index.id.startsWith(articleId + "/")) {
						continue;
					}
					File file = extract(index);
					// Css files are rewritten in place after extraction so that their dimensions
					// fit the display.
					if (index.type == Container.TYPE_CSS) {
						byte[] css = CssUtil.replaceDimension(mDisplayInfo, new String(readFile(file), "utf-8")).getBytes("utf-8");
						FileUtil.saveFile(file, css, 0, css.length);
					}
					found = true;
				}
				// The marker is created last, only after at least one entry was extracted and the
				// assets were copied. A failure part way therefore leaves the article uncached,
				// and the next read extracts it again.
				if (!found || !VmagUtil.copyX1Assets(dir) || !new File(dir, "succ").createNewFile()) {
					throw new ZineException("读取页面" + pageId + "出错");
				}
			} catch (IOException e) {
				throw new ZineException("读取页面" + pageId + "出错", e);
			} catch (ParserException e) {
				throw new ZineException("读取页面" + pageId + "出错", e);
			}
		}
		return new File(mWorkSpace, pageId).getAbsolutePath();
	}

	private boolean isCached(String pageId) {
		return new File(mWorkSpace, getArticleId(pageId) + File.separator + "succ").exists();
	}

	/**
	 * The article id is the page id up to its first slash: "12/index.html" gives "12".
	 */
	private String getArticleId(String pageId) {
		return pageId.substring(0, pageId.indexOf("/"));
	}

	@Override
	public String getMagName() {
		return mMeta.getMagName();
	}

	@Override
	public String getCachedPagePath(int pageIndex) {
		String pageId = mMeta.getPages().get(pageIndex);
		// Gives null instead of extracting, so a caller can check whether a page is ready without
		// any extraction.
		return isCached(pageId) ? new File(mWorkSpace, pageId).getAbsolutePath() : null;
	}

	@Override
	public String readPage(String pageId) throws ZineException {
		if (pageId == null) {
			throw new ZineException("read page null error");
		}
		return read(pageId);
	}

	@Override
	public String readPage(int pageIndex) throws ZineException {
		return read(mMeta.getPages().get(pageIndex));
	}

	@Override
	public String readCatalog(int pageIndex) throws ZineException {
		return read(mMeta.getCatalogPages().get(pageIndex));
	}

	@Override
	public String getCachedCatalogPath(int catalogIndex) {
		String catalogId = mMeta.getCatalogPages().get(catalogIndex);
		return isCached(catalogId) ? new File(mWorkSpace, catalogId).getAbsolutePath() : null;
	}

	@Override
	public int getPageCount() {
		return mMeta.getPages().size();
	}

	@Override
	public int getCatalogCount() {
		return mMeta.getCatalogPages().size();
	}

	@Override
	public int getPageIndex(String pageId) {
		// List.indexOf gives -1 for a page id that meta.xml does not list.
		return mMeta.getPages().indexOf(pageId);
	}

	@Override
	public String getArticleId(int pageIndex) {
		return getArticleId(mMeta.getPages().get(pageIndex));
	}

	@Override
	public int getArticleFirstPageNum(String articleId) {
		// Pages are scanned in order, so the first match is the article's first page; -1 means no
		// page belongs to the article.
		ArrayList<String> pages = mMeta.getPages();
		for (int i = 0; i < pages.size(); i++) {
			if (getArticleId(pages.get(i)).equals(articleId)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getPageIndexInArticle(String articleId, int pageIndex) {
		// For an article starting at page 5, page index 7 gives 2.
		return pageIndex - getArticleFirstPageNum(articleId);
	}

	@Override
	public String getFirstImgFromPage(int pageIndex) {
		// getFilterArticleImages lists the folder of the path it is given, leaving out ym*/yj* files
		File any = new File(mWorkSpace, getArticleId(pageIndex) + File.separator + "images" + File.separator + "_");
		String[] images = VmagUtil.getFilterArticleImages(any.getAbsolutePath());
		if (images != null) {
			for (String image : images) {
				String name = new File(image).getName();
				// An image counts as first when its name before the first dot ends in "_1":
				// "cover_1.jpg" qualifies, "cover_11.jpg" does not.
				if (name.substring(0, name.indexOf('.')).endsWith("_1")) {
					return image;
				}
			}
		}
		return null;
	}
}
