/*
 * Runs the settings screen inside a host activity, which must implement TopSettingFragmentListener
 * because setup casts the context to it. The chosen display mode lives in UqApplication: the radio
 * rows save it and report it to the host at once, and leaving the screen compares it with the
 * snapshot taken in restore to decide whether to send a second notice. Each onResume reads the
 * stored weather area code and fortune value from SharedPrefUtils and fills the two detail labels,
 * through a Loader for weather and an async Retrofit call for fortune. Delete actions first show a
 * non-cancelable MessageDialogFragment, and the actual deletion happens only when onClickDialog
 * receives that dialog's request code with the positive button. Every user action first records an
 * event through FAUtils, using mItemCategory as the category.
 */
package jp.velvolio.portal.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import jp.velvolio.portal.BackPressedListener;
import jp.velvolio.portal.Environment;
import jp.velvolio.portal.R;
import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.WeatherLoader;
import jp.velvolio.portal.activity.HtmlViewActivity;
import jp.velvolio.portal.activity.SettingsWebViewActivity;
import jp.velvolio.portal.activity.WebViewActivity;
import jp.velvolio.portal.api.ApiFortune;
import jp.velvolio.portal.api.ApiInterface;
import jp.velvolio.portal.component.LifecycleHelper;
import jp.velvolio.portal.component.OpenWindowSettingOperator;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.LogUtils;
import jp.velvolio.portal.utils.SharedPrefUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Each implemented interface has one entry point: BackPressedListener through onBackPressed,
 * OpenWindowSettingOperator through setOpenWindowSetting, and MessageDialogFragment.Callback
 * through onClickDialog and onCancelDialog.
 */
