/*
 * Writes a bitmap to a PNG file as an Android AsyncTask on a background thread. Only the first
 * BitmapString argument is used: its string selects the target file through UrlandIW, and its
 * bitmap supplies the pixels. The result is true when the write finishes and false after any
 * exception.
 */
package de.belrivex.uriw.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import de.belrivex.uriw.UrlandIW;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapSaver extends AsyncTask<BitmapString, Integer, Boolean> {

    @Override
    protected Boolean doInBackground(BitmapString... bs) {

        File f = UrlandIW.getInstance().getFile(bs[0].getFront());
        try (FileOutputStream fOut = new FileOutputStream(f)) {
            if (fOut == null) {
                throw new Exception("fOut is null for " + f.getAbsoluteFile());
            }
            bs[0].getBitmap().compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();

            return true;
        } catch (Exception e) {
            // On failure the partial file is deleted, errors from that delete are ignored, and the
            // image is passed to cacheImage instead.
            Log.w("UrlandIW", e.getMessage(), e);
            try {
                f.delete();
            } catch (Exception ex) {
            }

            UrlandIW.getInstance().cacheImage(bs[0].getFront());
            return false;
        }
    }
}
