/*
 * Extends User with a read-only nickname, gender code and password-change count.
 */
package cn.com.alravan.beans;

public class SalesUser extends User {

    private String nickname;
    private int gender;

    private int change_password_cnt;

    public String getNickname() {
        return nickname;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Maps gender to text: 1 gives "男", 2 gives "女", and any other value, including the default 0,
     * gives "保密".
     */
    public String getGenderStr() {
        return gender == 1 ? "男" : (gender == 2 ? "女" : "保密");
    }

    public int getChange_password_cnt() {
        return change_password_cnt;
    }
}
