/*
 * Holds one certificate record as plain strings: applicant, agent and legal-person details,
 * certificate identifiers, type and source, and the validity dates. Each field has one getter and
 * one setter and there is no other logic. The fields are package-private, so classes outside this
 * package reach them only through the accessors. Nothing is validated, parsed or defaulted, and
 * every field stays null until its setter is called.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * Only the implicit no-argument constructor exists, so an instance starts empty and is filled one
 * field at a time. The accessor names follow the JavaBean pattern, so for example getCertStartDate
 * and setCertStartDate together expose the property certStartDate.
 */
public class SXCACertResponseCert {
    /**
     * Returns whatever the last setTrustId call stored, or null if it was never called. No lookup
     * or conversion takes place.
     */
    public String getTrustId() {
        return trustId;
    }

    /**
     * Replaces any earlier value. A null argument clears the field, because the argument is not
     * checked.
     */
    public void setTrustId(String trustId) {
        this.trustId = trustId;
    }

    /**
     * 信任Id
     */
    String trustId;

    public String getCertId() {
        return certId;
    }

    /**
     * Stores the argument as given. The format of the certificate id and its uniqueness are left
     * to the caller.
     */
    public void setCertId(String certId) {
        this.certId = certId;
    }

    /**
     * 证书ID
     */
    String certId;
    /**
     * 法人证件号码
     */
    String legalNumber;
    /**
     * 子证书
     */
    String subCert;
    /**
     * 申请人名称
     */
    String clientName;
    /**
     * 国家
     */
    String countryName;
    /**
     * 经办人电话
     */
    String agentTel;
    /**
     * 应用类型
     */
    String appType;
    /**
     * 证书类型
     */
    String certType;
    /**
     * 来源
     */
    String source;

    /**
     * 法人联系电话
     */
    String legalPersonTel;
    /**
     * 经办人证件号码
     */
    String agentNumber;
    /**
     * 支付方式
     */
    String paymentMode;
    /**
     * 申请人组织机构名称
     */
    String organizationName;
    /**
     * 法人姓名
     */
    String legalPerson;
    /**
     * 经办人姓名
     */
    String agent;
    /**
     * 社会信用代码
     */
    String socialCreditCode;
    /**
     * 申请人类型
     */
    String customerType;
    /**
     * 证书生效日期
     */
    String certStartDate;
    /**
     * 证书失效日期
     */
    String certEndDate;

    public String getLegalNumber() {
        return legalNumber;
    }

    /**
     * Keeps the number exactly as text. Leading zeros and any check letters survive, which would
     * not happen if it were held as a numeric type.
     */
    public void setLegalNumber(String legalNumber) {
        this.legalNumber = legalNumber;
    }

    public String getSubCert() {
        return subCert;
    }

    /**
     * Stores subCert as one opaque string. This class never decodes or inspects its contents.
     */
    public void setSubCert(String subCert) {
        this.subCert = subCert;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAgentTel() {
        return agentTel;
    }

    public void setAgentTel(String agentTel) {
        this.agentTel = agentTel;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLegalPersonTel() {
        return legalPersonTel;
    }

    /**
     * Both telephone fields, legalPersonTel and agentTel, take any string, including an empty one.
     * No number format is enforced here.
     */
    public void setLegalPersonTel(String legalPersonTel) {
        this.legalPersonTel = legalPersonTel;
    }

    public String getAgentNumber() {
        return agentNumber;
    }

    public void setAgentNumber(String agentNumber) {
        this.agentNumber = agentNumber;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getLegalPerson() {
        return legalPerson;
    }

    public void setLegalPerson(String legalPerson) {
        this.legalPerson = legalPerson;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }

    public String getSocialCreditCode() {
        return socialCreditCode;
    }

    public void setSocialCreditCode(String socialCreditCode) {
        this.socialCreditCode = socialCreditCode;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    /**
     * Returns the start date in whatever text form the caller supplied. Comparing dates needs
     * parsing first, because string order matches date order only for fixed-width year-first
     * formats.
     */
    public String getCertStartDate() {
        return certStartDate;
    }

    public void setCertStartDate(String certStartDate) {
        this.certStartDate = certStartDate;
    }

    public String getCertEndDate() {
        return certEndDate;
    }

    /**
     * The end date is set independently of the start date. Nothing checks that it falls after
     * certStartDate.
     */
    public void setCertEndDate(String certEndDate) {
        this.certEndDate = certEndDate;
    }
}
