package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

/**
 * A screen of items: its view shows the title, the items' views in a vertical scrolling layout,
 * the web page if the form has one, and a button for each command.
 */
public class Form extends Displayable {
	private final String title;
	private final List<Item> items = new ArrayList<Item>();
	/** Holds the items' views, in the items' order; the parent each item's init gets. */
	private final LinearLayout itemsLayout;
	private volatile String url;
	private volatile String loadMsg;
	/** The URL the web view was last told to load, and whether that page is still loading. */
	private String loadedUrl;
	private boolean loading;

	private volatile LinearLayout view;
	private ScrollView scroll;
	private FrameLayout webFrame;
	private WebView webView;
	private TextView loadMsgView;
	private LinearLayout buttons;

	public Form(String title) {
		this.title = title;
		itemsLayout = new LinearLayout(MIDlet.DEFAULT_ACTIVITY) {
			/** The scroll view sets no height limit, under which a ListView shows one row only. */
			@Override
			protected void onMeasure(int widthSpec, int heightSpec) {
				super.onMeasure(widthSpec,
						MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
			}
		};
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/** Adds the item at the end and returns its index. */
	public int append(Item item) {
		int index;
		synchronized (items) {
			index = items.size();
			items.add(item);
		}
		added(item);
		return index;
	}

	/** Adds the item before the one at itemNum (at the end when itemNum is size). */
	public void insert(int itemNum, Item item) {
		synchronized (items) {
			items.add(itemNum, item);
		}
		added(item);
	}

	public Item get(int itemNum) {
		synchronized (items) {
			return items.get(itemNum);
		}
	}

	/** Shows the page at url in the form. */
	public void setUrl(String url) {
		this.url = url;
		refresh();
	}

	/** Text shown over the web page while it loads; null shows none. */
	public void setLoadMsg(String msg) {
		this.loadMsg = msg;
		refresh();
	}

	/** Acts as the form's BACK command: fires the first one to the listener; none, nothing. */
	public void onBack() {
		for (Command c : new ArrayList<Command>(commands)) {
			if (c.getCommandType() == Command.BACK) {
				fireCommand(c);
				return;
			}
		}
	}

	@Override
	public void addCommand(Command cmd) {
		super.addCommand(cmd);
		refresh();
	}

	/** Made on the UI thread; every call brings the buttons and the page up to date. */
	@Override
	public View getView() {
		if (view == null) {
			Context ctx = MIDlet.DEFAULT_ACTIVITY;
			LinearLayout root = new LinearLayout(ctx);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			if (title != null) {
				TextView titleView = new TextView(ctx);
				titleView.setText(title);
				MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);
				root.addView(titleView, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			scroll = new ScrollView(ctx);
			scroll.addView(itemsLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			root.addView(scroll, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			webFrame = new FrameLayout(ctx);
			webFrame.setVisibility(View.GONE);
			root.addView(webFrame, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			buttons = new LinearLayout(ctx);
			buttons.setOrientation(LinearLayout.HORIZONTAL);
			root.addView(buttons, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			view = root;
		}
		showItems();
		showButtons();
		showPage();
		return view;
	}

	private void added(Item item) {
		item.form = this;
		MangoApplication app = MangoApplication.instance;
		item.init(app != null ? app.getMIDlet() : null, itemsLayout);
		Platform.invoke(new Runnable() {
			public void run() {
				showItems();
			}
		});
	}

	/** Brings a view already made up to date, on the UI thread. */
	private void refresh() {
		if (view != null) {
			Platform.invoke(new Runnable() {
				public void run() {
					getView();
				}
			});
		}
	}

	private void showItems() {
		List<Item> list;
		synchronized (items) {
			list = new ArrayList<Item>(items);
		}
		itemsLayout.removeAllViews();
		for (Item item : list) {
			View v = item.getView();
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			itemsLayout.addView(v);
		}
	}

	private void showButtons() {
		buttons.removeAllViews();
		for (final Command c : new ArrayList<Command>(commands)) {
			Button b = new Button(MIDlet.DEFAULT_ACTIVITY);
			b.setText(c.getLabel());
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					fireCommand(c);
				}
			});
			buttons.addView(b, new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		buttons.setVisibility(commands.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void showPage() {
		String page = url;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scroll.getLayoutParams();
		if (page == null) {
			webFrame.setVisibility(View.GONE);
			lp.height = 0;
			lp.weight = 1;
			scroll.setLayoutParams(lp);
			return;
		}
		if (webView == null) {
			webView = new WebView(MIDlet.DEFAULT_ACTIVITY);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView v, String u, Bitmap favicon) {
					loading = true;
					showLoadMsg();
				}

				@Override
				public void onPageFinished(WebView v, String u) {
					loading = false;
					showLoadMsg();
				}
			});
			webFrame.addView(webView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadMsgView = new TextView(MIDlet.DEFAULT_ACTIVITY);
			MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(loadMsgView);
			webFrame.addView(loadMsgView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
		}
		// The page takes the room the items leave.
		webFrame.setVisibility(View.VISIBLE);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.weight = 0;
		scroll.setLayoutParams(lp);
		if (!page.equals(loadedUrl)) {
			loadedUrl = page;
			loading = true;
			webView.loadUrl(page);
		}
		showLoadMsg();
	}

	private void showLoadMsg() {
		String msg = loadMsg;
		loadMsgView.setText(msg);
		loadMsgView.setVisibility(loading && msg != null ? View.VISIBLE : View.GONE);
	}
}
