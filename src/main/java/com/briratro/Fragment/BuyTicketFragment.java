/*
 * Shows a pull-to-refresh, paged list of buy-ticket listings under an ad header and a "more" menu
 * for filtering and publishing. Pull-to-refresh and scroll-to-bottom both post messages to
 * mHandler, which calls getList. getList fetches one page on worker threads with the current
 * filter fields and posts the result back to mHandler. On the main thread, mHandler then replaces
 * or extends mBuyTicketList and calls updateListView, which creates the adapter and footer the
 * first time and later only updates them. mIsRefreshing makes loads run one at a time, and mNoMore
 * drives both the footer text and whether load-more fires; a broadcast receiver re-filters,
 * reloads after login, or patches a single item in place.
 */
package com.briratro.Fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.BuyTicketFilterActivity;
import com.briratro.PublishBuySellTicketActivity;
import com.briratro.PublishOrgPriceActivity;
import com.briratro.PublishSwitchBuybackActivity;
import com.briratro.R;
import com.briratro.SellTicketDetailActivity;
import com.briratro.SubIndexActivity;
import com.briratro.adapter.BuyTicketAdapter;
import com.briratro.adapter.LevelAdapter;
import com.briratro.entity.BuySellTicketList;
import com.briratro.entity.BuyTicket;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.global.FeatureFunction;
import com.briratro.net.ThinkchatException;
import com.briratro.widget.AdsView;
import com.briratro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 买票信息
 * 
 */
