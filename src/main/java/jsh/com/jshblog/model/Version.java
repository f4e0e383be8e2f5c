/*
 * Holds the newest release the server offers, filled from JSON through its setters. It carries no
 * @Table, so LiteOrm has no table for it.
 */
package jsh.com.jshblog.model;

/**
 * The newest app version the server offers: its APK address, name, code and change notes.
 */
public class Version {

    private String url;

    private String version;

    /**
     * An Integer, unlike the int counters in the table models: a missing key leaves null, so check
     * for null before comparing it.
     */
    private Integer versionCode;

    private String desc;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
