/*
 * Describes one contact: name, phone, last call time, remarks, mail, birthday, an index key, a
 * sort key and a list of call history entries. It extends BaseIndexPinyinBean and hands Name to it
 * through getTarget, and it is Serializable so the whole object can be passed around. The nested
 * converter lets a greenDAO entity keep the history list in one string column by turning it into
 * JSON and back with Gson.
 */
package app.raldelin.io.ui.ipphone.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.greendao.converter.PropertyConverter;

public class IPCallMoudle extends BaseIndexPinyinBean implements Serializable {
    /**
     * Fixed explicitly, so Java serialization checks this value instead of one computed from the
     * class structure.
     */
    private static final long serialVersionUID = -2100566974991975179L;

    /**
     * Unlike the other strings, uid has no default and stays null when the no-argument constructor
     * is used.
     */
    public String uid;

    /**
     * These strings start empty with the no-argument constructor, but the full constructor and the
     * setters store whatever they receive, null included.
     */
    public String Name = "";//联系人名字
    public String Phone = "";//联系人电话
    public String LatesTime = "";//上次通话时间
    public String Remarks = "";//备注
    public String Mail = "";//邮件
    public String Birthday = "";//生日

    public String first_name = "";//索引字段
    public String sort = "";//排序

    /**
     * Starts as an empty list; the full constructor and setHistoryList store the caller's list
     * reference itself, so later changes to that list show up here.
     */
    public ArrayList<CallHistoryMoudle> historyList = new ArrayList<>();

    /**
     * Returns the contact name as the text the BaseIndexPinyinBean base works from.
     */
    @Override
    public String getTarget() {
        return Name;
    }

    public IPCallMoudle(String uid, String name, String phone, String latesTime, String remarks, String mail, String birthday, String first_name, String sort, ArrayList<CallHistoryMoudle> historyList) {
        this.uid = uid;
        Name = name;
        Phone = phone;
        LatesTime = latesTime;
        Remarks = remarks;
        Mail = mail;
        Birthday = birthday;
        this.first_name = first_name;
        this.sort = sort;
        this.historyList = historyList;
    }

    public IPCallMoudle() {
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getLatesTime() {
        return LatesTime;
    }

    public void setLatesTime(String latesTime) {
        LatesTime = latesTime;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public String getMail() {
        return Mail;
    }

    public void setMail(String mail) {
        Mail = mail;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public ArrayList<CallHistoryMoudle> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(ArrayList<CallHistoryMoudle> historyList) {
        this.historyList = historyList;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    @Override
    public String toString() {
        return "IPCallMoudle{" +
                "uid='" + uid + '\'' +
                ", name='" + Name + '\'' +
                ", Phone='" + Phone + '\'' +
                ", LatesTime='" + LatesTime + '\'' +
                ", Remarks='" + Remarks + '\'' +
                ", Mail='" + Mail + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", first_name='" + first_name + '\'' +
                ", sort='" + sort + '\'' +
                ", historyList=" + historyList +
                '}';
    }

    /**
     * greenDAO converter between the history list and a JSON string column. Null maps to null in
     * both directions; an empty list is stored as [] and read back as an empty list.
     */
    public static class CallHistoryMoudleCoverter implements PropertyConverter<ArrayList<CallHistoryMoudle>, String> {

        @Override
        public ArrayList<CallHistoryMoudle> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // The anonymous TypeToken subclass keeps the element type at runtime; with a plain
            // ArrayList.class Gson would fill the list with generic maps instead of
            // CallHistoryMoudle objects.
            Type listType = new TypeToken<ArrayList<CallHistoryMoudle>>() {
            }.getType();
            // A new Gson is built on each call; malformed text makes fromJson throw
            // JsonSyntaxException out of this method.
            ArrayList<CallHistoryMoudle> list = new Gson().fromJson(databaseValue, listType);
            return list;
        }

        @Override
        public String convertToDatabaseValue(ArrayList<CallHistoryMoudle> entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                String json = new Gson().toJson(entityProperty);
                return json;
            }
        }
    }
}