public class TopSettingFragment extends Fragment implements BackPressedListener, OpenWindowSettingOperator,
        MessageDialogFragment.Callback {
    private static final String TAG = "TopSettingFragment";

    /**
     * Request code passed to startActivityForResult by openSettingWebPage and matched again in
     * onActivityResult.
     */
    public static final int OPEN_FROM_SETTING_FRAGMENT = 5;

    /**
     * Bundle key under which onSaveInstanceState keeps openSettingCondition, so restore can read
     * the same snapshot after recreation.
     */
    private static final String KEY_OPEN_SETTING_CONDITION = "KEY_OPEN_SETTING_CONDITION";
    private static final String KEY_OPEN_TERMS_OF_SERVICE = "KEY_OPEN_TERMS_OF_SERVICE";
    /**
     * Display mode as it was when the screen opened. sendSwitchChangeEventIfNeeded compares it
     * with the current mode; restore replaces this initial value before any comparison can run.
     */
    private int openSettingCondition = UqConstants.SETTING_CONDITION_NOTERMSCHECK;

    /**
     * Holds the current display mode and the user agent used by the fortune request; it is
     * assigned in setup from the context's application object.
     */
    private UqApplication uqApplication;
    /**
     * The host context, cast in setup. It stays null until setup runs with a non-null context, and
     * the radio listeners and deleteDailyTool dereference it.
     */
    private TopSettingFragmentListener topSettingFragmentListener = null;
    /**
     * Registered in setup and used to show every confirmation dialog, in place of calling show on
     * the dialog directly.
     */
    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    private Context mContext;

    private LinearLayout mCommonHeaderLayout;
    private AppCompatImageView mCommonHeaderTop;
    private TextView mCommonHeaderTitle;
    private AppCompatImageView mCommonHeaderSideMenu;

    private TextView mCommonRulesFooterTerms;
    private TextView mCommonRulesFooterPolicy;

    private TextView mSettingExplain;
    private TextView mSettingTitleBasic;
    private TextView mWeatherTitle;
    private TextView mFortuneTitle;
    private LinearLayout mSettingWeather;
    private LinearLayout mSettingFortune;
    private TextView mWeatherDetail;
    private TextView mFortuneDetail;

    private TextView mTitleSwitch;
    private TextView mRadioNormalText;
    private TextView mRadioLiteText;
    private TextView mVersionTitle;

    private LinearLayout mRadioNormalLayout;
    private LinearLayout mRadioLiteLayout;
    private RadioButton mRadioNormal;
    private RadioButton mRadioLite;

    private TextView mSettingOtherTitle;
    private TextView mAboutApp;
    private TextView mLicense;
    private TextView mHelp;
    private LinearLayout mDeleteCache;
    private LinearLayout mDeleteCookie;
    private LinearLayout mDeleteAllData;
    private TextView mNotificationTitle;
    private TextView mNotificationExplain;
    private Button mNotificationButton;
    private TextView mDeleteCacheTitle;
    private TextView mDeleteCacheExplain;
    private TextView mDeleteCookieTitle;
    private TextView mDeleteCookieExplain;
    private TextView mDeleteAllDataTitle;
    private TextView mDeleteAllDataExplain;

    // about version
    private TextView mVersionName;
    private View mVersionLayout;

    /**
     * First argument of every analytics event on this screen. It is set in onViewCreated from
     * openWindowSetting.
     */
    private String mItemCategory;
    //Activity間遷移フラグ
    private int openWindowSetting;

    /**
     * Loader id shared by initLoader in requestWeather and destroyLoader in onLoadFinished. Using
     * one id means only one weather load is tracked at a time.
     */
    private static final int FRAGMENT_LOADER_ID_WEATHER = 104;

    /**
     * Places openWindowSetting in the arguments bundle of a new instance. The field of the same
     * name is assigned through setOpenWindowSetting.
     */
    public static TopSettingFragment newInstance(int openWindowSetting) {
        final Bundle bundle = new Bundle();
        bundle.putInt("extra_open_window_setting", openWindowSetting);

        TopSettingFragment topSettingFragment = new TopSettingFragment();
        topSettingFragment.setArguments(bundle);
        return topSettingFragment;
    }

    /**
     * Runs setup as soon as the fragment is attached, so uqApplication, mContext and the listener
     * exist before any view work. The cast inside setup throws ClassCastException if the host does
     * not implement TopSettingFragmentListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setup(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_setting, container, false);
    }

    /**
     * The order of these steps matters. restore needs uqApplication from setup, and findViews must
     * fill the view fields before setFontSize, setListener and setRadioButtonChecked use them.
     * mItemCategory is set after the listeners are attached, but still before any click can be
     * delivered. sendPVEvent runs last and uses openWindowSetting, which must already have been
     * set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup(view.getContext());
        restore(savedInstanceState);
        findViews(view);

        setFontSize();

        setListener();

        mCommonHeaderTitle.setText(getString(R.string.top_setting_text));
        mCommonHeaderSideMenu.setVisibility(View.INVISIBLE);

        mVersionName.setText("3.0.7");

        setRadioButtonChecked();

        // For example, when openWindowSetting is 1 the category is "UQlifeOther". Any other value,
        // including the default 0, gives "[Lite]UQlifeOther". sendPVEvent uses the same split.
        if (openWindowSetting == 1) {
            mItemCategory = "UQlifeOther";
        } else {
            mItemCategory = "[Lite]UQlifeOther";
        }

        sendPVEvent();

    }

    /**
     * The detail labels are refreshed on every resume, so a return from the weather or fortune
     * settings page shows the newly stored choice.
     */
    @Override
    public void onResume() {
        super.onResume();

        setDailyTool();

    }

    /**
     * Only OPEN_FROM_SETTING_FRAGMENT is handled. A RETURN_TO_TOP result and an
     * OPEN_SETTING_FRAGMENT result both pop this fragment from the parent back stack. Any other
     * result code leaves the screen in place, and onResume then refreshes the labels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            // 設定の天気地点と占い星座から戻った場合
            case OPEN_FROM_SETTING_FRAGMENT:
                if (resultCode == SettingsWebViewActivity.RETURN_TO_TOP) {
                    getParentFragmentManager().popBackStack();
                } else if (resultCode == SettingsWebViewActivity.OPEN_SETTING_FRAGMENT) {
                    getParentFragmentManager().popBackStack();
                }
                break;
        }
    }

    /**
     * The snapshot is stored rather than the current mode, so after recreation
     * sendSwitchChangeEventIfNeeded still compares against the mode the screen opened with.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_OPEN_SETTING_CONDITION, openSettingCondition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sends the mode-change notice before back handling goes on. It returns false, so the caller
     * handles the back press.
     */
    @Override
    public boolean onBackPressed() {
        sendSwitchChangeEventIfNeeded();
        return false;
    }

    @Override
    public void setOpenWindowSetting(int openWindowSetting) {
        this.openWindowSetting = openWindowSetting;
    }

    /**
     * Called from both onAttach and onViewCreated. A null context skips the three assignments, but
     * watchLifecycle is still called.
     */
    private void setup(Context context) {
        if (context != null) {
            uqApplication = (UqApplication) context.getApplicationContext();
            mContext = context;
            topSettingFragmentListener = (TopSettingFragmentListener) context;
        }

        lifecycleHelper.watchLifecycle(this);
    }

    /**
     * On a fresh start the snapshot is the mode currently stored in uqApplication. After
     * recreation it comes from the bundle, and falls back to SETTING_CONDITION_UNSET if the key is
     * absent. This must run after setup, because the fresh-start branch dereferences
     * uqApplication.
     */
    private void restore(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            openSettingCondition = uqApplication.getSettingCondition();
        } else {
            openSettingCondition = savedInstanceState.getInt(KEY_OPEN_SETTING_CONDITION, UqConstants.SETTING_CONDITION_UNSET);
        }
    }

    /**
     * Binds every view this screen uses. An id missing from fragment_top_setting leaves its field
     * null, and the later setFontSize or setListener calls on it fail.
     */
    private void findViews(View view) {
        mCommonHeaderLayout = view.findViewById(R.id.commonHeaderLayout);
        mCommonHeaderTop = view.findViewById(R.id.commonHeaderTopImage);
        mCommonHeaderTitle = view.findViewById(R.id.commonHeaderGenreText);
        mCommonHeaderSideMenu = view.findViewById(R.id.commonHeaderSideMenuImage);
        mCommonRulesFooterTerms = view.findViewById(R.id.commonRulesFooterTerms);
        mCommonRulesFooterPolicy = view.findViewById(R.id.commonRulesFooterPolicy);

        mSettingExplain = view.findViewById(R.id.settingExplain);
        mSettingTitleBasic = view.findViewById(R.id.settingTitleBasic);
        mWeatherTitle = view.findViewById(R.id.settingWeatherTitle);
        mFortuneTitle = view.findViewById(R.id.settingFortuneTitle);
        mSettingWeather = view.findViewById(R.id.settingWeather);
        mSettingFortune = view.findViewById(R.id.settingFortune);
        mWeatherDetail = view.findViewById(R.id.settingWeatherDetail);
        mFortuneDetail = view.findViewById(R.id.settingFortuneDetail);

        mTitleSwitch = view.findViewById(R.id.settingSwitchTitle);
        mRadioNormalText = view.findViewById(R.id.radioNormalText);
        mRadioLiteText = view.findViewById(R.id.radioLiteText);
        mVersionTitle = view.findViewById(R.id.settingVersionTitle);
        mRadioNormalLayout = view.findViewById(R.id.RadioConnNormalLayout);
        mRadioLiteLayout = view.findViewById(R.id.RadioConnLiteLayout);
        mRadioNormal = view.findViewById(R.id.settingRadioConnNormal);
        mRadioLite = view.findViewById(R.id.settingRadioConnLite);

        mSettingOtherTitle = view.findViewById(R.id.settingOtherTitle);
        mDeleteCache = view.findViewById(R.id.settingDeleteCache);
        mDeleteCookie = view.findViewById(R.id.settingDeleteCookie);
        mDeleteAllData = view.findViewById(R.id.settingDeleteAllData);
        mAboutApp = view.findViewById(R.id.settingAboutApp);
        mNotificationTitle = view.findViewById(R.id.settingNotificationTitle);
        mNotificationExplain = view.findViewById(R.id.settingNotificationExplain);
        mNotificationButton = view.findViewById(R.id.settingNotificationButton);
        mDeleteCacheTitle = view.findViewById(R.id.settingDeleteCacheTitle);
        mDeleteCacheExplain = view.findViewById(R.id.settingDeleteCacheExplain);
        mDeleteCookieTitle = view.findViewById(R.id.settingDeleteCookieTitle);
        mDeleteCookieExplain = view.findViewById(R.id.settingDeleteCookieExplain);
        mDeleteAllDataTitle = view.findViewById(R.id.settingDeleteAllDataTitle);
        mDeleteAllDataExplain = view.findViewById(R.id.settingDeleteAllDataExplain);

        // about version
        mVersionName = view.findViewById(R.id.settingVersionName);
        mHelp = view.findViewById(R.id.settingHelp);
        mLicense = view.findViewById(R.id.settingLicense);
        mVersionLayout = view.findViewById(R.id.layoutVersion);
    }

    /**
     * Applies the size from FontSizeUtils to each text view. The notification button uses the
     * separate setButtonFontSize.
     */
    private void setFontSize() {
        // HEADER
        FontSizeUtils.setFontSize(mContext, mCommonHeaderTitle);
        // FOOTER
        FontSizeUtils.setFontSize(mContext, mCommonRulesFooterTerms);
        FontSizeUtils.setFontSize(mContext, mCommonRulesFooterPolicy);
        // SETTING
        FontSizeUtils.setFontSize(mContext, mSettingExplain);
        FontSizeUtils.setFontSize(mContext, mSettingTitleBasic);
        FontSizeUtils.setFontSize(mContext, mWeatherTitle);
        FontSizeUtils.setFontSize(mContext, mFortuneTitle);
        FontSizeUtils.setFontSize(mContext, mWeatherDetail);
        FontSizeUtils.setFontSize(mContext, mFortuneDetail);

        FontSizeUtils.setFontSize(mContext, mTitleSwitch);
        FontSizeUtils.setFontSize(mContext, mRadioNormalText);
        FontSizeUtils.setFontSize(mContext, mRadioLiteText);
        FontSizeUtils.setFontSize(mContext, mVersionTitle);

        FontSizeUtils.setFontSize(mContext, mSettingOtherTitle);
        FontSizeUtils.setFontSize(mContext, mVersionName);
        FontSizeUtils.setFontSize(mContext, mHelp);
        FontSizeUtils.setFontSize(mContext, mLicense);
        FontSizeUtils.setFontSize(mContext, mAboutApp);
        FontSizeUtils.setFontSize(mContext, mNotificationTitle);
        FontSizeUtils.setFontSize(mContext, mNotificationExplain);
        FontSizeUtils.setButtonFontSize(mContext, mNotificationButton);
        FontSizeUtils.setFontSize(mContext, mDeleteCacheTitle);
        FontSizeUtils.setFontSize(mContext, mDeleteCacheExplain);
        FontSizeUtils.setFontSize(mContext, mDeleteCookieTitle);
        FontSizeUtils.setFontSize(mContext, mDeleteCookieExplain);
        FontSizeUtils.setFontSize(mContext, mDeleteAllDataTitle);
        FontSizeUtils.setFontSize(mContext, mDeleteAllDataExplain);
    }

    /**
     * In View.setOnClickListener, passing null still marks the header as clickable, so taps on the
     * header are consumed and do nothing. The radio rows get their listeners in
     * setRadioButtonChecked instead.
     */
    private void setListener() {
        mCommonHeaderLayout.setOnClickListener(null);
        mCommonHeaderTop.setOnClickListener(mCommonBackClickListener);

        mCommonRulesFooterTerms.setOnClickListener(mCommonTermsClickListener);
        mCommonRulesFooterPolicy.setOnClickListener(mCommonPolicyClickListener);

        mSettingWeather.setOnClickListener(mWeatherClickListener);
        mSettingFortune.setOnClickListener(mFortuneClickListener);

        mNotificationButton.setOnClickListener(mNotificationClickListener);
        mDeleteCache.setOnClickListener(mDeleteCacheClickListener);
        mDeleteCookie.setOnClickListener(mDeleteCookieClickListener);
        mDeleteAllData.setOnClickListener(mDeleteAllDataClickListener);
        mHelp.setOnClickListener(mHelpClickListener);
        mLicense.setOnClickListener(mLicenseClickListener);
        mVersionLayout.setOnClickListener(mVersionClickListener);
    }

    /**
     * requestCode identifies the dialog through the REQ_DELETE_* code given to its builder, and
     * which identifies the button pressed. Each branch logs the choice before acting. Cookie
     * deletion also clears the daily tool settings, and the all-data branch runs every deletion. A
     * which value other than positive or negative does nothing.
     */
    @Override
    public void onClickDialog(int requestCode, int which, Bundle bundle) {
        switch (requestCode) {
            case REQ_DELETE_CACHE: // キャッシュを消去する
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                                "Personal",
                                "\u30ad\u30e3\u30c3\u30b7\u30e5\u3092\u6d88\u53bb\u3059\u308b");
                        deleteCache();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                                "Personal",
                                "\u30ad\u30e3\u30c3\u30b7\u30e5\u3092\u6d88\u53bb\u3057\u306a\u3044");
                        break;
                }
                break;
            case REQ_DELETE_COOKIE: // Cookieを消去する
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                                "Personal",
                                "Cookie\u3092\u6d88\u53bb\u3059\u308b");
                        // deleteDailyTool runs first so the preferences are reset and the labels
                        // show the no-setting text before the cookies are cleared.
                        deleteDailyTool();
                        deleteCookies();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                                "Personal",
                                "Cookie\u3092\u6d88\u53bb\u3057\u306a\u3044");
                        break;
                }
                break;
            case REQ_DELETE_ALL: // すべてのデータを消去する
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                                "Personal",
                                "\u5168\u30c7\u30fc\u30bf\u3092\u6d88\u53bb\u3059\u308b");

                        deleteDailyTool();
                        deleteCookies();
                        deleteCache();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                                "Personal",
                                "\u5168\u30c7\u30fc\u30bf\u3092\u6d88\u53bb\u3057\u306a\u3044");
                        break;
                }
                break;
        }
    }

    @Override
    public void onCancelDialog(int requestCode, Bundle bundle) {
    }

    /**
     * Both the whole row and its radio button share one listener, so a tap anywhere on the row
     * selects that mode. The initial check state comes from the stored mode: AUTO, NORMAL and
     * UNSET all check the normal button, and LITE checks the lite button. Any other value leaves
     * both buttons as the layout defines them.
     */
    private void setRadioButtonChecked() {
        mRadioNormalLayout.setOnClickListener(mRadioNormalClickListener);
        mRadioNormalLayout.setBackgroundResource(R.drawable.style_image_button_pressed);
        mRadioNormal.setOnClickListener(mRadioNormalClickListener);
        mRadioLiteLayout.setOnClickListener(mRadioLiteClickListener);
        mRadioLiteLayout.setBackgroundResource(R.drawable.style_image_button_pressed);
        mRadioLite.setOnClickListener(mRadioLiteClickListener);

        switch (uqApplication.getSettingCondition()) {
            case UqConstants.SETTING_CONDITION_AUTO:
            case UqConstants.SETTING_CONDITION_NORMAL: // 通常表示の場合
            case UqConstants.SETTING_CONDITION_UNSET:
                mRadioNormal.setChecked(true);
                mRadioLite.setChecked(false);
                break;

            case UqConstants.SETTING_CONDITION_LITE: // ライト表示の場合
                mRadioNormal.setChecked(false);
                mRadioLite.setChecked(true);
                break;

        }
    }

    /**
     * onSwitchChangeEvent fires right after a radio tap saves a new mode. onDeleteDailyTool fires
     * after the weather and fortune preferences are cleared. onSettingCloseSwitchChangeEvent fires
     * on leaving, and only when the mode differs from the snapshot.
     */
    public interface TopSettingFragmentListener {
        // ライト表示・通常表示が切り替えられた場合
        void onSwitchChangeEvent(int settingCondition);

        void onDeleteDailyTool();

        //設定画面からTOPへ戻った場合(スイッチの変更をアプリに通知します)
        void onSettingCloseSwitchChangeEvent(int openWindowSetting);
    }

    View.OnClickListener mVersionClickListener = new View.OnClickListener() {
        private void copyToClipboard(ClipboardManager clipboard, String content) {
            Log.d("FirebaseMessaging Token", content);
            ClipData clip = ClipData.newPlainText("", content);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Logs the event, pops this fragment, then sends the change notice only if the mode differs
     * from the snapshot.
     */
    View.OnClickListener mCommonBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //
            // FAロガー
            //
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Header",
                    "TOP\u3078");

            getParentFragmentManager().popBackStack();
            sendSwitchChangeEventIfNeeded();
        }
    };

    /**
     * Opens the weather settings page for a result. The result is handled in onActivityResult, and
     * the new area name appears on the next onResume.
     */
    View.OnClickListener mWeatherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal", "\u5929\u6c17\u5730\u70b9");
            openSettingWebPage(getString(R.string.url_weather),
                    getString(R.string.setting_weather_title), OPEN_FROM_SETTING_FRAGMENT);
        }
    };

    /**
     * Same flow as the weather row, but for the fortune settings page and its title.
     */
    View.OnClickListener mFortuneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal", "\u5360\u3044");

            openSettingWebPage(getString(R.string.url_fortune),
                    getString(R.string.setting_fortune_title), OPEN_FROM_SETTING_FRAGMENT);
        }
    };

    /**
     * Opens the system app-details screen for the package named in the URI. An
     * ActivityNotFoundException is printed and swallowed, so if nothing handles the intent the tap
     * only logs the event.
     */
    View.OnClickListener mNotificationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u901a\u77e5\u8a2d\u5b9a");

            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:jp.velvolio.portal"));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only asks for confirmation. The dialog cannot be cancelled, and the cache is cleared in
     * onClickDialog when REQ_DELETE_CACHE returns with the positive button.
     */
    View.OnClickListener mDeleteCacheClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u30ad\u30e3\u30c3\u30b7\u30e5\u3092\u6d88\u53bb");

            MessageDialogFragment.Builder builder = new MessageDialogFragment.Builder(mContext);
            builder.setTitle(getString(R.string.setting_other_delete_cache))
                    .setMessage(getString(R.string.setting_other_delete_cache_message))
                    .setPositiveLabel(getString(R.string.setting_other_delete_cache))
                    .setNegativeLabel(getString(R.string.setting_other_delete_dialog_cancel))
                    .setThemeResId(R.style.CustomAlertDialog)
                    .setCancelable(false)
                    .setRequestCode(REQ_DELETE_CACHE);
            MessageDialogFragment dialogFragment = builder.create();
            lifecycleHelper.showDialog(dialogFragment, MessageDialogFragment.TAG);
        }
    };

    /**
     * Same confirmation pattern with REQ_DELETE_COOKIE. Accepting also resets the weather and
     * fortune settings.
     */
    View.OnClickListener mDeleteCookieClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "Cookie\u3092\u6d88\u53bb");

            MessageDialogFragment.Builder builder = new MessageDialogFragment.Builder(mContext);
            builder.setTitle(getString(R.string.setting_other_delete_cookie))
                    .setMessage(getString(R.string.setting_other_delete_cookie_message))
                    .setPositiveLabel(getString(R.string.setting_other_delete_cookie))
                    .setNegativeLabel(getString(R.string.setting_other_delete_dialog_cancel))
                    .setThemeResId(R.style.CustomAlertDialog)
                    .setCancelable(false)
                    .setRequestCode(REQ_DELETE_COOKIE);
            MessageDialogFragment dialogFragment = builder.create();
            lifecycleHelper.showDialog(dialogFragment, MessageDialogFragment.TAG);
        }
    };

    /**
     * Same confirmation pattern with REQ_DELETE_ALL. Accepting clears the daily tool settings, the
     * cookies and the cache.
     */
    View.OnClickListener mDeleteAllDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u5168\u30c7\u30fc\u30bf\u3092\u6d88\u53bb");

            MessageDialogFragment.Builder builder = new MessageDialogFragment.Builder(mContext);
            builder.setTitle(getString(R.string.setting_other_delete_all))
                    .setMessage(getString(R.string.setting_other_delete_all_message))
                    .setPositiveLabel(getString(R.string.setting_other_delete_all))
                    .setNegativeLabel(getString(R.string.setting_other_delete_dialog_cancel))
                    .setThemeResId(R.style.CustomAlertDialog)
                    .setCancelable(false)
                    .setRequestCode(REQ_DELETE_ALL);
            MessageDialogFragment dialogFragment = builder.create();
            lifecycleHelper.showDialog(dialogFragment, MessageDialogFragment.TAG);
        }
    };

    View.OnClickListener mCommonAdvertiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u304a\u5ba2\u69d8\u60c5\u5831\u306e\u53ce\u96c6\u3068\u5916\u90e8\u9001\u4fe1\u306b\u3064\u3044\u3066");

            openWebPage(getString(R.string.url_footer_advertise));
        }
    };

    /**
     * Opens the terms page in WebViewActivity, passing openWindowSetting through openWebPage. The
     * policy and help rows below work the same way with their own URLs.
     */
    View.OnClickListener mCommonTermsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u5229\u7528\u898f\u7d04");

            openWebPage(getString(R.string.url_footer_terms));
        }
    };

    View.OnClickListener mCommonPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc");

            openWebPage(getString(R.string.url_footer_policy));
        }
    };

    View.OnClickListener mHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u30d8\u30eb\u30d7");

            openWebPage(getString(R.string.url_help));
        }
    };

    /**
     * Shows license.html, bundled in the app's assets folder, in HtmlViewActivity with the license
     * title.
     */
    View.OnClickListener mLicenseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u30e9\u30a4\u30bb\u30f3\u30b9\u60c5\u5831");

            final String url = "file:///android_asset/license.html";
            final String title = getString(R.string.common_license);
            final Intent intent = HtmlViewActivity.newIntent(mContext, url, title);
            getActivity().startActivity(intent);
        }
    };

    /**
     * 通常表示を選択した場合
     */
    View.OnClickListener mRadioNormalClickListener = new View.OnClickListener() {
        // Apart from logging the event, a tap changes nothing if NORMAL is already stored. Any
        // other stored value counts as a change. For example, with AUTO stored the normal button
        // is already checked, but a tap still saves NORMAL and calls onSwitchChangeEvent(NORMAL).
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u5e38\u306b\u901a\u5e38\u8868\u793a");

            int settingCondition = uqApplication.getSettingCondition();
            if (settingCondition != UqConstants.SETTING_CONDITION_NORMAL) {
                mRadioNormal.setChecked(true);
                mRadioLite.setChecked(false);
                uqApplication.saveSettingCondition(UqConstants.SETTING_CONDITION_NORMAL);
                topSettingFragmentListener.onSwitchChangeEvent(UqConstants.SETTING_CONDITION_NORMAL);
            }
        }
    };

    /**
     * ライト表示を選択した場合
     */
    View.OnClickListener mRadioLiteClickListener = new View.OnClickListener() {
        // Mirrors the normal listener. Tapping when LITE is already stored only logs the event;
        // otherwise it checks lite, saves LITE and notifies the host.
        @Override
        public void onClick(View v) {
            FAUtils.instance(mContext).selectContentFAEvent(mItemCategory,
                    "Personal",
                    "\u5e38\u306b\u30e9\u30a4\u30c8\u8868\u793a");

            int settingCondition = uqApplication.getSettingCondition();
            if (settingCondition != UqConstants.SETTING_CONDITION_LITE) {
                mRadioNormal.setChecked(false);
                mRadioLite.setChecked(true);
                uqApplication.saveSettingCondition(UqConstants.SETTING_CONDITION_LITE);
                topSettingFragmentListener.onSwitchChangeEvent(UqConstants.SETTING_CONDITION_LITE);
            }
        }
    };

    /**
     * Starts WebViewActivity with openWindowSetting and expects no result.
     */
    private void openWebPage(String url) {
        Intent intent = WebViewActivity.newIntent(
                mContext, url, openWindowSetting);
        startActivity(intent);
    }

    /**
     * Starts SettingsWebViewActivity for a result, so its return code can pop this fragment in
     * onActivityResult.
     */
    private void openSettingWebPage(String url, String title, int requestCode) {
        Intent intent = SettingsWebViewActivity.newIntent(mContext,
                url, title, openWindowSetting);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The notice depends only on the net change. For example, if the screen opened as LITE and the
     * user tapped normal and then lite, the stored value equals the snapshot and nothing is sent.
     * If it opened as NORMAL and ended as LITE, the host receives openWindowSetting, not the new
     * mode.
     */
    private void sendSwitchChangeEventIfNeeded() {
        // 設定からブラウザに戻ってきた時に、モード変更が行われていた場合のみイベント送信
        if (openSettingCondition != uqApplication.getSettingCondition()) {
            topSettingFragmentListener.onSettingCloseSwitchChangeEvent(openWindowSetting);
        }
    }

    // invoke API
    private void setDailyTool() {
        // An empty area code and a fortune value of 0 both mean unset and show the no-setting
        // text. Any other value starts an async request that fills the label later.
        final SharedPrefUtils prefs =
                SharedPrefUtils.instance(getContext());
        String weatherAreaCode =
                prefs.read("daily_weather_anmw", "");
        if (weatherAreaCode.isEmpty()) {
            mWeatherDetail.setText(getString(R.string.common_no_setting));
        } else {
            requestWeather(weatherAreaCode);
        }

        int fortuneConstellation = prefs.read("daily_fortune_anft", 0);
        if (fortuneConstellation == 0) {
            mFortuneDetail.setText(getString(R.string.common_no_setting));
        } else {
            requestFortune(fortuneConstellation);
        }
    }

    /**
     * Writes the same empty and 0 values that setDailyTool treats as unset, and sets the update
     * flag in preferences. It then calls setDailyTool so both labels change at once, before
     * notifying the host.
     */
    private void deleteDailyTool() {
        final SharedPrefUtils prefs =
                SharedPrefUtils.instance(getContext());

        prefs.write("daily_weather_anmw", "");
        prefs.write("daily_fortune_anft", 0);
        prefs.write("daily_tools_need_to_update", true);
        setDailyTool();

        topSettingFragmentListener.onDeleteDailyTool();
    }

    /**
     * removeAllCookies runs asynchronously. The null callback means completion is not reported.
     */
    private void deleteCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
    }

    /**
     * listFiles returns null when the directory cannot be listed, and then nothing is deleted.
     * Only the contents are removed; the cache directory itself stays.
     */
    private void deleteCache() {
        final File cacheDir = getActivity().getApplicationContext().getCacheDir();
        final File[] children = cacheDir.listFiles();
        if (children == null)
            return;
        for (File child : children)
            deleteObject(child);
    }

    /**
     * Deletes depth-first: each subdirectory is emptied before the directory itself is deleted,
     * because File.delete fails on a non-empty directory. A path that no longer exists is skipped.
     */
    private void deleteObject(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            deleteAtPath(file);
        } else if (file.isDirectory()) {
            final File[] children = file.listFiles();

            for (File child : children)
                if (child.isDirectory())
                    deleteObject(child);
                else
                    deleteAtPath(child);

            // delete folder itself
            deleteAtPath(file);
        }
    }

    /**
     * A false return from File.delete and any thrown exception are both only logged, so one failed
     * entry does not stop deletion of the rest.
     */
    private void deleteAtPath(File file) {
        LogUtils.d(TAG, file.toString());
        try {
            if (!file.delete()) {
                LogUtils.e(TAG, "failed to delete object:" + file.toString());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Distinct codes let onClickDialog tell the three confirmation dialogs apart.
     */
    private static final int REQ_DELETE_CACHE = 1001;
    private static final int REQ_DELETE_COOKIE = 1002;
    private static final int REQ_DELETE_ALL = 1003;

    /**
     * Creates each WeatherLoader from the URL that requestWeather put in the bundle under
     * weather_url_extra_param.
     */
    private final LoaderManager.LoaderCallbacks<String> mWeatherCallback
            = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int id, Bundle bundle) {
            final String extraParam = bundle.getString(
                    "weather_url_extra_param");
            return new WeatherLoader(mContext, extraParam);
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            // Destroying the finished loader lets the next initLoader with the same id, on the
            // next onResume, build a fresh loader. Otherwise LoaderManager would reuse the old
            // loader and redeliver its cached data.
            LoaderManager.getInstance(TopSettingFragment.this).destroyLoader(loader.getId());
            Gson gson = new Gson();
            try {
                // Gson returns null for null input, and a parse failure is also turned into null.
                // In either case the finally block shows the no-setting text; otherwise it shows
                // the parsed name.
                mWeatherJsonData = gson.fromJson(data, WeatherLinkFormat.class);
            } catch (JsonParseException e) {
                mWeatherJsonData = null;
                e.printStackTrace();
            } finally {
                if (mWeatherJsonData != null) {
                    mWeatherDetail.setText(mWeatherJsonData.name);
                } else {
                    mWeatherDetail.setText(getString(R.string.common_no_setting));
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {
        }
    };

    /**
     * The URL is the url_weather_area_code string followed by the code and ".json". For example,
     * code "123" gives that base followed by "123.json".
     */
    private void requestWeather(String weatherAreaCode) {
        String url = getString(R.string.url_weather_area_code) + weatherAreaCode + ".json";

        Bundle bundle = new Bundle();
        bundle.putString("weather_url_extra_param", url);
        LoaderManager.getInstance(this).initLoader(FRAGMENT_LOADER_ID_WEATHER,
                bundle, mWeatherCallback);
    }

    /**
     * Gson fills only the name field and ignores any other keys in the response.
     */
    private static class WeatherLinkFormat {
        String name;
    }

    /**
     * Holds the most recent parse result; each finished weather load overwrites it.
     */
    private WeatherLinkFormat mWeatherJsonData;

    /**
     * Rebuilds every outgoing request with extra headers. Basic auth is added only when the
     * credentials string is non-empty, and NO_WRAP keeps the Base64 value on one header line. The
     * User-Agent header is added only when the application has one. The original method and body
     * are copied unchanged.
     */
    private Interceptor mInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();

            final String basicCredentials = mContext.getString(R.string.basic_credentials);
            if (!basicCredentials.isEmpty()) {
                final String credentials =
                        Base64.encodeToString(basicCredentials.getBytes(), Base64.NO_WRAP);
                builder.header("Authorization", "Basic " + credentials);
            }

            // mContext and uqApplication stay set after the fragment leaves its activity, so a request
            // still being sent then does not fail here.
            builder.header("X-UqPortal-Api-Key", mContext.getString(R.string.x_uqportal_api_key));
            final String ua = uqApplication.getUserAgent();
            if (ua != null) {
                builder.header("User-Agent", ua);
            }
            builder.header("Accept", "application/json");
            builder.method(request.method(), request.body());

            return chain.proceed(builder.build());
        }
    };

    /**
     * Builds a new OkHttp client and Retrofit instance on every call.
     * Environment.setupOkHttpClient configures the builder first, and then the header interceptor
     * is added. The request is enqueued, and Retrofit on Android runs these callbacks on the main
     * thread.
     */
    private void requestFortune(int fortuneType) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder = Environment.setupOkHttpClient(clientBuilder);
        clientBuilder.addInterceptor(mInterceptor);
        OkHttpClient client = clientBuilder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.url_api_base))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        ApiInterface api = retrofit.create(ApiInterface.class);
        Call<ApiFortune> call = api.getFortune(fortuneType);

        call.enqueue(new Callback<ApiFortune>() {
            @Override
                public void onResponse(Call<ApiFortune> call, retrofit2.Response<ApiFortune> response) {
                    // If the fragment has been detached by the time the response arrives, it
                    // returns early. Without this check, getString would throw
                    // IllegalStateException and the labels would belong to a discarded view.
                    if (!isAdded()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        ApiFortune fortune = response.body();
                        // A result is shown only for a non-null body with status 0. For example, a
                        // body with status 1 shows the no-setting text, the same as an HTTP error
                        // or a network failure.
                        if (fortune != null && fortune.status == 0) {
                            mFortuneDetail.setText(fortune.result.astro_name);
                        } else {
                            // 星座データなし
                            mFortuneDetail.setText(getString(R.string.common_no_setting));
                        }
                    } else {
                        LogUtils.e(TAG,"error_code:" + response.code());
                        // 通信エラー
                        mFortuneDetail.setText(getString(R.string.common_no_setting));
                    }
                }

                @Override
                public void onFailure(Call<ApiFortune> call, Throwable t) {
                    if (!isAdded()) {
                        return;
                    }

                    // 通信エラー
                    LogUtils.e(TAG,"Failed to request");
                    mFortuneDetail.setText(getString(R.string.common_no_setting));
                }
            });
    }

    // 表示モードに応じたPVイベントの送信
    private void sendPVEvent() {
        // Chooses the page-view label with the same check as mItemCategory: the first label for
        // openWindowSetting 1, the second for any other value.
        String pvLabel = "";
        if (openWindowSetting == 1) {
            pvLabel = "\u500b\u4eba\u8a2d\u5b9a\uff08\u901a\u5e38\uff09";
        } else {
            pvLabel = "\u500b\u4eba\u8a2d\u5b9a\uff08Lite\uff09";
        }

        FAUtils.instance(mContext)
                .pvFAEvent(pvLabel);
    }
}
