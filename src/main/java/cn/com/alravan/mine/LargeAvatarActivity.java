/*
 * Shows one avatar image full screen with no title bar, loading it through the application's
 * shared async image loader from the avatar extra. Tapping the image closes the screen.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.util.AsyncImageLoader;

public class LargeAvatarActivity extends Activity {
	private ImageView large_image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.avatar_big_view);
		large_image = (ImageView)this.findViewById(R.id.large_image);
		large_image.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});


		// The avatar string is passed unchanged to the loader.
		String avatar = getIntent().getStringExtra("avatar");
		loadImage(avatar, large_image);
	}

	private void loadImage(String avatar, final ImageView imageView) {
		((GlobalVariable)getApplication()).getAsyncImageLoader().loadDrawable(avatar, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// The view is made visible only once a drawable arrives.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
}
