/*
 * Holds a result's failure code and failure text, and maps the code to one of ten fixed status
 * texts through getZsStateTextInfo.
 */
package com.sw.sma.entity;

import java.io.Serializable;

public class QuerymycertBean implements Serializable {
	String failInfo;
	String zsStateTextInfo;
	/**
	 * Compares failCode by exact string equality against ten codes, so "00" or " 0" fall through;
	 * for example "202" returns its fixed text while "300" returns the zsStateTextInfo field as it
	 * stands. A null failCode throws NullPointerException here.
	 */
	public String getZsStateTextInfo() {
		if (failCode.equals("0")) {
			return "\u6B63\u5E38";
		} else if (failCode.equals("-1")) {
			return "\u7CFB\u7EDF\u7E41\u5FD9\uFF0C\u8BF7\u7A0D\u540E\u518D\u8BD5";
		} else if (failCode.equals("-2")) {
			return "\u7CFB\u7EDF\u5F02\u5E38";
		} else if (failCode.equals("1")) {
			return "\u53C2\u6570\u9519\u8BEF";
		} else if (failCode.equals("201")) {
			return "\u5F85\u786E\u8BA4";
		} else if (failCode.equals("101")) {
			return "\u65E0\u8BC1\u4E66\u4FE1\u606F";
		} else if (failCode.equals("202")) {
			return "\u786E\u8BA4\u901A\u8FC7";
		} else if (failCode.equals("203")) {
			return "\u786E\u8BA4\u4E0D\u901A\u8FC7";
		} else if (failCode.equals("204")) {
			return "\u51BB\u7ED3";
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
