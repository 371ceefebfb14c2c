/*
 * Holds shared constants: relative folder and file names for local storage, server base addresses,
 * timeouts, state and list-type codes, and page and count limits. The server root is chosen at
 * class initialization from isRelase. The release root can be redirected through host by the
 * viva.server system property.
 */
package viva.reader.system;

public class Constant {
	public static final String VMAG_CACHE_PATH = "cache/";
	public static final int CONNECTION_TIMEOUT = 30000;
	public static final int IMAGE_CONNECTION_TIMEOUT = 10000;
	public static final int GET_IMAGE_DATA_CONNECTION_TIMEOUT = 10000;
	public static final String VMAG_FOLDER_PATH = "magazine/";
	public static final String VMAG_DOWNLOAD_PATH = "magazine/download/";
	public static final String VMAG_COVER_PATH = "magazine/cover/";
	public static final String VMAG_LOCAL_COVER_PATH = "magazine/local/";
	public static final String ZIP_SUFFIX = ".zip";
	public static final String VMAG_TEMP_PATH = "temp/";
	public static final String VMAG_LOCALZINE_ZINE = "local_zines.sys";
	public static final String VMAG_LOCALZINE_RECORD = "viva.sys";
	public static final String VMAG_FAVORITE_FILE = "favorite.sys";
	public static final String VMAG_DB_PATH = "db/";
	// ping-back directory
	public static final String VMAG_PING_BACK_PATH = "ping-back/";

	/**
	 * Only the release root goes through host; the test root is used as written.
	 */
	public static final String SERVER_ROOT_RELASE = host("http://interface.reader.example/DataService/");

	public static final String SERVER_ROOT_TEST = "http://203.0.113.10/app-interface/";
	/**
	 * Must stay above SERVER_ROOT, because static fields initialize in textual order. Moving it
	 * below would make SERVER_ROOT see the default false and pick the test root. SERVER_ROOT and
	 * the addresses built from it are fixed once the class loads.
	 */
	private static boolean isRelase = true;
	public static final String SERVER_ROOT = isRelase ? SERVER_ROOT_RELASE
			: SERVER_ROOT_TEST;

	// service portal
	public static final String VMAG_SERVICE_PORT = SERVER_ROOT + "interface/";

	public static final String SERVICE_INTERFACE_NEW = SERVER_ROOT;
	// pingBack log endpoints
	public static final String VMAG_SERVICE_LOG = "http://interface.reader.example/applog/interface/log.jsp";
	public static final String VMAG_SERVICE_PINGBACK = "http://interface.reader.example/applog/interface/";
	// share service port
	public static final String VMAG_SHARE_SERVICE_PORT = "http://cms.reader.example/ux1cms/";

	// database name
	public static final String DATABASE_NAME = "VIVA";
	public static final String VMAG_SUFFIX = ".vmag";
	public static final String USER_AGENT = "VIVAMAG/269013000720 Platform/AndroidV1.5 Screen/320x240 Profile/MIDP-2.0 Configuration/CLDC-1.0";
	/**
	 * The zine state codes are distinct from each other and from the task, list and network codes
	 * below.
	 */
	public static final int ZINE_ON_SERVER = 2000;
	public static final int ZINE_DOWNLOADING = 2001;
	public static final int ZINE_DOWNLOAD_PAUSE = 2002;

	public static final int ZINE_ON_LOCAL = 2003;

	public static final int TASK_STATE_PROCESS = 1000;

	public static final int MAG_LIST_REFINING = 10;
	public static final int MAG_LIST_RANK = 11;
	public static final int MAG_LIST_NEWMGA = 12;

	public static final int COMMENT_PAGE_SIZE = 25;

	// 联网方式常量定义。
	public static final int NET_CMWAP = 3000;// 使用 cmwap接入

	public static final int NET_CMNET = 3001;// 使用 cmnet接入
	public static final int NET_WIFI = 3002;// 使用 wifi上网

	public static final  String DEFAULT_UID = "101";
    public static final int MAX_COUNT = 50;
    public static final int DOWN_MAX_COUNT = 1000;

	// the JVM property viva.server ("http://host:port"), when set, replaces the scheme and host of a server URL
	public static String host(String url) {
		String server = System.getProperty("viva.server");
		// An unset or empty property returns url unchanged. Otherwise the text from the first
		// slash after the host onward is appended to the property value, so the scheme and host
		// are swapped while the path is kept.
		return server == null || server.length() == 0 ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
	
}
