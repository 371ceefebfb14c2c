/*
 * Keeps one shared registry of locally stored magazines, saved with Java serialization in two
 * files under the database path. viva.sys holds a timestamp followed by a map from id to ZineInfo,
 * and local_zines.sys holds a map from id to cover image URL. The singleton constructor reads both
 * files, each mutating method rewrites its file at once, and flush writes both. It also moves
 * older record files into the SQLite store through CommonUtils. To do that it turns ZineFileInfo
 * or ZineInfo entries into Download objects, after finding each magazine file on SD card or phone
 * storage.
 */
package viva.reader.shelf;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import viva.reader.common.CommonUtils;
import viva.reader.meta.ZineInfo;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.ZineCoverHelper;
import viva.util.CacheObjectInputStream;
import viva.util.Log;
import viva.util.download.Download;

public class LocalZineHelper {
    /**
     * Created lazily by getInstance; flush does nothing until it exists.
     */
    private static LocalZineHelper instance;
    /**
     * Keyed by magazine id and written to viva.sys after lastModified. It is non-null after
     * construction because a failed read is replaced by an empty map.
     */
    private HashMap<String, ZineInfo> magFiles;
    /**
     * Magazine id to cover image URL, written alone to local_zines.sys. deleteZineCover reads it
     * through getImgUrl to find the cover file.
     */
    private HashMap<String, String> zineFiles;
    /**
     * Millisecond timestamp of the last change to magFiles. save writes it before the map, so load
     * must read it first.
     */
    private long lastModified;
    private final static String TAG = LocalZineHelper.class
            .getSimpleName();

    /**
     * Private, so instances come only from getInstance and the files are read once per process.
     */
    private LocalZineHelper() {
        load();
        loadZines();
        if (magFiles == null) {
            magFiles = new HashMap<String, ZineInfo>();
        }
        // Needed on first run: loadZines returns early after creating the file, which skips its
        // own null fallback and leaves zineFiles null.
        if (zineFiles == null) {
            zineFiles = new HashMap<String, String>();
        }
    }

    /**
     * Synchronized so two threads can't each build an instance; the other methods are not
     * synchronized.
     */
    public static synchronized LocalZineHelper getInstance() {
        if (instance == null) {
            instance = new LocalZineHelper();
        }
        return instance;
    }

    /**
     * Static so callers can persist without forcing construction; both files are rewritten in
     * full.
     */
    public static void flush() {
        if (instance != null) {
            instance.save();
            instance.saveZine();
        }
    }

