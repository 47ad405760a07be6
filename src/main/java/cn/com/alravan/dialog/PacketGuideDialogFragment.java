/*
 * Shows a frameless dialog with one image chosen by drawable resource id, plus a separate button
 * image that closes it. The id travels through the arguments bundle: newInstance stores it,
 * onCreate reads it into drawableResId, and onCreateView applies it to the inflated image view.
 * Because of this path, newInstance must be the entry point. The base class is built with
 * cancelable and touchable both true.
 */
package cn.com.alravan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseDialogFragment;

/*
 * 红包引导框
 */
public class PacketGuideDialogFragment extends BaseDialogFragment
    implements View.OnClickListener {
    
    private static final String KEY_DRAWABLE_RES_ID = "drawable_res_id";
    
    public static final String TAG = PacketGuideDialogFragment.class.getSimpleName();
    
    private static final boolean DEFAULT_CANCELABLE = true;
    
    private static final boolean DEFAULT_TOUCHABLE = true;
    
    private ImageView guideImage;
    
    private ImageView buttonImage;
    
    private int drawableResId;

    public PacketGuideDialogFragment() {
        super(DEFAULT_CANCELABLE, DEFAULT_TOUCHABLE);
    }
    
    public static PacketGuideDialogFragment newInstance(int drawableResId) {
        PacketGuideDialogFragment dialogFragment = new PacketGuideDialogFragment();
        // A freshly built fragment normally has no arguments yet, so this usually creates a new
        // bundle; an existing one keeps its entries.
        Bundle bundle = dialogFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(KEY_DRAWABLE_RES_ID, drawableResId);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getInt yields 0 if the key is absent; the arguments are read without a null check, so
        // the fragment must come from newInstance.
        drawableResId = bundle.getInt(KEY_DRAWABLE_RES_ID);

        setStyle(STYLE_NO_FRAME, R.style.SharedGuideDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.packet_guide_dialog, container, false);
        guideImage = (ImageView) view.findViewById(R.id.packet_guide_image);
        buttonImage = (ImageView)view.findViewById(R.id.packet_button_image);
        guideImage.setImageResource(drawableResId);
        buttonImage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the button image closes the dialog; the guide image has no listener.
            case R.id.packet_button_image:
                dismiss();
            break;
            default:
            break;
        }
    }
}
