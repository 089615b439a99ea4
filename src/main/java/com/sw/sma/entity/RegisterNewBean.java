/*
 * Carries a failure code and failure text, and turns the code into a fixed status text when one of
 * ten known codes is set, using the same mapping as QuerymycertBean.
 */
package com.sw.sma.entity;

import java.io.Serializable;

public class RegisterNewBean implements Serializable {
	String failInfo;
	String zsStateTextInfo;
	/**
	 * Checks the codes in order with equals on failCode, so a null code raises
	 * NullPointerException; "205" yields the last fixed text, while any other code, such as "2",
	 * yields the zsStateTextInfo field unchanged.
	 */
	public String getZsStateTextInfo() {
		if (failCode.equals("0")) {
			return "\u6b63\u5e38";
		} else if (failCode.equals("-1")) {
			return "\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
		} else if (failCode.equals("-2")) {
			return "\u7cfb\u7edf\u5f02\u5e38";
		} else if (failCode.equals("1")) {
			return "\u53c2\u6570\u9519\u8bef";
		} else if (failCode.equals("201")) {
			return "\u5f85\u786e\u8ba4";
		} else if (failCode.equals("101")) {
			return "\u65e0\u8bc1\u4e66\u4fe1\u606f";
		} else if (failCode.equals("202")) {
			return "\u786e\u8ba4\u901a\u8fc7";
		} else if (failCode.equals("203")) {
			return "\u786e\u8ba4\u4e0d\u901a\u8fc7";
		} else if (failCode.equals("204")) {
			return "\u51bb\u7ed3";
		} else if (failCode.equals("205")) {
			return "\u6302\u5931";
		} 
		return zsStateTextInfo;	
	}
	public String getFailInfo() {
		return failInfo;
	}
	public void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}
	public String getFailCode() {
		return failCode;
	}
	public void setFailCode(String failCode) {
		this.failCode = failCode;
	}
	String failCode;
}
