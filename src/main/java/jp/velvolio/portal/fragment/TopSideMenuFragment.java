/*
 * Shows a side menu that downloads its entries from an API and renders them as up to two appeal
 * images and a list of text rows, with a rectangle banner ad underneath. setup, run from both
 * onAttach and onViewCreated, captures the context and host listener and binds the pause handler
 * to the lifecycle; onViewCreated then works out the analytics category, wires the views, enqueues
 * the request and creates the ad. onResponse builds the rows and stores each row's list index in
 * its view id, and the click handlers read that id back to log an analytics event and open a
 * store, an in-app web page or a new WebViewActivity. Failures go as messages through
 * LifecyclePauseHandler, which shows the error dialog on the child fragment manager and tracks
 * whether one is already open.
 */
package jp.velvolio.portal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import jp.velvolio.portal.ApiErrorDialogListener;
import jp.velvolio.portal.BannerAdProvider;
import jp.velvolio.portal.Environment;
import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.activity.WebViewActivity;
import jp.velvolio.portal.api.ApiInterface;
import jp.velvolio.portal.api.ApiSidemenu;
import jp.velvolio.portal.api.ApiSidemenuAppeal;
import jp.velvolio.portal.api.ApiSidemenuItems;
import jp.velvolio.portal.api.ApiSidemenuResult;
import jp.velvolio.portal.component.DialogPauseHandler;
import jp.velvolio.portal.component.LifecycleHelper;
import jp.velvolio.portal.component.OpenWindowSettingOperator;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.NetworkUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own Retrofit callback, error-dialog listener and ad-click listener, so the request,
 * the dialog buttons and the banner all report back to this one instance.
 */
public class TopSideMenuFragment extends Fragment implements retrofit2.Callback<ApiSidemenu>, ApiErrorDialogListener, OpenWindowSettingOperator, BannerAdProvider.OnClickAdListener {
    private static final String TAG = "TopSideMenuFragment";

    /**
     * Caps how many appeal images are inflated: if the API returns 5 appeals, only indices 0 and 1
     * get a view.
     */
    private static final int APPEAL_MAX_SIZE = 2;

    /**
     * Message codes for pauseHandler: OPEN asks it to show the error dialog, CLOSE clears its
     * showing flag so that a later error can open the dialog again.
     */
    private static final int MSG_WHAT_API_ERROR_OPEN = 1;
    private static final int MSG_WHAT_API_ERROR_CLOSE = 2;

    /**
     * Screen the menu was opened from, read from the arguments in onCreate and mapped to
     * mItemCategory.
     */
    private String mFromWindow;

    /**
     * Appeal list from the latest response; appealClicked indexes into it with the view id set in
     * onResponse.
     */
    private List<ApiSidemenuAppeal> mAppeal;

    /**
     * Item list from the latest response, indexed by bodyClicked in the same way.
     */
    private List<ApiSidemenuItems> mSidemenuItems;

    /**
     * Last non-null context passed to setup; used for inflating rows, font sizing, analytics and
     * starting activities.
     */
    private Context mContext;

    /**
     * Root view from onCreateView; onResponse looks up the appeal and body containers inside it.
     */
    private View mSideMenuView;

    /**
     * Hidden together with the ad frame on an API error and shown again by showRectangleAdg after
     * a successful response.
     */
    private LinearLayout mBorderLayout;

    private AppCompatImageView mCommonHeaderSideMenu;

    private LinearLayout mCommonHeaderLayout;

    private AppCompatImageView mCommonHeaderTop;

    private TextView mCommonHeaderTitle;

    // FA用メニューカテゴリ
    private String mItemCategory;
    //サイドバナー広告
    private BannerAdProvider adg;

    private FrameLayout adRectangleLayout;

    /**
     * Set only when the attached context implements TopSideMenuListener; used by showWebView when
     * the host is WebViewActivity, and cleared in onDetach.
     */
    private TopSideMenuListener mSideMenuListener = null;

    /**
     * Pushed in through setOpenWindowSetting; 1 selects the plain analytics categories, and the
     * value is passed on to each WebViewActivity that is started.
     */
    private int openWindowSetting;

    /**
     * Re-read from resources on every request; the interceptor adds Basic auth only when this
     * string is non-empty.
     */
    private String basicCredentials;
    /**
     * Held so the OkHttp interceptor can read the user agent and API key, and setAdRectangleBanner
     * the window setting, without relying on the fragment.
     */
    private UqApplication uqApplication;

