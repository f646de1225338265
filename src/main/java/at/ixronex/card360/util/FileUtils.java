package at.ixronex.card360.util;

import android.content.Context;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.ImageHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Opens the image files of the cards. A file lies in the app's files directory under the name
 * ImageHelper.getImageKey gives it, where ImageHelper also finds and deletes it.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Creates or replaces the file.
     */
    public static FileOutputStream getFileOutPutStream(CardId cardId, String suffix) throws FileNotFoundException {
        return getContext().openFileOutput(ImageHelper.getImageKey(suffix, cardId), Context.MODE_PRIVATE);
    }

    /**
     * @throws FileNotFoundException if no such file was saved
     */
    public static FileInputStream getFileInputStream(CardId cardId, String suffix) throws FileNotFoundException {
        return getContext().openFileInput(ImageHelper.getImageKey(suffix, cardId));
    }

    private static Context getContext() {
        return Card360Application.getInstance().getApplicationContext();
    }
}
