/*
 * Stores chat sessions and their messages. Rows go into the database through DBCenter. Each
 * message's optional extra text is encoded by SecurityUtil.aesEncode and written to its own file
 * at extraDir/sessionId/nonSenseId. The single instance comes from get(), and init must be called
 * first, since it opens the database and resolves extraDir. getExtra follows the same path and
 * decodes; a missing file, a null directory or an I/O error yields null.
 */
package com.quavetia.app.transfer.repo;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavetia.app.transfer.busyness.store.DtDiskStoreDirs;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.db.entity.SessionDao;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.db.entity.SessionMessageDao;
import com.quavetia.app.transfer.utils.SecurityUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class SessionRepo {

    public DBCenter dbCenter;

    public File extraDir;

    /**
     * The instance is built when Single is first initialised, on the first get() call, and Java
     * class initialisation makes that happen once.
     */
    public static SessionRepo get(){
        return Single.instance;
    }

    private SessionRepo(){
        dbCenter = new DBCenter();
    }

    public static class Single{
        public static SessionRepo instance = new SessionRepo();
    }

    public void init(@NonNull Application application){
        // The database opens before the directory check, so database methods work even when
        // extraDir is null; extra reads and writes then become logged no-ops.
        dbCenter.init(application);
        extraDir = DtDiskStoreDirs.getMessageExtraDir(application);
        if(extraDir == null){
            Log.e("SessionRepo", "fail to create msg dir.");
            return;
        }
        // mkdirs also creates missing parents. A failure only logs, so later writes fail at the
        // session mkdir or at file open.
        if(!extraDir.exists()){
            if(!extraDir.mkdirs()){
                Log.e("SessionRepo", "fail to create msg dir: "+ extraDir.getPath());
            }
        } else{
            Log.d("SessionRepo", "msg dir ready.");
        }
    }

    public String getDBFilePath(){
        return dbCenter.getDBFilePath();
    }

    public long insertSession(@NonNull Session session){
        return dbCenter.session().getSessionDao().insert(session);
    }

    public void insertMessage(@NonNull SessionMessage message, @Nullable String extra){
        dbCenter.session().getSessionMessageDao().insert(message);
        // With no extra, no file is written, and getExtra later returns null for this message.
        if(extra == null) return;
        // message extra, stored on files with session id as directories.
        updateMessageExtra(message.getSessionId(), message.getNonSenseId(), extra);
    }

    public final void updateMessageExtra(@NonNull String sessionId, long nonSenseId, @NonNull String extra){
        if(extraDir == null){
            Log.e("SessionRepo", "write extra fail, because extra dir null.");
            return;
        }
        // mkdir, unlike mkdirs, needs extraDir itself to exist already.
        final File sessionDir = new File(extraDir, sessionId);
        if(!sessionDir.exists()){
            if(!sessionDir.mkdir()){
                Log.e("SessionRepo", "write extra fail, because create session dir fail");
                return;
            }
        }
        // Named by nonSenseId, so writing the same message again overwrites its previous extra
        // file.
        final File extraFile = new File(sessionDir, String.valueOf(nonSenseId));
        final byte[] enc = SecurityUtil.aesEncode(null, extra.getBytes(StandardCharsets.UTF_8));
        // try-with-resources closes the sink after a failed write as well.
        try (BufferedSink sink = Okio.buffer(Okio.sink(extraFile))) {
            //noinspection ConstantConditions
            sink.write(enc);
            sink.flush();
        } catch (IOException e) {
            // The exception is printed and not rethrown, so callers cannot tell that the write
            // failed.
            e.printStackTrace();
        }
    }

    public void clearAllMessages(){
        // Deletes rows only; extra files under extraDir stay on disk.
        dbCenter.session().getSessionMessageDao().deleteAll();
    }

    public void updateMessage(@NonNull SessionMessage message){
        dbCenter.session().getSessionMessageDao().update(message);
    }

    public void updateMessage(@NonNull SessionMessage message, @Nullable String extra){
        updateMessage(message);
        // As in insertMessage, a null extra writes no file; a stored extra stays as it is.
        if(extra == null) return;
        updateMessageExtra(message.getSessionId(), message.getNonSenseId(), extra);
    }

    public List<Session> getAllSession(){
        return dbCenter.session().getSessionDao().loadAll();
    }

    public Session getSessionById(String sessionId){
        // A null id returns null without querying.
        if(sessionId == null) return null;
        // greenDAO's unique() returns null when no row matches and throws when more than one does.
        return dbCenter.session().getSessionDao().queryBuilder()
                .where(SessionDao.Properties.SessionId.eq(sessionId))
                .unique();
    }

    public List<SessionMessage> getMessageList(String sessionId){
        return dbCenter.session().getSessionMessageDao().queryBuilder()
                .where(SessionMessageDao.Properties.SessionId.eq(sessionId))
                .list();
    }

    public SessionMessage getMessageById(long nonSenseId){
        return dbCenter.session().getSessionMessageDao().queryBuilder()
                .where(SessionMessageDao.Properties.NonSenseId.eq(nonSenseId))
                .unique();
    }

    @Nullable
    public String getExtra(SessionMessage message){
        if(message == null || extraDir == null) return null;
        final File sessionDir = new File(extraDir, message.getSessionId());
        final File extraFile = new File(sessionDir, String.valueOf(message.getNonSenseId()));
        // The file path mirrors updateMessageExtra, so a message stored without an extra ends
        // here.
        if(!extraFile.exists())return null;
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(extraFile));
            final Buffer buffer = new Buffer();
            // The whole file is read into memory, because decoding needs the complete byte array.
            source.readAll(buffer);
            //noinspection ConstantConditions
            return new String(SecurityUtil.aesDecode(null, buffer.readByteArray()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally releases the file handle after a return value or an exception
            // alike.
            if(source != null){
                try {
                    source.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}// class end.
