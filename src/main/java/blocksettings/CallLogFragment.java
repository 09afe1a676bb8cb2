/*
 * Shows the phone's call log in a RecyclerView and reloads it when the call log provider reports a
 * change or a local "blocked log updated" broadcast arrives. Both sources share the
 * reloadScheduled flag and one Handler, so a burst of signals causes a single delayed
 * loadCallLogs. Query results are kept in callLogs and pushed to the adapter by refreshList, which
 * shows them as they are, queries blocked calls, or filters them, depending on filterType. While
 * any permission in checkPermissions is missing, an item with layout type 10002 is kept at index 0
 * as a header. onAttach must run first, because almost every method reads mainActivity.
 */
package blocksettings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.qualetor.callblocker.BlockerApplication;
import com.qualetor.callblocker.R;
import com.qualetor.callblocker.activity.MainActivity;
import com.qualetor.callblocker.bean.CallLogBean;
import com.qualetor.callblocker.receivers.LocalBroadcastReceiver;
import com.qualetor.callblocker.utils.AnalyticsLogger;
import com.qualetor.callblocker.utils.AppFonts;
import com.qualetor.callblocker.utils.AppPrefs;
import com.qualetor.callblocker.utils.DeviceUtils;
import com.qualetor.callblocker.utils.LogUtils;
import com.qualetor.callblocker.utils.PermissionUtils;
import com.qualetor.callblocker.utils.SimUtils;

import app.calllog.CallLogDeleter;
import app.calllog.CallLogFilter;
import app.calllog.CallLogLoadCallback;
import app.calllog.CallLogQueryTask;
import app.calllog.CallLogRangeLoader;
import app.calllog.DeleteCallback;
import app.calllog.FilterCallback;
import app.calllog.SlidingLoadCallback;

