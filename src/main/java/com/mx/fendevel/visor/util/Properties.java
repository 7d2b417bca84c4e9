/*
 * Holds seven String values, each with a getter and setter that store and return it unchanged.
 * There are no defaults or checks, so any value never set reads as null.
 */
package com.mx.fendevel.visor.util;

/**
 * Same simple name as java.util.Properties; since ConnectionProperties is in this package, it must
 * name the JDK class by its full name.
 */
public class Properties {
	private String m_email;
	private String m_password;
	private String m_smptp;
	private String m_puerto;
	private String m_img;
	private String m_to;
	private String m_cc;

	
	
	public String getM_email() {
		return m_email;
	}
	public void setM_email(String m_email) {
		this.m_email = m_email;
	}
	public String getM_password() {
		return m_password;
	}
	public void setM_password(String m_password) {
		this.m_password = m_password;
	}
	public String getM_smptp() {
		return m_smptp;
	}
	public void setM_smptp(String m_smptp) {
		this.m_smptp = m_smptp;
	}
	public String getM_puerto() {
		return m_puerto;
	}
	public void setM_puerto(String m_puerto) {
		this.m_puerto = m_puerto;
	}
	public String getM_img() {
		return m_img;
	}
	public void setM_img(String m_img) {
		this.m_img = m_img;
	}
	public String getM_to() {
		return m_to;
	}
	public void setM_to(String m_to) {
		this.m_to = m_to;
	}
	public String getM_cc() {
		return m_cc;
	}
	public void setM_cc(String m_cc) {
		this.m_cc = m_cc;
	}
}
