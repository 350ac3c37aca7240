/*
 * Caches one history row's child views: the type and count texts, a single icon, four grid icons
 * and the three layouts HistoryAdapter switches between by icon count.
 */
package net.zensaro.appmanager;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class HistoryViewHolder {
    
    final HistoryAdapter adapter;
    
    HistoryViewHolder(HistoryAdapter adapter) {
	    this.adapter = adapter;
    }
    
    TextView typeText;
    TextView countText;
	ImageView iconSingle;
	ImageView icon1;
	ImageView icon2;
	ImageView icon3;
	ImageView icon4;
	
	RelativeLayout emptyLayout;
	RelativeLayout singleLayout;
	LinearLayout multiLayout;
	}
