/*
 * Models the login reply as a tree of Serializable beans. An envelope holds code, msg, timestamp
 * and a DataBean payload. That payload holds the user's profile and card strings, one UNITBean
 * (advert images, locks, units), one UPGRADEBean and a list of no-disturb periods. Every method is
 * a plain getter or setter with no checks, copies or defaults, so unset objects and lists read as
 * null and unset numbers as 0. Field names keep the upper-case keys listed in the comments, so
 * renaming one changes which key a name-based mapper would match.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;
import java.util.List;

/**
 * Every nested class implements Serializable, which Java serialization needs for each object in a
 * Login's tree; a new nested type added under DataBean must do the same, or writing the object
 * fails with NotSerializableException.
 */
public class Login implements Serializable{
	
//	REALNAME:APP用户真实名称
//	HEADIMGURL:APP头像地址
//	CARDNO:APP用户卡号
//	CARDTYPE:卡类型(BLE-蓝牙；M1-M1卡；NFC-非接触式银行卡)
//	IMALIAS:IMAPP账号
//	IMPASSWORD:IMAPP密码
//	DISTRICTNAME:楼栋名称
//	DISTRICTNO:楼栋编号
//	DISTRICTID:楼栋ID
//	BLOCKNAME:单元名称
//	BLOCKNO:单兀编号
//	BLOCKID:单元ID
//	CELLNAME:层别名称
//	CELLNO:层别编号
//	CELLID:层别ID
//	UNITNAME:房号名称:
//	UNITNO:房号编号:
//	UNITID:房号ID:
//	COMMUNITYNAME:小区名称
//	COMMUNITYID:小区ID
//	ADLIST:广告list集合
//	BANNERPIC:广告Banner图片
//	FOLDER:图片存文件夹
//	KEYBAGPIC:钥匙包图片
//	LOCKLIST:锁list集合
    // UPGRADE:版本更新信息
//	FORCEUPDATING:是否强制更新:
//	SIZE:大小
//	URL:地址
//	VERSIONNAME:版本名称
//	VERSIONNUMBER:版本代码
    private String code;
    /**
     * Stays null until setData is called, so getData().getUNIT() on an unfilled Login throws
     * NullPointerException.
     */
    private DataBean data;
    /**
     * code and msg are both Strings; code is not parsed as a number here, so any status check
     * against it must compare text.
     */
    private String msg;
    /**
     * A primitive long, so a reply without a timestamp leaves 0 here rather than null.
     */
    private long timestamp;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Payload of the login reply: its scalar fields are strings, while the unit, upgrade and
     * no-disturb data sit in their own nested beans.
     */
    public static class DataBean implements Serializable {
        private String REALNAME;
        private String HEADIMGURL;
        private String CARDNO;
        private String CARDTYPE;
        /**
         * IDCARD and RID have no entry in the key list above; they are stored and returned like
         * the other strings.
         */
        private String IDCARD;
        private String IMALIAS;
        private String IMPASSWORD;
        /**
         * RID is a String here but an int in UNITLISTBean and NODISTURBLISTBean, so comparing them
         * needs a conversion.
         */
        private String RID;
        private UNITBean UNIT;
        private UPGRADEBean UPGRADE;
        /**
         * getNODISTURBLIST returns this list object itself, not a copy, so changes made through it
         * are seen by every holder of this bean.
         */
        private List<NODISTURBLISTBean> NODISTURBLIST;

        public String getREALNAME() {
            return REALNAME;
        }

        public String getHEADIMGURL() {
            return HEADIMGURL;
        }

        public String getCARDNO() {
            return CARDNO;
        }

        public String getCARDTYPE() {
            return CARDTYPE;
        }

        public String getIDCARD() {
            return IDCARD;
        }

        public String getIMALIAS() {
            return IMALIAS;
        }

        public String getIMPASSWORD() {
            return IMPASSWORD;
        }

        public String getRID() {
            return RID;
        }

        public UNITBean getUNIT() {
            return UNIT;
        }

        public UPGRADEBean getUPGRADE() {
            return UPGRADE;
        }

