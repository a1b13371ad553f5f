/*
 * Shows a picker that loads a bank list or province/city data from a remote service and returns
 * the tapped entry to the calling screen. The "type" extra selects the title, which service call
 * runs and which field fills the rows, and "prov" names the province whose cities are listed for
 * type 3. A worker thread fetches the data into countryList and then posts message codes to
 * mHandler. mHandler runs on the main thread, where it shows or hides the progress dialog, shows
 * toasts or fills the ListView. updateListView builds adapterData and onItemClick reads it, so a
 * tap always refers to the rows currently shown.
 */
package com.briratro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.briratro.entity.CountryList;
import com.briratro.global.Common;
import com.briratro.net.ThinkchatException;

import java.util.ArrayList;
import java.util.List;

public class SelectLineQueryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private  CountryList countryList;
    List<String> adapterData;
    /**
     * 1 means bank, 2 province and 3 city; any other value gives an empty title and no rows.
     */
    int  mType=1;
    String province;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_linequery_layout);
        // Defaults to the bank list when the caller sends no "type" extra.
        mType=getIntent().getIntExtra("type",1);
        province=getIntent().getStringExtra("prov");
        setupViews();
        getListDatas();
    }

    private void setupViews() {
        String title="";
        if(mType==1){
            title="选择银行";
        }else if(mType==2){
            title="选择省份";
        }else if(mType==3){
            title="选择城市";
        }
        setTitleContent(R.drawable.back_btn, 0, title);

        mLeftBtn.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setCacheColorHint(Color.TRANSPARENT);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
        }
    }
    /**
     * Created on the main thread, so it handles messages there; that lets the worker thread update
     * views only by sending these codes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 11112: // show progress
                    String text = (String) msg.obj;
                    showProgressDialog(text);

                    break;
                case 11113: // list data loaded
                    hideProgressDialog();
                    updateListView();
                    break;
                case 11818: // load error
                    String error_Detail = (String) msg.obj;
                    // A null or empty error text falls back to the generic load_error string.
                    if (error_Detail == null || error_Detail.equals(""))
                        error_Detail = mContext.getString(R.string.load_error);
                    Toast.makeText(mContext, error_Detail, Toast.LENGTH_LONG).show();
                    break;
                case 11306: // no network
                    Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
                    break;
                case 11307: // timeout
                    hideProgressDialog();
                    String timeoutmsg = (String) msg.obj;
                    if (timeoutmsg == null || timeoutmsg.equals(""))
                        timeoutmsg = mContext.getString(R.string.timeout);
                    Toast.makeText(mContext, timeoutmsg, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    private void getListDatas()
    {
        // Without a network the fetch is never started and only the no-network toast is shown.
        if (Common.verifyNetwork(mContext)) {

            new Thread() {
                @Override
                public void run() {
                    try {
                        // Province and city both come from the same country list; the city case is
                        // narrowed to one province later, in updateListView.
                        if(mType==2||mType==3){
                            countryList= Common.getThinkchatInfo().getCountryList();
                        }else{
                            countryList=Common.getThinkchatInfo().getBankList();
                        }

                        // Success means a non-null result whose state code is 0; a missing result
                        // or state counts as a failure.
                        if (countryList !=null&&countryList.mState!=null&&countryList.mState.code == 0)
                        {
                            mHandler.sendEmptyMessage(11113);
                        } else {
                            Message msg = new Message();
                            msg.what = 11818;
                            // The server's own error message is used when present; otherwise the
                            // edit_profile_failed string is sent.
                            if(countryList != null && countryList.mState != null && countryList.mState.errorMsg != null && !countryList.mState.errorMsg.equals(""))
                                msg.obj=  countryList.mState.errorMsg;
                            else
                                msg.obj = mContext.getString(R.string.edit_profile_failed);
                            mHandler.sendMessage(msg);
                        }
                    }  catch (ThinkchatException e) {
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
    private void updateListView(){
        // A new list is built on every load, so positions in onItemClick line up with the adapter
        // that is set below.
        adapterData=new ArrayList<String>();
        if(mType==1)//bank
        {
            for(int i=0;i<countryList.mCountryList.size();i++){
                adapterData.add(countryList.mCountryList.get(i).name);
            }
        }else if(mType==2){//province

            for(int i=0;i<countryList.mCountryList.size();i++){
                adapterData.add(countryList.mCountryList.get(i).country);
            }
        }else if(mType==3){//city
            // Finds the first entry whose country equals province, adds its children's text, then
            // stops; with no match the list stays empty.
            for(int i=0;i<countryList.mCountryList.size();i++){
                if(province.equals(countryList.mCountryList.get(i).country)){
                    for(int j=0;j<countryList.mCountryList.get(i).childList.size();j++){
                        adapterData.add(countryList.mCountryList.get(i).childList.get(j).text);
                    }
                    break;
                }
            }
        }
        mListView.setAdapter(new ArrayAdapter<String>(mContext,android.R.layout.simple_list_item_1,adapterData));
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String str = adapterData.get(position);
        Intent intent=new Intent();
        intent.putExtra("data", str);
        // The caller receives the chosen string under "data" along with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
    }
}
