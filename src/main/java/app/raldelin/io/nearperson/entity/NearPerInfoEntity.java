/*
 * Read-only model of a reply: a state holding an integer code, and a list of person records with
 * nickname, avatar, signature, province, city and distance. The fields have getters only. A key
 * absent from the source leaves its getter returning null, or 0 for the code.
 */
package app.raldelin.io.nearperson.entity;

import java.util.List;

/**
 * 打招呼的人的资料: {"state":{"code":0},"data":[...]}
 */
public class NearPerInfoEntity {
    private StateBean state;
    private List<DataBean> data;

    public StateBean getState() {
        return state;
    }

    public List<DataBean> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Null-safe on state: it prints state=null instead of throwing when no state was filled.
        // The data list prints through List.toString, which uses DataBean's default
        // Object.toString for each entry.
        return "NearPerInfoEntity{state=" + (state == null ? null : state.getCode()) + ", data=" + data + "}";
    }

    public static class StateBean {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public static class DataBean {
        private String nickname;
        private String headsmall;
        private String sign;
        private String province;
        private String city;
        private String distance;

        public String getNickname() {
            return nickname;
        }

        public String getHeadsmall() {
            return headsmall;
        }

        public String getSign() {
            return sign;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistance() {
            return distance;
        }
    }
}
