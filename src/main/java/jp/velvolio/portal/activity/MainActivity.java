/*
 * Runs the app's top screen. It checks the app version over the network, then routes by the stored
 * setting condition to the terms screen, the tutorial, or the top view in normal or Lite layout.
 * It then fills the header (information and emergency notices, quake summary, weather, fortune)
 * and a tabbed ViewPager of article lists. Results arrive through asynchronous Retrofit and Loader
 * callbacks that store data in UqApplication, and the article requests count down in
 * mSecArticlesReqCount until setTabInfo builds or refreshes the pager. Pull to refresh, header
 * dragging and paging share flags that decide when another refresh may start, and dialogs are
 * shown through LifecyclePauseHandler messages.
 */
package jp.velvolio.portal.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.IOException;
import java.util.List;

import jp.velvolio.portal.ApiErrorDialogListener;
import jp.velvolio.portal.AppRetryDialogListener;
import jp.velvolio.portal.BackPressedListener;
import jp.velvolio.portal.BannerAdProvider;
import jp.velvolio.portal.CustomTabLayout;
import jp.velvolio.portal.Environment;
import jp.velvolio.portal.R;
import jp.velvolio.portal.TopQuakeLoader;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.VersionCheckDialogListener;
import jp.velvolio.portal.VersionForceDialogListener;
import jp.velvolio.portal.WeatherLoader;
import jp.velvolio.portal.adapter.TopFullTabPagerAdapter;
import jp.velvolio.portal.api.ApiAccess;
import jp.velvolio.portal.api.ApiAccessQuake;
import jp.velvolio.portal.api.ApiAppVersion;
import jp.velvolio.portal.api.ApiArticlesFlash;
import jp.velvolio.portal.api.ApiArticlesGenre;
import jp.velvolio.portal.api.ApiArticlesTop;
import jp.velvolio.portal.api.ApiComposition;
import jp.velvolio.portal.api.ApiEmergency;
import jp.velvolio.portal.api.ApiEmergencyResult;
import jp.velvolio.portal.api.ApiFortune;
import jp.velvolio.portal.api.ApiInformation;
import jp.velvolio.portal.api.ApiInformationResult;
import jp.velvolio.portal.api.ApiInterface;
import jp.velvolio.portal.api.ApiRequestVersionCheck;
import jp.velvolio.portal.component.CustomHeaderLayout;
import jp.velvolio.portal.component.DialogPauseHandler;
import jp.velvolio.portal.component.DraggingManagerLayout;
import jp.velvolio.portal.component.GachaMookView;
import jp.velvolio.portal.component.LifecycleHelper;
import jp.velvolio.portal.fragment.ApiErrorDialogFragment;
import jp.velvolio.portal.fragment.AppRetryDialogFragment;
import jp.velvolio.portal.fragment.BaseArticlesFragment;
import jp.velvolio.portal.fragment.ChangeNormalAdviceDialogFragment;
import jp.velvolio.portal.fragment.TopSettingFragment;
import jp.velvolio.portal.fragment.TopSideMenuFragment;
import jp.velvolio.portal.fragment.VersionCheckDialogFragment;
import jp.velvolio.portal.fragment.VersionForceDialogFragment;
import jp.velvolio.portal.utils.DateFormatUtils;
import jp.velvolio.portal.utils.DoubleClickCheck;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.NetworkUtils;
import jp.velvolio.portal.utils.SharedPrefUtils;
import jp.velvolio.portal.utils.VersionCheckUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Besides being the screen, the activity is the callback target for the setting and article
 * fragments, the version check request, the dialog fragments, the header height changes and the
 * dragging layer, so most public methods here are entry points called from those components rather
 * than from this class.
 */
