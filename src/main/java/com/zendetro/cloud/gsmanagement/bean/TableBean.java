package com.zendetro.cloud.gsmanagement.bean;

import java.util.List;

/**
 * The dynamic form as the form server sends it: the form id and its rows (templates), each with a
 * type (text, radio, checkbox, spinner) and, for choices, its dictionary items.
 */
public class TableBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {
		private String id;
		private List<TemplateVosBean> templateVos;

		public String getId() {
			return id;
		}

		public List<TemplateVosBean> getTemplateVos() {
			return templateVos;
		}

		public static class TemplateVosBean {
			private String id;
			private String name;
			private String title;
			private String type;
			private List<DicItemsBean> dicItems;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getTitle() {
				return title;
			}

			public String getType() {
				return type;
			}

			public List<DicItemsBean> getDicItems() {
				return dicItems;
			}

			public static class DicItemsBean {
				private String code;
				private String text;

				public String getCode() {
					return code;
				}

				public String getText() {
					return text;
				}

				/** The spinner shows each item by this text. */
				@Override
				public String toString() {
					return text;
				}
			}
		}
	}
}
