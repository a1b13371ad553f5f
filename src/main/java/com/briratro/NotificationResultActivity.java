/*
 * Looks up one ticket number passed in the starting intent, shows the result, and lets the user
 * add that ticket to their follow list either by paying or by sharing. onCreate reads the number,
 * builds the views, shows a progress dialog and calls getTicketInfo. That method and followTicket
 * work on background threads and post message codes to mHandler, which runs on the main thread,
 * hides the progress dialog, and either calls update to fill the views or shows a toast. A
 * successful share leads to followTicket(false), either through mSnsPostListener for QZONE or
 * through the SHARE_SUCCESS broadcast, which is registered in setupViews and unregistered in
 * onDestroy.
 */
package com.briratro;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briratro.entity.AppState;
import com.briratro.entity.TicketNumEntity;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class NotificationResultActivity extends BaseActivity {
    TextView ticketNum;
    TextView ticketDate;
    TextView mTicketNumTextView;
    TextView mTicketContentTextView;
    TextView mDangshirenTextView;
    TextView mFayuanTextView;
    TextView mBanmianTextView;
    TextView mKandengDate;
    TextView mShangchuanDate;
    TextView mResultTip;
    LinearLayout mResultLayout;

    /**
     * Ticket number from the "number" extra; it is shown as given and sent unchanged to both
     * server calls.
     */
    String mTicketNumber;
    /**
     * Written on the background thread in getTicketInfo and read on the main thread only after
     * MSG_GETINFO_SUCCESS; until then it is null, which is why update and onClick check it.
     */
    TicketNumEntity mTicketNum;

    /**
     * These codes share one message space with the literal codes 11306, 11307 and 11818 handled in
     * mHandler, so they must stay distinct from them.
     */
    final int MSG_FOLLOW_SUCCESS = 11;
    final int MSG_GETINFO_SUCCESS = 12;
    
    /**
     * Holds the pay-type dialog while it is shown; both of its buttons dismiss it and set this
     * back to null.
     */
    private Dialog mPayTypeDialog;//支付方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationresult_layout);
        mTicketNumber = getIntent().getStringExtra("number");
        setupViews();
        // getTicketInfo posts a code on every branch, and each of those codes hides this dialog,
        // so it never stays up.
        showProgressDialog("加载中...");
        getTicketInfo();
    }

    private void setupViews() {
        setTitleContent(R.drawable.back_btn, 0, getString(R.string.notification_result));
        mLeftBtn.setOnClickListener(this);

        findViewById(R.id.add).setOnClickListener(this);

        mTicketNumTextView = (TextView) findViewById(R.id.ticketnum);
        mTicketNumTextView.setText(mTicketNumber);
        ticketNum = (TextView) findViewById(R.id.ticket_num);
        ticketDate = (TextView) findViewById(R.id.date);
        mResultTip = (TextView) findViewById(R.id.result_tip);
        mTicketContentTextView = (TextView) findViewById(R.id.content);
        mDangshirenTextView = (TextView) findViewById(R.id.dangshiren);
        mFayuanTextView = (TextView) findViewById(R.id.fayuan);
        mBanmianTextView = (TextView) findViewById(R.id.banmian);
        mKandengDate = (TextView) findViewById(R.id.kandengdate);
        mShangchuanDate = (TextView) findViewById(R.id.shangchuandate);
        mResultLayout = (LinearLayout) findViewById(R.id.result_layout);
        mResultLayout.setOnClickListener(this);
        
        /** 注册广播 **/
        IntentFilter filter=new IntentFilter();
        // This action string must match the one checked in mReceiver.onReceive; change both
        // together.
        filter.addAction("com.briratro.intent.action.SHARE_SUCCESS");
        // Paired with unregisterReceiver in onDestroy, so the receiver is removed when the
        // activity is destroyed.
        registerReceiver(mReceiver, filter);
    }
    
    /**
     * 分享成功以后观察的广播
     */
    BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A share counts in place of payment, so the follow request here is sent with
            // isNeedPay false.
            if(intent.getAction().equals("com.briratro.intent.action.SHARE_SUCCESS")){
                followTicket(false);
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * With no network it posts 11306, which the handler turns into a network_error toast.
     * Otherwise a thread fetches the ticket: a non-null result posts MSG_GETINFO_SUCCESS, a null
     * result posts 11818 with operate_failed, and a ThinkchatException posts 11307 with the
     * timeout text.
     */
    private void getTicketInfo() {
        if (Common.verifyNetwork(mContext)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The field is set before the message is sent, so update sees the new
                        // value when the handler calls it.
                        mTicketNum = Common.getThinkchatInfo().getTicketInfo(mTicketNumber);
                        if (mTicketNum != null) {
                            mHandler.sendEmptyMessage(MSG_GETINFO_SUCCESS);
                        } else {
                            Message message = new Message();
                            message.what = 11818;
                            message.obj = mContext.getString(R.string.operate_failed);
                            mHandler.sendMessage(message);
                        }
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = mContext.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }

    /**
     * isNeedPay is passed straight to the server call. The progress dialog is shown first, and
     * every branch below posts a code that hides it. The call counts as a success only when the
     * state is non-null and its code is 0.
     */
    private void followTicket(final boolean isNeedPay) {
        showProgressDialog("正在添加...");
        if (Common.verifyNetwork(mContext)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        AppState state = Common.getThinkchatInfo().followTicket(mTicketNumber,isNeedPay);
                        if (state != null && state.code == 0) {
                            Message message = new Message();
                            message.what = MSG_FOLLOW_SUCCESS;
                            // The server's errorMsg also serves as the success text; the handler
                            // falls back to a default text when it is empty.
                            message.obj = state.errorMsg;
                            mHandler.sendMessage(message);
                            // The stored balance drops by one only when payment was requested and
                            // the server text equals this exact success string. For example, money
                            // "5" is saved as "4". The success message is sent before this step,
                            // so the toast can appear before the balance is saved.
                            if (isNeedPay && "提交成功".equals(state.errorMsg)) {
                            	User user = Common.getLoginResult(mContext);
                            	user.money = String.valueOf(Integer.valueOf(user.money)-1);
                            	Common.saveLoginResult(mContext, user);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 11818;
                            // For failures, the server's text is preferred and operate_failed is
                            // the fallback; handler code 11818 shows it.
                            if (state != null && state.errorMsg != null
                                    && !state.errorMsg.equals("")) {
                                message.obj = state.errorMsg;
                            } else {
                                message.obj = mContext.getString(R.string.operate_failed);
                            }
                            mHandler.sendMessage(message);
                        }
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = mContext.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }

    /**
     * Runs on the main thread after MSG_GETINFO_SUCCESS. When the state code is 0, it fills the
     * views, and each optional field is set to GONE when empty so that no bare label shows. For
     * any other code, it hides the whole result block and shows a not-found tip.
     */
    private void update() {
        if (mTicketNum != null) {
            if (mTicketNum.mState.code == 0) {
                ticketNum.setText(mTicketNum.tno);
                ticketDate.setText(mTicketNum.date);
                mResultTip.setText("检测到此票已被公示催告，请注意申报权利");
                // The four leading spaces indent the first line of the content text.
                mTicketContentTextView.setText("    " + mTicketNum.content);
                if (!TextUtils.isEmpty(mTicketNum.sname)) {
                    mDangshirenTextView.setText("当事人：" + mTicketNum.sname);
                } else {
                    mDangshirenTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mTicketNum.fayuan)) {
                    mFayuanTextView.setText(mTicketNum.fayuan);
                } else {
                    mFayuanTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mTicketNum.banmian)) {
                    mBanmianTextView.setText("刊登版面：" + mTicketNum.banmian);
                } else {
                    mBanmianTextView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mTicketNum.qdate)) {
                    mKandengDate.setText("刊登日期：" + mTicketNum.qdate);
                } else {
                    mKandengDate.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mTicketNum.gdate)) {
                    mShangchuanDate.setText("上传日期：" + mTicketNum.gdate);
                } else {
                    mShangchuanDate.setVisibility(View.GONE);
                }
            } else {
                // Hiding the layout also removes its click path to the detail page.
                mResultLayout.setVisibility(View.GONE);
                mResultTip.setText("没有找到查询结果");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The add button asks how to pay through a dialog instead of following right away.
            case R.id.add:
                createDialog(mContext);
                break;
            case R.id.result_layout:
                // This opens the detail page only after the lookup returned a non-empty url; a tap
                // before the data arrives does nothing.
                if (mTicketNum != null && !TextUtils.isEmpty(mTicketNum.url)) {
                    Intent intent = new Intent(mContext, BrowserLinkActivity.class);
                    intent.putExtra("url", mTicketNum.url);
                    intent.putExtra("title", "公示催告详细");
                    startActivity(intent);
                }
                break;
            case R.id.left_btn:
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * 分享结果回调
     */
    private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {  
        
        @Override
        public void onStart() {  
            
        }  

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {  
            // Results from WEIXIN_CIRCLE and results with code 40000 are ignored entirely. Code
            // 200 from QZONE shows a toast and follows for free; code 200 from SINA or RENREN does
            // nothing here. Every other code shows a failure toast.
            if (platform!= SHARE_MEDIA.WEIXIN_CIRCLE && eCode != 40000) {
                if(eCode == 200) {
                	if (platform == SHARE_MEDIA.QZONE) {
                		Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
                		followTicket(false);
                	} else if (platform == SHARE_MEDIA.SINA) {
                	} else if (platform == SHARE_MEDIA.RENREN) {
                	}
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "," + mContext.getString(R.string.share_oauth_error);
                    }
                    // Examples: code -101 gives share_failed + "[-101] ," + share_oauth_error;
                    // code 500 gives share_failed + "[500] " with nothing after it.
                    eMsg = mContext.getString(R.string.share_failed) + "[" + eCode + "] " + eMsg;
                	
                	showToast(eMsg);
                }
            }
        }  
    };

    /**
     * Type 1 starts a share with mSnsPostListener, and the follow then happens through that
     * listener or the broadcast. Any other value follows at once with payment.
     */
    private void add(int type) {
    	if (type == 1) {
    		shareContent(mSnsPostListener, "承兑之星", "http://www.sharelink.example", "下载“承兑之星”app，瞬间认证30万票据中介。");
    	} else {
    		followTicket(true);
    	}
    }
    
    /*** 支付方式 **/
    protected void createDialog(Context context) {
        // A new Dialog is built on every call and replaces the field.
        mPayTypeDialog = new Dialog(context, R.style.dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View serviceView = inflater.inflate(R.layout.pay_type_dialog, null);
        mPayTypeDialog.setContentView(serviceView);
        mPayTypeDialog.show();
        // Because the dialog cannot be cancelled, only the yes and no buttons close it, and both
        // also clear the field.
        mPayTypeDialog.setCancelable(false);
        mPayTypeDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button okBtn = (Button) serviceView.findViewById(R.id.yes);
        final RadioButton radio1Button = (RadioButton) serviceView.findViewById(R.id.radio1);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPayTypeDialog != null) {
                    mPayTypeDialog.dismiss();
                    mPayTypeDialog = null;
                }
                // If radio1 is checked, the user shares (type 1); otherwise, including when no
                // option is checked, the user pays (type 2).
                if (radio1Button.isChecked()) {
                	add(1);
                } else {
                	add(2);
                }
            }
        });
        Button cancelBtn = (Button)serviceView.findViewById(R.id.no);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPayTypeDialog != null) {
                    mPayTypeDialog.dismiss();
                    mPayTypeDialog = null;
                }
               
            }
        });
    }

    /**
     * Built as a field of the activity, so handleMessage runs on the main thread; the worker
     * threads reach the views only through it. Code 11112 shows a progress dialog with the text in
     * obj, and 11113 only hides it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11112:
                    String loadingMsg = (String) msg.obj;
                    showProgressDialog(loadingMsg);
                    break;
                case 11113:
                    hideProgressDialog();
                    break;
                case 11306:
                    hideProgressDialog();
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case 11307:
                    hideProgressDialog();
                    String error_msg_timeout = (String) msg.obj;
                    // A null or empty obj falls back to the timeout text.
                    if (error_msg_timeout == null || error_msg_timeout.equals("")) {
                        error_msg_timeout = mContext.getString(R.string.timeout);
                    }
                    Toast.makeText(mContext, error_msg_timeout, Toast.LENGTH_LONG).show();
                    break;
                // Shows the server's text when it has one, and a default success text otherwise.
                case MSG_FOLLOW_SUCCESS:
                    hideProgressDialog();
                    String message = (String) msg.obj;
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 11818:
                    hideProgressDialog();
                    String error_msg = (String) msg.obj;
                    if (error_msg != null && !error_msg.equals("")) {
                        Toast.makeText(mContext, error_msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.load_error, Toast.LENGTH_LONG).show();
                    }
                    break;
                // The progress dialog is hidden before update, which only fills or hides views.
                case MSG_GETINFO_SUCCESS:
                    hideProgressDialog();
                    update();
                    break;
                default:
                    break;
            }
        }
    };
}
