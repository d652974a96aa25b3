/*
 * A Bmob record describing an app update: a download url, the update log text and a version code,
 * which defaults to 0. Same-package code can reach the package-private fields directly.
 */
package com.peltevo.textemoji.model;

import cn.bmob.v3.BmobObject;

public class Update extends BmobObject {
    String url;
    String updatelog;
    int versioncode;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatelog() {
        return updatelog;
    }

    public void setUpdatelog(String updatelog) {
        this.updatelog = updatelog;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }
}
