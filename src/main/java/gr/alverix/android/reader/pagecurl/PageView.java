package gr.alverix.android.reader.pagecurl;

import android.content.Context;
import android.view.View;

public class PageView extends View {
	public PageView(Context context) { super(context); }
	public void refresh() { }
	public void inverse() { }
	public void setPageProvider(PageProvider provider) { }
}
