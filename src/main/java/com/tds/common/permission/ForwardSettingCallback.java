/*
 * Receives ForwardSettingDialog's outcomes: confirm calls forwardSetting, the close icon calls
 * close.
 */
package com.tds.common.permission;

interface ForwardSettingCallback {

    void forwardSetting();

    void close();
}
