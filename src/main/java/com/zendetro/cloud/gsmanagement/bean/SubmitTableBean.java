package com.zendetro.cloud.gsmanagement.bean;

import java.util.List;

/**
 * The answers of a filled-in form as posted to the form server: the form number, the form id and
 * one entry per answered row or chosen option.
 */
public class SubmitTableBean {

	private String no;
	private String rgbdId;
	private List<TemplateSubmitVosBean> templateSubmitVos;

	public void setNo(String no) {
		this.no = no;
	}

	public void setRgbdId(String rgbdId) {
		this.rgbdId = rgbdId;
	}

	public void setTemplateSubmitVos(List<TemplateSubmitVosBean> templateSubmitVos) {
		this.templateSubmitVos = templateSubmitVos;
	}

	public static class TemplateSubmitVosBean {
		private String templateId;
		private String templateName;
		private String templateValue;

		public void setTemplateId(String templateId) {
			this.templateId = templateId;
		}

		public void setTemplateName(String templateName) {
			this.templateName = templateName;
		}

		public void setTemplateValue(String templateValue) {
			this.templateValue = templateValue;
		}
	}
}
