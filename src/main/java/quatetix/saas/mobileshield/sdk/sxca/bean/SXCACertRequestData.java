package quatetix.saas.mobileshield.sdk.sxca.bean;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * SXCA证书请求数据类
 */
public class SXCACertRequestData extends BaseRequestData {

    /**
     * 请求ID
     */
    public String requestID;
    /**
     * 信任标识
     */
    public String trust;
    /**
     * 证书起始日期
     */
    public String notBefore;
    /**
     * 证书结束日期
     */
    public String notAfter;
    /**
     * 算法
     */
    public String algorithm;
    /**
     * 证书Id
     */
    public String certId;
    /**
     * 证书类型
     */
    public String certType;
    /**
     * 国家
     */
    public String countryName;
    /**
     * 组织单位
     */
    public String organizationName;
    /**
     * 随机数
     */
    public String random;
    /**
     * 业务编码
     */
    public String businessCode;
    /**
     * 通用名
     */
    public String commonName;
}
