/*
 * Logs in with a phone number and an SMS or voice code. onCreate registers sticky on the event
 * bus, marks the app as not exiting, and jumps straight to the main screen if settings already
 * hold a login. A VerifyCodeUtil subclass drives the code buttons and countdown, and checkInput
 * enables login only for a phone number that util accepts and a code of at least six characters. A
 * successful login saves the response, notifies the push receiver and opens the main screen for a
 * result. A result of RESULT_OK finishes this screen, and onDestroy marks the app as exiting.
 */
package com.cymemex.ebox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymemex.ebox.data.HttpCommand;
import com.cymemex.ebox.data.LoginResponse;
import com.cymemex.ebox.push.GeTuiPushReceiver;
import com.cymemex.ebox.util.IBaseActivity;
import com.cymemex.ebox.util.SignHelper;
import com.cymemex.eboxlibrary.BaseActivity;
import com.cymemex.eboxlibrary.BaseApplication;
import com.cymemex.eboxlibrary.CommonBase;
import com.cymemex.eboxlibrary.Helper;
import com.cymemex.eboxlibrary.data.OnResponseListener;
import com.cymemex.eboxlibrary.data.ResponsePacket;
import com.cymemex.eboxlibrary.data.VersionResponse;
import com.cymemex.eboxlibrary.debugpanel.HostPanel;
import com.cymemex.eboxlibrary.util.CheckVersionUtil;
import com.cymemex.eboxlibrary.util.SimpleTextWatcher;
import com.cymemex.eboxlibrary.util.VerifyCodeUtil;

