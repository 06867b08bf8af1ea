/*
 * Copies the bytes at a URL into a local file on a worker thread and reports the result through a
 * Handler. The constructor takes its Context from the fragment. run connects, streams the body
 * into directory plus fileName, and then posts either a no-op on success or, after deleting the
 * target file, a failure toast.
 */
package app.instagram;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask implements Runnable {
    public final Handler handler;
    public final String fileName;
    public final String url;
    public final String directory;
    public final Context context;

    public DownloadTask(HomeFragment fragment, String url, String directory, String fileName, Handler handler) {
        this.context = fragment.context;
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            URL imageUrl = new URL(url);
            URLConnection conn = imageUrl.openConnection();
            conn.connect();
            // directory and fileName are joined with no separator added, so directory must already
            // end with one.
            try (InputStream is = conn.getInputStream();
                 OutputStream os = new FileOutputStream(directory + fileName)) {
                byte[] data = new byte[1024];
                int count;

                // read returns -1 only at end of stream, and only count bytes are written because
                // a read may fill just part of the 1024-byte buffer.
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                os.flush();
            }

            // Reached only after a full copy.
            handler.post(EmptyRunnable.INSTANCE);

        } catch (Exception e) {
            // A failed copy leaves no partial file, so the next tap fetches it again.
            new File(directory + fileName).delete();
            // The toast is posted rather than shown here because run executes on an executor
            // thread, not the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Download failed!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
