/*
 * Banner widget that fetches an ad list off the main thread, then shows it as a ViewPager of ad
 * images with a row of indicator dots and turns the pages on a timer. getAdsList loads mAdsList on
 * a worker thread and posts SHOW_IMAGE, and the handler then runs showImage, which inflates the
 * pager, adds one page per ad and starts the timer. The timer thread advances mPageIndex and posts
 * CHANGE_IMAGE so the handler moves the pager. A swipe updates mPageIndex and restarts the tick
 * count, and dismiss stops the timer.
 */
package com.briratro.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.briratro.BrowserLinkActivity;
import com.briratro.R;
import com.briratro.adapter.ViewPagerAdapter;
import com.briratro.entity.AdsEntity;
import com.briratro.global.Common;
import com.briratro.global.ImageLoader;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdsView extends LinearLayout {
	/*
	 * Advertising View
	 */


	Context mContext;
	// Message handler
	private static final int CHANGE_IMAGE = 15345;
	private static final int SHOW_IMAGE = 15346;
	// Advertising list
	private List<AdsEntity> mAdsList = new ArrayList<AdsEntity>();
	// The cyclic view of the initial position
	private int mInitPageIndex = 500;
	// Current image index
	public int mPageIndex = 0;
	// Image view processing
	private ImageLoader mImageLoader = new ImageLoader();
	private ViewPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	// Circles showing the layout of
	private LinearLayout mLayoutCircle;
	// Contains every item-view
	LinkedList<View> mViewList;
	// Roll play timers and processing
	private Timer mPicTimer;
	private TimerTask mTimerTask;
	/**
	 * One-second timer ticks since the last page change, reset on every page selection.
	 */
	private int mScrollCellCount = 0;

	public AdsView(Context context) {
		this(context, null);
	}

	public AdsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Every constructor ends here; the pager itself is built only once ads arrive, in showImage.
	 */
	public AdsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		if (mViewList == null) {
			mViewList = new LinkedList<View>();
		}
	}

	/**
	 * The no-arg Handler binds to the looper of the thread that constructs the view, so the view
	 * changes in both cases run on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_IMAGE:
					showImage();
					break;
				case CHANGE_IMAGE:
					// The timer task has already advanced and wrapped mPageIndex; this only
					// applies it to the pager.
					mViewPager.setCurrentItem(mPageIndex);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Access to advertising
	 */
	public void getAdsList(final String type) {
		// Without a network nothing is requested and the view keeps its current state.
		if (Common.verifyNetwork(mContext)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The advertising list
						mAdsList = Common.getThinkchatInfo().getAdsList(type);
						// Events updating user interface
						mHandler.sendEmptyMessage(SHOW_IMAGE);
					} catch (ThinkchatException e) {

					}
				}
			}).start();
		}
	}

	/**
	 * Show advertising
	 */
	private void showImage() {
		// A null or empty result hides the whole banner.
		if (mAdsList == null || mAdsList.size() == 0) {
			setVisibility(View.GONE);
		} else {
			setBackgroundDrawable(null);
			setVisibility(View.VISIBLE);
			// Clearing the old pager and dots lets a repeated load rebuild from scratch instead of
			// stacking a second banner.
			if (this.getChildCount() != 0) {
				this.removeAllViews();
			}
			if(mLayoutCircle != null){
				mLayoutCircle.removeAllViews();
			}
			mInitPageIndex = 0;
			// The initial position of the cyclic view
			// Circles remove the cyclic item-view initialization
			if (mViewList.size() != 0) {
				mViewList.clear();
				mPagerAdapter = null;
				mViewPager = null;
				// Current image index
				mPageIndex = mInitPageIndex;
			}
			View v = LayoutInflater.from(mContext).inflate(R.layout.banner_pager, null);
			mViewPager = (ViewPager) v.findViewById(R.id.imagepager);
			mLayoutCircle = (LinearLayout) v.findViewById(R.id.circlelayout);
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int page) {
					// Runs for both swipes and setCurrentItem calls: it records the page, redraws
					// the dots and restarts the three-tick wait.
					mPageIndex = page;
					showCircle(mViewList.size());
					mScrollCellCount = 0;
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

			});
			addView(v);
			// Dynamically add item-view
			for (int i = 0; i < mAdsList.size(); i++) {
				// One page per ad, in list order; the adapter pages through exactly these views.
				mViewList.add(addView(mContext, mAdsList.get(i)));
			}
			// Initialize the cyclic view
			mPagerAdapter = new ViewPagerAdapter(mViewList);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(mInitPageIndex);
			// Show the slideshow
			showCircle(mViewList.size());
			// If a timer already exists startTimer does nothing, so a reload keeps the running
			// timer.
			startTimer();
		}
	}

	/**
	 * Dynamically add item-view
	 */
	private View addView(Context context, final AdsEntity focus) {
		View v = LayoutInflater.from(context).inflate(R.layout.article_header_image_item, null);
		ImageView imgView = (ImageView) v.findViewById(R.id.image);
		// A tap opens BrowserLinkActivity with this ad's url and title as extras.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i =new Intent(mContext,BrowserLinkActivity.class);
				i.putExtra("url", focus.url);
                        i.putExtra("title", focus.title);
				mContext.startActivity(i);
			}
		});
		imgView.setScaleType(ScaleType.FIT_XY);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressbar);
		pb.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(focus.thumb)) {
			imgView.setTag(focus.thumb);
			// Asynchronous cache or direct access to images
			if (mImageLoader.getImageBuffer().get(focus.thumb) == null) {
				imgView.setImageBitmap(null);
				imgView.setImageResource(R.drawable.normal);
			}
			mImageLoader.getBitmap(mContext, imgView, pb, focus.thumb, 0, false, false);
		} else {
			imgView.setImageResource(R.drawable.normal);
			pb.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Show the slideshow
	 */
	private void showCircle(int size) {
		mLayoutCircle.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(mContext);
			// The highlighted dot is mPageIndex % size; for example, 3 ads and index 4 light dot
			// 1.
			if(mPageIndex%size == i){
				img.setImageResource(R.drawable.main_circle_d);
                    }else {
				img.setImageResource(R.drawable.main_circle_n);
			}
			img.setPadding(0, 0, 10, 0);
			mLayoutCircle.addView(img);
		}
	}
	/**
	 * Start Timer
	 */
	private void startTimer() {
		if (mPicTimer == null) {
			mPicTimer = new Timer();
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread; every third tick turns the page, so each ad
					// stays about three seconds.
					mScrollCellCount++;
					if (mScrollCellCount >= 3) {
						// Every three seconds to roll
						mScrollCellCount = 0;
						mPageIndex++;
	                    		// When the last page shows returned to the first page
						if (mPageIndex >= mViewList.size()) {
							mPageIndex = 0;
						}
						// Notify the main thread to execute
						mHandler.sendEmptyMessage(CHANGE_IMAGE);
					}
				}
			};
			// First tick after one second, then one tick every second.
			mPicTimer.schedule(mTimerTask, 1000, 1000);
		}
	}
	/**
	 * Stop the Timer
	 */
	private void stopTimer() {
		if (mPicTimer != null) {
			mPicTimer.cancel();
			mPicTimer.purge();
			// Clearing the reference lets a later startTimer create a fresh timer, since a
			// cancelled Timer cannot be rescheduled.
			mPicTimer = null;
		}
	}

	/**
	 * Clean up and end
	 */
	public void dismiss() {
		// Only the timer stops; the pages and the loaded ad list stay in place.
		stopTimer();
	}
}
