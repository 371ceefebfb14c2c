/*
 * Loads images from URLs into ImageViews through three tiers: an in-memory LRU cache keyed by URL
 * and shared by all instances, files in a cache directory named by a prefix plus the MD5 of the
 * URL, and finally an HTTP GET. download checks memory on the calling thread; on a miss an
 * AsyncTask reads the file or fetches and decodes the network bytes, writes the file, then on the
 * main thread caches the result and shows it. Each ImageView holds a weak reference to its current
 * task under a tag key, so a request for another URL cancels the old task and a finished task only
 * draws into a view still tagged with it. Results are announced by a broadcast carrying the URL,
 * with ",failt" appended on failure. Per-request options arrive in a Bundle and are kept in
 * instance fields that later decoding reads.
 */
package viva.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import viva.reader.net.NetProxy;

import solnorix.reader.R;

public class ImageDownloader {
    private final static String TAG = "ImageDownloader";
    /**
     * View.setTag(int, Object) requires the key to be an application resource id, which is why a
     * string resource id serves as the key for the task reference.
     */
    private final static int TAG_ID = R.string.app_name;

    public static final String KEY_BITMAP_SIMPLE_SIZE = "KEY_BITMAP_SIMPLE_SIZE";
    public static final String KEY_KEEP_BITMAP_ORGINAL_SIMPLE_SIZE = "KEY_BITMAP_NOT_SCALE_SIMPLE_SIZE";
    public static final String ARGS_FILE_PREFIX = "fileprefix";
    public static final String KEY_SCALE_BITMAP_TO_SCREEN_WIDTH = "key_scalebitmap_to_screen_width";
    public static final String KEY_TEMPLATE_SCALE_WIDTH = "template_scale_width";
    public static final int SCALE_TYPE_SCREEN_WIDTH = 1;

    public static final String DEFAULT_PREFIX = "p_";
    /**
     * Sentinel telling initMemoryCache to size the cache from the device memory class instead of
     * using the number as a byte budget.
     */
    public static final int DEFAULT_MEMORY_CACHE_CAPACITY = -1;
    /**
     * Static, so every ImageDownloader shares one cache and the first constructor to run fixes its
     * size; capacities passed to later constructors are ignored.
     */
    private static LruCache<String, Bitmap> mMemoryCache;

    /**
     * When null, both reading and writing cache files are skipped and every memory miss goes to
     * the network.
     */
    private File sCacheDirectory;
    /**
     * Persists between calls: a call with no Bundle keeps the previous prefix, while a Bundle
     * without the prefix key yields null and falls back to DEFAULT_PREFIX.
     */
    private String mFilePrefix;
    private Context mContext;
    private int mScreenWidth;
    /**
     * Only overwritten when a Bundle is passed, so a call without one decodes with whatever the
     * previous call set.
     */
    private boolean scaleBitmap;

