/*
 * Lets the user search chat groups by ID or name and page through the results. A search from the
 * button or the keyboard's search action shows a progress dialog and calls findGroup with type
 * 501. Load more starts when the user scrolls to the footer or taps it, and calls findGroup with
 * type 503 for the next page. The SDK listener stores the page info, updates mNoMore and posts the
 * list to mHandler. mHandler then replaces the list for a first search (11113) or appends it
 * (11106), and refreshes the footer text. mIsLoading and mNoMore together stop a load more from
 * starting while another is running or after the last page.
 */
package com.briratro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.adapter.GroupAdapter;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群组页面
 *
 */
public class SearchGroupActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener{
    private EditText mNameContent;
    private ListView mListView;
    private ImageView mSearchBtn;
    /**
     * Keyword of the last search that was started. Load more reuses it, so editing the box without
     * searching again does not change which results are paged.
     */
    private String mKeyword = "";
    private GroupAdapter mAdapter; 
    private LinearLayout mFootView;
    /**
     * True from the start of findGroup until its listener reports completion or an error; scroll
     * and footer triggers ignore load more while it is set.
     */
    private boolean mIsLoading = false;
    /**
     * Set when the last page received is the final one; it switches the footer to the no-more text
     * and blocks load more.
     */
    private boolean mNoMore;
    /**
     * Page info from the most recent successful response. It is null until the first one, and then
     * a load more request falls back to page 1.
     */
    private TCPageInfo mPageInfo;
    /**
     * Groups shown, in list order. No header view is added, so ListView positions equal indices
     * here and the position equal to size() is the footer.
     */
    private List<TCGroup> mGroupList = new ArrayList<TCGroup>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.find_user_layout);
        initComponent();
    }
    
    private void initComponent() {
        setTitleContent(R.drawable.back_btn, R.drawable.title_add_btn, mContext.getString(R.string.search_group));
        mLeftBtn.setOnClickListener(this);
        mNameContent = (EditText) super.findViewById(R.id.name);
        mNameContent.setHint(R.string.groupid_or_groupname);
        mNameContent.setOnEditorActionListener(mEditActionListener);
        mSearchBtn = (ImageView)super.findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
        mListView = (ListView) super.findViewById(R.id.search_list);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setOnItemClickListener(this);
        mListView.setFooterDividersEnabled(false);
        mListView.setHeaderDividersEnabled(false);
        mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {  
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
                        // 滚动到底部时加载更多
                        if (view.getLastVisiblePosition() == view.getCount() - 1  
                            &&!mNoMore && !mIsLoading) {  
                            // getCount includes the footer, so this branch runs only when the
                            // footer itself is visible: with 20 groups the count is 21 and
                            // position 20 is the footer. The footer travels in obj so the handler
                            // can show its spinner.
                            Message msg = new Message();
                            msg.what = 11105;
                            msg.obj = mFootView;
                            mHandler.sendMessage(msg);
                        }
                        break;  
                    default:
                        break;  
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }
    
    private TextView.OnEditorActionListener mEditActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action starts a search, and returning true consumes it. With an
            // empty keyword the toast is shown and false is returned, so the action gets default
            // handling.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) && mNameContent.getVisibility() == View.VISIBLE) {
                hideSoftKeyboard();
                mKeyword = mNameContent.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyword)) {
                    String prompt = mContext.getString(R.string.please_input) + mContext.getString(R.string.groupid_or_groupname);
                    showToast(prompt);
                } else {
                    // The 11112 message is queued for the handler, while findGroup runs at once,
                    // so the request starts before the progress dialog appears.
                    Message msg = new Message();
                    msg.obj = mContext.getString(R.string.add_more_loading);
                    msg.what = 11112;
                    mHandler.sendMessage(msg);
                    findGroup(501, mKeyword);
                    return true;
                }
            }
            return false;
        }
    }; 

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn: {
                hideSoftKeyboard();
                // Same path as the keyboard search action: trim the text, toast on empty,
                // otherwise show the dialog and search for the first page.
                mKeyword = mNameContent.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyword)) {
                    String prompt = mContext.getString(R.string.please_input) + mContext.getString(R.string.groupid_or_groupname);
                    showToast(prompt);
                } else {
                    Message msg = new Message();
                    msg.obj = mContext.getString(R.string.add_more_loading);
                    msg.what = 11112;
                    mHandler.sendMessage(msg);
                    findGroup(501, mKeyword);
                }
                break;
            }
            case R.id.left_btn: {
                hideSoftKeyboard();
                finish();
                break;
            }
            // The title bar's right button opens group creation.
            case R.id.right_btn:
                startActivity(new Intent(mContext, CreateGroupActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Uses the window token of the focused view; if nothing has focus, the keyboard is left as it
     * is.
     */
    public void hideSoftKeyboard() {
        hideSoftKeyboard(getCurrentFocus());
    }
    
    public void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
    
    /**
     * Called after a first search. It rebuilds the adapter over mGroupList and refreshes the
     * footer. nextPage past totalPage means the last page is shown: page 3 of 3 gives 4 > 3, so
     * mNoMore is true; page 2 of 3 gives 3, so it is false. Without page info, the flag set
     * earlier stands.
     */
    private void updateListView() {
        mListView.setVisibility(View.VISIBLE);
        if (mPageInfo != null) {
            int nextPage = mPageInfo.currentPage + 1;
            if (nextPage > mPageInfo.totalPage) {
                mNoMore = true;
            } else {
                mNoMore = false;
            }
        }
        mAdapter = new GroupAdapter(mContext, mGroupList);
        // The footer is inflated and added once, on the first result; later searches only change
        // its text. It is added before setAdapter runs, the order older Android versions require
        // for footer views.
        if (mListView.getFooterViewsCount() == 0) {
            mFootView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hometab_listview_footer, null);
            ((ProgressBar)mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
            mListView.addFooterView(mFootView);
            if(mNoMore) {
                ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
            } else {
                ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
            }
        } else {
            if(mNoMore) {
                ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
            } else {
                ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
            }
        }
        mListView.setAdapter(mAdapter);
    }

    /**
     * Runs on the thread that created it, the UI thread here, so SDK callbacks hand over results
     * by message and do not touch views themselves. 11112 shows the dialog, 11113 replaces the
     * list, 11105 starts load more, 11106 appends a page, and 11306, 11307 and 11818 report errors
     * as toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112: {
                    String message = (String)msg.obj;
                    showProgressDialog(message);
                    break;
                }
                case 11113: {
                    baseHideProgressDialog();
                    List<TCGroup> groupList = ( List<TCGroup>)msg.obj;
                    // A null list, as sent when a first search fails, keeps the old results but
                    // still redraws the list and footer after the dialog closes.
                    if (groupList != null) {
                        if (mGroupList != null) {
                            mGroupList.clear();
                        }
                        mGroupList.addAll(groupList);
                    }
                    updateListView();
                    break;
                }
                case 11105: {
                    LinearLayout footlayout = (LinearLayout)msg.obj;
                    // Shows the footer spinner and loading text, then requests the page after the
                    // current one in mPageInfo, using the saved keyword.
                    ProgressBar progressbar =(ProgressBar)footlayout.findViewById(R.id.hometab_addmore_progressbar);
                    progressbar.setVisibility(View.VISIBLE);
                    TextView textmore = (TextView)footlayout.findViewById(R.id.hometab_footer_text);
                    textmore.setText(mContext.getString(R.string.add_more_loading));
                    findGroup(503, mKeyword);
                    break;
                }
                case 11106: {
                    // Hides the spinner. The text is then set again from mNoMore, which the
                    // listener updated before posting this message.
                    if (mFootView != null) {
                        ((ProgressBar)mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
                        ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
                    }
                    if (mNoMore) {
                        ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.no_more_data));
                    } else {
                        ((TextView)mFootView.findViewById(R.id.hometab_footer_text)).setText(mContext.getString(R.string.add_more));
                    }
                    List<TCGroup> moreList = (List<TCGroup>) msg.obj;
                    if (moreList != null) {
                        // Unlike a first search, the adapter is only notified here and not
                        // replaced, so the new rows join the existing ones.
                        mGroupList.addAll(moreList);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 11306:
                    hideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case 11307: {
                    hideProgressDialog();
                    String error = (String) msg.obj;
                    // A missing or empty message falls back to the timeout text.
                    if (error == null || error.equals("")) {
                        error = mContext.getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
                    break;
                }
                case 11818: {
                    hideProgressDialog();
                    String error_Detail = (String) msg.obj;
                    // Shows the error detail when there is one, otherwise a generic load-error
                    // text.
                    if (error_Detail == null || error_Detail.equals("")) {
                        Toast.makeText(mContext,mContext.getString(R.string.load_error), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * loadType: 501 首次搜索, 502 刷新, 503 加载更多
     */
    private void findGroup(final int loadType, String keyword) {
        // Set before the request so scroll and footer triggers ignore further loads until a
        // listener callback clears it.
        mIsLoading = true;
        int page = 1;
        switch(loadType) {
        case 501:
        case 502:
            page = 1;
            break;
        case 503:
            if (mPageInfo != null) {
                // Load more asks for the page after the last one received, for example currentPage
                // 2 gives page 3. mNoMore is set before the request so the footer cannot start a
                // second load for the same last page; a failed load clears it again.
                page = mPageInfo.currentPage + 1;
                if (page >= mPageInfo.totalPage) {
                    mNoMore = true;
                } else {
                    mNoMore = false;
                }
            }
            break;
        default:
            break;
        }
        // Copied into a final local so the anonymous listener can compare it with the returned
        // totalPage.
        final int requestedPage = page;
        TCChatManager.getInstance().searchGroup(keyword, page, new TCGroupListListener() {
            @Override
            public void onProgress(int percent) {}
            @Override
            public void onError(TCError error) {
                // The loading flag is cleared first so the user can try again. For a first search,
                // an empty 11113 closes the dialog and redraws the current list.
                mIsLoading = false;
                switch(loadType) {
                case 501:
                    mHandler.sendEmptyMessage(11113);
                    break;
                case 503:
                    mNoMore = false;
                    mHandler.sendEmptyMessage(11106);
                case 502:
                    mHandler.sendEmptyMessage(11118);
                    break;
                default:
                    break;
                }
                // The SDK's error text goes to mBaseHandler as 11818, not to mHandler.
                Message msg = new Message();
                msg.what = 11818;
                msg.obj = error.errorMessage;
                mBaseHandler.sendMessage(msg);
            }
            @Override
            public void doComplete(List list) {}
            
            @Override
            public void doComplete(List list, TCPageInfo pageInfo) {
                mIsLoading = false;
                mPageInfo = pageInfo;
                // Requesting the last page or beyond ends paging: page 3 with totalPage 3 sets
                // mNoMore. Missing page info also sets it, so no further load is tried.
                if(null == mPageInfo || requestedPage >= mPageInfo.totalPage) {
                    mNoMore = true;
                } else {
                    mNoMore = false;
                }
                Message msg = new Message();
                msg.obj = list;
                // The load type picks the message: a first search replaces the list and a load
                // more appends to it.
                switch(loadType) {
                case 501:
                    msg.what = 11113;
                    break;
                case 503:
                    msg.what = 11106;
                    break;
                case 502:
                    msg.what = 11118;
                    break;
                default:
                    break;
                }
                mHandler.sendMessage(msg);
            }
            
            @Override
            public void doComplete() {}
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows map straight to mGroupList, and the detail screen gets the group ID under the
        // groupid extra. The position just past the last group is the footer, which starts load
        // more under the same conditions as scrolling.
        if (position < mGroupList.size()) {
            Intent intent = new Intent(mContext, GroupDetailActivity.class);
            intent.putExtra("groupid", mGroupList.get(position).getGroupID());
            mContext.startActivity(intent);
        } else if (position == mGroupList.size() && !mNoMore && !mIsLoading) {
            if (mFootView != null) {
                Message msg = new Message();
                msg.what = 11105;
                msg.obj = mFootView;
                mHandler.sendMessage(msg);
            }
        }
    }
}
