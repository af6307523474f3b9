package app.raldelin.io.utils;

import app.raldelin.io.entity.Login;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckUtil {
    private static final String VIDEO = "(mp4|flv|avi|rm|rmvb|wmv)";

    /**
     * 判断文件是否是视频文件
     */
    public static boolean isVideoFile(String path) {
        String suffix;
        suffix = path;

        Pattern pattern = Pattern.compile("\\." + VIDEO + "$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(suffix);

        // find() matches only the extension at the end of the path, ignoring case, so "farm.png"
        // is not video while "A.MP4" is.
        return matcher.find();
    }

    public static boolean checkNeedEditInfo(Login login) {
        if (login == null) {
            return true;
        }

        if (login.equals("")) {
            return true;
        }

        if (login.nickname == null || login.nickname.equals("")) {
            return true;
        }

        return false;
    }
}
