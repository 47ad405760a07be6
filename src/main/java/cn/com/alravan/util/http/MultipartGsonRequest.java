package cn.com.alravan.util.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 以multipart/form-data上传文件的GsonRequest
 */
public class MultipartGsonRequest<T> extends GsonRequest<T> {

	private static final String BOUNDARY = "----topsales" + System.currentTimeMillis();

	private final MultipartRequestParams multipartParams;

	public MultipartGsonRequest(Context context, int method, String url, Class<T> clazz,
			Response.Listener<T> listener, GsonErrorListener errorListener, MultipartRequestParams params) {
		super(context, method, url, clazz, listener, errorListener, params.texts);
		this.multipartParams = params;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> entry : getParams().entrySet()) {
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
				write(out, (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
			}
			for (Map.Entry<String, File> entry : multipartParams.files.entrySet()) {
				File file = entry.getValue();
				write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			write(out, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			throw new AuthFailureError(e.getMessage());
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
