/*
 * Saves and reads small files on shared external storage, picking a backend once in the
 * constructor by SDK level. From Android 10 on, a path such as "Documents/app/cfg.json" is split
 * into a MediaStore relative path and display name, found again through searchPath, and read or
 * written through the ContentResolver. Below Android 10 the path is resolved under the external
 * storage root and handled directly with Okio. Both backends report failure by returning false or
 * null, not by throwing.
 */
package com.quavetia.app.transfer.busyness.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.quavetia.app.base.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class PersistStore implements PersistFileSystem {

    /**
     * Set once per instance and never changed, so one PersistStore always uses the same backend.
     */
    public final PersistFileSystem persistFileSystem;

    public PersistStore(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            persistFileSystem = new PersistForQ(ctx.getContentResolver());
        } else {
            persistFileSystem = new PersistForUnderQ();
        }
    }

    @Override
    public boolean store(String path, byte[] data) {
        return persistFileSystem.store(path, data);
    }

    @Override
    public byte[] readLittleFile(String path) {
        return persistFileSystem.readLittleFile(path);
    }

    public static class PersistForUnderQ implements PersistFileSystem {

        public final File rootFile = Environment.getExternalStorageDirectory();

        private PersistForUnderQ() {
        }

        @Override
        @SuppressWarnings("all")
        public boolean store(String path, byte[] data) {
            File file = new File(rootFile, path);
            File parent = file.getParentFile();
            if (parent == null) {
                // 文件不存在父文件夹，是个不合法路径
                return false;
            }
            // Missing directories are created in one go; if mkdirs fails, the method returns false
            // before any file is opened.
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return false;
                }
            }

            BufferedSink bufferedSink = null;
            try {
                // Okio.sink creates the file or truncates an existing one, so the new bytes
                // replace the old content.
                bufferedSink = Okio.buffer(Okio.sink(file));
                bufferedSink.write(data).flush();
                return true;
            } catch (IOException e) {
                Logger.e("PersistStore", "write fail: " + e.getMessage());
                return false;
            } finally {
                // The sink is closed even after a failed write; a close failure is only logged and
                // leaves the returned result unchanged.
                if (bufferedSink != null) {
                    try {
                        bufferedSink.close();
                    } catch (IOException e) {
                        Logger.e("PersistStore", "close fail");
                    }
                }
            }
        }

        @Override
        public byte[] readLittleFile(String path) {
            File readFile = new File(rootFile, path);
            if (!readFile.exists()) {
                Logger.d("PersistStore", "not exist.");
                return null;
            }
            // Files over 2 MB (2,097,152 bytes) are refused with null; a file of exactly that
            // length is still read whole.
            if (readFile.length() > (1024 * 1024 * 2)) {
                Logger.e("PersistStore", "read file bigger than 2MB");
                return null;
            }
            BufferedSource bufferedSource = null;
            try {
                bufferedSource = Okio.buffer(Okio.source(readFile));
                return bufferedSource.readByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("PersistStore", "read file fail: " + e.getMessage());
            } finally {
                if (bufferedSource != null) {
                    try {
                        bufferedSource.close();
                    } catch (IOException e) {
                        Logger.d("PersistStore", "close read file fail");
                    }
                }
            }
            // Reached only after an IOException, so null here means a read error rather than a
            // missing or oversized file.
            return null;
        }
    }

    // Android 10及以上版本采用 MediaStore 方式来保存
    public static class PersistForQ implements PersistFileSystem {

        public final ContentResolver cr;

        private PersistForQ(ContentResolver cr) {
            this.cr = cr;
        }

        @Override
        public boolean store(String path, byte[] data) {

            // An existing entry for this path is reused, so repeated stores overwrite it instead
            // of creating duplicate rows.
            Uri uri = searchPath(path);
            OutputStream os = null;
            if (uri != null) {
                try {
                    // Mode "wt" opens the existing entry for writing and truncates it, so the new
                    // data replaces its content ("w" need not truncate from Android 10 on).
                    os = cr.openOutputStream(uri, "wt");
                } catch (FileNotFoundException e) {
                    return false;
                }
            } else {
                File file = new File(path);
                File parent = file.getParentFile();
                if (parent == null) {
                    return false;
                }

                // The new row is keyed by display name and relative path: "Documents/app/cfg.json"
                // gets RELATIVE_PATH "Documents/app" and DISPLAY_NAME "cfg.json", the same pair
                // that searchPath later joins back together.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, parent.getPath());

                // insert returns null when the row cannot be created; os then stays null and the
                // check below returns false.
                uri = cr.insert(MediaStore.Files.getContentUri("external"), values);
                if (uri != null) {
                    try {
                        os = cr.openOutputStream(uri, "rw");
                    } catch (FileNotFoundException e) {
                        // Removes the row that was just inserted, so a failed open does not leave
                        // an empty entry behind.
                        cr.delete(uri, null, null);
                        return false;
                    }
                }
            }

            if (os == null) {
                Logger.d("PersistStore", "fail save data into " +path);
                return false;
            }

            // Any exception from write or flush turns the result into false; the stream is closed
            // either way, and a close error does not change the result.
            boolean saveRet = true;
            try {
                os.write(data);
                os.flush();
            } catch (Exception e) {
                saveRet = false;
                Logger.d("PersistStore", "fail write to uri:" + uri.toString());
            }finally {
                try {
                    os.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

            }
            return saveRet;

        }

        @Override
        public byte[] readLittleFile(String path) {
            // Only entries that the Files collection lists for this exact path can be read; no
            // match returns null.
            Uri uri = searchPath(path);
            if (uri == null) {
                return null;
            }
            InputStream is = null;
            try {
                is = cr.openInputStream(uri);
                // available() gives the number of bytes the stream reports as readable without
                // blocking, so the 3 MB cap (3,145,728 bytes) rests on that figure; over the cap,
                // or with no stream, the result is null.
                if (is == null || is.available() > (1024 * 1024 * 3)) {
                    return null;
                }
                BufferedSource bufferedSource = Okio.buffer(Okio.source(is));
                return bufferedSource.readByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Queries the external Files collection for rows whose RELATIVE_PATH contains the parent
         * directory. It then picks the first row whose joined relative path and display name equal
         * the requested path, ignoring case, and returns that row's content URI, or null if no row
         * matches.
         */
        @SuppressWarnings("all")
        public final Uri searchPath(String path) {
            File file = new File(path);
            File parent = file.getParentFile();
            String parentPath = parent != null ? parent.getPath() : "";
            String[] fileInfoColumns = new String[]{
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.RELATIVE_PATH,
                    MediaStore.Files.FileColumns.DISPLAY_NAME
            };
            String selection = String.format(Locale.CHINA, "%s like ?", MediaStore.Files.FileColumns.RELATIVE_PATH);
            // The LIKE pattern only narrows the candidates: "%Documents/app%" also matches
            // "Documents/app2/", and the exact comparison below filters such rows out. With no
            // parent the pattern is "%%", which lets every row that has a relative path through.
            String[] args = new String[]{"%" + parentPath + "%"};
            Log.d("PersistStore", "selection: " + selection + "   " + parentPath);

            Cursor cursor = cr.query(
                    MediaStore.Files.getContentUri("external"),
                    fileInfoColumns,
                    selection,
                    args,
                    null);
            if (cursor == null) {
                return null;
            }
            Log.d("PersistStore", "select count: " + cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String fileParent = cursor.getString(1);
                String fileName = cursor.getString(2);
                Log.d("PersistStore", id + ": " + fileParent + ", " + fileName);
                // File joins the parts and drops a trailing separator, so a stored relative path
                // "Documents/app/" plus "cfg.json" still gives "Documents/app/cfg.json".
                File tmpFile = new File(fileParent, fileName);
                if (file.getPath().equalsIgnoreCase(tmpFile.getPath())) {
                    cursor.close();
                    return MediaStore.Files.getContentUri("external", id);
                }
            }
            cursor.close();
            return null;
        }
    }
}