    /**
     * Lets a host activity receive a tapped entry's URL instead of having a new WebViewActivity
     * started.
     */
    public interface TopSideMenuListener {
        void onClickedItem(String url);
    }

    private static final String SELECT_CONTENT_FROM_WINDOW = "select_content_from_window";

    /**
     * Packs the source screen name and the window setting into the argument bundle that onCreate
     * reads.
     */
    public static TopSideMenuFragment newInstance(String fromWindow, int openWindowSetting) {
        TopSideMenuFragment fragment = new TopSideMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SELECT_CONTENT_FROM_WINDOW, fromWindow);
        bundle.putInt("extra_open_window_setting", openWindowSetting);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * setup has lifecycleHelper watch this fragment's lifecycle with pauseHandler.
     */
    private LifecycleHelper lifecycleHelper = new LifecycleHelper();
    private LifecyclePauseHandler pauseHandler = new LifecyclePauseHandler();

    /**
     * Running setup here makes the context and host listener available before any view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setup(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        mFromWindow = getArguments().getString(SELECT_CONTENT_FROM_WINDOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mSideMenuView = inflater.inflate(R.layout.fragment_sidemenu, container, false);
        return mSideMenuView;
    }

    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs setup again with the view's context, so mContext is set before the application
        // lookup below.
        setup(view.getContext());

        // Must follow setup, because mContext is only assigned there; the cast requires the app's
        // Application class to be UqApplication.
        uqApplication = (UqApplication) (mContext.getApplicationContext());

        //コンテンツカテゴリの取得
        setSelectContentItemCategory();

        // Find Views
        findViews(view);

        // set Font Size
        setFontSize();

        // set Listener
        setListener();

        // ヘッダーの設定
        mCommonHeaderTop.setVisibility(View.INVISIBLE);
        // The shared header layout is reused: the top image is hidden but keeps its space, the
        // title shows the menu label, and the side-menu button shows a close icon that pops this
        // fragment.
        mCommonHeaderTitle.setText(R.string.common_menu_text);
        mCommonHeaderSideMenu.setImageResource(R.drawable.ic_close_button);

        // request
        requestSidemenu();

        //サイド広告の設定
        setAdRectangleBanner();
    }

    /**
     * setSelectContentItemCategory reads this field during onViewCreated, so a value set later
     * only affects the WebViewActivity launches, not the analytics category.
     */
    @Override
    public void setOpenWindowSetting(int value) {
        openWindowSetting = value;
    }

    /**
     * A null context keeps the previous one, and the listener is only replaced when the new
     * context implements TopSideMenuListener; the pause handler is rebound and lifecycle watching
     * requested on every call.
     */
    private void setup(Context context) {
        if (context != null) {
            mContext = context;
            if (context instanceof TopSideMenuListener) {
                mSideMenuListener = (TopSideMenuListener) context;
            }
        }
        pauseHandler.setFragment(this);
        lifecycleHelper.watchLifecycleWithPauseHandler(this, pauseHandler);
    }

    /**
     * Must run before font sizing, listeners, the header setup, the request and the ad setup,
     * since all of them use these fields.
     */
    private void findViews(View v) {
        //サイドメニューヘッダー
        mCommonHeaderLayout = v.findViewById(R.id.commonHeaderLayout);
        mCommonHeaderTop = v.findViewById(R.id.commonHeaderTopImage);
        mCommonHeaderTitle = v.findViewById(R.id.commonHeaderGenreText);
        mCommonHeaderSideMenu = v.findViewById(R.id.commonHeaderSideMenuImage);

        //サイドバナー広告
        adRectangleLayout = v.findViewById(R.id.footerRecAdLayout);
        mBorderLayout = v.findViewById(R.id.sideMenuBorderLayout);
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(mContext, mCommonHeaderTitle);
    }

