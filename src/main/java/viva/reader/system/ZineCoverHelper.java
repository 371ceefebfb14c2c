/*
 * Caches cover images on disk and loads them as Bitmaps. Each image URL maps to a file named
 * "cover_" plus the MD5 of the URL in the cover directory. The server fetchers write the
 * downloaded bytes to that file and then decode it through the cache readers, so every bitmap is
 * decoded from disk. getImage tries the cache first and downloads only on a miss.
 * getAdImageFromServer streams into the same path without decoding.
 */
package viva.reader.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import viva.reader.common.CommonUtils;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.util.Log;

public class ZineCoverHelper
{
  private static final String TAG = ZineCoverHelper.class.getSimpleName();

  /**
   * Decoding that runs out of memory or fails in any other way is logged and gives null, as does a
   * missing file.
   */
  public static Bitmap getImageFromCache(ZineInfo zine)
  {
    Bitmap bitmap = null;
    String filePath = getImageFilePath(zine.img);
    File file = new File(filePath);
    if ((file != null) && (file.exists()))
    {
      try
      {
        bitmap = BitmapFactory.decodeFile(filePath);
      } catch (OutOfMemoryError e) {
        bitmap = null;
        Log.v(TAG, "getImageFromCache" + e);
      } catch (Exception e) {
        Log.v(TAG, "getBigImageFromCache" + e);
      }
    }
    return bitmap;
  }
  public static Bitmap getImageFromCache(String url)
  {
    Bitmap bitmap = null;
    String filePath = getImageFilePath(url);
    File file = new File(filePath);
    if ((file != null) && (file.exists()))
    {
      try
      {
        bitmap = BitmapFactory.decodeFile(filePath);
      } catch (OutOfMemoryError e) {
        bitmap = null;
        Log.v(TAG, "getImageFromCache" + e);
      } catch (Exception e) {
        Log.v(TAG, "getBigImageFromCache" + e);
      }
    }
    return bitmap;
  }

  /**
   * Any download or write error is swallowed. The method then decodes whatever the file holds:
   * null if nothing was written, and whatever earlier or partial data is there otherwise.
   */
  public static Bitmap getImageFromServer(ZineInfo zine)
  {
    FileOutputStream fos = null;
    try {
      byte[] data = YoucanClient.getImg(zine.img);
      File file = new File(getImageFilePath(zine.img));
      if ((file != null) && (file.exists())) {
        file.delete();
      }
      fos = new FileOutputStream(file);
      fos.write(data);
      fos.flush();
    }
    catch (Exception e)
    {
    } finally {
      closeStream(fos);
    }
    return getImageFromCache(zine);
  }
  public static Bitmap getImageFromServer(String url)
  {
    FileOutputStream fos = null;
    try {
      byte[] data = YoucanClient.getImg(url);
      File file = new File(getImageFilePath(url));
      if ((file != null) && (file.exists())) {
        file.delete();
      }
      fos = new FileOutputStream(file);
      fos.write(data);
      fos.flush();
    }
    catch (Exception e)
    {
    } finally {
      closeStream(fos);
    }
    return getImageFromCache(url);
  }
	/**
	 * With threeSeconds set, connect and read timeouts are 3000 ms each; otherwise the
	 * connection's own defaults apply. Data is copied in 1024-byte chunks until read returns -1.
	 */
	public static void getAdImageFromServer(String url, boolean threeSeconds){
		InputStream in = null;
		FileOutputStream fos = null;
		HttpURLConnection image_connection = null;
		File file = null;
		try {
			image_connection = YoucanClient
					.downloadImage(url);
			if (image_connection != null) {
				if (threeSeconds) {
					image_connection.setConnectTimeout(3000);
					image_connection.setReadTimeout(3000);
				}
				image_connection.connect();
				in = image_connection.getInputStream();
				file = new File(getImageFilePath(url));
				// an already cached image is kept as is
				if (file != null && !file.exists()) {
					fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					while (true) {
						int len = in.read(buf);
						if (len == -1) {
							break;
						}
						fos.write(buf, 0, len);
					}
				}
			}
		} catch (Exception e2) {
				e2.printStackTrace();
				if (fos != null) {
					// a part written before the failure would be kept as the cached image
					closeStream(fos);
					file.delete();
				}
		} finally {
			closeStream(fos);
			closeStream(in);
			if (image_connection != null) {
				image_connection.disconnect();
			}
		}
	}
  public static Bitmap getImage(ZineInfo zine)
  {
    Bitmap bitmap = getImageFromCache(zine);

    if (bitmap == null) {
      bitmap = getImageFromServer(zine);
    }
    return bitmap;
  }

  private static void closeStream(Closeable stream) {
    try {
      if (stream != null)
        stream.close();
    } catch (Exception e) {
      Log.v(TAG, "Could not close stream" + e);
    }
  }

  /**
   * For example, a URL whose MD5 is h becomes the cover directory path followed by "cover_h". A
   * null or blank URL gives null.
   */
  public static String getImageFilePath(String url) {
    if (url == null || url.trim().equals("")) {
      return null;
    }
    String dir_path = ProductConfiguration.getCoverDirectoryPath();
    return dir_path + "cover_" + CommonUtils.md5(url);
  }
  /**
   * Same naming scheme as getImageFilePath, but under the phone magazine directory.
   */
  public static String getImagePhoneFilePath(String url) {
    if (url == null || url.trim().equals("")) {
      return null;
    }
    String dir_path = ProductConfiguration.getPhoneMagazineDirectoryPath();
    return dir_path + "cover_" + CommonUtils.md5(url);
  }
}
