package com.common.route.deviceinfo;

import provider.BaseProvider;

/**
 * 获取手机设备信息
 */
public interface DeviceInfoProvider extends BaseProvider {

    /**
     * ANDROID_ID
     *
     * @return
     */
    String getAndroidId();

    /**
     * 设备ID
     *
     * @return
     */
    String getDeviceId();

    /**
     * SERIAL
     *
     * @return
     */
    String getHardwareSerialNumber();

    /**
     * MAC地址
     *
     * @return
     */
    String getMac();


    /**
     * IP地址
     *
     * @return
     */
    String getIpAddress();

    /**
     * 电信运营商 get 方法
     *
     * @return
     */
    String getNetworkOperatorName();

    /**
     * 获取系统国家码
     *
     * @return
     */
    String getOsCountryCode();

    /**
     * Sim卡 get 方法
     *
     * @return
     */
    String getLine1Number();

    /**
     * 获取信号
     * @return
     */
    String getReceivedSignalStrengthIndicator();

    /**
     * 获取手机是否漫游
     * 实时判断当前手机是否在漫游，是 true ，否false
     *
     * @return
     */
    boolean isNetworkRoaming();

    /**
     * 获取SIM卡 imsi
     * @return
     */
    String getSubscriberId();

    /**
     * SIM卡 序列号
     *
     * @return
     */
    String getSimSerialNumber();

    /**
     * SIM卡 名字
     *
     * @return
     */
    String getSimOperatorName();

    /**
     * 获取服务商Name
     *
     * @return
     */
    String getSimOperator();

    /**
     * get IEEE 802 唯一标识<br/>
     * @return
     */
    String getBasicServiceSetID();

    /**
     * get wifi服务名称<br/>
     * @return
     */
    String getServiceSetID();
}
