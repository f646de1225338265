/*
 * Shows one card full-screen inside its pager: it reads the card from the data cache by the type
 * and id in its arguments, then draws it in one of two layouts. Card360 cards, and cards with an
 * empty type, get a front image, an optional avatar and a pulsing logo added to the root
 * container. SLF cards get a background image and a portrait sized from the card container.
 * onStart builds the views and onStop removes them and drops the card, so each restart rebuilds
 * from scratch. A double tap or a pinch opens the control screen through the parent fragment.
 */
package at.ixronex.card360.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.ControlActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.cache.DataCache;
import at.ixronex.card360.cache.ImageCache;
import at.ixronex.card360.enums.CardType;
import at.ixronex.card360.helper.CardId;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppUser;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

public final class CardFragment extends Fragment implements View.OnTouchListener {
    private static final String TAG = CardFragment.class.getSimpleName();
    private static final String KEY_CARD_ID = "card_id";
    private static final String KEY_CARD_TYPE = "cardtype";
    @BindView(R.id.root) protected FrameLayout cardContainer;
    @BindView(R.id.iv_card) protected ImageView ivCard;
    @BindView(R.id.ctv_info_hud) protected View infoHudView;
    @BindView(R.id.image_profile)  protected RoundedImageView profileImage;
    @BindView(R.id.bg)  protected RoundedImageView bgImage;
    @BindView(R.id.out_ticket_type) protected RoundedImageView ticketType;
    @BindView(R.id.container_card) protected ConstraintLayout containerCard;
    @BindView(R.id.container_vvv) protected View containerVVV;
    /**
     * Created anew on each Card360 setup; rotateImage animates whatever this holds when onStart
     * runs.
     */
    private ImageView ivRotatingLogo;
    /**
     * Kept so rotateImage can cancel the running pulse before starting a new one on the next
     * onStart.
     */
    private ObjectAnimator animation = null;
    /**
     * Kept so setTicketLogo can cancel its pulse before starting another.
     */
    private ObjectAnimator ticketAnimation = null;
    private RoundedImageView rivAvatar;
    private Card mCard;
    /**
     * Static, so it is shared by every CardFragment; once showPopup sets it, the pinch gesture
     * stops opening the control screen, and only showPopup writes it in this file.
     */
    public static boolean mScrolled = false;
    /**
     * Nothing here sets it to true; when true, the scale listener takes the pinch without opening
     * anything.
     */
    private boolean allowSwipe = false;
    private GestureDetector mDetector ;
    private ScaleGestureDetector mScaleDetector;
    /**
     * The arguments carry only the type and id strings; onCreate uses them to look up the card, so
     * the card must already be in the DataCache temp store when the fragment is created.
     */
    public static CardFragment newInstance(final CardId cardId) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CARD_TYPE, cardId.type());
        args.putString(KEY_CARD_ID, cardId.id());
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCard = getDataCache().getTempCard(getArguments().getString(KEY_CARD_TYPE),getArguments().getString(KEY_CARD_ID));
        }
        // Without a card there is nothing to show, so the host is sent back instead.
        if (mCard == null){
            getActivity().onBackPressed();
        }
    }
    private DataCache getDataCache() {
        return DataCache.getInstance();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        ButterKnife.bind(this,view);
        // Without a logged user, or while that user's provisional card is being verified, only SLF
        // cards react to touch; otherwise every card gets the listener, so gestures work only on
        // those.
        if(AppUser.getInstance().getLoggedUser() == null || AppUser.getInstance().getLoggedUser().isAhaVerifyingProvisionalCard()) {
            if (mCard != null && mCard.getType().equalsIgnoreCase(CardType.SLF.name())) {
                cardContainer.setOnTouchListener(this);
            }
        }else{
            cardContainer.setOnTouchListener(this);
        }
        getApp().sendAnalyticsEvent("event", "aha_detail");
        return  view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The detectors are built here, after onCreateView set the touch listener, so onTouch
        // relies on no touch arriving before the view is created.
        mDetector = new GestureDetector(getActivity(), new CustomGestureDetector());
        mScaleDetector = new ScaleGestureDetector(getActivity(), new CardFragment.ScaleListener());
    }
    /**
     * Called on every onStart; mCard is null after an earlier onStop, so on a restart the card is
     * fetched again through DataProvider rather than the temp cache.
     */
    private void addImages(){
        if ( getApp().getImageCache() == null) {
            return;
        }
        if (mCard == null){
            String cardType = getArguments().getString(KEY_CARD_TYPE);
            String cardId = getArguments().getString(KEY_CARD_ID);
            mCard = DataProvider.getInstance().getCardById(cardType,cardId);
        }
        if (mCard == null){
            return;
        }
        // An empty type falls into the Card360 layout; any type that is neither Card360 nor SLF
        // gets no images at all.
        if (mCard.getType().equalsIgnoreCase(CardType.Card360.getType()) || TextUtils.isEmpty(mCard.getType())) {
            setupAhaCard();
        }else if (mCard.getType().equalsIgnoreCase(CardType.SLF.getType())){
            setupVVVCard();
        }
    }
    /**
     * Order matters: the avatar and logo views must exist before addImagesToContainer adds them,
     * and the avatar is only made for a logged-in user whose provisional card is not being
     * verified.
     */
    private void setupAhaCard(){
        int margin = (int) getResources().getDimension(R.dimen.margin_20);
        setUpCardView(margin);
        if (AppUser.isLoggedIn()&& !AppUser.getInstance().getLoggedUser().isAhaVerifyingProvisionalCard()) {
            setUpUserAvatar(margin);
        }
        setUpRotatingLogo(margin);
        addImagesToContainer();
        showHudViewIfNeeded();
    }
    /**
     * Reveals the SLF container first so it can be laid out and measured before loadCardView reads
     * its size.
     */
    private void setupVVVCard(){
        containerVVV.setVisibility(View.VISIBLE);
        loadCardView(containerVVV);
    }
    /**
     * Posting defers the load until the view has been laid out, so getWidth and getHeight report
     * real pixels; if both are still zero, nothing is loaded.
     */
    private void loadCardView(View view){
        view.post(() -> {
            if (mCard != null){
                if (view.getHeight() > 0 || view.getWidth() > 0) {
                    Picasso.get()
                            .load(ImageHelper.getCardFrontImageFile( getContext(), mCard))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .resize(view.getWidth(), view.getHeight())
                            .into(bgImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // Posted again so setupVVVAvatar reads the container size
                                    // after the new background has been laid out.
                                    bgImage.post(() -> {
                                        setupVVVAvatar();
                                    });
                                }

                                @Override
                                public void onError(Exception e) {

                                }
                            });
                }
            }

        });
    }

    /**
     * Sizes the portrait from containerCard: with a 400 by 250 container, ha is (int)187.5 = 187
     * and wa is (int)140.0 = 140, and the start margin is 8 dp converted with the screen density.
     */
    final void setupVVVAvatar() {
        if (getContext() != null && getContext().getResources() != null && getContext().getResources().getDisplayMetrics() != null) {
            final float scale = getContext().getResources().getDisplayMetrics().density;
            int h=containerCard.getHeight();
            int w=containerCard.getWidth();
            int ha=(int)(h  *0.75);
            int wa=(int)(w *0.35);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)profileImage.getLayoutParams();
            params.setMarginStart((int) (8 * scale));

            // While the container is unmeasured, either size is 0 and the portrait is left alone.
            if (ha > 0 && wa > 0) {
                profileImage.setLayoutParams(params);
                profileImage.getLayoutParams().width = wa;
                profileImage.getLayoutParams().height =ha;
                // The portrait and ticket logo are shown only for cards whose status is 1.
                if (getCard()!=null && getCard().getCardStatus() ==1) {
                    Picasso.get()
                            .load(ImageHelper.getCardPortraitImageFile( Card360Application.getInstance(), mCard))
                            .error(R.drawable.mockup_avatar)
                            .resize(wa, ha)
                            .centerInside()
                            .into(profileImage);

                    if (getCard()!=null && getCard().getLogo() != null){
                        setTicketLogo(w,h);
                    }
                }


            }

        }
    }


    /**
     * Places the logo relative to the card height: for h = 250 and w = 400 the square side is 45,
     * the top margin 90 and the end margin 16 pixels.
     */
    private void setTicketLogo(int w, int h) {
        ticketType.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)ticketType.getLayoutParams();
        params.height = (int)(h  *0.18);
        params.width = params.height;
        params.setMargins(0, (int)(h * 0.36), 0, 0);
        params.setMarginEnd((int)(w * 0.04));
        ticketType.setLayoutParams(params);
        // The bitmap is scaled to the logo_size dimension regardless of the square computed above.
        if ( getCard().getLogo() != null) {
            int dimens = (int) getResources().getDimension(R.dimen.logo_size);
            ticketType.setImageBitmap(Bitmap.createScaledBitmap(getCard().getLogo(), dimens, dimens, true));
        }
        if (ticketAnimation != null) {
            ticketAnimation.cancel();
        }
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(ticketType, "alpha", 1f, 0f);
        fadeOut.setDuration(1500);
        fadeOut.setRepeatCount(ObjectAnimator.INFINITE);
        fadeOut.setRepeatMode(ObjectAnimator.REVERSE);
        ticketAnimation = fadeOut;
        fadeOut.start();
    }

    /**
     * Only builds the view and temporary params; addImagesToContainer replaces the params with
     * size-based ones and adds it to the container.
     */
    private void setUpUserAvatar(int margin) {
        rivAvatar = new RoundedImageView(getActivity());
        rivAvatar.setCornerRadius(getResources().getDimension(R.dimen.avatar_corner_radius));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP|Gravity.END;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        rivAvatar.setLayoutParams(layoutParams);
    }

    /**
     * The cached front bitmap supplies only the aspect ratio; the image shown is loaded from the
     * card's front image file.
     */
    private void setUpCardView(int margin) {
        Bitmap bitmap = getCardBitmap();
        // if bitmap null or recycled return
        if (bitmap == null || bitmap.isRecycled()) {
            // Nothing is loaded when the cached bitmap is missing or recycled, so ivCard stays
            // empty.
            Log.wtf(TAG, "Error. bitmap is recycled.");
            return;
        }
        double cardHeight = bitmap.getHeight();
        // For an 856 by 540 bitmap the ratio is about 1.585; a 500-pixel-high ivCard then gets a
        // 792-pixel-wide request.
        double ratio = bitmap.getWidth() / cardHeight;

        if(mCard != null) {
            ivCard.post(() -> {
                // The post can run after the fragment has left its activity, so it stops when
                // context or activity is gone.
                if (getContext() == null || getActivity() == null) {
                    return;
                }
                int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                ivCard.measure(desiredWidth, desiredHeight);
                // The size comes from getHeight, the height from the last layout, so the load is
                // skipped until ivCard has been laid out.
                if (ivCard.getHeight() > 0 && ratio > 0) {
                    int width = (int) (ivCard.getHeight() * ratio);
                    Picasso.get()
                            .load(ImageHelper.getCardFrontImageFile(getContext(), mCard))
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .resize(width, ivCard.getHeight())
                            .centerInside()
                            .into(ivCard);

                }


            });
        }
    }

    /**
     * The key combines the FRONT tag with the card's type and id; mCard must be non-null here.
     */
    private Bitmap getCardBitmap() {
        return getApp().getImageCache().getBitmap(mCard, ImageHelper.getImageKey(ImageCache.FRONT, CardId.get(mCard.getType(), mCard.getCardId())));
    }
    /**
     * Chooses the SLF icon only when the type equals the SLF type exactly; any other type gets the
     * aha icon, with the height taken from a dimension resource.
     */
    private void setUpRotatingLogo(int margin) {
        ivRotatingLogo = new ImageView(getActivity());
        if (mCard.getType().equals(CardType.SLF.getType())) {
            ivRotatingLogo.setImageDrawable(getResources().getDrawable(R.drawable.card_slf_icon));
        } else {
            ivRotatingLogo.setImageDrawable(getResources().getDrawable(R.drawable.aha_icon));
        }
        // set aha or slf icon parameters
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                (int) getResources().getDimension(R.dimen.height_card_360_icon));
        ivRotatingLogo.setLayoutParams(layoutParams);
    }
    /**
     * The logo is added at once; the avatar waits for a post so ivCard's height is known.
     */
    private void addImagesToContainer() {
        // add logo and avatar
        if (ivRotatingLogo != null)
            cardContainer.addView(ivRotatingLogo);
        if (rivAvatar != null) {
            ivCard.post(new Runnable() {
                @Override
                public void run() {
                    if (ivCard != null) {
                        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        ivCard.measure(desiredWidth, desiredHeight);
                        if (ivCard.getHeight() > 0) {
                            int height = ivCard.getHeight();
                            // The avatar is half the card height: for a 600-pixel card it is 300
                            // square, with a top margin of 12 and an end margin of 40 pixels.
                            int size = ivCard.getHeight() / 2;
                            rivAvatar.getLayoutParams().height = size;
                            rivAvatar.getLayoutParams().width = size;
                            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            newParams.gravity =  Gravity.TOP|Gravity.END;
                            newParams.setMargins(0, height / 50, height / 15, 0);
                            rivAvatar.setLayoutParams(newParams);
                            Picasso.get()
                                    .load(ImageHelper.getCardPortraitImageFile( Card360Application.getInstance(), mCard))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .error(R.drawable.mockup_avatar)
                                    .resize(size, size)
                                    .centerInside()
                                    .into(rivAvatar);
                            cardContainer.addView(rivAvatar);
                        } else {
                            // With no height yet, the avatar falls back to wrap-content with fixed
                            // 40 and 24 pixel margins, and the portrait is fitted and
                            // center-cropped.
                            rivAvatar.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                            rivAvatar.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                            FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            newParams.gravity =  Gravity.TOP|Gravity.END;
                            newParams.setMargins(0, 40, 24, 0);
                            rivAvatar.setLayoutParams(newParams);
                            Picasso.get()
                                    .load(ImageHelper.getCardPortraitImageFile( Card360Application.getInstance(), mCard))
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .error(R.drawable.mockup_avatar)
                                    .fit()
                                    .centerCrop()
                                    .into(rivAvatar);
                            cardContainer.addView(rivAvatar);
                        }
                    }
                }
            });
        }
    }
    /**
     * The hint appears only while the stored flag is set and a logged-in user is not verifying a
     * provisional card; touching it runs onTouch, which hides it.
     */
    private void showHudViewIfNeeded() {
        if (SharedPreferencesHelper.getTapTapMessageFlag()) {
            if(AppUser.isLoggedIn()&& !AppUser.getInstance().getLoggedUser().isAhaVerifyingProvisionalCard()) {
                infoHudView.setOnTouchListener(this);
                infoHudView.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Clearing the stored flag makes the hint stay hidden on later starts.
     */
    private void hideHUdView(){
        infoHudView.setVisibility(View.GONE);
        SharedPreferencesHelper.setTapTapMessageFlag(false);
    }
    /**
     * Sets mScrolled first so a pinch cannot open a second control screen; the parent fragment
     * starts the activity so the result reaches it.
     */
    public void showPopup() {
        mScrolled = true;
        Intent intent = new Intent(getActivity(), ControlActivity.class);
        intent.putExtra(KEY_CARD_ID, mCard.getCardId());
        intent.putExtra("card_type", mCard.getType());
        // CardPagerFragment asks whether the code worked when the control screen returns
        getParentFragment().startActivityForResult(intent, 123);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Removing both views keeps the next onStart from adding them again; dropping mCard makes
     * addImages fetch the card anew.
     */
    private void recycleViews() {
        cardContainer.removeView(ivRotatingLogo);
        cardContainer.removeView(rivAvatar);

        if (mCard != null){
            mCard = null;
        }
    }
    /**
     * Swaps each recycled bitmap on the card for a freshly loaded one; null bitmaps are left as
     * they are.
     */
    private void checkRecycledImages(){
        if (mCard != null){
            CardId cardId = CardId.get(mCard.getType(), mCard.getCardId());
            if (mCard.getFrontImage() != null){
                if (mCard.getFrontImage().isRecycled()){
                    mCard.setFrontImage(ImageHelper.getFrontImage(cardId));
                }
            }
            if (mCard.getPortraitImage() != null) {
                if (mCard.getPortraitImage().isRecycled()) {
                    mCard.setPortraitImage(ImageHelper.getPortraitImage(cardId));
                }
            }
            if (mCard.getLogo() != null) {
                if (mCard.getLogo().isRecycled()) {
                    mCard.setLogo(ImageHelper.getLogoImage(cardId));
                }

            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Recycled images are replaced before addImages uses the card; after an earlier onStop
        // mCard is null, so this step does nothing on a restart.
        checkRecycledImages();
        addImages();
        rotateImage();
    }
    @Override
    public void onStop() {
        recycleViews();
        super.onStop();
    }
    private void rotateImage() {
        if (animation != null) {
            animation.cancel();
        }
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(ivRotatingLogo, "alpha",  1f, 0f);
        fadeOut.setDuration(1500);
        fadeOut.setRepeatCount(ObjectAnimator.INFINITE);
        fadeOut.setRepeatMode(ObjectAnimator.REVERSE);
        animation = fadeOut;
        fadeOut.start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * A double tap raises the start counter to 100, hides the hint and opens the control screen.
     */
    private final class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            SharedPreferencesHelper.updateCardStartCounter(100);
            hideHUdView();
            showPopup();
            return true;
        }
    }

    public Card getCard() {
        return mCard;
    }

    /**
     * Every touch hides the hint first, then both detectors see the same event so double taps and
     * pinches are both found.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideHUdView();
        mDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        if (mCard == null){
            return true;
        }
        // The type is compared with the enum name here, not getType; on a match the event is left
        // unconsumed.
        if (mCard.getType().equals(CardType.SLF.name()))
            return false;
        return true;
    }
    protected Card360Application getApp() {return Card360Application.getInstance();}

    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (allowSwipe){
                return true;
            }
            // Opens the control screen on the first scale step only; later steps find mScrolled
            // set and do nothing.
            if (!mScrolled) {
                showPopup();
            }
            return true;
        }
    }
}
