/*
 * Saves and loads one PNG bitmap in an app-private directory returned by Context.getDir. The file
 * name defaults to "image.png" and can be changed through the chainable setFileName, which must be
 * called before save or load to target another file. save only prints failures, and load returns
 * null when the file is missing or cannot be read.
 */
package fr.calnofen.allexi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    private String fileName = "image.png";
    private final Context context;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public void save(Bitmap bitmapImage) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            // PNG is lossless, so this format ignores the quality value 100.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File createFile() {
        // getDir creates the directory when it is missing, so save needs no separate mkdirs step.
        final File directory = context.getDir("netcabLogos", Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    public Bitmap load() {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(createFile());
            // decodeStream can also return null when the file holds no decodable image.
            return BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
