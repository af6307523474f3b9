/*
 * Runs a small NanoHTTPD web server that serves the app's bundled web assets and gives access to
 * the app's external "database" folder. A GET to /list returns that folder's files as JSON, a GET
 * to /download streams one of them, and a POST to /upload stores multipart file parts there. Any
 * other GET route is looked up among the APK assets. Each path that touches the folder is checked
 * first with isInside so it cannot resolve outside the folder. Each upload then announces the
 * saved file's absolute path on RxBus, and any failure in serve falls through to the 404 page.
 */
package app.raldelin.io.utils.localserver;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import app.raldelin.io.map.BMapApiApp;

import com.app.base.rxbus2.RxBus;
import com.app.base.Config;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.util.Streams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple http server
 */
public class HttpServer extends NanoHTTPD {

    private final static String TAG = "Http";
    private NanoFileUpload mFileUpload;
    private final AssetManager mAssets;

    /**
     * The asset manager and the upload parser are built once here and shared by every request; the
     * DiskFileItemFactory backs the streaming item iterator used in responseUpload.
     */
    public HttpServer(int port) {
        super(port);
        mAssets = BMapApiApp.getInstance().getResources().getAssets();
        mFileUpload = new NanoFileUpload(new DiskFileItemFactory());
    }

    /**
     * Dispatches on method and URI. Only routes that return inside the try escape the 404 page; a
     * POST to any route other than /upload, or any exception, ends in response404.
     */
    @Override
    public Response serve(IHTTPSession session) {
        String route = session.getUri();
        Method method = session.getMethod();
        Log.e("serve", "uri:" + route);
        try {
            if (method == Method.GET) {
                // This route is matched exactly, while /download and /upload ignore case.
                // Subfolders are skipped because only entries where isFile is true are listed.
                if ("/list".equals(route)) {
                    File dir = BMapApiApp.getInstance().getExternalFilesDir("database");
                    JSONArray jsonArray = new JSONArray();
                    if (dir.exists()) {
                        File files[] = dir.listFiles();
                        if (null != files) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].isFile()) {
                                    JSONObject js = new JSONObject();
                                    js.put("size", files[i].length());
                                    js.put("name", files[i].getName());
                                    js.put("path", files[i].getAbsolutePath());
                                    jsonArray.put(js);
                                }
                            }
                        }
                    }
                    return newFixedLengthResponse(Response.Status.OK, Utils.detectMimeType(jsonArray.toString()), jsonArray.toString());
                } else if ("/download".equalsIgnoreCase(route)) {
                    // If the path parameter is missing, new File throws, and the outer catch turns
                    // that into the 404 page.
                    final String path = session.getParms().get("path");
                    File file = new File(path);
                    File baseDir = BMapApiApp.getInstance().getExternalFilesDir("database");
                    // The file is served only when the folder is available, the file's canonical
                    // path lies under it, and the file exists; otherwise a plain error page is
                    // returned.
                    if (baseDir != null && isInside(baseDir, file) && file.exists()) {
                        FileInputStream fis = new FileInputStream(path);
                        fis.available();
                        // The length is passed explicitly so NanoHTTPD sends a fixed
                        // Content-Length, and the attachment header below makes browsers save the
                        // file under its own name.
                        Response response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", fis, new File(path).length());
                        if (response != null) {
                            response.addHeader("Content-Disposition", "attachment; filename=" + file.getName());
                            return response;
                        } else {
                            return newFixedLengthResponse("Error downloading file!");
                        }
                    } else {
                        return newFixedLengthResponse("Error downloading file!");
                    }
                } else if (TextUtils.isEmpty(route) || "/".equals(route)) {
                    // All remaining GET routes are asset names: the root maps to index.html, and
                    // one leading slash is dropped, so "/js/app.js" is loaded as "js/app.js".
                    route = "index.html";
                } else {
                    if (route.startsWith("/")) {
                        route = route.replaceFirst("/", "");
                    }
                }
                Log.e("serve", "route:" + route);
                byte[] btArray = Utils.loadContent(route, mAssets);
                return newFixedLengthResponse(Response.Status.OK, Utils.detectMimeType(route), new ByteArrayInputStream(btArray), btArray.length);
            } else if (method == Method.POST) {
                if ("/upload".equalsIgnoreCase(route)) {
                    return responseUpload(session);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response404(session, null);
    }

    /**
     * 上传文件
     */
    private Response responseUpload(IHTTPSession session) {
        try {
            FileItemIterator iterator = mFileUpload.getItemIterator(session);
            while (iterator.hasNext()) {
                FileItemStream item = iterator.next();
                String name = item.getFieldName();
                InputStream stream = item.openStream();
                if (item.isFormField()) {
                    Log.d(TAG, "Item is form filed, name=" + name + ",value="
                            + Streams.asString(stream));
                } else {
                    String filename = "rev_" + System.currentTimeMillis() / 1000 + item.getName();
                    File uploadDir = BMapApiApp.getInstance().getExternalFilesDir("database");
                    File file = new File(uploadDir, filename);
                    if (uploadDir == null || !isInside(uploadDir, file)) {
                        continue;
                    }
                    String uploadFileName = file.getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(file);
                    // The true flag makes Streams close the output file after copying; the path is
                    // then posted so listeners on that RxBus code can refresh.
                    Streams.copy(stream, fos, true);
                    //通知界面更新
                    RxBus.getDefault().send(Config.RxCode.FILE_SERVER_REV_FILE, uploadFileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "Error uploading file!");
        }
        // The success JSON is {"textStatus":"success","code":200}; if building it fails, plain
        // "Success" text is sent instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("textStatus", "success");
            jsonObject.put("code", 200);
            return newFixedLengthResponse(Response.Status.OK,
                    "application/json;charset=UTF-8", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return newFixedLengthResponse("Success");
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The appended separator keeps a
     * sibling such as ".../database2/x" from matching base ".../database", and the base folder
     * itself is never counted as inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    // region 404

    public Response response404(IHTTPSession session, String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("Sorry,Can't Found").append(url).append(" !");
        return newFixedLengthResponse("<!DOCTYPE html><html><body>"
                + builder.toString() + "</body></html>\n");
    }


}
