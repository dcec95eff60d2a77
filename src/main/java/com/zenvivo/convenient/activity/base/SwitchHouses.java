/*
 * Holds a serializable record with a status code, a message and a data part. The data part pairs
 * one ADLISTEntity, holding banner picture, key bag picture and folder text, with a list of
 * LOCKLISTEntity entries, each a numeric lock ID, an alias, a visit password and a lock name.
 * Every nested class implements Serializable, so standard Java serialization can write out the
 * whole object as long as the list put into LOCKLIST is itself serializable.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;
import java.util.List;

public class SwitchHouses implements Serializable {

    private String code;
    private String msg;

    /**
     * Unlike the other records in this package, this one has no timestamp field. data is null
     * until setData runs.
     */
    private DataEntity data;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        /**
         * ADLIST holds one ADLISTEntity rather than a list, and its three fields are plain strings
         * with no format checks.
         */
        private ADLISTEntity ADLIST;

        private List<LOCKLISTEntity> LOCKLIST;

        public void setADLIST(ADLISTEntity ADLIST) {
            this.ADLIST = ADLIST;
        }

        public void setLOCKLIST(List<LOCKLISTEntity> LOCKLIST) {
            this.LOCKLIST = LOCKLIST;
        }

        public ADLISTEntity getADLIST() {
            return ADLIST;
        }

        public List<LOCKLISTEntity> getLOCKLIST() {
            return LOCKLIST;
        }

        public static class ADLISTEntity implements Serializable {
            private String BANNERPIC;
            private String KEYBAGPIC;
            private String FOLDER;

            public void setBANNERPIC(String BANNERPIC) {
                this.BANNERPIC = BANNERPIC;
            }

            public void setKEYBAGPIC(String KEYBAGPIC) {
                this.KEYBAGPIC = KEYBAGPIC;
            }

            public void setFOLDER(String FOLDER) {
                this.FOLDER = FOLDER;
            }

            public String getBANNERPIC() {
                return BANNERPIC;
            }

            public String getKEYBAGPIC() {
                return KEYBAGPIC;
            }

            public String getFOLDER() {
                return FOLDER;
            }
        }

        public static class LOCKLISTEntity implements Serializable {
            /**
             * LOCKID is a primitive int, so a lock whose ID was never set reads as 0.
             */
            private int LOCKID;
            private String ALIAS;
            /**
             * VISITPWD is held as plain text and returned unchanged by getVISITPWD. It is
             * serialized along with the other fields.
             */
            private String VISITPWD;
            private String LOCKNAME;

            public void setLOCKID(int LOCKID) {
                this.LOCKID = LOCKID;
            }

            public void setALIAS(String ALIAS) {
                this.ALIAS = ALIAS;
            }

            public void setVISITPWD(String VISITPWD) {
                this.VISITPWD = VISITPWD;
            }

            public void setLOCKNAME(String LOCKNAME) {
                this.LOCKNAME = LOCKNAME;
            }

            public int getLOCKID() {
                return LOCKID;
            }

            public String getALIAS() {
                return ALIAS;
            }

            public String getVISITPWD() {
                return VISITPWD;
            }

            public String getLOCKNAME() {
                return LOCKNAME;
            }
        }
    }
}
