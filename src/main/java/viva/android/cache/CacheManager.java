/*
 * Picks a storage root, external storage when it is mounted and the app's files directory
 * otherwise. The constructor then requires at least 20 MB free there and makes sure the vmag cache
 * directory exists, throwing CacheRootNotCreateException if either fails. Later calls map URLs and
 * magazine ids to file names by MD5. Ad images are written as JPEG, read back by decoding and
 * checked for existence, and per-magazine folders are created or deleted under the root.
 * Subdirectories are created on demand each time they are accessed.
 */
package viva.android.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.android.ad.AdInfo;
import viva.android.util.FileUtil;
import viva.util.Log;
import viva.util.MD5;

/**
 * Owns <storage>/solnorix/vmag. Ad images live in its "ads" subfolder, each named by the MD5 of its
 * URL.
 */
public class CacheManager {

	private static final String TAG = CacheManager.class.getSimpleName();

	/** vmag缓存根目录 */
	public static final String VMAG_ROOT = "/solnorix/vmag";

	/** 广告目录名称 */
	public static final String AD_DIR_NAME = "ads";

	private Context mContext;

	/** vmag缓存根目录 */
	private File mCacheRoot;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public CacheManager(Context context) throws CacheRootNotCreateException {
		mContext = context;
		initCacheRoot();
		Log.d(TAG, "vmag缓存根目录:" + mCacheRoot.getAbsolutePath());
	}

	/**
	 * 构造vmag缓存根目录
	 * 
	 * @throws CacheRootNotCreateException
	 */
	private void initCacheRoot() throws CacheRootNotCreateException {

		String externalStorageState = Environment.getExternalStorageState();

		String storageRoot;
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			storageRoot = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		} else {
			storageRoot = mContext.getFilesDir().getAbsolutePath();
		}

		// 查看存储空间是否足够
		if (getAviableStorage(storageRoot) < 20) {
			throw new CacheRootNotCreateException("存储空间不足");
		}

		mCacheRoot = new File(storageRoot + VMAG_ROOT);

		boolean isSuccessed = false;

		// A missing root is created; a plain file in its place is deleted and replaced by a
		// directory; an existing directory is accepted. Any failed step ends in the exception
		// below.
		if (!mCacheRoot.exists()) {
			isSuccessed = mCacheRoot.mkdirs();
		}

		else if (mCacheRoot.isFile()) {
			boolean deleteSuccessed = mCacheRoot.delete();

			// 删除成功
			if (deleteSuccessed) {
				isSuccessed = mCacheRoot.mkdirs();
			}

			// 删除失败，创建不成功
			else {
				isSuccessed = false;
			}
		} else {
			isSuccessed = true;
		}

		if (!isSuccessed) {
			throw new CacheRootNotCreateException("创建vmag缓存根目录失败");
		}
	}

	/**
	 * 获取剩余可用存储大小
	 * 
	 * @param storageRoot
	 *            缓存根目录
	 * @return 存储空间现量 [单位：MB]
	 */
	private int getAviableStorage(String storageRoot) {

		StatFs sf = new StatFs(storageRoot);

		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();

		// The multiplication is done in long so large volumes do not overflow before dividing down
		// to MB.
		return (int) (availCount * blockSize / (1024 * 1024));
	}

	/**
	 * 获取vmag缓存根目录
	 * 
	 * @return
	 */
	public File getCacheRoot() {
		return mCacheRoot;
	}

	/**
	 * 获取广告存储目录
	 * 
	 * @return 广告存储目录
	 */
	public File getAdDir() {
		// Made on every call if absent, so callers never create it themselves; a failed mkdirs is
		// not reported here.
		File adDir = new File(mCacheRoot, AD_DIR_NAME);
		if (!adDir.exists()) {
			adDir.mkdirs();
		}
		return adDir;
	}

	/**
	 * 缓存广告图
	 * 
	 * @param adPicUrl
	 *            广告图url
	 */
	public void cacheAdBitmap(Bitmap bitmap, String adPicUrl) {
		// The file name is the MD5 of the URL, and append false overwrites any earlier image
		// stored for the same URL.
		String picName = MD5.md5(adPicUrl);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(getAdDir(), picName), false);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 从缓存中获取广告图
	 * 
	 * @param adPicUrl
	 *            广告图的url
	 * @return 广告图
	 */
	public Bitmap getAdBitmapFromCache(String adPicUrl) {
		Bitmap bitmap = null;
		String picName = MD5.md5(adPicUrl);
		File picFile = new File(getAdDir(), picName);
		if (picFile.exists()) {
			// A file that exists but cannot be decoded also gives null, which loadBannerPics
			// treats as a miss and downloads again.
			bitmap = BitmapFactory.decodeFile(picFile.getAbsolutePath());
		}
		return bitmap;
	}

	public boolean isCached(String adPicUrl) {
		String picName = MD5.md5(adPicUrl);
		File picFile = new File(getAdDir(), picName);
		return picFile.exists();
	}

	/**
	 * Builds the path without checking that the file exists; a null URL gives a null path.
	 */
	public String getAdBitmapCachePath(String pic1) {
		String adPicUrl = pic1;
		String localPath;
		if (adPicUrl == null) {
			localPath = null;
		} else {
			String picName = MD5.md5(adPicUrl);
			localPath = getAdDir() + File.separator + picName;
		}

		return localPath;
	}

	/**
	 * 广告图及热区图标是否都已缓存
	 * 
	 * @param ai
	 * @return
	 */
	public boolean isAdCached(AdInfo ai) {

		// True only when pic1 and every non-null hot area icon are each either empty or already
		// cached; the first uncached icon returns false at once. A null or empty URL counts as
		// nothing to cache.
		boolean isCached = false;

		String urls = ai.pic1;

		if (isStringEmpty(urls) || isCached(urls)) {
			if (ai.focusList != null) {
				for (AdInfo.AdFocus af : ai.focusList) {

					if (af != null) {
						urls = af.itemicon;
						if (isStringEmpty(urls) || isCached(urls)) {

						} else {
							return isCached;
						}
					}
				}
			}

			isCached = true;
		}

		return isCached;
	}

	private boolean isStringEmpty(String str) {
		return (str == null || "".equals(str));
	}

	/**
	 * 获取vmag文件夹
	 * 
	 * @param vmagId
	 * @return
	 */
	public File getVMagDir(String vmagId) {

		// Naming folders by the MD5 of the id gives a valid file name whatever characters the id
		// holds.
		String md5VMagId = MD5.md5(vmagId);
		File vmagDir = new File(mCacheRoot, md5VMagId);
		if (!vmagDir.exists()) {
			vmagDir.mkdirs();
		}
		return vmagDir;
	}

	/**
	 * 删除vmag文件夹
	 * 
	 * @param vmagId
	 */
	public void deleteVMagDir(String vmagId) {

		String md5VMagId = MD5.md5(vmagId);

		File vmagDir = new File(mCacheRoot, md5VMagId);
		if (vmagDir.exists()) {
			// Removes the folder together with everything inside it.
			FileUtil.deleteFileTree(vmagDir);
		}
	}

	/**
	 * 删除缓存全目录
	 */
	public void deleteCacheRoot() {
		// Deletes the whole cache, including the ads folder and every magazine folder.
		if (mCacheRoot.exists()) {
			FileUtil.deleteFileTree(mCacheRoot);
		}
	}
}
