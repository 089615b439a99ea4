package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.io.Serializable;

/**
 * 获取证书信息
 */
public class CertBaseDataBean implements Serializable {

    public class Cert implements Serializable {
        public String country ; //证书国家
        public String certId; //证书标识
        public String from ; //证书有效期起
        public String to ; //证书有效期止
        public String issuer; //证书发布者
        public String seriealNum ; //证书序列号
        public String signAlg; //证书签名算法
        public String hashAlg; //证书签名摘要算法
        public String pubKey; //证书公钥
        public String user ; //证书主题
        public String version; //证书版本
        public String trust ; //证书信任
    }

    public Cert cert ;
}
