/*
 * Runs the sales screen, with a product list on the left and the shopping cart on the right. It
 * tracks mCurPro, the order line being built before it joins mOrder. MarketOrderEventHub drives
 * the flow: onSelect sets or increments mCurPro, the keypad's confirm adds it to the order, and
 * onJoin clears it. Scale readings set the quantity of weighed products, and keypad input sets the
 * price. Every change is mirrored to the header views, an optional second display and
 * TopScreenManager. The activity also syncs offline orders behind a progress HUD, pings the
 * websocket every 30 s, and hosts a settings drawer whose clicks arrive through onViewClicked.
 */
package com.ke51.market.view.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ke51.market.App;
import com.ke51.market.R;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.Product;
import com.ke51.market.bean.result.BaseResult;
import com.ke51.market.custom.FloatValueTextWatcher;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.event.EditProPriceEvent;
import com.ke51.market.event.ShowQrcodeEvent;
import com.ke51.market.event.ToastEvent;
import com.ke51.market.hardware.scales.ScalesManager;
import com.ke51.market.hardware.scales.WeightParsedListener;
import com.ke51.market.hardware.vicescreen.s2screen.display.MarketDisplay;
import com.ke51.market.hardware.vicescreen.s2screen.display.MarketDisplay2;
import com.ke51.market.hardware.vicescreen.s2screen.display.ViceDisplay;
import com.ke51.market.net.http.CallbackPro;
import com.ke51.market.net.http.HttpManager;
import com.ke51.market.net.websocket.EchoWebSocketManager;
import com.ke51.market.receiver.MainReceiver;
import com.ke51.market.setting.AutoEraseConfig;
import com.ke51.market.setting.FacePayInputScreenConfig;
import com.ke51.market.setting.GatherVoiceConfig;
import com.ke51.market.setting.PrintConfig;
import com.ke51.market.setting.ScalesConfig;
import com.ke51.market.task.CheckVersionTask;
import com.ke51.market.task.SyncOrderTask;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.ArithUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.DensityUtils;
import com.ke51.market.util.JsonUtil;
import com.ke51.market.util.MarketOrderEventHub;
import com.ke51.market.util.OrderManager;
import com.ke51.market.util.ScanGunKeyEventHelper;
import com.ke51.market.util.ShopInfoUtils;
import com.ke51.market.util.SpeechUtils;
import com.ke51.market.util.TopScreenManager;
import com.ke51.market.view.dialog.AlertDialog;
import com.ke51.market.view.dialog.DiscountDialog;
import com.ke51.market.view.dialog.SourceProListDialog;
import com.ke51.market.view.fragment.ProsFragment;
import com.ke51.market.view.fragment.ShopCartFragment;
import com.ke51.market.view.widget.KeyboardViewForMarket;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 营业页面
 */
public class MainActivity extends BaseActivity implements MarketOrderEventHub.MarketOrderOpWatcher, ScanGunKeyEventHelper.OnScanListener {

