/*
 * Shows the bargain agreement page in a web view and lets the user accept it with one tap. The tap
 * logs an analytics event, then executeAgree posts to the agreement endpoint under TAG.
 * isSubmitting blocks a second post until the answer comes, and both the success path and the
 * error path clear it. On success the fragment pops itself; onDestroy cancels any request still
 * queued under TAG.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseFragment;
import cn.com.alravan.info.UrlInfo;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

import com.android.volley.VolleyError;

/**
 * 议价协议。Shown by BargainListFragment over its list (added into bargain_list_content_layout with
 * a back-stack entry) while the user has not agreed yet. "我同意" posts the agreement and, once
 * the server accepts it, pops this fragment; on an error it stays so the user can tap again.
 */
public class BargainAgreeDialogFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Queue tag for this fragment's requests, so onDestroy can cancel them all together.
     */
    public static final String TAG = BargainAgreeDialogFragment.class.getSimpleName();

    private WebView webView;

    private TextView agreeText;

    private boolean isSubmitting = false;

    public BargainAgreeDialogFragment() {
    }

    public static BargainAgreeDialogFragment newInstance() {
        BargainAgreeDialogFragment fragment = new BargainAgreeDialogFragment();
        // A fresh fragment has no arguments, so an empty Bundle is always set here, and no values
        // are put in it.
        Bundle bundle = fragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bargain_agree_fragment_layout, container, false);
        webView = (WebView) view.findViewById(R.id.bargain_agree_webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The agreement text is loaded from the URL that UrlInfo builds, each time the view is
        // created.
        webView.loadUrl(UrlInfo.getBidAgreeWapUrl());
        agreeText = (TextView) view.findViewById(R.id.bargain_agree_text);
        agreeText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        super.onDestroy();
    }

    private void executeAgree() {
        if (!isSubmitting) {
            isSubmitting = true;
            // The response is parsed only as a BaseBean with no payload; the fact that the request
            // succeeded is all that matters, not any returned data.
            BaseGsonParser gsonParser = new BaseGsonParser(BaseBean.BaseData.class);
            RequestBuilder requestBuilder = new RequestBuilder(getBaseActivity(), gsonParser);
            requestBuilder.setUrl(GlobalVariable.getInstance().getBidAgree());
            requestBuilder.setRequestListener(new RequestListener<BaseBean>(new AgreeRequestHandler()));
            BaseRequest baseRequest = requestBuilder.build();
            GlobalVariable.getInstance().addRequest(baseRequest, TAG);
        }
    }

    private class AgreeRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            agreeSuccess();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            agreeError(error);
        }
    }

    private void agreeSuccess() {
        isSubmitting = false;
        // Pops the top back-stack entry, which is the one that added this fragment, so the screen
        // below shows again.
        getFragmentManager().popBackStack();
    }

    private void agreeError(VolleyError error) {
        // Clearing the flag lets the next tap send the request again; the toast shows the error's
        // message text.
        isSubmitting = false;
        AppExtUtils.showToastShort(getBaseActivity(), error.getMessage());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bargain_agree_text:
                // The analytics event is logged on every tap, even while a post is already in
                // flight and executeAgree ignores the tap.
                GlobalVariable.getInstance().umengEvent(getBaseActivity(), "LOOT_AGREE");
                executeAgree();
                break;
            default:
                break;
        }
    }
}
