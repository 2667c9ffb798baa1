/*
 * Downloads an APK from the given URL into the app's external Downloads directory as "drasazo.apk"
 * and updates a ProgressBar as bytes arrive. run does blocking network I/O, so Android requires it
 * to be called off the main thread. It returns the file after a full write, or null when free
 * space is smaller than the reported length. I/O errors propagate as IOException after the streams
 * and the connection are closed.
 */
package com.drasazo.boostwsvpn.Service;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateAppService {

    private Context context;
    private String url;
    private ProgressBar progressBarUpdate;

    public UpdateAppService(String url, Context context, ProgressBar progressBarUpdate) {
        this.context = context;
        this.url = url;
        this.progressBarUpdate = progressBarUpdate;

    }

    public File run() throws IOException {
        // This local variable shadows the url field from the constructor.
        URL url = new URL(this.url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.connect();

        String PATH = String.valueOf(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        File file = new File(PATH, "drasazo.apk");

        // The earlier download is removed before the space check, so a null return leaves no old
        // APK in place.
        if (file.exists()) {
            file.delete();
        }

        // Размер файла по ответу сервера (-1, если он не указан)
        int fileLength = connection.getContentLength();

        InputStream input = null;
        OutputStream output = null;
        try {
            // url.openStream opens its own separate connection for the actual download.
            input = new BufferedInputStream(url.openStream());

            // Хранилище, в которое пишется файл
            StatFs storageStat = new StatFs(PATH);
            // Размер кластера (блока) * количество свободных блоков
            long availableSize = storageStat.getAvailableBlocksLong() * storageStat.getBlockSizeLong();

            // When the length is unknown (-1) this check always passes.
            if (availableSize >= fileLength) {
                File directory = new File(PATH);

                if (!directory.isDirectory()) {     // Если папка не создана
                    directory.mkdirs();
                }

                String filePath = PATH + "/" + "drasazo.apk";
                output = new FileOutputStream(filePath);
                byte[] data = new byte[1024];
                long total = 0;
                int count;

                progressBarUpdate.setProgress(0);

                while ((count = input.read(data)) != -1) {
                    total += count;
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow. For example, 512,000 of
                        // 1,024,000 bytes gives 50.
                        progressBarUpdate.setProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }

                output.flush();

                return file;
            }
        } finally {
            if (output != null) output.close();
            if (input != null) input.close();
            connection.disconnect();
        }

        // Reached only when the space check fails.
        return null;
    }

}
