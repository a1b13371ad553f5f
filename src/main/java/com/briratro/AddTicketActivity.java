/*
 * Collects up to five bill numbers in text fields that are revealed one at a time, spaces each
 * number into two groups while the user types, checks that each is 8 or 16 characters long, and
 * submits them as one comma-separated string to be followed. In mode 1 the activity shares first
 * and follows the tickets, without payment, only when a share-success broadcast or a successful
 * QZONE share arrives, using the numbers kept in mTicketNums. In mode 2 it follows at once with
 * payment. The request runs on a background thread and reports back through mHandler, which closes
 * the progress dialog, shows the result and, on success, asks the ticket list to refresh and
 * closes the screen.
 */
package com.briratro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.briratro.entity.AppState;
import com.briratro.entity.User;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class AddTicketActivity extends BaseActivity {
    EditText mEdit1;
    EditText mEdit2;
    EditText mEdit3;
    EditText mEdit4;
    EditText mEdit5;
    ImageView mAddImage;
    RadioButton mRadioButton1;
    RadioButton mRadioButton2;
    Button mAddBtn;
    
    /**
     * Counts the visible input fields, from 0 to 5; it decides which field addEditWidget reveals
     * next, how many fields addTickets reads, and the fee shown on the paid option and taken from
     * the saved balance.
     */
    int mEditNum = 0;
    /**
     * Number of characters before the double-space separator that the watcher inserts; for
     * example, 16 digits show as 8 digits, two spaces, then 8 digits.
     */
    int single_length = 8;
    int mType = 1; // 1: 添加关注  2:添加付费
    final int MSG_FOLLOW_SUCCESS = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addticket_layout);
        // setupViews ends by revealing the first field, so the screen always opens with one input
        // and mEditNum at 1.
        setupViews();
    }
    
    private void setupViews(){
        setTitleContent(R.drawable.back_btn, 0, "添加预警票据");
        mLeftBtn.setOnClickListener(this);
        mEdit1 = (EditText) findViewById(R.id.edit1);
        mEdit2 = (EditText) findViewById(R.id.edit2);
        mEdit3 = (EditText) findViewById(R.id.edit3);
        mEdit4 = (EditText) findViewById(R.id.edit4);
        mEdit5 = (EditText) findViewById(R.id.edit5);
        mAddImage = (ImageView) findViewById(R.id.add);
        mAddImage.setOnClickListener(this);
        mRadioButton1 = (RadioButton) findViewById(R.id.radio1);
        mRadioButton1.setOnClickListener(this);
        mRadioButton2 = (RadioButton) findViewById(R.id.radio2);
        mRadioButton2.setOnClickListener(this);
        mAddBtn = (Button) findViewById(R.id.add_btn);
        mAddBtn.setOnClickListener(this);
        addEditWidget();
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
        case R.id.add:
            addEditWidget();
            break;
        case R.id.radio1:
            // addTickets reads mType to choose between the share-first path and the paid path;
            // setting both buttons by hand keeps only one of them checked.
            mType = 1;
            mRadioButton1.setChecked(true);
            mRadioButton2.setChecked(false);
            break;
        case R.id.radio2:
            mType = 2;
            mRadioButton2.setChecked(true);
            mRadioButton1.setChecked(false);
            break;
        case R.id.add_btn:
            addTickets();
            break;
        case R.id.left_btn:
            finish();
            break;
        }
    }
    
    boolean mIsRegisterReceiver = false;
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the screen returns to the front, so the flag stops the receiver
        // being registered twice; it stays registered through pauses until onDestroy.
        if(!mIsRegisterReceiver){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.briratro.intent.action.SHARE_SUCCESS");
            registerReceiver(mReceiver, filter);
            mIsRegisterReceiver = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (mIsRegisterReceiver) {
            unregisterReceiver(mReceiver);
            mIsRegisterReceiver = false;
        }
        super.onDestroy();
    }
    BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // This path uses mTicketNums, which addTickets sets before it starts the share, and it
            // always follows without payment.
            if(intent.getAction().equals("com.briratro.intent.action.SHARE_SUCCESS")){
                // 分享成功后，关注票据
                followTicket(mTicketNums, false);
            }
        }
    };
    
    private void addEditWidget(){
        EditText text = null;
        // Each call shows the next hidden field and gives it focus; revealing the fifth field also
        // hides the add image, so no more fields can be requested.
        if(mEditNum == 0){
            text = mEdit1;
            mEdit1.setVisibility(View.VISIBLE);
            mEdit1.requestFocus();
            mEditNum++;
        }else if(mEditNum == 1){
            text = mEdit2;
            mEdit2.setVisibility(View.VISIBLE);
            mEdit2.requestFocus();
            mEditNum++;
        }else if(mEditNum == 2){
            text = mEdit3;
            mEdit3.setVisibility(View.VISIBLE);
            mEdit3.requestFocus();
            mEditNum++;
        }else if(mEditNum == 3){
            text = mEdit4;
            mEdit4.setVisibility(View.VISIBLE);
            mEdit4.requestFocus();
            mEditNum++;
        }else if(mEditNum == 4){
            text = mEdit5;
            mEdit5.setVisibility(View.VISIBLE);
            mEdit5.requestFocus();
            mEditNum++;
            mAddImage.setVisibility(View.GONE);
        }else{
            text = mEdit1;
        }
        // The fee equals the number of fields; for example, three fields give "余额付费3元".
        mRadioButton2.setText("余额付费" + mEditNum + "元");
        
        // The watcher below needs a final reference to the field it reformats.
        final EditText editText = text;
        text.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // count等于0表示用户执行删除操作，1表示执行了插入操作
                String oldStr = s.toString();
                // Spaces are removed first, so digits are counted the same way whether or not the
                // text was already formatted.
                String number = s.toString().replace(" ", "");
                // Only single-character inserts and deletions are reformatted; a paste of several
                // characters gives count > 1 and is left as typed.
                if(count == 1){
                    // Typing the 9th digit of "123456789" produces "12345678  9", with the cursor
                    // moved to the end; when the text already has that form, setText is skipped.
                    if(number.length() > single_length){
                        String first = number.substring(0, single_length);
                        String second = number.substring(single_length, number.length());
                        String str = first + "  " + second;
                        if(!str.equals(oldStr))
                            editText.setText(str);
                        editText.setSelection(str.length());
                    }
                }else if(count == 0){
                    // Deleting "9" from "12345678  9" leaves 8 digits, so the trailing separator
                    // is dropped and the text becomes "12345678".
                    if(number.length() == single_length){
                        String first = number.substring(0, single_length);
                        if(!first.equals(oldStr))
                            editText.setText(first);
                        editText.setSelection(first.length());
                    }else if(number.length() > single_length){
                        String first = number.substring(0, single_length);
                        String second = number.substring(single_length, number.length());
                        String str = first + "  " + second;
                        if(!str.equals(oldStr))
                            editText.setText(str);
                        editText.setSelection(str.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
            
        });
    }
    
    /**
     * Reads the visible fields in order and stops at the first invalid one with a toast, so
     * nothing is sent; for example, "12345678" and "1234567812345678" become
     * "12345678,1234567812345678".
     */
    private void addTickets(){
        String ticketNums = "";
        String tempStr = "";
        if(mEditNum >= 1){
            tempStr = mEdit1.getText().toString().replace(" ", "");
            // Only the length is checked, after spaces are removed; an empty field fails the
            // check.
            if(TextUtils.isEmpty(tempStr) || (tempStr.length() != 8 && tempStr.length() != 16)){
                Toast.makeText(mContext, "请输入8或16位有效的汇票票号", Toast.LENGTH_SHORT).show();
                return;
            }
            ticketNums += tempStr;
        }
        if(mEditNum >= 2){
            tempStr = mEdit2.getText().toString().replace(" ", "");
            if(TextUtils.isEmpty(tempStr) || (tempStr.length() != 8 && tempStr.length() != 16)){
                Toast.makeText(mContext, "请输入8或16位有效的汇票票号", Toast.LENGTH_SHORT).show();
                return;
            }
            ticketNums += "," +  tempStr;
        }
        if(mEditNum >= 3){
            tempStr = mEdit3.getText().toString().replace(" ", "");
            if(TextUtils.isEmpty(tempStr) || (tempStr.length() != 8 && tempStr.length() != 16)){
                Toast.makeText(mContext, "请输入8或16位有效的汇票票号", Toast.LENGTH_SHORT).show();
                return;
            }
            ticketNums += "," +  tempStr;
        }
        if(mEditNum >= 4){
            tempStr = mEdit4.getText().toString().replace(" ", "");
            if(TextUtils.isEmpty(tempStr) || (tempStr.length() != 8 && tempStr.length() != 16)){
                Toast.makeText(mContext, "请输入8或16位有效的汇票票号", Toast.LENGTH_SHORT).show();
                return;
            }
            ticketNums += "," +  tempStr;
        }
        if(mEditNum == 5){
            tempStr = mEdit5.getText().toString().replace(" ", "");
            if(TextUtils.isEmpty(tempStr) || (tempStr.length() != 8 && tempStr.length() != 16)){
                Toast.makeText(mContext, "请输入8或16位有效的汇票票号", Toast.LENGTH_SHORT).show();
                return;
            }
            ticketNums += "," +  tempStr;
        }
        // The numbers are stored because the share result arrives later, through a listener or a
        // broadcast, and that path must follow the same tickets.
        mTicketNums = ticketNums;
        if(mType == 1){
            // 免费，需要分享后添加关注
            shareContent(mSnsPostListener, "承兑之星", "http://www.download.example", "下载“承兑之星”APP，瞬间认证30万票据中介，买票、卖票、回购、转贴、票据挂失预警等等，应有尽有。http://www.download.example");
        }else{
            // 添加付费提醒
            followTicket(ticketNums, true);
        }
    }
    
    String mTicketNums = "";
    /**
     * 关注票据
     */
    private void followTicket(final String ticketNums, final boolean isNeedPay){
        // The dialog opens before the network check; every branch below ends with a handler
        // message that closes it.
        showProgressDialog("正在添加...");
        if(Common.verifyNetwork(mContext)){
            new Thread() {
                public void run() {
                    try {
                        // This call blocks, so it runs on the worker thread; results reach the UI
                        // only through mHandler messages.
                        AppState state = Common.getThinkchatInfo().followTicket(ticketNums, isNeedPay);
                        if (state != null && state.code == 0) {
                            Message message = new Message();
                            message.what = MSG_FOLLOW_SUCCESS;
                            message.obj = state.errorMsg;
                            mHandler.sendMessage(message);
                            // The balance is reduced locally only for a paid follow whose server
                            // message is exactly "提交成功"; the amount taken is mEditNum, so a
                            // balance of "10" with 3 fields becomes "7".
                            if(isNeedPay && "提交成功".equals(state.errorMsg)){
                                User user = Common.getLoginResult(mContext);
                                user.money = String.valueOf(Integer.valueOf(user.money) - mEditNum);
                                Common.saveLoginResult(mContext, user);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 11818;
                            // Uses the server's message when it has text; otherwise it falls back
                            // to the generic failure string.
                            if(state != null && state.errorMsg != null && !state.errorMsg.equals("")){
                                message.obj = state.errorMsg;
                            }else{
                                message.obj = mContext.getString(R.string.operate_failed);
                            }
                            mHandler.sendMessage(message);
                        }
                        
                    } catch (ThinkchatException e) {
                        // Only ThinkchatException is caught here, and it is always reported with
                        // the timeout string.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = mContext.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
                    }
                }
            }.start();
        }else{
            // With no network the thread is never started, and the handler shows the network error
            // and closes the dialog.
            mHandler.sendEmptyMessage(11306);
        }
    }
    
    /**
     * 分享结果监听
     */
    private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
        
        @Override
        public void onStart() {
            
        }
        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode,
                SocializeEntity entity) {
            // Shares to WEIXIN_CIRCLE and results with eCode 40000 are ignored completely: no
            // toast and no follow.
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE||eCode ==40000) {
                
                return; 
            }
            // On success, only QZONE shows the toast and follows from here; for other platforms
            // this listener does nothing, so the follow depends on the share-success broadcast.
            if (eCode == 200) {
                if (platform != SHARE_MEDIA.QZONE) {

                } else {
                    Toast.makeText(mContext, R.string.share_success,
                            Toast.LENGTH_SHORT).show();
                    // 分享成功后，关注票据
                    followTicket(mTicketNums, false);
                }

                if (platform == SHARE_MEDIA.SINA) {

                } else if (platform == SHARE_MEDIA.RENREN) {

                }
            } else if(eCode == -101){
                String eMsg = "";
                if (eCode == -101) {
                    eMsg = "," + mContext.getString(R.string.share_oauth_error);
                }
                // The failure toast shows the code in brackets, for example "[-101] ," followed by
                // the authorization error text.
                eMsg = mContext.getString(R.string.share_failed) + "[" + eCode
                        + "] " + eMsg;

                showToast(eMsg);
            } else {
                String eMsg = "";
                if (eCode == -101) {
                    eMsg = "," + mContext.getString(R.string.share_oauth_error);
                }
                // Any other code gets the failure text with just its code; for example, -1 gives
                // "[-1] " with nothing after it.
                eMsg = mContext.getString(R.string.share_failed) + "[" + eCode
                        + "] " + eMsg;

                showToast(eMsg);
            }
        }
    };
    
    /**
     * 处理网络请求
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case closes the progress dialog that followTicket opened before it shows its
            // toast.
            switch (msg.what) {
            case 11818:{
                hideProgressDialog();
                String error_Detail = (String) msg.obj;
                // If the message is missing or empty, the generic load error text is shown
                // instead.
                if(error_Detail == null || error_Detail.equals("")){
                    error_Detail = mContext.getString(R.string.load_error);
                }
                Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                break;
            }
            case MSG_FOLLOW_SUCCESS:
                hideProgressDialog();
                String message = (String) msg.obj;
                if(!TextUtils.isEmpty(message))
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                // 发送广播，关注票据后提醒首页票据列表刷新
                sendBroadcast(new Intent("com.briratro.intent.action.REFRESH_TICKET_LIST"));
                // The refresh broadcast is sent before the activity finishes, so the ticket list
                // is told to reload before this screen closes.
                AddTicketActivity.this.finish();
                break;
            case 11306:
                hideProgressDialog();
                Toast.makeText(mContext, R.string.network_error,
                        Toast.LENGTH_LONG).show();
                break;
            case 11307:{
                hideProgressDialog();
                String timeout = (String)msg.obj;
                // If the message has no text, the timeout string is shown instead.
                if(timeout == null || timeout.equals("")){
                    timeout = mContext.getString(R.string.timeout);
                }
                Toast.makeText(mContext, timeout, Toast.LENGTH_LONG).show();
                break;
            }
            }
        }
    };
}
