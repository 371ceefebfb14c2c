/*
 * Uploads every file in the pingback directory one at a time and deletes each file only after its
 * upload returns a result. Files whose upload fails stay in the directory and are tried again the
 * next time the service is started.
 */
package viva.reader.service;

import android.app.IntentService;
import android.content.Intent;

import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;

import viva.reader.net.YoucanClient;
import viva.reader.system.ProductConfiguration;

/**
 * 打包后台，打包后台时，缓慢的一个个推送至服务器，并且将上传的文件删除
 */
public class PingBackService extends IntentService {
    private static final String SERVACE_NAME = "ping-back";
    public PingBackService() {
        super(SERVACE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String dir = ProductConfiguration.getPingBackDirPath();
        File dirFile = new File(dir);
        
        // A missing directory, or a plain file at that path, means there is nothing to send.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return;
        }
        
        File[] files = dirFile.listFiles();
        if(files != null) {
            for (File file : files) {
                // 成功，删除掉
                boolean succ = commitFile(file);
                if(succ) {
                    file.delete();
                }
            }
        }
    }

    private boolean commitFile(File file) {
        Log.d("json", "do");
        String result = YoucanClient.postPingBackFile(file);
        // Any non-null response counts as success, whatever its content.
        return result != null;
    }

}
