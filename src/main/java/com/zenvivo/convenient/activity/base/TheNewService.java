/*
 * Holds a record that adds a string rid and one DataEntity to whatever BaseModel supplies, and
 * marks the outer object as Serializable. DataEntity carries fourteen fields: eleven as text and
 * three as int (BLOCKID, COMMUNITYID and RID). All members are plain getters and setters with no
 * checks or conversions, so unset strings read as null and unset ints as 0.
 */
package com.zenvivo.convenient.activity.base;

import java.io.Serializable;

public class TheNewService extends BaseModel implements Serializable
{

    /**
     * The outer rid is a String while DataEntity.RID is an int. They are separate fields, and
     * nothing here keeps them in step.
     */
    private String rid;

    private DataEntity data;

    public void setRid(String rid)
    {
        this.rid = rid;
    }

    public void setData(DataEntity data)
    {
        this.data = data;
    }

    public String getRid()
    {
        return rid;
    }

    public DataEntity getData()
    {
        return data;
    }

    public static class DataEntity
    {
        /**
         * TIMESTAMP and CREDATE are stored as raw strings, so this class does no parsing or
         * time-zone handling.
         */
        private String TIMESTAMP;
        private int BLOCKID;
        private String FKEY;
        /**
         * USERID and UNITID are text here, while BLOCKID and COMMUNITYID are int. A missing int
         * reads as 0 and a missing string as null.
         */
        private String USERID;
        private String FOLDER;
        private String CREDATE;
        private String UNITID;
        private String STATE;
        private int COMMUNITYID;
        /**
         * IMAGES is a single String, not a list, so any split into several images has to happen in
         * the code that reads it.
         */
        private String IMAGES;
        private int RID;
        private String TROUBLETITLE;
        private String REMARK;
        private String USERNAME;

        public void setTIMESTAMP(String TIMESTAMP)
        {
            this.TIMESTAMP = TIMESTAMP;
        }

        public void setBLOCKID(int BLOCKID)
        {
            this.BLOCKID = BLOCKID;
        }

        public void setFKEY(String FKEY)
        {
            this.FKEY = FKEY;
        }

        public void setUSERID(String USERID)
        {
            this.USERID = USERID;
        }

        public void setFOLDER(String FOLDER)
        {
            this.FOLDER = FOLDER;
        }

        public void setCREDATE(String CREDATE)
        {
            this.CREDATE = CREDATE;
        }

        public void setUNITID(String UNITID)
        {
            this.UNITID = UNITID;
        }

        public void setSTATE(String STATE)
        {
            this.STATE = STATE;
        }

        public void setCOMMUNITYID(int COMMUNITYID)
        {
            this.COMMUNITYID = COMMUNITYID;
        }

        public void setIMAGES(String IMAGES)
        {
            this.IMAGES = IMAGES;
        }

        /**
         * setRID takes an int, so a caller that holds only the outer String rid has to convert it
         * before storing it here.
         */
        public void setRID(int RID)
        {
            this.RID = RID;
        }

        public void setTROUBLETITLE(String TROUBLETITLE)
        {
            this.TROUBLETITLE = TROUBLETITLE;
        }

        public void setREMARK(String REMARK)
        {
            this.REMARK = REMARK;
        }

        public void setUSERNAME(String USERNAME)
        {
            this.USERNAME = USERNAME;
        }

        public String getTIMESTAMP()
        {
            return TIMESTAMP;
        }

        public int getBLOCKID()
        {
            return BLOCKID;
        }

        public String getFKEY()
        {
            return FKEY;
        }

        public String getUSERID()
        {
            return USERID;
        }

        public String getFOLDER()
        {
            return FOLDER;
        }

        public String getCREDATE()
        {
            return CREDATE;
        }

        public String getUNITID()
        {
            return UNITID;
        }

        public String getSTATE()
        {
            return STATE;
        }

        public int getCOMMUNITYID()
        {
            return COMMUNITYID;
        }

        public String getIMAGES()
        {
            return IMAGES;
        }

        public int getRID()
        {
            return RID;
        }

        public String getTROUBLETITLE()
        {
            return TROUBLETITLE;
        }

        public String getREMARK()
        {
            return REMARK;
        }

        public String getUSERNAME()
        {
            return USERNAME;
        }
    }
}
