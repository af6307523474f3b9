/*
 * Describes a ringtone entry that comes either from a server list, where the JSON key sType fills
 * type, or from a local File, and maps a remote URL to a path under the app's ringtones disk
 * directory. Callers must run initId, which needs url set, before isExist, because isExist reads
 * loaclPath and a null path makes new File throw NullPointerException.
 */
package app.raldelin.io.greendao.bean;

import android.os.Environment;

import app.raldelin.io.map.BMapApiApp;

import com.app.base.utils.MyFileUtils;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

public class DbRingBean implements Serializable {

    private static final long serialVersionUID = 8072041846000303082L;
    private Long id = null;
    private String dId;
    private String name;
    private String url;
    /**
     * Gson reads the server's JSON key sType into this field; a local file gets 1 from the File
     * constructor instead.
     */
    @SerializedName("sType")
    private int type;
    private String loaclPath;
    private long length;

    public DbRingBean() {
    }

    /**
     * When file is null or does not exist, no field is set, so name, url and loaclPath stay null
     * and type and length stay 0.
     */
    public DbRingBean(File file) {
        if (file != null && file.exists()) {
            name = file.getName();
            url = file.getAbsolutePath();
            loaclPath = file.getAbsolutePath();
            type = 1;
            length = file.length();
        }
    }

    public DbRingBean(Long id, String dId, String name, String url, int type, String loaclPath, long length) {
        this.id = id;
        this.dId = dId;
        this.name = name;
        this.url = url;
        this.type = type;
        this.loaclPath = loaclPath;
        this.length = length;
    }

    public String getDId() {
        return dId;
    }

    public void setDId(String dId) {
        this.dId = dId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLoaclPath() {
        return loaclPath;
    }

    public void setLoaclPath(String loaclPath) {
        this.loaclPath = loaclPath;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void initId(int position) {
        setDId("##" + position + "##" + "_" + getUrl());
        String rootPath = String.valueOf(MyFileUtils.getDiskDir(BMapApiApp.getInstance(), Environment.DIRECTORY_RINGTONES));
        String downPath = url.substring(url.lastIndexOf("/"));
        setLoaclPath(rootPath + "/" + downPath);
    }

    public boolean isExist() {
        File file = new File(getLoaclPath());
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "DbRingBean{" +
                "id=" + id +
                ", dId='" + dId + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", loaclPath='" + loaclPath + '\'' +
                ", length=" + length +
                '}';
    }
}