public class MainActivity extends AppCompatActivity
        implements TopSettingFragment.TopSettingFragmentListener, BaseArticlesFragment.BaseArticlesFragmentListener,
        Callback<ApiAppVersion>, AppRetryDialogListener, VersionCheckDialogListener, VersionForceDialogListener,
        ApiErrorDialogListener, ChangeNormalAdviceDialogFragment.ChangeNormalAdviceListener,
        CustomHeaderLayout.OnChangeHeightListener, DraggingManagerLayout.OnScrollListener {

    private static final String TAG = "MainActivity";
    /**
     * Tracks the activity lifecycle. Every network and loader callback asks it whether the
     * activity is destroyed and returns early if so, so late responses do not touch views that no
     * longer exist.
     */
    private LifecycleHelper lifecycleHelper = new LifecycleHelper();

    private FrameLayout ad_container;
    /**
     * Request code passed to startActivityForResult when the tutorial is opened from
     * settingConditionCheck.
     */
    public final static int OPEN_FROM_TOP = 6;
    public final static int TOP_GETA = 8;
    /**
     * Launch source captured in onCreate: the intent action and URL for a deep link, or the URL
     * extra from a push notification. startUpSourceCheck consumes them and sets them back to null
     * so the page opens once.
     */
    private String mAction, mFcmUrl;
    private Uri mData;
    /**
     * Set when a pull to refresh starts and cleared only after the completion animation ends;
     * while true, checkCanDoRefresh refuses a second refresh and setTabInfo treats the finished
     * load as the end of a pull refresh.
     */
    private boolean isPullToRefresh = false;
    /**
     * Stays false until the first article load finishes or an API error is reported, both through
     * finishRequest; pull to refresh is blocked until then.
     */
    private boolean isFirstRequestDone = false;
    /**
     * Set by the error dialog's retry so a pull to refresh cannot overlap the retried load;
     * finishRequest clears it.
     */
    private boolean isErrorRefresh = false;
    /**
     * Toggled by the list fragments through enableMovePullToRefresh and disableMovePullToRefresh,
     * and required to be true in checkCanDoRefresh.
     */
    private boolean canMovePullToRefresh = false;
    /**
     * mOffset is the header offset last reported by CustomHeaderLayout, and dragStartOffset is the
     * header translation when a drag began. Both must be 0 for a pull to refresh. headerHeight and
     * tabHeight are kept so an adapter created later in setTabInfo receives the latest sizes.
     */
    private int mOffset, dragStartOffset, headerHeight, tabHeight;
    private GachaMookView gachaMookView;
    private ViewPager mViewPager;
    private Context mContext;
    private CustomTabLayout mTabLayout;
    /**
     * Number of tab article requests still outstanding. requestArticlesTop sets it to the tab
     * count before it sends any request, and each successful flash or genre response decrements
     * it; the response that brings it to 0 calls setTabInfo. With 5 tabs, the fifth successful
     * response builds or refreshes the pager.
     */
    private int mSecArticlesReqCount = 0;
    private TopFullTabPagerAdapter mAdapter;
    private TextView mTopQuakeInfoTitle, mTopQuakeInfoTime, mTopQuakeInfoDetail, mFortuneAstro, mFortuneRank;
    private TextView mTopFullDisplaySwitchText, mTopFullTransferText;
    private LinearLayout mTopQuakeInfoLayout, informationLayout, emergencyLayout;
    private RelativeLayout mWeatherLayout, mFortuneLayout, mDisplaySwitchLayout, topFullTransferLayout;
    private ImageView mDisplaySwitchImage, mFortuneImage, mFortuneNotSettingImage;
    private TextView mWeatherArea;
    private ImageButton mSearchMenuImage, mSettingImage, mSideMenuImage;
    private PtrFrameLayout mPullToRefreshFrameLayout;
    private CustomHeaderLayout mTopHeaderLayout;
    private DraggingManagerLayout mDraggingManagerLayout;
    private UqApplication uqApplication;
    /**
     * Parsed loader results. They are null until the loader has finished, or after a parse error;
     * switchQuakeInfoLayout and the weather layouts handle the null case.
     */
    private QuakeLinkFormat mQuakeJsonData;
    private WeatherLinkFormat mWeatherJsonData;
    private WeatherAlertLinkFormat mWeatherAlertJsonData;
    private String mQuakeInfoUrl;
    /**
     * One-shot flag that lets sendPVEvent report a page view even while a fragment covers the
     * screen. It is read and reset together by isForcePVEvent().
     */
    private boolean isForcePVEvent = false;
    private BannerAdProvider bannerAdProvider;

    /**
     * Routes dialog open and close requests as messages, so that showing a dialog fragment is
     * handled by DialogPauseHandler's message processing instead of directly inside network
     * callbacks.
     */
    private LifecyclePauseHandler pauseHandler = new LifecyclePauseHandler();
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity is started. The grant result is ignored.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {});

    /**
     * Message codes for LifecyclePauseHandler, in open and close pairs for the API error, app
     * retry, optional update and forced update dialogs. An open shows a dialog if none is shown; a
     * close only clears the matching "shown" flag.
     */
    static final private int MSG_WHAT_API_ERROR_OPEN = 1;
    static final private int MSG_WHAT_API_ERROR_CLOSE = 2;
    static final private int MSG_WHAT_APP_RETRY_OPEN = 3;
    static final private int MSG_WHAT_APP_RETRY_CLOSE = 4;
    static final private int MSG_WHAT_STABLE_OPEN = 5;
    static final private int MSG_WHAT_STABLE_CLOSE = 6;
    static final private int MSG_WHAT_FORCE_OPEN = 7;
    static final private int MSG_WHAT_FORCE_CLOSE = 8;

    /**
     * Keeps the header offset in mOffset for checkCanDoRefresh and passes it to the dragging
     * layer, so dragging and pull to refresh see the same header position.
     */
    private CustomHeaderLayout.OnOffsetChangedListener mOffsetChangedListener = new CustomHeaderLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(CustomHeaderLayout headerLayout, int offset) {
            mOffset = offset;
            mDraggingManagerLayout.updateDraggableOffset(offset);
        }
    };

    /**
     * Pull to refresh gate and start hook for the PtrFrameLayout.
     */
    private PtrHandler mPullToRefreshListener = new PtrHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // A refresh may start only when the header is fully expanded and the drag began there,
            // the first load has finished, no pull or retry refresh is running, a list fragment
            // has allowed it, and the animation view is not already refreshing. If any condition
            // fails, the pull is ignored.
            return (mOffset == 0 && dragStartOffset == 0) && isFirstRequestDone && isPullToRefresh == false
                    && isErrorRefresh == false && canMovePullToRefresh == true && !gachaMookView.isRefreshing();
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // 引っ張ってリフレッシュの読み込み
            LogUtils.d(TAG, "Pull to refresh loading start");
            // Set before the adapter is told, so the loading state is already visible to
            // isApiLoading; header scrolling stays disabled until setTabInfo enables it again
            // after the data arrives.
            isPullToRefresh = true;
            mTopHeaderLayout.disableScroll();
            if (mAdapter != null && mViewPager != null) {
                mAdapter.startRefresh(mViewPager);
            }
        }
    };

    /**
     * Bridges the animation view to data loading: the begin animation starts a full API reload,
     * and the completion animation clears the pull state through
     * endPullToRefreshCompleteAnimation.
     */
    private GachaMookView.OnRefreshAnimationListener gachaMookRefreshAnimationListener
            = new GachaMookView.OnRefreshAnimationListener() {

        @Override
        public void onRefreshBeginAnimation() {
            // false skips the launch source check, because a pull refresh must not reopen a deep
            // link or notification URL.
            refreshViewWithApiRequest(false);
        }

        @Override
        public void onRefreshCompleteAnimation() {
            // リフレッシュの読み込み終了
            endPullToRefreshCompleteAnimation();
        }
    };

    /**
     * Called by the pager's pages; only the page currently shown may move the shared header, so
     * calls from pages that are kept alive off screen are ignored.
     */
    public void updateHeaderTranslationY(int position, float translationY){
        if(null != mViewPager && position == mViewPager.getCurrentItem()) {
            mTopHeaderLayout.updateTranslationY(translationY);
        }
    }

    /**
     * The sizes are stored even when the adapter does not exist yet, because setTabInfo passes
     * headerHeight and tabHeight to the adapter when it creates it.
     */
    public void onChangeHeight(int headerHeight, int tabHeight){
        this.headerHeight = headerHeight;
        this.tabHeight = tabHeight;
        if(null != mViewPager && null != mAdapter) {
            mAdapter.setHeaderHeight(mViewPager, headerHeight, tabHeight);
        }
    }

    private void setupHeaderView(){
        mTopHeaderLayout.setOnChangeHeightListener(this);
        mDraggingManagerLayout.setOnScrollListener(this);
    }

    /**
     * Drag distances from DraggingManagerLayout are forwarded to the current page through the
     * adapter; nothing happens before the pager has been built.
     */
    public void onDrag(int totalDx, int totalDy){
        if(null != mAdapter) {
            mAdapter.onDragHeaderView(mViewPager, totalDx, totalDy);
        }
    }

    /**
     * When dragging stops, every page is synced to the header's current translation; null means no
     * page is excluded.
     */
    public void onIdle(){
        propagateScroll(null);
    }

    /**
     * Returns whether the adapter consumed the fling; false before the adapter exists, so the
     * dragging layer can handle it itself.
     */
    public boolean onFling(int velocityX, int velocityY){
        if(null != mAdapter) {
            return mAdapter.onFlingHeaderView(mViewPager, velocityX, velocityY);
        }
        return false;
    }


    /**
     * Reads the header translation as an int and asks the adapter to align the lists of all pages
     * except excludeFragment, which is the page that caused the scroll and already has that
     * position.
     */
    public void propagateScroll(Fragment excludeFragment) {
        if(null != mAdapter) {
            int translationY = (int) mTopHeaderLayout.getTranslationY();
            mAdapter.propagateScroll(mViewPager, translationY, excludeFragment);
        }
    }

    public void propagateRecyclerViewLayout(boolean isLoading){
        if(null != mAdapter && null != mViewPager) {
            mAdapter.propagateRecyclerViewLayout(mViewPager, isLoading);
        }
    }

    /**
     * True while a pull refresh or an error retry is loading; pages use it to know that new data
     * is pending.
     */
    public boolean isApiLoading(){
        return isErrorRefresh || isPullToRefresh;
    }

    public void propagateHeaderHeight(){
        if(null != mAdapter && null != mViewPager) {
            mAdapter.propagateHeaderHeight(mViewPager);
        }
    }

    public int getHeaderTranslationY(){
        return (int)mTopHeaderLayout.getTranslationY();
    }

    public void onFlingList(int velocityY){
        mTopHeaderLayout.fling(velocityY);
    }

    public void stopHeaderScroll(){
        mTopHeaderLayout.stopScroll();
    }

    /**
     * Called by list fragments to allow or block pull to refresh; checkCanDoRefresh reads the
     * flag.
     */
    public void enableMovePullToRefresh(){
        canMovePullToRefresh = true;
    }
    public void disableMovePullToRefresh(){
        canMovePullToRefresh = false;
    }
    public boolean canMovePullToRefresh(){
        return canMovePullToRefresh;
    }
    /**
     * Records the header translation when a drag begins; checkCanDoRefresh allows a pull refresh
     * only if this value is 0, so a drag that began with the header partly hidden cannot trigger a
     * refresh.
     */
    public void startDrag(){
        dragStartOffset = getHeaderTranslationY();
    }


    /**
     * Builds the screen without loading data. Views are looked up before anything that uses them,
     * the header stays invisible until a top layout is chosen, and loading starts from onResume
     * through networkCheck because the status check flag is reset here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setup();

        // Initialises Firebase before the first analytics event that uses it.
        FirebaseApp.initializeApp(this);

        FAUtils.instance(this).pvFAEvent("アプリ起動中");
        uqApplication = (UqApplication) getApplication();
        mContext = this;
        // Must run before setFontSize, setupHeaderView, setAdBanner, setPullToRefresh and
        // setListener, which all dereference the view fields filled here.
        findViews();
        setFontSize();
        // Hidden until moveTopFullActivity or moveTopLiteActivity makes it visible, so nothing
        // shows before the version and setting checks pass.
        mTopHeaderLayout.setVisibility(View.INVISIBLE);
        setupHeaderView() ;
        setAdBanner();

        // launch source (deep link / FCM), on a fresh create only: a recreate must not open it again
        if (savedInstanceState == null) {
            // Only read on a fresh create; after a recreate the launch source fields stay null, so
            // the deep link or notification page is not opened a second time.
            Intent intent = getIntent();
            mAction = intent.getAction();
            mData = intent.getData();
            mFcmUrl = null;
            if (intent.getExtras() != null) {
                mFcmUrl = intent.getExtras().getString(getString(R.string.fcm_url_key));
            }
        }

        // Drops cached article results from an earlier run, so refreshView will take the API path
        // on the first load.
        clearAllCache();

        // Makes onResume run networkCheck; settingConditionCheck sets this back to true once a top
        // layout has been chosen.
        uqApplication.setAppStatusCheckDone(false);

        setPullToRefresh();
        setListener();

        // API basic authentication
        basicCredentials = getResources().getString(R.string.basic_credentials);
    }


    /**
     * Refreshes daily tools if a stored flag asks for it, then runs the version and network check
     * while it is still pending, as long as the application is not recorded as being in the
     * background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the status check so that weather and fortune requests are sent even when the
        // version check is already done.
        updateDailyToolsIfNeeded();

        // getAppStatus is tracked by UqApplication. The check runs only while
        // hasAppStatusCheckDone is false, so returning to this screen after a completed check does
        // not repeat it.
        if(uqApplication.getAppStatus() != UqApplication.AppStatus.BACKGROUND) {
            LogUtils.d(TAG, "return to foreground");
            if(!uqApplication.hasAppStatusCheckDone()) {
                networkCheck();
            }
        }
    }

    /**
     * Detaching the adapter and clearing the handler's context means queued dialog messages find a
     * null context and are dropped instead of using the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        mViewPager.setAdapter(null);
        pauseHandler.setContext(null);
        super.onDestroy();
    }

    /**
     * With the activity already running, the setting screen is opened on top when the intent
     * carries the OPEN_SETTING_FRAGMENT extra set to true; other extras are ignored here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("OPEN_SETTING_FRAGMENT", false)) {
            openSettingFragment();
        }
    }


    /**
     * The fragment in commonFrameLayout gets the first chance only when the back stack is not
     * empty; if it returns true the press is consumed, otherwise default handling pops the stack
     * or finishes the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            Fragment fragment = fm.findFragmentById(R.id.commonFrameLayout);
            if (fragment instanceof BackPressedListener) {
                if (((BackPressedListener) fragment).onBackPressed()) {
                    // handled by the fragment
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    /**
     * Replaces the content of commonFrameLayout and adds the transaction to the back stack, so
     * Back returns to the top view; while it is shown, isExistFrontFragment suppresses page view
     * events.
     */
    private void openSettingFragment() {
        TopSettingFragment fragment = TopSettingFragment.newInstance(uqApplication.getWindowSetting());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.commonFrameLayout, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Binds the handler to this activity and registers it with the lifecycle helper, so dialog
     * messages follow the activity's lifecycle; it runs right after setContentView, before any
     * dialog message can be sent.
     */
    private void setup(){
        pauseHandler.setContext(this);
        lifecycleHelper.watchLifecycleWithPauseHandler(this, pauseHandler);
    }


    private void findViews() {

        mPullToRefreshFrameLayout = findViewById(R.id.topFullRefreshLayout);
        mSearchMenuImage = findViewById(R.id.topFullSearchMenuImage);
        mSettingImage = findViewById(R.id.topFullSettingImage);
        mSideMenuImage = findViewById(R.id.topFullSideMenuImage);
        mTopQuakeInfoLayout = findViewById(R.id.topQuakeInfoLayout);
        mTopQuakeInfoTitle = findViewById(R.id.topQuakeInfoTitle);
        mTopQuakeInfoTime = findViewById(R.id.topQuakeInfoTime);
        mTopQuakeInfoDetail = findViewById(R.id.topQuakeInfoDetail);
        mWeatherLayout = findViewById(R.id.topFullWeatherLayout);
        mWeatherArea = findViewById(R.id.topFullAreaText);
        mFortuneLayout = findViewById(R.id.topFullFortuneLayout);
        mFortuneAstro = findViewById(R.id.topFortuneAstroText);
        mFortuneRank = findViewById(R.id.topFortuneRankText);
        mFortuneImage = findViewById(R.id.topFortuneImage);
        mFortuneNotSettingImage = findViewById(R.id.topFortuneNotSettingImage);
        topFullTransferLayout = findViewById(R.id.topFullTransferLayout);
        mDisplaySwitchLayout = findViewById(R.id.topFullDisplaySwitchLayout);
        mDisplaySwitchImage = findViewById(R.id.topFullDisplaySwitchImage);
        mTopFullTransferText = findViewById(R.id.topFullTransferText);
        mTopFullDisplaySwitchText = findViewById(R.id.topFullDisplaySwitchText);
        mTabLayout = findViewById(R.id.topFullTabLayout);
        mViewPager = findViewById(R.id.topFullViewPager);
        ad_container = findViewById(R.id.ad_container);
        mTopHeaderLayout = findViewById(R.id.topHeaderLayout);
        mDraggingManagerLayout = findViewById(R.id.draggingManager);

    }

    /**
     * Applies the user's font size setting to the header texts. The weather area text is set again
     * whenever the weather views are inflated, because inflating replaces that view.
     */
    private void setFontSize(){

        //fontsizesetting
        FontSizeUtils.setFontSize(mContext, mWeatherArea);
        FontSizeUtils.setFontSize(mContext, mFortuneAstro);
        FontSizeUtils.setFontSize(mContext, mFortuneRank);
        FontSizeUtils.setFontSize(mContext, mTopFullTransferText);
        FontSizeUtils.setFontSize(mContext, mTopFullDisplaySwitchText);
        FontSizeUtils.setFontSize(mContext, mTopQuakeInfoTitle);
        FontSizeUtils.setFontSize(mContext, mTopQuakeInfoTime);
        FontSizeUtils.setFontSize(mContext, mTopQuakeInfoDetail);

    }

    private void setListener() {

        //clicklistener
        mSearchMenuImage.setOnClickListener(mSearchMenuClickListener);
        mSettingImage.setOnClickListener(mSettingClickListener);
        mSideMenuImage.setOnClickListener(mSideMenuClickListener);
        mWeatherLayout.setOnClickListener(mWeatherClickListener);
        mFortuneLayout.setOnClickListener(mFortuneClickListener);
        topFullTransferLayout.setOnClickListener(mTransferClickListener);
        mTopQuakeInfoLayout.setOnClickListener(mQuakeClickListener);

        mDisplaySwitchLayout.setOnClickListener(mDisplaySwitchClickListener);

    }

    /**
     * Creates the banner and adds its view to the container once; refreshAdBanner starts loading,
     * and switchAdLayout shows or hides the container by layout mode.
     */
    private void setAdBanner() {

        bannerAdProvider = new BannerAdProvider(this, getString(R.string.banner_ad_id), BannerAdProvider.BannerFrameSize.LARGE);
        ad_container.addView(bannerAdProvider.getAdView());
    }

    /**
     * Guarded because it can run from refreshViewWithApiRequest; the provider is only null if
     * onCreate did not complete.
     */
    private void refreshAdBanner() {

        if (bannerAdProvider != null) {
            bannerAdProvider.start();
        }
    }

    /**
     * Sent as a message so the dialog is shown by the handler, which also refuses to open a second
     * copy.
     */
    private void showVersionCheckDialog() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_STABLE_OPEN);
    }

    /**
     * Accepting the optional update closes the dialog state, continues into the normal setting
     * flow so the top screen still loads, and then opens the store page.
     */
    @Override
    public void onVersionCheckDialogOk() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_STABLE_CLOSE);
        FAUtils.instance(mContext).selectContentFAEvent("UQLifeTop", "Upgrade","[任意]OK");

        settingConditionCheck();

        // Google Play Store
        moveGooglePlayStore("jp.velvolio.portal");
    }

    /**
     * Cancelling the optional update continues with the setting check, so the app is still usable
     * without updating.
     */
    @Override
    public void onVersionCheckDialogCancel() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_STABLE_CLOSE);
        FAUtils.instance(mContext).selectContentFAEvent("UQLifeTop", "Upgrade","キャンセル");

        settingConditionCheck();
    }


    private void showVersionForceDialog() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_FORCE_OPEN);
    }

    /**
     * Unlike the optional update, this path does not call settingConditionCheck, so the top screen
     * is not loaded and the store page is the only way forward.
     */
    @Override
    public void onVersionForceDialogExecute() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_FORCE_CLOSE);
        FAUtils.instance(mContext).selectContentFAEvent("UQLifeTop", "Upgrade","[強制]OK");

        // Google Play Store
        moveGooglePlayStore("jp.velvolio.portal");
    }

    /**
     * Saves the setting condition as normal. The window setting itself was already switched by the
     * display switch click that opened this dialog.
     */
    @Override
    public void onChangeNormal() {

        FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Popup","通常版OK");

        uqApplication.saveSettingCondition(UqConstants.SETTING_CONDITION_NORMAL);
    }

    @Override
    public void onCancelChangeNormal() {

        FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Popup","通常版キャンセル");
    }

    /**
     * Appends the package name to the store base URL; NetworkUtils decides whether the activity
     * can be started.
     */
    private void moveGooglePlayStore(String packageName) {

        NetworkUtils.startActivityIfEnabled(mContext, getString(R.string.url_google_play_store) + packageName);
    }

    /**
     * Routes by the saved setting condition. Terms not accepted opens the terms screen; unset
     * opens the tutorial for a result; Lite, auto and normal choose a top layout, mark the status
     * check as done and ask for notification permission. Any other value does nothing, so the
     * status check stays pending.
     */
    private void settingConditionCheck() {

        int settingCondition = uqApplication.getSettingCondition();

        switch (settingCondition) {
            case UqConstants.SETTING_CONDITION_NOTERMSCHECK:
                startActivity(new Intent(getApplicationContext(), TermsOfServiceActivity.class));
                break;
            case UqConstants.SETTING_CONDITION_UNSET:
                // Started for a result with OPEN_FROM_TOP as the request code.
                startActivityForResult(new Intent(getApplicationContext(), TutorialActivity.class), OPEN_FROM_TOP);
                break;
            case UqConstants.SETTING_CONDITION_LITE:
                moveTopLiteActivity();
                // Marked done only after a layout is chosen, so onResume keeps retrying
                // networkCheck while the user is still in terms or the tutorial.
                uqApplication.setAppStatusCheckDone(true);
                askNotificationPermission();
                break;
            case UqConstants.SETTING_CONDITION_AUTO:
            case UqConstants.SETTING_CONDITION_NORMAL:
                moveTopFullActivity();
                uqApplication.setAppStatusCheckDone(true);
                askNotificationPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the header, saves the normal window setting and loads content; auto and normal
     * conditions both land here.
     */
    private void moveTopFullActivity() {
        mTopHeaderLayout.setVisibility(View.VISIBLE);

        // normal mode
        uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_NORMAL);
        refreshView();
    }

    private void moveTopLiteActivity() {
        mTopHeaderLayout.setVisibility(View.VISIBLE);

        // Lite mode
        uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_LITE);
        refreshView();
    }

    /**
     * Takes the API path when UqApplication says the cache is stale or the second article results
     * are missing; otherwise it redraws from cached data. Both paths run the launch source check.
     */
    private void refreshView() {
        if (uqApplication.needToClearCache() || !uqApplication.hasSecondArticlesResultCache()) {
            clearAllCache();
            uqApplication.resetActivatedTime();
            refreshViewWithApiRequest(true);
        } else {
            refreshViewWithCache(true, false, false);
        }

    }

    /**
     * Redraws from data already held. checkStartUp opens any pending deep link, changeLayout
     * switches the lists between normal and Lite, and scroll is passed to the adapter with the
     * layout change; reloadRecyclerView ignores both flags before the adapter exists.
     */
    private void refreshViewWithCache(boolean checkStartUp, boolean changeLayout, boolean scroll) {

        if(checkStartUp) {
            startUpSourceCheck();
        }
        switchQuakeInfoLayout();
        checkTopWindowIndicate();
        switchAdLayout();

        reloadRecyclerView(changeLayout, scroll);

    }

    /**
     * Reloads everything: it clears cached articles, refetches weather and fortune, updates the ad
     * and switch icon, optionally opens the launch source, then starts the five top API requests.
     * Completion is asynchronous and ends in setTabInfo or showApiErrorDialog.
     */
    private void refreshViewWithApiRequest(boolean checkStartUp) {
        clearAllCache();
        updateDailyTools();
        switchAdLayout();
        refreshAdBanner();
        checkTopWindowIndicate();
        if(checkStartUp) {
            startUpSourceCheck();
        }
        topWindowLoad();

    }

    private void openSettingWebPage(String url, String title) {

        startActivity(SettingsWebViewActivity.newIntent(this, url, title, uqApplication.getWindowSetting()));

    }
    private void openWebViewPage(String url) {
        startActivity(WebViewActivity.newIntent(this, url, uqApplication.getWindowSetting()));
    }

    /**
     * A deep link wins over a notification URL. A VIEW intent's URI is rebuilt with the https
     * scheme and the same host, path and query, and is opened only if its host is in the portal
     * domain. The fields are cleared even when the host does not match, so a refused link is not
     * checked again.
     */
    private void startUpSourceCheck() {
        if (null != mAction && mAction.equals(Intent.ACTION_VIEW) && mData != null) {
            // Forcing https also means a link that arrived with another scheme is opened over
            // https.
            String url = mData.buildUpon().scheme("https").build().toString();
            LogUtils.d(TAG, "call openWebViewPage(), get Intent.ACTION_VIEW url:" + url);
            if (isPortalUrl(url)) {
                openWebViewPage(url);
            }
            // open only once
            mData = null;
            mAction = null;
        } else if (mFcmUrl != null) {
            // launched from FCM
            LogUtils.d(TAG, "launch from FCM. target:" + mFcmUrl);
            if (isPortalUrl(mFcmUrl)) {
                openWebViewPage(mFcmUrl);
            }
            // Cleared whether or not it was opened, for the same one-time reason as the deep link.
            mFcmUrl = null;
        }
    }

    /**
     * Only pages on the portal's domain or its subdomains open in the app's web view.
     */
    private boolean isPortalUrl(String url) {
        return SettingsWebViewActivity.isHostInDomain(Uri.parse(url).getHost(), getString(R.string.url_uq_domain));
    }

    /**
     * Offline, the retry dialog is shown at once; online, the version check is sent with this
     * activity as its Retrofit callback, which continues in onResponse or onFailure. The retry
     * dialog's execute button calls this method again.
     */
    private void networkCheck() {

        Context appContext = this.getApplicationContext();
        boolean isOnline = NetworkUtils.isOnline(appContext);
        if(isOnline) {
            // version check API request
            ApiRequestVersionCheck.apiRequestVersionCheck(this, this);
        } else {
            showAppRetryDialog();
        }
    }

    /**
     * Version check result. A successful body is mapped by VersionCheckUtils: latest continues
     * into the setting check, stable shows the optional update dialog, force shows the forced
     * dialog. An empty body or an HTTP error shows the retry dialog, and an unknown code does
     * nothing.
     */
    @Override
    public void onResponse(Call<ApiAppVersion> call, retrofit2.Response<ApiAppVersion> response) {
        // Stops here if the activity was destroyed while the request was in flight.
        if (lifecycleHelper.isDestroy()) { return; }

        if(response.isSuccessful()) {
            ApiAppVersion body = response.body();
            if (body != null) {
                int returnCode = VersionCheckUtils.versionCheck(body);

                switch (returnCode) {
                    case UqConstants.VERSION_CHECK_LATEST:
                        settingConditionCheck();
                        break;
                    case UqConstants.VERSION_CHECK_STABLE:
                        showVersionCheckDialog();
                        break;
                    case UqConstants.VERSION_CHECK_FORCE:
                        showVersionForceDialog();
                        break;
                    default:
                        break;
                }

            } else {
                showAppRetryDialog();
            }
        } else {
            // API error
            showAppRetryDialog();
        }
    }

    /**
     * Network failures are handled like HTTP errors: the retry dialog lets the user run
     * networkCheck again.
     */
    @Override
    public void onFailure(Call<ApiAppVersion> call, Throwable t) {

        LogUtils.e(TAG, "Failed to request", t);
        showAppRetryDialog();
    }


    private void showAppRetryDialog() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_APP_RETRY_OPEN);
    }

    /**
     * Clears the retry dialog's shown flag first, so a failure of the repeated check can open the
     * dialog again.
     */
    @Override
    public void onAppRetryDialogExecute() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_APP_RETRY_CLOSE);
        LogUtils.d(TAG, "onAppRetryDialogExecute()");

        networkCheck();
    }

    /**
     * Toggle from a fragment: it flips between normal and Lite, realigns the header, then redraws
     * from cache with a layout change and scroll.
     */
    @Override
    public void onSwitchChangeEvent() {// called back from Fragment

        uqApplication.saveWindowSetting(uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL ? UqApplication.TOP_WINDOW_LITE : UqApplication.TOP_WINDOW_NORMAL);
        mTopHeaderLayout.adjustHeaderPosition();
        refreshViewWithCache(false, true, true);
    }

    /**
     * Applies a setting condition chosen in a fragment. Normal and Lite map directly to window
     * settings; auto, unset and terms not checked pick a setting through
     * checkTurboStatusSelectAuto. Every branch, including unknown values, redraws from cache with
     * a layout change.
     */
    @Override
    public void onSwitchChangeEvent(int settingCondition) {// called back from Fragment

        switch (settingCondition) {
            case UqConstants.SETTING_CONDITION_NORMAL:
                uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_NORMAL);
                refreshViewWithCache(false, true, false);
                break;
            case UqConstants.SETTING_CONDITION_LITE:
                uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_LITE);
                refreshViewWithCache(false, true, false);
                break;
            case UqConstants.SETTING_CONDITION_AUTO:
            case UqConstants.SETTING_CONDITION_UNSET:
            case UqConstants.SETTING_CONDITION_NOTERMSCHECK:
                if(checkTurboStatusSelectAuto()) {
                    uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_NORMAL);
                } else {
                    uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_LITE);
                }
                refreshViewWithCache(false, true, false);
                break;
            default:
                refreshViewWithCache(false, true, false);
                break;
        }

    }

    /**
     * Fires a page view for the current tab when the setting screen closes with a mode that
     * differs from the stored one; the force flag lets sendPVEvent report even though the setting
     * fragment is still in front.
     */
    @Override
    public void onSettingCloseSwitchChangeEvent(int setting) {

        if(setting != uqApplication.getWindowSetting()) {
            isForcePVEvent = true;
            sendPVEvent(mViewPager.getCurrentItem());
        }
    }

    /**
     * Resets both daily tool panels to their not-set state: the weather placeholder views, the
     * default fortune image and text.
     */
    @Override
    public void onDeleteDailyTool() {

        setInitWeatherLayout();
        setFortuneInfoVisible(false);
    }

    /**
     * Reads the current page first and reports a page view for it afterwards. With changeLayout
     * false, the lists are also told to refresh their data, because a layout switch alone would
     * not redraw cached content.
     */
    private void reloadRecyclerView(boolean changeLayout, boolean scroll) {
        if(null != mAdapter && null != mViewPager) {
            int currentItem = mViewPager.getCurrentItem();
            switchRecyclerViewLayout(changeLayout, scroll);
            if (!changeLayout) {
                refreshRecyclerViews();
            }
            sendPVEvent(currentItem);
        }
    }

    private void switchRecyclerViewLayout(boolean changeLayout, boolean scroll){
        if(null != mViewPager && null != mAdapter) {
            mAdapter.changeRecyclerViewLayout(mViewPager, changeLayout, scroll);
        }
    }

    /**
     * Clears the top and second article caches in UqApplication and empties the lists in all
     * fragments, so stale items do not show while new data loads.
     */
    private void clearAllCache() {
        uqApplication.resetApiArticlesTopResult();
        uqApplication.resetApiArticlesSecondResult();
        if(null != mAdapter && null != mViewPager) {
            mAdapter.clearAllFragmentListData(mViewPager);
        }
    }


    /**
     * Resets the lists to the current layout without scrolling, then redraws each page from the
     * cached data.
     */
    private void refreshRecyclerViews() {

        if (mAdapter != null && mViewPager != null) {
            switchRecyclerViewLayout(false, false);
            mAdapter.refreshRecyclerView(mViewPager);
        }
    }

    /**
     * Sends five independent requests. Their callbacks can finish in any order, and only the
     * articles request chain ends in setTabInfo.
     */
    private void requestApi() {

        requestAccess();
        requestInformation();
        requestEmergency();
        requestComposition();
        requestArticlesTop();
    }

    /**
     * Gets the quake data links. The landing page URL is kept for the quake click, and the JSON
     * URL is handed to the quake loader with a cache value in the query.
     */
    private void requestAccess() {

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getAccessData().enqueue(new Callback<ApiAccess>() {
            @Override
            public void onResponse(Call<ApiAccess> call, retrofit2.Response<ApiAccess> response) {
                // Stops here if the activity is gone.
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiAccess body = response.body();
                    if (body != null) {
                        ApiAccessQuake quakeResult = body.result.quake;

                        mQuakeInfoUrl = quakeResult.lp_url;
                        // cache-busting value derived from the server timestamp
                        long cc = Math.round((body.result.timestamp / 1000) / 5);
                        // The cache value changes once per 5000 units of the server timestamp. For
                        // example, timestamps 12345000 and 12346000 both give cc = 2469, so
                        // requests in the same window build the same URL.
                        String quakeUrl = quakeResult.json_url + "?callback=jsonpcallback&cc=" + cc;

                        Bundle bundle = new Bundle();
                        bundle.putString(QUAKE_JSON_URL_EXTRA_PARAM, quakeUrl);
                        // initLoader reuses a loader that already exists with this id and ignores
                        // the new bundle; mQuakeCallback destroys the loader after each result so
                        // the next call creates a fresh one with the new URL.
                        LoaderManager.getInstance(MainActivity.this)
                                .initLoader(LOADER_ID_QUAKE, bundle, mQuakeCallback);

                    }
                } else {
                    LogUtils.e(TAG, "ApiAccess error_code:" + response.code());
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiAccess> call, Throwable t) {
                LogUtils.e(TAG, "ApiAccess Failed to request");
                showApiErrorDialog();
            }
        });
    }


    /**
     * Rebuilds the information notice list. Each entry gets an inflated row whose view id is set
     * to its index, so one click listener per row can look up its entry.
     */
    private void requestInformation() {

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getInformation().enqueue(new Callback<ApiInformation>() {
            @Override
            public void onResponse(Call<ApiInformation> call, retrofit2.Response<ApiInformation> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiInformation body = response.body();
                    if (body != null) {
                        // Old rows are removed before adding new ones; an empty result leaves the
                        // area empty.
                        informationLayout = findViewById(R.id.topInformationLayout);
                        informationLayout.removeAllViews();

                        if (body.result.size() > 0) {
                            final List<ApiInformationResult> result = body.result;
                            for (int i = 0; i < body.result.size(); i++) {
                                // Rows are inflated without a parent and then added, so layout
                                // parameters from the row's root element are not applied.
                                LayoutInflater inflater = getLayoutInflater();
                                View informationPartsView = inflater.inflate(R.layout.top_information_parts, null);
                                informationLayout.addView(informationPartsView);

                                TextView informationView = informationPartsView.findViewById(R.id.topInformationTitle);
                                informationView.setText(result.get(i).body);
                                // the view id is the index into the result list
                                informationView.setId(i);

                                //fontsizesetting
                                FontSizeUtils.setFontSize(mContext, informationView);

                                informationView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The view id equals the row index set when the row was
                                        // built, for example 2 for the third row, which selects
                                        // result.get(2).
                                        int id = view.getId();

                                        // Body and URL are cut to their first 100 characters for
                                        // the analytics event only, so a 150 character body is
                                        // reported as its first 100 characters; the page opened
                                        // still uses the full URL.
                                        String body = result.get(id).body;
                                        if (body.length() > 100) {
                                            body = body.substring(0, 100);
                                        }
                                        String url = result.get(id).url;
                                        if (url.length() > 100) {
                                            url = url.substring(0, 100);
                                        }
                                        if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                                            FAUtils.instance(mContext).selectContentFAEvent("UQTop【お知らせ枠】", body, url);
                                        } else {
                                            FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQTop【お知らせ枠】", body, url);
                                        }

                                        String loadUrl = result.get(id).url;

                                        openWebViewPage(loadUrl);
                                    }
                                });
                            }
                        }
                    }
                } else {
                    LogUtils.e(TAG, "ApiInformation error_code:" + response.code());
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiInformation> call, Throwable t) {
                LogUtils.e(TAG, "ApiInformation Failed to request");
                showApiErrorDialog();
            }
        });

    }

    /**
     * Builds the emergency notice list the same way as the information list: one row per result,
     * the index stored as the view id, analytics text cut to 100 characters, and the full URL
     * opened on click.
     */
    private void requestEmergency() {

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getEmergency().enqueue(new Callback<ApiEmergency>() {
            @Override
            public void onResponse(Call<ApiEmergency> call, retrofit2.Response<ApiEmergency> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiEmergency body = response.body();
                    if (body != null) {
                        emergencyLayout = findViewById(R.id.topEmergencyLayout);
                        emergencyLayout.removeAllViews();

                        if (body.result.size() > 0) {
                            final List<ApiEmergencyResult> result = body.result;
                            for (int i = 0; i < body.result.size(); i++) {
                                LayoutInflater inflater = getLayoutInflater();
                                View emergencyPartsView = inflater.inflate(R.layout.top_emergency_parts, null);
                                emergencyLayout.addView(emergencyPartsView);

                                TextView emergencyView = emergencyPartsView.findViewById(R.id.topEmergencyTitle);
                                emergencyView.setText(result.get(i).body);
                                // the view id is the index into the result list
                                emergencyView.setId(i);

                                //fontsizesetting
                                FontSizeUtils.setFontSize(mContext, emergencyView);

                                emergencyView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int id = view.getId();

                                        String body = result.get(id).body;
                                        if (body.length() > 100) {
                                            body = body.substring(0, 100);
                                        }
                                        String url = result.get(id).url;
                                        if (url.length() > 100) {
                                            url = url.substring(0, 100);
                                        }
                                        if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                                            FAUtils.instance(mContext).selectContentFAEvent("UQTop【緊急お知らせ枠】", body, url);
                                        } else {
                                            FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQTop【緊急お知らせ枠】", body, url);
                                        }

                                        String loadUrl = result.get(id).url;

                                        openWebViewPage(loadUrl);
                                    }
                                });
                            }

                        }
                    }
                } else {
                    LogUtils.e(TAG, "ApiEmergency error_code:" + response.code());
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiEmergency> call, Throwable t) {
                LogUtils.e(TAG, "ApiEmergency Failed to request");
                showApiErrorDialog();
            }
        });

    }

    /**
     * Stores the composition result in UqApplication when it has at least one entry; an empty list
     * leaves the earlier value in place.
     */
    private void requestComposition() {

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getComposition().enqueue(new Callback<ApiComposition>() {
            @Override
            public void onResponse(Call<ApiComposition> call, retrofit2.Response<ApiComposition> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiComposition body = response.body();
                    if (body != null) {
                        if (body.result.size() > 0) {
                            uqApplication.setApiCompositionResult(body.result);
                        }
                    }
                } else {
                    LogUtils.e(TAG, "ApiComposition error_code:" + response.code());
                    // API error
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiComposition> call, Throwable t) {
                LogUtils.e(TAG, "ApiComposition Failed to request");
                showApiErrorDialog();
            }
        });
    }

    /**
     * Fetches the tab definitions, stores the titles and top data in UqApplication, then requests
     * one article list per tab. The flash endpoint serves the tab whose name matches the fixed
     * label, and the genre endpoint serves the others, using the first category's genre id.
     */
    private void requestArticlesTop() {
        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getArticlesTop().enqueue(new Callback<ApiArticlesTop>() {
            @Override
            public void onResponse(Call<ApiArticlesTop> call, retrofit2.Response<ApiArticlesTop> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiArticlesTop body = response.body();
                    if (body != null) {
                        uqApplication.setTabTitle(body);
                        uqApplication.setApiArticlesTop(body);
                        int block_id = body.block_id;
                        // Set the count before making requests
                        if (!body.result.isEmpty()) {
                            // The count is set before any request is sent, so an early response
                            // cannot bring it to zero while other requests are still outstanding.
                            mSecArticlesReqCount = body.result.size();
                            for (int i = 0; i < body.result.size(); i++) {
                                String tabName = body.result.get(i).tab_name;
                                switch (tabName) {
                                    case "主要":
                                        requestArticlesFlash(block_id, 0, MAX_COUNT_LIST);
                                        break;
                                    default:
                                        try {
                                            // A tab with no categories or no genre throws here;
                                            // the exception is caught and printed, and no request
                                            // is sent for that tab.
                                            int genreId = body.result.get(i).categories.get(0).genre.id;
                                            requestArticlesGenre(genreId, block_id, MAX_COUNT_LIST, MAX_COUNT_LIST);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    LogUtils.e(TAG, "ApiArticlesTop error_code:" + response.code());
                    // API error
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiArticlesTop> call, Throwable t) {
                LogUtils.e(TAG, "ApiArticlesTop Failed to request");
                showApiErrorDialog();
            }
        });
    }

    /**
     * Fetches the flash article list from offset 0 with MAX_COUNT_LIST as the count and stores it
     * as the main tab result.
     */
    private void requestArticlesFlash(final int blockId, int offset, int count) {

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getArticlesFlash(blockId, offset, count).enqueue(new Callback<ApiArticlesFlash>() {
            @Override
            public void onResponse(Call<ApiArticlesFlash> call, retrofit2.Response<ApiArticlesFlash> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiArticlesFlash body = response.body();
                    if (body != null) {
                        uqApplication.setApiArticlesFlashResultMain(body.getResult());
                    }
                    // Counts down even when the body is null; setTabInfo runs on the response that
                    // brings the count to zero. An HTTP error shows the error dialog instead of
                    // counting down.
                    if (--mSecArticlesReqCount == 0) {
                        setTabInfo();
                    }
                } else {
                    LogUtils.e(TAG, "ApiArticlesFlash error_code:" + response.code());
                    // API error
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiArticlesFlash> call, Throwable t) {
                LogUtils.e(TAG, "ApiArticlesFlash Failed to request");
                showApiErrorDialog();
            }
        });

    }

    /**
     * Fetches one genre's article list; the result is stored in the UqApplication slot that
     * matches the genre id, and ids without a slot are counted but not stored.
     */
    private void requestArticlesGenre(final int genre_id, int blockId, int offset, int count){

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        final ApiInterface service = retrofit.create(ApiInterface.class);
        service.getArticlesGenre(genre_id, blockId, offset, count).enqueue(new Callback<ApiArticlesGenre>() {
            @Override
            public void onResponse(Call<ApiArticlesGenre> call, retrofit2.Response<ApiArticlesGenre> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiArticlesGenre body = response.body();
                    if (body != null) {
                        switch (genre_id) {
                            case UqConstants.SEC_GENRE_SMALL_NETA:
                                uqApplication.setApiArticlesGenreResultSmallNeta(body.getResult());
                                break;
                            case UqConstants.SEC_GENRE_TOPIC:
                                uqApplication.setApiArticlesGenreResultTopic(body.getResult());
                                break;
                            case UqConstants.SEC_GENRE_SPORTS:
                                uqApplication.setApiArticlesGenreResultSports(body.getResult());
                                break;
                            case UqConstants.SEC_GENRE_ENTERTAINMENT:
                                uqApplication.setApiArticlesGenreResultEntertainment(body.getResult());
                                break;
                            default:
                                break;
                        }
                    }
                    // Same countdown as the flash request: every successful response counts,
                    // stored or not.
                    if (--mSecArticlesReqCount == 0) {
                        setTabInfo();
                    }
                } else {
                    LogUtils.e(TAG, "ApiArticlesFlash error_code:" + response.code());
                    // API error
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiArticlesGenre> call, Throwable t) {
                LogUtils.e(TAG, "ApiArticlesFlash Failed to request");
                showApiErrorDialog();
            }
        });


    }

    /**
     * The flag defaults to true, so the first resume loads the tools; after that it stays false
     * until code elsewhere writes it back to true.
     */
    private void updateDailyToolsIfNeeded() {

        SharedPrefUtils prefUtils = SharedPrefUtils.instance(getApplicationContext());

        boolean needToUpdate = prefUtils.read("daily_tools_need_to_update", true);
        if(needToUpdate) {
            updateDailyTools();
            prefUtils.write("daily_tools_need_to_update", false);
        }
    }

    /**
     * Requests only the tools the user has set: weather when the stored area code is non-empty,
     * and fortune when the stored sign id is non-zero. Tools that are not set keep their current
     * views.
     */
    private void updateDailyTools() {

        SharedPrefUtils prefUtils = SharedPrefUtils.instance(getApplicationContext());

        String daily_tools_weather = prefUtils.read("daily_weather_anmw", "");
        if (!daily_tools_weather.isEmpty()) {
            // 天気
            requestWeather(daily_tools_weather);
        }

        // 0 is the default that means no sign chosen; 1 to 12 select an image in setFortuneImage.
        int daily_tools_fortune = prefUtils.read("daily_fortune_anft", 0);
        if (daily_tools_fortune != 0) {
            // 占い
            requestFortune(daily_tools_fortune);
        }
    }

    /**
     * Builds the area JSON URL from the resource prefix, the stored code and ".json", then loads
     * it through the weather loader. Its result may start the alert request.
     */
    private void requestWeather(String weatherClass) {
        final String url = getString(R.string.url_weather_area_code) + weatherClass + ".json";
        Bundle bundle = new Bundle();
        bundle.putString("weather_url_extra_param", url);
        // The loader is destroyed in onLoadFinished, so each call here creates a new loader with
        // this URL instead of reusing an old one.
        LoaderManager.getInstance(MainActivity.this)
                .initLoader(LOADER_ID_WEATHER, bundle, mWeatherCallback);
    }

    /**
     * Uses the area code from the weather result; it shares the bundle key with the weather
     * request but has its own loader id, so both can be active together.
     */
    private void requestWeatherAlert(String regionCode) {

        final String url = getString(R.string.url_weather_alert) + regionCode + ".json";
        Bundle bundle = new Bundle();
        bundle.putString("weather_url_extra_param", url);
        LoaderManager.getInstance(MainActivity.this)
                .initLoader(LOADER_ID_WEATHER_ALERT, bundle, mWeatherAlertCallback);
    }

    /**
     * Fetches today's fortune for the stored sign and fills the panel. Any failure hides the rank,
     * restores the default text and image, and shows the error dialog.
     */
    private void requestFortune(final int fortune_id) {

        OkHttpClient.Builder okHttpClientBuilder = createOkHttpClientBuilder();
        okHttpClientBuilder.addInterceptor(mInterceptor);
        OkHttpClient okHttpClient = okHttpClientBuilder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getFortune(fortune_id).enqueue(new Callback<ApiFortune>() {
            @Override
            public void onResponse(Call<ApiFortune> call, retrofit2.Response<ApiFortune> response) {
                if (lifecycleHelper.isDestroy()) { return; }

                if(response.isSuccessful()) {
                    ApiFortune body = response.body();
                    // A rank of 0 or a non-zero status counts as no result, even with an HTTP
                    // success. For example, rank 3 is shown as "3" followed by the rank suffix.
                    if (body != null && body.result != null && body.status == 0 && body.result.rank != 0) {
                        mFortuneAstro.setText(body.result.astro_name);
                        String rankString = body.result.rank + "位";
                        mFortuneRank.setText(rankString);

                        setFortuneImage(fortune_id);
                        setFortuneInfoVisible(true);

                    } else {
                        setFortuneInfoVisible(false);

                        // API error
                        showApiErrorDialog();
                    }
                } else {
                    LogUtils.e(TAG, "ApiFortune error_code:" + response.code());
                    setFortuneInfoVisible(false);
                    // API error
                    showApiErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<ApiFortune> call, Throwable t) {
                // Unlike the other failure callbacks, this one checks the lifecycle because it
                // touches the fortune views.
                if (lifecycleHelper.isDestroy()) { return; }

                LogUtils.e(TAG, "ApiFortune Failed to request");
                setFortuneInfoVisible(false);
                showApiErrorDialog();
            }
        });
    }

    /**
     * The visible state shows the rank and hides the not-set image. The hidden state also resets
     * the sign text and passes 0 to setFortuneImage, which selects the default image.
     */
    private void setFortuneInfoVisible(boolean isVisible) {

        if (isVisible) {
            mFortuneNotSettingImage.setVisibility(View.GONE);
            mFortuneRank.setVisibility(View.VISIBLE);
        } else {
            mFortuneNotSettingImage.setVisibility(View.VISIBLE);
            mFortuneRank.setVisibility(View.GONE);
            mFortuneAstro.setText(getString(R.string.common_fortune_text));
            setFortuneImage(0);
        }
    }

    /**
     * Sets the switch icon to match the stored mode; any value other than normal shows the Lite
     * icon.
     */
    private void checkTopWindowIndicate() {

        if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
            // normal mode
            mDisplaySwitchImage.setBackgroundResource(R.mipmap.switch_normal);
        } else {
            // Lite mode
            mDisplaySwitchImage.setBackgroundResource(R.mipmap.switch_lite);
        }
    }

    /**
     * Shows the quake row only when loaded data has a formatted date and a description that are
     * both non-empty; otherwise the row is hidden. This runs after every quake load and every
     * redraw from cache.
     */
    private void switchQuakeInfoLayout() {

        if (null != mQuakeJsonData) {
            String quakeDate = DateFormatUtils.formatQuakeTimestamp(mQuakeJsonData.date);
            String quakeDesc = mQuakeJsonData.desc;

            if (quakeDate.isEmpty() || quakeDesc.isEmpty()) {
                mTopQuakeInfoLayout.setVisibility(View.GONE);
            } else {
                mTopQuakeInfoLayout.setVisibility(View.VISIBLE);
                mTopQuakeInfoTime.setText(quakeDate);
                mTopQuakeInfoDetail.setText(quakeDesc);
            }
        } else {
            mTopQuakeInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The banner is shown in normal mode only.
     */
    private void switchAdLayout() {

        if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
            ad_container.setVisibility(View.VISIBLE);
        } else {
            ad_container.setVisibility(View.GONE);
        }

    }

    /**
     * Runs when all tab requests have answered. On the first call it creates the adapter and wires
     * the pager and tabs; on every call it redraws the lists, finishes a running pull refresh,
     * re-enables header scrolling and marks the request as done.
     */
    private void setTabInfo() {
        if(null == mAdapter) {
            mAdapter = new TopFullTabPagerAdapter(this.getSupportFragmentManager(), mContext);
            mAdapter.setHeaderHeight(mViewPager, headerHeight, tabHeight);
            // Keeps every page except the shown one alive off screen; with 5 tabs the limit is 4,
            // so every page is kept.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
            mViewPager.setAdapter(mAdapter);

            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // prePosition is -1 until the first onPageScrolled, which records the starting
                // page and marks it selected; isDragging remembers whether the next selection came
                // from a swipe or a tab tap.
                private int prePosition = -1;
                private boolean isDragging = false;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The first scroll callback only initialises the state; page view events come
                    // from onPageSelected.
                    if(prePosition < 0){
                        prePosition = position;
                        mAdapter.changeSelected(mViewPager);
                    }
                }

                @Override
                public void onPageSelected(int position) {

                    // Ignores a selection of the page already recorded. A real change sends the
                    // page view and the select event with the swipe flag, then resets the flag for
                    // the next change.
                    if (prePosition != position) {
                        sendPVEvent(position);
                        sendSelectContentEvent(position, isDragging);
                        isDragging = false;

                        prePosition = position;
                        mAdapter.changeSelected(mViewPager);
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                    // Any horizontal movement stops the header's fling and the list scroll on the
                    // previous page, so the header is not carried over while pages change.
                    if(state != ViewPager.SCROLL_STATE_IDLE) {
                        mTopHeaderLayout.stopScroll();
                        mAdapter.stopScroll(mViewPager, prePosition);
                    }

                    // no pull to refresh while the ViewPager moves horizontally
                    mPullToRefreshFrameLayout.disableWhenHorizontalMove(state != ViewPager.SCROLL_STATE_IDLE);

                    // remember that the page was chosen by swiping
                    if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                        // Set on DRAGGING; onPageSelected consumes it, so a tab tap, which never
                        // enters DRAGGING, is reported as a tab selection.
                        isDragging = true;
                    }
                }

            });

            // Sent before setupWithViewPager, so the first page is reported even though no page
            // selection callback fires for it.
            sendPVEvent(0);
            mTabLayout.setupWithViewPager(mViewPager);

            mTabLayout.setBackgroundResource(R.drawable.style_top_tab_background_start_end);

            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(final TabLayout.Tab tab) {
                    // Positions 0 and 4 use the drawable for the first and last tab; any other
                    // position uses the plain tab background.
                    final int position = tab.getPosition();

                    // first and last tab
                    if (position == 0 || position == 4) {
                        mTabLayout.setBackgroundResource(R.drawable.style_top_tab_background_start_end);
                    } else {
                        mTabLayout.setBackgroundResource(R.drawable.style_top_tab_background);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
        // Runs on the first build and on every reload, so new data reaches pages that already
        // exist.
        refreshRecyclerViews();
        if (isPullToRefresh) {
            sendPVEvent(mViewPager.getCurrentItem());
            pullToRefreshComplete();
        }

        // Header scrolling was disabled in setPullToRefresh and onRefreshBegin; it is enabled here
        // once the data is shown. finishRequest then allows the next pull refresh.
        mTopHeaderLayout.enableScroll();
        finishRequest();
    }

    private boolean checkTurboStatusSelectAuto() {

        NetworkUtils.isWifiConnected(getApplicationContext());

        return true;
    }

    /**
     * Maps the stored sign id to its image: 1 to 12 pick a sign, and 0 or any other value picks
     * the default image.
     */
    private void setFortuneImage(int fortuneId) {

        int ic_fortune_id;
        switch (fortuneId) {
            case 1:
                ic_fortune_id = R.drawable.ic_fortune_aries;
                break;
            case 2:
                ic_fortune_id = R.drawable.ic_fortune_taurus;
                break;
            case 3:
                ic_fortune_id = R.drawable.ic_fortune_gemini;
                break;
            case 4:
                ic_fortune_id = R.drawable.ic_fortune_cancer;
                break;
            case 5:
                ic_fortune_id = R.drawable.ic_fortune_leo;
                break;
            case 6:
                ic_fortune_id = R.drawable.ic_fortune_virgo;
                break;
            case 7:
                ic_fortune_id = R.drawable.ic_fortune_libra;
                break;
            case 8:
                ic_fortune_id = R.drawable.ic_fortune_scorpio;
                break;
            case 9:
                ic_fortune_id = R.drawable.ic_fortune_sagittarius;
                break;
            case 10:
                ic_fortune_id = R.drawable.ic_fortune_capricorn;
                break;
            case 11:
                ic_fortune_id = R.drawable.ic_fortune_aquarius;
                break;
            case 12:
                ic_fortune_id = R.drawable.ic_fortune_pisces;
                break;
            default:
                ic_fortune_id = R.drawable.ic_fortune_default;
                break;
        }

        mFortuneImage.setImageResource(ic_fortune_id);
    }

    /**
     * Sets the alert image only when the result reports a warning; without a warning the image is
     * left as it is.
     */
    private void setWeatherAlertLayout(WeatherAlertLinkFormat weatherAlertLinkFormat) {

        if (weatherAlertLinkFormat != null && weatherAlertLinkFormat.isWarning()) {
            ImageView topAlertImage = findViewById(R.id.topAlertImage);
            topAlertImage.setImageResource(R.mipmap.weather_alert);
        }
    }

    /**
     * Replaces the weather area with the not-set layout. Inflating with a parent attaches the
     * views and returns the parent, so the lookup finds the new area text inside it.
     */
    private void setInitWeatherLayout() {

        RelativeLayout topWeatherLayout = findViewById(R.id.topWeatherLayout);
        topWeatherLayout.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        // Font size is applied after inflating because the area text view is new each time.
        View weatherPartsView = inflater.inflate(R.layout.daily_tool_no_setting_weather_parts, topWeatherLayout);

        TextView area = weatherPartsView.findViewById(R.id.topFullAreaText);
        FontSizeUtils.setFontSize(mContext, area);
    }

    /**
     * Builds the set weather panel only when all the required fields are present; otherwise it
     * falls back to the not-set layout, which also covers a null result after a parse failure.
     */
    private void setWeatherLayout(WeatherLinkFormat weatherLinkFormat) {

        if (weatherLinkFormat != null && weatherLinkFormat.isCorrectFormat()) {

            RelativeLayout topWeatherLayout = findViewById(R.id.topWeatherLayout);
            topWeatherLayout.removeAllViews();

            LayoutInflater inflater = getLayoutInflater();
            View weatherPartsView = inflater.inflate(R.layout.daily_tool_setting_weather_parts, topWeatherLayout);

            ImageView weatherImage = weatherPartsView.findViewById(R.id.topWeatherImage);
            TextView area = weatherPartsView.findViewById(R.id.topFullAreaText);
            TextView tempH = weatherPartsView.findViewById(R.id.topFullTempHigh);
            TextView tempL = weatherPartsView.findViewById(R.id.topFullTempLow);

            // The temperatures are shown as received, with the degree sign appended; for example
            // "25" becomes "25℃".
            String tempHigh = weatherLinkFormat.maxtemp + "℃";
            String tempLow = weatherLinkFormat.mintemp + "℃";
            String url = getImageUrl(weatherLinkFormat.image);

            // Picasso loads the image asynchronously, shows the placeholder meanwhile, and scales
            // and crops it to 160 by 100 pixels.
            Picasso.get().load(url).placeholder(R.drawable.placeholder).resize(160, 100).centerCrop().into(weatherImage);
            area.setText(weatherLinkFormat.name);
            tempH.setText(tempHigh);
            tempL.setText(tempLow);

            FontSizeUtils.setFontSize(mContext, area);
            FontSizeUtils.setFontSize(mContext, tempH);
            FontSizeUtils.setFontSize(mContext, tempL);

        } else {
            setInitWeatherLayout();
        }
    }

    // adds basic authentication credentials to the image URL
    private String getImageUrl(String imageUrl) {
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append("https://");
        sbUrl.append(getString(R.string.basic_weather_credentials));
        sbUrl.append("@");

        return imageUrl.replace("https://", sbUrl);
    }

    /**
     * Builds the pull refresh animation view, installs the gate and begin handler, and listens to
     * header offsets. Pull refresh and header scrolling both start disabled until a list fragment
     * and the first load enable them.
     */
    private void setPullToRefresh() {
        // pull to refresh animation
        gachaMookView = new GachaMookView(this);
        gachaMookView.setup(mPullToRefreshFrameLayout, gachaMookRefreshAnimationListener);
        mPullToRefreshFrameLayout.setPtrHandler(mPullToRefreshListener);

        isPullToRefresh = false;

        mTopHeaderLayout.setOnOffsetChangedListener(mOffsetChangedListener);
        disableMovePullToRefresh();
        mTopHeaderLayout.disableScroll();
    }

    /**
     * Removes old notice rows before the new requests are sent, so stale notices do not remain
     * when a request fails. The layouts are null until the first response has looked them up.
     */
    private void topWindowLoad() {
        if (informationLayout != null) {
            informationLayout.removeAllViews();
        }

        if (emergencyLayout != null) {
            emergencyLayout.removeAllViews();
        }
        requestApi();
    }

    /**
     * Called on success and on API error alike, so a failed load still unblocks pull to refresh
     * and a later retry.
     */
    private void finishRequest() {
        isFirstRequestDone = true;
        isErrorRefresh = false;
    }

    /**
     * Starts the completion animation; its end callback clears isPullToRefresh.
     */
    private void pullToRefreshComplete() {

        // pull to refresh animation completed
        gachaMookView.onRefreshCompleteStartAnimation();
    }

    /**
     * Clears the pull state and re-marks the selected page, because the adapter was put into
     * refresh state when the pull began.
     */
    private void endPullToRefreshCompleteAnimation() {

        LogUtils.d(TAG, "Pull to refresh loading finish");
        isPullToRefresh = false;
        if(null != mAdapter && null != mViewPager) {
            mAdapter.changeSelected(mViewPager);
        }
    }

    /**
     * Besides asking for the dialog, it ends a running pull refresh and marks the request as done,
     * so an error never leaves the spinner running or refresh blocked. Several failing requests
     * each send an open message; the handler shows one dialog.
     */
    private void showApiErrorDialog() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_API_ERROR_OPEN);

        if (isPullToRefresh) {
            pullToRefreshComplete();
        }

        finishRequest();
    }

    /**
     * True while the side menu, settings or another fragment is in commonFrameLayout over the top
     * view.
     */
    private boolean isExistFrontFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.commonFrameLayout) != null;
    }

    // returns the flag and resets it
    private boolean isForcePVEvent() {
        // The finally block resets the flag after its value has been taken, so a forced page view
        // is used up by exactly one call that reads it.
        try{
            return isForcePVEvent;
        } finally {
            isForcePVEvent = false;
        }
    }

    /**
     * Skips reporting while a fragment is in front unless forced. The force flag is only read, and
     * so only used up, when a fragment is present, because the && stops at a false first operand.
     */
    private void sendPVEvent(int position) {
        // no PV event while a fragment is shown in front, unless forced
        if(isExistFrontFragment() && !isForcePVEvent()) {
            return;
        }

        // No adapter means no page titles yet, so nothing is reported.
        if (null == mAdapter){
            return;
        }
        String displayName = "";
        if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {

            displayName = "UQライフTOP（通常_" + mAdapter.getPageTitle(position) + ")";
        } else {

            displayName = "UQライフTOP（Lite_" + mAdapter.getPageTitle(position) + ")";
        }

        // Only positions 0 to 4 are reported; other positions are ignored.
        switch (position) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                FAUtils.instance(mContext).pvFAEvent(displayName);
                break;
            default:
                break;
        }
    }

    /**
     * Reports a tab change with the page title and how it was chosen, under the category for the
     * current mode, again for positions 0 to 4 only.
     */
    private void sendSelectContentEvent(int position, boolean isSwipeSelected){
        String selectedItem = mAdapter.getPageTitle(position) + (isSwipeSelected ? "スワイプ" : "タブ") ;
        String itemCategory;
        if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {

            itemCategory = "UQlifeTop";
        } else {

            itemCategory = "[Lite]UQlifeTop";
        }

        switch (position){

            // Function event

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                FAUtils.instance(mContext).selectContentFAEvent(itemCategory, "Function", selectedItem);
                break;
            default:
                break;
        }
    }

    /*************************************************************************
     *
     *   inner class
     *
     *   ***********************************************************************/

    private static class QuakeLinkFormat {
        /**
         * Fields filled by Gson from the quake JSON: date is formatted for the row and appended to
         * the landing URL on click, and desc is shown as the detail text.
         */
        String date;
        String desc;
        String url;
    }

    /**
     * Weather area data filled by Gson. code is used for the alert request and is not part of the
     * format check.
     */
    private static class  WeatherLinkFormat{
        String image;
        String maxtemp;
        String mintemp;
        String name;
        String code;

        /**
         * Requires the two temperatures, the image and the name to be non-null and non-empty; a
         * missing field sends setWeatherLayout to the not-set layout.
         */
        private boolean isCorrectFormat() {
            if (maxtemp == null || maxtemp.isEmpty()) return false;
            if (mintemp == null || mintemp.isEmpty()) return false;
            if (image == null || image.isEmpty()) return false;
            if (name == null || name.isEmpty()) return false;

            return true;
        }
    }

    private static class  WeatherAlertLinkFormat{
        String result;

        /**
         * A warning is recognised only when result is exactly the string "true"; any other value
         * or null counts as no warning.
         */
        private boolean isWarning() {
            return result != null && result.equals("true");
        }
    }

    /*************************************************************************
     *
     *            dialog
     *
     * *************************************************************************/

    private static class LifecyclePauseHandler extends DialogPauseHandler {

        /**
         * Set in setup and cleared in onDestroy. Messages processed while it is null are dropped.
         */
        private FragmentActivity context;
        /**
         * One flag per dialog. Each is set when that dialog is shown and cleared by its close
         * message, which blocks duplicates between these steps.
         */
        private boolean isShowApiErrorDialog = false;
        private boolean isShowAppRetryDialog = false;
        private boolean isShowStableDialog = false;
        private boolean isShowForceDialog = false;

        /**
         * Returns true for every message code, so no message type is treated differently by
         * DialogPauseHandler's store check.
         */
        @Override
        protected boolean storeMessage(Message message) {
            return true;
        }

        public void setContext(FragmentActivity context) {
            this.context = context;
        }

        @Override
        protected void processMessage(Message msg) {

            // A null context means the activity has been destroyed; the message is dropped.
            if(null == this.context) { return; }

            FragmentManager fm = this.context.getSupportFragmentManager();
            String parentTag = TAG;

            switch (msg.what) {
                case MSG_WHAT_API_ERROR_OPEN:
                    String apiErrorTag = mergeTag(ApiErrorDialogFragment.TAG, parentTag);
                    // A dialog opens only if canShowDialog agrees, given its flag and whether the
                    // fragment manager holds one with the merged tag; the flag is set before show
                    // so a second open message is refused.
                    if(canShowDialog(isShowApiErrorDialog, fm, apiErrorTag)) {
                        isShowApiErrorDialog = true;
                        ApiErrorDialogFragment errorDialog = ApiErrorDialogFragment.newInstance();
                        errorDialog.show(fm, apiErrorTag);
                    }
                    break;
                case MSG_WHAT_API_ERROR_CLOSE:
                    isShowApiErrorDialog = false;
                    break;
                case MSG_WHAT_APP_RETRY_OPEN:
                    String mergeRetryTag = mergeTag(AppRetryDialogFragment.TAG, parentTag);
                    if(canShowDialog(isShowAppRetryDialog, fm, mergeRetryTag)) {
                        isShowAppRetryDialog = true;
                        AppRetryDialogFragment retryDialog = AppRetryDialogFragment.newInstance();
                        retryDialog.show(fm, mergeRetryTag);
                    }
                    break;
                case MSG_WHAT_APP_RETRY_CLOSE:
                    isShowAppRetryDialog = false;
                    break;
                case MSG_WHAT_STABLE_OPEN:
                    String mergeStableTag = mergeTag(VersionCheckDialogFragment.TAG, parentTag);
                    if(canShowDialog(isShowStableDialog, fm, mergeStableTag)) {
                        FAUtils.instance(this.context).pvFAEvent("任意バージョンアップ");
                        isShowStableDialog = true;
                        VersionCheckDialogFragment stableDialog = VersionCheckDialogFragment.newInstance();
                        stableDialog.show(fm, mergeStableTag);
                    }
                    break;
                case MSG_WHAT_STABLE_CLOSE:
                    isShowStableDialog = false;
                    break;
                case MSG_WHAT_FORCE_OPEN:
                    String mergeForceTag = mergeTag(VersionForceDialogFragment.TAG, parentTag);
                    if(canShowDialog(isShowForceDialog, fm, mergeForceTag)) {
                        FAUtils.instance(this.context).pvFAEvent("強制バージョンアップ");
                        isShowForceDialog = true;
                        VersionForceDialogFragment forceDialog = VersionForceDialogFragment.newInstance();
                        forceDialog.show(fm, mergeForceTag);
                    }
                    break;
                case MSG_WHAT_FORCE_CLOSE:
                    isShowForceDialog = false;
                    break;
                default:
                    break;
            }
        }
    }


    /*************************************************************************
     *
     *                    LoaderCallback
     *
     * *************************************************************************/

    private static final int LOADER_ID_QUAKE = 101;
    /**
     * Separate loader ids keep the quake, weather and weather alert loads independent of each
     * other.
     */
    private static final int LOADER_ID_WEATHER = 102;
    private static final int LOADER_ID_WEATHER_ALERT = 103;
    /**
     * Passed as the count for each tab article request and as the offset for genre tab requests.
     */
    private static final int MAX_COUNT_LIST = 8;
    /**
     * Bundle key carrying the quake JSON URL from requestAccess to onCreateLoader.
     */
    private static final String QUAKE_JSON_URL_EXTRA_PARAM = "quake_json_url_extra_param";

    /**
     * Loads the quake JSON text through TopQuakeLoader, using the URL in the bundle.
     */
    private final LoaderManager.LoaderCallbacks<String> mQuakeCallback = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            String url = args.getString(QUAKE_JSON_URL_EXTRA_PARAM);
            return new TopQuakeLoader(MainActivity.this, url);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            // The loader is destroyed at once so the next initLoader with this id builds a new
            // loader with a new URL.
            LoaderManager.getInstance(MainActivity.this).destroyLoader(loader.getId());

            Gson gson = new Gson();

            try{
                // A parse error leaves mQuakeJsonData null; the finally block updates the row in
                // every case, hiding it when there is no usable data.
                mQuakeJsonData = gson.fromJson(data, QuakeLinkFormat.class);
            }catch (JsonParseException e){
                mQuakeJsonData = null;
                e.printStackTrace();
            } finally {
                switchQuakeInfoLayout();
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * Loads the weather area JSON; a valid result starts the alert request, and the panel is
     * updated whether or not parsing succeeded.
     */
    private final LoaderManager.LoaderCallbacks<String> mWeatherCallback = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            String url = args.getString("weather_url_extra_param");
            return new WeatherLoader(MainActivity.this, url);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            LoaderManager.getInstance(MainActivity.this).destroyLoader(loader.getId());

            Gson gson = new Gson();

            try {
                mWeatherJsonData = gson.fromJson(data, WeatherLinkFormat.class);
            } catch (JsonParseException e) {
                mWeatherJsonData = null;
                e.printStackTrace();
            } finally {

                // The alert is requested only for a complete result, because it needs the area
                // code and is shown only with a set panel.
                if (mWeatherJsonData != null && mWeatherJsonData.isCorrectFormat()) {
                    requestWeatherAlert(mWeatherJsonData.code);
                }
                setWeatherLayout(mWeatherJsonData);
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * Loads the weather alert JSON; on a parse error mWeatherAlertJsonData is null and
     * setWeatherAlertLayout leaves the image unchanged.
     */
    private final LoaderManager.LoaderCallbacks<String> mWeatherAlertCallback = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            String url = args.getString("weather_url_extra_param");
            return new WeatherLoader(MainActivity.this, url);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            LoaderManager.getInstance(MainActivity.this).destroyLoader(loader.getId());

            Gson gson = new Gson();

            try {
                mWeatherAlertJsonData = gson.fromJson(data, WeatherAlertLinkFormat.class);
            } catch (JsonParseException e) {
                mWeatherAlertJsonData = null;
                e.printStackTrace();
            } finally {
                setWeatherAlertLayout(mWeatherAlertJsonData);
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    /*************************************************************************
     *
     *                ClickListener
     *
     * *************************************************************************/

    private View.OnClickListener mSideMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Header", "サイドメニュー開く");
            } else {
                FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Header", "サイドメニュー開く");

            }

            // Opens the side menu as a back stack fragment in commonFrameLayout, passing the
            // screen name and the current mode.
            TopSideMenuFragment fragment = TopSideMenuFragment.newInstance("UQlifeTop", uqApplication.getWindowSetting());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.commonFrameLayout,fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    };

    /**
     * Opens the quake landing page with the quake date appended as the query string; it depends on
     * requestAccess and the quake loader having filled both values.
     */
    private View.OnClickListener mQuakeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Extra", "地震情報");
            } else {
                FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Extra", "地震情報");
            }

            String quakeUrl = mQuakeInfoUrl + "?" + mQuakeJsonData.date;

            openWebViewPage(quakeUrl);
        }
    };

    /**
     * Toggles between normal and Lite inside DoubleClickCheck.press and then redraws with a layout
     * change.
     */
    private View.OnClickListener mDisplaySwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            DoubleClickCheck.press(v, new Runnable() {
                @Override
                public void run() {
                    if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                        FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Function", "Liteモードへ");
                        // Lite mode
                        uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_LITE);

                    } else {
                        FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Function", "通常モードへ");
                        // normal mode
                        uqApplication.saveWindowSetting(UqApplication.TOP_WINDOW_NORMAL);

                        // The advice dialog is considered only when switching to normal mode, and
                        // only if UqApplication says it should be shown.
                        if (uqApplication.isShowNormalAdviseDialog()) {
                            FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Function", "通常版訴求バナー");

                            ChangeNormalAdviceDialogFragment fragment = ChangeNormalAdviceDialogFragment.newInstance();
                            lifecycleHelper.showDialog(fragment, ChangeNormalAdviceDialogFragment.TAG);
                        }
                    }
                    // Redraws from cache after either switch, so the change needs no network
                    // request.
                    refreshViewWithCache(false, true, false);

                }
            });

        }
    };

    /**
     * Logs the tap under the current mode's category and opens the setting fragment.
     */
    private View.OnClickListener mSettingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Header", "設定ボタン");

            } else {
                FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Header", "設定ボタン");
            }

            openSettingFragment();

        }
    };

    /**
     * Starts the search page through NetworkUtils after logging the tap.
     */
    private View.OnClickListener mSearchMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Header", "検索ボタン");

            } else {
                FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Header", "検索ボタン");
            }
            // 検索画面へ遷移
            NetworkUtils.startActivityIfEnabled(mContext, getString(R.string.url_search));

        }
    };

    /**
     * With no stored area code, the weather setting page opens with its title; otherwise the
     * forecast page for the stored code opens in the web view.
     */
    private View.OnClickListener mWeatherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPrefUtils prefUtils = SharedPrefUtils.instance(mContext);
            String daily_tools_weather = prefUtils.read("daily_weather_anmw", "");

            if (daily_tools_weather.isEmpty()) {
                if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                    FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Daily", "天気フィラー");
                } else {
                    FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Daily", "天気フィラー");
                }

                // WebViewで設定画面を開く
                openSettingWebPage(getString(R.string.url_weather), getString(R.string.setting_weather_title));
            } else {
                if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                    FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Daily", "天気");
                } else {
                    FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Daily", "天気");
                }

                // The stored code is appended to the resource prefix and followed by a fixed "rf"
                // query value.
                final String url = getString(R.string.url_weather_anmw) + daily_tools_weather + "?rf=uq_web";
                openWebViewPage(url);
            }

        }
    };

    /**
     * A stored sign id above 0 opens that sign's fortune page; 0 opens the fortune setting page.
     */
    private View.OnClickListener mFortuneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPrefUtils prefUtils = SharedPrefUtils.instance(mContext);
            int daily_tools_fortune = prefUtils.read("daily_fortune_anft", 0);

            // Only positive ids count as set here, while updateDailyTools requests any non-zero
            // id.
            if (daily_tools_fortune > 0) {
                if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                    FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Daily", "占い");
                } else {
                    FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Daily", "占い");
                }

                final String url = getString(R.string.url_fortune_astro) +  daily_tools_fortune;
                openWebViewPage(url);
            } else {
                if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                    FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Daily", "占いフィラー");
                } else {
                    FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Daily", "占いフィラー");
                }

                // WebViewで設定画面を開く
                openSettingWebPage(getString(R.string.url_fortune), getString(R.string.setting_fortune_title));
            }

        }
    };

    /**
     * Opens the transfer guide page after logging the tap.
     */
    private View.OnClickListener mTransferClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (uqApplication.getWindowSetting() == UqApplication.TOP_WINDOW_NORMAL) {
                FAUtils.instance(mContext).selectContentFAEvent("UQlifeTop", "Daily", "乗換案内");
            } else {
                FAUtils.instance(mContext).selectContentFAEvent("[Lite]UQlifeTop", "Daily", "乗換案内");
            }

            openWebViewPage(getString(R.string.url_transfer));

        }
    };


    /*************************************************************************
     *
     *                HTTP interceptor
     *
     * *************************************************************************/

    private String basicCredentials;

    /**
     * Adds the same headers to every request of each Retrofit client built in this class. It reads
     * basicCredentials, which onCreate sets before onResume can start any request.
     */
    private Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // Basic authentication is sent only when the credentials resource is non-empty. The
            // value is Base64 encoded with NO_WRAP, so no line break ends up inside the header.
            if (!basicCredentials.isEmpty()) {
                builder.header("Authorization", "Basic "+ Base64.encodeToString(basicCredentials.getBytes(), Base64.NO_WRAP));
            }
            // header() replaces any value already present, so these values win over headers set by
            // the API interface.
            builder.header("X-UqPortal-Api-Key", getResources().getString(R.string.x_uqportal_api_key));
            String userAgent = uqApplication.getUserAgent();
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            builder.header("Accept", "application/json");
            // Keeps the original method and body, so only the headers differ from the request that
            // was passed in.
            builder.method(request.method(), request.body());

            return chain.proceed(builder.build());
        }
    };

    /**
     * API error dialog callbacks
     */
    @Override
    public void onApiErrorDialogOk() {

        // Clears the dialog's shown flag so a later error can open it again; no reload is started.
        pauseHandler.sendEmptyMessage(MSG_WHAT_API_ERROR_CLOSE);
    }


    /**
     * Retry reloads everything from the API and sets isErrorRefresh first, so a pull refresh
     * cannot start until finishRequest clears the flag.
     */
    @Override
    public void onApiErrorDialogRetry() {

        pauseHandler.sendEmptyMessage(MSG_WHAT_API_ERROR_CLOSE);
        isErrorRefresh = true;
        refreshViewWithApiRequest(false);
    }

    /**
     * Gives each request a client built from a new builder configured by Environment; the caller
     * adds mInterceptor before building.
     */
    private OkHttpClient.Builder createOkHttpClientBuilder() {
        return Environment.setupOkHttpClient(new OkHttpClient.Builder());
    }

    /**
     * On API 33 and above, the notification permission is requested only when it is not yet
     * granted and the system does not ask for a rationale; in the rationale case nothing is shown
     * or requested.
     */
    private void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // already granted
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // no rationale is shown
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }

}