    private void setListener() {
        // Clears the header bar's click listener so taps on it run no action; only the close image
        // pops the menu.
        mCommonHeaderLayout.setOnClickListener(null);
        mCommonHeaderSideMenu.setOnClickListener(mCloseClickListener);
    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, including retries from the
     * error dialog, and enqueues the side-menu request with this fragment as its callback.
     */
    private void requestSidemenu() {

        // Read on the main thread while the fragment still has resources, so the interceptor only
        // reads the field.
        basicCredentials = getResources().getString(R.string.basic_credentials);

        OkHttpClient.Builder builder = Environment.setupOkHttpClient(new OkHttpClient.Builder());
        //ヘッダーを付けるinterceptor
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                // For example, credentials user:pass become "Basic " followed by the Base64 of
                // their bytes, kept on one line by NO_WRAP.
                if (!basicCredentials.isEmpty()) {
                    requestBuilder.header("Authorization", "Basic " + Base64.encodeToString(basicCredentials.getBytes(), Base64.NO_WRAP));
                }
                // This runs on the OkHttp thread when the request is sent, possibly after the
                // fragment is detached, so the key comes from the application's resources.
                requestBuilder.header("X-UqPortal-Api-Key", uqApplication.getString(R.string.x_uqportal_api_key));
                String userAgent = uqApplication.getUserAgent();
                // The User-Agent header is only replaced when the application supplies one;
                // otherwise the client's default stays.
                if (userAgent != null) {
                    requestBuilder.header("User-Agent", userAgent);
                }
                requestBuilder.header("Accept", "application/json");
                // Keeps the original method and body so only the headers differ from the request
                // Retrofit built.
                requestBuilder.method(originalRequest.method(), originalRequest.body());

                return chain.proceed(requestBuilder.build());
            }
        };

        OkHttpClient httpClient = builder.addInterceptor(interceptor).build();

        // The base URL comes from resources, and Gson maps the JSON body into ApiSidemenu.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        Call<ApiSidemenu> call = service.getSidemenu();

