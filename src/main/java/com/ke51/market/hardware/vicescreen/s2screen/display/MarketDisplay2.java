/*
 * Drives a customer-facing secondary screen: merchant details and star score, a paged product
 * grid, an ad banner carousel, the running order list with the current item, and payment QR codes.
 * The constructor inflates the layout and binds the views, then initData creates the Handler and a
 * shared Timer whose tasks cycle product pages, reveal the static pay panel and reload shop data;
 * initView then builds the adapters. loadShopData runs a LoadShopDataTask whose callbacks fill
 * mMapPro, mListBanner and mMerchantInfo, and posts view updates through the Activity. The
 * ViceDisplay calls (refreshOrder, refreshHead, showQrcode, hideQrcode) update the order area. A
 * Handler message armed by refreshHead later clears that area, and refreshOrder cancels the
 * message.
 */
package com.ke51.market.hardware.vicescreen.s2screen.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ke51.market.App;
import com.ke51.market.R;
import com.ke51.market.adapter.ProductAdapter;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.adapter.viewpageradapter.AdBannerV2Adapter;
import com.ke51.market.bean.Booth;
import com.ke51.market.bean.Merchant;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.Product;
import com.ke51.market.bean.ShopInfo;
import com.ke51.market.bean.result.BannerResult_V2;
import com.ke51.market.hardware.vicescreen.s2screen.BasePresentation;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.task.LoadShopDataTask;
import com.ke51.market.task.SafeTimerTask;
import com.ke51.market.task.Task;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.DensityUtils;
import com.ke51.market.util.Encode;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MarketDisplay2 extends BasePresentation implements ViceDisplay {
	TextView tvBoothNo;

	TextView tvAddress;

	TextView tvTel;

	ImageView ivQrCode;

	ViewPager vpPro;

	ViewPager vpBanner;

	LinearLayout llNav;

	LinearLayout llScore;

	TextView tvName;

	CircleImageView ivHead;

	ImageView ivPayQrcode;

	TextView tvVersion;

	TextView tvCurProName;

	TextView tvCurProNum;

	TextView tvCurProPrice;

	TextView tvCurProTotalPrice;

	TextView itemPriceUnit;

	RecyclerView rvPro;

	RelativeLayout rlOrderInfo;

	LinearLayout llStaticQrPay;

	ImageView ivStaticQrpayCode;

	LinearLayout llQrcode;

	TextView tvProCount;

	TextView tvOrderPrice;

	ImageView ivVipLogBottom;

	TextView tvNameBottom;

	ImageView ivVipLog;

	ImageView ivQrPayHintLeft;

	ImageView ivQrPayHintBottom;

	/**
	 * Null until the first successful info load; refreshUI returns early while it is null.
	 */
	private ShopInfo mMerchantInfo;
	/**
	 * One Timer is shared by the periodic tasks and the banner task, so cancelling it in onStop
	 * stops all of them.
	 */
	private Timer mTimer;
	private TimerTask mBannerTask;
	private PagerAdapter mAdapterPro;
	/**
	 * Keyed by page index 0 to 3, with at most PRO_SIZE products per page; ProductAdapter reads
	 * this same map instance, so it is cleared and refilled in place, never replaced.
	 */
	private HashMap<Integer, List<Product>> mMapPro = new HashMap<>();
	private PagerAdapter mAdapterBanner;
	private List<BannerResult_V2.Banner> mListBanner = new ArrayList<>();
	/**
	 * Updated from the pager's scroll callback and read by the page-cycling task and
	 * refreshBottomNav.
	 */
	private int mCurProIndex;
	private int mCurBannerIndex;
	private List<OrderPro> mListPro = new ArrayList<>();
	private SimpleRecycleViewAdapter<OrderPro> mAdapterOrderPro;
	private int mProPagerInterval = 10000;
	private int mQrCodeRefreshInterval = 5 * 60 * 1000;
	private int mShopDataRefreshInterval = 10 * 60 * 1000;
	/**
	 * Products per page; the load callback keeps four pages, so at most 32 products are shown.
	 */
	private final int PRO_SIZE = 8;
	/**
	 * The what code of the delayed message that clears the order area.
	 */
	private final int MESSAGE_FLAG = 2;
	/**
	 * Stays empty until onGetQrPayUrl supplies a URL; an empty value keeps the static pay panel
	 * and the order-time QR image unused.
	 */
	private String mStaticQrPayDownloadUrl = "";
	/**
	 * Set by each onGetQrPayUrl call; the 10-second timer task shows the static pay panel only
	 * while this is true.
	 */
	private boolean mCustomQrPayPic;
	private final Activity mActivity;
	private Handler mHandler;
	private int mDismissAfterPayDelay = 20 * 1000;
	private String mCurTradeNo = "";

	public MarketDisplay2(Activity activity, Display display) {
		super(activity, display);
		mActivity = activity;
		setContentView(R.layout.layout_vice);
		ButterKnife.bind(this);
		// initData starts the timer before initView creates the adapters, so timer tasks check the
		// adapters for null. The first shop-data load waits at least 200 ms, and the timer tasks
		// wait at least 10 s.
		initData();
		initView();
	}

	private void initView() {
		setupAdapter();
		itemPriceUnit.setText("小计");
		tvVersion.setText("SN:" + App.getSn() + "  v" + App.getVersionName());
	}

	private void initData() {
		// Created without a Looper argument, so it runs on the looper of the thread that
		// constructs the screen; the delayed clear of the order area arrives here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MESSAGE_FLAG:
						setOrderLayoutGone();
						break;
				}
			}
		};
		setupTimer();
	}

	private void setupTimer() {
		mTimer = new Timer();
		// Every 10 s after a 10 s delay. The visibility check means the picture is loaded only
		// when the panel first becomes visible, not on every tick.
		mTimer.schedule(new SafeTimerTask(mHandler) {
			@Override
			public void exec() {
				if(mCustomQrPayPic
						&& !TextUtils.isEmpty(mStaticQrPayDownloadUrl)){
					if (llStaticQrPay.getVisibility() != View.VISIBLE) {
						llStaticQrPay.setVisibility(View.VISIBLE);
						Glide.with(getContext()).load(mStaticQrPayDownloadUrl).asBitmap().fitCenter().into(ivStaticQrpayCode);
					}
				}
			}
		}, 10 * 1000, 10 * 1000);

		mTimer.schedule(new SafeTimerTask(mHandler) {
			@Override
			public void exec() {
				if(mAdapterPro == null) {
					return;
				}
				// Advances one page and wraps to the first page: with 3 pages and index 2, 2 >= 2
				// gives page 0, and index 1 gives page 2. With no pages the count minus one is -1,
				// so the result is page 0.
				vpPro.setCurrentItem(mCurProIndex >= mAdapterPro.getCount() - 1
						? 0 : mCurProIndex + 1);
			}
		}, mProPagerInterval, mProPagerInterval);

		//二维码刷新
		mTimer.schedule(new SafeTimerTask(mHandler) {
			@Override
			public void exec() {
			}
		}, mQrCodeRefreshInterval, mQrCodeRefreshInterval);

		//定时刷新商家信息
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadShopData();
			}
		}, 200 + (long)(Math.random()*9800));
		// The repeated load starts after 10 minutes plus up to 180000 ms (36000 * 5), then repeats
		// every 10 minutes.
		mTimer.schedule(
				new SafeTimerTask(mHandler) {
					@Override
					public void exec() {
						loadShopData();
					}
				},
				mShopDataRefreshInterval + (long) (Math.random() * 36000.0 * 5.0),
				mShopDataRefreshInterval);

	}

	/**
	 * MainActivity dismisses this screen when it is destroyed: the Timer's thread and its tasks end
	 * then. Another dismiss (the display changed) keeps them, as the screen is shown again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(isDestroyed()){
			mTimer.cancel();
		}
	}

	/**
	 * Reached through the MESSAGE_FLAG message. It empties the order list, blanks the current-item
	 * fields through refreshHead(null, false) and hides the order panel.
	 */
	private void setOrderLayoutGone() {
		if(isDestroyed()){
			return;
		}
		mListPro.clear();
		mAdapterOrderPro.notifyDataSetChanged();
		refreshHead(null, false);
		rlOrderInfo.setVisibility(View.GONE);
		tvProCount.setText("");
		tvOrderPrice.setText("");
	}


	private void loadShopData() {
		// Each callback is handled by the anonymous LoadShopDataTask. Most of them check
		// isDestroyed first and post view work through runOnUiThread; a failure schedules a retry
		// through the listener.
		TaskManager.get().addTask(
				new LoadShopDataTask() {
					@Override
					public void onLoadInfoSucceed(ShopInfo merchantInfo) {
						if (isDestroyed()) {
							return;
						}
						mMerchantInfo = merchantInfo;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshUI();
							}
						});

					}

					@Override
					public void onLoadProSucceed(final ArrayList<Product> list) {
						if (isDestroyed()) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								mMapPro.clear();

								// Splits the list into pages by integer division. For example, 20
								// products give page 0 (items 0 to 7), page 1 (items 8 to 15) and
								// page 2 (items 16 to 19); any items past 32 are dropped.
								for (int i = 0; i < list.size() && i < PRO_SIZE * 4; i++) {
									int page = i / PRO_SIZE;
									if (!mMapPro.containsKey(page)) {
										mMapPro.put(page, new ArrayList<Product>());
									}
									mMapPro.get(page).add(list.get(i));
								}

								// Shows one nav indicator per filled page: with 3 pages, children
								// 0 to 2 are visible and the rest are gone.
								for (int i = 0; i < llNav.getChildCount(); i++) {
									llNav.getChildAt(i).setVisibility(i < mMapPro.size() ?
											View.VISIBLE : View.GONE);
								}

								if(mMapPro.size() > 0){
									refreshBottomNav();
								}

								// Resets the page-cycling position to the first page before the
								// adapter is told its data changed.
								mCurProIndex = 0;

								mAdapterPro.notifyDataSetChanged();
							}
						});
					}

					@Override
					public void onLoadBannerV2Succeed(final ArrayList<BannerResult_V2.Banner> list, int interval) {
						if (isDestroyed()) {
							return;
						}
						// Cancels the previous banner task before it is replaced, so repeated
						// loads do not stack several carousels on the shared Timer.
						if(mBannerTask != null){
							mBannerTask.cancel();
						}
						mBannerTask = new TimerTask() {
							@Override
							public void run() {
								if (mAdapterBanner == null) {
									return;
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try{
											// The same wrap rule as the product pager; any
											// exception from the pager is printed and the tick is
											// skipped.
											vpBanner.setCurrentItem(mCurBannerIndex >= mAdapterBanner.getCount() - 1
													? 0 : mCurBannerIndex + 1);
										} catch (Exception e){
											e.printStackTrace();
										}
									}
								});

							}
						};
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Replaces the contents in place, because AdBannerV2Adapter holds
								// this same list instance.
								mListBanner.clear();
								mListBanner.addAll(list);
								mCurBannerIndex = 0;
								mAdapterBanner.notifyDataSetChanged();
							}
						});
						// interval is used as both the delay and the period in milliseconds; a
						// value of 5000, for example, advances the banner every 5 s starting 5 s
						// from now.
						mTimer.schedule(
								mBannerTask,
								interval, interval
						);
					}

					@Override
					public void onCheckVipResult(final boolean isVip) {
						if (isDestroyed()) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// VIP merchants get the bottom name and VIP marks, and the plain
								// name is hidden; non-VIP merchants get the reverse.
								if(isVip){
									tvNameBottom.setVisibility(View.VISIBLE);
									ivVipLogBottom.setVisibility(View.VISIBLE);
									ivVipLog.setVisibility(View.VISIBLE);
									tvName.setVisibility(View.GONE);
								} else {
									tvNameBottom.setVisibility(View.GONE);
									ivVipLogBottom.setVisibility(View.GONE);
									ivVipLog.setVisibility(View.GONE);
									tvName.setVisibility(View.VISIBLE);
								}
							}
						});
					}

					@Override
					public void onGetQrPayUrl(final String downloadUrl, boolean isCustomPic) {
						mCustomQrPayPic = isCustomPic;
						// Reloads the picture only the first time or when the URL changes; the
						// custom-picture flag above is refreshed on every call regardless.
						if(TextUtils.isEmpty(mStaticQrPayDownloadUrl) || !mStaticQrPayDownloadUrl.equals(downloadUrl)){
							mStaticQrPayDownloadUrl = downloadUrl;
							Glide.with(getContext()).load(mStaticQrPayDownloadUrl).asBitmap().fitCenter().into(ivStaticQrpayCode);
						}
					}

					@Override
					public void onGetQrPayHintUrl(String leftUrl, String bottomUrl) {
						// Both hint images use the same base prefix, and the bundled placeholders
						// stay visible until each download finishes.
						final String URL_PRE = HttpManager.local("http://assets.example/uploads/");

						Glide.with(getContext())
								.load(URL_PRE + leftUrl)
								.asBitmap()
								.fitCenter()
								.placeholder(R.drawable.img_qrpay_hint_left)
								.into(ivQrPayHintLeft);

						Glide.with(getContext())
								.load(URL_PRE + bottomUrl)
								.asBitmap()
								.fitCenter()
								.placeholder(R.drawable.img_qr_pay_hint_bottom)
								.into(ivQrPayHintBottom);
					}

					@Override
					public void onLoadInfoFailed() {
						if (isDestroyed()) {
							return;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				}.setListener(new TaskListener() {
					@Override
					public void onSucceed() {
						if (isDestroyed()) {
							return;
						}
					}

					@Override
					public void onFailed(String msg) {
						if (isDestroyed()) {
							return;
						}
						// A failed load is retried after 60 s, separate from the periodic timer;
						// the retry checks again because the Activity may be destroyed by then.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isDestroyed()) {
									return;
								}
								loadShopData();
							}
						}, 60000);
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
					}
				})
		);
	}

	/**
	 * Any exception thrown by the Activity call is printed and dropped, so the posted work simply
	 * does not run.
	 */
	private void runOnUiThread(Runnable runnable) {
		try{
			mActivity.runOnUiThread(runnable);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * If the check throws, it answers false, and the screen carries on as if it were live.
	 */
	private boolean isDestroyed() {
		try{
			return mActivity.isDestroyed();
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The indicator for mCurProIndex becomes 44 dp wide in the darker colour, and the others
	 * become 16 dp in the lighter one. requestLayout is needed because the widths are changed on
	 * the existing LayoutParams objects in place.
	 */
	private void refreshBottomNav() {
		int widthNormal = DensityUtils.dp2px(16);
		int widthSelected = DensityUtils.dp2px(44);
		for (int i = 0; i < llNav.getChildCount(); i++) {
			View nav = llNav.getChildAt(i);
			nav.getLayoutParams().width = i == mCurProIndex ? widthSelected : widthNormal;
			nav.setBackgroundColor(Color.parseColor(i == mCurProIndex ? "#469C0D" : "#98D172"));
		}
		llNav.requestLayout();
	}

	/**
	 * Removing any pending message first keeps at most one clear queued, so each call restarts the
	 * 20-second countdown.
	 */
	private synchronized void setOrderLayoutGoneDelay() {
		mHandler.removeMessages(MESSAGE_FLAG);
		mHandler.sendEmptyMessageDelayed(MESSAGE_FLAG, mDismissAfterPayDelay);
	}

	/**
	 * Once mMerchantInfo is set, merchant and booth are read without null checks.
	 */
	private void refreshUI() {
		if(mMerchantInfo == null) return;
		Merchant merchant = mMerchantInfo.merchant;
		Booth booth = mMerchantInfo.booth;

		tvName.setText(merchant.legal_name);
		tvNameBottom.setText(merchant.legal_name);
		tvBoothNo.setText(booth.no);
		tvAddress.setText(booth.address);
		tvTel.setText(TextUtils.isEmpty(mMerchantInfo.tel) ? "" : mMerchantInfo.tel);

		// A star is lit whenever avgScore is greater than its index, so fractions round up: with
		// 3.5 and five stars, indexes 0 to 3 are lit and index 4 is gray.
		float avgScore = DecimalUtil.parse(mMerchantInfo.avgScore);
		for (int i = 0; i < llScore.getChildCount(); i++) {
			((ImageView) llScore.getChildAt(i)).setImageResource(
					avgScore > i ? R.mipmap.ic_star : R.mipmap.ic_star_gray);
		}
		if(!TextUtils.isEmpty(mMerchantInfo.head_pic_url)){
			Glide.with(getContext()).load(HttpManager.local("http://assets.example/uploads/" + mMerchantInfo.head_pic_url))
					.asBitmap().fitCenter()
					.placeholder(R.mipmap.img_head)
					.into(ivHead);
		}
	}

	private void setupAdapter() {
		if (mAdapterPro == null) {
			mAdapterPro = new ProductAdapter(getContext(), mMapPro);
			vpPro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					mCurProIndex = position;
					refreshBottomNav();
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			vpPro.setAdapter(mAdapterPro);
		}

		if (mAdapterBanner == null) {
			mAdapterBanner = new AdBannerV2Adapter(getContext(), mListBanner);
			vpBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					mCurBannerIndex = position;
				}

				@Override
				public void onPageSelected(int position) {
					// Ignores positions past the end of the list; only banners whose ad_type
					// equals LePassAd are reported when their page is selected.
					if(position >= mListBanner.size()){
						return;
					}
					BannerResult_V2.Banner banner = mListBanner.get(position);
					if(!TextUtils.isEmpty(banner.ad_type)
							&& banner.ad_type.equals("LePassAd")){
						HttpManager.reportLePassAd(banner);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			vpBanner.setAdapter(mAdapterBanner);
		}

		if (mAdapterOrderPro == null) {
			mAdapterOrderPro = new SimpleRecycleViewAdapter<OrderPro>(getContext(), mListPro,
					R.layout.item_order_pro) {
				@Override
				protected void setup(SimpleRecyclerHolder holder, int position, OrderPro pro) {
					// Rows alternate between white and a light gray. The numbering counts down:
					// with 3 items, position 0 shows "3." and position 2 shows "1.".
					holder.getRootView().setBackgroundColor(position % 2 == 0 ?
							Color.WHITE : Color.parseColor("#F2F5F8"));
					holder.setText(R.id.item_tv_name, mListPro.size() - position + "." + pro.name);
					holder.setText(R.id.item_tv_num, DecimalUtil.trim2Str(pro.num));
					holder.setText(R.id.item_tv_unit_price, pro.getSingleRealPrice());
					holder.setText(R.id.item_tv_price, pro.getRealPrice());
				}
			};
			rvPro.setAdapter(mAdapterOrderPro);
			rvPro.setLayoutManager(new LinearLayoutManager(getContext()));
		}
	}

	@Override
	public void showQrcode(final String content) {
		if(isDestroyed()){
			return;
		}
		// An empty URL (ShowQrcodeEvent("") when the pay dialog closes) takes the code away.
		if(TextUtils.isEmpty(content)){
			hideQrcode();
			return;
		}
		// QR encoding runs as a TaskManager task, and the bitmap is posted back to the Activity;
		// destroyed is checked again because the Activity may end while the code is being encoded.
		TaskManager.get().addTask(new Task() {
			@Override
			public void exec() throws Exception {
				final Bitmap bitmap = Encode.encodeQR(new Encode.Builder(App.getAppContext())
						.setColor(Color.BLACK)
						.setContents(content)
						.build());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isDestroyed()){
							llQrcode.setVisibility(View.VISIBLE);
							ivPayQrcode.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	@Override
	public void hideQrcode() {
		if(isDestroyed()){
			return;
		}
		// INVISIBLE keeps the panel's space in the layout, while GONE is used for the order panel.
		llQrcode.setVisibility(View.INVISIBLE);
	}

	@Override
	public void refreshHead(OrderPro pro, boolean isQrPay) {
		if(isDestroyed()){
			return;
		}
		// A null pro leaves all four values empty, which blanks the current-item fields.
		String name = "";
		String toatal = "";
		String price = "";
		String num = "";
		if (pro != null) {
			name = !TextUtils.isEmpty(pro.name) ? pro.name : "";
			price = DecimalUtil.trim2Str(pro.price);
			num = DecimalUtil.trim2Str(pro.num);
			// The total is price times num before formatting: a price of 2.5 and a num of 4 give
			// 10.
			toatal = DecimalUtil.trim2Str(pro.price * pro.num);

			rlOrderInfo.setVisibility(View.VISIBLE);
			// While a static pay URL is known, that picture is loaded into the order-time QR view
			// instead of an encoded code.
			if(!TextUtils.isEmpty(mStaticQrPayDownloadUrl)){
				llQrcode.setVisibility(View.VISIBLE);
				Glide.with(getContext()).load(mStaticQrPayDownloadUrl).asBitmap().fitCenter().into(ivPayQrcode);
			}
			// The clear timer is armed only when no order list is shown; refreshOrder fills
			// mListPro and cancels the pending clear.
			if(mListPro.isEmpty()){
				setOrderLayoutGoneDelay();
			}
		}

		mAdapterOrderPro.notifyDataSetChanged();

		tvCurProName.setText(name);
		tvCurProNum.setText(num);
		tvCurProPrice.setText(price);
		tvCurProTotalPrice.setText(toatal);
	}

	@Override
	public void refreshOrder(Order order) {
		if(isDestroyed()){
			return;
		}
		// order.prolist is copied without a null check. The count shown is the number of order
		// lines, not the quantity sold, and the price shown is the unpaid amount.
		llQrcode.setVisibility(View.INVISIBLE);
		mListPro.clear();
		mListPro.addAll(order.prolist);
		if(mListPro.size() > 0){
			rlOrderInfo.setVisibility(View.VISIBLE);
			tvProCount.setText(mListPro.size() + "");
			tvOrderPrice.setText(DecimalUtil.trim2Str(order.getUnpaidPrice()));
		} else {
			rlOrderInfo.setVisibility(View.GONE);
		}
		cancelOrderLayoutGoneTask();
		mAdapterOrderPro.notifyDataSetChanged();
	}

	/**
	 * Synchronized on this together with setOrderLayoutGoneDelay, so removing and rearming the
	 * clear message do not interleave.
	 */
	public synchronized void cancelOrderLayoutGoneTask() {
		mHandler.removeMessages(MESSAGE_FLAG);
	}
}
