/*
 * Shows one holder's card. onCreate loads the card from the id and type in the arguments, and the
 * layout then gets the name, the portrait, a background chosen by age, and a looping fade over
 * three logos. On each resume a handler counts a TextSwitcher up from 0 to the computed age, one
 * step every 100 ms, and onPause stops the count and resets it. calculateAge runs from
 * setCardColor in onCreateView and writes the age field that the counter stops at, so it has to
 * run before onResume. onStop takes down the age container and the fades, onStart rebuilds the
 * fades if the view is still there, and a double tap finishes the host activity.
 */
package at.ixronex.card360.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import androidx.fragment.app.Fragment;

import at.ixronex.card360.R;
import at.ixronex.card360.activities.ControlActivity;
import at.ixronex.card360.activities.FeedbackActivity;
import at.ixronex.card360.application.Card360Application;
import at.ixronex.card360.helper.DateHelper;
import at.ixronex.card360.helper.ImageHelper;
import at.ixronex.card360.helper.SharedPreferencesHelper;
import at.ixronex.card360.models.Card;
import at.ixronex.card360.provider.DataProvider;
import at.ixronex.card360.util.AppPreferences;
import at.ixronex.card360.util.CustomTextViewBloggerSansBold;
import at.ixronex.card360.util.RotatedButtons;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * fragment to show card of user
 */
public class ControlFragment extends Fragment implements Animation.AnimationListener, View.OnTouchListener
{

	@BindView(R.id.root) protected ViewGroup mRootView;
	@BindView(R.id.firstname) protected CustomTextViewBloggerSansBold mFirstName;

	@BindView(R.id.surname) protected CustomTextViewBloggerSansBold mSurname;

	@BindView(R.id.age) protected ViewGroup mAge;

	@BindView(R.id.logo_polizei) protected View mPolizeiLogo;

	@BindView(R.id.logo_wko) protected View mWKOLogo;

	@BindView(R.id.logo) protected View mLogo;

	private Card mDetailCard;

	private View mHudView;

	/**
	 * Set to true by onClickShowQRCode and never reset in this class.
	 */
	public boolean openedQrCode = false;

	/**
	 * animation2 to animation4 fade mWKOLogo, mLogo and mPolizeiLogo in turn, and onAnimationEnd
	 * links them into a loop.
	 */
	private Animation animation1;
	private Animation animation2;
	private Animation animation3;
	private Animation animation4;
	public static final String KEY_CARD_ID = "card_id";
	public static final String KEY_CARD_TYPE = "card_type";
	private static final String TAG = ControlFragment.class.getSimpleName();

	ObjectAnimator animation = null;
	/**
	 * Created again in each onResume; the runnable and startSwitcher post to it only when it is
	 * set.
	 */
	Handler mHandlerUi = null;
	private int mStrokeWidth;
	private Interpolator mCurrentInterpolator = new LinearInterpolator();

	private final static int BUTTONS_MARGIN = 10;

	@BindView(R.id.ll_2_buttons) protected RotatedButtons ll2Buttons;

	@BindView(R.id.ll_feedback_show) protected LinearLayout llFeedbackShow;

	@BindView(R.id.card) protected ImageView card;

	@BindView(R.id.riv_avatar) protected RoundedImageView rivAvatar;

	@OnClick(R.id.ll_qr_code_show)
	public void onClickShowQRCode()
	{
		// The flag is set before the card goes to the host, which must be a ControlActivity or the
		// cast throws a ClassCastException.
		openedQrCode = true;
		((ControlActivity) getActivity()).showQRCode(mDetailCard);
	}

	@OnClick(R.id.ll_feedback_show)
	public void onClickGoToFeedback()
	{
		Intent feedbackScreen = new Intent(getActivity(), FeedbackActivity.class);
		// The feedback screen gets only the card id, under KEY_CARD_ID.
		feedbackScreen.putExtra(KEY_CARD_ID, mDetailCard.getCardId());
		startActivity(feedbackScreen);
	}

	@BindView(R.id.ll_qr_code_show) protected LinearLayout llQRCodeShow;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mStrokeWidth = (int) getResources().getDimension(R.dimen.circular_animation_stroke);

