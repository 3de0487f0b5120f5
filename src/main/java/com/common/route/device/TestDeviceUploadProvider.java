/*
 * Single-call contract for uploading a test device.
 */
package com.common.route.device;

import provider.BaseProvider;

public interface TestDeviceUploadProvider extends BaseProvider {
    /**
     * 测试设备上传,正式不接入
     */
    void uploadDevice();
}