import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoginActivity extends IBaseActivity {
    EditText phone, pwd;
    View login;
    HostPanel hostPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**eventBus*/
        EventBus.getDefault().registerSticky(this);

        /** 防退出标记 */
        BaseApplication.setExit(false);

        /** 自动登录 */
        if (Common.getSettings(context).isLogin()) {
            // Auto-login starts MainActivity before the layout is set; the form below is still
            // built, so this screen stays underneath until MainActivity returns RESULT_OK.
            onLoginSuccess();
        }

        /** 设置页面 */
        setContentView(R.layout.login_layout);
        phone = (EditText) findViewById(R.id.editTextPhone);
        // Pre-fills the last saved mobile number.
        phone.setText(Common.getSettings(context).getMobile());
        pwd = (EditText) findViewById(R.id.editTextCode);
        Helper.setInputMethodForEmpty(this, phone, pwd);
        login = findViewById(R.id.buttonCommit);

        final TextView gitVersion = (TextView) findViewById(R.id.textViewVersion);
        Helper.setAppGitInfo(gitVersion);
        Helper.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                checkInput();
                // Every edit to either field rechecks the login button and updates the version
                // label's visibility from the phone field.
                Helper.updateAppGitInfoVisibility(gitVersion, phone);
            }
        }, phone, pwd);

        // Must run before checkInput, which calls verifyCodeUtil.onPhoneChanged and would fail on
        // a null field.
        initVerifyCode();
        checkInput();
        hostPanel = Common.setVersionPanel(context, findViewById(R.id.viewStubVersion));
        setTopBarHeight();
    }

    void setTopBarHeight() {
        View topBar = findViewById(R.id.titleBar);
        int[] wh = HomeFragment.getTopBarWidthHeight(this);
        ViewGroup.LayoutParams params = topBar.getLayoutParams();
        // Only the height, at index 1, is taken from HomeFragment's computed size, so this title
        // bar matches the home screen's.
        params.height = wh[1];
        topBar.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hostPanel != null) hostPanel.updateHost();
    }

    VerifyCodeUtil verifyCodeUtil;

    /***
     * 短信验证码
     */
    void initVerifyCode() {
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        final GifDrawable gif = (GifDrawable) gifImageView.getDrawable();
        final View invalidPhone = findViewById(R.id.buttonInvalidPhone);
        final View incomeCallTip = findViewById(R.id.incomeCallTipLayout, true);
        final View voice = findViewById(R.id.textViewVoiceVerifyCode);
        final View send = findViewById(R.id.buttonSms);
        verifyCodeUtil = new VerifyCodeUtil(this, R.id.editTextPhone, R.id.editTextCode, R.id.buttonSms) {
            @Override
            public void setEnabled(boolean enabled) {
                super.setEnabled(enabled);
                voice.setEnabled(enabled);
                if (isRunning()) {
                    Helper.gone(invalidPhone);
                } else {
                    Helper.gone(incomeCallTip);
                    gif.stop();
                    if (enabled) {
                        Helper.gone(invalidPhone);
                        Helper.show(send);
                    } else {
                        Helper.show(invalidPhone);
                        Helper.gone(send);
                    }
                }
            }
        };
        // The SMS button asks for a text code with by_voice 0.
        verifyCodeUtil.addTrigger(R.id.buttonSms, HttpCommand.loginSms, null, "account", phone, "by_voice", 0);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the request; if the request fails, reset clears it
                // so the user can retry.
                verifyCodeUtil.startCountDown(v, null);

                BaseActivity.sendRequest(context, HttpCommand.loginSms, new OnResponseListener(context) {
                    @Override
                    public boolean onResponse(ResponsePacket responsePacket, Dialog dialog) {
                        // On success, the incoming-call tip is shown and the animation is reset.
                        Helper.show(incomeCallTip);
                        gif.reset();
                        return false;
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        verifyCodeUtil.reset();
                    }
                }, "account", phone, "by_voice", 1);
            }
        });
    }

    void checkInput() {
        boolean enable = verifyCodeUtil.onPhoneChanged();
        // A valid phone with a five-character code leaves login disabled; a sixth character
        // enables it.
        enable = enable && pwd.getText().toString().length() >= 6;

        login.setEnabled(enable);
    }

    /**
     * 登录
     */
    public void login(View view) {
        Map<String, String> map = keyValueMap("account", phone, "code", pwd,
                "apptype", 2);
        // Adds the push receiver's data to the login parameters; uploadSuccess is reported only
        // after a successful response.
        GeTuiPushReceiver.initUploadClientIdData(map);
        sendRequest(HttpCommand.login, new OnResponseListener(context) {

            @Override
            public boolean onResponse(ResponsePacket packet, Dialog dialog) {
                // 保存登录信息
                Common.getSettings(context).setLoginResponse(Helper.parseResponse(packet, LoginResponse.class), true);
                onLoginSuccess();
                GeTuiPushReceiver.uploadSuccess();
                return false;
            }

            @Override
            public void onRequestFailed(Context context, ResponsePacket packet) {
                // Float-tip failures hide the progress indicator and show the server message as a
                // styled toast; any other failure gets the default handling.
                if (packet.isFloatTip()) {
                    showProgress(false);
                    CommonBase.toast(context, R.drawable.float_tip_bg, packet.getMessage(), Toast.LENGTH_SHORT).show();
                } else super.onRequestFailed(context, packet);
            }
        }, map);
    }

    /**
     * 登录成功后跳转
     */
    void onLoginSuccess() {
        SignHelper.loadAppUser(this);

        startActivityForResult(new Intent(context, MainActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from MainActivity finishes login; any other result leaves this screen
        // open.
        if (resultCode == RESULT_OK) finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        /** 正常退出应用程序 */
        BaseApplication.setExit(true);
        // Releases the code helper after unregistering from the event bus.
        verifyCodeUtil.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseApplication.setExit(false);
        // Any exception from reset is ignored, so a new intent still marks the app as not exiting.
        try {
            verifyCodeUtil.reset();
        } catch (Exception e) {

        }
    }

    @Subscriber
    void onGetCheckVersionResponse(VersionResponse versionResponse) {
        /** 检查更新 */
        CheckVersionUtil.shouldShowUpdateDialog(this, versionResponse);
    }
}
