/*
 * Keeps the user account, login token and app start data in memory and mirrors each to its own
 * file under a root directory, restoring all three in the constructor. Setters write the file and
 * update the field, and null clears a value by writing an empty file, which restore treats the
 * same as a missing one. The account and start data are saved as Gson JSON of their SafeData
 * wrapper and parsed again on restore; the token is stored after SimpleSecret.bitReverse. A failed
 * write or read is only logged, and the in-memory value is still set.
 */
package com.quavetia.app.base.user.service;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.base.bo.AppStartParams;
import com.quavetia.app.base.bo.net.SafeData;
import com.quavetia.app.base.bo.user.UserAccount;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.base.utils.MyFileUtils;
import com.quavetia.app.base.utils.SimpleSecret;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class LoginRepo {

    public static final String tag = "LoginRepo";
    public final File fileAccount;
    public final File fileToken;
    public final File fileAppStartData;
    public UserAccount account;
    public String loginToken;
    public AppStartParams appStartData;

    /**
     * Files are read synchronously here, so construction does disk I/O.
     */
    public LoginRepo(final File root) {
        this.fileAccount = new File(root, "acc");
        this.fileToken = new File(root, "tok");
        this.fileAppStartData = new File(root, "start");
        this.account = restoreAccountFromFile();
        this.loginToken = restoreTokenFromFile();
        this.appStartData = restoreStrategyFromFile();
    }

    @Nullable
    public UserAccount getAccount() {
        return account;
    }

    @Nullable
    public String getToken() {
        return loginToken;
    }

    @Nullable
    public AppStartParams getAppStartData() {
        return appStartData;
    }

    /**
     * Returns the stored account, or null when it was cleared or failed validation.
     */
    public UserAccount setAccount(@Nullable SafeData<UserAccount> account) {
        if (account == null) {
            this.account = null;
            update(fileAccount, new byte[0]);
        } else {
            UserAccount result = account.parse(new UserAccount());
            // An account without a parsed user is rejected; the recursive call clears both the
            // field and the file and returns null.
            if (result == null || result.getUser() == null) {
                return setAccount(null);
            }
            this.account = result;
            // The SafeData wrapper is saved, not the parsed result, so restoreAccountFromFile
            // parses it the same way again.
            update(fileAccount, new Gson().toJson(account));
        }
        return this.account;
    }

    public void setToken(String token) {
        if (token == null) {
            // An empty file makes restoreTokenFromFile report no token.
            update(fileToken, new byte[0]);
            this.loginToken = null;
        } else {
            // the token is stored bit-reversed rather than in plain text
            byte[] normalMode = token.getBytes(StandardCharsets.UTF_8);
            // restoreTokenFromFile passes the read bytes through this same call before decoding
            // them.
            SimpleSecret.bitReverse(normalMode);
            update(fileToken, normalMode);
            this.loginToken = token;
        }
    }

    public AppStartParams setAppStartData(@Nullable SafeData<AppStartParams> data) {
        if (data == null) {
            appStartData = null;
            update(fileAppStartData, new byte[0]);
        } else {
            // Unlike setAccount, the parse result is not checked, so the JSON is written even when
            // parsing yields null.
            appStartData = data.parse(new AppStartParams());
            update(fileAppStartData, new Gson().toJson(data));
        }
        return appStartData;
    }

    public final UserAccount restoreAccountFromFile() {
        final byte[] bytes = read(fileAccount);
        if (bytes == null || bytes.length == 0) {
            Logger.d(tag, "account not found");
            return null;
        }
        final String content = new String(bytes, StandardCharsets.UTF_8);
        // The anonymous TypeToken subclass keeps the generic type, so Gson builds SafeData with
        // UserAccount content.
        Type type = new TypeToken<SafeData<UserAccount>>() {
        }.getType();
        // A malformed file makes Gson throw, and that exception is not caught here or in the
        // constructor.
        SafeData<UserAccount> data = new Gson().fromJson(content, type);
        if (data == null) {
            return null;
        } else {
            return data.parse(new UserAccount());
        }
    }

    public final String restoreTokenFromFile() {
        final byte[] bytes = read(fileToken);
        if (bytes == null || bytes.length == 0) {
            Logger.d(tag, "token not found");
            return null;
        }
        SimpleSecret.bitReverse(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public final AppStartParams restoreStrategyFromFile() {
        final byte[] bytes = read(fileAppStartData);
        if (bytes == null || bytes.length == 0) {
            Logger.d(tag, "strategy not found");
            return null;
        }
        // Logs the raw stored JSON.
        Logger.d(tag, "restore: " + new String(bytes, StandardCharsets.UTF_8));
        final String content = new String(bytes, StandardCharsets.UTF_8);
        Type type = new TypeToken<SafeData<AppStartParams>>() {
        }.getType();
        SafeData<AppStartParams> data = new Gson().fromJson(content, type);
        if (data == null) {
            return null;
        } else {
            return data.parse(new AppStartParams());
        }
    }

    public static void update(@Nullable File file, String content) {
        // A null string becomes an empty array, which clears the file.
        byte[] data = content != null ? content.getBytes(StandardCharsets.UTF_8) : new byte[0];
        update(file, data);
    }

    public static void update(@Nullable File file, byte[] data) {
        // A null file or null data is silently ignored.
        if (file == null || data == null) {
            return;
        }
        try {
            MyFileUtils.writeLittleFile(file.getAbsolutePath(), data);
        } catch (IOException e) {
            // The IOException is logged, not rethrown, so callers cannot detect a failed write.
            Logger.d(tag, "update file fail, " + e.getMessage());
        }
    }

    public static byte[] read(final File file) {
        // A missing file gives null, which callers treat like an empty file.
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return MyFileUtils.littleFile(file.getAbsolutePath());
        } catch (IOException e) {
            Logger.d(tag, "read account fail, " + e.getMessage());
            return null;
        }
    }

}
