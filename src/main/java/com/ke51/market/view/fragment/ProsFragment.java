/*
 * Shows the market product grid under a horizontal category bar, with controls to park ("hang up")
 * the current order and restore a parked one. initData loads all products and categories from the
 * DAO. It puts a synthetic "all" category with id "-1" first, keeps only categories that own at
 * least one product, and selects "all". initView then wires the adapters and listeners to these
 * in-place lists. Taps and barcode hits are sent out through MarketOrderEventHub, and the watcher
 * callbacks bring changes back into refreshUI. refreshUI recounts quantities per product and per
 * category from the order lines and updates the hang-up controls.
 */
package com.ke51.market.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ke51.market.R;
import com.ke51.market.adapter.gridadapter.MarketProlistAdapter;
import com.ke51.market.adapter.recycleapter.RecyclerViewSpacesItemDecoration;
import com.ke51.market.adapter.recycleapter.SimpleRecycleViewAdapter;
import com.ke51.market.bean.Cate;
import com.ke51.market.bean.Order;
import com.ke51.market.bean.OrderPro;
import com.ke51.market.bean.Product;
import com.ke51.market.db.dao.DaoManager;
import com.ke51.market.event.EditProPriceEvent;
import com.ke51.market.task.InitShopDataTask;
import com.ke51.market.task.Task;
import com.ke51.market.task.TaskListener;
import com.ke51.market.task.TaskManager;
import com.ke51.market.util.ArithUtil;
import com.ke51.market.util.DecimalUtil;
import com.ke51.market.util.DensityUtils;
import com.ke51.market.util.HangUpManager;
import com.ke51.market.util.MarketOrderEventHub;
import com.ke51.market.util.OrderManager;
import com.ke51.market.view.dialog.HangUpListMarketDialog;
import com.ke51.market.view.dialog.HangupMsgMarketDialog;
import com.ke51.market.view.widget.pulltorefresh.PullToRefreshBase;
import com.ke51.market.view.widget.pulltorefresh.PullToRefreshGridView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProsFragment extends BaseFragment implements MarketOrderEventHub.MarketOrderOpWatcher {

    /**
     * 全局商品
     */
    private ArrayList<Product> mListAllPros = new ArrayList<>();
    /**
     * 分类列表, prolist为的商品是在allpros的子集
     */
    private ArrayList<Cate> mListCate = new ArrayList<>();

    /**
     * The category adapter highlights the item that is this same object (==), not an equal one.
     */
    private Cate mCurCate;

    /**
     * Taken from OrderManager in initData. Hang-up, restore and onDestroyView all change it in
     * place.
     */
    private Order mOrder;

    private OrderManager mOrderManager;

    /**
     * The grid adapter's backing list. selCate refills it in place, so the adapter keeps the same
     * reference.
     */
    private ArrayList<Product> mListCurPros = new ArrayList<>();

    /**
     * The order lines from OrderManager. reCount sums them, and refreshUI enables the hang-up
     * button only when the list is non-empty.
     */
    private ArrayList<OrderPro> mListOrderPro = new ArrayList<>();
    /**
     * 从商品ID到单品数量的映射
     */
    private HashMap<String, Float> mMapProCount = new HashMap<>();
    /**
     * 从分类ID到分类数量的映射
     */
    private HashMap<String, Float> mMapCateCount = new HashMap<>();

    private SimpleRecycleViewAdapter<Cate> mAdapterCate;
    private MarketProlistAdapter mAdapterPro;



    /**
     * Set by ProsFragment$$ViewBinder, which is why they are package-visible rather than private.
     * They are null again after unbind.
     */
    Button btnRequestFocus;
    RecyclerView rvCate;
    PullToRefreshGridView gvPros;
    LinearLayout llHangup;
    TextView tvHangUp;
    TextView tvHangDown;
    TextView tvHangupCount;


    private MarketOrderEventHub mEventHub;
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_market, container, false);
        // Binding has to come first, because initView uses rvCate, gvPros and the hang-up views.
        unbinder = ButterKnife.bind(this, view);
        // initData fills mListCate and mListCurPros before initView wraps them in adapters.
        initData();
        initView();
        return view;
    }

    private void initData() {
        // initData also runs after each pull-to-refresh. The guard stops a second register for the
        // same subscriber, which EventBus rejects.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mEventHub = MarketOrderEventHub.get();
        mOrderManager = OrderManager.get();
        mOrder = mOrderManager.getOrder();
        try {
            // 下拉刷新时会再次调用，先清空
            mListAllPros.clear();
            mListCate.clear();

            // all pros
            mListAllPros.addAll(DaoManager.get().getProductDao().queryAll());
            // ords
            mListOrderPro = OrderManager.get().getPros();

            // 手动添加一个全部
            Cate cateAll = new Cate();
            // The "all" entry gets a copy of every product. reCount stores the order's total
            // quantity under the same id "-1".
            cateAll.name = "全部";
            cateAll.prolist = new ArrayList<>();
            cateAll.prolist.addAll(mListAllPros);
            // -1代表全部节点
            cateAll.id = "-1";
            mListCate.add(cateAll);
            // 过滤 UI 显示, 只有存在的Pro才能显示该分类
            List<Cate> cates = DaoManager.get().getCateDao().queryAll();
            // A category is kept only if some product's category_id equals its id, and break adds
            // it at most once. For example, categories A and B with products only in A give the
            // list [全部, A].
            for (Cate cate : cates) {
                for (Product pro : mListAllPros) {
                    if (pro.category_id.equals(cate.id)) {
                        mListCate.add(cate);
                        break;
                    }
                }
            }
            // 默认选中全部
            selCate(cateAll);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // 分类
        mAdapterCate = new SimpleRecycleViewAdapter<Cate>(getContext(), mListCate, R.layout.item_cate_market) {

            @Override
            protected void setup(SimpleRecyclerHolder holder, int position, Cate cate) {
                // Only the synthetic "all" entry gets its own background selector.
                holder.getRootView().setBackgroundResource(cate.id.equals("-1") ?
                        R.drawable.selector_all_cate_market : R.drawable.selector_cate_market);
                holder.getRootView().setSelected(mCurCate != null && mCurCate == cate);

                TextView tv_count = holder.findView(R.id.tv_count);
                // The category's quantity in the current order, as reCount totals it.
                Float count = mMapCateCount.get(cate.id);
                // The count is hidden for categories that have no lines in the order.
                tv_count.setVisibility(count == null ? View.GONE : View.VISIBLE);
                if (count != null) tv_count.setText("(" + ArithUtil.subZeroAndDot(DecimalUtil.trim2Str(count)) + ")");

                TextView tv_cate = holder.findView(R.id.tv_cate);
                tv_cate.setText(cate.name);
            }
        };
        rvCate.setAdapter(mAdapterCate);
        rvCate.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        HashMap<String, Integer> map = new HashMap<>();
        // The spacing map is keyed by side: 10dp on the left and 10dp on the right of each
        // category item.
        map.put("left_decoration", DensityUtils.dp2px(10f));
        map.put("right_decoration", DensityUtils.dp2px(10f));
        rvCate.addItemDecoration(new RecyclerViewSpacesItemDecoration(map));
        mAdapterCate.setOnItemClickListener(new SimpleRecycleViewAdapter.OnItemClickListener<Cate>() {
            @Override
            public void onItemClick(Cate data, int position) {
                selCate(data);
            }
        });

        // 商品
        mAdapterPro = new MarketProlistAdapter(getContext(), mListCurPros);
        mAdapterPro.setCounter(mMapProCount);
        gvPros.setAdapter(mAdapterPro);
        gvPros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes mListCurPros, the adapter's list. The tap only broadcasts a
                // new OrderPro as a selection and does not add it to the order here.
                OrderPro op = new OrderPro(mListCurPros.get(i));
                mEventHub.notifyForSelect(op);
            }
        });
        gvPros.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                float alpha;
                // 滑到底部时挂单栏半透明
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 5) {
                    alpha = 0.8f;
                } else
                    alpha = 1f;

                // onScroll fires on every scroll frame, so setAlpha runs only when the value
                // actually changes.
                if(llHangup.getAlpha() != alpha) {
                    llHangup.setAlpha(alpha);
                }
            }
        });
        gvPros.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                TaskManager.get().addTask(new InitShopDataTask(new TaskListener() {
                    @Override
                    public void onSucceed() {
                        // Stops the refresh indicator first, then reloads. initData calls selCate
                        // with the new "all" entry, so the selection returns to "all".
                        gvPros.onRefreshComplete();
                        gvPros.onReset();
                        initData();
                        refreshUI();
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        // On failure the toast shows the error and the indicator resets, while the
                        // lists keep their current data.
                        toast(errMsg);
                        gvPros.onRefreshComplete();
                        gvPros.onReset();
                    }
                }));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        refreshUI();
    }

    /**
     * Restores parked lines by throwing away the current order instead of parking it. The edit is
     * broadcast with no specific line.
     */
    private void recover(ArrayList<OrderPro> pros) {
        // 清空而不是挂单
        mOrder.clear();
        mOrderManager.addPro(pros);
        mEventHub.notifyForEdit(null);
    }

    /**
     * Parks the current lines as a new hung-up entry, empties only prolist rather than calling
     * mOrder.clear(), and then loads the restored lines.
     */
    private void replace(ArrayList<OrderPro> pros) {
        HangUpManager.get().hangUp(mOrder.prolist);
        // 清空再add
        mOrder.prolist.clear();
        mOrderManager.addPro(pros);
        mEventHub.notifyForEdit(null);
    }

    /**
     * A category's prolist is filled lazily by matching category_id, and only while it is null or
     * empty. The "all" entry arrives prefilled, so it is never rebuilt here.
     */
    private void selCate(Cate cate) {
        mCurCate = cate;
        if(isNull(mCurCate.prolist)) {
            mCurCate.prolist = new ArrayList<>();
        }
        if(isEmpty(mCurCate.prolist)) {
            for (Product pro : mListAllPros) {
                if(pro.category_id.equals(mCurCate.id)) {
                    mCurCate.prolist.add(pro);
                }
            }
        }

        mListCurPros.clear();
        mListCurPros.addAll(mCurCate.prolist);

        notifyDataChanged();
    }

    /**
     * The null checks matter because initData calls selCate before initView creates the adapters.
     */
    public void notifyDataChanged() {
        if(mAdapterPro != null) mAdapterPro.notifyDataSetChanged();
        if(mAdapterCate != null) mAdapterCate.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving the view discards the current order and every parked order before releasing the
        // bindings.
        mOrder.clear();
        HangUpManager.get().clear();
        unbinder.unbind();
    }

    @Override
    public void onEdit(OrderPro orderPro) {
        refreshUI();
    }

    @Override
    public void onJoin(OrderPro addproduct) {
        // 清空商品的选中高亮
        mAdapterPro.setSelProId("");
        refreshUI();
    }

    @Override
    public void onSelect(OrderPro showproduct) {
        // A selection changes only the highlight, not any counts, so a redraw is enough without
        // refreshUI.
        mAdapterPro.setSelProId(showproduct.proid);
        mAdapterPro.notifyDataSetChanged();
    }

    @Override
    public void onClear() {
        refreshUI();
    }

    /**
     * Counts go through reCount, which redraws the adapters when its task succeeds. The hang-down
     * button and the badge depend on how many orders are parked.
     */
    private void refreshUI() {
        reCount();
        int mapsize = HangUpManager.get().getMap().size();
        tvHangUp.setEnabled(mListOrderPro.size() > 0);
        tvHangDown.setEnabled(mapsize > 0);
        tvHangupCount.setVisibility(mapsize <= 0 ? View.GONE : View.VISIBLE);
        tvHangupCount.setText(mapsize + "");
    }

    /**
     * Rebuilds both maps from scratch on each call. For lines (A, p1, 2), (A, p2, 1) and (B, p1,
     * 0.5) it gives categories A=3, B=0.5, "-1"=3.5 and products p1=2.5, p2=1. "-1" is set only
     * when the sum is above 0, so the "all" count stays hidden for an empty order.
     */
    public void reCount() {
        Task t = new Task() {
            @Override
            public void exec() throws Exception {
                mMapProCount.clear();
                mMapCateCount.clear();
                float sum = 0;
                for (OrderPro pro : mListOrderPro) {
                    String cateId = pro.cateId;
                    String proId = pro.proid;
                    float num = pro.num;
                    // 分类数量统计
                    sum += num;
                    float cateNum = num;
                    // The first line of a category or product stores its own quantity, and each
                    // later line adds to the stored value.
                    if(mMapCateCount.containsKey(cateId)) {
                        cateNum = mMapCateCount.get(cateId) + num;
                    }
                    mMapCateCount.put(cateId, cateNum);

                    // 商品数量统计
                    if(mMapProCount.containsKey(proId)) {
                        num = mMapProCount.get(proId) + num;
                    }
                    mMapProCount.put(proId, num);
                }
                if(sum > 0)
                    mMapCateCount.put("-1", sum);
            }
        };
        t.setListener(new TaskListener() {
            @Override
            public void onSucceed() {
                notifyDataChanged();
            }

            @Override
            public void onFailed(String errMsg) {
            }
        });
        // Runs through TaskManager's sync path. onSucceed refreshes both adapters, and a failure
        // leaves the maps as exec left them.
        TaskManager.get().addSyncTask(t);
    }

    /**
     * The binder's debounced listeners on the two hang-up views call this method.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_hang_down:
                HashMap<String, ArrayList<OrderPro>> pros = HangUpManager.get().getMap();
                int size = pros.size();
                // With more than one parked order, a list dialog lets the user replace, recover or
                // clear.
                if(size > 1) {
                    new HangUpListMarketDialog(context, new HangUpListMarketDialog.HangupListener() {
                        @Override
                        public void onReplace(ArrayList<OrderPro> ords) {
                            replace(ords);
                        }

                        @Override
                        public void onRecover(ArrayList<OrderPro> ords) {
                            recover(ords);
                        }

                        @Override
                        public void onClear() {
                            refreshUI();
                        }
                    }).show();
                } else if (size == 1) {
                    // 因为非空 所以这里直接取
                    for (Map.Entry<String, ArrayList<OrderPro>> en : pros.entrySet()) {
                        final String key = en.getKey();

                        // If the current order is empty there is nothing to lose, so the parked
                        // order is restored without asking.
                        if(mOrderManager.isEmpty()) {
                            // 当前为空
                            recover(HangUpManager.get().fetch(key));
                        } else {
                            // 提示是否清空当前
                            new HangupMsgMarketDialog(context, new HangupMsgMarketDialog.HangupRecoveryListener() {
                                @Override
                                public void onReplace() {
                                    // Replace parks the current order first. Cover (onCover)
                                    // discards it through recover.
                                    replace(HangUpManager.get().fetch(key));
                                }

                                @Override
                                public void onCover() {
                                    recover(HangUpManager.get().fetch(key));
                                }
                            });
                        }
                        break;
                    }
                }
                break;
            case R.id.tv_hang_up:
                // Hang-up does nothing on an empty order. Otherwise it parks the lines, clears the
                // order and broadcasts a clear.
                if(notEmpty(mOrder.prolist)) {
                    HangUpManager.get().hangUp(mOrder.prolist);
                    mOrder.clear();
                    // 会清空购物车
                    mEventHub.notifyForClear();
                }
                break;
        }
    }

    /**
     * EventBus delivers this handler on the main thread because of its method name. The price goes
     * into the in-memory product first and is then saved through a fresh DAO query. For example,
     * 12.5f is stored as "12.5".
     */
    public void onEventMainThread(EditProPriceEvent ev) {
        String proId = ev.proId;
        float newprice = ev.price;
        // 更新列表中数据
        for (Product pro : mListAllPros) {
            if(pro.id.equals(proId)) {
                pro.price = newprice + "";
                break;
            }
        }
        // 保存到数据库
        Product pro = DaoManager.get().getProductDao().queryById(proId);
        // A product that is missing from the database keeps only the in-memory change.
        if(pro == null) return;
        pro.price = newprice + "";
        try {
            DaoManager.get().getProductDao().update(pro);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy matches the registration made in initData, which stays in
        // place across onDestroyView.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Empty or null barcodes are ignored. A match is broadcast as a selection, exactly like a grid
     * tap, and a miss shows a toast with the barcode.
     */
    public void onScanForBarCode(String barcode) {
        if(isEmpty(barcode)) return;

        Product pro = DaoManager.get().getProductDao().queryByBarcode(barcode);
        if(pro != null) {
            mEventHub.notifyForSelect(new OrderPro(pro));
        } else {
            toast("未找到商品，条码:" + barcode);
        }
    }
}
