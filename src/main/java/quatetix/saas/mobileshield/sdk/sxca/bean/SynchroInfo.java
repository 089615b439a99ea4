/*
 * Collects one certificate application or cancellation record as package-private fields behind
 * plain getters and setters. The record covers account and legal-person categories, subject names,
 * the validity window, key and certificate material, seal data, and agent details. No method reads
 * one field to derive another, so the caller chooses which subset to fill for a given request.
 * Unset int fields read as 0 and unset String fields read as null.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * 证书信息
 */
public class SynchroInfo {

    /**
     * 账户类别
     */
    int accounttype;
    /**
     * 法人类别
     */
    int legaltype;
    /**
     * 证书类型
     */
    int certtype;
    /**
     * 证书模式
     */
    int certmodel;
    /**
     * 印章宽度
     */
    int width;
    /**
     * 印章高度
     */
    int height;
    /**
     * 申请信息唯一标识
     */
    String reqId;
    /**
     * 区域代码
     */
    String districtcode;
    /**
     * 法人名称
     */
    String legalperson;
    /**
     * 法人证件号
     */
    String legalpersonno;
    /**
     * 法人电话
     */
    String legalpersontel;
    /**
     * 国家
     */
    String countryname;
    /**
     * 法人机构名称
     */
    String organizationname;
    /**
     * 通用名称
     */
    String commonname;
    /**
     * 证书有效期起始时间
     */
    String notbefore;
    /**
     * 证书有效期结束时间
     */
    String notafter;
    /**
     * 信任号
     */
    String trustnumber;
    /**
     * 证书公钥
     */
    String subjectpublickeyinfo;

    /**
     * 签名证书
     */
    String signcert;
    /**
     * 加密证书
     */
    String enccert;
    /**
     * 加密密钥保护数据
     */
    String enckeyprotection;
    /**
     * 扩展域
     */
    String extend1;

    /**
     * 印章名称
     */
    String yzmc;
    /**
     * 印章类型代码
     */
    String yzlxdm;
    /**
     * 印模数据
     */
    String ymsj;
    /**
     * 吊销原因（吊销使用此参数）
     */
    int cancelReason;
    /**
     * 吊销说明（吊销使用此参数）
     */
    String cancelDescribe;
    /**
     * 经办人姓名（吊销使用此参数）
     */
    String jbrXm;
    /**
     * 经办人证件类型（吊销使用此参数）
     */
    String jbrZjlx;
    /**
     * 经办人证件号码（吊销使用此参数）
     */
    String jbrZjhm;
    /**
     * 经办人手机号（吊销使用此参数）
     */
    String jbrSjh;
    /**
     * 印章使用单位名称
     */
    String yzsydwDwmc;
    /**
     * 印章使用单位少数民族文字名称
     */
    String yzsydwDwssmzwzmc;
    /**
     * 印章使用单位英文名称
     */
    String yzsydwDwywmc;
    /**
     * 统一社会信用代码
     */
    String yzsydwTyshxydm;


    /**
     * Returns 0 when accounttype was never set, which is the same value as an explicit zero. A
     * caller that must tell "absent" from zero has to track that separately.
     */
    public int getAccounttype() {
        return accounttype;
    }

    public void setAccounttype(int accounttype) {
        this.accounttype = accounttype;
    }

    public int getLegaltype() {
        return legaltype;
    }

    public void setLegaltype(int legaltype) {
        this.legaltype = legaltype;
    }

    /**
     * Like the other int getters, this one returns the Java default of 0 when certtype was never
     * assigned.
     */
    public int getCerttype() {
        return certtype;
    }

    public void setCerttype(int certtype) {
        this.certtype = certtype;
    }

    public int getCertmodel() {
        return certmodel;
    }

    public void setCertmodel(int certmodel) {
        this.certmodel = certmodel;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Accepts any int, including zero or a negative number. It is not checked against height, and
     * no unit is attached.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }



	/**
	 * Reads the cancellation reason code. An unset value and a deliberate reason of 0 cannot be
	 * told apart.
	 */
	public int getCancelReason() {
		return cancelReason;
	}

	/**
	 * The reason is held as an int, so a caller whose reason arrives as text must parse it before
	 * calling. No range check is made here.
	 */
	public void setCancelReason(int cancelReason) {
		this.cancelReason = cancelReason;
	}

	public String getCancelDescribe() {
		return cancelDescribe;
	}

	/**
	 * Stores the free-text description unchanged. Its length is not limited here.
	 */
	public void setCancelDescribe(String cancelDescribe) {
		this.cancelDescribe = cancelDescribe;
	}

	public String getJbrXm() {
		return jbrXm;
	}

	public void setJbrXm(String jbrXm) {
		this.jbrXm = jbrXm;
	}

	public String getJbrZjlx() {
		return jbrZjlx;
	}

	/**
	 * Keeps jbrZjlx as a string rather than an int. A code with a leading zero, such as "01", is
	 * therefore preserved as written.
	 */
	public void setJbrZjlx(String jbrZjlx) {
		this.jbrZjlx = jbrZjlx;
	}

	public String getJbrZjhm() {
		return jbrZjhm;
	}

