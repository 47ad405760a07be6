/*
 * Collects text pieces in call order, recording each piece's start offset, length and style
 * objects. build() then joins the pieces into one SpannableString and applies every non-null style
 * over its piece's range. Both addSpanStyle overloads return this, so calls can be chained.
 */
package cn.com.alravan.widget;

import android.text.Spannable;
import android.text.SpannableString;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 该工具类用来帮助生成SpannableString
 * </pre>
 */
public class SpannableBuilder {

	/**
	 * Running length of the appended text, which is also the start offset of the next piece. After
	 * "ab" and "cde", the next piece starts at 5.
	 */
	private int index = 0;
	private StringBuilder stringBuilder;
	private List<SpanContentInfo> spanContentList;

	public SpannableBuilder() {
		this.stringBuilder = new StringBuilder();
		this.spanContentList = new ArrayList<SpanContentInfo>();
	}

	/**
	 * 根据指定的风格样式增大SpannableString
	 * 
	 * @param span
	 * @param spanStyle
	 * @return
	 */
	public SpannableBuilder addSpanStyle(String span, Object spanStyle) {
		// A null piece is skipped completely. An empty piece is recorded with zero length.
		if (span != null) {
			SpanContentInfo spanContentInfo = new SpanContentInfo();
			spanContentInfo.index = index;
			spanContentInfo.length = span.length();
			spanContentInfo.content = span;
			if (spanStyle != null) {
				spanContentInfo.styleList = new ArrayList<Object>();
				spanContentInfo.styleList.add(spanStyle);
			} else {
				spanContentInfo.styleList = null;
			}

			index += span.length();
			stringBuilder.append(span);
			spanContentList.add(spanContentInfo);
		}
		return this;
	}

	/**
	 * 根据指定的风格样式增大SpannableString
	 * 
	 * @param span
	 * @param stylelist
	 * @return
	 */
	public SpannableBuilder addSpanStyle(String span, List<Object> stylelist) {
		if (span != null) {
			SpanContentInfo spanContentInfo = new SpanContentInfo();
			spanContentInfo.index = index;
			spanContentInfo.length = span.length();
			spanContentInfo.content = span;
			// The caller's list itself is stored, not a copy, so changes made to it before build()
			// show up in the result.
			spanContentInfo.styleList = stylelist;

			index += span.length();
			stringBuilder.append(span);
			spanContentList.add(spanContentInfo);
		}
		return this;
	}

	public SpannableString build() {
		SpannableString spSpannableString = new SpannableString(stringBuilder.toString());
		for (SpanContentInfo spanContentInfo : spanContentList) {
			if (spanContentInfo.styleList != null) {
				for (Object spanStyle : spanContentInfo.styleList) {
					if(spanStyle != null) {
						// Each style covers the range from index to index + length. For "cde" at
						// offset 2 that is 2 to 5. EXCLUSIVE_EXCLUSIVE means text inserted later
						// at either edge is not styled.
						spSpannableString.setSpan(spanStyle, spanContentInfo.index,
								spanContentInfo.index + spanContentInfo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return spSpannableString;
	}

	private class SpanContentInfo {
		public String content;
		public List<Object> styleList;
		public int index;
		public int length;
	}
}