import app.adapter.CallLogTabAdapter;
import broadcast.BroadcastActions;
import consent.ConsentHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogFragment extends Fragment {

    /**
     * Created in initViews; onScrolled fetches it again from the RecyclerView if it is ever null.
     */
    private LinearLayoutManager layoutManager;

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Null until the first onCreateView, which is why the query and filter callbacks check it
     * before use.
     */
    public CallLogTabAdapter adapter;
    private FrameLayout emptyContainer;
    private TextView emptyView;

    private MainActivity mainActivity;
    /**
     * Updated by onScrolled and read when scrolling stops, to choose which rows loadCallLogRange
     * fills in; both start at 0.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private boolean dataLoaded = false;

    private LocalBroadcastReceiver callLogReceiver;// 接收广播接收器,实时更新拦截记录
    /**
     * True while a delayed reload is waiting to run; the observer and the broadcast receiver both
     * check and set it.
     */
    private boolean reloadScheduled = false;

    /**
     * Chooses the mode in refreshList: 0 shows callLogs unchanged, 5 queries blocked calls through
     * CallLogFilter.query, and any other value is passed to CallLogFilter.filter.
     */
    public int filterType;
    /**
     * Latest non-empty query or range-load result, with the 10002 header at index 0 when
     * onDataLoaded added one; refreshList, filtering and range loads all read it.
     */
    public ArrayList<CallLogBean> callLogs;

    /**
     * No-argument Handler, so it runs on the looper of the thread that constructs the fragment;
     * the observer delivers onChange on it too.
     */
    private Handler handler = new Handler();
    private ContentObserver callLogObserver = new ContentObserver(handler) {

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true makes changes this app makes itself, such as deletions, also trigger
            // a reload.
            return true;
        }

        //当通话记录改变时，执行该方法
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            if (LogUtils.debuggable) LogUtils.logError("wbb", "当通话记录改变时，执行该方法: " + selfChange);
            // Example: three change notifications within one second schedule only one
            // loadCallLogs, which runs 1000 ms after the first.
            if (!reloadScheduled) {
                reloadScheduled = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the query starts, so a change that arrives during the
                        // query schedules another reload and is not lost.
                        reloadScheduled = false;
                        if (LogUtils.debuggable) LogUtils.logError("wbb", "加载数据");

                        loadCallLogs();
                    }
                }, 1000);
            }
        }
    };


    /**
     * Sets a minimum fetch interval of 3600 seconds and XML defaults, then fetches and activates
     * asynchronously; the listener is tied to mainActivity and only logs whether new values were
     * activated.
     */
    private void initRemoteConfig() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(mainActivity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    Log.d("ContentValues", "Config params updated: " + updated);
                }
            }
        });
    }

    /**
     * Reads the active value straight after initRemoteConfig starts its fetch, so it sees defaults
     * or earlier activated values until the fetch completes; "hasdraw" shows the consent dialog,
     * and any other value hides it.
     */
    private void applyDrawConfig() {
        String configValue = mFirebaseRemoteConfig.getString("main_draw_enabled");

        if (configValue.equals("hasdraw")) {
            ConsentHelper.showDialog(mainActivity);
        } else {
            ConsentHelper.hideDialog(mainActivity);
        }

    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.call_log_list);

        layoutManager = new LinearLayoutManager(mainActivity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 设置固定大小
        recyclerView.setHasFixedSize(true);

        emptyContainer = rootView.findViewById(R.id.emptyContainer);
        emptyView = rootView.findViewById(R.id.emptyView);
        Typeface regular = AppFonts.robotoRegular();
        emptyView.setTypeface(regular);


        // Must exist before setItemClickListener, which registers the listener on it.
        adapter = new CallLogTabAdapter(mainActivity);
        recyclerView.setAdapter(adapter);

        setItemClickListener();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, the range recorded during the scroll is used to load
                // data for the rows the user can see.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 滚动停止
                    loadCallLogRange(callLogs, firstVisiblePosition, lastVisiblePosition);
                }
                // 检查是否滚动到列表的末尾
                if (!recyclerView.canScrollVertically(1)) {
                    if (LogUtils.debuggable) LogUtils.logError("searchList", "onScrollStateChanged到底了");

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (layoutManager == null) {
                    layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                }
                // Positions change only when the list really moved; a layout pass with dy of 0
                // keeps the previous range.
                if (dy > 0) { //向下滚动
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                } else if (dy < 0) { //向上滚动
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                }
            }
        });

    }

    /**
     * True only when the adapter's first item is the 10002 permission header; used so the
     * empty-result path adds it only once.
     */
    private boolean hasHeaderItem() {
        if (adapter != null && adapter.getData() != null) {
            ArrayList<CallLogBean> callLogBeanList = adapter.getData();
            if (callLogBeanList.size() > 0) {
                CallLogBean bean = callLogBeanList.get(0);
                if (bean != null && bean.getLayoutType() == 10002) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts an asynchronous query of the call log URI, newest first. Both callbacks replace
     * callLogs and refresh only on a non-empty result; only onDataLoaded handles an empty result,
     * the header and the block counts.
     */
    private void loadCallLogs() {
        CallLogQueryTask queryHandler = new CallLogQueryTask(mainActivity.getContentResolver(), new CallLogLoadCallback() {
            @Override
            public void onLoadFinished(ArrayList<CallLogBean> result) {
                // No header is added here: this is the same list onDataLoaded had, so a header
                // added there is still in it.
                if (result != null && result.size() > 0) { // 查询出来有数据
                    callLogs = result;
                    refreshList();
                }

            }

            @Override
            public void onDataLoaded(ArrayList<CallLogBean> result, HashMap<String, Integer> blockMap) {
                if (result != null && result.size() > 0) { // 查询出来有数据
                    if (adapter == null) return; // 检查adapter是否为null


                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }

                    // A list item with layout type 10002 is the header shown while any permission
                    // from checkPermissions is missing. It is added once at index 0 of each new
                    // result, since the result replaces the adapter's data.
                    if (!checkPermissions()) {
                        if (result.get(0).getLayoutType() != 10002) {
                            // 创建并插入头项
                            CallLogBean headBean = new CallLogBean();
                            headBean.setLayoutType(10002);
                            result.add(0, headBean);
                        }
                    }

                    callLogs = result;
                    // Without a map the adapter keeps the counts it already had.
                    if (blockMap != null)
                        adapter.setTempIdCounts(blockMap);
                    refreshList();
                } else {
                    // Empty or null result: the adapter is cleared, a header is added if
                    // permissions are missing and none is present, and the empty view is shown.
                    if (adapter == null) return; // 检查adapter是否为null

                    // An emptied call log leaves no old rows behind.
                    callLogs = result;
                    adapter.clearData();
                    adapter.notifyDataSetChanged();
                    if (!checkPermissions()) {
                        if (!hasHeaderItem()) {
                            CallLogBean headBean = new CallLogBean();
                            headBean.setLayoutType(10002);

                            adapter.addData(headBean, false);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        // 异步查询
        queryHandler.startQuery(0, null, SimUtils.getCallLogUri(), null, null, null, "date DESC");
    }

    /**
     * Acts only for the 10002 header and only once checkPermissions passes. It removes the header
     * from the adapter and from callLogs and logs an analytics event unless the application's skip
     * flag is set. If no header is at index 0 it returns early, so no event is logged and the skip
     * flag stays as it is.
     */
    public void onNotificationPermissionChanged(int layoutType) {// 通知权限发生改变

        if (layoutType == 10002) {
            if (checkPermissions()) {
                if (adapter != null && adapter.getData() != null) {
                    ArrayList<CallLogBean> callLogBeanList = adapter.getData();
                    if (callLogBeanList.size() > 0) {
                        CallLogBean bean = callLogBeanList.get(0);
                        if (bean != null && bean.getLayoutType() == 10002) {
                            adapter.removeData(0);
                            adapter.notifyItemRemoved(0);
                            adapter.notifyItemRangeChanged(0, callLogBeanList.size());
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }

                // This removes the header that onDataLoaded inserted at the front of callLogs, if
                // callLogs has it.
                if (callLogs != null && callLogs.size() > 0 && callLogs.get(0).getLayoutType() == 10002)
                    callLogs.remove(0);
                // A set skip flag suppresses counting for this one change; it is reset below, so
                // the next change is counted.
                if (!BlockerApplication.getInstance().skipNotificationCount) {
                    if (LogUtils.debuggable)
                        LogUtils.logError("wbb", "开启通知管理权限次数");
                    AnalyticsLogger.getInstance().logEvent("openNotificationManagerCount");
                }
                BlockerApplication.getInstance().skipNotificationCount = false;

            }
        }

    }

    /**
     * Listens for BroadcastActions.ACTION_BLOCKED_LOG_UPDATED and schedules the same reload as the
     * observer, but after 800 ms; because the flag is shared, whichever signal comes first sets
     * the delay.
     */
    private void registerReceiver() {

        callLogReceiver = new LocalBroadcastReceiver(new LocalBroadcastReceiver.ReceiverCallback() {
            @Override
            public void onReceive(Intent intent) {

                if (LogUtils.debuggable)
                    LogUtils.logError("wbb", "注册监听拦截数据更新");

                if (!reloadScheduled) {
                    reloadScheduled = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloadScheduled = false;
                            if (LogUtils.debuggable) LogUtils.logError("wbb", "拦截数据 加载数据");

                            loadCallLogs();
                        }
                    }, 800);
                }

            }
        });
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(callLogReceiver, new IntentFilter(BroadcastActions.ACTION_BLOCKED_LOG_UPDATED));
    }

    /**
     * Hands the visible range and current list to CallLogRangeLoader; a non-empty result replaces
     * callLogs and refreshes the list. Only exceptions thrown while starting the load are caught
     * here.
     */
    private void loadCallLogRange(ArrayList<CallLogBean> callLogs, int firstVisiblePosition, int lastVisiblePosition) {

        try {
            if (LogUtils.debuggable) LogUtils.logError("wbb", "滑动后查询 start:" + firstVisiblePosition + " end:" + lastVisiblePosition);
            CallLogRangeLoader.load(firstVisiblePosition, lastVisiblePosition, callLogs, new SlidingLoadCallback() {
                @Override
                public void onLoaded(ArrayList<CallLogBean> result) {
                    if (result != null && result.size() > 0) { // 查询出来有数据
                        CallLogFragment.this.callLogs = result;
                        refreshList();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The inflated view is kept in rootView, so setup runs once per fragment instance and later
     * calls return the same view. The query, observer, receiver and remote config start either at
     * once when core permissions are held, or in the permission callback after they are granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_call_log, container, false);
            initViews();
            // 检查并请求权限
            if (PermissionUtils.hasCorePermissions(mainActivity)) {
                loadCallLogs();
                registerObserver(mainActivity);
                registerReceiver();
                // Remote config is set up only when this preference is set; otherwise the consent
                // dialog is hidden.
                if (AppPrefs.isFbFirstDialogShow()) {
                    initRemoteConfig();
                    applyDrawConfig();
                } else {
                    ConsentHelper.hideDialog(mainActivity);

                }
                if (adapter != null)
                    adapter.showSimSlot = SimUtils.isDualSim(mainActivity);

            } else {
                // If permission is never granted, nothing is loaded and neither the observer nor
                // the receiver is registered.
                PermissionUtils.requestPhonePermissions(mainActivity, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        loadCallLogs();
                        registerObserver(mainActivity);
                        registerReceiver();
                        if (AppPrefs.isFbFirstDialogShow()) {
                            initRemoteConfig();
                            applyDrawConfig();
                        } else {
                            ConsentHelper.hideDialog(mainActivity);

                        }
                        if (adapter != null)
                            adapter.showSimSlot = SimUtils.isDualSim(mainActivity);
                    }
                });
            }
        }


        return rootView;
    }


    /**
     * Unregistration happens here rather than in onDestroyView because the cached rootView,
     * observer and receiver live as long as the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (callLogObserver != null && mainActivity != null &&
                    PermissionUtils.hasCorePermissions(mainActivity)) {
                mainActivity.getContentResolver().unregisterContentObserver(callLogObserver);
            }

            if (mainActivity != null && callLogReceiver != null) {
                LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(callLogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the cached rootView from its old parent, so the next onCreateView can return it
     * without it already having a parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (rootView != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                if (parent != null) {
                    parent.removeView(rootView);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a show event each time the fragment becomes visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsLogger.getInstance().logEvent("calllogFragmentShowCount");

        }
    }

    /**
     * Reloads the adapter's ad if one was shown before. The pending dialog preference is cleared
     * only when the dialog is actually shown because overlay permission is missing; if permission
     * is present, the preference stays set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && adapter.adShown) {
            adapter.loadAd();
        }
        if (AppPrefs.isDialogShow()) {
            if (!PermissionUtils.hasOverlayPermission()) {
                ConsentHelper.showDialog(mainActivity);
                AppPrefs.setDialogShow(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a MainActivity.
        this.mainActivity = (MainActivity) context;
    }


    public void refreshList() {

        // Mode 0 gives the adapter callLogs as stored, including a header at index 0 if
        // onDataLoaded added one.
        if (filterType == 0) {
            if (callLogs != null && adapter != null) {
                adapter.setData(callLogs, true);
                adapter.notifyDataSetChanged();

                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }


        } else if (filterType == 5) {


            // With filterType 5, the list shows every call the app recorded as blocked, after the
            // header if permissions are missing; the empty view shows when there is none.
            CallLogFilter.query(new FilterCallback() {
                // The adapter is cleared first, so results from an earlier mode do not remain.
                @Override
                public void onFiltered(ArrayList<CallLogBean> result) {
                    if (adapter != null) {
                        adapter.clearData();

                        if (adapter != null) {
                            if (!checkPermissions()) {
                                CallLogBean headBean = new CallLogBean();
                                headBean.setLayoutType(10002);
                                adapter.addData(headBean, false);
                            }
                        }

                        adapter.setData(result, false);
                        adapter.notifyDataSetChanged();
                        if (emptyView != null) {
                            // Only a null result shows the empty view; an empty but non-null list
                            // leaves it hidden.
                            emptyView.setVisibility(result == null ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            });

        } else {
            // Other modes filter the stored callLogs by filterType; a null or empty result shows a
            // toast and the empty view, and the header goes at index 0 when permissions are
            // missing.
            CallLogFilter.filter(callLogs, filterType, new FilterCallback() {
                @Override
                public void onFiltered(ArrayList<CallLogBean> result) {
                    if (adapter != null) {
                        if (result != null && result.size() > 0) { // 查询出来有数据
                            if (emptyView != null) {
                                emptyView.setVisibility(View.GONE);
                            }
                        } else {
                            // A fresh list, so the header can still be inserted and the adapter
                            // never receives null.
                            result = new ArrayList<>();
                            Toast.makeText(BlockerApplication.getInstance(), BlockerApplication.getInstance().getResources().getString(R.string.no_calllog), Toast.LENGTH_SHORT).show();
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!checkPermissions()) {
                            CallLogBean headBean = new CallLogBean();
                            headBean.setLayoutType(10002);
                            result.add(0, headBean);
                        }
                        adapter.setData(result, true);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }


    /**
     * Deletes by the entry's number and system type, then re-renders callLogs as it stands; a
     * fresh query follows only when the call log observer reports the change.
     */
    private void deleteCallLog(CallLogBean callLogBean) {
        CallLogDeleter.delete(BlockerApplication.getInstance(), callLogBean.getNumber(), callLogBean.getSysteme_type(), new DeleteCallback() {
            @Override
            public void onDeleted() {
                refreshList();
            }
        });
    }

    /**
     * A long click asks for confirmation in a dialog that a touch outside cannot dismiss;
     * confirming deletes the entry, and exceptions from starting the delete are only printed.
     */
    private void setItemClickListener() {


        adapter.setOnItemLongClickListener(new CallLogTabAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, CallLogBean bean) {
                Dialog dialog = new AlertDialog.Builder(mainActivity)
                        .setMessage(R.string.delete_calllog_prompt)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 用户点击确定按钮的处理逻辑
                                try {
                                    deleteCallLog(bean);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 用户点击取消按钮的处理逻辑
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }


    /**
     * With notifyForDescendants set to true, changes to individual entries under the call log URI
     * also reach the observer.
     */
    private void registerObserver(Activity activity) {
        activity.getContentResolver().registerContentObserver(SimUtils.getCallLogUri(), true, callLogObserver);
    }

    /**
     * All three conditions must hold; if any one fails, the list keeps the 10002 header at the
     * top.
     */
    public boolean checkPermissions() {
        return PermissionUtils.isCallScreeningRoleHeld(mainActivity) &&
                PermissionUtils.hasOverlayPermission() &&
                DeviceUtils.isIgnoringBatteryOptimizations(mainActivity);
    }

}
