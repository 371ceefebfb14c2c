/*
 * Parses one container of the vmag binary format through a VMagReader. readHeader reads the fixed
 * 18-byte header at mOffset, readIndexs reads the index table that follows it into Index entries,
 * and the read methods fetch each entry's bytes at mOffset plus its offset. The reader must be
 * supplied before readHeader, and readIndexs needs mIndexsLen from readHeader, so the calls must
 * run in that order. Entries whose offset is 1 or 2 hold no data in this container; their content
 * lives in the share or resource container.
 */
package viva.android.newmag;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import viva.android.util.BytesUtil;
import viva.android.util.FileUtil;
import viva.android.vmag.VMagReader;
import viva.util.Log;

public class Container implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private static final String TAG = Container.class.getSimpleName();
	
	public static final int TYPE_VMAG = 1000;
	public static final int TYPE_CATALOG = 1001;
	public static final int TYPE_ARTICLE = 1001;
	public static final int TYPE_SHARE = 1003;
	public static final int TYPE_RESOURCE = 1004;
	
	public static final int TYPE_PNG = 2000;
	public static final int TYPE_JPG = 2001;
	public static final int TYPE_META = 2005;
	public static final int TYPE_HTML = 2006;
	public static final int TYPE_DRM = 2010;
	public static final int TYPE_CSS = 2011;
	public static final int TYPE_JS = 2012;
	
	public static final String ID_RESOURCE = "resource";
	public static final String ID_DRM = "drm";
	public static final String ID_SHARE = "share";
	public static final String ID_CATALOG = "catalog";
	public static final String ID_COVER = "cover.jpg";
	public static final String ID_BCOVER = "bcover.jpg";
	public static final String ID_META = "meta.xml";
	
	/**
	 * These are sentinel offsets: an index offset equal to one of them marks an object stored in
	 * another container, not at that position in this one.
	 */
	public static final int OBJECT_IN_SHARE = 1;
	public static final int OBJECT_IN_RESOURCE = 2;
	
	// 必须在parse之前赋值
	private VMagReader mReader;
	
	// 赋值与header
	protected int mOffset;
	protected String mId;
	protected short mType;
	protected int mSize;
	protected String mCrc;
	protected int mIndexsLen;
	
	// 赋值于indexs
	protected short mElementNO;
	protected ArrayList<Index> mIndexs;
	
	public Container(String id, int offset, VMagReader reader){
		mId = id;
		mOffset = offset;
		mReader = reader;
	}
	
	/**
	 * 
	 * 赋值于mType,mSize,mCrc,mIndexsLen
	 * @throws ParserException 
	 */
	public void readHeader() throws ParserException{
		// 定位到mOffset处，读取18字节;
		byte[] buf = mReader.getBytes(mOffset,18);
		if(buf == null){
			throw new ParserException("read header fail");
		}
		// The header layout is a 2-byte type, a 4-byte total size, an 8-byte crc text read as
		// UTF-8, and a 4-byte index table length. For example, the crc occupies bytes 6 to 13 and
		// the index length starts at byte 14.
		int len = 0;
		mType = BytesUtil.getShort(buf, len);
		len += 2;
		mSize = BytesUtil.getInt(buf, len);
		len += 4;
		try {
			mCrc = new String(buf, len, 8, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new ParserException(e);
		}
		len += 8;
		mIndexsLen = BytesUtil.getInt(buf, len);
		
		Log.d(TAG,"容器头信息：\n\t type:"+mType+",size:"+mSize+",crc:"+mCrc+",indexLen:"+mIndexsLen);
	}
	
	/**
	 * 赋值于mIndexs
	 * @throws ParserException 
	 */
	public void readIndexs() throws ParserException{
		byte[] buf = mReader.getBytes(mOffset+18, mIndexsLen);
		if(buf == null){
			throw new ParserException("read index fail");
		}
		int len = 0;
		
		// A 2-byte element count comes before the entries and sets the initial list capacity.
		mElementNO = BytesUtil.getShort(buf, len);
		len += 2;
		
		Log.d(TAG, mId +"中对象个数："+mElementNO);
		
		mIndexs = new ArrayList<Index>(mElementNO);
		for(int i=0;i<mElementNO;i++){
			Index index = new Index();
			// Each entry is a 4-byte id length, the id in UTF-8, then a 2-byte type, a 4-byte
			// offset and a 4-byte length. A 9-byte id makes the entry 4+9+2+4+4 = 23 bytes, and
			// len advances by that much before the next entry.
			int idLen = BytesUtil.getInt(buf, len);
			len += 4;
			try {
				index.id = new String(buf, len, idLen, "utf-8");
			} catch (UnsupportedEncodingException e) {
				throw new ParserException(e);
			}
			
			len+=idLen;
			index.type = BytesUtil.getShort(buf, len);
			len += 2;
			index.offset = BytesUtil.getInt(buf, len);
			len += 4;
			index.length = BytesUtil.getInt(buf, len);
			len += 4;
			mIndexs.add(index);
			
			Log.d(TAG,"索引id ="+index.id+",type ="+index.type+",position ="+index.offset+",size ="+index.length);
		}
		
	}
	
	/**
	 * 读index索引对应的数据
	 * @param index
	 * @return
	 * @throws IOException
	 * @throws ParserException 
	 */
	public byte[] readObjectInBytes(Index index) throws IOException, ParserException{
		
		if(index.offset == OBJECT_IN_SHARE || index.offset == OBJECT_IN_RESOURCE){
			// 数据位于share或resource容器中
			throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
		}else{
			// Offsets are relative to the container start, so the absolute position is mOffset
			// plus index.offset.
			return mReader.getBytes(mOffset+index.offset, index.length);
		}
		
	}
	
	public boolean readObjectInFile(Index index, File file) throws IOException, ParserException{
		
		if(index.offset == OBJECT_IN_SHARE || index.offset == OBJECT_IN_RESOURCE){
			// 数据位于share或resource容器中
			throw new ParserException("数据不在当前容器中，数据在share或resource容器中");
		}else{
			byte[] buf = mReader.getBytes(mOffset+index.offset, index.length);
			// A null read from the reader is reported as false rather than as an exception.
			if(buf!=null){
				FileUtil.saveFile(file, buf, 0, buf.length);
			}else{
				return false;
			}
		}
		return true;
	}
	
	public void readAllObjectInFile(File dir) throws IOException, ParserException{
		if(mIndexs!=null){
			for(Index index:mIndexs){
				if(index.offset == OBJECT_IN_SHARE || index.offset == OBJECT_IN_RESOURCE){
					// 数据位于share或resource容器中，跳过
					continue;
				}else{
					// The id comes from the package data, so the resolved path is checked against
					// dir before anything is written.
					File target = new File(dir.getAbsolutePath()+File.separator+index.id);
					if(!isInside(dir, target)){
						throw new ParserException("invalid object id: "+index.id);
					}
					readObjectInFile(index, target);
				}
			}
		}
	}

	private static boolean isInside(File dir, File file) throws IOException{
		String base = dir.getCanonicalPath();
		// The trailing separator stops a sibling such as /data/ab from passing for /data/a.
		if(!base.endsWith(File.separator)){
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public short getType() {
		return mType;
	}

	public int getSize() {
		return mSize;
	}

	public String getCrc() {
		return mCrc;
	}

	public void setIndexs(ArrayList<Index> mIndexs) {
		this.mIndexs = mIndexs;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public ArrayList<Index> getIndexs() {
		return mIndexs;
	}
	
	public class Index{
		public String id;
		public int type;
		public int offset;
		public int length;
	}
}
