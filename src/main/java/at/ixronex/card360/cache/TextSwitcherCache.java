/*
 * Builds text switchers that fade between two white bold text views sized from a dimension
 * resource, and keeps some of them in a small least-recently-used cache keyed by string.
 * getTextSwitcher returns a cached switcher only if it was built for the same context, and
 * otherwise builds a new one that replaces the entry. The cache is created lazily on first use,
 * and getTextSwitcherNoCache bypasses it.
 */
package at.ixronex.card360.cache;

import android.content.Context;
import android.util.LruCache;
import android.util.TypedValue;
import android.widget.TextSwitcher;

import at.ixronex.card360.R;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;

public class TextSwitcherCache {

    public static final String AGE_SWITCHER = "age_switcher";
    private LruCache<String,TextSwitcher> textSwitcherCache;
    private boolean isCacheInitialized = false;
    private int DEFAULT_SIZE = 4;

    public void initCache(int size){
        // Capacity is fixed at four entries, since LruCache counts each entry as one by default.
        textSwitcherCache = new LruCache<String, TextSwitcher>(4);
        isCacheInitialized = true;
    }

    public TextSwitcher getTextSwitcher(String key,Context context){

        if(!isCacheInitialized)
        {
            initCache(DEFAULT_SIZE);
        }

        TextSwitcher result;

        // Comparing contexts by identity keeps a switcher built for one context from being reused
        // with another. On a mismatch, the new switcher overwrites the entry under the same key.
        if(isTextSwitcherInCache(key) && getBitmapByKey(key).getContext() == context){
            result = getBitmapByKey(key); //Get it from the cache if it's in there
        } else{
            result = createTextSwitcher(context);
            putTextSwitcher(key, result); //Create the object and store it
        }

        return result;
    }

    public TextSwitcher getTextSwitcherNoCache(Context context){
        return createTextSwitcher(context);
    }

    protected TextSwitcher createTextSwitcher(Context context){
        TextSwitcher result = new TextSwitcher(context);
        result.setInAnimation(context,android.R.anim.fade_in);
        result.setOutAnimation(context,android.R.anim.fade_out);

        CustomTextViewBloggerSansBold bloggerSansFirst = new CustomTextViewBloggerSansBold(context);
        bloggerSansFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.control_view_age_text_size));
        // Text color is read through the application context, while the size comes from the given
        // context's resources.
        bloggerSansFirst.setTextColor(getAppContext().getResources().getColor(R.color.white));

        CustomTextViewBloggerSansBold bloggerSans = new CustomTextViewBloggerSansBold(context);
        bloggerSans.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.control_view_age_text_size));
        bloggerSans.setTextColor(getAppContext().getResources().getColor(R.color.white));

        // A TextSwitcher holds at most two children, and setText writes into the hidden one before
        // animating the swap.
        result.addView(bloggerSansFirst);
        result.addView(bloggerSans);

        return result;
    }

    private Context getAppContext(){
        return Card360Application.getInstance().getApplicationContext();
    }

    private void putTextSwitcher(String key, TextSwitcher switcher)
    {
        if (!isCacheInitialized) {
            initCache(DEFAULT_SIZE);
        }
        if (switcher != null) {
            textSwitcherCache.put(key,switcher);
        }
    }

    /**
     * Returns null before the cache exists instead of throwing.
     */
    private TextSwitcher getBitmapByKey(String key)
    {
        if(isTextSwithcerInitialized()){
            return textSwitcherCache.get(key);
        }
        return null;
    }

    private boolean isTextSwitcherInCache(String key){
        return isTextSwithcerInitialized() && textSwitcherCache.get(key)!=null && isTextSwitcherInstance(key);
    }

    private boolean isTextSwithcerInitialized(){
        return textSwitcherCache!=null;
    }

    private boolean isTextSwitcherInstance(String key){
        return textSwitcherCache.get(key) instanceof TextSwitcher;
    }
}
