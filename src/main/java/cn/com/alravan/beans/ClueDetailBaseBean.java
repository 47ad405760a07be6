/*
 * Carries a clue or test-drive detail: the User, the creation time as text, the Model and the
 * buyer's stated demands as a list of strings. Every field is read-only, and any key the response
 * omits stays null.
 */
package cn.com.alravan.beans;

import java.util.List;

/**
 * 线索/试驾详情的返回
 */
public class ClueDetailBaseBean extends BaseJsonBean {

    private ClueDetailBean data;

    public ClueDetailBean getData() {
        return data;
    }

    public class ClueDetailBean {

        private User user;
        private String create_time;
        private Model model;
        private List<String> buy_car_demand;

        public User getUser() {
            return user;
        }

        public String getCreate_time() {
            return create_time;
        }

        public Model getModel() {
            return model;
        }

        public List<String> getBuy_car_demand() {
            return buy_car_demand;
        }
    }
}
