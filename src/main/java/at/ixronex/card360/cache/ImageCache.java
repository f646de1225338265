package at.ixronex.card360.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;

import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.models.Card;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ImageCache {
    public static final String TAG = ImageCache.class.getSimpleName();
    public static final String CIRCULAR_DRAWABLE = "circular_drawable";

    public static String FRONT = "_front";
    public static String PORTRAIT = "_portrait";
    public static String LOGO = "_logo";
    public static String SCALED = "_scaled";
    private LruCache<String,Drawable> mMemoryCache;

    private boolean isCacheInitialized = false;
    private static int DEFAULT_SIZE = 3;

    /**
     * Method for initializing the Cache
     */
    public void initCacheBitmaps(int size)
    {
        // The LRU holds at most four entries and counts each entry as one, since sizeOf is not
        // overridden. The capacity comes from this literal.
        mMemoryCache = new LruCache<String, Drawable>(4);
        isCacheInitialized = true;
    }

    public Bitmap getScaledBitmap(String imageid, Bitmap bitmap, int width, int height)
    {
        if(!isCacheInitialized)
        {
            initCacheBitmaps(DEFAULT_SIZE);
        }

        Bitmap result;

        //try to load it from cache else scale it and store it!
        if (isBitmapDrawableInCache(imageid))
        {
            result = ((BitmapDrawable)getBitmapByKey(imageid)).getBitmap();
            // A cached bitmap may have been recycled since it was stored. It is then scaled again
            // from the source and stored under the same key.
            if (result.isRecycled()){
                //the cached bitmap was recycled, so scale it again and put it in the cache
                result = Bitmap.createScaledBitmap(bitmap,width,height,false);
                putImage(imageid, result);
            }
        }
        else
        {
            result = Bitmap.createScaledBitmap(bitmap,width,height,false);
            putImage(imageid, result);
        }
        return result;

    }


    private void putImage(String key, Bitmap bitmap)
    {
        if (!isCacheInitialized) {
            initCacheBitmaps(DEFAULT_SIZE);
        }
        if (bitmap != null) {
            mMemoryCache.put(key,new BitmapDrawable(getAppContext().getResources(), bitmap));
        }
    }

    public void deleteImage(String imageid)
    {
        if (!isCacheInitialized) {
            initCacheBitmaps(DEFAULT_SIZE);
        }
        mMemoryCache.remove(imageid);
    }

    private Context getAppContext(){
        return Card360Application.getInstance().getApplicationContext();
    }

    private Drawable getBitmapByKey(String key)
    {
        return mMemoryCache.get(key);
    }

    /**
     * This method will return the bitmap of a given card
     *
     * @param cardOfInterest
     * @return the desired Bitmap or null
     */
    public Bitmap getBitmap(Card cardOfInterest, String imageType)
    {
        Bitmap result = null;
        if (cardOfInterest != null && imageType != null)
        {
            if (!isCacheInitialized) {
                initCacheBitmaps(DEFAULT_SIZE);
            }

            // First try to get the requested image from the Cache
            if (isBitmapDrawableInCache(imageType)) {
                Bitmap cached = ((BitmapDrawable)getBitmapByKey(imageType)).getBitmap();
                if (!cached.isRecycled()) {
                    return cached;
                }
            }

            // Image is not in the cache so it is either in the Card object or should be loaded from the file system.
            // Load the needed image int the cache and return the corresponding bitmap.
            if (imageType.contains(FRONT)) {
                if (cardOfInterest.getFrontImage() == null) {
                    return null;
                } else {
                    result = cardOfInterest.getFrontImage();
                    //Bitmap has been recycled. Load it again from the filesystem.
                    if (result.isRecycled()){
                        Log.d(TAG, "image was recycled. reload");
                        result = ImageHelper.getFrontImage(CardId.get(cardOfInterest.getType(), cardOfInterest.getCardId()));
                        cardOfInterest.setFrontImage(result);
                    }
                    putImage(imageType, result);
                    return result;
                }
            } else if (imageType.contains(PORTRAIT)) {
                if (cardOfInterest.getPortraitImage() == null) {
                    return null;
                } else {
                    result = cardOfInterest.getPortraitImage();
                    //Bitmap has been recycled. Load it again from the filesystem.
                    if (result.isRecycled()){
                        Log.d(TAG, "image was recycled. reload");
                        result = ImageHelper.getPortraitImage(CardId.get(cardOfInterest.getType(), cardOfInterest.getCardId()));
                        cardOfInterest.setPortraitImage(result);
                    }

                    putImage(imageType, result);
                    return result;
                }
            } else if (imageType.contains(LOGO)) {
                if (cardOfInterest.getLogo() == null) {
                    return null;
                } else {
                    result = cardOfInterest.getLogo();
                    //Bitmap has been recycled. Load it again from the filesystem.
                    if (result.isRecycled()){
                        Log.d(TAG, "image was recycled. reload");
                        result = ImageHelper.getLogoImage(CardId.get(cardOfInterest.getType(), cardOfInterest.getCardId()));
                        cardOfInterest.setLogo(result);
                    }

                    putImage(imageType, result);
                }

            } else {
                // Keys containing none of FRONT, PORTRAIT or LOGO yield null.
                return result;
            }
        }
        return result;
    }

    public Drawable getCircularDrawable(String imageType)
    {
        if (!isCacheInitialized) {
            initCacheBitmaps(DEFAULT_SIZE);
        }

        // First try to get the requested image from the Cache
        if (mMemoryCache.get(imageType) != null){
            return getBitmapByKey(imageType);
        }else{
            return null;
        }
    }

    public void putCircularDrawableToCache(String key,CircularProgressDrawable drawable){
        // An existing entry under the key is kept, unlike putImage, which replaces it.
        if(mMemoryCache.get(key) == null) {
            mMemoryCache.put(key, drawable);
        }
    }

    private boolean isBitmapDrawableInCache(String key)
    {
        // Only a BitmapDrawable counts here. A circular drawable under the same key is treated as
        // absent and gets overwritten by the bitmap paths.
        return (mMemoryCache.get(key)!=null && mMemoryCache.get(key) instanceof BitmapDrawable);
    }


}
