/*
 * Pairs an upload form field name with a local file path; both are set through the constructor and
 * stay public for direct reads.
 */
package app.raldelin.io.entity;

import java.io.Serializable;

/**
 * 上传的一个文件: key 为表单字段名, path 为本地文件路径
 */
public class MorePicture implements Serializable {
    private static final long serialVersionUID = 1L;

    public String key;
    public String path;

    public MorePicture(String key, String path) {
        this.key = key;
        this.path = path;
    }
}