        // Asynchronous: onResponse or onFailure is delivered later, on the main thread on Android,
        // possibly after the fragment has been removed.
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ApiSidemenu> call,
                           retrofit2.Response<ApiSidemenu> response) {
        // Ignores late results once the fragment is no longer added, since the code below needs
        // its views, context and FragmentManager.
        if (!isAdded()) {
            return;
        }
        // A non-2xx response is logged with its HTTP code and shown as the error dialog; a 2xx
        // response with no body shows the same dialog.
        if (response.isSuccessful()) {
            ApiSidemenu apiSidemenu = response.body();
            if (apiSidemenu != null) {
                // Shows the border and ad frame that an earlier error may have hidden, and starts
                // the banner.
                showRectangleAdg();
                // Only the first entry of result is used for both appeals and items; an empty
                // result list makes get(0) throw.
                List<ApiSidemenuResult> sidemenuResultList = apiSidemenu.result;
                //アピール
                mAppeal = sidemenuResultList.get(0).appeal;
                //アピールサイズが0より大きいの場合
                if (mAppeal != null && mAppeal.size() > 0) {
                    int appealSize = mAppeal.size();
                    LinearLayout parentLayout = mSideMenuView.findViewById(R.id.headerAdImageLayout);
                    // Removes rows from an earlier response, for example after Retry, so they are
                    // not added twice.
                    parentLayout.removeAllViews();
                    if (appealSize > APPEAL_MAX_SIZE) {
                        appealSize = APPEAL_MAX_SIZE;
                    }
                    for (int i = 0; i < appealSize; i++) {
                        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View convertView = layoutInflater.inflate(R.layout.top_sidemenu_image_parts, null);
                        parentLayout.addView(convertView);

                        AppCompatImageView sideMenuImage = convertView.findViewById(R.id.headerAdImage);
                        // Picasso loads the image asynchronously and shows the placeholder until
                        // it arrives.
                        Picasso.get().load(apiSidemenu.result.get(0).appeal.get(i).image).placeholder(R.drawable.placeholder).into(sideMenuImage);

                        // IDにアピールのインデックスを保持させる
                        sideMenuImage.setId(i);
                        sideMenuImage.setBackgroundResource(R.drawable.style_image_button_pressed);
                        // The handler reads the index back from the view id: tapping the second
                        // image gives id 1 and therefore mAppeal.get(1).
                        sideMenuImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appealClicked(v);
                            }
                        });
                    }
                }

                //コンテンツ
                mSidemenuItems = sidemenuResultList.get(0).items;

                //コンテンツサイズが0より大きいの場合
                if (mSidemenuItems != null && mSidemenuItems.size() > 0) {

                    // Unlike appeals, every item is rendered, with no cap.
                    int contentSize = mSidemenuItems.size();

                    LinearLayout parentLayout = mSideMenuView.findViewById(R.id.sideMenuBodyLayout);
                    parentLayout.removeAllViews();
                    for (int i = 0; i < contentSize; i++) {
                        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View convertView = layoutInflater.inflate(R.layout.top_sidemenu_text_parts, null);
                        parentLayout.addView(convertView);
                        TextView sideMenuBodyText = convertView.findViewById(R.id.sideMenuBodyText);
                        // A category_flag of 0 makes a tappable row: bold text, pressed-state
                        // background, the index stored in the id and a click handler. Any other
                        // value gives a plain gray header row with no listener that keeps its
                        // inflated id.
                        if (mSidemenuItems.get(i).category_flag == 0) {
                            convertView.setBackgroundResource(R.drawable.style_common_border_line_pressed);
                            sideMenuBodyText.setTypeface(Typeface.DEFAULT_BOLD);
                            // IDにコンテンツのインデックスを保持させる
                            convertView.setId(i);
                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bodyClicked(v);
                                }
                            });
                        } else {
                            convertView.setBackgroundResource(R.drawable.style_sidemenu_top_border_line_gray_bg);
                            sideMenuBodyText.setTypeface(Typeface.DEFAULT);
                        }

                        // Both kinds of row show the item's body text and get the user's font
                        // size.
                        sideMenuBodyText.setText(mSidemenuItems.get(i).body);
                        // サイドバーテキストのフォントサイズ設定
                        FontSizeUtils.setFontSize(mContext, sideMenuBodyText);
                    }
                }
            } else {
                showApiErrorDialog();
            }
        } else {
            LogUtils.e(TAG, "ApiSidemenu error_code:" + response.code());
            showApiErrorDialog();
        }
    }

    @Override
    public void onFailure(Call<ApiSidemenu> call,
                          Throwable t) {
        // Covers network and conversion failures; it shows the same dialog as an HTTP error, but
        // the throwable is not logged.
        LogUtils.e(TAG, "ApiSidemenu Failed to request");
        showApiErrorDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After this mSideMenuListener is null, so the in-activity path of showWebView only works
     * while the fragment is attached.
     */
    @Override
    public void onDetach() {
        // リスナーとSDKの参照を解除
        adg.setOnClickAdListener(null);
        mSideMenuListener = null;

        super.onDetach();
    }

    //レクタングル広告の設定
    private void setAdRectangleBanner() {
        // A window setting of 1 from the application picks the regular rectangle ad unit, and any
        // other value picks the Lite unit; openWindowSetting plays no part here.
        String adRectangleId = (uqApplication.getWindowSetting() == 1) ?
                getString(R.string.banner_sidemenu_footer_rectangle_ad_id) :
                getString(R.string.banner_sidemenu_footer_rectangle_ad_id_lite);
        // The banner is only started by showRectangleAdg, after a successful response.
        adg = new BannerAdProvider(mContext, adRectangleId, BannerAdProvider.BannerFrameSize.RECT);
        adg.setOnClickAdListener(this);
        adRectangleLayout.addView(adg.getAdView());
    }

    /**
     * The bounds check skips ids that do not fall inside mAppeal. Index 0 yields an analytics item
     * name ending in "1", index 1 one ending in "2".
     */
    private void appealClicked(View v) {
        int index = v.getId();
        if (index >= 0 && index < mAppeal.size()) {

            // FAタグ送信
            String item_name = "UQ訴求枠" + String.valueOf(index + 1);
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory, "SideMenu", item_name);

            ApiSidemenuAppeal appeal = mAppeal.get(index);

            // When the URL is handed to the store, the menu stays open and nothing else happens;
            // otherwise the menu is popped first and the page opened afterwards.
            if (launchStoreIfNeeded(appeal.url)) {
                return;
            }
            getFragmentManager().popBackStack();
            showWebView(appeal.url);
        }
    }

    private void bodyClicked(View v) {
        int index = v.getId();
        if (index >= 0 && index < mSidemenuItems.size()) {

            // FAタグ送信
            String item_name = mSidemenuItems.get(index).body;
            // For items the analytics item name is the entry's display text.
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory, "SideMenu", item_name);

            ApiSidemenuItems item = mSidemenuItems.get(index);

            // Unlike appealClicked, the menu is popped in both cases, and only after the store or
            // page has been opened.
            if (!launchStoreIfNeeded(item.url)) {
                showWebView(item.url);
            }
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Compares the exact host class, so only a WebViewActivity host gets the URL through
     * TopSideMenuListener; any other host, including a subclass, starts a new WebViewActivity with
     * the current openWindowSetting.
     */
    private void showWebView(String url) {

        if (getActivity().getClass().equals(WebViewActivity.class)) {
            mSideMenuListener.onClickedItem(url);
        } else {
            Intent intent = WebViewActivity.newIntent(mContext, url, openWindowSetting);
            startActivity(intent);
        }
    }

    /**
     * 必要であればストアを開きます
     *
     * @param url 開くurl
     * @return storeを開く場合はtrue / storeを開かない場合はfalseを返却します
     */
    private boolean launchStoreIfNeeded(String url) {

        // Returns what NetworkUtils reports, which callers treat as "already handled, do not open
        // a web view".
        return NetworkUtils.startActivityMarketOrStore(mContext, url);
    }

    /**
     * Queues the dialog request through the pause handler and hides the border and ad frame until
     * a later successful response shows them.
     */
    private void showApiErrorDialog() {
        pauseHandler.sendEmptyMessage(MSG_WHAT_API_ERROR_OPEN);
        mBorderLayout.setVisibility(View.GONE);
        adRectangleLayout.setVisibility(View.GONE);
    }

    //レクタングル広告の表示
    private void showRectangleAdg() {
        mBorderLayout.setVisibility(View.VISIBLE);
        adRectangleLayout.setVisibility(View.VISIBLE);

        if (adg != null) {
            adg.start();
        }
    }

    @Override
    public void onApiErrorDialogOk() {
        // Clears the handler's showing flag so that the next error can open a dialog again.
        pauseHandler.sendEmptyMessage(MSG_WHAT_API_ERROR_CLOSE);
    }

    @Override
    public void onApiErrorDialogRetry() {
        // Clears the flag before requesting again, so that a failed retry can show a new dialog.
        pauseHandler.sendEmptyMessage(MSG_WHAT_API_ERROR_CLOSE);
        requestSidemenu();
    }

    /**
     * ウィンドウ設定と遷移元画面に応じてFA用のカテゴリを設定
     */
    private void setSelectContentItemCategory() {

        // A setting of 1 gives plain category names; any other value gives Lite-prefixed ones, and
        // "Headline" is only recognised in that branch. Any other screen name results in an empty
        // category, e.g. "Headline" with setting 1 becomes "".
        if (openWindowSetting == 1) {
            switch (mFromWindow) {
                case "Article":
                    mItemCategory = "Article";
                    break;
                case "UQlifeTop":
                    mItemCategory = "UQlifeTop";
                    break;
                default:
                    mItemCategory = "";
            }
        } else {
            switch (mFromWindow) {
                case "Article":
                    mItemCategory = "[Lite]Article";
                    break;
                case "UQlifeTop":
                    mItemCategory = "[Lite]UQlifeTop";
                    break;
                case "Headline":
                    mItemCategory = "[Lite]Article【記事見出し】";
                    break;
                default:
                    mItemCategory = "";
            }
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer fragment; the fragment is set
     * explicitly through setFragment.
     */
    private static class LifecyclePauseHandler extends DialogPauseHandler {
        private Fragment fragment;
        /**
         * True from the moment this handler shows the error dialog until a CLOSE message arrives;
         * canShowDialog takes it together with the FragmentManager and tag to decide whether to
         * show another.
         */
        private boolean isShowApiErrorDialog = false;

        public void setFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void processMessage(Message msg) {
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_WHAT_API_ERROR_OPEN:
                    FragmentManager fm = fragment.getChildFragmentManager();
                    // The tag is built by mergeTag from both TAG constants, and the same tag is
                    // used to show the dialog.
                    String tag = mergeTag(ApiErrorDialogFragment.TAG, TopSideMenuFragment.TAG);
                    if (canShowDialog(isShowApiErrorDialog, fm, tag)) {
                        isShowApiErrorDialog = true;
                        // Shown on the child fragment manager, so the dialog belongs to this
                        // fragment rather than to the activity.
                        ApiErrorDialogFragment.newInstance().show(fm, tag);
                    }
                    break;
                case MSG_WHAT_API_ERROR_CLOSE:
                    isShowApiErrorDialog = false;
                    break;
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            return true;
        }
    }

    /**
     * Logs a header close event with the current category, then pops the parent FragmentManager's
     * back stack to close the menu.
     */
    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // FAタグの送信
            FAUtils.instance(mContext)
                    .selectContentFAEvent(mItemCategory,
                            "Header",
                            "サイドメニュー閉じる");
            getParentFragmentManager().popBackStack();
        }
    };

    @Override
    public void onClickAd() {
        getFragmentManager().popBackStack();
    }
}