	/**
	 * Stores jbrZjhm as text, so digits and letters are kept exactly as supplied.
	 */
	public void setJbrZjhm(String jbrZjhm) {
		this.jbrZjhm = jbrZjhm;
	}

	public String getJbrSjh() {
		return jbrSjh;
	}

	public void setJbrSjh(String jbrSjh) {
		this.jbrSjh = jbrSjh;
	}

	public String getYzsydwDwmc() {
		return yzsydwDwmc;
	}

	/**
	 * The four yzsydw fields are set independently of one another and of organizationname. Nothing
	 * keeps them consistent.
	 */
	public void setYzsydwDwmc(String yzsydwDwmc) {
		this.yzsydwDwmc = yzsydwDwmc;
	}

	public String getYzsydwDwssmzwzmc() {
		return yzsydwDwssmzwzmc;
	}

	public void setYzsydwDwssmzwzmc(String yzsydwDwssmzwzmc) {
		this.yzsydwDwssmzwzmc = yzsydwDwssmzwzmc;
	}

	public String getYzsydwDwywmc() {
		return yzsydwDwywmc;
	}

	public void setYzsydwDwywmc(String yzsydwDwywmc) {
		this.yzsydwDwywmc = yzsydwDwywmc;
	}

	public String getYzsydwTyshxydm() {
		return yzsydwTyshxydm;
	}

	/**
	 * Holds yzsydwTyshxydm as a string. A code mixing digits and letters stays intact, which a
	 * numeric field could not do.
	 */
	public void setYzsydwTyshxydm(String yzsydwTyshxydm) {
		this.yzsydwTyshxydm = yzsydwTyshxydm;
	}

	/**
	 * districtcode is text, so a value such as "010100" keeps its leading zero. An int field would
	 * turn that into 10100.
	 */
	public String getDistrictcode() {
        return districtcode;
    }

    public void setDistrictcode(String districtcode) {
        this.districtcode = districtcode;
    }

    public String getLegalperson() {
        return legalperson;
    }

    public void setLegalperson(String legalperson) {
        this.legalperson = legalperson;
    }

    /**
     * Returns legalpersonno unchanged, or null if it was never set.
     */
    public String getLegalpersonno() {
        return legalpersonno;
    }

    public void setLegalpersonno(String legalpersonno) {
        this.legalpersonno = legalpersonno;
    }

    public String getLegalpersontel() {
        return legalpersontel;
    }

    public void setLegalpersontel(String legalpersontel) {
        this.legalpersontel = legalpersontel;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getOrganizationname() {
        return organizationname;
    }

    public void setOrganizationname(String organizationname) {
        this.organizationname = organizationname;
    }

    public String getCommonname() {
        return commonname;
    }

    public void setCommonname(String commonname) {
        this.commonname = commonname;
    }

    /**
     * Returns notbefore as stored text. It is not parsed or checked against notafter.
     */
    public String getNotbefore() {
        return notbefore;
    }

    public void setNotbefore(String notbefore) {
        this.notbefore = notbefore;
    }

    public String getNotafter() {
        return notafter;
    }

    /**
     * Sets the end of the validity window on its own. Callers must ensure it is not earlier than
     * notbefore.
     */
    public void setNotafter(String notafter) {
        this.notafter = notafter;
    }

    public String getTrustnumber() {
        return trustnumber;
    }

    public void setTrustnumber(String trustnumber) {
        this.trustnumber = trustnumber;
    }

    /**
     * Returns the public key data exactly as set. This class never decodes it or checks it against
     * signcert.
     */
    public String getSubjectpublickeyinfo() {
        return subjectpublickeyinfo;
    }

    public void setSubjectpublickeyinfo(String subjectpublickeyinfo) {
        this.subjectpublickeyinfo = subjectpublickeyinfo;
    }

    public String getSigncert() {
        return signcert;
    }

    /**
     * signcert and enccert are separate strings. Setting one leaves the other untouched.
     */
    public void setSigncert(String signcert) {
        this.signcert = signcert;
    }

    public String getEnccert() {
        return enccert;
    }

    public void setEnccert(String enccert) {
        this.enccert = enccert;
    }

    public String getEnckeyprotection() {
        return enckeyprotection;
    }

    /**
     * Stores enckeyprotection as an opaque string, with no decoding or length check.
     */
    public void setEnckeyprotection(String enckeyprotection) {
        this.enckeyprotection = enckeyprotection;
    }

    public String getExtend1() {
        return extend1;
    }

    /**
     * extend1 has no fixed meaning inside this class. It is a free string that the caller defines.
     */
    public void setExtend1(String extend1) {
        this.extend1 = extend1;
    }

    public String getYzmc() {
        return yzmc;
    }

    public void setYzmc(String yzmc) {
        this.yzmc = yzmc;
    }

    public String getYzlxdm() {
        return yzlxdm;
    }

    public void setYzlxdm(String yzlxdm) {
        this.yzlxdm = yzlxdm;
    }

    public String getYmsj() {
        return ymsj;
    }

    /**
     * Stores ymsj as a single string. Anything that is not text must therefore arrive already
     * encoded as text.
     */
    public void setYmsj(String ymsj) {
        this.ymsj = ymsj;
    }

    /**
     * Returns reqId, which is null until setReqId is called. No identifier is generated
     * automatically.
     */
    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }
}
