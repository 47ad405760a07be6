package cn.com.alravan.beans;

import java.io.Serializable;
import java.util.List;

/**
 * The promotion templates of the sales user and how many he may keep.
 */
public class PromotionTemplateListBaseBean extends BaseJsonBean {

	private PromotionTemplateListBean data;

	public PromotionTemplateListBean getData() {
		return data;
	}

	public class PromotionTemplateListBean {
		private int max_count;
		private List<PromotionTemplateBean> templates;

		public int getMax_count() {
			return max_count;
		}

		public List<PromotionTemplateBean> getTemplates() {
			return templates;
		}
	}

	/**
	 * One template. It travels between screens as a Serializable extra; deleteFlg only marks it
	 * on the list screen while deleting.
	 */
	public static class PromotionTemplateBean implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String content;
		private boolean deleteFlg;

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public boolean isDeleteFlg() {
			return deleteFlg;
		}

		public void setDeleteFlg(boolean deleteFlg) {
			this.deleteFlg = deleteFlg;
		}
	}
}
