/*
 * Builds a home screen made of tappable tiles that each open another activity, with an ad strip
 * above them. setupViews finds each tile, makes this fragment its click listener, and sizes the ad
 * strip, the centre block and four tile rows as fractions of one cached height from getHeight.
 * Four tiles open SubIndexActivity and differ only in the "pos" extra, and two of those four are
 * gated on the logged-in user. A receiver for ACTION_REFRESH_USER is registered in
 * onActivityCreated and unregistered in onDestroy. A Handler turns integer message codes into
 * progress dialogs, toasts and a list-footer loading state.
 */
package com.briratro.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.CalulateActivity;
import com.briratro.LineQueryActivity;
import com.briratro.MyTicketActivity;
import com.briratro.NotificationActivity;
import com.briratro.R;
import com.briratro.ShiborQueryActivity;
import com.briratro.SubIndexActivity;
import com.briratro.TicketFriendActivity;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.widget.AdsView;
import com.briratro.widget.CustomTextView;

/**
 * The fragment is the single click listener for every tile, so onClick tells the tiles apart only
 * by view id. Each id handled there must also be wired up in setupViews.
 */
public class IndexFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Kept from setupViews; nothing else in this class reads it.
     */
    View mContentView;
    
    //最新消息
    private CustomTextView mImageTitleTextView;
    
    //事件
    private LinearLayout mYuJingLayout;//预警
    private LinearLayout mBuyTicketLayout; //求购
    private LinearLayout mSellTicketLayout;//我要卖票
    private LinearLayout mTicketPriceLayout;//票价同期
    private LinearLayout mSwitchNoteLayout;//我要换票
    private LinearLayout mBuyBackLayout;//回购
    private LinearLayout mCaculateLayout;//计算器
    private LinearLayout mLineQueryLayout;//线路查询
    private LinearLayout mShiborQueryLayout;/**shibor信息 */
    private LinearLayout mNotificationLayout;//通知
    private LinearLayout mTicketFriendLayout;//发现
    
    AdsView mAdsLayout;
    LinearLayout mRootLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.index_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_USER);
        // Registered through mContext, so the matching unregister in onDestroy must use the same
        // context and receiver instance.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    void setupViews(View contentView) {
        setTitleContent(0,0,"承兑之星");
        
        this.mContentView = contentView;
        //事件
        mYuJingLayout = (LinearLayout)contentView.findViewById(R.id.yujing_layout);
        mYuJingLayout.setOnClickListener(this);
        mBuyTicketLayout = (LinearLayout)contentView.findViewById(R.id.buy_ticket_layout);
        mBuyTicketLayout.setOnClickListener(this);
        mSellTicketLayout = (LinearLayout)contentView.findViewById(R.id.sell_ticket_layout);
        mSellTicketLayout.setOnClickListener(this);
        mTicketPriceLayout = (LinearLayout)contentView.findViewById(R.id.ticket_price_layout);
        mTicketPriceLayout.setOnClickListener(this);
        mSwitchNoteLayout = (LinearLayout)contentView.findViewById(R.id.switch_note_layout);
        mSwitchNoteLayout.setOnClickListener(this);
        mBuyBackLayout = (LinearLayout)contentView.findViewById(R.id.buy_back_layout);
        mBuyBackLayout.setOnClickListener(this);
        mCaculateLayout = (LinearLayout)contentView.findViewById(R.id.caculate_layout);
        mCaculateLayout.setOnClickListener(this);
        mLineQueryLayout = (LinearLayout)contentView.findViewById(R.id.line_query_layout);
        mLineQueryLayout.setOnClickListener(this);
        mShiborQueryLayout = (LinearLayout)contentView.findViewById(R.id.shibor_query_layout);
        mShiborQueryLayout.setOnClickListener(this);
        mNotificationLayout = (LinearLayout)contentView.findViewById(R.id.notification_layout);
        mNotificationLayout.setOnClickListener(this);
        mTicketFriendLayout = (LinearLayout)contentView.findViewById(R.id.ticket_friend_layout);
        mTicketFriendLayout.setOnClickListener(this);
        mBuyBackLayout = (LinearLayout)contentView.findViewById(R.id.buy_back_layout);
        mBuyBackLayout.setOnClickListener(this);
        
        //ads
        mAdsLayout = (AdsView)contentView.findViewById(R.id.ads_layout);
        // The same view is dismissed in onDestroy, which therefore assumes setupViews has already
        // assigned mAdsLayout.
        mAdsLayout.getAdsList("index");
        
        // This must be assigned before the setHeight calls below, because getHeight reads the
        // visible frame from mRootLayout on its first call.
        mRootLayout = (LinearLayout)contentView.findViewById(R.id.root);
        
        // Heights are whole-pixel fractions of one base value. For a base of 1200, the ads get
        // 400, the centre block gets (int)(1200/7.1)=169, and each of the four rows gets
        // (int)(1200/7.6)=157. That adds up to 1197, and the casts truncate rather than round.
        setHeight(mAdsLayout,(int)(getHeight(mContext)/3.0));
        setHeight(contentView.findViewById(R.id.center_layout),(int)(getHeight(mContext)/7.1));
        int itemHeight = (int)(getHeight(mContext)/7.6);
        setHeight(contentView.findViewById(R.id.first_line),itemHeight);
        setHeight(contentView.findViewById(R.id.second_line),itemHeight);
        setHeight(contentView.findViewById(R.id.third_line),itemHeight);
        setHeight(contentView.findViewById(R.id.forth_line),itemHeight);
    }

    private int mScrollCellCount = 0;
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        // "pos" is the only thing that separates the four tiles sent to SubIndexActivity: 0, 1 and
        // 2 here, then 4 and 3 below.
        case R.id.buy_ticket_layout:
            Intent subIntent = new Intent(mContext,SubIndexActivity.class);
            subIntent.putExtra("pos", 0);
            startActivity(subIntent);
            break;
        case R.id.sell_ticket_layout:
            Intent sellIntent = new Intent(mContext,SubIndexActivity.class);
            sellIntent.putExtra("pos", 1);
            startActivity(sellIntent);
            break;
        case R.id.ticket_price_layout:
            Intent priIntent = new Intent(mContext,SubIndexActivity.class);
            priIntent.putExtra("pos", 2);
            startActivity(priIntent);
            break;
        case R.id.buy_back_layout:
            // The tile opens nothing unless a login result exists and its userType is not 2. A tap
            // that fails this check does nothing and shows no message.
            User backUser = Common.getLoginResult(mContext);
            if(backUser != null && backUser.userType != 2){
                Intent backIntent = new Intent(mContext,SubIndexActivity.class);
                backIntent.putExtra("pos", 4);
                startActivity(backIntent);
            }
            break;
        case R.id.switch_note_layout:
            User user = Common.getLoginResult(mContext);
            // This uses the same gate as the buy-back tile: it needs a stored login result whose
            // userType is not 2.
            if(user != null && user.userType != 2){
                Intent swiIntent = new Intent(mContext,SubIndexActivity.class);
                swiIntent.putExtra("pos", 3);
                startActivity(swiIntent);
            }
            break;
        case R.id.line_query_layout:
            Intent lineIntent = new Intent(mContext,LineQueryActivity.class);
            startActivity(lineIntent);
            break;
        case R.id.caculate_layout:
            Intent caculateIntent = new Intent(mContext,CalulateActivity.class);
            startActivity(caculateIntent);
            break;
        case R.id.notification_layout:
            Intent notificationIntent = new Intent(mContext,NotificationActivity.class);
            startActivity(notificationIntent);
            break;
        case R.id.shibor_query_layout:
            Intent shiborIntent = new Intent(mContext,ShiborQueryActivity.class);
            startActivity(shiborIntent);
            break;
        case R.id.yujing_layout:
            Intent ticketIntent = new Intent(mContext,MyTicketActivity.class);
            startActivity(ticketIntent);
            break;
        case R.id.ticket_friend_layout:
            Intent ticketFriendIntent = new Intent(mContext,TicketFriendActivity.class);
            startActivity(ticketFriendIntent);
            break;
        default:
            break;
        }
        
    }
    
    private static final int CHANGE_IMAGE = 15345;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment. Messages
     * sent from other threads are handled on that thread, which lets them touch views and show
     * toasts.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 11113://dismiss dialog
                baseHideProgressDialog();
                break;
            case 11112://show dialog
                String dialogMsg = (String) msg.obj;
                showProgressDialog(dialogMsg);
                break;
            case 11307://超时
                String timeoutMsg = (String) msg.obj;
                // A null or empty obj falls back to the R.string.timeout text, so the toast never
                // shows blank.
                if (timeoutMsg == null || timeoutMsg.equals("")) {
                    timeoutMsg = mContext.getString(R.string.timeout);
                }
                Toast.makeText(mContext, timeoutMsg, Toast.LENGTH_LONG).show();
                break;

            case 11306://network error
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            case 11818://load error
                String error_Detail = (String)msg.obj;
                // A non-empty obj is shown as the error text; otherwise the generic
                // R.string.load_error is used.
                if(error_Detail!=null&&!error_Detail.equals("")){
                    Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
                }
                break;
            case 11105://loading more
                // Precondition: obj must be a LinearLayout that contains both the footer progress
                // bar and the footer text view. Any other object throws a ClassCastException, and
                // a missing child gives a null view.
                LinearLayout footView = (LinearLayout)msg.obj;
                ProgressBar progressBar=((ProgressBar)footView.findViewById(R.id.hometab_addmore_progressbar));
                progressBar.setVisibility(View.VISIBLE);
                TextView more=((TextView)footView.findViewById(R.id.hometab_footer_text));
                more.setText(mContext.getString(R.string.add_more_loading));
                break;
            default:
                break;
            }
            // The superclass is called for every code, including ones handled above.
            super.handleMessage(msg);
        }
    };
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set when the fragment is built, so this unregisters the
        // registration made in onActivityCreated. Calling it without that registration would throw
        // IllegalArgumentException.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mAdsLayout.dismiss();
    }

    /**
     * Broadcasts must use exactly this action string to match the filter built in
     * onActivityCreated.
     */
    public static final String ACTION_REFRESH_USER = "com.briratro.intent.action.ACTION_REFRESH_USER";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };
    
    /**
     * The view must already have layout params, which views inflated inside a parent have. The
     * height is in pixels.
     */
    public static void setHeight(View view,int height){
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        // Reassigning the params, instead of only changing lp.height, makes the view request a new
        // layout so the height takes effect.
        view.setLayoutParams(lp);
    }
    
    /**
     * Zero means the height has not been measured yet. A measured value of 0 would be measured
     * again on the next call.
     */
    private int mScreenHeight = 0;
    
    /**
     * On the first call this takes the bottom of the window's visible frame, subtracts
     * FeatureFunction.dip2px(context, 103), and subtracts the status bar height. For a bottom of
     * 1920, dip2px returning 309 and a status bar of 72, the result is 1539. After that the cached
     * value is returned, and context is ignored even if the window size changes.
     */
    public int getHeight(Context context){
        if(mScreenHeight == 0){
            Rect rect = new Rect();
            mRootLayout.getWindowVisibleDisplayFrame(rect);
            mScreenHeight = rect.bottom-FeatureFunction.dip2px(context, 103)-getStatusBarHeight();
        }
        return mScreenHeight;
    }
    
    public int getStatusBarHeight(){
         int result = 0;
         // This looks up the platform's "status_bar_height" dimension by name. An id of 0 means
         // the lookup failed, so the method returns 0 and getHeight subtracts nothing for the
         // status bar.
         int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
         if (resourceId > 0) {
             result = getResources().getDimensionPixelSize(resourceId);
         }
         return result;
    }
}
