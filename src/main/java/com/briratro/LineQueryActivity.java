/*
 * Lets the user pick a bank, a province and a city, each in SelectLineQueryActivity, then opens
 * LineQueryResultActivity with the bank, the city and a keyword. Each picker is launched with
 * request code 111 and a "type" extra of 1, 2 or 3. The shared mType field records which picker
 * was opened last, and onActivityResult uses it to decide which field and label get the returned
 * "data" string.
 */
package com.briratro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 线路查询
 * */
public class LineQueryActivity extends BaseActivity {
    TextView mBankName;
    TextView mProvinceName;
    TextView mCityName;
    EditText mKeywordEdit;
    String mBankStr;
    String mProvinceStr;
    String mCityStr;
    /**
     * Starts at 1 and is overwritten on each picker launch; results are routed by its value, not
     * by the request code.
     */
    int mType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linequery_layout);
        setupViews();
    }

    /**
     * 初始化组件
     * */
    private void setupViews() {
        setTitleContent(R.drawable.back_btn, 0, getString(R.string.linequery));
        mLeftBtn.setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        mBankName = (TextView)findViewById(R.id.bank_name);
        mProvinceName = (TextView)findViewById(R.id.province_name);
        mCityName = (TextView)findViewById(R.id.city_name);
        mKeywordEdit = (EditText)findViewById(R.id.keyword);
        findViewById(R.id.bank_layout).setOnClickListener(this);
        findViewById(R.id.province_layout).setOnClickListener(this);
        findViewById(R.id.city_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.bank_layout:
                mType = 1;
                Intent bankIntent = new Intent(mContext, SelectLineQueryActivity.class);
                bankIntent.putExtra("type",mType);
                startActivityForResult(bankIntent, 111);
                break;
            case R.id.province_layout:
                mType = 2;
                Intent provinceIntent = new Intent(mContext, SelectLineQueryActivity.class);
                provinceIntent.putExtra("type",mType);
                startActivityForResult(provinceIntent, 111);
                break;
            case R.id.city_layout:
                // The city picker needs the chosen province, sent as "prov", so it is blocked with
                // a toast until a province is set.
                if (TextUtils.isEmpty(mProvinceStr)) {
                    Toast.makeText(mContext,"请先选择省份",Toast.LENGTH_SHORT).show();
                    break;
                }
                mType = 3;
                Intent cityIntent = new Intent(mContext, SelectLineQueryActivity.class);
                cityIntent.putExtra("type",mType);
                cityIntent.putExtra("prov", mProvinceStr);
                startActivityForResult(cityIntent, 111);
                break;
            case R.id.search:
                // Only the bank, the city and the trimmed keyword are sent; the province is not,
                // and any field never picked is sent as null.
                Intent searchIntent = new Intent(mContext, LineQueryResultActivity.class);
                searchIntent.putExtra("bank", mBankStr);
                searchIntent.putExtra("city", mCityStr);
                searchIntent.putExtra("address", mKeywordEdit.getText().toString().trim());
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a null result intent leaves every field
        // unchanged.
        if (requestCode == 111 && resultCode == RESULT_OK && data != null) {
            String str = data.getStringExtra("data");
            // For example, after the province row was tapped, mType is 2, so the returned string
            // fills mProvinceStr and its label.
            if (mType == 1) {
                mBankStr = str;
                mBankName.setText(mBankStr);
            } else if (mType == 2) {
                mProvinceStr = str;
                mProvinceName.setText(mProvinceStr);
            } else if (mType == 3) {
                mCityStr = str;
                mCityName.setText(mCityStr);
            }
        }
    }
}
