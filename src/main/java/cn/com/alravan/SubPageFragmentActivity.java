/*
 * Base activity whose sliding menu works as a swipe-back gesture: opening the menu finishes the
 * page, as does the action bar Up button. Subclasses may override finishingToDo to change what an
 * opened menu does, turn the swipe off with setSlidingMenu, and use the shared messageDialog.
 */
package cn.com.alravan;

import android.os.Bundle;
import android.view.MenuItem;

import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.widget.slidingmenu.lib.SlidingMenu;
import cn.com.alravan.widget.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 侧滑菜单上添加箭头activity基类
 */
public class SubPageFragmentActivity extends SlidingFragmentActivity {

    private SlidingMenu sm = null;

    protected MessageDialog messageDialog = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageDialog = new MessageDialog(SubPageFragmentActivity.this);
        setBehindContentView(R.layout.menu_frame);
        sm = getSlidingMenu();
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The Up arrow is shown without the home icon; onOptionsItemSelected finishes the page
        // when it is pressed.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // 侧滑菜单一打开就关闭当前页面
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                finishingToDo();
            }
        });

    }

    protected void finishingToDo() {
        finish();
    }

    /**
     * true restores full-screen swiping; false stops touches from opening the menu.
     */
    protected void setSlidingMenu(boolean left) {
        if(left)
            sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        else sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