        public List<NODISTURBLISTBean> getNODISTURBLIST() {
            return NODISTURBLIST;
        }

        public void setREALNAME(String REALNAME) {
            this.REALNAME = REALNAME;
        }

        public void setHEADIMGURL(String HEADIMGURL) {
            this.HEADIMGURL = HEADIMGURL;
        }

        public void setCARDNO(String CARDNO) {
            this.CARDNO = CARDNO;
        }

        public void setCARDTYPE(String CARDTYPE) {
            this.CARDTYPE = CARDTYPE;
        }

        public void setIDCARD(String IDCARD) {
            this.IDCARD = IDCARD;
        }

        public void setIMALIAS(String IMALIAS) {
            this.IMALIAS = IMALIAS;
        }

        public void setIMPASSWORD(String IMPASSWORD) {
            this.IMPASSWORD = IMPASSWORD;
        }

        public void setRID(String RID) {
            this.RID = RID;
        }

        public void setUNIT(UNITBean UNIT) {
            this.UNIT = UNIT;
        }

        public void setUPGRADE(UPGRADEBean UPGRADE) {
            this.UPGRADE = UPGRADE;
        }

        public void setNODISTURBLIST(List<NODISTURBLISTBean> NODISTURBLIST) {
            this.NODISTURBLIST = NODISTURBLIST;
        }


        /**
         * Groups one unit id with its advert images, its lock list and its unit list; all four
         * stay null or 0 until set.
         */
        public static class UNITBean implements Serializable {
            private int UNITID;
            /**
             * Despite its name, ADLIST holds a single ADLISTBean, not a collection.
             */
            private ADLISTBean ADLIST;
            /**
             * Both lists are stored and returned by reference with no default, so callers must
             * handle null as well as an empty list.
             */
            private List<LOCKLISTBean> LOCKLIST;
            private List<UNITLISTBean> UNITLIST;

            public int getUNITID() {
                return UNITID;
            }

            public ADLISTBean getADLIST() {
                return ADLIST;
            }

            public List<LOCKLISTBean> getLOCKLIST() {
                return LOCKLIST;
            }

            public List<UNITLISTBean> getUNITLIST() {
                return UNITLIST;
            }

            public void setUNITID(int UNITID) {
                this.UNITID = UNITID;
            }

            public void setADLIST(ADLISTBean ADLIST) {
                this.ADLIST = ADLIST;
            }

            public void setLOCKLIST(List<LOCKLISTBean> LOCKLIST) {
                this.LOCKLIST = LOCKLIST;
            }

            public void setUNITLIST(List<UNITLISTBean> UNITLIST) {
                this.UNITLIST = UNITLIST;
            }

            /**
             * Holds three image strings for the banner and the key bag, plus FOLDER; nothing here
             * joins FOLDER to a file name.
             */
            public static class ADLISTBean implements Serializable {
                private String BANNERPIC;
                private String FOLDER;
                private String KEYBAGPIC;

                public String getBANNERPIC() {
                    return BANNERPIC;
                }

                public String getFOLDER() {
                    return FOLDER;
                }

                public String getKEYBAGPIC() {
                    return KEYBAGPIC;
                }

                public void setBANNERPIC(String BANNERPIC) {
                    this.BANNERPIC = BANNERPIC;
                }

                public void setFOLDER(String FOLDER) {
                    this.FOLDER = FOLDER;
                }

                public void setKEYBAGPIC(String KEYBAGPIC) {
                    this.KEYBAGPIC = KEYBAGPIC;
                }
            }

            /**
             * One lock entry: LOCKID is its only numeric field, and the name, alias and VISITPWD
             * are strings kept as received.
             */
            public static class LOCKLISTBean implements Serializable {
                private String VISITPWD;
                private String ALIAS;
                private String LOCKNAME;
                private int LOCKID;

                public String getVISITPWD() {
                    return VISITPWD;
                }

                public String getALIAS() {
                    return ALIAS;
                }

                public String getLOCKNAME() {
                    return LOCKNAME;
                }

