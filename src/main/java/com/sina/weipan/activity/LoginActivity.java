package com.sina.weipan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ixsalix.net.VDiskAPI;
import com.ixsalix.net.exception.VDiskException;
import com.ixsalix.net.session.WeiboAccessToken;
import com.sina.VDisk.R;
import com.sina.utils.Constants;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weipan.server.VDFetchDataEventHandler;
import com.sina.weipan.server.VDiskEngine;
import com.sina.weipan.util.AccessTokenKeeper;
import com.sina.weipan.util.Utils;
import com.sina.weipan.util.net.NetworkUtil;

/**
 * Weibo sign-in: the Weibo token is kept, the engine switched to it, and the account's uid read
 * from the server before the main screen opens.
 */
public class LoginActivity extends BaseActivity implements VDFetchDataEventHandler {

    private static final int REQUEST_GET_ACCOUNT_INFO = 1;

    private IWBAPI mWBAPI;

    @Override
    protected boolean _onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        setContentView(R.layout.login_weipan);
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(this, new AuthInfo(this, Constants.CONSUMER_KEY, VDiskEngine.REDIRECT_URL, ""));
        findViewById(R.id.btn_login_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWeibo();
            }
        });
        return super._onCreate(savedInstanceState);
    }

    private void loginWithWeibo() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Utils.showToast(this, R.string.network_connection_error, Toast.LENGTH_SHORT);
            return;
        }
        mWBAPI.authorize(this, new WbAuthListener() {
            @Override
            public void onComplete(Oauth2AccessToken oauth2AccessToken) {
                if (!oauth2AccessToken.isSessionValid()) {
                    return;
                }
                WeiboAccessToken token = new WeiboAccessToken();
                token.setAccessToken(oauth2AccessToken.getAccessToken());
                token.setRefreshToken(oauth2AccessToken.getRefreshToken());
                token.setExpiresTime(oauth2AccessToken.getExpiresTime());
                token.setUid(oauth2AccessToken.getUid());
                AccessTokenKeeper.keepWeiboAccessToken(LoginActivity.this, token);
                VDiskEngine.getInstance(LoginActivity.this).enableWeiboAccount(LoginActivity.this, token);
                VDiskEngine.getInstance(LoginActivity.this).getVDiskAccountInfo(LoginActivity.this,
                        REQUEST_GET_ACCOUNT_INFO, null);
            }

            @Override
            public void onError(UiError error) {
                Utils.showToastString(LoginActivity.this, error.errorMessage, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel() {
                Utils.showToast(LoginActivity.this, R.string.weibo_login_canceled, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWBAPI.authorizeCallback(this, requestCode, resultCode, data);
    }

    /**
     * The account's uid is what marks the user as signed in; without it the kept token is dropped.
     */
    @Override
    public void handleServiceResult(int operation, int errCode, Object data, Bundle extra) {
        if (operation != REQUEST_GET_ACCOUNT_INFO) {
            return;
        }
        if (errCode == 0) {
            AccessTokenKeeper.updateVDiskUid(this, (VDiskAPI.Account) data);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            AccessTokenKeeper.clear(this);
            VDiskException.toastErrMessage(this, errCode);
        }
    }
}
