/*
 * Numeric keypad that edits whichever TextView was last passed to setTextView and reports presses
 * through a KeyboardOnClickListener. Binding routes every key to onClick, which hands command keys
 * (confirm, clear, fraction, scale zeroing, tare, payment, discount) straight to the listener and
 * builds the selected text from digit and point presses. mFirstClick decides whether the next
 * digit replaces the text or is appended, and digit and point keys change nothing until a view is
 * selected.
 */
package com.ke51.market.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ke51.market.R;

public class KeyboardViewForMarket extends FrameLayout {

	TextView tvOne;
	TextView tvTwo;
	TextView tvThree;
	TextView tvFour;
	TextView tvFive;
	TextView tvSix;
	TextView tvSeven;
	TextView tvEight;
	TextView tvNine;
	TextView tvZero;
	TextView tvPoint;
	TextView keyboardDelete;
	TextView tvClearScales;
	TextView tvTare;
	LinearLayout keyboardConfirm;
	TextView tvFraction;
	TextView tvDiscount;
	LinearLayout llCashPay;
	LinearLayout llTableCardPay;
	private TextView mSelTextView;//键盘操作的文本控件
	private KeyboardOnClickListener mKeyboardOnClickListener;
	private Context mContext;
	/**
	 * True makes the next digit replace the whole text, false appends it. setTextView, the clear
	 * key and setIsFirstClick can set it; any digit press and an added point clear it.
	 */
	private boolean mFirstClick = false; //用于标记当前是点击第一下数字输入还是重复输入
	//当前的输入框可输入的最大长度
	private int len = 9;


