/*
 * Holds the pairing result a gateway sends back (method 105); only para is mapped, and it carries
 * the paired child device's ID and type.
 */
package com.zenvivo.convenient.activity.base;

/**
 * @Description: 网关返回的对码结果 (method 105)
 */

public class GatewaySendsBaes {

    /**
     * method : 105
     * gateway_uid : 网关ID
     * para : {"id":"子设备ID","did":"子设备类型"}
     */

    private ParaBean para;

    public ParaBean getPara() {
        return para;
    }

    public void setPara(ParaBean para) {
        this.para = para;
    }

    public static class ParaBean {
        /**
         * id : 子设备ID
         * did : 子设备类型
         */

        private String id;
        /**
         * The child device type is an int here, while GatewayManagementBase keeps TYPE as a
         * String, so convert one of them when comparing the two.
         */
        private int did;

        public String getId() {
            return id;
        }

        public int getDid() {
            return did;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setDid(int did) {
            this.did = did;
        }
    }
}
