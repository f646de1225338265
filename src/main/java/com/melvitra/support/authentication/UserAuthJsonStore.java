/*
 * Keeps the logged-in user's data in a private app file. The mapper turns the data into a JSON
 * string, and the file stores that string through Java object serialization. The decoded object is
 * also cached in memory. Login and update overwrite the file, and logout deletes it and clears the
 * cache. userData() reads the file only while the cache is empty, and any failure while reading
 * deletes the file, so the user counts as logged out.
 */
package com.melvitra.support.authentication;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

final class UserAuthJsonStore<T extends UserAuthData> implements UserAuthentication<T> {
    private static final String TAG = "UserAuthJsonStore";

    private final Context context;
    /**
     * The same version is passed to toJson and fromJson, so the mapper can tell which format it is
     * reading or writing.
     */
    private final double version;
    private final UserAuthMapper<T> userAuthMapper;

    private T userAuthData;

    private String userAuthDataFileName = "userAuthData.json";

    UserAuthJsonStore(Context context, double version, UserAuthMapper<T> userAuthMapper) {
        this.context = context;
        this.version = version;
        this.userAuthMapper = userAuthMapper;
    }

    @Override
    public boolean login(T userAuthData) {
        return writeUserAuthObjectToFile(userAuthData);
    }

    @Override
    public boolean updateUserData(T userAuthData) {
        return writeUserAuthObjectToFile(userAuthData);
    }

    @Override
    public boolean logout(boolean isTokenExpired) {
        return deleteUserAuthObjectFile();
    }

    @Override
    public boolean isLoggedIn() {
        // The assignment refreshes the cache, so this is true exactly when data could be loaded.
        return (userAuthData = userData()) != null;
    }

    @Override
    public T userData() {
        // Once the cache holds data, the file is not read again, so changes made to it outside
        // this instance are not seen.
        if (userAuthData == null) {
            try (FileInputStream fis = context.openFileInput(userAuthDataFileName);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                Object object = is.readObject();
                // Only a serialized String is accepted. Any other object leaves the cache null and
                // keeps the file.
                if (object instanceof String) {
                    String payload = (String) object;
                    userAuthData = userAuthMapper.fromJson(version, payload);

                    Log.v(TAG, "[user] loaded " + userAuthData);
                } else {
                    Log.w(TAG, "[user] deserialization problem.");
                }
            } catch (FileNotFoundException f) {
                Log.d(TAG, "[user] no user found.");
                // Deleting the file means the next call does not retry unreadable data. When the
                // file is missing, the delete has nothing to remove.
                logout(false);
            } catch (InvalidClassException e) {
                Log.d(TAG, "[user] can not migrate class from earlier login.");
                logout(false);
            } catch (Exception e) {
                Log.w(TAG, "[user]", e);
                logout(false);
            }
        }

        return userAuthData;
    }

    private boolean writeUserAuthObjectToFile(T userAuthData) {
        try {
            try (final FileOutputStream outputStream = context.openFileOutput(userAuthDataFileName, Context.MODE_PRIVATE);
                 final ObjectOutputStream os = new ObjectOutputStream(outputStream)) {
                os.writeObject(userAuthMapper.toJson(version, userAuthData));
            }

            // The cache is updated only after the stream closes without error. A failed write
            // returns false and keeps the previous cached user.
            this.userAuthData = userAuthData;

            return true;
        } catch (Exception e) {
            Log.e(TAG, "[writeUserAuthObjectToFile]", e);

            return false;
        }
    }

    private boolean deleteUserAuthObjectFile() {
        try {
            File dir = context.getFilesDir();
            File file = new File(dir, userAuthDataFileName);

            // java.nio.file is only available from API 26. Older devices use File.delete, whose
            // false result is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Files.deleteIfExists(file.toPath());
            } else {
                final boolean result = file.delete();

                Log.v(TAG, "[logout] user-file deleted " + result);
            }

            // The cache is cleared and true is returned even when File.delete reported that
            // nothing was deleted.
            userAuthData = null;

            return true;
        } catch (Exception e) {
            Log.e(TAG, "[deleteUserAuthObjectFile]", e);

            return false;
        }
    }
}
