/*
 * Runs a home-style Fragment screen with an auto-rotating banner of ad images, a one-line text
 * notice, a four-column grid of server-supplied shortcut icons, and four action buttons.
 * onCreateView inflates the layout and creates the static handler. It then starts background
 * threads (geticon, querytxt, querypic) that call HTTP endpoints and store results in the "test"
 * SharedPreferences or the static sicon list. Each thread posts a message code (1 text, 2 banner,
 * 3 icons, 4 icon failure, 5 toast) that the handler turns into UI work on the main thread. Banner
 * paging runs on LinphoneActivity.mHandler every TIME ms until onPause removes it.
 */
package com.garsaza.tang.set.source;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.Chargefragment;
import com.garsaza.FragmentsAvailable;
import com.garsaza.LinphoneActivity;
import com.garsaza.R;
import com.garsaza.WebViewofguanggao;
import com.garsaza.tang.db.AsyncBitmapLoader;
import com.garsaza.tang.db.MoreIcon;
import com.garsaza.tang.set.HttpUtils;
import com.garsaza.tang.set.JsonParser;
import com.garsaza.tang.set.MD5;
import com.garsaza.tang.set.Misc;
import com.garsaza.tang.set.UserConfig;
import com.garsaza.utils.Log2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActMonthlyRecharge extends Fragment implements View.OnClickListener {
	protected static final String TAG = "ActMonthlyRecharge";
	public static final int STATE_RECHARGE = 0;
	public static final int STATE_INSTRO = 1;
	public static final int YIDONG_START = 2;
	public static final int LIANTONG_START = 3;
	public static final int DIANXIN_START = 4;
	/**
	 * Delay in milliseconds between automatic banner page advances, used both for the first post
	 * and each re-post in initRunnable.
	 */
	private static final int TIME = 3000;
	public static final String CHARGETYPE_YIDONG = "yidong";
	public static final String CHARGETYPE_LIANTONG = "liantong";
	public static final String CHARGETYPE_DIANXIN = "dianxin";
	public static final String CHARGETYPE_AIKE = "aike";
	private Spinner sp_cardValue;
	private RelativeLayout chongzhi, chaxun, xiugai, tuijian;
	public LayoutInflater inflater1;
	private ViewPageAdapter vpadapter;
	public SharedPreferences myShared;
	public int size;
	/**
	 * Banner image addresses, one per ViewPager page; filled from preferences in onCreateView and
	 * replaced by the querypic thread.
	 */
	public String[] url;
	public String[] pics;
	public ArrayList<String> urlarray;
	private ImageView loading;
	private Runnable viewpagerRunnable;
	private ViewGroup vg;
	public AsyncBitmapLoader bitmaploader;
	
	/**
	 * Holds the last page inflated by setimage; each loop pass overwrites it.
	 */
	public View view1 = null;
	private ArrayList<View> list = new ArrayList<View>();
	/**
	 * Page indicator dots, one per entry of url, rebuilt by setimage and recoloured by
	 * setImageBackground.
	 */
	private ImageView[] tips;
	/**
	 * Handler messages 2 to 5 act only while this is true; onDestroy clears it.
	 */
	private boolean pageAlive = true;
	private TextView dialer_title;
	private String message;
	private Thread picThread;
	private Thread iconThread;
	private Thread txtThread;

	private Runnable picRunnable;
	private Runnable iconRunnable;
	private Runnable txtRunnable;
	private AnimationDrawable animationDrawable;
	public SharedPreferences.Editor editor;
	private String uri;
	/**
	 * onCreateView starts querypic only while true; setimage clears it and onDestroy sets it
	 * again.
	 */
	private boolean isgetpic = true;
	private boolean isshow = false;
	private ViewPager vp;
	/**
	 * Static so the worker threads can reach it; each onCreateView replaces it with a handler
	 * bound to the new view.
	 */
	private static Handler handler;
	/**
	 * The picture and icon threads check this before any network call, so after onDestroy a thread
	 * that has not reached the check skips its request.
	 */
	private boolean isrun;

	private RelativeLayout setting;

	/**
	 * Static, so the icon list outlives this fragment instance and later views can rebuild the
	 * grid without a new request.
	 */
	private static List<MoreIcon> sicon;

	private ShowMoreIcon loader;

	private View view;

	private RelativeLayout view_list;

	public static Boolean isfirst;

	/**
	 * Resets isgetpic and downpic so the next created view fetches the banner again and does not
	 * show the cached one first.
	 */
	public void onDestroy() {
		isrun = false;

		if (iconThread != null) {
			handler.removeCallbacks(iconThread);
		}

		pageAlive = false;
		isgetpic = true;
		downpic = false;
		super.onDestroy();
	}

	/**
	 * Removing viewpagerRunnable from LinphoneActivity.mHandler stops banner auto-advance;
	 * initRunnable restarts it when setimage runs again.
	 */
	public void onPause() {
		super.onPause();
		loading.setVisibility(View.GONE);
		LinphoneActivity.mHandler.removeCallbacks(viewpagerRunnable);
		if (picThread != null) {
			handler.removeCallbacks(picThread);
		}
		if (iconThread != null) {
			handler.removeCallbacks(iconThread);
		}
	}

	public void onStop() {
		super.onStop();
	}
	

	/**
	 * Warns with a toast when the network is unavailable before attaching.
	 */
	public void onAttach(Activity activity) {

		if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT)
					.show();
		}

		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Marks the HISTORY entry as the selected menu item in the hosting activity.
	 */
	public void onResume() {
		super.onResume();
		if (LinphoneActivity.isInstanciated()) {
			LinphoneActivity.instance().selectMenu(FragmentsAvailable.HISTORY);
		}
	}

	/**
	 * Converts dp to pixels, rounding by adding 0.5 before the int cast; at density 1.5, h = 75
	 * gives 112.5 + 0.5 = 113.
	 */
	public int changesize(float h) {
		float scale = getActivity().getResources().getDisplayMetrics().density;

		return (int) (h * scale + 0.5f);

	}

	// 获取图片显示窗口的高度
	public float getviewpagerheight() {
		// Returns 71% of getpx()[1]; for 1280 this is 908.8, which setsize receives truncated to
		// 908.
		return (float) (LinphoneActivity.instance().getpx()[1] * 0.71);
	}

	// 设置图片显示窗口的高度
	public void setsize(View v, int height) {
		// The view's parent must be a RelativeLayout, or this cast throws ClassCastException.
		RelativeLayout.LayoutParams laParams = (RelativeLayout.LayoutParams) v
				.getLayoutParams();// 获得父布件参数
		laParams.height = height;// 设置参数高度
		v.setLayoutParams(laParams);// 设置参数
	}

	@SuppressLint("HandlerLeak")
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		// initView must run before the handler exists because messages use loading and
		// dialer_title, and the handler must exist before geticon starts its thread.
		view = inflater.inflate(R.layout.zc_activity_settingcontent_recharge_command,
				container, false);
		 initAnimation(view);

		/*
		 * 加载icon
		 */
		if (ShowMoreIcon.instance == null)
			loader = new ShowMoreIcon(getActivity());
		else
			loader = ShowMoreIcon.instance;

		initView(view);
		// Message codes: 1 shows the fetched notice, 2 rebuilds the banner from the stored "uri",
		// 3 builds the icon grid, 4 hides the spinner and reports icon failure, 5 toasts the text
		// carried in msg.obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				if (msg.what == 1) {

					dialer_title.setText(message);
					handler.removeCallbacks(txtThread);

				}
				if (msg.what == 2 && url.length > 0 && pageAlive) {
					uri = myShared.getString("uri", "");
					setimage(uri);
					handler.removeCallbacks(picThread);

				}
				if (msg.what == 3 && pageAlive) {
					seticon(view);
					LinphoneActivity.isfirst = false;
					handler.removeCallbacks(iconThread);

				}
				if (msg.what == 4 && pageAlive) {
					loading.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "获取图标失败", Toast.LENGTH_LONG).show();
				}
				if (msg.what == 5 && pageAlive) {
					Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				super.handleMessage(msg);
			}
		};

		isrun = true;
		// Icons are fetched when none are cached or LinphoneActivity.isfirst is set; message 3
		// clears isfirst so later views reuse sicon.
		if (sicon == null || LinphoneActivity.isfirst) {
			loading.setVisibility(View.VISIBLE);
			geticon();

		} else {
			seticon(view);
		}

		// myShared and editor are assigned here, before querytxt and querypic start, because both
		// threads write through them.
		myShared = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		editor = myShared.edit();
		inflater1 = inflater;
		uri = myShared.getString("uri", "");
		// The cached banner is stored as a count under "size" and entries under "2" plus the
		// index; size 3 reads keys "20", "21" and "22".
		int size = myShared.getInt("size", 0);
		url = new String[size];

		for (int i = 0; i < url.length; i++) {

			url[i] = myShared.getString("2" + i, "");

			if (!url[i].equals("")) {

				isshow = true;

			}

		}
		// The cached banner is shown only when entries exist and the static downpic is already
		// true from an earlier onCreateView since the last onDestroy.
		isshow = url.length > 0 && downpic;

		if (isshow)
			setimage(uri);

		// The spinner starts with an empty adapter; no items are added in this code.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.sp_textitem);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_cardValue = (Spinner) view
				.findViewById(R.id.sp_recharge_monthly_value);
		sp_cardValue.setAdapter(adapter);
		sp_cardValue.setBackgroundResource(R.drawable.edit_bg);

		init(view);

		// Offline, the banner is built from the cached preference values and no requests are
		// started.
		if (!NetWorkUtils.isNetWorkAvailable(getActivity())) {
			Toast.makeText(
					getActivity(),
					"网络连接失败,请检查你的网络设置!", Toast.LENGTH_SHORT).show();

			if (url != null && uri != null) {

				setimage(uri);
			}

		} else {
			// Online, the text notice is always fetched, but the banner only while isgetpic is
			// true; downpic then records that a fetch began.
			querytxt();

			if (isgetpic) {
				querypic();
				downpic = true;
			}

		}

		// Shows the cached notice, or the default text, until message 1 brings the fetched one.
		message = myShared.getString("txtguanggao", "暂无消息");

		dialer_title.setText(message);

		return view;
	}

	private static boolean downpic = false;

	/**
	 * The loading image's drawable must be an AnimationDrawable for the cast and start to work.
	 */
	private void initView(View view) {

		loading = (ImageView) view.findViewById(R.id.loading_in);
		loading.setImageResource(R.drawable.loading_bg);
		// 获取AnimationDrawable
		animationDrawable = (AnimationDrawable) loading.getDrawable();
		// 开始运行动画
		animationDrawable.start();

		view_list = (RelativeLayout) view.findViewById(R.id.view_list);
		setsize(view_list, (int) getviewpagerheight());

		setting = (RelativeLayout) view.findViewById(R.id.set);
		setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinphoneActivity.instance().changeCurrentFragment(
						FragmentsAvailable.SETTINGS, null);

			}
		});

		bitmaploader = new AsyncBitmapLoader();

		vp = (ViewPager) view.findViewById(R.id.viewpager);
		vg = (ViewGroup) view.findViewById(R.id.viewGroup);
		dialer_title = (TextView) view.findViewById(R.id.runmadeng);

	}

	private void initAnimation(View view) {
		AlphaAnimation appearanimation = new AlphaAnimation(0, 1);
		appearanimation.setDuration(500);
		if (view.getVisibility() == View.GONE) {
			view.startAnimation(appearanimation);
			view.setVisibility(View.VISIBLE);

		} 

	}

	/**
	 * Gives the banner wrap-around on manual swipes; isScrolled stays false when a drag reaches
	 * idle without settling, meaning the pager could not move.
	 */
	private void initlistener() {
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean isScrolled = false;

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
					isScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
					isScrolled = true;
					break;
				// With 3 pages, dragging left on page 2 never settles, so idle finds index 2 with
				// isScrolled false and jumps to page 0; dragging right on page 0 jumps to page 2.
				case ViewPager.SCROLL_STATE_IDLE:// 滑动结束
					// 当前为最后一张，此时从右向左滑，则切换到第一张
					if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1
							&& !isScrolled) {
						vp.setCurrentItem(0);
					}
					// 当前为第一张，此时从左向右滑，则切换到最后一张
					else if (vp.getCurrentItem() == 0 && !isScrolled) {
						vp.setCurrentItem(vp.getAdapter().getCount() - 1);
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {

				setImageBackground(index);

			}
		});
	}

	/**
	 * Produces a bitmap 1.5 times the source in each direction, so 100×80 becomes 150×120, then
	 * draws the unscaled source at its top-left corner.
	 */
	private static Bitmap matrix(Bitmap bitmap) {

		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f);// 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		Canvas canvas = new Canvas(resizeBmp);
		Paint paint = new Paint();
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return resizeBmp;
	}

	public void setimage(final String uri) {

		list = new ArrayList<View>();
		// Old pages and dots are removed only when an adapter was already set, that is, on a
		// rebuild.
		if (vp.getAdapter() != null) {
			vp.removeAllViews();
			vg.removeAllViews();

		}
		for (int i = 0; i < url.length; i++) {
			view1 = inflater1.inflate(R.layout.viewpagerimage, null);
			view1.setTag(i);

			ImageView image = (ImageView) view1.findViewById(R.id.imageview);

			// Images load asynchronously and the callback sets the bitmap only when non-null, so a
			// failed load leaves the page empty.
			bitmaploader.loadBitmap(uri, getActivity(), image, url[i],
					new AsyncBitmapLoader.ImageCallBack() {

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);

							}

						}
					});

			view1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						if (!uri.split(",")[Integer.parseInt(v.getTag()
								.toString())].contains("nullValue")) {
							String url = uri.split(",")[Integer.parseInt(v
									.getTag().toString())];
							if (!url.startsWith("http")
									&& url.startsWith("www")) {
								url = "http:" + url;
							}
							if (url.contains("nullValue")) {
								Log2.i(TAG, uri.split(",")[Integer
										.parseInt(v.getTag().toString())]);
							} else {
								Intent intent = new Intent(getActivity(),
										WebViewofguanggao.class);
								intent.putExtra("url", url);
								System.out.println("正在打开的网站+++++" + url);
								startActivity(intent);
							}
						} else {
							System.out
									.println("actmonthlyRecharge"
											+ uri.split(",")[Integer.parseInt(v
													.getTag().toString())]);

						}
					} catch (Exception e) {
						Log2.e(TAG, "setiamge异常了");
					}

				}
			});

			list.add(view1);
		}

		tips = new ImageView[url.length];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			// Dots are 10 by 10 pixels, not dp, and the first starts focused to match page 0.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			tips[i] = imageView;
			if (i == 0)
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			else
				tips[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			vg.addView(imageView);

		}
		vpadapter = new ViewPageAdapter(list);
		vpadapter.notifyDataSetChanged();
		vp.setAdapter(vpadapter);

		initlistener();
		vp.setCurrentItem(0);

		// Restarts auto-advance for the new adapter; clearing isgetpic keeps later views of this
		// instance from starting another banner fetch.
		initRunnable();
		isgetpic = false;
	}

	// 设置当前的ViewPager
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i]
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * 初始化启动监听循环
	 */
	protected void initRunnable() {
		// Removes any earlier runnable first so repeated setimage calls do not stack timers. With
		// 3 pages, the order is 0, 1, 2, 0 every TIME ms.
		LinphoneActivity.mHandler.removeCallbacks(viewpagerRunnable);
		viewpagerRunnable = new Runnable() {
			public void run() {

				int nowIndex = vp.getCurrentItem();
				int count = vp.getAdapter().getCount();

				if ((nowIndex + 1) >= count)
					vp.setCurrentItem(0);
				else
					vp.setCurrentItem(nowIndex + 1);

				LinphoneActivity.mHandler.postDelayed(viewpagerRunnable, TIME);

			}
		};
		LinphoneActivity.mHandler.postDelayed(viewpagerRunnable, TIME);
	}

	/**
	 * Strips spaces, then inserts a space after every 4 characters, working from the rightmost
	 * position so earlier offsets stay valid. "1234567890" gives count 2, inserting at 8 then 4:
	 * "1234 5678 90". Four or fewer characters come back unchanged.
	 */
	public static String getString(CharSequence s) {
		String ss = s.toString().replace(" ", "");
		StringBuffer sb = new StringBuffer(ss);
		int count = (ss.length() - 1) / 4;
		while (count > 0) {
			if (ss.length() > 4) {
				sb.insert(count * 4, " ");
			}
			count--;
		}
		return sb.toString();
	}

	/**
	 * Same grouping, but the first start characters form their own group. "13812345678" with start
	 * 3 gives count 1, inserts at 7, then at 3: "138 1234 5678".
	 */
	public static String getString(CharSequence s, int start) {
		String ss = s.toString().replace(" ", "");
		StringBuffer sb = new StringBuffer(ss);
		int count = (ss.length() - start - 1) / 4;
		while (count > 0) {
			if (ss.length() > start + 4) {
				sb.insert(count * 4 + start, " ");
			}
			count--;
		}
		if (ss.length() > start) {
			sb.insert(start, " ");
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.chonzhi_bt:
			Chargefragment charge = new Chargefragment();
			charge.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			charge.show(LinphoneActivity.instance().getSupportFragmentManager(),
					"charge");

			break;

		case R.id.chaxun_bt:

			SettingNumQuery numquery = new SettingNumQuery();
			numquery.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			numquery.show(getActivity().getSupportFragmentManager(), "numquery");

			break;

		case R.id.xiugai_bt:

			// The toast always shows, but the dialer opens only when LinphoneActivity.kefu is not
			// empty.
			Toast.makeText(getActivity(), "快拨客服热线是 :" + LinphoneActivity.kefu,
					Toast.LENGTH_LONG).show();

			if (!LinphoneActivity.kefu.equals("")) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + LinphoneActivity.kefu));
				startActivity(intent);
			}

			break;

		case R.id.tuijian_bt:
			break;

		default:
			break;
		}

	}

	/**
	 * The listener removes itself on the first layout pass, so the size prints once, after the
	 * view has real dimensions.
	 */
	public void getviewsize(final View v) {
		ViewTreeObserver vto = v.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int h = v.getHeight();
				int w = v.getWidth();
				System.out.print(h + "sb" + w);

			}

		});

	}

	/**
	 * All four buttons route to this fragment's onClick, which switches on the view id.
	 */
	private void init(View v) {
		chongzhi = (RelativeLayout) v.findViewById(R.id.chonzhi_bt);
		chaxun = (RelativeLayout) v.findViewById(R.id.chaxun_bt);
		xiugai = (RelativeLayout) v.findViewById(R.id.xiugai_bt);
		tuijian = (RelativeLayout) v.findViewById(R.id.tuijian_bt);

		chongzhi.setOnClickListener(this);
		chaxun.setOnClickListener(this);
		xiugai.setOnClickListener(this);
		tuijian.setOnClickListener(this);

	}

	/**
	 * The request on this worker thread sends uid, the encrypted password, and an MD5 of uid
	 * joined with a fixed suffix as code. The parsed map supplies err_code, url and content; codes
	 * 1 and 2 become toast messages via code 5.
	 */
	public void querypic() {
		picRunnable = new Runnable() {

			public void run() {

				if (isrun) {
					HttpUtils http = new HttpUtils();

					UserConfig config = UserConfig.getInstance();

					String[] param = new String[3];
					param[0] = "uid";
					param[1] = "password";
					param[2] = "code";

					String[] value = new String[3];
					value[0] = config.uid;
					value[1] = Misc.cryptDataByPwd(config.pwd);
					value[2] = MD5.toMD5(config.uid + "SALT_PLACEHOLDER");
					String path = "http://api.service.example/adapi.php";

					String re = http.getJson(path, param, value, 1);
					JsonParser jp = new JsonParser();
					Map<Object, Object> result = jp.parserquerypic(re, 1);

					int oldsize = myShared.getInt("size", 0);

					if (result != null) {

						// A result map without err_code makes this unboxing throw, ending the
						// thread with nothing posted.
						int errCode = (Integer) result.get("err_code");
						// A comma-separated list of click targets, stored under "uri" for setimage
						// to split by page index.
						String uri = (String) result.get("url");

						if (errCode == 1) {
							handler.sendMessage(handler.obtainMessage(5, "账号好像有问题"));
						}
						if (errCode == 2) {
							handler.sendMessage(handler.obtainMessage(5, "没有图片"));
						}

						if (errCode == 0) {
							ArrayList<String> content = (ArrayList<String>) result
									.get("content");

							int count = content.size();

							url = new String[count];
							pics = new String[count];
							// "ischange" is reset to false and becomes true only when some index
							// had no stored entry yet.
							editor.putBoolean("ischange", false);

							editor.commit();

							for (int z = 0; z < count; z++) {
								String savedPic;
								pics[z] = content.get(z);

								savedPic = myShared.getString("2" + z, "");
								if (myShared.getString("2" + z, "").equals("")) {
									editor.putBoolean("ischange", true);
									editor.putInt("size", count);
									editor.putString("2" + z, pics[z]);
									editor.commit();

								}

								// An entry is rewritten when its image differs from the stored one
								// or the count changed; a count moving from 3 to 2 rewrites both
								// entries and "size".
								if (!pics[z].equals(myShared.getString("2" + z,
										""))
										|| oldsize != count) {
									editor.putInt("size", count);
									editor.putString("2" + z, pics[z]);

									editor.commit();
								}

								if (!pics[z].equals(myShared.getString("2" + z,
										""))
										&& !savedPic.equals("")) {

									editor.clear();
									editor.commit();
								}

								url[z] = pics[z];

							}

							editor.putString("uri", uri);
							editor.commit();

							// Message 2 is sent only when at least one image came back, because an
							// empty pager has nothing to show.
							if (url.length > 0) {
								handler.sendMessage(handler.obtainMessage(2));
							}

							handler.removeCallbacks(picThread);

						}

					}
				}
			}
			
		};
		
		picThread = new Thread(picRunnable);

		picThread.start();

	}

	/**
	 * Fetches the notice text and the hotline number. The notice is kept in message and under
	 * "txtguanggao", the number under "kefu". Unlike the other threads, it does not check isrun.
	 */
	public void querytxt() {
		txtRunnable = new Runnable() {

			public void run() {
				HttpUtils http = new HttpUtils();

				UserConfig config = UserConfig.getInstance();
				String[] param = new String[3];
				param[0] = "uid";
				param[1] = "password";
				param[2] = "code";

				String[] value = new String[3];
				value[0] = config.uid;
				value[1] = Misc.cryptDataByPwd(config.pwd);
				value[2] = MD5.toMD5(config.uid + "SALT_PLACEHOLDER");
				String path = "http://api.service.example/adapi.php";

				String re = http.getJson(path, param, value, 1);
				JsonParser jp = new JsonParser();
				Map<Object, Object> result = jp.parserquerytxt(re);

				if (result == null) {
					Log2.i(TAG, "广告获取失败,未知错误");
				} else {

					int errCode = (Integer) result.get("err_code");

					if (errCode == 1) {
						Log2.i(TAG, "没有广告");
					} else if (errCode == 2) {
						Log2.i(TAG, "账号不合法");
					} else {
						List<String> content = (List<String>) result.get("text");

						// Only the first text entry is used; an empty list throws here and no
						// message 1 is posted.
						message = content.get(0);

						editor.putString("txtguanggao", message);

						// 客服热线信息
						String kefu = (String) result.get("kefu");

						editor.putString("kefu", kefu);
						editor.commit();

					}
					// Sent whenever a result was parsed, even for error codes; the handler then
					// shows message as it already stood.
					handler.sendMessage(handler.obtainMessage(1));

				}
			}

		};

		txtThread = new Thread(txtRunnable);

		txtThread.start();

	}

	/**
	 * Fetches shortcut icons as JSON: err_code plus a data array of objects with url, icon and
	 * title. Code 3 means at least one item was parsed; code 4 means failure.
	 */
	private void geticon() {

		iconRunnable = new Runnable() {

			public void run() {
				if (isrun) {
					HttpUtils http = new HttpUtils();
					UserConfig config = UserConfig.getInstance();
					String[] param = new String[3];
					param[0] = "uid";
					param[1] = "password";
					param[2] = "code";

					String[] value = new String[3];
					value[0] = config.uid;
					value[1] = Misc.cryptDataByPwd(config.pwd);
					value[2] = MD5.toMD5(config.uid + "SALT_PLACEHOLDER");
					String path = "http://api.service.example/moreapi.php";

					String more = http.getJson(path, param, value, 0);

					try {
						// sicon is emptied before parsing, so after any failure seticon sees no
						// items and only hides the spinner.
						sicon = new ArrayList<MoreIcon>();
						JSONObject result = new JSONObject(more);

						int errCode = result.getInt("err_code");
						// data is read before err_code is checked, so a response without it throws
						// and is reported as code 4.
						JSONArray data = result.getJSONArray("data");
						if (errCode == 0 && data.length() > 0) {

							for (int i = 0; i < data.length(); i++) {
								JSONObject content = data.getJSONObject(i);
								String url = content.getString("url");
								String icon = content.getString("icon");
								String title = content.getString("title");

								MoreIcon item = new MoreIcon();
								item.setIcon(icon);
								item.setTitle(title);
								item.setUrl(url);
								sicon.add(item);
							}
							handler.sendMessage(handler.obtainMessage(3));

						} else {
							handler.sendMessage(handler.obtainMessage(4));
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(4));

					}

				}
			}
			
		};
	

		iconThread = new Thread(iconRunnable);
		iconThread.start();

	}

	/**
	 * Lays sicon out in rows of four cells, each a quarter of getpx()[1] wide, replacing any
	 * earlier grid.
	 */
	public void seticon(View v) {
		if (sicon != null && sicon.size() > 0) {

			int pingmuwidth = LinphoneActivity.instance().getpx()[1];

			loading.setVisibility(View.GONE);

			LinearLayout sv = (LinearLayout) v.findViewById(R.id.new_list);
			sv.removeAllViews();
			int size = sicon.size();
			// With 10 items, hangshu is 2 and rows j = 0, 1, 2 are built; row 2 stops at k = 10 %
			// 4 = 2, giving cells 8 and 9. With 8 items the row loop ends after row 1.
			int hangshu = size / 4;
			for (int j = 0; j * 4 < size; j++) {

				LinearLayout row = new LinearLayout(getActivity());
				float scale = getActivity().getResources().getDisplayMetrics().density;
				// Row height is 75dp, bottom margin 10dp and icon side 40dp, all converted to
				// pixels at the screen density.
				int height = (int) (75 * scale + 0.5f);
				int marginbottom = (int) (10 * scale + 0.5f);
				int ivsize = (int) (40 * scale + 0.5f);

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, height);

				lp1.gravity = Gravity.BOTTOM;

				row.setOrientation(LinearLayout.HORIZONTAL);
				lp1.bottomMargin = marginbottom;
				row.setBackgroundColor(Color.WHITE);

				for (int k = 0; k < 4; k++) {

					if (j == hangshu && k == (size % 4)) {
						break;
					}

					if (j * 4 + k >= sicon.size())
						return;
					MoreIcon content = sicon.get(j * 4 + k);

					// A null item returns at once, so it and every later item and row are never
					// added.
					if (content == null)
						return;

					String icon = content.getIcon();
					String title = content.getTitle();
					final String url = content.getUrl();

					LinearLayout childll = new LinearLayout(getActivity());
					childll.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
							pingmuwidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp2.gravity = Gravity.CENTER;

					childll.setBackgroundColor(Color.WHITE);

					LinearLayout ll_icon = new LinearLayout(getActivity());
					LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ll_icon.setOrientation(LinearLayout.VERTICAL);
					lp3.gravity = Gravity.CENTER_VERTICAL;

					final ImageView iv = new ImageView(getActivity());

					LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ivsize,
							ivsize);
					lp4.gravity = Gravity.CENTER;
					iv.setLayoutParams(lp4);
					loader.downloadImage(icon, true, true, false,
							new ShowMoreIcon.ImageCallback() {

								@Override
								public void onImageLoaded(Bitmap bitmap,
										String imageUrl) {
									// A failed icon download falls back to the creat_bt drawable.
									if (bitmap != null)
										iv.setImageBitmap(bitmap);
									else
										iv.setImageResource(R.drawable.creat_bt);

								}
							});

					TextView tv = new TextView(getActivity());

					LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tv.setGravity(Gravity.CENTER);
					tv.setLayoutParams(lp5);
					tv.setTextSize(12);

					int[][] states = new int[2][];
					states[0] = new int[] { android.R.attr.state_pressed };
					states[1] = new int[] { android.R.attr.state_enabled };
					// The pressed state is listed first because ColorStateList uses the first
					// matching state set; otherwise the enabled colour would always win.
					int[] colors = new int[] { 0xff26ede1, 0xff878787 };
					ColorStateList colorList = new ColorStateList(states,
							colors);
					tv.setTextColor(colorList);
					tv.setText(title);

					ll_icon.addView(iv, lp4);
					ll_icon.addView(tv, lp5);
					childll.addView(ll_icon, lp3);

					childll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Pattern p = Pattern.compile("[0-9]*");

							// The pattern also matches an empty url. Either way the dialer opens
							// with LinphoneActivity.kefu as "phone", not the url itself; any other
							// url opens in WebViewofguanggao.
							if (p.matcher(url).matches()) {
								Bundle b = new Bundle();
								b.putString("phone", LinphoneActivity.kefu);

								LinphoneActivity
										.instance()
										.changeCurrentFragment(
												FragmentsAvailable.DIALER, b);

							} else {
								Intent intent = new Intent(getActivity(),
										WebViewofguanggao.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}

						}
					});

					row.addView(childll, lp2);

				}
				sv.addView(row, lp1);
				sv.invalidateChild(row, null);

			}

		} else {
			// No icons to show, so only the loading image is hidden.
			loading.setVisibility(View.GONE);
		}
	}

}
