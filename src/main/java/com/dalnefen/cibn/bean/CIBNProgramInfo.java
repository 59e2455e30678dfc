/*
 * Holds a channel's programme list: a status and notice string, plus a list of InfoEntity entries
 * that each carry channel name and id, programme name, date, time and an integer flag. The class
 * only stores values through setters and returns them through getters; getTime holds the only
 * logic.
 */
package com.dalnefen.cibn.bean;

import com.dalnefen.util.StringUtils;

import java.util.List;

/**
 * 频道节目单实体
 *
 */
public class CIBNProgramInfo {
    private String status;
    private String notice;
    private List<InfoEntity> info;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setInfo(List<InfoEntity> info) {
        this.info = info;
    }

    public String getStatus() {
        return status;
    }

    public String getNotice() {
        return notice;
    }

    public List<InfoEntity> getInfo() {
        return info;
    }

    public static class InfoEntity {
        private String tvname;
        private String date;
        private String tvid;
        private String pname;
        private String time;
        private int flag;

        public void setTvname(String tvname) {
            this.tvname = tvname;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTvid(String tvid) {
            this.tvid = tvid;
        }

        public void setPname(String pname) {
            this.pname = pname;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTvname() {
            return tvname;
        }

        public String getDate() {
            return date;
        }

        public String getTvid() {
            return tvid;
        }

        public String getPname() {
            return pname;
        }

        /**
         * When StringUtils.isEmpty reports the time as empty, "0" is written into the field
         * itself. This call and every later call then return "0" until setTime stores a new value.
         */
        public String getTime() {
            if (StringUtils.isEmpty((CharSequence) time)) {
                time = "0";
            }
            return time;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }
    }
}