                public int getLOCKID() {
                    return LOCKID;
                }

                public void setVISITPWD(String VISITPWD) {
                    this.VISITPWD = VISITPWD;
                }

                public void setALIAS(String ALIAS) {
                    this.ALIAS = ALIAS;
                }

                public void setLOCKNAME(String LOCKNAME) {
                    this.LOCKNAME = LOCKNAME;
                }

                public void setLOCKID(int LOCKID) {
                    this.LOCKID = LOCKID;
                }
            }
            /**
             * One unit in the user's address chain, from community through district, block and
             * cell down to unit; each level has an int id, and most also carry a name and a number
             * string.
             */
            public static class UNITLISTBean implements Serializable {
                /**
                 * Numeric ids default to 0 when absent, which a caller cannot tell apart from a
                 * real id of 0.
                 */
                private int RID;
                private int COMMUNITYID;
                private String COMMUNITYNAME;
                private int DISTRICTID;
                private String DISTRICTNAME;
                private String DISTRICTNO;
                private int BLOCKID;
                private String BLOCKNAME;
                private String BLOCKNO;
                private int CELLID;
                private String CELLNAME;
                private String CELLNO;
                /**
                 * This UNITID and UNITBean.UNITID are separate fields; nothing in these classes
                 * keeps them in step.
                 */
                private int UNITID;
                private String UNITNO;
                private String UNITNAME;
                /**
                 * STATE, APPADREQD and FACEFROMAPP are free strings; nothing here limits them to a
                 * set of codes.
                 */
                private String STATE;
                private int OPERID;
                private String APPADREQD;
                private String FACEFROMAPP;
                private String USERTYPE;//户型

                public int getRID() {
                    return RID;
                }

                public int getCOMMUNITYID() {
                    return COMMUNITYID;
                }

                public String getCOMMUNITYNAME() {
                    return COMMUNITYNAME;
                }

                public int getDISTRICTID() {
                    return DISTRICTID;
                }

                public String getDISTRICTNAME() {
                    return DISTRICTNAME;
                }

                public String getDISTRICTNO() {
                    return DISTRICTNO;
                }

                public int getBLOCKID() {
                    return BLOCKID;
                }

                public String getBLOCKNAME() {
                    return BLOCKNAME;
                }

                public String getBLOCKNO() {
                    return BLOCKNO;
                }

                public int getCELLID() {
                    return CELLID;
                }

                public String getCELLNAME() {
                    return CELLNAME;
                }

                public String getCELLNO() {
                    return CELLNO;
                }

                public int getUNITID() {
                    return UNITID;
                }

                public String getUNITNO() {
                    return UNITNO;
                }

                public String getUNITNAME() {
                    return UNITNAME;
                }

                public String getSTATE() {
                    return STATE;
                }

                public int getOPERID() {
                    return OPERID;
                }

                public String getAPPADREQD() {
                    return APPADREQD;
                }

                public String getFACEFROMAPP() {
                    return FACEFROMAPP;
                }

                public void setRID(int RID) {
                    this.RID = RID;
                }

                public void setCOMMUNITYID(int COMMUNITYID) {
                    this.COMMUNITYID = COMMUNITYID;
                }

                public void setCOMMUNITYNAME(String COMMUNITYNAME) {
                    this.COMMUNITYNAME = COMMUNITYNAME;
                }

                public void setDISTRICTID(int DISTRICTID) {
                    this.DISTRICTID = DISTRICTID;
                }

                public void setDISTRICTNAME(String DISTRICTNAME) {
                    this.DISTRICTNAME = DISTRICTNAME;
                }

                public void setDISTRICTNO(String DISTRICTNO) {
                    this.DISTRICTNO = DISTRICTNO;
                }

                public void setBLOCKID(int BLOCKID) {
                    this.BLOCKID = BLOCKID;
                }

                public void setBLOCKNAME(String BLOCKNAME) {
                    this.BLOCKNAME = BLOCKNAME;
                }

                public void setBLOCKNO(String BLOCKNO) {
                    this.BLOCKNO = BLOCKNO;
                }