    /**
     * Delegates to the three-argument constructor; the two assignments after it repeat what that
     * constructor already did.
     */
    public ImageDownloader(Context context, File cacheDir) {
        this(context, cacheDir, DEFAULT_MEMORY_CACHE_CAPACITY);
        mContext = context;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Creates the directory tree if it is missing, unlike the File constructors, which use the
     * directory as given.
     */
    public ImageDownloader(Context context, String cacheDir) {
        File f = new File(cacheDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        sCacheDirectory = f;
        initMemoryCache(context, DEFAULT_MEMORY_CACHE_CAPACITY);

        mContext = context;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public ImageDownloader(Context context, File cacheDir, int memCacheCapacity) {
        sCacheDirectory = cacheDir;
        initMemoryCache(context, memCacheCapacity);

        mContext = context;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    private void initMemoryCache(Context context, int memCacheCapacity) {

        if (mMemoryCache != null) {
            Log.d(TAG, "图片缓存已存在：maxSize=" + mMemoryCache.maxSize());
        } else {
            if (memCacheCapacity == DEFAULT_MEMORY_CACHE_CAPACITY) {
                final int memClass = ((ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE))
                        .getMemoryClass();
                // Budget is one eighth of the memory class in bytes; a memory class of 64 gives
                // 1024*1024*64/8 = 8,388,608.
                final int cacheSize = 1024 * 1024 * memClass / 8;

                memCacheCapacity = cacheSize;
            }

            mMemoryCache = new LruCache<String, Bitmap>(memCacheCapacity) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Counts 8 units per pixel, so a 100×100 bitmap costs 80,000 and the 8,388,608
                    // budget above holds about 104 of them before least recently used entries are
                    // evicted.
                    int elementSize = bitmap.getWidth() * bitmap.getHeight() * 8;
                    Log.d(TAG, "LruCache========sizeOf==========" + elementSize);
                    return elementSize;
                }
            };
            Log.d(TAG, "初始化图片缓存：maxSize=" + mMemoryCache.maxSize());
        }
    }

    /**
     * An existing entry is kept rather than replaced; the lookup also marks it as recently used.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void download(String url, ImageView imageView) {
        download(url, imageView, null);
    }

    public void download(String url, ImageView imageView, Bundle bundle) {

        // Read before the null check, so even a call that returns early changes the scaling mode
        // for later decodes.
        if (bundle != null) {
            scaleBitmap = bundle.getBoolean(KEY_SCALE_BITMAP_TO_SCREEN_WIDTH, false);
        }

        if (url == null || imageView == null) {
            return;
        }

        if (bundle != null) {
            mFilePrefix = bundle.getString(ARGS_FILE_PREFIX);
        }

        if (mFilePrefix == null) {
            mFilePrefix = DEFAULT_PREFIX;
        }

        final Bitmap bitmap = getBitmapFromMemCache(url);
        if (bitmap == null) {
            // Memory miss: hands off to a background task, which checks the file cache before the
            // network.
            forceDownload(url, imageView, bundle, null);
        } else {
            Log.d(TAG, "从内存中读取" + url);
            // Cancels any pending task for a different URL so its result is discarded instead of
            // overwriting this bitmap.
            cancelPotentialDownload(url, imageView);
            setImageBitmap(imageView, bitmap, bundle);
            Log.d(TAG, "bitmap size:" + bitmap.getWidth());
            mContext.sendBroadcast(new Intent().setAction("PICTURE_VIEW_DISMISS_DIALOG").
                    putExtra("PICTURE_URL_FOR_PICTURE_VIEW", url));

        }
    }

    /**
     * Applies up to two optional layout resizes from the Bundle before setting the bitmap; with no
     * Bundle the view's layout is left untouched.
     */
    private void setImageBitmap(ImageView imageView, Bitmap bitmap, Bundle bundle) {

        Log.d(getClass().getSimpleName(), "ImageDownload-->>setImageBitmap->bundle:" + (bundle == null));
        if (bundle != null) {
            int templateWidth = bundle.getInt("template_scale_width");
            Log.d(getClass().getSimpleName(), "ImageDownload-->>setImageBitmap->bundle:" + templateWidth);
            if (templateWidth > 0) {
                // Keeps the aspect ratio at the template width: a 600×400 bitmap with
                // templateWidth 300 gives height 400*300/600 = 200, and only the height is
                // changed.
                int templateHeight = bitmap.getHeight() * templateWidth / bitmap.getWidth();
                Log.d(TAG, "templateHeight=" + templateHeight + "templateWidth==" + templateWidth);
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.height = templateHeight;
                imageView.setLayoutParams(lp);
            }

            int dWidth = bundle.getInt("vode_key_image_width");

            if (dWidth > 0) {
                // A 640×480 bitmap with dWidth 320 gives scale 0.5 and a 320×240 layout; this runs
                // after the template step, so its height wins when both keys are set.
                float scale = (float) dWidth / (bitmap.getWidth());
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.width = dWidth;
                lp.height = (int) (bitmap.getHeight() * scale);
                imageView.setLayoutParams(lp);
            }
        }
        imageView.setImageBitmap(bitmap);

    }

    private void forceDownload(String url, ImageView imageView, Bundle bundle, Bitmap defaultBitmap) {
        // Starts nothing when the view already has a task for the same URL, letting that task
        // finish and set the image.
        if (url != null && cancelPotentialDownload(url, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, bundle);
            // The view is tagged before the task starts so the tag always points at its newest
            // task, which onPostExecute checks.
            setImageViewTag(imageView, task);
            task.execute(url);
        }
    }

    /**
     * Returns false only when the view's task is for the same URL. A task's url is set in
     * doInBackground, so a task that has not started yet has a null url and is cancelled.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            Log.d(TAG, (bitmapDownloaderTask == null) + "取消任务:" + url);
            String bitmapUrl = bitmapDownloaderTask.url;
            if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    private Bitmap getBitmapFromCacheFile(String url, int sampleSize) {
        if (sCacheDirectory != null) {
            String filename = genFileName(url);
            final File file = new File(sCacheDirectory, filename);
            // The sample size is passed along, but genBitmap may override it from the image width
            // and scaleBitmap.
            if (file.exists()) {
                return genBitmap(file.getAbsolutePath(), sampleSize);
            }
        }
        return null;
    }

    private void saveImageCacheFile(String url, byte[] data) {
        if (sCacheDirectory != null) {
            String filename = genFileName(url);
            final File file = new File(sCacheDirectory, filename);

            // A non-empty file means the URL is already cached; a file that does not exist has
            // length 0 and is written.
            if (file == null || file.length() != 0) {
                return;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(data);
                fos.flush();
                fos.close();
                Log.d(TAG, data.length + "save data ==" + url + "file name==" + file.getAbsolutePath());
            } catch (IOException e) {
                closeQuietly(fos);
                // Deletes the partial file so a truncated image is not later read as a cache hit.
                file.delete();
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private void saveImageCacheFile(String url, Bitmap bitmap) {
        if (sCacheDirectory != null) {
            String filename = genFileName(url);
            final File file = new File(sCacheDirectory, filename);

            if (file == null || file.length() != 0) {
                return;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality argument has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
                Log.d(TAG, bitmap.getWidth() + "*" + bitmap.getHeight() + "save bitmap ==" + url);
            } catch (IOException e) {
                closeQuietly(fos);
                Log.d(TAG, e.getMessage());
            }
        }
    }

    private String genFileName(String url) {
        // The same URL stored under different prefixes maps to different files.
        return mFilePrefix + MD5.md5(url);
    }

    private static void closeQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                Log.d(TAG, "close failed");
            }
        }
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds only fills outWidth, which picks the
     * real sample size. scaleBitmap forces 1, a width over 640 forces 4, and otherwise the passed
     * value stands; a 1280-pixel-wide image decodes at 320. OutOfMemoryError yields null, and
     * System.gc runs on every path.
     */
    private Bitmap genBitmap(byte[] data, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = sampleSize;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);

            if (scaleBitmap) {
                options.inSampleSize = 1;
            } else if (options.outWidth > 640) {
                options.inSampleSize = 4;
            }

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);

        } catch (OutOfMemoryError e) {
            Log.e(TAG, e.getMessage());
        } finally {
            System.gc();
        }
        return null;
    }

    /**
     * Same two-pass decode as the byte-array version, reading from a cache file path.
     */
    private Bitmap genBitmap(String file, int sampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = sampleSize;
            BitmapFactory.decodeFile(file, options);

            Log.d("scaleBitmap", sampleSize + "     " + scaleBitmap);
            if (scaleBitmap) {
                options.inSampleSize = 1;
            } else if (options.outWidth > 640) {
                options.inSampleSize = 4;
            }

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file, options);

        } catch (OutOfMemoryError e) {
            Log.e(TAG, e.getMessage());
        } finally {
            System.gc();
        }

        return null;
    }

    private void setImageViewTag(ImageView imageView, BitmapDownloaderTask bitmapDownloaderTask) {
        // A weak reference lets the tag stay on the view without keeping a finished or abandoned
        // task alive.
        WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference =
                new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        imageView.setTag(TAG_ID, bitmapDownloaderTaskReference);
    }

    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference =
                    (WeakReference<BitmapDownloaderTask>) imageView.getTag(TAG_ID);
            if (bitmapDownloaderTaskReference != null) {
                // Returns null once the task has been collected, which cancelPotentialDownload
                // treats as no task running.
                BitmapDownloaderTask bitmapDownloaderTask = bitmapDownloaderTaskReference.get();
                return bitmapDownloaderTask;
            }
        }
        return null;
    }

    /**
     * Inner class, so it reads the enclosing downloader's cache directory, prefix and scaling mode
     * while running.
     */
    class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        boolean createReflection = false;
        private String url;
        int sampleSize;

        private final WeakReference<ImageView> imageViewReference;

        private Bundle bundle;

        public BitmapDownloaderTask(ImageView imageView, Bundle bundle) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.bundle = bundle;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Recorded here, so cancelPotentialDownload sees a null url until the task actually
            // runs.
            url = params[0];

            Bitmap result = getBitmapFromCacheFile(url, sampleSize);
            if (result != null) {
                Log.d(TAG, "从文件中读取" + url);
                return result;
            } else {
                return getBitmapHttp(url);
            }
        }

        private Bitmap getBitmapHttp(String url) {
            Log.d(TAG, "1111111111111111111***************************");
            DefaultHttpClient httpClient = NetProxy.getHttpClient();
            HttpEntity entity = null;
            HttpGet request = new HttpGet(url);
            Log.d(TAG, "从网络获取,createReflection:" + createReflection + "  sampleSize:" + sampleSize + " url:" + url);
            try {
                long timestamp = System.currentTimeMillis();
                HttpResponse response = httpClient.execute(request);
                int statusCode = response.getStatusLine().getStatusCode();
                // Any status other than 200 yields null, which onPostExecute reports as a failure
                // broadcast.
                if (statusCode != 200) {
                    Log.w(TAG, "错误 " + statusCode + " 图片地址： " + url);
                    return null;
                }
                entity = response.getEntity();
                if (entity != null) {
                    byte[] data = EntityUtils.toByteArray(entity);
                    Log.d(TAG, "网络获取花费时间：" + (System.currentTimeMillis() - timestamp));
                    timestamp = System.currentTimeMillis();
                    Bitmap bitmap = null;
                    // In this branch the file cache receives the reflected image as PNG, so later
                    // file hits return it already reflected.
                    if (createReflection) {
                        bitmap = genBitmap(data, sampleSize);
                        Log.d(TAG, "解码花费时间：" + (System.currentTimeMillis() - timestamp));
                        timestamp = System.currentTimeMillis();

                        bitmap = BitmapUtil.createReflectedImages(bitmap);
                        Log.d(TAG, "生成倒影花费时间：" + (System.currentTimeMillis() - timestamp));
                        timestamp = System.currentTimeMillis();

                        saveImageCacheFile(url, bitmap);
                        Log.d(TAG, "保存到本地花费时间1：" + (System.currentTimeMillis() - timestamp));

                        timestamp = System.currentTimeMillis();
                    } else {
                        bitmap = genBitmap(data, sampleSize);
                        Log.d(TAG, "解码花费时间：" + (System.currentTimeMillis() - timestamp));
                        timestamp = System.currentTimeMillis();

                        // With a sample size above 1 the smaller decoded bitmap is saved;
                        // otherwise the raw downloaded bytes are stored and decoded again on each
                        // file hit.
                        if (sampleSize > 1) {
                            saveImageCacheFile(url, bitmap);
                        } else {
                            saveImageCacheFile(url, data);
                        }
                        Log.d(TAG, "保存到本地花费时间2：" + (System.currentTimeMillis() - timestamp));
                        timestamp = System.currentTimeMillis();
                    }

                    return bitmap;
                }
            } catch (IOException e) {
                request.abort();
                Log.w(TAG, "I/O error while retrieving bitmap from " + url);
            } catch (IllegalStateException e) {
                request.abort();
                Log.w(TAG, "Incorrect URL: " + url);
            } catch (Exception e) {
                request.abort();
                Log.w(TAG, "Error while retrieving bitmap from " + url);
            } finally {
                Log.d(TAG, "111111111111111111########################");
                // Consuming the entity releases the underlying connection back to the shared
                // client whatever path was taken.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task sends a failure broadcast here and then, with bitmap nulled, the
            // next branch sends it a second time.
            if (isCancelled()) {
                bitmap = null;
                mContext.sendBroadcast(new Intent().setAction("PICTURE_VIEW_DISMISS_DIALOG").
                        putExtra("PICTURE_URL_FOR_PICTURE_VIEW", url + "," + "failt"));
            }
            if (bitmap == null) {
                mContext.sendBroadcast(new Intent().setAction("PICTURE_VIEW_DISMISS_DIALOG").
                        putExtra("PICTURE_URL_FOR_PICTURE_VIEW", url + "," + "failt"));
            } else {
                // Cached even when the view has moved on, so a later request for this URL is a
                // memory hit.
                addBitmapToMemoryCache(url, bitmap);
                if (imageViewReference != null) {
                    ImageView imageView = imageViewReference.get();
                    BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                    // Identity check against the view's current tag prevents a stale task from
                    // drawing into a recycled view.
                    if (this == bitmapDownloaderTask) {
                        if (imageView != null) {
                            setImageBitmap(imageView, bitmap, bundle);

                        }
                    }

                }
                mContext.sendBroadcast(new Intent().setAction("PICTURE_VIEW_DISMISS_DIALOG").
                        putExtra("PICTURE_URL_FOR_PICTURE_VIEW", url));

            }
        }
    }
}