public class BuyTicketFragment extends BaseFragment implements
        OnClickListener, OnItemClickListener,
        MyPullToRefreshListView.OnChangeStateListener {

    /**
     * Wraps the ListView; its STATE_REFRESHING callback in onChangeState is what starts a reload,
     * and onRefreshComplete is called once the reload's 11118 message arrives.
     */
    private MyPullToRefreshListView mContainer;
    private TextView mRefreshViewLastUpdated;
    private ListView mListView;
    private LinearLayout mHeaderView;
    private LinearLayout mFootView;
    private BuyTicketAdapter mAdapter;
    /**
     * True from the moment a pull-refresh (11117) or load-more (11105) is accepted until 11118 is
     * handled, so a second request can't start while one is in flight.
     */
    private boolean mIsRefreshing = false;
    /**
     * Set on the worker thread from the page info of the last successful response and read on the
     * main thread to pick the footer text and to block load-more at the last page.
     */
    private boolean mNoMore = false;

    /**
     * Last successful response; its mPageInfo.currentPage is the base for the next load-more page,
     * and it is put back to its previous value when a request yields no page.
     */
    private BuySellTicketList mBuyTicket;
    /**
     * Backing list handed to BuyTicketAdapter; it is only ever cleared and refilled or appended to
     * in place, so the adapter keeps seeing the same list object.
     */
    private List<BuyTicket> mBuyTicketList = new ArrayList<BuyTicket>();

    AdsView mAdsLayout;
    /**
     * Sent as the "type" extra when the filter screen is opened from the more menu.
     */
    public static final int BUY_TICKET_FILTER_QUESET = 73301;
    public static final int SELL_TICKET_FILTER_QUESET = 73302;
    public static final int ORG_FILTER_QUESET = 73303;
    public static final int SWITCH_FILTER_QUESET = 73304;
    public static final int BUYBACK_FILTER_QUESET = 73305;

    /**
     * Filter values sent with every getBuyTicketList request; they start empty and are only
     * overwritten by non-null fields of a filter broadcast.
     */
    private String city = "";
    private String kind = "";
    private String attr = "";
    private String taxType = "";
    private String price = "";
    private String rate = "";
    private String date = "";
    /**
     * Filter object from the latest ACTION_REFRESH_BUY_TICKET_LIST broadcast, kept after its
     * fields have been copied into the string filter fields.
     */
    private BuyTicket mTicket;

    // 买入卖出信息更新广播
    public static final String ACTION_REFRESH_BUY_TICKET_LIST = "com.briratro.intent.action.ACTION_REFRESH_BUY_TICKET_LIST";
    public static final String ACTION_REFRESH_BUY_TICKET_LOCALDATA = "com.briratro.intent.action.ACTION_REFRESH_BUY_TICKET_LOCALDATA";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_ticket_layout, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册刷新列表的广播接收器
        IntentFilter filter = new IntentFilter();
        // The list action re-filters and reloads, the local-data action patches a single row, and
        // the login action reloads.
        filter.addAction(ACTION_REFRESH_BUY_TICKET_LIST);
        filter.addAction(ACTION_REFRESH_BUY_TICKET_LOCALDATA);
        filter.addAction("com.briratro.action.LOGIN_SUCCESS_ACTION");
        // API 33 起以RECEIVER_NOT_EXPORTED注册，只收本应用的广播
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }

        // Asks the container to run its first refresh; loading begins when the container reports
        // STATE_REFRESHING through onChangeState.
        mContainer.clickrefresh();
    }

    @Override
    void setupViews(View contentView) {
        // The right title button gets the more icon only when SubIndexActivity.mType is 1;
        // otherwise 0 is passed as its image.
        int rightBtnSrcID = 0;
        if (SubIndexActivity.mType == 1) {
            rightBtnSrcID = R.drawable.more_btn;
        }
        setTitleContent(R.drawable.back_btn, rightBtnSrcID,
                mContext.getString(R.string.buy_ticket_info));
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);

        mRefreshViewLastUpdated = (TextView) contentView
                .findViewById(R.id.pull_to_refresh_time);
        mContainer = (MyPullToRefreshListView) contentView
                .findViewById(R.id.container);
        mListView = mContainer.getList();
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(R.color.transparent);
        mListView.setOnItemClickListener(this);
        mContainer.setOnChangeStateListener(this);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header takes list position 0, so list positions are shifted by one against
        // mBuyTicketList indices in onItemClick.
        View headerView = inflater.inflate(R.layout.ticket_header, null);
        mListView.addHeaderView(headerView);
        mAdsLayout = (AdsView) headerView.findViewById(R.id.ads_layout);
        // Asks the ad view for the "buy" ad set; mAdsLayout.dismiss() in onDestroy is its matching
        // teardown.
        mAdsLayout.getAdsList("buy");

        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                // 滚动到了底部
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // getCount includes the header and footer, so this holds once the footer row
                    // (the last child) is visible at the moment scrolling stops.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // 加载更多
                        if (!mNoMore && mFootView != null) {
                            // Load-more goes through mHandler case 11105, which drops the request
                            // while mIsRefreshing is set; the footer rides in msg.obj so its
                            // spinner and text can be switched there.
                            Message message = new Message();
                            message.what = 11105;
                            message.obj = mFootView;
                            mHandler.sendMessage(message);
                        }
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            getActivity().finish();
            break;
        case R.id.right_btn:
            showMoreDialog(mContext);
            break;
        }
    }

    /**
     * loadType: 501 初始加载, 502 下拉刷新, 503 加载更多
     */
    private void getList(final int loadType) {
        // The outer thread only checks the network; without network it posts the same finishing
        // messages the request path would send, but with no data, so the refresh indicator and
        // progress dialog still close.
        new Thread() {
            @Override
            public void run() {
                if (Common.verifyNetwork(mContext)) {
                    // Does the blocking request and updates mBuyTicket and mNoMore off the main
                    // thread; the list itself is only touched later by mHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            // 请求失败时保留上一页的分页信息；成功的一页交给mHandler填入列表
                            BuySellTicketList last = mBuyTicket;
                            // Captured together with last so that a failed or rejected request
                            // leaves the paging state exactly as it was before the call.
                            boolean noMore = mNoMore;
                            List<BuyTicket> page = null;
                            try {

                                // Initial load and pull-refresh always ask for page 1; only 503
                                // moves forward from the previous response.
                                int currentPage = 1;
                                switch (loadType) {
                                case 501:
                                case 502:
                                    currentPage = 1;
                                    break;
                                case 503:
                                    if (null != mBuyTicket
                                            && null != mBuyTicket.mPageInfo) {
                                        // Example: if the previous response had currentPage 2 and
                                        // totalPage 5, page 3 is requested and mNoMore is false;
                                        // with totalPage 3, page 3 is the last and mNoMore becomes
                                        // true.
                                        currentPage = mBuyTicket.mPageInfo.currentPage + 1;// 当前请求的是第几页
                                        // 加载更多
                                        if (currentPage >= mBuyTicket.mPageInfo.totalPage) { // 后面没数据
                                            mNoMore = true;
                                        } else {
                                            mNoMore = false;
                                        }
                                    }
                                    break;
                                }

                                // Replaces mBuyTicket before the result is checked; if no page
                                // comes out of it, the restore step after the try puts the
                                // previous value back.
                                mBuyTicket = Common
                                        .getThinkchatInfo()
                                        .getBuyTicketList(city, kind, attr,
                                                taxType, price, rate, date,
                                                currentPage);
                                if (null != mBuyTicket) {
                                    if (null != mBuyTicket.mState
                                            && mBuyTicket.mState.code == 0) {
                                        if (null != mBuyTicket.mPageInfo) {
                                            // Decided again from the fresh response, so the
                                            // server's totalPage overrides the guess made in case
                                            // 503.
                                            if (currentPage >= mBuyTicket.mPageInfo.totalPage) {
                                                mNoMore = true;
                                            } else {
                                                mNoMore = false;
                                            }
                                        } else {
                                            // A successful response with no page info is treated
                                            // as a single, final page.
                                            mNoMore = true;
                                        }
                                        // A missing item list becomes an empty list, so a
                                        // successful response always yields a non-null page and is
                                        // never mistaken for a failure by the restore check.
                                        page = null != mBuyTicket.mBuyTicketList ? mBuyTicket.mBuyTicketList
                                                : new ArrayList<BuyTicket>();
                                    } else {
                                        // A non-zero state code produces a toast with the server's
                                        // error text, or load_error when that text is null or
                                        // empty; page stays null.
                                        Message msg = new Message();
                                        msg.what = 11818;
                                        if (null != mBuyTicket.mState
                                                && null != mBuyTicket.mState.errorMsg
                                                && !mBuyTicket.mState.errorMsg
                                                        .equals("")) {
                                            msg.obj = mBuyTicket.mState.errorMsg;
                                        } else {
                                            msg.obj = mContext
                                                    .getString(R.string.load_error);
                                        }
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    // A null response posts 11818 with no text, which the handler
                                    // turns into the load_error toast.
                                    mHandler.sendEmptyMessage(11818);
                                }
                            } catch (ThinkchatException e) {
                                e.printStackTrace();
                                // Any ThinkchatException is reported as a timeout; page stays
                                // null, so the paging state is rolled back below.
                                Message msg = new Message();
                                msg.what = 11307;
                                msg.obj = mContext.getString(R.string.timeout);
                                mHandler.sendMessage(msg);
                            }
                            // page is null only on failure, and then the previous response and
                            // mNoMore are restored so the next load-more retries the same page.
                            if (null == page) {
                                mBuyTicket = last;
                                mNoMore = noMore;
                            }
                            // The finishing message is posted on failure as well; a null obj tells
                            // the handler to keep the current list and only close the loading UI.
                            switch (loadType) {
                            case 501:
                                mHandler.sendMessage(mHandler.obtainMessage(11113, page));
                                break;
                            // 503 intentionally falls through into 502: after 11106 appends the
                            // page, 11118 is posted with null so mIsRefreshing is cleared and the
                            // container is completed without clearing the list.
                            case 503:
                                mHandler.sendMessage(mHandler.obtainMessage(11106, page));
                            case 502:
                                // Only a pull-refresh (502) passes the page to 11118 to replace
                                // the list; for 503 the page was already delivered through 11106.
                                mHandler.sendMessage(mHandler.obtainMessage(11118, loadType == 502 ? page : null));
                                break;
                            }
                        }
                    }.start();
                } else {
                    // Same routing as the request path, including the 503-to-502 fall-through, so
                    // mIsRefreshing is still released when there is no network.
                    switch (loadType) {
                    case 501:
                        mHandler.sendEmptyMessage(11113);
                        break;
                    case 503:
                        mHandler.sendEmptyMessage(11106);
                    case 502:
                        mHandler.sendEmptyMessage(11118);
                        break;
                    }
                    // Posted after the finishing message, so the network-error toast comes after
                    // the loading UI has been closed.
                    mHandler.sendEmptyMessage(11306);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread after each change to mBuyTicketList; updates the existing adapter
     * and footer in place or builds them on first use.
     */
    protected void updateListView() {
        // After the first build, only a notify and a footer-text update are needed, because the
        // adapter holds mBuyTicketList itself.
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
            if (mNoMore) {
                ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                        .setText(mContext.getString(R.string.no_more_data));
            } else {
                ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                        .setText(mContext.getString(R.string.add_more));
            }
        } else if (null != mBuyTicket) {
            // The list is made visible only when there is at least one item; an empty first result
            // leaves its visibility as it was.
            if (null != mBuyTicketList && mBuyTicketList.size() != 0) {
                mListView.setVisibility(View.VISIBLE);
            }
            // Built only after a successful response has set mBuyTicket; if every load so far has
            // failed, nothing is built and the next successful load creates the adapter.
            mAdapter = new BuyTicketAdapter(mContext, mBuyTicketList);
            /**
             * 添加加载更多的footerview
             */
            if (mListView.getFooterViewsCount() == 0) {
                // The footer starts with its spinner hidden; handler case 11105 shows it while a
                // page loads and 11106 hides it again.
                mFootView = (LinearLayout) LayoutInflater.from(mContext)
                        .inflate(R.layout.hometab_listview_footer, null);
                ((ProgressBar) mFootView
                        .findViewById(R.id.hometab_addmore_progressbar))
                        .setVisibility(View.GONE);
                mListView.addFooterView(mFootView);
                if (mNoMore) {
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                            .setText(mContext.getString(R.string.no_more_data));
                } else {
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                            .setText(mContext.getString(R.string.add_more));
                }
            } else {
                if (mNoMore) {
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                            .setText(mContext.getString(R.string.no_more_data));
                } else {
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                            .setText(mContext.getString(R.string.add_more));
                }
            }
            // Setting the adapter after addFooterView keeps the footer in the list.
            mListView.setAdapter(mAdapter);
        }
    }

    private void showMoreDialog(final Context context) {
        // Bottom-sheet dialog built from a list of menu labels, placed and sized through its
        // window attributes below.
        final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.friend_list_dialog, null);
        layout.setMinimumWidth(10000);
        ListView listView = (ListView) layout.findViewById(R.id.lv_weibo);
        listView.setCacheColorHint(Color.TRANSPARENT);
        String[] levelArray = mContext.getResources().getStringArray(
                R.array.buy_ticket_more_array);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 设置Item点击以后dialog消失
                dlg.dismiss();
                // 3至5项要看登录用户的类型，没有登录时同列表点击一样发退出登录广播
                if (position >= 3 && Common.getLoginResult(mContext) == null) {
                    // For positions 3 to 5, a missing login sends the logout broadcast and opens
                    // nothing, so the later cases can read userType without a null check.
                    mContext.sendBroadcast(new Intent(
                            "com.briratro.intent.action.ACTION_LOGIN_OUT"));
                    return;
                }
                // Positions follow the order of R.array.buy_ticket_more_array: 0 filter, 1 publish
                // buy, 2 publish sell, 3 org price, 4 switch note, 5 buyback.
                switch (position) {
                case 0:
                    Intent filterIntent = new Intent(mContext,
                            BuyTicketFilterActivity.class);
                    filterIntent.putExtra("type",
                            BuyTicketFragment.BUY_TICKET_FILTER_QUESET);
                    filterIntent.putExtra("title", "买票信息筛选");
                    startActivity(filterIntent);
                    break;
                case 1:
                    Intent pubBuyTicketIntent = new Intent(mContext,
                            PublishBuySellTicketActivity.class);
                    pubBuyTicketIntent.putExtra("ticketType", PublishBuySellTicketActivity.BUY_TICKET);
                    startActivity(pubBuyTicketIntent);
                    break;
                case 2:
                    Intent pubSellTicketIntent = new Intent(mContext,
                            PublishBuySellTicketActivity.class);
                    pubSellTicketIntent.putExtra("ticketType", PublishBuySellTicketActivity.SELL_TICKET);
                    startActivity(pubSellTicketIntent);
                    break;
                case 3:
                    // Users of type 2 get a toast instead of the org-price screen; every other
                    // type is let through.
                    if (Common.getLoginResult(mContext).userType == 2) {
                        Toast.makeText(mContext, R.string.publish_org_tip,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent pubOrgIntent = new Intent(mContext,
                                PublishOrgPriceActivity.class);
                        startActivity(pubOrgIntent);
                    }

                    break;
                case 4:
                    // Only user type 0 may publish a switch note; every other type gets a toast.
                    if (Common.getLoginResult(mContext).userType == 0) {
                        Intent switchIntent = new Intent(mContext,
                                PublishSwitchBuybackActivity.class);
                        switchIntent.putExtra("ticketType", PublishSwitchBuybackActivity.SWITCH_NOTE);
                        startActivity(switchIntent);
                    } else {
                        Toast.makeText(mContext,
                                R.string.publish_switch_tip,
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 5:
                    // Buyback has the same rule as case 4: only type 0 opens the screen.
                    if (Common.getLoginResult(mContext).userType == 0) {
                        Intent buyIntent = new Intent(mContext,
                                PublishSwitchBuybackActivity.class);
                        buyIntent.putExtra("ticketType", PublishSwitchBuybackActivity.BUY_BACK);
                        startActivity(buyIntent);
                    } else {
                        Toast.makeText(mContext,
                                R.string.publish_buyback_tip,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

            }
        });
        LevelAdapter adapter = new LevelAdapter(mContext, levelArray);
        listView.setAdapter(adapter);
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
        cancelBtn.setText(mContext.getString(R.string.cancel));
        // 设置cancelbtn的点击事件，listener是onclick事件
        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        // 自定义的dialog所在window
        Window w = dlg.getWindow();
        // 拿到自定义dialog所在window的布局参数对象
        WindowManager.LayoutParams lp = w.getAttributes();
        // y轴偏移量，表示dialog距离底部的距离。-1000表示底部上方1000px
        lp.x = 0;
        lp.y = -1000;
        // 设置dialog所在window的重力方向
        lp.gravity = Gravity.BOTTOM;
        // 修改了window的布局参数
        dlg.onWindowAttributesChanged(lp);
        // 点击listdialog之外的地方dialog会消失
        dlg.setCanceledOnTouchOutside(true);
        // 点击back键，dialog会消失
        dlg.setCancelable(true);
        // 要显示的view
        dlg.setContentView(layout);
        // 显示dialog
        dlg.show();
    }

    /**
     * Registered in onActivityCreated and unregistered in onDestroy; it runs on the main thread,
     * so it can change the list directly.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only non-null filter fields replace the stored ones, so a filter that leaves a field
            // null keeps its previous value; a null filter extra just reloads with the current
            // filters.
            if (action.equals(ACTION_REFRESH_BUY_TICKET_LIST)) {
                mTicket = (BuyTicket) intent
                        .getSerializableExtra("filter");
                if (mTicket != null) {
                    if (mTicket.city != null) {
                        city = mTicket.city;

                    }
                    if (mTicket.kind != null) {
                        kind = mTicket.kind;

                    }
                    if (mTicket.attr != null) {
                        attr = mTicket.attr;

                    }
                    if (mTicket.taxType != null) {
                        taxType = mTicket.taxType;

                    }
                    if (mTicket.price != null) {
                        price = mTicket.price;

                    }
                    if (mTicket.rate != null) {
                        rate = mTicket.rate;

                    }
                    if (mTicket.days != null) {
                        date = mTicket.days;
                    }
                }
                // 刷新列表
                mContainer.clickrefresh();
            } else if (action.equals("com.briratro.action.LOGIN_SUCCESS_ACTION")) {
                mContainer.clickrefresh();
            } else if (action.equals(ACTION_REFRESH_BUY_TICKET_LOCALDATA)) {
                // Patches the first row with the same id, copying only collect and _status, and
                // refreshes just the view without a network request; if no row matches, nothing
                // changes.
                BuyTicket ticket = (BuyTicket) intent
                        .getSerializableExtra("data");
                for (int i = 0; i < mBuyTicketList.size(); i++) {
                    if (mBuyTicketList.get(i).id.equals(ticket.id)) {
                        mBuyTicketList.get(i).collect = ticket.collect;
                        mBuyTicketList.get(i)._status = ticket._status;
                        updateListView();
                        break;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mReceiver) {
            // mReceiver is a field initialised at construction, so this unregister always runs and
            // pairs with the register in onActivityCreated.
            mContext.unregisterReceiver(mReceiver);
        }
        if (mAdsLayout != null) {
            mAdsLayout.dismiss();
        }
    }

    /**
     * Runs all UI work for results posted from getList's worker threads and for refresh and
     * load-more requests from the UI callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            // The request reached the server but was rejected or returned null; it shows the given
            // text, or load_error when none was given.
            case 11818:
                String error_Detail = (String) msg.obj;
                hideProgressDialog();
                if (null == error_Detail || error_Detail.equals("")) {
                    Toast.makeText(mContext,
                            R.string.load_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, error_Detail,
                            Toast.LENGTH_LONG).show();
                }
                break;
            // No network: getList has already posted its finishing message, so this only closes
            // the dialog and shows the toast.
            case 11306:
                hideProgressDialog();
                Toast.makeText(mContext, R.string.network_error,
                        Toast.LENGTH_LONG).show();
                break;
            // The timeout text is also the fallback when msg.obj is null or empty.
            case 11307:
                hideProgressDialog();
                String error = (String) msg.obj;
                if (null == error || error.equals("")) {
                    error = mContext.getString(R.string.timeout);
                }
                Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                break;
            // Shows a progress dialog with the text in msg.obj; cases 11818, 11306, 11307 and
            // 11113 hide it.
            case 11112:
                String str = (String) msg.obj;
                showProgressDialog(str);
                break;
            // Ends both pull-refresh and load-more; mIsRefreshing is cleared here whether or not
            // data came with the message.
            case 11118:
                mIsRefreshing = false;
                mContainer.onRefreshComplete();
                // Only a successful pull-refresh carries a page, and that page replaces the whole
                // list; null keeps what is shown.
                if (null != msg.obj) {
                    mBuyTicketList.clear();
                    mBuyTicketList.addAll((List<BuyTicket>) msg.obj);
                }
                updateListView();
                break;
            // Result of an initial (501) load, handled like a refresh but closing the progress
            // dialog instead of the container.
            case 11113:
                hideProgressDialog();
                if (null != msg.obj) {
                    mBuyTicketList.clear();
                    mBuyTicketList.addAll((List<BuyTicket>) msg.obj);
                }
                updateListView();
                break;
            // Posted from onChangeState when the container starts refreshing; if a load is already
            // running, the container's new refresh is closed at once instead of starting a second
            // one.
            case 11117:
                if (mIsRefreshing) {
                    mContainer.onRefreshComplete();
                } else {
                    mIsRefreshing = true;
                    getList(502);
                }
                break;
            case 11105:
                // 加载中(以11118结束)不再发起新的加载
                if (mIsRefreshing) {
                    break;
                }
                // Released by the 11118 that getList always posts after a 503, including on
                // failure.
                mIsRefreshing = true;
                LinearLayout footview = (LinearLayout) msg.obj;
                ProgressBar pb = (ProgressBar) footview
                        .findViewById(R.id.hometab_addmore_progressbar);
                pb.setVisibility(View.VISIBLE);
                TextView tv = (TextView) footview
                        .findViewById(R.id.hometab_footer_text);
                tv.setText(mContext.getString(R.string.add_more_loading));
                getList(503);
                break;
            // Appends the next page to the end of the list; the spinner is hidden and the footer
            // text is then reset from mNoMore, which getList has already updated.
            case 11106:
                if (null != msg.obj) {
                    // On failure obj is null and nothing is appended; mNoMore was rolled back, so
                    // the footer offers loading more again.
                    mBuyTicketList.addAll((List<BuyTicket>) msg.obj);
                }
                if (mFootView != null) {
                    ProgressBar addMorePb = (ProgressBar) mFootView
                            .findViewById(R.id.hometab_addmore_progressbar);
                    addMorePb.setVisibility(View.GONE);
                    TextView moreView = (TextView) mFootView
                            .findViewById(R.id.hometab_footer_text);
                    moreView.setText(R.string.add_more);
                }
                // Overrides the add_more text set just above when the last page has been reached.
                if (mNoMore) {
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                            .setText(mContext.getString(R.string.no_more_data));
                } else {
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text))
                            .setText(mContext.getString(R.string.add_more));
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Position 0 is the ad header, so it opens nothing; item n of mBuyTicketList sits at list
        // position n + 1.
        if (position >= 1) {
            User user = Common.getLoginResult(mContext);
            if (user == null) {
                mContext.sendBroadcast(new Intent(
                        "com.briratro.intent.action.ACTION_LOGIN_OUT"));
            } else {
                // Excludes the footer row, whose position equals the list size plus one.
                if ((position - 1) < mBuyTicketList.size()) {
                    Intent buyTicketIntent = new Intent(mContext,
                            SellTicketDetailActivity.class);
                    buyTicketIntent.putExtra("mBuyTicket",
                            mBuyTicketList.get(position - 1));
                    buyTicketIntent.putExtra("ticketType", SellTicketDetailActivity.BUY_TICKET_DETAIL);
                    startActivity(buyTicketIntent);
                }
            }
        }
    }

    @Override
    public void onChangeState(MyPullToRefreshListView container, int state) {
        // The refresh-time label is updated on every state change, not only when a refresh starts.
        mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
        switch (state) {
        // Only the refreshing state starts work; it goes through mHandler case 11117 so the
        // mIsRefreshing check runs on the main thread.
        case MyPullToRefreshListView.STATE_REFRESHING:
            mHandler.sendEmptyMessage(11117);
            break;
        }
    }
}
