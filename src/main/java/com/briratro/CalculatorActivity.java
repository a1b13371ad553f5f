/*
 * A simple calculator that works left to right. Digits and the dot build mInput. An operator key
 * folds mInput into mFirst through calculate and remembers the operator, and equals folds once
 * more and clears the operator. There is no operator precedence, so 2 + 3 × 4 gives 20. Values are
 * BigDecimal, so 0.1 + 0.2 shows exactly 0.3.
 */
package com.briratro;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 计算器：加减乘除，"value"为初始数值（贴现金额）
 */
public class CalculatorActivity extends BaseActivity {

	private static final int[] NUM_IDS = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
			R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9 };

	private TextView mResultText;
	/** 正在输入的数 */
	private String mInput = "";
	/** 运算符前面的数 */
	private BigDecimal mFirst;
	/** 待计算的运算符，0为没有 */
	private int mOperator = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator_layout);
		setTitleContent(R.drawable.back_btn, 0, "计算器");
		mLeftBtn.setOnClickListener(this);
		mResultText = (TextView) findViewById(R.id.rsText);
		for (int id : NUM_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		int[] ids = { R.id.dot, R.id.plus, R.id.minus, R.id.multiply, R.id.division, R.id.equ,
				R.id.tonone, R.id.delete };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		String value = getIntent().getStringExtra("value");
		if (!TextUtils.isEmpty(value)) {
			mInput = value;
		}
		show(mInput);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		for (int i = 0; i < NUM_IDS.length; i++) {
			if (id == NUM_IDS[i]) {
				// A lone "0" is replaced instead of extended, so pressing 0 then 5 shows 5, not
				// 05.
				mInput = mInput.equals("0") ? String.valueOf(i) : mInput + i;
				show(mInput);
				return;
			}
		}
		switch (id) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.dot:
			if (!mInput.contains(".")) {
				// Only one dot is allowed, and a dot on empty input becomes "0.".
				mInput = (mInput.length() == 0 ? "0" : mInput) + ".";
			}
			show(mInput);
			break;
		case R.id.delete:
			if (mInput.length() > 0) {
				mInput = mInput.substring(0, mInput.length() - 1);
				show(mInput);
			}
			break;
		case R.id.tonone:
			mInput = "";
			mFirst = null;
			mOperator = 0;
			show(mInput);
			break;
		case R.id.plus:
		case R.id.minus:
		case R.id.multiply:
		case R.id.division:
			if (mInput.length() > 0) {
				// Pending input is evaluated first. A division by zero returns false, which keeps
				// the old operator and the input unchanged.
				if (!calculate()) {
					return;
				}
			}
			// An operator pressed before any number exists is ignored. Two operators in a row only
			// replace the pending one, because mInput is empty after the first.
			if (mFirst != null) {
				mOperator = id;
			}
			break;
		case R.id.equ:
			// 结果作为下一次运算前面的数
			if (mInput.length() > 0 && calculate()) {
				mOperator = 0;
			}
			break;
		}
	}

	/** 把输入的数与前面的数按运算符计算，结果作为新的前面的数 */
	private boolean calculate() {
		// A trailing dot is completed with a 0, so "5." is read as 5.0.
		BigDecimal value = new BigDecimal(mInput.endsWith(".") ? mInput + "0" : mInput);
		BigDecimal result;
		// With no first number or no pending operator, the input simply becomes the first number.
		if (mFirst == null || mOperator == 0) {
			result = value;
		} else if (mOperator == R.id.plus) {
			result = mFirst.add(value);
		} else if (mOperator == R.id.minus) {
			result = mFirst.subtract(value);
		} else if (mOperator == R.id.multiply) {
			result = mFirst.multiply(value);
		} else {
			if (value.signum() == 0) {
				showToast("除数不能为0");
				return false;
			}
			// Division keeps 10 decimal places, rounding half up, so 1 ÷ 3 shows 0.3333333333.
			result = mFirst.divide(value, 10, RoundingMode.HALF_UP);
		}
		// Trailing zeros are stripped, so 2.50 becomes 2.5. Zero is mapped to BigDecimal.ZERO so
		// it always shows as 0. toPlainString keeps 100, whose stripped form is 1E+2, showing as
		// 100.
		mFirst = result.signum() == 0 ? BigDecimal.ZERO : result.stripTrailingZeros();
		mInput = "";
		show(mFirst.toPlainString());
		return true;
	}

	private void show(String text) {
		// Empty input is shown as 0.
		mResultText.setText(text.length() == 0 ? "0" : text);
	}
}
