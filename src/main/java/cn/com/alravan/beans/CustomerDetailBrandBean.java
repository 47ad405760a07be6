/*
 * Describes a three-level tree: a brand holds its series, and each series holds its models, each
 * with an id and a full name. The nested classes are static, so they can be created without an
 * enclosing brand.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * One brand of the model pickers, with its series and each series' models.
 */
public class CustomerDetailBrandBean {
	private String id;
	private String name;
	private List<SeriesBean> series;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<SeriesBean> getSeries() {
		return series;
	}

	public static class SeriesBean {
		private String id;
		private String name;
		private List<ModelBean> models;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public List<ModelBean> getModels() {
			return models;
		}
	}

	public static class ModelBean {
		private String id;
		private String full_name;

		public String getId() {
			return id;
		}

		public String getFull_name() {
			return full_name;
		}
	}
}
