/*
 * Holds startup settings as plain fields, each with a getter and setter and no checks, so a getter
 * returns exactly what its setter last stored.
 */
package com.privitia.expresstrade.model;

/**
 * Until a setter runs, updateTokenInterval is 0 and the five strings are null, so an unset
 * interval looks the same as a zero one.
 */
public class InitParameterBean {
    /**
     * Kept as a bare int and the only numeric field here; no unit is attached in this class.
     */
    private int updateTokenInterval;
    private String startupAdImage;
    /**
     * versionCode and versionCodeMin are both strings, and the class never compares them, so any
     * ordering check has to parse them outside this bean.
     */
    private String versionCode;
    private String versionCodeMin;
    private String updateUrl;
    private String resourceFileUrl;

    public String getResourceFileUrl() {
        return resourceFileUrl;
    }

    public void setResourceFileUrl(String resourceFileUrl) {
        this.resourceFileUrl = resourceFileUrl;
    }

    @Override
    public String toString() {
        return "InitParameterBean{" +
                "updateTokenInterval=" + updateTokenInterval +
                ", startupAdImage='" + startupAdImage + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionCodeMin='" + versionCodeMin + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                '}';
    }

    /**
     * 获取token更新时间
     */
    public int getUpdateTokenInterval() {
        return updateTokenInterval;
    }

    public void setUpdateTokenInterval(int updateTokenInterval) {
        this.updateTokenInterval = updateTokenInterval;
    }

    /**
     * 获取启动广告的地址
     */
    public String getStartupAdImage() {
        return startupAdImage;
    }

    public void setStartupAdImage(String startupAdImage) {
        this.startupAdImage = startupAdImage;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionCodeMin() {
        return versionCodeMin;
    }

    public void setVersionCodeMin(String versionCodeMin) {
        this.versionCodeMin = versionCodeMin;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }


}
