package app.raldelin.io.nearperson.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.converter.PropertyConverter;

@Entity(indexes = @Index(value = "uid DESC", unique = true))
public class GreetEntity implements Serializable {
    private static final long serialVersionUID = 2126850416168094477L;

    @Id(autoincrement = false)
    @Index
    public String uid = "";
    public String notifyid = "";
    public String email = "";
    public String phone = "";
    public String name = "";
    public String headsmall = "";
    public String sysuser = "";
    public String header = "";
    public String type = "";

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String msgTime = "";//消息发送时间

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Convert(converter = ContentEntitiyCoverter.class, columnType = String.class)
    public ArrayList<ContentEntitiy> contentList;  //聊天子内容

    public ArrayList<ContentEntitiy> getContentList() {
        return contentList;
    }

    public void setContentList(ArrayList<ContentEntitiy> contentList) {
        this.contentList = contentList;
    }


    @Override
    public String toString() {
        return "GreetEntity{" +
                "notifyid='" + notifyid + '\'' +
                ", uid='" + uid + '\'' +
                ", email='" + email + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", headsmall='" + headsmall + '\'' +
                ", sysuser='" + sysuser + '\'' +
                ", header='" + header + '\'' +
                ", msgTime='" + msgTime + '\'' +
                ", type=" + type +
                '}';
    }

    @Generated(hash = 2101191880)
    public GreetEntity(String uid, String notifyid, String email, String phone,
            String name, String headsmall, String sysuser, String header,
            String type, String msgTime, ArrayList<ContentEntitiy> contentList) {
        this.uid = uid;
        this.notifyid = notifyid;
        this.email = email;
        this.phone = phone;
        this.name = name;
        this.headsmall = headsmall;
        this.sysuser = sysuser;
        this.header = header;
        this.type = type;
        this.msgTime = msgTime;
        this.contentList = contentList;
    }

    @Generated(hash = 956952316)
    public GreetEntity() {
    }

    public String getNotifyid() {
        return notifyid;
    }

    public void setNotifyid(String notifyid) {
        this.notifyid = notifyid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadsmall() {
        return headsmall;
    }

    public void setHeadsmall(String headsmall) {
        this.headsmall = headsmall;
    }

    public String getSysuser() {
        return sysuser;
    }

    public void setSysuser(String sysuser) {
        this.sysuser = sysuser;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public static class ContentEntitiyCoverter implements PropertyConverter<ArrayList<ContentEntitiy>, String> {
        /**
         * 将表的字段转为entity的属性
         */
        @Override
        public ArrayList<ContentEntitiy> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            } else {
                Gson gson = new Gson();
                ArrayList<ContentEntitiy> list = gson.fromJson(databaseValue, new TypeToken<ArrayList<ContentEntitiy>>() {
                }.getType());
                return list;
            }
        }

        /**
         * 将entity的属性转为表的字段
         */
        @Override
        public String convertToDatabaseValue(ArrayList<ContentEntitiy> entityProperty) {
            if (entityProperty == null) {
                return null;
            } else {
                Gson gson = new Gson();
                String s = gson.toJson(entityProperty);
                return s;
            }
        }
    }
}