                public void setCELLID(int CELLID) {
                    this.CELLID = CELLID;
                }

                public void setCELLNAME(String CELLNAME) {
                    this.CELLNAME = CELLNAME;
                }

                public void setCELLNO(String CELLNO) {
                    this.CELLNO = CELLNO;
                }

                public void setUNITID(int UNITID) {
                    this.UNITID = UNITID;
                }

                public void setUNITNO(String UNITNO) {
                    this.UNITNO = UNITNO;
                }

                public void setUNITNAME(String UNITNAME) {
                    this.UNITNAME = UNITNAME;
                }

                public void setSTATE(String STATE) {
                    this.STATE = STATE;
                }

                public void setOPERID(int OPERID) {
                    this.OPERID = OPERID;
                }

                public void setAPPADREQD(String APPADREQD) {
                    this.APPADREQD = APPADREQD;
                }

                public void setFACEFROMAPP(String FACEFROMAPP) {
                    this.FACEFROMAPP = FACEFROMAPP;
                }

                public String getUSERTYPE() {
                    return USERTYPE;
                }

                public void setUSERTYPE(String USERTYPE) {
                    this.USERTYPE = USERTYPE;
                }
            }
        }

        /**
         * Update details sent with the login reply; the values are only stored, and no version
         * comparison or download happens in this class.
         */
        public static class UPGRADEBean implements Serializable {
            /**
             * FORCEUPDATING is a String, not a boolean, so any check must compare its text.
             */
            private String FORCEUPDATING;
            /**
             * SIZE is an int, so it cannot exceed Integer.MAX_VALUE (2147483647); when absent it
             * reads 0.
             */
            private int SIZE;
            private String URL;
            private String VERSIONNAME;
            /**
             * VERSIONNUMBER is the numeric field that can be ordered; VERSIONNAME is only text.
             */
            private int VERSIONNUMBER;

            public String getFORCEUPDATING() {
                return FORCEUPDATING;
            }

            public int getSIZE() {
                return SIZE;
            }

            public String getURL() {
                return URL;
            }

            public String getVERSIONNAME() {
                return VERSIONNAME;
            }

            public int getVERSIONNUMBER() {
                return VERSIONNUMBER;
            }

            public void setFORCEUPDATING(String FORCEUPDATING) {
                this.FORCEUPDATING = FORCEUPDATING;
            }

            public void setSIZE(int SIZE) {
                this.SIZE = SIZE;
            }

            public void setURL(String URL) {
                this.URL = URL;
            }

            public void setVERSIONNAME(String VERSIONNAME) {
                this.VERSIONNAME = VERSIONNAME;
            }

            public void setVERSIONNUMBER(int VERSIONNUMBER) {
                this.VERSIONNUMBER = VERSIONNUMBER;
            }
        }

        /**
         * One no-disturb period; the times are held as the received strings, with no parsing and
         * no check that the start comes before the end.
         */
        public static class NODISTURBLISTBean implements Serializable {
//                ENDTIME:结束时间
//                RID:ID
//                STARTTIME:开始时间
//                STATUS:免打扰状态(S允许;N禁止)
            private String ENDTIME;
            /**
             * RID is an int here, unlike the String RID on DataBean.
             */
            private int RID;
            private String STARTTIME;
            /**
             * Kept as any string; nothing here restricts it to the two codes noted above.
             */
            private String STATUS;

            public String getENDTIME() {
                return ENDTIME;
            }

            public int getRID() {
                return RID;
            }

            public String getSTARTTIME() {
                return STARTTIME;
            }

            public String getSTATUS() {
                return STATUS;
            }

            public void setENDTIME(String ENDTIME) {
                this.ENDTIME = ENDTIME;
            }

            public void setRID(int RID) {
                this.RID = RID;
            }

            public void setSTARTTIME(String STARTTIME) {
                this.STARTTIME = STARTTIME;
            }

            public void setSTATUS(String STATUS) {
                this.STATUS = STATUS;
            }
        }
    }
}
