/*
 * Shows a server-defined vote, lets the user pick options, submits the picks and then shows a
 * percentage for each option. onCreate starts GetVoteInfo, which downloads the vote XML off the
 * main thread. saxVoteXml parses it with MyHander into the shared vote object, swaps to the vote
 * layout and calls initVoteActivity, which wires the click handlers and lets initVoteTemplate
 * choose a picture grid (templates 1 and 2) or a text list (3 and 4). Clicks record picks in
 * vote_result_stat and user_choice_count; the vote button checks them and runs PostMyVote, whose
 * response GetVoteResult parses into voteResult and renders through VoteResultAdapter. The inner
 * handlers, adapters and tasks read the activity's vote and selection fields directly, so vote
 * must be parsed before any of them runs.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.meta.Vote;
import viva.reader.meta.VoteOption;
import viva.reader.meta.VoteResult;
import viva.reader.net.YoucanClient;
import viva.reader.system.Constant;
import viva.reader.system.ProductConfiguration;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.widget.view.Utility;
import viva.widget.view.VoteGridView;

import solnorix.reader.R;

/**
 * Activity keeping all vote state in fields shared by its inner tasks, parsers and adapters;
 * network calls and result parsing happen in AsyncTask background methods, while view work happens
 * in the main-thread callbacks.
 */
@SuppressLint("NewApi")
public class VoteActivity extends BaseFragmentActivity {

	/**
	 * Parsed vote, created fresh in saxVoteXml and read by the click handlers, adapters and later
	 * tasks, so none of them may run before parsing.
	 */
	Vote vote;
	private String vid;
	private ImageDownloader mImageDownloader; // 下载图片
	/**
	 * Number of options currently picked; the click handlers raise and lower it, cap it at
	 * vote_max for multi-select and force it to 1 for single-select, and the vote button compares
	 * it with vote_min.
	 */
	private int user_choice_count = 0;
	TextView vote_title_text;// 有图片的时候的标题
	ImageView vote_picture; // 大图片
	Button vote_button; // 大按钮
	TextView vote_content; // 简介
	TextView vote_total_text; // 投票结果
	TextView vote_title_text_nopicture;// 没图片的时候的标题
	View divider; // 投后分隔线
	TextView no_use, no_use1; // 标题下面的一个view 位置固定
	TextView common_title_textview;