    @SuppressWarnings("unchecked")
    public void load() {
        // Any failure is swallowed and leaves an empty map, so the shelf starts empty instead of
        // throwing. A missing, empty, truncated or incompatible file all count as failures; an
        // empty file fails because the stream constructor cannot read a header.
        String recordfile = ProductConfiguration.getDatabasePath() + "viva.sys";
        try {
            File file = new File(recordfile);
            if (!file.exists())
                file.createNewFile();
            FileInputStream fis = new FileInputStream(file);
            try {
                if (fis.available() != -1) {
                    ObjectInputStream ois = new CacheObjectInputStream(fis);
                    lastModified = ois.readLong();
                    magFiles = (HashMap<String, ZineInfo>) ois.readObject();
                    ois.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
        }
        if (magFiles == null) {
            magFiles = new HashMap<String, ZineInfo>();
        }
    }

    @SuppressWarnings("unchecked")
    public void loadZines() {
        // The id-to-cover map has no timestamp in front, unlike viva.sys.
        String recordfile = ProductConfiguration.getDatabasePath() + "local_zines.sys";
        try {
            File file = new File(recordfile);
            if (!file.exists()) {
                file.createNewFile();
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                if (fis.available() != -1) {
                    ObjectInputStream ois = new CacheObjectInputStream(fis);
                    zineFiles = (HashMap<String, String>) ois.readObject();
                    ois.close();
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
        }
        if (zineFiles == null) {
            zineFiles = new HashMap<String, String>();
        }
    }

    /**
     * Adds or overwrites the cover URL for an id and rewrites local_zines.sys at once.
     */
    public void addZine(String vmagid, String imgUrl) {
        if (zineFiles != null) {
            zineFiles.put(vmagid, imgUrl);
            saveZine();
        }
    }

    /**
     * Opening the FileOutputStream truncates viva.sys, so the whole registry is rewritten on each
     * call. Errors are logged, not thrown, so callers can't tell whether the write succeeded.
     */
    public void save() {
        String recordfile = ProductConfiguration.getDatabasePath() + "viva.sys";
        try {
            File file = new File(recordfile);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeLong(lastModified);
                oos.writeObject(magFiles);

                oos.close();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "save", e);
        }
    }

    /**
     * Same full rewrite as save, for the cover map only; no timestamp is written.
     */
    public void saveZine() {
        String recordfile = ProductConfiguration.getDatabasePath() + "local_zines.sys";
        try {
            File file = new File(recordfile);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);

                oos.writeObject(zineFiles);

                oos.close();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "saveZine", e);
        }
    }

    /**
     * Returns false and changes nothing when the id is already present, so an existing entry is
     * never refreshed here. Otherwise the download date comes from the magazine file on SD card or
     * phone storage, chosen by saveSdcard. File.lastModified gives 0 when that file is absent.
     */
    public boolean insertZine(ZineInfo fileInfo) {

        if (!searchMag(fileInfo.vmagid)) {
            String filePath = CommonUtils.getZinePathById(fileInfo.vmagid);
            if (!fileInfo.saveSdcard) {
                filePath = CommonUtils.getPhoneZinePathById(fileInfo.vmagid);
            }
            File mag_file = new File(filePath);
            // 取系统文件信息
            if (mag_file != null) {
                fileInfo.date_of_download = mag_file.lastModified();
            }
            magFiles.put(fileInfo.vmagid, fileInfo);
            // Set before save so the written timestamp matches this change.
            lastModified = System.currentTimeMillis();
            save();
            return true;
        }
        return false;
    }

    /**
     * True only when magFiles maps the id to a non-null ZineInfo.
     */
    public boolean searchMag(String vmagid) {
        ZineInfo zfi = getZineInfo(vmagid);
        if (zfi != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes the id from both maps and rewrites both files. lastModified moves only if an entry
     * was actually removed, but viva.sys is saved either way.
     */
    public void removeZine(String vmagid) {
        ZineInfo zfi = magFiles.remove(vmagid);
        if (zfi != null)
            lastModified = System.currentTimeMillis();

        // Must run before zineFiles.remove below, because the cover path is found through the URL
        // stored there.
        deleteZineCover(vmagid); // 删除封面图片

        // 同步列表中删除
        save();
        zineFiles.remove(vmagid);
        saveZine();
    }

    /**
     * Turns the stored cover URL into a local image path via ZineCoverHelper. Exceptions are
     * logged, so a failed delete does not stop removeZine.
     */
    public void deleteZineCover(String vmagid) {
        try {
            String path = getImgUrl(vmagid);
            if (path != null) {
                // 删除封面图片文件
                File coverFile = new File(ZineCoverHelper.getImageFilePath(path));
                if (coverFile.exists()) {
                    coverFile.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteZineCover", e);
        }
    }

    /**
     * When the SD card is unavailable, entries with saveSdcard true are left out, since insertZine
     * placed their files on the card.
     */
    public List<ZineInfo> getAllLocalZines() {
        List<ZineInfo> list = new ArrayList<ZineInfo>();
        if (ProductConfiguration.sdcardEnable()) {
            for (String vmagid : magFiles.keySet()) {
                list.add(getZineInfo(vmagid));
            }
        } else {
            for (String vmagid : magFiles.keySet()) {
                final ZineInfo zineInfo = getZineInfo(vmagid);
                if (zineInfo.saveSdcard == false) {
                    list.add(zineInfo);
                }
            }
            Log.d("MagazineDownloadManager", "---getAllLocalZines----");
        }
        try {
            // Ordering comes from ZineInfo's compareTo; if it throws, the error is logged and the
            // list is returned in map iteration order.
            Collections.sort(list);
        } catch (Exception e) {
            Log.e("LocalZineHelper", e.getMessage());
        }
        return list;
    }

    public int getLocalZineCount() {
        return magFiles != null ? magFiles.size() : 0;
    }

    /**
     * Unread means date_of_last_read is zero or less, as decided by isRead.
     */
    public List<ZineInfo> getUnReadLocalZines() {
        List<ZineInfo> list = new ArrayList<ZineInfo>();
        for (String vmagid : magFiles.keySet()) {
            if (!isRead(vmagid)) {
                list.add(getZineInfo(vmagid));
            }
        }
        return list;
    }

    /* 单刊是否已被读 */

    public boolean isRead(String vmagid) {
        ZineInfo zfi = magFiles.get(vmagid);
        if (zfi != null && zfi.date_of_last_read > 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getImgUrl(String vmagid) {
        return zineFiles.get(vmagid);
    }

    public ZineInfo getZineInfo(String vmagid) {
        ZineInfo zfi = magFiles.get(vmagid);
        return zfi;
    }

    /**
     * Stamps the read time and saves; an unknown id is ignored.
     */
    public void magRead(String vmagid) {
        ZineInfo zfi = getZineInfo(vmagid);
        if (zfi != null) {
            zfi.date_of_last_read = System.currentTimeMillis();
            lastModified = System.currentTimeMillis();
            save();
        }
    }

    /**
     * 将旧版本记录文件中的杂志迁移到数据库中
     */
    public void copyZineOldtoNewViva(Context context) {
        try {
            String recordfile = ProductConfiguration.getSDCardRootPath() + "viva.sys";
            Log.d("copyzine", "path:" + recordfile);
            if (ProductConfiguration.sdcardEnable()) {
                copy2ToDB(context, recordfile);
            }

            recordfile = ProductConfiguration.getPhoneRootPath() + "viva.sys";
            Log.d("copyzine", "path:" + recordfile);
            copy2ToDB(context, recordfile);

            recordfile = ProductConfiguration.getDatabasePath() + "viva.sys";
            Log.d("copyzine", "path:" + recordfile);
            copy3ToDB(context, recordfile);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取ZineFileInfo格式的旧记录文件 转换后写入数据库 并删除该文件
     *
     * @param context
     * @param recordfile
     */
    @SuppressWarnings("unchecked")
    private void copy2ToDB(Context context, String recordfile) {
        HashMap<String, ZineFileInfo> oldMagFiles = null;
        try {
            File file = new File(recordfile);
            if (!file.exists()) {
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                if (fis.available() != -1) {
                    // Restricts deserialization to HashMap, ZineFileInfo and String; any other
                    // class in the stream throws InvalidClassException, and nothing from that file
                    // is migrated.
                    ObjectInputStream ois = openZineFileInfoStream(fis);
                    ois.readLong();
                    oldMagFiles = (HashMap<String, ZineFileInfo>) ois.readObject();
                    ois.close();
                }
            } finally {
                fis.close();
            }
            if (file.exists())
                file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oldMagFiles != null) {
            ArrayList<Download> list = new ArrayList<Download>();
            oldMagFiles.entrySet();
            Set<Map.Entry<String, ZineFileInfo>> entrys = oldMagFiles.entrySet();
            for (Iterator<Map.Entry<String, ZineFileInfo>> itr = entrys.iterator(); itr.hasNext(); ) {
                Map.Entry<String, ZineFileInfo> entry = itr.next();
                String key = entry.getKey();
                ZineFileInfo oldzine = entry.getValue();
                // Entries whose magazine file exists on neither storage get no dest URI and are
                // dropped here.
                Download zine = zineFileInfoToDownload(key, oldzine);
                // 文件丢失的杂志不加入数据库
                if (zine != null && key != null && zine.getDestUri() != null) {
                    // 把下载状态标为 已下载
                    zine.setStatus((byte) 103);
                    list.add(zine);
                }
            }
            CommonUtils.transferDataToSQLiteDataBase(list, context);
        }
    }

    /**
     * 读取ZineInfo格式的旧记录文件 转换后写入数据库 并删除该文件
     *
     * @param context
     * @param recordfile
     */
    @SuppressWarnings("unchecked")
    private void copy3ToDB(Context context, String recordfile) {
        HashMap<String, ZineInfo> oldMagFiles = null;
        try {
            File file = new File(recordfile);
            if (!file.exists() || file.length() == 0) {
                return;
            }
            FileInputStream fis = new FileInputStream(file);
            try {
                if (fis.available() != -1) {
                    ObjectInputStream ois = new CacheObjectInputStream(fis);
                    ois.readLong();
                    oldMagFiles = (HashMap<String, ZineInfo>) ois.readObject();
                    ois.close();
                }
            } finally {
                fis.close();
            }
            if (file.exists())
                file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (oldMagFiles != null) {
            ArrayList<Download> list = new ArrayList<Download>();
            oldMagFiles.entrySet();
            Set<Map.Entry<String, ZineInfo>> entrys = oldMagFiles.entrySet();
            for (Iterator<Map.Entry<String, ZineInfo>> itr = entrys.iterator(); itr.hasNext(); ) {
                Map.Entry<String, ZineInfo> entry = itr.next();
                String key = entry.getKey();
                ZineInfo oldzine = entry.getValue();
                Download zine = zineInfoToDownload(oldzine);
                // 文件丢失的杂志不加入数据库
                if (zine != null && key != null && zine.getDestUri() != null) {
                    // 把下载状态标为 已下载
                    zine.setStatus((byte) 103);
                    list.add(zine);
                }
            }
            CommonUtils.transferDataToSQLiteDataBase(list, context);
        }
    }

    /**
     * resolveClass is called for every class descriptor in the stream, including those inside the
     * map, so the check covers nested objects too.
     */
    private static ObjectInputStream openZineFileInfoStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                if (!HashMap.class.getName().equals(name)
                        && !ZineFileInfo.class.getName().equals(name)
                        && !String.class.getName().equals(name)) {
                    throw new InvalidClassException(name, "unexpected class in record file");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Replaces a null caption with "" on the old object itself. A caption with a space is split:
     * "Name 12" gives title and brand "Name" and period "12". A caption with no space is used
     * whole, and the period then comes from subject.
     */
    private Download zineFileInfoToDownload(String zineId, ZineFileInfo oldzine) {
        Download zine = new Download();

        if (oldzine.caption == null) {
            oldzine.caption = "";
        }
        // Splitting "" yields one empty element, so an empty caption takes the else branch.
        String[] temps = oldzine.caption.split(" ");

        zine.setId(zineId);
        zine.setCoverUrl(oldzine.img);
        if (temps != null && temps.length > 1) {
            zine.setTitle(temps[0]);
            zine.setBrandName(temps[0]);
            zine.setPeriod(temps[1]);
        } else {
            zine.setTitle(oldzine.caption);
            zine.setBrandName(oldzine.caption);
            zine.setPeriod(oldzine.subject);
        }
        zine.setDesc(oldzine.desc);

        // 这里需要判断zine文件是否存在
        File file = null;
        // The SD card path is tried first, then the phone path; if neither file exists, dest URI
        // stays unset and the caller drops the entry.
        if (zine.getMagazineType() == 1) {
            file = new File(CommonUtils.getZinePathById(zine.getId(), zine.getMagazineType()));
        } else {
            file = new File(CommonUtils.getZinePathById(zine.getId()));
        }
        if (file.exists()) {
            if (zine.getMagazineType() == 1) {
                zine.setDestUri(CommonUtils.getZinePathById(zine.getId(), zine.getMagazineType()));
            } else {
                zine.setDestUri(CommonUtils.getZinePathById(zine.getId()));
            }
        } else {
            // 文件不存在就试试手机存储路径
            if (zine.getMagazineType() == 1) {
                file = new File(CommonUtils.getPhoneZinePathById(zine.getId(), zine.getMagazineType()));
            } else {
                file = new File(CommonUtils.getPhoneZinePathById(zine.getId()));
            }

            if (file.exists()) {
                if (zine.getMagazineType() == 1) {
                    zine.setDestUri(CommonUtils.getPhoneZinePathById(zine.getId(), zine.getMagazineType()));
                } else {
                    zine.setDestUri(CommonUtils.getPhoneZinePathById(zine.getId()));

                }
            }
        }
        // Falls back to the file's modification time. When neither path exists, file points at the
        // phone path and lastModified gives 0.
        if (oldzine.date_of_download > 0) {
            zine.setDownloadTime(oldzine.date_of_download);
        } else {
            zine.setDownloadTime(file.lastModified());
        }
        zine.setLastReadTime(oldzine.date_of_last_read);
        return zine;
    }

    /**
     * 将previous zineinfo方案zine的字段转换为目前新的download字段
     *
     * @param zineInfo zineinfo类型的zine
     * @return download类型的zine
     */
    public Download zineInfoToDownload(ZineInfo zineInfo) {
        if (zineInfo.vmagid == null)
            return null;
        Download download = new Download();

        download.setId(zineInfo.vmagid);
        download.setTitle(zineInfo.getCaption());
        download.setBrandId(zineInfo.getBrandid());
        download.setBrandName(zineInfo.getBrandname());
        download.setPeriod(zineInfo.period);
        download.setUrl(zineInfo.url);
        download.setMagazineType(zineInfo.magazineType);
        download.setFilesize(zineInfo.getRealSize());
        download.setCoverUrl(zineInfo.getImg());

        // 这里需要判断zine文件是否存在
        File file = null;
        if (zineInfo.magazineType == 1) {
            file = new File(CommonUtils.getZinePathById(download.getId(), zineInfo.magazineType));
        } else {
            file = new File(CommonUtils.getZinePathById(download.getId()));
        }
        if (file.exists()) {
            if (zineInfo.magazineType == 1) {
                download.setDestUri(CommonUtils.getZinePathById(download.getId(), download.getMagazineType()));
            } else {
                download.setDestUri(CommonUtils.getZinePathById(download.getId()));
            }
        } else {
            // 文件不存在就试试手机存储路径
            if (zineInfo.magazineType == 1) {
                file = new File(CommonUtils.getPhoneZinePathById(download.getId(), download.getMagazineType()));
            } else {
                file = new File(CommonUtils.getPhoneZinePathById(download.getId()));
            }

            if (file.exists()) {
                if (zineInfo.magazineType == 1) {
                    download.setDestUri(CommonUtils.getPhoneZinePathById(download.getId(), download.getMagazineType()));
                } else {
                    download.setDestUri(CommonUtils.getPhoneZinePathById(download.getId()));
                }
            }
        }
        download.setDownloadTime(zineInfo.date_of_download);
        download.setLastReadTime(zineInfo.date_of_last_read);
        return download;
    }

    /**
     * 将download 数据 转换为 之前版本的zineinfo 数据
     */
    public ZineInfo downloadToZineInfo(Download zine) {
        ZineInfo zineInfo = new ZineInfo();
        zineInfo.setVmagid(zine.getId());
        zineInfo.setCaption(zine.getTitle());
        zineInfo.setBrandid(zine.getBrandId());
        zineInfo.setBrandname(zine.getBrandName());
        zineInfo.setPeriod(zine.getPeriod());
        zineInfo.setSize(zine.getFilesize() + "");
        zineInfo.setImg(zine.getCoverUrl());
        zineInfo.setLocalUrl(zine.getDestUri());
        zineInfo.setMagazineType(zine.getMagazineType());
        return zineInfo;
    }

    public boolean sync() {
        boolean modified = false;
        if (modified)
            save();
        return modified;
    }

    /**
     * Zero until a loaded viva.sys or a change sets it.
     */
    public long getLastModified() {
        return lastModified;
    }
}
