/*
 * Orders Login entries by their sort key, then by nickname when two keys are equal. The special
 * keys give the order @, ↑, ordinary keys in string order, ☆, #, and an empty key counts as "#".
 */
package app.raldelin.io.sortlist;

import android.text.TextUtils;

import app.raldelin.io.entity.Login;

import java.util.Comparator;

public class PinyinComparator implements Comparator<Login> {
    @Override
    public int compare(Login o1, Login o2) {
        //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
        if (TextUtils.isEmpty(o1.sort)) {
            // The "#" is written back into the entry itself, so sorting changes any empty sort
            // keys.
            o1.sort = "#";
        }
        if (TextUtils.isEmpty(o2.sort)) {
            o2.sort = "#";
        }
        if (o1.sort.equals(o2.sort)) {
            // Throws if a nickname is null, because tied keys always fall through to comparing
            // nicknames.
            return o1.nickname.compareTo(o2.nickname);
        } else if (o1.sort.equals("@")
                || o2.sort.equals("#")) {
            return -1;
        } else if (o1.sort.equals("#")
                || o2.sort.equals("@")) {
            return 1;
        } else if (o1.sort.equals("\u2191")
                || o2.sort.equals("\u2606")) {
            return -1;
        } else if (o1.sort.equals("\u2606")
                || o2.sort.equals("\u2191")) {
            return 1;
        } else {
            if (o1.sort.equals(o2.sort)) {
                return o1.nickname.compareTo(o2.nickname);
            } else {
                return o1.sort.compareTo(o2.sort);
            }
        }
    }
}
