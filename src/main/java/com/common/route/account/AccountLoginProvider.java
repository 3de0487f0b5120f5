package com.common.route.account;

import provider.BaseProvider;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * 登录服务
 */
public interface AccountLoginProvider extends BaseProvider {


    /**
     * sdk初始化，1,在application里面初始化
     *
     * @param application
     */
    void init(Application application);

    /**
     * 4，在app里面调用开始接入服务
     * @param context
     */
    void initInGameFirstSceneLoadEnd(Context context);
    /**
     * app注销
     */
    void doAccountLoginOff();

    /**
     * Declared without its own doc. Callers need the implementation to know when an interrupt view
     * exists and what removing it affects.
     */
    void removeInterruptView();

    /**
     * This is separate from serverLoginClearInfoStatic, which the docs describe as destroying the
     * object. Calling one does not imply the other.
     */
    void serverLoginExit();

    /**
     * 销毁对象
     */
    void serverLoginClearInfoStatic();


    /**
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
//==============服务参数传递================================

    /**
     * 触发用户注册登录(静默登录)<br/>
     */
    void serverLoginApp();

    /**
     * This is a typed variant of serverLoginApp. The meaning of each int type is defined by the
     * implementation, not by this interface.
     */
    void serverLoginAppOtherType(int type);

    /**
     * app登录唤起<br/>
     * 强制刷出登录页
     */
    void forceLogin();


    /**
     * 切换登录账号<br/>
     */
    void serverChangeLoginAccount();


    /**
     * 无界面登录
     * @param account 用户账号
     * @param password 用户密码
     * @param packageReg   从第三方sdk获取的账号
     */
    void serverNoUiLoginApp(String account, String password, String packageReg);
    /**
     * 返回当前的登录状态<br/>
     * @return 登录状态<br/>
     */
    int serverLoginState();
    /**
     * 用户清除数据<br/>
     */
    void serverClearUserData();

    /**
     * 上传上游加密数据
     *
     * @param key
     */

    void serverLoginGetData(String key);

    /**
     * 服务器交互1.5 登录时调用,在接入登录、服务器交互后调用。<br/>
     */
    void serverLoginGetData1_5(String key);
    /**
     * 切换账号
     */
    void serverSwitchAccount();

    /**
     * 第三方登录自己管理的时候调用接口
     */
    void serverLoginThirdSDK();

    /**
     * 获取用户的属性。
     * UserInfo.description  渠道识别码
     */
    String serverLoginGetUserInfo(boolean state);

    /**
     * 上传数据给其他的服务器。在接入登录、服务器交互后调用。
     *
     * @param info
     */
    void serverLoginUploadData(String info, String type);

    /**
     * 服务器交互1.5 登录时调用,在接入登录、服务器交互后调用。<br/>
     * @param info 信息内容
     * @param type 信息类型
     */
    void serverLoginUploadData1_5(String info, String type);

    /**
     * 用户中心按钮被展示的时候，有在特定位置被点击会调用，具体有上游定义
     */
    void serverLoginShowUserCenter();

    /**
     * 游客绑定第三方的时候调用<br/>
     */
    void serverTouristBindThridLogin();

    /**
     * @return 支持的商品信息<br/>
     */
    String serverLoginSupportItemInfo();

    /**
     * Both values are plain strings. This interface sets no format or null rule for them, so
     * callers and implementations must agree on one.
     */
    void serverLoginGetUnionCode(String appId, String unionCode);

    /**
     * @param returnCode  回调给上游的code码
     * @param returnType  加密信息
     */
    void loginComStatic(int returnCode, String returnType);
}
