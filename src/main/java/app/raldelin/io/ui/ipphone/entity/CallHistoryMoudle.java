/*
 * greenDAO entity for one IP-call record, keyed by a String id. The public fields are mirrored by
 * getters and setters, and the class is Serializable so records can travel in extras. Times are
 * kept as Strings and duration as an int number of seconds. toString lists the fields from id
 * through tel_id.
 */
package app.raldelin.io.ui.ipphone.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

/**
 * IP电话的通话记录: 号码、开始/结束时间、时长(秒); tel_id 为对应联系人的ID
 */
@Entity
public class CallHistoryMoudle implements Serializable {
    /**
     * Fixed, so serialized records stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * String primary key, so a row is identified by the id the caller supplies, not by an
     * auto-increment.
     */
    @Id
    public String id;
    public String name;
    public String phone;
    public String time;
    public int duration;
    public String end_time;
    public String tel_id;
    public String twilio_account;

    /**
     * Takes every field in declaration order.
     */
    public CallHistoryMoudle(String id, String name, String phone, String time, int duration, String end_time,
            String tel_id, String twilio_account) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.time = time;
        this.duration = duration;
        this.end_time = end_time;
        this.tel_id = tel_id;
        this.twilio_account = twilio_account;
    }

    /**
     * Empty constructor for creating a record first and filling it through the setters.
     */
    public CallHistoryMoudle() {
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getEnd_time() {
        return this.end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTel_id() {
        return this.tel_id;
    }

    public void setTel_id(String tel_id) {
        this.tel_id = tel_id;
    }

    public String getTwilio_account() {
        return this.twilio_account;
    }

    public void setTwilio_account(String twilio_account) {
        this.twilio_account = twilio_account;
    }

    @Override
    public String toString() {
        return "CallHistoryMoudle{id='" + id + "', name='" + name + "', phone='" + phone + "', time='" + time
                + "', duration=" + duration + ", end_time='" + end_time + "', tel_id='" + tel_id + "'}";
    }
}
