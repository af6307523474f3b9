/*
 * Collects request fields and picture files, and toBody then turns them into an OkHttp request
 * body. With no pictures it builds a plain form body. Otherwise it builds multipart form data: the
 * text fields come first, then one file part per picture whose path points at an existing file.
 * Field names and values are kept in two parallel lists, and toBody pairs them by index.
 */
package app.raldelin.io.net;

import app.raldelin.io.entity.MorePicture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 请求参数: 普通字段用 add, 要上传的文件用 addPicture (MorePicture.key 为表单字段名)。
 * 有文件时以 multipart/form-data 发送, 否则以表单发送。
 */
public class ResearchParameters {

    /**
     * names and values only grow together, in add, so index i in one list always matches index i
     * in the other. Duplicate keys are kept and sent as repeated fields.
     */
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();
    private final List<MorePicture> files = new ArrayList<>();

    public void add(String key, String value) {
        // A null value drops its key too, so the two lists keep the same length.
        if (value != null) {
            names.add(key);
            values.add(value);
        }
    }

    public void addPicture(String key, List<MorePicture> pictures) {
        // Each picture is later sent under its own MorePicture.key, and the pictures are kept in
        // the order they were added.
        if (pictures != null) {
            files.addAll(pictures);
        }
    }

    RequestBody toBody() {
        // The choice between form and multipart depends only on whether any picture was added, not
        // on whether its file exists. A list of missing files therefore still gives a multipart
        // body that holds only the text fields.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < names.size(); i++) {
                form.add(names.get(i), values.get(i));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < names.size(); i++) {
            multipart.addFormDataPart(names.get(i), values.get(i));
        }
        for (MorePicture picture : files) {
            // A picture with a null path, or with a path to a missing file, is skipped rather than
            // failing the request.
            File file = picture.path == null ? null : new File(picture.path);
            if (file != null && file.exists()) {
                multipart.addFormDataPart(picture.key, file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        return multipart.build();
    }
}