	private int width; // 屏幕宽度
	/**
	 * Number of option elements parsed so far; MyHander uses count - 1 to find the option whose
	 * text is being closed.
	 */
	private int count = 0; // 添加option数量
	int single_select; // 单选时当前选中的位置
	/**
	 * Has one entry per option. It is allocated in saxVoteXml and reallocated for list templates,
	 * and PostMyVote sends the ids of the entries set to 1.
	 */
	int[] vote_result_stat; // 投票结果 0 未选中 1 选中
	VoteGridView gridview; // 图片的时候用这个gridview
	ListView result_listview;
	ListView vote_choice_listview;
	/**
	 * Height-to-width ratio of the first option's image, used for grid cell height; 0 means
	 * unknown, and the cells then fall back to a 0.69 ratio.
	 */
	private float imageWH = 0.0f;
	/**
	 * Rounded percentage for each option, in option order, built by GetVoteResult and shown by
	 * VoteResultAdapter.
	 */
	ArrayList<Integer> progress;
	/**
	 * Counts from the submit response; allocated in the GetVoteResult constructor and filled by
	 * GetVoteResultHander.
	 */
	VoteResult voteResult;
	/**
	 * Submit dialog shown in PostMyVote.onPreExecute; it is dismissed by PostMyVote.onPostExecute
	 * when the submit fails, or by GetVoteResult after results are parsed.
	 */
	ProgressDialog pd;
	/**
	 * Night skin flag, read once from the skin_mode preference; it picks night or day drawables in
	 * the click handlers and in the grid and result adapters.
	 */
	Boolean isNight;
	ScrollView scrollview;
	ImageView close_common;
	public static final String KEY_IMAGE_WIDTH = "vode_key_image_width";
	/**
	 * Shows a progress layout, reads the skin flag and the vote id, then starts loading the vote;
	 * the real layout is set later by saxVoteXml, and only if the vote parses.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Progress layout shown while the vote loads; saxVoteXml replaces it with the vote layout
		// on success.
		setContentView(R.layout.progressbar_smooth);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(VoteActivity.this);
         isNight = sharedPrefs.getBoolean("skin_mode", false);
		// Without extras there is no vote to load, so the activity finishes before any downloader
		// or task is created.
		if (getIntent().getExtras() == null) {
			finish();
			Toast.makeText(getApplicationContext(), R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
			return;
		} else if (getIntent().getExtras().getString("vid") != null) {
			vid = getIntent().getExtras().getString("vid");
		}
		Log.d("vid", vid);
		// Downloader for the large vote picture, caching under the cover directory; grid
		// thumbnails use their own downloader on the cache directory.
		mImageDownloader = new ImageDownloader(this, ProductConfiguration.getCoverDirectoryPath());
		width = getResources().getDisplayMetrics().widthPixels;
		Log.d("width", "" + width);
		// From API 11 on the task runs on the thread pool executor; otherwise plain execute() is
		// used.
		if (Build.VERSION.SDK_INT >= 11) { 
			new GetVoteInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new GetVoteInfo().execute();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Binds the vote layout's views and attaches the grid, list and button listeners, then lets
	 * initVoteTemplate decide which of them are visible; it must run after
	 * setContentView(R.layout.vote_template) and after vote is parsed.
	 */
	public void initVoteActivity() {
		common_title_textview = (TextView) findViewById(R.id.common_title_textview);
		common_title_textview.setText(R.string.vote_header);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		close_common = (ImageView) findViewById(R.id.close_common);
		close_common.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vote_picture = (ImageView) findViewById(R.id.vote_picture);

		vote_button = (Button) findViewById(R.id.vote);

		vote_title_text = (TextView) findViewById(R.id.vote_title_text);

		vote_content = (TextView) findViewById(R.id.vote_content);
		vote_content.setVisibility(View.GONE);

		vote_total_text = (TextView) findViewById(R.id.vote_total_text);
		divider = findViewById(R.id.divider);
		gridview = (VoteGridView) findViewById(R.id.gridview);

		// A transparent selector leaves the background set by the click handler as the only
		// selected look.
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView choice_or_not = (ImageView) parent.getChildAt(position)
						.findViewById(R.id.vote_item_choice_or_not);
				RelativeLayout vote_item = (RelativeLayout) parent.getChildAt(position).findViewById(R.id.vote_item);
				// Multi-select: a second tap clears a pick, and a new pick is refused with a toast
				// once user_choice_count reaches vote_max. Example: with vote_max 2 and two picks,
				// a third tap is refused until one pick is cleared.
				if (vote.getType() == 1) {// 多选
					if (choice_or_not.isShown()) {
						choice_or_not.setVisibility(View.INVISIBLE);
						vote_item.setBackgroundResource(0);
						user_choice_count--;
						vote_result_stat[position] = 0;
					} else {
						if (user_choice_count < vote.getVote_max()) {
							user_choice_count++;
							vote_result_stat[position] = 1;
							choice_or_not.setVisibility(View.VISIBLE);
							if (isNight) {
								choice_or_not.setImageResource(R.drawable.vote_gridview_item_choice_night);
								vote_item.setBackgroundResource(R.drawable.vote_gridview_choice_night);
							} else {
								choice_or_not.setImageResource(R.drawable.vote_gridview_item_choice);
								vote_item.setBackgroundResource(R.drawable.vote_gridview_choice);
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.vote_out_of_memory, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else if (vote.getType() == 2) {// 单选
					// Single-select clears the previously selected position first. single_select
					// starts at 0, and the check on vote_result_stat skips the clear when nothing
					// is selected yet. Single-select sets user_choice_count to 1.
					if (vote_result_stat[single_select] == 1) {
						ImageView choice_or_not1 = (ImageView) parent.getChildAt(single_select).findViewById(
								R.id.vote_item_choice_or_not);
						RelativeLayout vote_item1 = (RelativeLayout) parent.getChildAt(single_select).findViewById(
								R.id.vote_item);
						choice_or_not1.setVisibility(View.INVISIBLE);
						vote_item1.setBackgroundResource(0);
						vote_result_stat[single_select] = 0;

					}
					vote_result_stat[position] = 1;
					single_select = position;
					user_choice_count = 1;
					RelativeLayout vote_item1 = (RelativeLayout) parent.getChildAt(position).findViewById(R.id.vote_item);
					ImageView choice_or_not1 = (ImageView) parent.getChildAt(position).findViewById(
							R.id.vote_item_choice_or_not);
					choice_or_not1.setVisibility(View.VISIBLE);
					if (isNight) {
						choice_or_not1.setImageResource(R.drawable.vote_gridview_item_choice_night);
						vote_item1.setBackgroundResource(R.drawable.vote_gridview_choice_night);
					} else {
						choice_or_not1.setImageResource(R.drawable.vote_gridview_item_choice);
						vote_item1.setBackgroundResource(R.drawable.vote_gridview_choice);
					}
				}
			}
		});
		result_listview = (ListView) findViewById(R.id.listview_result);
		result_listview.setDividerHeight(0);
		
	

		no_use1 = (TextView) findViewById(R.id.no_use1);
		no_use = (TextView) findViewById(R.id.no_use);
		vote_title_text_nopicture = (TextView) findViewById(R.id.vote_title_text_nopicture);
		vote_choice_listview = (ListView) findViewById(R.id.listview_vote);
		vote_choice_listview.setSelector(new ColorDrawable(0));
		vote_choice_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The CheckBox state, not the visible icon, decides whether the tapped row is
				// currently picked.
				CheckBox cb = (CheckBox) parent.getChildAt(position).findViewById(R.id.check_list_vote);
				ImageView image = (ImageView) parent.getChildAt(position).findViewById(R.id.list_vote_check);
				// Same rules as the grid handler, but a pick is shown through the row's CheckBox
				// and check icon instead of a background.
				if (vote.getType() == 1) {// 多选
					if (cb.isChecked()) {
						cb.setChecked(false);
						user_choice_count--;
						vote_result_stat[position] = 0;
						if (isNight) {
							image.setImageResource(R.drawable.vote_listview_choice_night_no);
						} else {
							image.setImageResource(R.drawable.vote_listview_choice_day_no);
						}
					} else {
						if (user_choice_count < vote.getVote_max()) {
							vote_result_stat[position] = 1;
							user_choice_count++;
							cb.setChecked(true);
							if (isNight) {
								image.setImageResource(R.drawable.vote_listview_choice_night_yes);
							} else {
								image.setImageResource(R.drawable.vote_listview_choice_day_yes);
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.vote_out_of_memory, Toast.LENGTH_SHORT)
									.show();
						}
					}
				} else if (vote.getType() == 2) {// 单选
					// Tapping the row that is already picked leaves it picked: it is cleared first
					// and then set again, so user_choice_count stays 1.
					ImageView image1;
					if (vote_result_stat[single_select] == 1) {
						vote_result_stat[single_select] = 0;
						image1 = (ImageView) parent.getChildAt(single_select).findViewById(R.id.list_vote_check);
						CheckBox cb1 = (CheckBox) parent.getChildAt(single_select).findViewById(R.id.check_list_vote);
						cb1.setChecked(false);
						if (isNight) {
							image1.setImageResource(R.drawable.vote_listview_choice_night_no);
						} else {
							image1.setImageResource(R.drawable.vote_listview_choice_day_no);
						}
					}
					vote_result_stat[position] = 1;
					single_select = position;
					user_choice_count = 1;
					image1 = (ImageView) parent.getChildAt(position).findViewById(R.id.list_vote_check);
					CheckBox cb1 = (CheckBox) parent.getChildAt(position).findViewById(R.id.check_list_vote);
					cb1.setChecked(true);
					if (isNight) {
						image1.setImageResource(R.drawable.vote_listview_choice_night_yes);
					} else {
						image1.setImageResource(R.drawable.vote_listview_choice_day_yes);
					}
				}
			}
		});
		vote_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes first, so no validation toast appears while offline.
				if (YoucanClient.networkAble(VoteActivity.this)) {
					boolean flag = false;
					// Exact-count rule: when vote_min equals vote_max, the number of picks must
					// match it. Example: min = max = 2 with one pick shows the must-choose toast.
					if (vote.getVote_min() == vote.getVote_max() && vote.getVote_min() != user_choice_count) {
						Toast.makeText(VoteActivity.this, "本题必须选" + vote.getVote_min() + "项", Toast.LENGTH_SHORT).show();
					} else {
						// Otherwise at least vote_min picks are needed, and at least one entry of
						// vote_result_stat must be 1, which also covers a vote_min of 0 with no
						// picks; PostMyVote relies on that non-empty selection when it trims the
						// option list.
						if (user_choice_count >= vote.getVote_min()) {
							for (int i = 0; i < vote.getVote_options().size(); i++) {
								if (vote_result_stat[i] == 1) {
									flag = true;
									break;
								}
							}
							if (flag) {
								if (Build.VERSION.SDK_INT >= 11) {
									new PostMyVote().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									new PostMyVote().execute();
								}
							} else {
								Toast.makeText(getApplicationContext(), R.string.no_vote_choice, Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(VoteActivity.this, "至少要选择" + vote.getVote_min() + "项", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(VoteActivity.this, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
		initVoteTemplate(vote.getVote_template());
	}

	/**
	 * Returns a uniform value from 1 to 4: nextInt(4) yields 0 to 3, the % 4 leaves that
	 * unchanged, and 1 is added.
	 */
	private int selectNumber() {
		Random s = new Random();
		int number = s.nextInt(4) % (4) + 1;
		return number;
	}

	/**
	 * Sizes the header picture to full screen width at a 0.4 height ratio (1080 px wide gives 432
	 * px high), then shows one of four layouts: 1 is a picture grid with the header image, 2 a
	 * picture grid without it, 3 a text list with the header image, 4 a text list without it; any
	 * other value leaves the layout as inflated.
	 */
	public void initVoteTemplate(int type) {
		int viewWidth = getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams lp;
		lp = vote_picture.getLayoutParams();
		lp.width = viewWidth;
		lp.height = (int) (viewWidth * 0.4);
		vote_picture.setLayoutParams(lp);

		switch (type) {
		case 1:
			mImageDownloader.download(vote.getVote_image(), vote_picture);
			vote_title_text.setText(vote.getVote_title());
			VoteGridViewAdapter voteGridViewAdapter = new VoteGridViewAdapter(this);
			gridview.setAdapter(voteGridViewAdapter);
			no_use1.setVisibility(View.VISIBLE);
			vote_content.setVisibility(View.GONE);
			break;
		case 2:
			vote_picture.setVisibility(View.GONE);
			vote_content.setVisibility(View.GONE);
			vote_title_text.setVisibility(View.GONE);
			vote_title_text_nopicture.setVisibility(View.VISIBLE);
			vote_title_text_nopicture.setText(vote.getVote_title());
			VoteGridViewAdapter voteAdatper = new VoteGridViewAdapter(this);
			gridview.setAdapter(voteAdatper);
			no_use1.setVisibility(View.VISIBLE);
			break;
		case 3:
			no_use1.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
			mImageDownloader.download(vote.getVote_image(), vote_picture);
			vote_title_text.setText(vote.getVote_title());
			// The list templates restart vote_result_stat at all zeros, one entry per option,
			// before their adapter reads it; the grid templates keep the array from saxVoteXml.
			vote_result_stat = new int[vote.getVote_options().size()];
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				vote_result_stat[i] = 0;
			}
			vote_choice_listview.setVisibility(View.VISIBLE);
			vote_choice_listview.setAdapter(new VoteChoicNoPicture(this));
			Utility utility = new Utility();
			utility.setListViewHeightBasedOnChildren(vote_choice_listview);
			break;
		case 4:
			no_use1.setVisibility(View.VISIBLE);
			vote_title_text_nopicture.setVisibility(View.VISIBLE);
			vote_title_text_nopicture.setText(vote.getVote_title());
			vote_title_text.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			vote_picture.setVisibility(View.GONE);
			vote_choice_listview.setVisibility(View.VISIBLE);
			vote_result_stat = new int[vote.getVote_options().size()];
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				vote_result_stat[i] = 0;
			}
			vote_choice_listview.setAdapter(new VoteChoicNoPicture(this));
			new Utility().setListViewHeightBasedOnChildren(vote_choice_listview);
			break;

		default:
			break;
		}

	}

	/**
	 * Parses the vote XML on the main thread into a new Vote. Parser errors are only printed, so
	 * whatever was read before an error is used. Only a result type of 1 counts as success: the
	 * selection array and image ratio are prepared and the vote layout is built. Any other type
	 * shows a failure toast and finishes.
	 */
	private void saxVoteXml(InputSource in) {
		vote = new Vote();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser parser;
		try {
			parser = spf.newSAXParser();
			DefaultHandler handler = new MyHander();
			parser.parse(in, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (vote.getVote_type() == 1) {
			vote_result_stat = new int[vote.getVote_options().size()];
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				vote_result_stat[i] = 0;
			}
			if (vote.getVote_template() == 1 || vote.getVote_template() == 2) {
				// 获取图片高宽比
				if (vote.getVote_options().get(0).getIheight() == 0.0f || vote.getVote_options().get(0).getIwidth() == 0.0f) {
					imageWH = 0.0f;
				} else {
					imageWH = vote.getVote_options().get(0).getIheight() / vote.getVote_options().get(0).getIwidth();
				}
			}
			// The layout swap must come before initVoteActivity, because its findViewById calls
			// look in the vote layout.
			setContentView(R.layout.vote_template);
			initVoteActivity();
		} else {
			Toast toast = Toast.makeText(this, R.string.get_vote_fail, Toast.LENGTH_SHORT);
			toast.show();
			finish();
		}
	}

	/**
	 * SAX handler that fills vote. The result and vote attributes set its fields, each option
	 * element adds a VoteOption, and the option's text collects in sb until the element closes.
	 */
	class MyHander extends DefaultHandler {
		StringBuffer sb;
		private String tag;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("result")) {
				if (attributes.getValue("type") != null) {
					vote.setVote_type(Integer.valueOf(attributes.getValue("type")));
				}
				if (attributes.getValue("msg") != null) {
					vote.setVote_msg_return((attributes.getValue("msg")));
				}
			}
			if (localName.equals("vote")) {
				// id, subjectid, maxselect and template are required, because Integer.valueOf
				// throws on a missing or non-numeric value; the other attributes are optional and
				// keep the Vote defaults when absent.
				vote.setVote_id(Integer.valueOf(attributes.getValue("id")));
				vote.setVote_subjectid(Integer.valueOf(attributes.getValue("subjectid")));
				vote.setVote_title(attributes.getValue("title"));
				vote.setVote_max(Integer.valueOf(attributes.getValue("maxselect")));
				vote.setVote_template(Integer.valueOf(attributes.getValue("template")));
				vote.setVote_image(attributes.getValue("image"));

				if (attributes.getValue("iwidth") != null) {
					vote.setIwidth(Float.valueOf(attributes.getValue("iwidth")));
				}
				if (attributes.getValue("iheight") != null) {
					vote.setIheight(Float.valueOf(attributes.getValue("iheight")));
				}
				if (attributes.getValue("optiontype") != null) {
					vote.setType(Integer.valueOf(attributes.getValue("optiontype")));
				}
				if (attributes.getValue("minselect") != null) {
					vote.setVote_min(Integer.valueOf(attributes.getValue("minselect")));
				}
				if (attributes.getValue("description") != null) {
					vote.setVote_description(attributes.getValue("description"));
				}
			}
			if ("option".equals(localName)) {
				Log.d("first_exe", "xxxxx");
				// A new buffer for each option keeps text from earlier options out of this one.
				sb = new StringBuffer();
				VoteOption voteOption = new VoteOption();
				voteOption.setId(attributes.getValue("id"));
				voteOption.setUrl(attributes.getValue("image"));
				if (attributes.getValue("iwidth") != null) {
					voteOption.setIwidth(Float.valueOf(attributes.getValue("iwidth")));
				}
				if (attributes.getValue("iheight") != null) {
					voteOption.setIheight(Float.valueOf(attributes.getValue("iheight")));
				}
				vote.getVote_options().add(voteOption);
				count++;
			}
			tag = localName;// 指定当前调用characters方法的tag
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
			// characters may be called several times for one text node, so pieces are appended
			// rather than assigned.
			if (tag != null) {
				String temp = new String(ch, start, length);
				if (tag.equals("option") && !TextUtils.isEmpty(temp)) {
					sb.append(temp);
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			tag = "";// 指定当前调用characters方法的tag
			if (localName.equals("option")) {
				// The text is trimmed and stored on the last added option; count - 1 is that
				// option's index because count grows by one at every option start.
				vote.getVote_options().get(count - 1).setContent(sb.toString().trim());
			}
			super.endElement(uri, localName, qName);
		}

		@Override
		public void endDocument() throws SAXException {
			// A maxselect of 0 becomes 1, so the click handlers' vote_max limit still allows one
			// pick.
			if (vote.getVote_max() == 0) {
				vote.setVote_max(1);
			}
			super.endDocument();
		}

	}

	/**
	 * Fetches the vote XML for vid in the background and hands it to saxVoteXml on the main
	 * thread, since parsing also builds views; a null response shows a retry toast and closes the
	 * activity.
	 */
	class GetVoteInfo extends AsyncTask<Void, Void, InputSource> {
		@Override
		protected InputSource doInBackground(Void... params) {
			String xml = YoucanClient.getVoteFromServer(String.valueOf(vid));
			if (xml != null) {
				return new InputSource(new StringReader(xml));
			}
			return null;
		}

		@Override
		protected void onPostExecute(InputSource result) {
			if (result != null) {
				saxVoteXml(result);
			} else {
				Toast toast = Toast.makeText(VoteActivity.this, R.string.load_fail_click_retry, Toast.LENGTH_SHORT);
				toast.show();
				VoteActivity.this.finish();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Grid adapter for the picture templates: one cell per option with its text and image, the
	 * image as wide as half the screen minus 60 px and as high as imageWH makes it.
	 */
	class VoteGridViewAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater;
		Context context;
		private int viewWidth ;
		private ImageDownloader downloader;

		public VoteGridViewAdapter(Context context) {
			this.context = context;
			// Example: a 1080 px screen gives 540 - 60 = 480 px.
			viewWidth = context.getResources().getDisplayMetrics().widthPixels / 2 - 60;
			this.downloader = new ImageDownloader(context, ProductConfiguration.getCacheDirectoryPath());
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return vote.getVote_options().size();
		}

		@Override
		public Object getItem(int position) {
			return vote.getVote_options().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			VoteOption vo = (VoteOption) getItem(position);
			if (convertView == null) {
				item = new Item();
				convertView = mLayoutInflater.inflate(R.layout.vote_gridview_item, null);
				item.vote_item_text = (TextView) convertView.findViewById(R.id.vote_item_text);
				item.vote_item_choice_or_not = (ImageView) convertView.findViewById(R.id.vote_item_choice_or_not);
				item.vote_item_picture = (ImageView) convertView.findViewById(R.id.vote_item_choice_picture);
				item.vote_item = (RelativeLayout) convertView.findViewById(R.id.vote_item);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			// Night mode changes only the text background here; day mode sets both the text color
			// and the background.
			if (isNight) {
				item.vote_item_text.setBackgroundColor(getResources().getColor(R.color.vote_item_background_night1));
			} else {
				item.vote_item_text.setTextColor(getResources().getColor(R.color.vote_text_day));
				item.vote_item_text.setBackgroundColor(getResources().getColor(R.color.white));
			}
			item.vote_item_text.setText(vo.getContent());
			// Recycled cells are reset to the unselected background and the default cover before
			// the option's image is downloaded into them.
			item.vote_item.setBackgroundResource(0);
			item.vote_item_picture.setBackgroundResource(R.color.transparent_background);
			item.vote_item_picture.setImageResource(R.drawable.default_cover);
			ViewGroup.LayoutParams lp = item.vote_item_picture.getLayoutParams();
			lp.width = viewWidth;
			// Example: width 480 and imageWH 0.75 give height 360; with imageWH 0 the height is
			// 480 * 0.69 = 331 after truncation.
			if (imageWH != 0.0f) {
				lp.height = (int) (viewWidth * imageWH);
			} else {
				lp.height = (int) (viewWidth * 0.69);
			}
			item.vote_item_picture.setLayoutParams(lp);
			downloader.download(vo.getUrl(), item.vote_item_picture);
			return convertView;
		}

		class Item {
			ImageView vote_item_picture; // 图片
			TextView vote_item_text; // 选项内容
			ImageView vote_item_choice_or_not; // 选中与否
			RelativeLayout vote_item; // 为了改变选中item背景
		}
	}

	// 无图选项列表
	class VoteChoicNoPicture extends BaseAdapter {

		Context context;
		LayoutInflater in;

		public VoteChoicNoPicture(Context context) {
			super();
			this.context = context;
			in = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return vote.getVote_options().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a text row for an option, reusing the view holder; in both skins the check icon
		 * and the CheckBox are set from vote_result_stat, so recycled rows show the current pick.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				item = new Item();
				convertView = in.inflate(R.layout.vote_choice_list_item, null);
				item.list_vote_check = (ImageView) convertView.findViewById(R.id.list_vote_check);
				item.list_vote_text = (TextView) convertView.findViewById(R.id.list_vote_text);
				item.cb = (CheckBox) convertView.findViewById(R.id.check_list_vote);
				item.vote_list_liner = (LinearLayout) convertView.findViewById(R.id.vote_list_liner);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			// The skin flag is read from preferences for every row here, hiding the activity field
			// of the same name.
			Boolean isNight = PreferenceManager.getDefaultSharedPreferences(VoteActivity.this).getBoolean("skin_mode",
					false);
			if (isNight) {
				// Even positions get the striped background color.
				if ((position % 2) == 0) {
					item.vote_list_liner.setBackgroundColor(getResources().getColor(R.color.vote_item_background_night));
				}
				if (vote_result_stat[position] == 0) {
					item.list_vote_check.setImageResource(R.drawable.vote_listview_choice_night_no);
					item.cb.setChecked(false);
				} else {
					item.list_vote_check.setImageResource(R.drawable.vote_listview_choice_night_yes);
					item.cb.setChecked(true);
				}
			} else {
				if ((position % 2) == 0) {
					item.vote_list_liner.setBackgroundColor(getResources().getColor(R.color.vote_bar_background_day));
				}
				if (vote_result_stat[position] == 0) {

					item.list_vote_check.setImageResource(R.drawable.vote_listview_choice_day_no);
					item.cb.setChecked(false);
				} else {
					item.list_vote_check.setImageResource(R.drawable.vote_listview_choice_day_yes);
					item.cb.setChecked(true);
				}
			}
			item.list_vote_text.setText(vote.getVote_options().get(position).getContent());
			return convertView;
		}

		class Item {
			ImageView list_vote_check;
			TextView list_vote_text;
			CheckBox cb;
			LinearLayout vote_list_liner;
		}
	}

	/**
	 * Submits the picks: onPreExecute builds the request URL and shows the dialog, doInBackground
	 * sends it and starts result parsing, and onPostExecute reports failure.
	 */
	class PostMyVote extends AsyncTask<Void, Void, Void> {

		StringBuffer url;
		boolean flag = false;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VoteActivity.this);
			pd.setMessage(getText(R.string.vote_commit));
			pd.show();
			url = new StringBuffer();
			// 拼接url
			url.append(Constant.SERVICE_INTERFACE_NEW).append("xml/submitVoteDetail.vxml?").append("vid=")
					.append(vote.getVote_id()).append("&uid=").append(ProductConfiguration.getUserInfo().user_id)
					.append("&sid=").append(ProductConfiguration.getUserInfo().session_id).append("&installversion=")
					.append(ProductConfiguration.CURRENT_VERSION).append("&platform=").append("android")
					.append("&clientversion=").append(VIVAApplication.sChannel).append("&option=");
			// Each picked option id is followed by a comma, and the final comma is removed.
			// Example: picks with ids 5 and 9 give option=5,9. This needs at least one pick, which
			// the vote button checks before starting the task.
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				if (vote_result_stat[i] == 1) {
					url.append(vote.getVote_options().get(i).getId()).append(",");
				}
			}
			url.deleteCharAt(url.length() - 1);
			Log.d("posturl", url.toString());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// On a response, GetVoteResult takes over parsing and dismisses the dialog; flag tells
			// onPostExecute not to treat the submit as failed.
			String xml = YoucanClient.sendForXMLString(url.toString());
			if (xml != null) {
				InputSource source = new InputSource(new StringReader(xml));
				new GetVoteResult(source).execute();
				flag = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Only the failure path dismisses here; on success GetVoteResult dismisses the dialog
			// after rendering the results.
			if(!flag&&pd!=null){
				pd.dismiss();
				Toast.makeText(VoteActivity.this, R.string.vote_net_fail, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Parses the submit response into voteResult and replaces the voting controls with a list of
	 * percentages.
	 */
	class GetVoteResult extends AsyncTask<Void, Void, Void> {
		InputSource in;

		public GetVoteResult(InputSource in) {
			this.in = in;
			// voteResult is sized to the option count and GetVoteResultHander fills counts by
			// position, so the response must list its options in the same order and no more of
			// them.
			voteResult = new VoteResult(vote.getVote_options().size());
		}

		@Override
		protected Void doInBackground(Void... params) {

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser parser;
			try {
				parser = spf.newSAXParser();
				DefaultHandler handler = new GetVoteResultHander();
				parser.parse(in, handler);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(pd!=null){
				pd.dismiss();
			}
			vote_choice_listview.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			vote_button.setVisibility(View.GONE);
			vote_total_text.setVisibility(View.VISIBLE);
			// The headline uses the vote element's count attribute as parsed; the total is
			// recomputed from the option counts only afterwards.
			vote_total_text.setText("共有" + voteResult.getTotal() + "人投票");
			progress = new ArrayList<Integer>();
			int max = 0;
			int choice_max = 0;
			// Percentages are computed against the sum of the option counts, not the server's
			// total.
			int vote_all_total = 0;
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				vote_all_total += voteResult.option[i];
			}
			voteResult.setTotal(vote_all_total);
			Log.d("xxxxxxxxxx", "总投票数" + vote_all_total);
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				// Each percentage is rounded half up. Example: counts 1, 1 and 1 give a total of 3
				// and 33 each.
				int temp = (int) ((float) voteResult.option[i] / (float) voteResult.getTotal() * 100.0f + 0.5);
				// choice_max is the first option with the highest rounded percentage; the strict
				// comparison keeps the earliest one on ties.
				if (max < temp) {
					max = temp;
					choice_max = i;
				}
				// getVotePercentage raises a nonzero share that rounds to 0 up to 1.
				progress.add(getVotePercentage(temp, voteResult.option[i]));
			}
			int total = 100;

			// The leading option absorbs the rounding so the list sums to 100. Example: 33, 33, 33
			// becomes 34, 33, 33; counts 1 and 299 round to 0 and 100, the first is raised to 1,
			// and the second becomes 99.
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				if (i != choice_max) {
					total = total - progress.get(i);
				}

			}
			progress.set(choice_max, total);
			result_listview.setAdapter(new VoteResultAdapter(VoteActivity.this, progress));

			new Utility().setListViewHeightBasedOnChildren(result_listview);
			
			result_listview.setVisibility(View.VISIBLE);
			// The result list is made inert, so taps on its rows do nothing.
			result_listview.setClickable(false);
			result_listview.setFocusable(false);
			result_listview.setEnabled(false);
			result_listview.setLongClickable(false);
			result_listview.scrollTo(0, 0);
			scrollview.scrollTo(0, 0);
			divider.setVisibility(View.VISIBLE);
			no_use1.setVisibility(View.GONE);
			no_use.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

	}

	/**
	 * Result adapter: one row per option with its text, a percentage label and a progress bar set
	 * to the same value.
	 */
	class VoteResultAdapter extends BaseAdapter {
		Context context;
		LayoutInflater in;
		ArrayList<Integer> progress;

		public VoteResultAdapter(Context context, ArrayList<Integer> progress) {
			this.context = context;
			in = LayoutInflater.from(context);
			this.progress = progress;
		}

		@Override
		public int getCount() {
			return vote.getVote_options().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				item = new Item();
				convertView = in.inflate(R.layout.vote_item_result, null);
				item.vote_choice_name = (TextView) convertView.findViewById(R.id.vote_item_result_text);
				item.vote_result_progress = (TextView) convertView.findViewById(R.id.vote_progress_text);
				item.vote_bar = (ProgressBar) convertView.findViewById(R.id.vote_bar);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			item.vote_choice_name.setText(vote.getVote_options().get(position).getContent());
			item.vote_result_progress.setText(String.valueOf(progress.get(position)) + "%");
			item.vote_bar.setVisibility(View.VISIBLE);
			// The progress drawable is chosen for each row from the activity's isNight flag.
			if (isNight) {
				item.vote_bar.setProgressDrawable(getResources().getDrawable(
						R.layout.vote_progressbar_style_night));
			} else {
				item.vote_bar.setProgressDrawable(getResources().getDrawable(
						R.layout.vote_progressbar_style));
			}
			item.vote_bar.setProgress(Math.round(progress.get(position)));

			return convertView;
		}

		class Item {
			TextView vote_choice_name;
			TextView vote_result_progress;
			ProgressBar vote_bar;
		}
	}

	/**
	 * Result handler: it records the result type, the vote's count attribute as the total and each
	 * option's count in document order; endDocument only logs the parsed values.
	 */
	class GetVoteResultHander extends DefaultHandler {
		int temp = 0;

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			super.characters(ch, start, length);
		}

		@Override
		public void endDocument() throws SAXException {
			Log.d("vote_result", voteResult.getType() + "   " + voteResult.getTotal());
			for (int i = 0; i < vote.getVote_options().size(); i++) {
				Log.d("vote_result", "item count:" + voteResult.option[i]);
			}
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			super.endElement(uri, localName, qName);
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (localName.equals("result")) {
				voteResult.setType(Integer.valueOf(attributes.getValue("type")));
			} else if (localName.equals("vote")) {
				voteResult.setTotal(Integer.valueOf(attributes.getValue("count")));
			} else if (localName.equals("option")) {
				// temp is the next option index; it advances once per option element.
				voteResult.option[temp] = Integer.valueOf(attributes.getValue("count"));
				temp++;
			}
			super.startElement(uri, localName, qName, attributes);
		}

	}

	/**
	 * Keeps a rounded percentage from hiding a real vote: a positive count below 1% shows as 1, a
	 * zero count shows 0, and other values pass through. Example: 1 of 300 votes rounds to 0 and
	 * comes back as 1.
	 */
	private int getVotePercentage(int result, int realCount) {
		if (realCount == 0) {
			if (result < 1) {
				result = 0;
			}
		} else if (realCount > 0) {
			if (result < 1) {
				result = 1;
			}
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(this.getClass().getSimpleName(), "onDestroy");
	}

	@Override
	public String getPageID() {
		return null;
	}

}
