/*
 * Searches the apps held by the AppsState singleton by name. onStart copies each active app into
 * allAppItems as a map with "name" and "appentry" keys, then signals searchHandler.
 * afterTextChanged switches between the category grid and the result list. Once the static
 * searchIndex is marked ready and is not empty, it also filters through PinyinUtils, sorts with a
 * locale Collator and rebinds the result list. The grid holds two cells, or three when the root
 * service connects on API level above 15, and loadCounts starts CountLoadThread.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.Character.UnicodeBlock;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zensaro.appmanager.usage.AppInfo;
import net.zensaro.appmanager.tracking.TrackingCodes;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.utils.EventRecorder;
import net.zensaro.appmanager.utils.PinyinUtils;
import net.zensaro.appmanager.view.CustomDialog;
import net.zensaro.root.RootServiceClient;

public class SearchAppsActivity extends Activity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

        private GridView appGrid;
        net.zensaro.appmanager.tab.AppsState appStore;
        private SearchAppAdapter resultAdapter;
        private ListView resultListView;
        private ImageButton clearButton;
        private EditText searchInput;
        /**
         * Final: it is cleared and refilled but never replaced.
         */
        private final List allAppItems = new ArrayList();
        static String userAppLabel;
        static String vendorAppLabel;
        static String systemAppLabel;
        private RelativeLayout emptyLayout;
        private SearchResultAdapter gridAdapter;
        /**
         * Replaced by the matcher's result on every filterApps call.
         */
        List filteredItems = new ArrayList();
        ArrayList gridItems;
        /**
         * Static, so searchIndex and its ready flag are shared by every instance and survive this
         * activity being recreated.
         */
        public static Boolean indexReady = false;
        public static Map searchIndex = new HashMap();
        /**
         * True only when the API level is above 15 and the root client connected; it adds the
         * third grid cell.
         */
        boolean searchEnabled = false;
        final Handler uiHandler = new SearchMessageHandler(this);
        private final Handler searchHandler = new SearchStartHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_search);
        // Calling finish() in onCreate sends the activity straight to onDestroy without onStart or
        // onResume. That keeps buildItems from running while appStore is still unset.
        if (AppsState.getInstance(this).needsLoad) {
            finish();
            return;
        }
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_empty);
        resultListView = (ListView) findViewById(R.id.searchListView);
        appGrid = (GridView) findViewById(R.id.gv_box);
        appStore = AppsState.getInstance(getApplicationContext());
        EventRecorder.getInstance(this).recordEventByName(TrackingCodes.eventCode150000);

        clearButton = (ImageButton) findViewById(R.id.btn_clear_search_text);
        clearButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.search_src_text);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        resultAdapter = new SearchAppAdapter(getApplicationContext(), filteredItems);
        resultListView.setAdapter(resultAdapter);
        // Static fields, so they hold the strings from the most recently created instance.
        userAppLabel = getResources().getString(R.string.tab_user_app);
        vendorAppLabel = getResources().getString(R.string.tab_vendor_app);
        systemAppLabel = getResources().getString(R.string.tab_system_app);
        if (Build.VERSION.SDK_INT > 15) {
            RootServiceClient rootClient = RootServiceClient.getInstance(this);
            if (rootClient.connectWithFallback()) {
                searchEnabled = true;
            }
        }
        resultListView.setOnItemClickListener(new AppItemClickListener(this));
        // Starts with the keyboard hidden, the grid shown and the result pane hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.ff_search).setVisibility(View.GONE);
        findViewById(R.id.gv_box).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing first stops a return to this activity from adding every app a second time.
        allAppItems.clear();
        buildItems();
    }

    public void showOpenGreenDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitleText(getString(R.string.oper_back_activity_dialog_title));
        dialog.setContentText(getString(R.string.oper_back_activity_dialog_message));
        dialog.setState(2);
        dialog.setCancelable(true);

        dialog.setSubmitButton(new BatchManageClickListener(this, dialog), getString(R.string.open_green_work_open));
        dialog.setCancelButton(new CancelClickListener(this, dialog), getString(R.string.open_green_work_continue));
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupGrid();
    }

    /**
     * Fills the grid with placeholder "0" entries, two or three, and rebuilds it on each onResume
     * before posting message 2.
     */
    private void setupGrid() {
        ArrayList arraylist = new ArrayList();
        arraylist.add("0");
        arraylist.add("0");
        if (searchEnabled) {
            arraylist.add("0");
        }
        gridItems = arraylist;
        gridAdapter = new SearchResultAdapter(this, this, gridItems);
        appGrid.setAdapter(gridAdapter);
        appGrid.setOnItemClickListener(new SearchItemClickListener(this));
        uiHandler.sendEmptyMessage(2);
    }

    final void refreshGrid() {
        gridAdapter.notifyDataSetChanged();
    }

    final void loadCounts() {
        (new CountLoadThread(this)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 triggers a rebuild and a new filter on the lower-cased text;
        // resultCode is not checked.
        if (requestCode == 2) {
            resetSearch();
            filterApps(getSearchText().toLowerCase());
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The result list's window token stands for this activity's window.
        imm.hideSoftInputFromWindow(resultListView.getWindowToken(), 0);
    }

    /*
     * 输入框文字的改变
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Trimmed text decides which pane shows, so "  " shows the grid just as empty text does.
        if ("".equals(searchInput.getText().toString().trim())) {
            findViewById(R.id.ff_search).setVisibility(View.GONE);
            findViewById(R.id.gv_box).setVisibility(View.VISIBLE);
            hideKeyboard();
        } else {
            findViewById(R.id.ff_search).setVisibility(View.VISIBLE);
            findViewById(R.id.gv_box).setVisibility(View.GONE);
        }
        // Until the index is ready and non-empty, only the panes change; the clear button and the
        // results stay as they were.
        if (!indexReady || searchIndex.size() < 1) {
            return;
        }
        String searchStr = getSearchText();
        containsCjk(searchStr);
        // Whitespace-only text such as "  " hides the clear button and skips filtering, while
        // results are cleared only for text that is exactly empty.
        if (!"".equals(searchStr.trim()) && searchStr != null) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        if (!"".equals(searchStr.trim()) && searchStr != null) {
            filterApps(searchStr);
            
        }
        if ("".equals(searchStr)) {
            filteredItems.clear();
            resultAdapter.notifyDataSetChanged();
        }
        // The empty layout shows when the text is empty or no app matched, and hides when there is
        // at least one match.
        if (!TextUtils.isEmpty(searchStr)) {
            if (this.filteredItems.size() > 0) {
                this.emptyLayout.setVisibility(View.GONE);
            }else{
                this.emptyLayout.setVisibility(View.VISIBLE);
            }
        }else{
            this.emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the list and tells the current adapter first, then takes the matcher's new list,
     * sorts it and binds a fresh adapter. If anything throws, the cleared list is what stays
     * shown.
     */
    public void filterApps(String search) {
        try {
            filteredItems.clear();
            resultAdapter.notifyDataSetChanged();
            filteredItems = PinyinUtils.matchPinyinFilter(allAppItems, searchIndex, search);
            Collator c = java.text.Collator.getInstance(Locale.getDefault());
            Collections.sort(filteredItems, new NameComparator(this, c));
            resultAdapter = new SearchAppAdapter(getApplicationContext(), filteredItems);
            resultListView.setAdapter(resultAdapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private String getSearchText() {
        return searchInput != null ? searchInput.getText().toString() : null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the Done action: it hides the keyboard and closes the screen if the text is
        // empty. Every other action is passed on.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
            if (TextUtils.isEmpty(getSearchText())) {
                finish();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_clear_search_text:
                // Emptying the text runs afterTextChanged, which brings the grid back and hides
                // the keyboard.
                searchInput.setText("");
        default:
            break;
        }
    }

    /**
     * 根据已加载的应用列表构建搜索用的名称和条目。
     */
    private void buildItems() {
        List apps = new ArrayList();
        // Copies activeApps, so the loop walks this copy and not AppsState's own list.
        apps.addAll(appStore.activeApps);
        Iterator iterator = apps.iterator(); 
        while (iterator.hasNext()) {
            AppInfo app = (AppInfo) iterator.next();
            HashMap item = new HashMap();
            item.put("name", app.label);
            item.put("appentry", app);
            allAppItems.add(item);
        }
        // Message 123 is posted once all items are in place.
        searchHandler.sendEmptyMessage(123);
    }

    /**
     * 重新获取apk列表和清空查询结果。
*/
    private void resetSearch() {
        allAppItems.clear();
        filteredItems.clear();
        resultAdapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.VISIBLE);
        buildItems();
        // Setting the text to itself makes the text watchers run again, and setText moves the
        // cursor to the start, so the next line puts it back at the end.
        searchInput.setText(searchInput.getText());
        searchInput.setSelection(searchInput.getText().length());
    }

    /**
     * Returns true at the first matching character; an empty string gives false.
     */
    private boolean containsCjk(String searchStr) {
        char[] chars = searchStr.toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            found = isCjkChar(chars[i]);
            if (found) {
                break;
            }
        }
        return found;
    }

    /**
     * Punctuation blocks count too, so "…" (U+2026, General Punctuation) or a fullwidth comma is
     * treated like a Han character.
     */
    private boolean isCjkChar(char c) {
        UnicodeBlock block = UnicodeBlock.of(c);
        return block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == UnicodeBlock.GENERAL_PUNCTUATION
                || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

}
