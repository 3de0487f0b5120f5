package com.common.route.bluetooth;

import provider.BaseProvider;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * sendMessage sends data in 20-byte packets, so a 45-byte array becomes three packets (20, 20, 5).
 * The status types 1 to 10 are listed on getBluetoothName.
 */
public interface BlueToothProvider extends BaseProvider {

    /**
     * 初始化创建BlueTooth
     * @param context
     */
    void init(Context context);

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 连接已经连接了的设备 ，返回值表情是否操作成功
     * @param index
     * @return
     */
    boolean connectBluetooth(int index);

    /**
     * 传递数据，传递byte[]<br/>20byte一包<br/>
     */
    boolean sendMessage(byte[] message);

    /**
     * 扫面设备<br/>
     */
    void scanDevices();

    /**
     * 取消扫描设备<br/>
     */
    void scanDevicesCancle();

    /**
     * 创建设备连接<br/>
     */
    void createBluetoothConnect();

    /**
     * 断开连接<br/>
     */
    void disconnect();

    /**
     * 获取 type = 1 已经连接的设备<br/>
     * type = 2 已经断开的设备<br/>
     * type = 3 正在连接的设备<br/>
     * type - 4 连接成功 传递 json数据<br/>
     * type = 5 连接传递连接失败<br/>
     * type = 6 发送失败<br/>
     * type = 7 接受失败<br/>
     * type =  8 接受数据成功, 传递 json数据 type 和 str 内容<br/>
     * type = 9 关闭蓝牙<br/>
     * type = 10 连接的状态<br/>
     *
     * @return
     */
    String getBluetoothName();

    /**
     * 得到消息<br/>
     *
     * @param type 接受的数据类型，接受到type=5的时候传递数据<br/>
     * @return 接受到的数据<br/>
     */
    byte[] getMessage(int type);

    /**
     * 通过 返回给上游的返回的数组，上游去实际调用<br/>
     * selected 1表示连接上了当前的设备 2 表示当前链接的一直断开<br/>
     *
     * @return
     */
    String getConnectionDevices();

    /**
     * returnType是当前的连接的设备的状态信息<br/>
     *
     * @return
     */
    String getDeviceListToJsonString(List<BluetoothDevice> mDevices);


    /**
     * The signature matches Activity.onActivityResult, so the host can forward its three arguments
     * unchanged.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void showToast(Context context, String str);
}
