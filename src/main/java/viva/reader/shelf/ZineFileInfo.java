/*
 * Serializable record of a magazine entry read back from older viva.sys files during migration in
 * LocalZineHelper, whose conversion uses caption, subject, desc, img and the two dates.
 */
package viva.reader.shelf;

import java.io.Serializable;

public class ZineFileInfo implements Serializable {
    public String filePath = null;
    public String fileName = null;
    public String caption = "";
    public String subject = "";
    public String size = "";
    public String sort = "";
    public String create = "";
    public String desc = "";
    public String author = "";
    public String ISDN = "";
    public boolean free = true;
    public long date_of_last_read;
    public long date_of_download;
    public String img;
    
    public int manufacturing;
    public int version;
    public int platform;
    public int channel;
    public int screenSize;
    public String paid;//是否付费
    public int coverOffset;
    public int coverSize;
    public int firstPageId;
    public int backgroundMusicId=-1;

    /**
     * Fixed so existing serialized streams with this value still match; changing it makes them
     * fail with InvalidClassException, and their entries are not migrated.
     */
    private static final long serialVersionUID = 7318203848091785807L;
}
