/*
 * Wraps version information as a BaseJsonBean subclass. Its data is a VersionDataBean with a
 * title, a description, a download link, notice text and three flags: upgrade, force and
 * uninstall. VersionDataBean is an inner class, not static, so each instance needs an enclosing
 * VersionBean.
 */
package cn.com.alravan.beans;

public class VersionBean extends BaseJsonBean {

    /**
     * data can be replaced through setData as well as read through getData.
     */
    private VersionDataBean data;

    public VersionDataBean getData() {
        return data;
    }

    public void setData(VersionDataBean data) {
        this.data = data;
    }

    public class VersionDataBean {

        private String title;
        private String desc;
        /**
         * The three flags are primitive booleans read through get-prefixed methods (getUpgrade,
         * getForce and getUninstall), and each is false until set; nothing here ties force to
         * upgrade.
         */
        private boolean upgrade;
        private boolean force;
        private boolean uninstall;
        private String download_url;
        private String apply_notice;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public boolean getUpgrade() {
            return upgrade;
        }

        public void setUpgrade(boolean upgrade) {
            this.upgrade = upgrade;
        }

        public boolean getForce() {
            return force;
        }

        public void setForce(boolean force) {
            this.force = force;
        }

        public boolean getUninstall() {
            return uninstall;
        }

        public void setUninstall(boolean uninstall) {
            this.uninstall = uninstall;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getApply_notice() {
            return apply_notice;
        }

        public void setApply_notice(String apply_notice) {
            this.apply_notice = apply_notice;
        }
    }
}
