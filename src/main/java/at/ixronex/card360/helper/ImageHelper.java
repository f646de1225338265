/*
 * Stores, loads and deletes card images as files named by a key built from a card's id, its type
 * and an image suffix. It also decodes Base64 images, optionally checked against an MD5 digest.
 * Saving compresses a Bitmap to PNG and writes it through FileUtils. Loading decodes a stream from
 * FileUtils, and deletion removes the same key from the app's private files. A null CardId names
 * the splash image. Read and write failures are logged and come back as a null Bitmap or a missing
 * file.
 */
package at.ixronex.card360.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Provides methods to decode, store, load and delete card images.
 *
 */
public final class ImageHelper {

	private static final String TAG = ImageHelper.class.getSimpleName();
	/**
	 * The splash name is a whole file key; the other constants are suffixes appended to a card's
	 * key.
	 */
	private static final String splashImgName = "splash_image";
	private static final String frontImage = "_front";
	private static final String portraitImage = "_portrait";
	private static final String logoImage = "_logo";
	private static final String jpg = ".jpg";

	private ImageHelper() {
		// Do nothing !
	}


	/**
	 * Decodes given Base64 String to an Bitmap.
	 */
	public static Bitmap decodeBase64image(String base64Image) {
		// Flag 0 is Base64.DEFAULT; decodeByteArray returns null when the bytes are not an image.
		byte[] decodedByte = Base64.decode(base64Image, 0);
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	public static Bitmap decodeBase64image(String base64Image, String expectedMD5) {

		// The digest is taken over the Base64 text, not the decoded bytes, and compared
		// case-sensitively, so expectedMD5 must be lowercase hex. A mismatch returns null without
		// decoding.
		if (md5(base64Image).equals(expectedMD5)) {
			byte[] decodedByte = Base64.decode(base64Image, 0);
			return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		}
		return null;

	}

	/**
	 * md5 Hash function
	 */
	public static final String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String, two digits per byte
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking gives 0 to 255 and the loop pads to two digits, so byte 0x0A becomes "a"
				// and then "0a"; the 16 digest bytes give 32 lowercase hex characters.
				String hex = Integer.toHexString(0xFF & aMessageDigest);
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static byte[] getByteArray(final Bitmap bitmap) {
		// Copies raw pixels in the bitmap's own config, not an encoded image; the buffer is
		// exactly getByteCount bytes, for example 4 per pixel in ARGB_8888.
		ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(buffer);
		return buffer.array();
	}

	public static void saveFrontImage(CardId cardId, Bitmap picture) {
		saveInternal(cardId, picture, frontImage);
	}

	public static void savePortraitImage(CardId cardId, Bitmap picture) {
		saveInternal(cardId, picture, portraitImage);
	}

	public static void saveLogoImage(CardId cardId, Bitmap picture) {
		saveInternal(cardId, picture, logoImage);
	}

	private static void saveInternal(CardId cardId, Bitmap picture, String suffix) {
		if (picture == null) {
			Log.d(TAG, "picture is null:");
			return;
		}
		FileOutputStream fileOutPutStream = null;

		try {
			fileOutPutStream = FileUtils.getFileOutPutStream(cardId, suffix);

			ByteArrayOutputStream bs = new ByteArrayOutputStream();

			// PNG is lossless, so the quality value 50 has no effect; the whole image is buffered
			// in memory before the write.
			picture.compress(Bitmap.CompressFormat.PNG, 50, bs);
			fileOutPutStream.write(bs.toByteArray(), 0, bs.size());
			fileOutPutStream.close();
			bs.close();

		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		} finally {
			// Also closes the stream when the write failed before the close in the try block.
			if (fileOutPutStream != null) {
				try {
					fileOutPutStream.close();
				} catch (IOException e) {
					Log.d(TAG, "Error closing file: " + e.getMessage());
				}
			}
		}

	}

	public static File getCardFrontImageFile(Context context, Card card) {

		String photoFrontString = "";

		// A null card leaves the key empty, so the File then points at the files directory itself.
		if (card != null) {
			photoFrontString = getImageKey(frontImage, card.getCardId(), card.getType());
		}
		final String imgFilePath = context.getFilesDir().getAbsolutePath() + "/" + photoFrontString;

		File imgFile = new File(imgFilePath);

		return imgFile;

	}

	public static File getCardPortraitImageFile(Context context, Card card) {

		String photoFrontString = "";

		if (context != null && card != null) {
			photoFrontString = getImageKey(portraitImage, card.getCardId(), card.getType());
		}
		// With a null context the path is empty, giving a File that does not exist.
		final String imgFilePath = context != null ? context.getFilesDir().getAbsolutePath() + "/" + photoFrontString : "";

		File imgFile = new File(imgFilePath);

		return imgFile;

	}

	private static Bitmap getImageFromSDCard(CardId cardId, String suffix) {
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;

		try {
			fileInputStream = FileUtils.getFileInputStream(cardId, suffix);

			// A null stream from FileUtils is treated as no image and yields null.
			if (fileInputStream != null) {

				bitmap = BitmapFactory.decodeStream(fileInputStream);

				Log.d(TAG, "decoding.");
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "out of memory error", e);
		} catch (IOException e) {
			Log.e(TAG, "" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.e(TAG, "" + e.getMessage());
					// A failed close discards the decoded bitmap, so the caller sees null, as for
					// a read failure.
					bitmap = null;
				}
			}
		}
		return bitmap;
	}