	public KeyboardViewForMarket(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public KeyboardViewForMarket(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public KeyboardViewForMarket(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	/**
	 * The layout must be inflated into this frame before ButterKnife.bind, because binding finds
	 * each key among this view's children and throws if one is missing.
	 */
	private void init() {
		inflate(getContext(), R.layout.view_keyborad_for_market, this);
		ButterKnife.bind(this);
	}

	public void setTextView(TextView textView) {
		if (mSelTextView != null)
			mSelTextView.setSelected(false);

		mSelTextView = textView;
		if (mSelTextView != null)
			mSelTextView.setSelected(true);
		// The next digit overwrites what the new view shows, e.g. "12.5" becomes "7" after
		// pressing 7.
		mFirstClick = true;
	}

	public TextView getTextView() {
		return mSelTextView;
	}

	/**
	 * Every branch returns except the digit keys and unknown ids, which fall through to the
	 * text-building code after the switch.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			//清空键
			case R.id.keyboard_clear:
				if (mSelTextView != null) {
					mFirstClick = true;
					if (mKeyboardOnClickListener != null)
						mKeyboardOnClickListener.onClear();
				}
				return;
			//确定键
			case R.id.keyboard_join:
				confirm();
				return;
			case R.id.tv_fraction:
				if (mKeyboardOnClickListener != null) {
					mKeyboardOnClickListener.onErase();
				}
				return;
			case R.id.tv_one:
				joinZero();
				break;
			case R.id.tv_two:
				joinZero();
				break;
			case R.id.tv_three:
				joinZero();
				break;
			case R.id.tv_four:
				joinZero();
				break;
			case R.id.tv_five:
				joinZero();
				break;
			case R.id.tv_six:
				joinZero();
				break;
			case R.id.tv_seven:
				joinZero();
				break;
			case R.id.tv_eight:
				joinZero();
				break;
			case R.id.tv_nine:
				joinZero();
				break;
			case R.id.tv_zero:
				joinZero();
				break;
			case R.id.tv_point:
				//小数点
				if (null != mSelTextView) {
					String text = mSelTextView.getText().toString();
					// The point is refused when one is already present and on empty text. An
					// appended point ends the first click, so the next digit follows it.
					if (text.contains(".")) {
						return;
					}
					if (text.length() == 0) {
						return;
					}
					mSelTextView.setText(mSelTextView.getText() + ".");
					mFirstClick = false;
				}
				return;
			case R.id.tv_clear_scales: //秤清零
				if (mKeyboardOnClickListener != null) {
					mKeyboardOnClickListener.onPriceUpdated();
				}
				return;
			case R.id.tv_tare: //去皮
				if (mKeyboardOnClickListener != null) {
					mKeyboardOnClickListener.onTare();
				}
				return;
			case R.id.ll_cash_pay:
				if (mKeyboardOnClickListener != null) {
					mKeyboardOnClickListener.onCashPay();
				}
				return;
			case R.id.ll_table_card_pay:
				if (mKeyboardOnClickListener != null) {
					mKeyboardOnClickListener.onTableCardPay();
				}
				return;
			case R.id.tv_discount:
				if (mKeyboardOnClickListener != null) {
					mKeyboardOnClickListener.onDiscount();
				}
				return;
			default:
				break;
		}
		if (null != mSelTextView) {
			String text = mSelTextView.getText().toString();
			if (mFirstClick) {
				//如果当前是点下数字
				if (v instanceof TextView)
					mSelTextView.setText(((TextView) v).getText().toString());//设置新的值
			} else {//重复输入
				if (text.contains(".")) {//已经有小数点了
					String fraction = text.substring(text.indexOf("."));
					// fraction includes the point, so "3.4" plus 5 gives "3.45" (".4" has length
					// 2), while a further 6 finds ".45" of length 3 and restarts the text as "6".
					if (TextUtils.isEmpty(fraction) == false && fraction.length() > 2) {//已经有两位小数
						mSelTextView.setText(((TextView) v).getText().toString());
					} else {
						mSelTextView.setText(text + ((TextView) v).getText().toString());//添加新的值到末尾
					}
				} else {
					// Without a point, a digit is appended only while the length is below len;
					// with len 9, a tenth digit is dropped.
					if (text.length() < len)
						mSelTextView.setText(text + ((TextView) v).getText().toString());//添加新的值到末尾
				}
			}
		}
		// Cleared even when no view is selected, so an earlier setIsFirstClick(true) is used up by
		// any digit press.
		mFirstClick = false;
		//标签更新金额
		if (null != v && v.getId() == R.id.keyboard_join ||
				v.getId() == R.id.keyboard_clear ||
				v.getId() == R.id.tv_clear_scales ||
				v.getId() == R.id.tv_tare ||
				v.getId() == R.id.tv_fraction ||
				v.getId() == R.id.tv_discount
				) {
			//清空键\确认键\\不属于数字键盘
		} else {
			// Every id in the condition above returned earlier, so the listener hears each digit
			// press on a selected view, even one that left the text unchanged.
			if (mKeyboardOnClickListener != null && mSelTextView != null)
				mKeyboardOnClickListener.onTextChangedByActive(mSelTextView.getText().toString());
		}
	}

	public void setMaxLength(int length) {
		len = length;
	}

	/**
	 * Runs before each digit is handled: text of exactly "0" becomes "0.", so in append mode
	 * pressing 5 yields "0.5" rather than "05"; in replace mode the digit overwrites it anyway.
	 */
	private void joinZero() {
		//如果以0输入 就加 .
		if (mSelTextView != null) {
			if (mSelTextView.getText().toString().length() == 1) {
				if (mSelTextView.getText().toString().substring(0, 1).equals("0")) {
					mSelTextView.setText(mSelTextView.getText() + ".");
				}
			}
		}
	}

	private long lastClickTime = 0;

	/**
	 * Presses within 1000 ms of the last accepted one are ignored; lastClickTime moves only on
	 * accepted presses, so tapping every 300 ms confirms at 0 and 1200 ms.
	 */
	private void confirm() {
		long currentTimeMillis = System.currentTimeMillis();
		if ((currentTimeMillis - lastClickTime) < 1000) {
			//小于1秒；
			return;
		} else {
			lastClickTime = currentTimeMillis;
		}
		if (mKeyboardOnClickListener != null) {
			mKeyboardOnClickListener.onClickConfirm();
		}
	}

	/**
	 * Drops the last character, and if a lone "-" or "-." remains the text is emptied, e.g. "-5"
	 * becomes "". Empty text is left alone, and neither mFirstClick nor the listener is touched.
	 */
	public void backspace() {
		if (mSelTextView != null) {
			String text = mSelTextView.getText().toString();
			if (TextUtils.isEmpty(text)) {
				return;
			}
			String result = text.substring(0, text.length() - 1);
			mSelTextView.setText(result);
			//对—号的处理
			String cache = mSelTextView.getText().toString();
			if (cache.equals("-") || cache.equals("-.")) {
				mSelTextView.setText("");
			}
		}
	}


	/**
	 * Same steps as backspace: one trailing character is dropped and a leftover "-" or "-." is
	 * emptied, so the rest of the text stays.
	 */
	public void clear() {
		if (mSelTextView != null) {
			String text = mSelTextView.getText().toString();
			if (TextUtils.isEmpty(text)) {
				return;
			}

			String result = text.substring(0, text.length() - 1);
			mSelTextView.setText(result);

			//对—号的处理
			String cache = mSelTextView.getText().toString();
			if (cache.equals("-") || cache.equals("-.")) {
				mSelTextView.setText("");
			}

		}
	}

	public void setKeyboardOnClickListener(KeyboardOnClickListener onClickListener) {
		mKeyboardOnClickListener = onClickListener;
	}

	public interface KeyboardOnClickListener {
		void onClickConfirm();

		void onReset();

		void onTextChangedByActive(String content);

		void onErase();

		void onClear();

		void onPriceUpdated();

		void onTare();

		void onDiscount();

		void onCashPay();

		void onTableCardPay();
	}

	/**
	 * Replaces both the point key's label and its bound listener, so that key then calls
	 * remarkClick instead of onClick and no longer adds a point.
	 */
	public void setRemark(String remark, OnClickListener remarkClick) {
		tvPoint.setText(remark);
		tvPoint.setOnClickListener(remarkClick);
	}

	/**
	 * 打折模式 屏蔽部分按钮
	 */
	public void discountMode() {
		// Disabled views get no clicks, so tare, both payments and scale zeroing stop reaching the
		// listener, while digits, discount and confirm stay active.
		tvTare.setEnabled(false);
		tvTare.setTextColor(Color.WHITE);
		llCashPay.setEnabled(false);
		llTableCardPay.setEnabled(false);
		tvClearScales.setEnabled(false);
		tvClearScales.setTextColor(Color.WHITE);
		// The confirm container's first child must be a TextView, or this cast throws
		// ClassCastException.
		TextView confirm = (TextView) keyboardConfirm.getChildAt(0);
		confirm.setText("确定");
	}

	/**
	 * Lets a caller choose whether the next digit replaces (true) or appends to (false) the
	 * current text, without changing the selected view.
	 */
	public void setIsFirstClick(boolean isFirstClick) {
		mFirstClick = isFirstClick;
	}
}
