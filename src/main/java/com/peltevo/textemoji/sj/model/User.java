package com.peltevo.textemoji.sj.model;

import java.io.Serializable;

import cn.bmob.v3.BmobObject;

/**
 * The user of this device, known by a random device id.
 */
public class User extends BmobObject implements Serializable {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
