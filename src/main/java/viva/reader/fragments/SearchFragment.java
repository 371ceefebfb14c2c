/*
 * Provides a search page that takes a keyword, keeps a most-recent-first history of up to 12
 * keywords, and shows hot tags plus history in two grids whose taps fill the input. onCreate loads
 * the saved history, onCreateView shows cached tags at once and starts GetTagTask to swap in
 * server tags, and onPause writes the history back. The magazine and article buttons run search
 * with type "1" or "2", which overlays a new SearchResultPanel on mContentLayout; onBackPressed
 * slides that panel out. currentPageID tracks whether the search, magazine-result or
 * article-result page is showing, for click reports and the host activity's page id.
 */
package viva.reader.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.reader.activity.HomeFragmentActivity;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.meta.SearchTagItem;
import viva.reader.net.YoucanClient;
import viva.reader.search.SearchHistoryHelper;
import viva.reader.search.SearchResultPanel;
import viva.reader.search.SearchTagAdapter;
import viva.reader.search.SearchTagHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;

import solnorix.reader.R;

public class SearchFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        TextWatcher, View.OnKeyListener,
        HomeFragmentActivity.OnBackPressedListener {
    private static final String TAG = SearchFragment.class.getSimpleName();

    private EditText mEditText;
    private Button mButtonSearchMag;
    private Button mButtonSearchArticle;

    private GridView hotkeyGridView;
    private GridView historyGridView;

    /**
     * Hot tags shown in hotkeyGridView; they start from the cache and are replaced by GetTagTask.
     */
    private List<SearchTagItem> mSearchTags;
    /**
     * History list shared by reference with every history adapter built here, so edits appear once
     * the grid is rebound. It is persisted in onPause.
     */
    private List<String> mSearchHistory;

    private SearchTagHelper mSearchTagHelper;
    private SearchHistoryHelper mSearchHistoryHelper;
    private SearchTagAdapter mSearchTagAdapter;

    /**
     * Panel currently overlaid on mContentLayout, or null before any search and after
     * onDestroyView.
     */
    private SearchResultPanel mSearchResultPanel;

    private FrameLayout mContentLayout;

    /**
     * Page the user is on: 0105 for search, 0106 after a magazine search, 0107 after an article
     * search. It is used as the source page in button reports.
     */
    private String currentPageID = "0105";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchTagHelper = new SearchTagHelper(getActivity());
        mSearchHistoryHelper = new SearchHistoryHelper(getActivity());

        // Read once per fragment instance, so history survives view recreation through this field.
        mSearchHistory = mSearchHistoryHelper.getKeywords();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        root.setOnKeyListener(this);
        mContentLayout = (FrameLayout) root.findViewById(R.id.content);
        mButtonSearchMag = (Button)root.findViewById(R.id.search_button_magazine);
        mButtonSearchArticle = (Button)root.findViewById(R.id.search_button_article);
        mButtonSearchMag.setOnClickListener(this);
        mButtonSearchArticle.setOnClickListener(this);
        root.findViewById(R.id.search_clear_history).setOnClickListener(this);
        mEditText = (EditText) root.findViewById(R.id.search_edit);
        mEditText.addTextChangedListener(this);
        mEditText.setOnClickListener(this);

        hotkeyGridView = (GridView) root.findViewById(R.id.keyword);
        historyGridView = (GridView) root.findViewById(R.id.keyword_history);
        hotkeyGridView.setOnItemClickListener(this);
        historyGridView.setOnItemClickListener(this);

        // Cached tags appear at once; GetTagTask replaces them only if the server returns a
        // non-empty list.
        mSearchTags = mSearchTagHelper.getTagsFromCache();
        mSearchTagAdapter = new SearchTagAdapter(getActivity(), R.layout.hotkkey_grid_item, mSearchTags);
        hotkeyGridView.setAdapter(mSearchTagAdapter);

        new GetTagTask().execute();

        historyGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.historykey_grid_item, mSearchHistory));

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The old panel belonged to the destroyed view, so a rebuilt view starts with no panel.
        mSearchResultPanel = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // History is written back whenever the fragment pauses; this is the only place it is
        // stored.
        mSearchHistoryHelper.setKeywords(mSearchHistory);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both grids' item views are used as TextViews. The tapped keyword goes into the input
        // with the cursor at its end, which also enables the search buttons through onTextChanged.
        CharSequence key = ((TextView) view).getText();
        mEditText.setText(key);
        if(key !=null && !TextUtils.isEmpty(key)) {
            mEditText.setSelection(key.length());
        }


        // Reports the tap with its keyword; a tap fills the input but does not start a search.
        JsonBean jsonBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01050001",null,"0105",
                null);
        JsonBeanExtra jsonBeanExtra = new JsonBeanExtra();
        jsonBeanExtra.setKeyword((String)key);
        jsonBean.setJsonBeanExtra(jsonBeanExtra);
        JsonUtil.JsonToString(jsonBean, getActivity());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_button_magazine:
                // Searches first, then reports with currentPageID still holding the page the user
                // came from, then switches to the result page id.
                search("1");
                JsonBean jsonBean_magazine = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01050005",null,currentPageID,"0106");
                JsonBeanExtra jsonBeanExtra_magazine = new JsonBeanExtra();
                jsonBeanExtra_magazine.setKeyword(mEditText.getText().toString());
                jsonBean_magazine.setJsonBeanExtra(jsonBeanExtra_magazine);
                JsonUtil.JsonToString(jsonBean_magazine,getActivity());
                currentPageID = "0106";
                ((HomeFragmentActivity)getActivity()).setPageID("0106");
                break;
            case R.id.search_button_article:
                search("2");
                JsonBean jsonBean_article = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01050006",null,currentPageID,"0107");
                JsonBeanExtra jsonBeanExtra_article = new JsonBeanExtra();
                jsonBeanExtra_article.setKeyword(mEditText.getText().toString());
                jsonBean_article.setJsonBeanExtra(jsonBeanExtra_article);
                JsonUtil.JsonToString(jsonBean_article,getActivity());
                currentPageID = "0107";
                ((HomeFragmentActivity)getActivity()).setPageID("0107");
                break;
            case R.id.search_clear_history:
                // Clearing the shared list and rebinding empties the grid; storage is updated on
                // the next onPause.
                mSearchHistory.clear();
                historyGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.historykey_grid_item, mSearchHistory));
                break;
        }
    }

    private void search(String searchType) {
        mEditText.clearFocus();
        // With no network only a toast shows, and the history and current panel are left
        // untouched.
        if (!YoucanClient.networkAble(getActivity())) {
            Toast.makeText(getActivity(), R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
        }else {
            String keyword = mEditText.getText().toString().trim();
            // History is most-recent-first with at most 12 entries. A new keyword drops the last
            // entry when the list is full and goes to index 0; an existing one moves to index 0.
            // For example, [a,b,c] searched with b gives [b,a,c].
            if(!mSearchHistory.contains(keyword)) {
                if(mSearchHistory.size() >= 12) {
                    //remove the last tag then add the new to the 0;
                    mSearchHistory.remove(mSearchHistory.size() - 1);
                }
                mSearchHistory.add(0, keyword);
                historyGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.historykey_grid_item, mSearchHistory));
            }else {
                int keywordIndex = mSearchHistory.indexOf(keyword);
                mSearchHistory.remove(keywordIndex);
                mSearchHistory.add(0,keyword);
                historyGridView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.historykey_grid_item, mSearchHistory));
            }
            // Each search replaces the previous panel with a fresh one rather than reusing it.
            if(mSearchResultPanel != null) {
                mContentLayout.removeView(mSearchResultPanel.getLayout());
            }

            mSearchResultPanel = new SearchResultPanel(getActivity());
            mContentLayout.addView(mSearchResultPanel.getLayout());

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // Any exception from the panel's search becomes a toast, so the page stays up.
            try {
            	mSearchResultPanel.search(keyword, searchType);
            }catch (Exception e) {
            	Toast.makeText(getActivity(), "搜索失败，请稍后重试~", Toast.LENGTH_SHORT).show();
            }            
            }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The buttons follow the input: they are enabled only while the trimmed text is non-empty.
        String word = s.toString().trim();
        if(word.length() >0) {
            mButtonSearchMag.setEnabled(true);
            mButtonSearchArticle.setEnabled(true);
        }else {
            mButtonSearchMag.setEnabled(false);
            mButtonSearchArticle.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returns false, so no key is consumed here.
        return false;
    }

	@Override
	public boolean onBackPressed() {
		boolean consume = false;
		// A result container inside mContentLayout marks a showing panel, which only search adds
		// after setting mSearchResultPanel. The view is removed when the slide-down animation
		// ends, and the back press is consumed.
		if(mContentLayout.findViewById(R.id.search_result_container) != null) {
			final View panelLayout = mSearchResultPanel.getLayout();
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.down);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mContentLayout.removeView(panelLayout);
					
				}
			});
			mSearchResultPanel.getLayout().startAnimation(anim);
			consume = true;
			// Returns to the search page id for later reports.
			currentPageID = "0105";
			((HomeFragmentActivity)getActivity()).setPageID("0105");
		}
		// False when no panel is showing, leaving the back press to the host activity.
		return consume;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public String getPageID() {
		return "0105";
	}

	@Override
	public JsonBeanExtra getPageEnterExtra() {
		return null;
	}

	@Override
	public JsonBeanExtra getPageLeaveExtra() {
		return null;
	}


	private class GetTagTask extends AsyncTask<Void, Void, List<SearchTagItem>> {

        @Override
        protected List<SearchTagItem> doInBackground(Void... params) {
            // Runs off the UI thread; a null or empty list leaves the cached tags in place.
            List<SearchTagItem> tagList = mSearchTagHelper.getTagsFromServer();
            return tagList;
        }

        @Override
        protected void onPostExecute(List<SearchTagItem> tagList) {
            // Skips the update once the fragment is detached, since getActivity is then null and
            // the adapter needs a Context.
            if(getActivity() != null && tagList != null && !tagList.isEmpty()) {
                mSearchTags = tagList;
                mSearchTagAdapter = new SearchTagAdapter(getActivity(), R.layout.hotkkey_grid_item, mSearchTags);
                hotkeyGridView.setAdapter(mSearchTagAdapter);
            }
        }
    }
}