	public static Bitmap getFrontImage(CardId cardId) {

		return getImageFromSDCard(cardId, frontImage);

	}

	public static Bitmap getPortraitImage(CardId cardId) {
		return getImageFromSDCard(cardId, portraitImage);
	}

	public static Bitmap getLogoImage(CardId cardId) {
		return getImageFromSDCard(cardId, logoImage);
	}

	protected static Card360Application getApp() {
		return Card360Application.getInstance();
	}

	public static String getImageKey(String imageType, String id, String cardType) {
		StringBuilder builder = new StringBuilder();
		builder.append(id);

		// Cards of the Card360 type keep the bare id; other types add "_" and the type. With id
		// "42", a front image gives "42_front" for Card360 and "42_T_front" for type "T". A null
		// cardType throws here.
		if (!cardType.equalsIgnoreCase(CardType.Card360.getType())) {
			builder.append("_").append(cardType);
		}

		builder.append(imageType);

		return builder.toString();
	}

	public static Bitmap getSplashImage() {
		// A null CardId makes the key just the splash name, the same one setSplashImage writes.
		return getImageFromSDCard(null, splashImgName);
	}

	public static void setSplashImage(Bitmap b) {
		saveInternal(null, b, splashImgName);
	}

	/**
	 * Converts dp to px.
	 */
	public static int dpToPx(int dp) {
		DisplayMetrics displayMetrics = Card360Application.getInstance().getResources().getDisplayMetrics();
		// Scales by display density and truncates, e.g. 10 dp at density 1.5 gives 15 px, while 3
		// dp gives 4.5 and then 4.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		return px;
	}

	public static boolean deleteFrontImage(CardId cardId, Context context) {
		return deleteInternal(cardId, frontImage, context);
	}

	public static boolean deletePortraitImage(CardId cardId, Context context) {
		return deleteInternal(cardId, portraitImage, context);
	}

	private static boolean deleteInternal(CardId cardId, String imageType, Context context) {
		Log.i(TAG, getImageKey(imageType, cardId));
		// Deletes the file with this key from the app's private files; returns false when no file
		// was deleted.
		return context.deleteFile(getImageKey(imageType, cardId));
	}

	/**
	 *
	 * @return the card id, followed by the card type unless it is Card360, followed by the image type; only the
	 *         image type when cardId is null
	 */
	public static String getImageKey(String imageType, CardId cardId) {
		if (cardId == null) {
			return imageType;
		}

		return getImageKey(imageType, cardId.id(), cardId.type());
	}

}