		if (getArguments() != null)
		{
			String id = getArguments().getString(KEY_CARD_ID);
			String type = getArguments().getString(KEY_CARD_TYPE);

			// The card is looked up only when both id and type are present; if either is missing,
			// mDetailCard stays null.
			if (id != null && type != null)
			{
				mDetailCard = getDataProvider().getCardById(type, id);
			}
		}
	}

	/**
	 * Stores the type and id in the arguments bundle, so onCreate can load the card again when the
	 * system recreates the fragment.
	 */
	public static ControlFragment newInstance(String cardType, String cardId)
	{
		ControlFragment controlFragment = new ControlFragment();
		Bundle arguments = new Bundle();
		arguments.putString(KEY_CARD_ID, cardId);
		arguments.putString(KEY_CARD_TYPE, cardType);
		controlFragment.setArguments(arguments);
		return controlFragment;
	}


	private DataProvider getDataProvider()
	{
		return DataProvider.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_control, container, false);

		// Binding has to come first, because setCardColor and startAlphaAnimation use the bound
		// card and mWKOLogo views.
		ButterKnife.bind(this, rootView);

		setCardColor();
		startAlphaAnimation();

		// The full screen height in pixels becomes the width of the button strip, so that after
		// the 90-degree turn below the strip spans the screen vertically.
		final int heightWithoutButtons = getResources().getDisplayMetrics().heightPixels;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(heightWithoutButtons, ViewGroup.LayoutParams.WRAP_CONTENT);

		// The strip starts BUTTONS_MARGIN (10) pixels past the right edge, and the clockwise turn
		// about the middle of its left edge swings its height back to the left.
		ll2Buttons.setX(getResources().getDisplayMetrics().widthPixels + BUTTONS_MARGIN);
		ll2Buttons.setLayoutParams(lp);
		ll2Buttons.setPivotX(0);
		ll2Buttons.setRotation(90);
		ll2Buttons.setVerticalGravity(Gravity.CENTER_VERTICAL);

		Card360Application.getInstance().sendAnalyticsEvent("event", "control_screen");

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Relies on onCreate having loaded mDetailCard.
		mFirstName.setText(mDetailCard.getName());
		mSurname.setText(mDetailCard.getSurname());
		initPortraitImage(mDetailCard);
		setUpHudView();
		// The detector must exist before the touch listener is set, because onTouch passes every
		// event to it.
		detector = new GestureDetector(getActivity(), new CustomGestureDetector());
		view.setOnTouchListener(this);
	}


	private void initPortraitImage(Card card)
	{
		// Memory and network caching are turned off so that each load reads the current portrait
		// file; if the load fails, the mockup avatar is shown.
		Picasso.get()
			   .load(ImageHelper.getCardPortraitImageFile(getContext(), card))
			   .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
			   .networkPolicy(NetworkPolicy.NO_CACHE)
			   .error(R.drawable.mockup_avatar)
			   .into(rivAvatar);
	}


	/**
	 * The next number the counter shows; onPause sets it back to 0, so each resume counts from 0.
	 */
	private int currentAge = 0;
	/**
	 * Written by calculateAge and read by updateUi as the last number to show; it stays -1 when
	 * the card has no birthday.
	 */
	private int age = -1;//age calculated from the birthday
	private TextSwitcher textSwitcher = null;

	/**
	 * Posts itself again every UPDATE_DELAY ms while isTimerRunning is true; clearing the flag or
	 * removing the callback ends the chain.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run()
		{
			if (isTimerRunning)
			{
				updateUi();
				if (mHandlerUi != null)
				{
					mHandlerUi.postDelayed(this, UPDATE_DELAY);
				}
			}
		}
	};

	private void updateUi()
	{
		if (textSwitcher != null)
		{
			// Shows the value and then increments it. For age 17 the numbers 0 to 17 appear, and
			// after 17 currentAge is 18, which is above age and stops the timer. With age -1 only
			// 0 is shown.
			textSwitcher.setText(String.valueOf(currentAge++));

			if (currentAge > age) isTimerRunning = false;
		}
	}

	private void startSwitcher()
	{
		isTimerRunning = true;
		if (mHandlerUi != null)
		{
			// The first tick comes after half a delay (50 ms) and later ticks every 100 ms, so for
			// age 17 the last number, 17, appears about 1750 ms after resume.
			mHandlerUi.postDelayed(runnable, UPDATE_DELAY / 2);
		}
	}


	private void setCardColor()
	{
		// This local shadows the field, but calculateAge also writes the field, and the counter
		// uses that value.
		int age = -1;
		if (mDetailCard != null && mDetailCard.getBirthday() != null)
		{
			age = calculateAge(mDetailCard.getBirthday());
		}
		// A missing birthday leaves -1 and so selects the under-16 card; ages 16 and 17 select the
		// above-16 card, and 18 or more the above-18 card.
		if (age < 16)
		{
			card.setImageResource(R.drawable.card_under16);
		}
		else if (age >= 16 && age < 18)//over16, under18
		{
			card.setImageResource(R.drawable.card_above16);
		}
		else
		{
			card.setImageResource(R.drawable.card_above18);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A new handler on each resume, whose pending callback onPause removes.
		mHandlerUi = new Handler();
		setUpTextSwitcher();
		startSwitcher();
	}

	@Override
	public void onPause()
	{
		// The flag is cleared and the pending tick removed before currentAge is reset, so no
		// queued tick runs after the pause.
		isTimerRunning = false;
		mHandlerUi.removeCallbacks(runnable);
		currentAge = 0;
		super.onPause();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// onStop sets mWKOLogo to null, so a null here while the view still exists means the
		// fragment is returning from a stop. The logo is found again and the fade loop is rebuilt.
		if (mWKOLogo == null && getView() != null)
		{
			mWKOLogo = getView().findViewById(R.id.logo_wko);
			startAlphaAnimation();
		}
	}

	@Override
	public void onStop()
	{
		// Empties the age container and drops the reference, so the next setUpTextSwitcher looks
		// it up again through initAgeView.
		recycleAgeView();
		stopAnimations();

		super.onStop();
	}

	private void removeCardInstance()
	{
		if (mDetailCard != null)
		{
			mDetailCard = null;
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// Drops the card reference once the fragment leaves its activity.
		removeCardInstance();
	}

	private void recycleAgeView()
	{
		if (mAge != null)
		{
			mAge.removeAllViews();
			mAge = null;
		}
	}


	private void stopAnimations()
	{
		//stop logo transformation animations
		if (animation2 != null && animation2.hasStarted())
		{
			// Only a fade that has already started is cancelled and dropped; one that has not
			// started keeps its reference.
			animation2.cancel();
			animation2 = null;
		}

		if (animation3 != null && animation3.hasStarted())
		{
			animation3.cancel();
			animation3 = null;
		}

		if (animation4 != null && animation4.hasStarted())
		{
			animation4.cancel();
			animation4 = null;
		}

		if (animation != null && animation.isRunning())
		{
			animation.cancel();
			animation = null;
		}

		//stop wko logo animation
		if (mWKOLogo != null)
		{
			// Stops the running fade on this logo. The field is set to null so that onStart knows
			// to rebuild the loop.
			mWKOLogo.clearAnimation();
			mWKOLogo = null;
		}
	}

	@Override
	public void onDestroy()
	{
		// Clears the flag so that a tick still queued does not post another one.
		isTimerRunning = false;
		super.onDestroy();
	}


	private void startAlphaAnimation()
	{
		// Every fade goes from full to 20% opacity over TRANSFORMATION_DURATION (400 ms),
		// linearly, with this fragment as the listener.
		animation1 = new AlphaAnimation(1.0f, 0.2f);
		animation1.setDuration(TRANSFORMATION_DURATION);
		animation1.setInterpolator(new LinearInterpolator());
		animation1.setAnimationListener(this);
		animation1.setRepeatMode(Animation.REVERSE);
		animation1.setRepeatCount(Animation.INFINITE);

		animation2 = new AlphaAnimation(1.0f, 0.2f);
		animation2.setDuration(TRANSFORMATION_DURATION);
		animation2.setInterpolator(new LinearInterpolator());
		animation2.setAnimationListener(this);
		// One reversed repeat fades out and back in, so each logo takes 800 ms before
		// onAnimationEnd moves on to the next one.
		animation2.setRepeatCount(1);
		animation2.setRepeatMode(Animation.REVERSE);

		animation3 = new AlphaAnimation(1.0f, 0.2f);
		animation3.setDuration(TRANSFORMATION_DURATION);
		animation3.setInterpolator(new LinearInterpolator());
		animation3.setAnimationListener(this);
		animation3.setRepeatCount(1);
		animation3.setRepeatMode(Animation.REVERSE);

		animation4 = new AlphaAnimation(1.0f, 0.2f);
		animation4.setDuration(TRANSFORMATION_DURATION);
		animation4.setInterpolator(new LinearInterpolator());
		animation4.setAnimationListener(this);
		animation4.setRepeatCount(1);
		animation4.setRepeatMode(Animation.REVERSE);

		// Starts the loop on mWKOLogo, which must already be bound or found.
		mWKOLogo.startAnimation(animation2);
	}

	private GestureDetector detector;


	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every touch goes to the detector, and returning true marks the event as handled.
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * On double tap gesture action to close this activity.
	 */
	private final class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener
	{

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// A double tap finishes the host activity.
			getActivity().finish();
			return true;
		}
	}

	private int calculateAge(Date birthDate)
	{
		if (birthDate != null)
		{
			// The reference date is the server date kept in preferences; when parsing gives null,
			// the device's current time is used.
			final String currentDate = AppPreferences.getInstance().getString("PREFS_SERVER_DATE");
			Date serverDate = DateHelper.getDateObjectFromString(currentDate);
			Calendar current = Calendar.getInstance();
			current.setTime(serverDate == null ? current.getTime() : serverDate);
			Calendar calBirthDate = new GregorianCalendar();
			calBirthDate.setTimeInMillis(birthDate.getTime());
			// Takes the difference in years, then subtracts one if this year's birthday has not
			// yet come. Example: a difference of 18 in the birth month, with current day 19 and
			// birth day 20, gives 17. The result is stored in the age field.
			age = current.get(Calendar.YEAR) - calBirthDate.get(Calendar.YEAR);

			if (current.get(Calendar.MONTH) < calBirthDate.get(Calendar.MONTH))
			{
				age--;
			}
			else if (current.get(Calendar.MONTH) == calBirthDate.get(Calendar.MONTH)
					&& current.get(Calendar.DAY_OF_MONTH) < calBirthDate.get(Calendar.DAY_OF_MONTH))
			{
				age--;
			}
		}

		// Returns the field, so a null date returns whatever age already holds, which is -1 at
		// first.
		return age;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		//alpha transform logo animation
		if (animation != null && animation == animation2)
		{
			// The loop runs animation2 on mWKOLogo, which ends into animation3 on mLogo, which
			// ends into animation4 on mPolizeiLogo, which restarts animation2.
			mLogo.startAnimation(animation3);
		}
		else if (animation != null && animation == animation3)
		{
			mPolizeiLogo.startAnimation(animation4);
		}
		else if (animation != null && animation == animation4)
		{
			try
			{
				// mWKOLogo is null after onStop; the NullPointerException is caught and logged, so
				// the loop ends at this point.
				mWKOLogo.startAnimation(animation2);
			}
			catch (NullPointerException e)
			{
				Log.i(TAG, "" + e.getMessage());
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	protected Card360Application getApp()
	{
		return Card360Application.getInstance();
	}

	private void setUpTextSwitcher()
	{
		// The switcher comes from the application's cache and is taken off any earlier parent
		// before it goes into mAge, because Android will not add a view that still has a parent.
		textSwitcher = getTextSwitcher();
		if (textSwitcher != null)
		{
			// mAge is null after onStop, so it is looked up again here.
			if (mAge == null)
			{
				initAgeView();
			}

			removeViewFromExistentParent(textSwitcher);
			mAge.addView(textSwitcher);
		}
	}

	/**
	 * Find the age container in the activity and remove all previous views in it.
	 */
	private void initAgeView()
	{
		// The lookup searches the whole activity, not only this fragment's view.
		mAge = (ViewGroup) getActivity().findViewById(R.id.age);
		mAge.removeAllViews();
	}

	private void removeViewFromExistentParent(TextSwitcher textSwitcher)
	{
		ViewGroup view = (ViewGroup) textSwitcher.getParent();
		if (view != null)
		{
			view.removeView(textSwitcher);
		}
	}

	private TextSwitcher getTextSwitcher()
	{
		return getApp().getTextViewCache().getTextSwitcherNoCache(getActivity());
	}

	/**
	 * Shared by the runnable, startSwitcher, onPause and onDestroy; the runnable posts again only
	 * while this is true.
	 */
	private boolean isTimerRunning = false;
	private static final int UPDATE_DELAY = 100;
	private static final int TRANSFORMATION_DURATION = 400;
	private static final int GREEN_AGE = 18;
	private static final int ORANGE_AGE = 16;

	private void setUpHudView()
	{
		// When the QR code counter is 0, the card start counter is set to 100; otherwise nothing
		// changes.
		if (SharedPreferencesHelper.getQRCodeCounter() == 0)
		{
			SharedPreferencesHelper.updateCardStartCounter(100);
		}
	}
}