    /**
     * Request codes passed to startActivityForResult and requestPermissions in checkPermission.
     */
    private static final int REQUEST_CODE_OPEN_BLUETOOTH = 100;
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 101;
    /**
     * The view binder assigns these bound views directly, so they must stay non-private, and they
     * are null after unbind.
     */
    TextView tvNameCurPro;
    TextView tvNumCurPro;
    TextView tvPriceCurPro;
    TextView tvTotalPriceCurPro;
    RelativeLayout rlProFractionPrice;
    TextView tvProFractionPrice;
    FrameLayout flContainerLeft;
    FrameLayout flContainerRight;
    DrawerLayout drawer;
    ImageView ivLogo;
    TextView tvBoothName;
    TextView tvSetInputScreen;
    TextView tvSetPrintOrder;
    TextView tvSetGatherVoice;
    TextView tvHistoryOrder;
    TextView tvSetting;
    TextView tvCreateMember;
    TextView tvMemberManager;
    LinearLayout llVersionInfo;
    TextView tvVersionInfo;
    TextView tvLogout;
    LinearLayout llSet;
    private MainReceiver mReceiver;
    private FragmentManager mFragmentManager;
    private ShopCartFragment mFragmentShopCart;
    private ProsFragment mFragmentPros;
    private Handler mHandle;
    private KProgressHUD hud;
    /**
     * True from queuing a SyncOrderTask until its onCompleted runs; it blocks a second sync and
     * blocks leaving the screen.
     */
    private boolean mSyncing;
    private ScalesManager mScales;
    private boolean mScalesHold;
    /**
     * The previous and current scaled scale readings; the reading handler compares them for
     * equality to skip repeats.
     */
    private float mLastWeight;
    private float mCurWeight;
    /**
     * Line being weighed or priced before it is added to the order; null when nothing is selected,
     * and most handlers return early in that case.
     */
    private OrderPro mCurPro;
    private AutoEraseConfig mCfgAutoErase;
    private OrderManager mOrderManager;
    /**
     * The order held by OrderManager; discounts and erases change it in place, and onDestroy
     * clears it.
     */
    private Order mOrder;
    private ScanGunKeyEventHelper mScanGunKeyEventHelper;
    private PrintConfig mPrtCfg;
    private GatherVoiceConfig mGatherVoiceCfg;
    private FacePayInputScreenConfig mInputScrCfg;
    private ViceDisplay mViceDisplay;
    private Timer mTimer;
    MarketOrderEventHub mEventHub;
    /**
     * Drawer width in pixels, 200 dp; the slide listener scales it by the slide offset to move
     * llSet along with the drawer's edge.
     */
    private int drawerLayoutWidth;
    /**
     * Negative, so the settings button starts partly off the left edge.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before initData, which reads llSet and hands tvPriceCurPro to the
        // cart fragment.
        ButterKnife.bind(this);
        initData();
        // initView attaches the fragments that initData creates, so these two calls cannot swap
        // order.
        initView();
    }

    /**
     * Sets up permissions, the receiver, the scale and keypad callbacks, the fragments, a delayed
     * offline sync, the configs and the ping timer.
     */
    private void initData() {
        checkPermission();
        initReceiver();
        TopScreenManager.get().createServer();

        if (App.supportUpgrade()) {
            Beta.autoCheckUpgrade = true;
        }

        mHandle = new Handler();
        mScanGunKeyEventHelper = new ScanGunKeyEventHelper();
        mScanGunKeyEventHelper.setOnScanListener(this);
        mCfgAutoErase = new AutoEraseConfig();
        mOrderManager = OrderManager.get();
        mOrder = mOrderManager.getOrder();

        // greenrobot EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mEventHub = MarketOrderEventHub.get();
        // Drops watchers left over from any earlier screen before this activity and its fragments
        // register.
        mEventHub.unRegisterAll();
        // Opens the scale with a listener that turns raw readings into a quantity on mCurPro;
        // readings for unselected or non-weighed lines are ignored.
        mScales = ScalesManager.get().setListener(new WeightParsedListener() {
            @Override
            public void onWeightParsed(final float weight) {
                // The reading is handled on the UI thread because it writes mCurPro and refreshes
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurPro == null || !mCurPro.isUnitOfWeight()) return;

                        mLastWeight = mCurWeight;
                        // Raw readings are scaled only to detect repeats; two readings map to the
                        // same value only when they are equal, so a steady weight causes no
                        // refresh.
                        mCurWeight = (weight + 5) / 10;
                        if (mCurWeight == mLastWeight) return;

                        mScales.resetWeightKeep();
                        String unit = mCurPro.unit_name;
                        float num=weight;
                        // The raw reading is treated as grams: 1250 becomes 1.25 for the kilogram
                        // names, 2.5 for the 500 g units, and 25 for the 50 g unit; gram units and
                        // unknown unit names keep 1250.
                        if ("千克".equals(unit) || "公斤".equals(unit) || unit.equalsIgnoreCase("kg")) {
                            num=weight/1000;
                        } else if ("斤".equals(unit)||"500g".equals(unit)|| "500G".equals(unit)) {
                            num=weight/500;
                        } else if ("两".equals(unit)) {
                            num=weight/50;
                        }else if ("克".equals(unit)||unit.equalsIgnoreCase("g")) {
                            num=weight;
                        }
                        // Quantity is cut to three decimals when ScalesConfig.RETAIN_THREE is set,
                        // and to two otherwise.
                        mCurPro.num = DecimalUtil.trim(num,ScalesConfig.RETAIN_THREE?3:2);
                        refreshHead();
                        refreshViceHead(false);
                    }
                });
            }

            // A stable weight triggers a refresh with auto-erase applied, which a plain reading
            // does not.
            @Override
            public void onWeightKeep(final float weight) {
                if (mCurPro == null || !mCurPro.isUnitOfWeight()) return;

                // The beep needs both a raw weight above 300 and the beep-after-keep setting.
                if (weight > 300 && ScalesConfig.BEEP_AFTER_KEEP) {
                    SpeechUtils.get().beep();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshHead(true);
                        refreshViceHead(true);
                    }
                });
            }
        }).open();
        // Passed to the cart fragment; maps each keypad action to the current line, the scale or
        // the order.
        KeyboardViewForMarket.KeyboardOnClickListener keyboardListener = new KeyboardViewForMarket.KeyboardOnClickListener() {
            @Override
            public void onClickConfirm() {
                if (mCurPro == null) return;
                // A zero or negative quantity, such as an empty scale, cannot be added.
                if (mCurPro.num <= 0) {
                    toast("商品数量不能为零");
                    return;
                }

                if (mCurPro.isUnitOfWeight()) {
                    mScales.isWeightKeep();
                }

                // The line joins the order first; the hub then notifies its registered watchers,
                // this activity among them.
                mOrderManager.addPro(mCurPro);
                mEventHub.notifyForJoin(mCurPro);
            }

            @Override
            public void onReset() {
                // Zero and tare reach only the built-in scales of the listed device types; other
                // devices get a hint to use the external scale.
                if (!App.isS2Device()&&!App.isUanDevices()&&!App.isTPS655Device()){
                    toast("该设备不支持该功能，请在外接电子秤上操作");
                    return;
                }
                mScales.zero();
            }

            @Override
            public void onTare() {
                if (!App.isS2Device()&&!App.isUanDevices()&&!App.isTPS655Device()){
                    toast("该设备不支持该功能，请在外接电子秤上操作");
                    return;
                }
                mScales.tare();
            }

            @Override
            public void onClear() {
                if (mCurPro != null) {
                    // The price field is set to "0" directly as well, so the field and the model
                    // agree before the header refresh.
                    mCurPro.price = 0;
                    tvPriceCurPro.setText("0");
                    refreshHead();
                    refreshViceHead(false);
                }
            }

            @Override
            public void onTextChangedByActive(String s) {
                // Typing with no product selected empties the price field and pauses the scale;
                // with a product selected the scale is told to keep its reading.
                if (mCurPro == null) {
                    tvPriceCurPro.setText("");
                    mScales.pause();
                } else {
                    mScales.keep();
                }
            }

            @Override
            public void onErase() {
                showDiscountDialog(DiscountDialog.TYPE_ERASE);
            }

            @Override
            public void onDiscount() {
                showDiscountDialog(DiscountDialog.TYPE_DISCOUNT);
            }

            @Override
            public void onCashPay() {
                mFragmentShopCart.quickPay("现金支付");
            }

            @Override
            public void onTableCardPay() {
                mFragmentShopCart.quickPay("台卡支付");
            }

            // Saves the current price as the product's new price, both locally through
            // EditProPriceEvent and on the server.
            @Override
            public void onPriceUpdated() {
                if (mCurPro == null) {
                    toast("未选中商品");
                    return;
                }
                // Zero is accepted here; only negative prices are refused.
                if (mCurPro.price < 0) {
                    toast("价格不合法");
                    return;
                }
                // Only price is filled in; the other product fields are sent as null in the edit
                // request.
                Product pro = new Product();
                pro.price = "" + mCurPro.price;
                pro.name = null;
                pro.bar_code = null;
                pro.pic_url = null;
                pro.unit = null;
                // Posted before the request, so local listeners update even if the server call
                // fails.
                EventBus.getDefault().post(new EditProPriceEvent(mCurPro.proid, mCurPro.price));
                final String name = mCurPro.name; // the reply may come after the product joined (mCurPro cleared)
                HttpManager.getServerApi().editPro(
                        map("id", mCurPro.proid)
                                .add("product", JsonUtil.toJson(pro))
                ).enqueue(new CallbackPro<BaseResult>() {
                    @Override
                    public void success(BaseResult r) {
                        if (r.isSucceed()) {
                            MainActivity.this.toast(name + "价格已修改");
                        }
                    }
                });
            }
        };

        // The fragments are created here but attached in initView.
        mFragmentManager = getSupportFragmentManager();
        mFragmentShopCart = new ShopCartFragment();
        mFragmentShopCart.setKeyboardListener(keyboardListener);
        // The cart fragment gets the price field; text changes in it reach the price watcher set
        // up in initView.
        mFragmentShopCart.setNumTextView(tvPriceCurPro);
        mFragmentPros = new ProsFragment();
        mEventHub.register(this, mFragmentPros, mFragmentShopCart);

        // 延时完成离线单数据同步操作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    syncOneByOne();
                }
            }
        }, 3000);

        mPrtCfg = new PrintConfig().load();
        mInputScrCfg = new FacePayInputScreenConfig().load();
        mGatherVoiceCfg = new GatherVoiceConfig().load();

        mTimer = new Timer();
        // The first ping runs 30 s after start and then every 30 s on the Timer's own thread;
        // onDestroy cancels it.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EchoWebSocketManager.get().ping();
            }
        }, 30 * 1000, 30 * 1000);
        drawerLayoutWidth = DensityUtils.dp2px(200);
        offset =-getResources().getDimensionPixelSize(R.dimen.dp_12);
        // Applies the resting position of the settings button; the drawer listener later shifts
        // the same params by the drawer's slide.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llSet.getLayoutParams();
        layoutParams.setMargins(offset, 0, 10, 10);
        llSet.setLayoutParams(layoutParams);
        llSet.invalidate();
    }

    /**
     * Opens the discount dialog in discount or erase mode; it refuses an order with no lines.
     */
    private void showDiscountDialog(final int type) {
        if (mOrder.prolist.size() == 0) {
            toast("请先选购商品");
            return;
        }

        DiscountDialog dialog = new DiscountDialog(this, mOrder, type) {
            @Override
            public void discount(float rate/*折扣率*/) {
                MainActivity.this.mOrder.discount(rate, true);
                // After a discount to any rate but 10, the configured auto-erase runs on the new
                // unpaid total.
                if (rate != 10f) { // 如果是原价，不执行自动抹零
                    autoEraseAfterDiscount();
                }
                MainActivity.this.mEventHub.notifyForEdit(null);
            }

            @Override
            public void fraction(float fraction) {
                // Non-negative values are fixed amounts to take off; negative values are unit
                // codes handled by erase, e.g. -2 erases to whole yuan.
                if (fraction >= 0) {
                    MainActivity.this.mOrder.fraction(fraction, true);
                } else {
                    erase((int) fraction);
                }
                MainActivity.this.mEventHub.notifyForEdit(null);
            }
        };
        // The hub notification after each change lets the cart and order screens redraw.
        dialog.show(1f, 1f);
    }

    /**
     * Cuts the unpaid total down to a whole multiple of a unit: code -1 gives 0.1, -2 gives 1, and
     * any other code gives 10.
     */
    private void erase(int eraseType) {
        Order order = mOrder;
        // Any earlier erase is removed first, so erases replace each other instead of stacking.
        order.removePay("抹零");
        float erase = 10;
        // 根据输入框输入值设定抹零单位
        if (eraseType == -1) {
            erase = .1f;
        } else if (eraseType == -2) {
            erase = 1;
        }
        float remain = order.getUnpaidPrice();
        // Totals not above one unit are left alone; for example 0.8 with unit 1.
        if (remain <= erase) return;
        // The remainder becomes the erase amount: an unpaid 23.45 with unit 1 records 0.45,
        // leaving 23.
        float fraction = DecimalUtil.trimByStrValue(ArithUtil.divideAndRemainder("" + remain, "" + erase), 2);
        if (fraction != 0) {
            order.fraction(fraction);
        }
    }

    /**
     * Runs after a discount. Uses the saved auto-erase setting's unit, 0 for 0.1 and 1 for 1, with
     * 10 otherwise, and either rounds or truncates.
     */
    private void autoEraseAfterDiscount() {
        AutoEraseConfig cfg = mCfgAutoErase.load();
        Order order = mOrder;
        if (!cfg.eanble) return;

        int fraction_unit = cfg.fraction_unit;
        order.removePay("抹零");
        float erase = 10;
        if (fraction_unit == 0) { // 角
            erase = .1f;
        } else if (fraction_unit == 1) { // 圆
            erase = 1;
        }
        float remain = order.getUnpaidPrice();
        if (remain <= erase) return;
        float fraction;
        if (cfg.round) { // 四舍五入
            // With rounding, the scale is 1 - fraction_unit decimals; for example, 23.6 at unit 1
            // rounds to 24, giving a fraction of -0.4, so rounding up records a negative erase.
            fraction = DecimalUtil.trimByStrValue(remain, 3 - fraction_unit - 2); // 抹零后价格
            fraction = DecimalUtil.trim(remain - fraction, 2); // 抹零数
        } else {
            // Without rounding, the remainder is cut, so 23.6 at unit 1 records 0.6.
            fraction = ArithUtil.divideAndRemainder("" + remain, "" + erase);
        }
        fraction = DecimalUtil.trimByStrValue(fraction, 2);
        if (fraction != 0) {
            order.fraction(fraction);
        }
    }

    /**
     * Needs initData to have run, because it attaches mFragmentPros and mFragmentShopCart and
     * reads mOrder through the second display.
     */
    private void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        mFragmentManager.beginTransaction().add(R.id.fl_container_left, mFragmentPros)
                .add(R.id.fl_container_right, mFragmentShopCart)
                .commit();

        tvPriceCurPro.addTextChangedListener(new FloatValueTextWatcher() {
            @Override
            public void onTextChanged(float price) {
                // Keypad price edits apply only while a line is selected and the watcher is not
                // held; the price is kept to two decimals and both headers refresh with
                // auto-erase.
                if (mCurPro == null || isHold()) return;
                setHold(true);
                mCurPro.price = DecimalUtil.trim(price, 2);
                refreshHead(true);
                refreshViceHead(true);
                if (price == 0) {
                    mScalesHold = false;
                }
            }
        });

        // 副屏初始化
        DisplayManager dmr = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = null;
        if (dmr != null) {
            presentationDisplays = dmr.getDisplays();
            if (presentationDisplays.length > 1) {
                if (ShopInfoUtils.get().isViceVersion2()) {
                    mViceDisplay = new MarketDisplay2(context, presentationDisplays[1]);
                } else {
                    mViceDisplay = new MarketDisplay(context, presentationDisplays[1]);
                }
            }
        }
        refreshViceScreen();

        TopScreenManager.get().refreshOrder();

        drawer.setScrimColor(Color.TRANSPARENT);

        // One params object is captured and changed on every slide callback.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llSet.getLayoutParams();
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                        // At slide offset 0.5 the left margin becomes half of 200 dp plus the
                        // negative offset, so the button follows the drawer's edge.
                        layoutParams.setMargins((int)(drawerLayoutWidth*slideOffset)+ offset, 0, 10, 10);
                        llSet.setLayoutParams(layoutParams);
                        llSet.invalidate();
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {}

                    @Override
                    public void onDrawerOpened(View drawerView) {}

                    @Override
                    public void onDrawerStateChanged(int newState) {}
                });


        tvBoothName.setText(ShopInfoUtils.get().getShopInfo().booth.name);
        tvVersionInfo.setText("菜芯：v" + App.getVersionName());
        // The check callback can run off the UI thread, so the version label is updated through
        // runOnUiThread.
        if (App.supportUpgrade()) {
            // 检查升级
            TaskManager.get().addTask(new CheckVersionTask() {
                @Override
                public void hasLatestVersion(UpgradeInfo info) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvVersionInfo.setText("菜芯：v" + App.getVersionName() + "\r\n有新版本，点击更新");
                        }
                    });
                }
            });
        }

        // Member entries stay at their layout visibility unless the shop has member-management
        // rights.
        if (ShopInfoUtils.get().getVipManagerAuth()) {
            tvCreateMember.setVisibility(View.VISIBLE);
            tvMemberManager.setVisibility(View.VISIBLE);
        }
    }

    private void refreshHead() {
        refreshHead(false);
    }

    /**
     * Fills the header with the current line's name, quantity and price; with the flag set, it
     * also previews the auto-erase on the line price without changing the order.
     */
    private void refreshHead(boolean needAutoErase/*是否应用自动抹零*/) {
        // The erase row is hidden up front and shown again only when a non-zero erase is found.
        rlProFractionPrice.setVisibility(View.GONE);
        String name = "";
        String num = "";
        String price = "";
        float fraction = 0;
        if (mCurPro != null) {
            name = mCurPro.name;
            num = DecimalUtil.trim2Str(mCurPro.num,3) + mCurPro.unit_name;
            float realPrice = mCurPro.getRealPrice();
            price = "" + realPrice;
            // Set here as well, because the early returns below skip the later setText calls.
            tvNameCurPro.setText(name);
            tvNumCurPro.setText(num);
            tvTotalPriceCurPro.setText(price);
            if (needAutoErase) {
                AutoEraseConfig cfg = mCfgAutoErase.load();
                if (!cfg.eanble) { // 没有启用自动抹零
                    refreshTopScreenHead(name, price, num, 0);
                    return;
                }
                if (realPrice <= 0) {
                    refreshTopScreenHead(name, price, num, 0);
                    return;
                }
                int fraction_unit = cfg.fraction_unit;
                float erase = 10; // 大于抹零值的时候点去执行自动抹零
                if (fraction_unit == 0) { // 角
                    erase = .1f;
                } else if (fraction_unit == 1) { // 圆
                    erase = 1;
                }
                // Prices not above one unit show no erase, e.g. 0.08 with unit 0.1.
                if (realPrice <= erase) {
                    refreshTopScreenHead(name, price, num, 0);
                    return;
                }
                float remain;
                if (cfg.round) { // 四舍五入
                    // At unit 0 with rounding, 12.34 becomes 12.3 and the erase shown is 0.04.
                    remain = DecimalUtil.trimByStrValue(realPrice, 3 - fraction_unit - 2); // 抹零后价格
                    fraction = DecimalUtil.trim(realPrice - remain, 2); // 抹零数
                } else {
                    fraction = ArithUtil.divideAndRemainder("" + realPrice, "" + erase);
                    remain = realPrice - fraction;
                }
                fraction = DecimalUtil.trim(fraction, 2);
                if (fraction != 0) {
                    // The header price shows the amount after erase, and the erase amount appears
                    // in its own row.
                    price = DecimalUtil.trim2Str(remain);
                    rlProFractionPrice.setVisibility(View.VISIBLE);
                    tvProFractionPrice.setText("抹零 " + fraction + "元");

                }
            }
        }
        tvNameCurPro.setText(name);
        tvNumCurPro.setText(num);
        tvTotalPriceCurPro.setText(price);
        refreshTopScreenHead(name, price, num, fraction);
    }

    /**
     * Sends to the top screen mCurPro.price as totalPrice, the line price, and the erase amount,
     * left blank when it is zero.
     */
    private void refreshTopScreenHead(String name, String price, String num, float fraction) {
        String totalPrice = "";
        if (mCurPro != null) {
            totalPrice = "" + mCurPro.price;
        }
        String fractionStr = "";
        if (fraction != 0) {
            fractionStr = DecimalUtil.trim2Str(fraction);
        }
        TopScreenManager.get().refreshActivePro(name, num, totalPrice, price, fractionStr);
    }

    private void refreshViceScreen() {
        refreshViceHead();
        refreshViceOrder();
    }

    private void refreshViceHead() {
        refreshViceHead(false);
    }

    /**
     * Shows the second display on first use, then redraws both its head and its order.
     */
    private void refreshViceHead(boolean needAutoErase) {
        if (mViceDisplay != null) {
            if (!mViceDisplay.isShowing()) {
                mViceDisplay.show();
            }
            mViceDisplay.refreshHead(mCurPro, needAutoErase);
            mViceDisplay.refreshOrder(mOrder);
        }
    }

    private void refreshViceOrder() {
        if (mViceDisplay != null) {
            if (!mViceDisplay.isShowing()) {
                mViceDisplay.show();
            }
            mViceDisplay.refreshOrder(mOrder);
        }
    }

    /*添加前数据发生了改变*/
    @Override
    public void onEdit(OrderPro pro) {
        refreshViceOrder();
        TopScreenManager.get().refreshOrder();
    }

    @Override
    public void onJoin(OrderPro pro) {
        TopScreenManager.get().refreshOrder();
        // Clearing mCurPro before the price field is emptied means the price watcher has no line
        // to write to.
        mCurPro = null;
        refreshHead();
        refreshViceHead(false);
        tvPriceCurPro.setText("");
    }

    @Override
    public void onSelect(OrderPro pro) {
        // Reselecting the same counted product adds one; a weighed product or a different product
        // replaces the current line.
        if (mCurPro != null && mCurPro.proid.equals(pro.proid) && !mCurPro.isUnitOfWeight()) {
            mCurPro.num++;
        } else {
            mCurPro = pro;
        }
        // Resetting the weight pair makes the next scale reading count as new, unless it scales to
        // exactly 1.
        mCurWeight = 1;// fix the default value
        mLastWeight = 0; // 0 may never occur, so i init it
        mScales.resetWeightKeep();
        refreshHead(true);
        refreshViceHead(true);
        // Writing the price field goes through the price watcher, which sets mCurPro.price from
        // this text unless the watcher is held.
        tvPriceCurPro.setText("" + mCurPro.getOriginalPrice());
    }

    @Override
    public void onClear() {
        refreshViceOrder();
        TopScreenManager.get().refreshOrder();
    }

    /*关闭页面*/
    @Override
    public void onBackPressed() {
        // Leaving is blocked while a sync runs; if offline orders remain, the user can sync or go
        // on to the exit choice; if the query throws, no dialog appears.
        if (mSyncing) {
            toast("同步离线订单后再继续操作");
            return;
        }

        List olist = null;
        try {
            olist = DaoManager.get().getOffLineOrderDao().queryAll(); // 不进行同步，检查离线订单
            if (olist.size() > 0) { // 离线订单不为空
                new AlertDialog(this) {
                    @Override
                    public void onConfirm() {
                        syncOneByOne();
                    }

                    @Override
                    public void onCancel() {
                        showExitDialog();
                    }
                }.setCancelText("退出")
                        .setTitle("提示")
                        .setHint("有" + olist.size() + "笔离线订单，是否同步")
                        .setHintTextSize(16)
                        .setConfirmText("去同步")
                        .show();
            } else {
                showExitDialog();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirming returns to the login screen; cancelling just closes this screen.
     */
    private void showExitDialog() {
        new AlertDialog(this) {
            @Override
            public void onConfirm() {
                MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
                MainActivity.this.finish();
            }

            @Override
            public void onCancel() {
                MainActivity.this.finish();
            }
        }.setCancelText("直接退出")
                .setTitle("提示")
                .setHint("返回至登录界面或退出")
                .setHintTextSize(16)
                .setConfirmText("返回登录")
                .show();
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread.
     */
    public void onEventMainThread(ToastEvent event) {
        toast(event.message);
    }

    public void onEventMainThread(ShowQrcodeEvent event) {
        // The QR code goes to the second display only while it is showing, and always to the top
        // screen.
        if (mViceDisplay != null && mViceDisplay.isShowing()) {
            mViceDisplay.showQrcode(event.url);
        }
        TopScreenManager.get().showQr(event.url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViceDisplay != null) {
            mViceDisplay.dismiss();
        }
        if (mScales != null) {
            mScales.close();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The shared order is emptied, and the top screen is refreshed afterwards so it shows the
        // empty order.
        mOrder.clear();

        TopScreenManager.get().refreshOrder();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        mEventHub.unRegisterAll();
        mTimer.cancel();
    }

    /**
     * Uploads all offline orders through one SyncOrderTask and shows progress in a HUD; it does
     * nothing if a sync is running, the query fails or no orders are stored.
     */
    private void syncOneByOne() {
        if (mSyncing) return;

        List olist = null;
        try {
            olist = DaoManager.get().getOffLineOrderDao().queryAll(); // 不进行同步，检查离线订单
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (olist == null || olist.size() == 0) {
            return;
        }

        final int ordersCount = olist.size();

        // The HUD is built once and reused; each run resets its maximum, label and progress.
        if (hud == null) {
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                    .setCancellable(false)
                    .setDimAmount(0.7f)
                    .setLabel("正在上传营业数据，请稍后...");
        }
        hud.setMaxProgress(ordersCount);
        hud.show();
        hud.setDetailsLabel("0/" + ordersCount);
        hud.setProgress(0);
        // Set before the task is queued, so onBackPressed and another call see the sync at once.
        mSyncing = true;
        SyncOrderTask task = new SyncOrderTask(olist) {
            @Override
            public void onCompleted(final int successCount, final int errorCount) {
                // Cleared before the UI work is posted, so the flag drops even if the HUD dismiss
                // runs later.
                mSyncing = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hud.dismiss();
                        if (errorCount == 0) {
                            MainActivity.this.toast("订单同步完成");
                        } else {
                            MainActivity.this.toast("订单同步完成，成功" + successCount + "笔，失败" + errorCount + "笔");
                        }
                    }
                });
            }

            @Override
            public void onProgressUpdate(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows a count such as "3/10" next to the bar.
                        hud.setDetailsLabel(progress + "/" + ordersCount);
                        hud.setProgress(progress);
                    }
                });
            }
        };
        TaskManager.get().addTask(task);
    }

    /**
     * Handles every click bound by the view binder. Setting toggles save at once and redraw the
     * drawer text; navigation entries close the drawer 500 ms after starting the next screen.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_set_input_screen: // 更改输入方式
                mInputScrCfg.vice = !mInputScrCfg.vice;
                mInputScrCfg.update();
                refreshSetMenu();
                break;
            case R.id.tv_set_print_order: // 结账后打印
                mPrtCfg.printAfterOrder = !mPrtCfg.printAfterOrder;
                mPrtCfg.update();
                refreshSetMenu();
                break;
            case R.id.tv_set_gather_voice: // 收款播报
                mGatherVoiceCfg.enable = !mGatherVoiceCfg.enable;
                mGatherVoiceCfg.update();
                refreshSetMenu();
                break;
            case R.id.tv_history_order:
                delayCloseDrawer();
                goToActivity(OrderListActivity.class);
                break;
            case R.id.tv_setting: // 系统设置
                delayCloseDrawer();
                goToActivity(SettingActivity.class);
                break;
            case R.id.tv_create_member:
                delayCloseDrawer();
                goToActivity(CreateMemberActivity.class);
                break;
            case R.id.tv_member_manager:
                delayCloseDrawer();
                goToActivity(MemberManagerActivity.class);
                break;
            case R.id.tv_source:
                delayCloseDrawer();
                SourceProListDialog dialog = new SourceProListDialog(this);
                dialog.show();
                break;
            case R.id.ll_version_info:
                if (App.supportUpgrade()) {
                    Beta.checkUpgrade(); // 检查版本
                    // Resets the label, dropping any new-version hint that the version check
                    // added.
                    tvVersionInfo.setText("菜芯：v" + App.getVersionName());
                }
                break;
            case R.id.tv_logout:
                // Logging out goes through the same offline-order and exit dialogs as the back
                // key.
                closeDrawer();
                onBackPressed();
                break;
            case R.id.ll_set_button:
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
                // 点击选项时更新配置
                mPrtCfg = new PrintConfig().load();
                mInputScrCfg = new FacePayInputScreenConfig().load();
                mGatherVoiceCfg = new GatherVoiceConfig().load();
                refreshSetMenu();
                break;
        }
    }

    /**
     * 延时关闭抽屉页面
     */
    private void delayCloseDrawer() {
        // The 500 ms delay closes the drawer after the next screen has started.
        mHandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeDrawer();
            }
        }, 500);
    }

    private void closeDrawer() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
    }

    /**
     * Needs all three configs loaded; initData and the drawer button both load them.
     */
    private void refreshSetMenu() {
        tvSetInputScreen.setText("刷脸输入：" + (mInputScrCfg.vice ? "副屏" : "主屏"));
        tvSetPrintOrder.setText("打印小票：" + (mPrtCfg.printAfterOrder ? "开启" : "关闭"));
        tvSetGatherVoice.setText("收款播报：" + (mGatherVoiceCfg.enable ? "开启" : "关闭"));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes an open drawer and consumes the key; with the drawer shut it reaches super
        // and then onBackPressed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
                return true;
            }
        } else if (event.getDevice() != null && !"Virtual".equals(event.getDevice().getName())) {
            mScanGunKeyEventHelper.analysisKeyEvent(event, null);
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 检查权限
     */
    public void checkPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            //校验是否已具有模糊定位权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ACCESS_COARSE_LOCATION);
            }
        } else {
            try {
                // The Bluetooth adapter is null on devices without Bluetooth; the catch absorbs
                // the resulting exception.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_CODE_OPEN_BLUETOOTH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers MainReceiver for USB attach and detach, the printer permission action and finished
     * downloads; onDestroy unregisters it.
     */
    private void initReceiver() {
        mReceiver = new MainReceiver();
        IntentFilter mFilter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        mFilter.addAction("com.be.print.USB_PERMISSION");
        mFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        try {
            registerReceiver(mReceiver, mFilter);
        } catch (Exception e) {
            // If registration throws, the receiver is unregistered and registered once more.
            unregisterReceiver(mReceiver);
            registerReceiver(mReceiver, mFilter);
        }
    }

    @Override
    public void onScanForBarCode(String barcode) {
        // Scans are forwarded only while the product fragment is attached.
        if (mFragmentPros != null && mFragmentPros.isAdded()) {
            mFragmentPros.onScanForBarCode(barcode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the second display on every return, e.g. after a settings or order screen.
        refreshViceScreen();
    }
}
