/*
 * Builds a bottom navigation bar of five equally weighted tabs (news, introduce, product, friends,
 * my), each inflated from one layout with an icon, a title, an unread count and a dot. The
 * constructor reads text styling attributes, then addTabs calls createTabView for each tab. Every
 * tab with both icon ids is registered in tabHolderList by registration order and in one shared
 * map keyed by its tab constant. Taps either go up to an OnTabClickListener or select the tab
 * locally, with a 300 ms window that turns a second introduce tap into a double tap and delays a
 * news tap that follows introduce. Selection swaps icons and title colors by matching titles, and
 * the default tab is selected when the view is attached to a window.
 */
package com.quatenor.app.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.LogUtil;
import com.quatenor.app.common.base.CCPLauncherUITabView;
import com.quatenor.app.common.base.CCPTabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Tab constants, used as keys of tabHolderByIndex and as the values passed to
	 * OnTabClickListener; with all five tabs registered in order, each constant also equals that
	 * tab's position in tabHolderList.
	 */
	public static final int TAB_NEWS = 0;
	public static final int TAB_INTRODUCE = 1;
	public static final int TAB_PRODUCT = 2;
	public static final int TAB_FRIENDS = 3;
	public static final int TAB_MY = 4;

	private OnTabSelectListener tabSelectListener;

	/** 默认被选择的tab索引 */
	private int defaultTabIndex = TAB_NEWS;

	/**
	 * Root views of the five inflated tabs; selectTab reads the shared holder map from their tags.
	 */
	private View newsTabView;
	private View introduceTabView;
	private View productTabView;
	private View friendsTabView;
	private View myTabView;

	private ColorStateList tabTextColor;
	private float textSize;
	/**
	 * Each createTabView call overwrites these with the new tab's views, so after construction
	 * they point at the last tab (TAB_MY); getUnreadText and setTabImageVisibility act on those
	 * views.
	 */
	private ImageView unreadDotView;
	private TextView unreadCountView;


	/** 最后点击Tab的时间 */
	private long lastClickTime = 0;
	/** 最后选择的Tab的id */
	private int lastClickedTab;
	/** 当前被选择的索引 */
	private int currentSelectedTab;

	/** 主view监听 */
	private  OnTabClickListener tabClickListener;
	/** Tab点击事件上抛 (当判断双击时，延时300ms上抛事件) */
	private Handler clickHandler;

	/** 已添加的tab */
	private List<TabHolder> tabHolderList;

	/** 当前tab标签 */
	private String currentTag;
	private ColorStateList selectedTextColor;
	/** 待选择的Tab标签 */
	private String pendingTag;
	/** 当前Tab标签的key */
	private static final String CURRENT_TAG_KEY = "com.startsmake.template.currentTag";
	/**
	 * A single map shared by all tab views: createTabView puts each registered holder under its
	 * tab constant and sets this same map as the view's tag, so the tag of any tab view yields the
	 * holders of every tab.
	 */
	private Map<Integer, TabHolder> tabHolderByIndex = new HashMap<Integer, TabHolder>();

	/**
	 * Title view of the last created tab that has one; notifyTabDesc reports its text.
	 */
	private TextView titleView;
	
	public BottomLayout(Context context) {
		this(context, null);
	}

	public BottomLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors delegate here, and the bar is fully built with its five tabs
	 * before it can be attached, which meets the first check in onAttachedToWindow.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BottomLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Delivers the delayed TAB_NEWS click posted when TAB_NEWS is tapped right after
		// TAB_INTRODUCE. A second TAB_INTRODUCE tap within 300 ms, or any tap forwarded before
		// it, removes it first.
		clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.d(LogUtil.getLogTag(CCPLauncherUITabView.class), "onMainTabClick");
                if (tabClickListener != null) {
                	tabClickListener.onTabClick(BottomLayout.TAB_NEWS);
                }
            }
        };
        
        // A text size of 0 means unset, and createTabView then keeps the layout's own size.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MainNavigateTabBar, 0, 0);

        // A missing unselected color in the MainNavigateTabBar styleable falls back to a resource
        // color list, so tabTextColor is never null after the constructor.
        ColorStateList tabTextColor = typedArray
                .getColorStateList(R.styleable.MainNavigateTabBar_navigateTabTextColor);
        ColorStateList selectedTextColor = typedArray
                .getColorStateList(R.styleable.MainNavigateTabBar_navigateTabSelectedColor);
        textSize = typedArray.getDimensionPixelSize(
                R.styleable.MainNavigateTabBar_navigateTabTextSize, 0);

        if (tabTextColor == null) {
            tabTextColor = context.getResources().getColorStateList(R.color.android_ciyao_text_color);
        }
        this.tabTextColor = tabTextColor;

        // Recycled once all three attributes are read; typedArray must not be used after this.
        typedArray.recycle();

        if(null != selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
        }else{
        	this.selectedTextColor = context.getResources().getColorStateList(R.color.android_fen_color);
        }
        
        // Must exist before addTabs, since createTabView reads its size and appends to it.
        tabHolderList = new ArrayList<TabHolder>();
        
        // Every tab uses the icon, selected icon and title constructor, so its background stays
        // the TabItem default of android.R.color.white.
        final TabItem newsTab = new TabItem(
        		R.drawable.android_news_bottom, 
        		R.drawable.android_news_bottom_select, 
				"资讯");
        final TabItem introduceTab  = new TabItem(
        		R.drawable.android_introduce_bottom, 
        		R.drawable.android_introduce_bottom_select,
        		"介绍");
        final TabItem productTab  = new TabItem(
        		R.drawable.android_product_bottom, 
        		R.drawable.android_product_bottom_select,
        		"产品");
        final TabItem friendsTab  = new TabItem(
        		R.drawable.android_friends, 
        		R.drawable.android_friends_select,
        		"好友");
        final TabItem myTab  = new TabItem(
        		R.drawable.android_my, 
        		R.drawable.android_my_select,
        		"我的");
        
        
        // The tabs become children left to right in this order, and each registration takes the
        // next position in tabHolderList.
        addTabs(newsTab, introduceTab, productTab, friendsTab, myTab);
        
        
	}
	
	/**
	 * Used by selectTab: takes the holder map from the tab view's tag, selects the holder for
	 * index and, unlike setCurrentSelectedTab, reports it to tabSelectListener. A view without a
	 * tag map changes nothing.
	 */
	private void selectTabFromView(View view, int index) {
		tabHolderByIndex = (Map<Integer, TabHolder>) view.getTag();
		if (tabHolderByIndex != null ) {
			TabHolder tabHolder = tabHolderByIndex.get(index);
			selectTabHolder(tabHolder);
			if (tabSelectListener != null) {
				tabSelectListener.onTabSelected(tabHolder);
			}
		}
	}

    /**
     * 创建Tab样式
     */
    public View createTabView(final int index, TabItem tabItem, int layoutRes) {
        // A TabItem built with a string resource gets its title resolved here and stored back on
        // the item.
        if (TextUtils.isEmpty(tabItem.title)) {
            tabItem.title = getContext().getString(tabItem.titleResId);
        }
        // Inflated without a parent; the view is attached by addView at the end with weight 1, so
        // all tabs share the width equally.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, null );
        view.setFocusable(true);

        TabHolder tab = new TabHolder();
        // The holder index is the count already registered, e.g. 2 for the third registered tab,
        // independent of the index argument.
        int size = tabHolderList.size();
        tab.index = size ;
        tab.title = tabItem.title;
        tab.item = tabItem;

        tab.iconView = (ImageView) view.findViewById(R.id.tab_icon);
        tab.titleView = (TextView) view.findViewById(R.id.tab_title);
        // Only a non-null title view replaces the shared titleView field.
        if(tab.titleView != null) {
        	titleView = tab.titleView;
        }
        
        tab.unreadCountView = (TextView) view.findViewById(R.id.myunreadtext);
        unreadCountView = tab.unreadCountView;
        
        tab.unreadDotView = (ImageView) view.findViewById(R.id.unread_dot_img);
        unreadDotView = tab.unreadDotView;

        // INVISIBLE hides an empty title but keeps its space in the layout.
        if (TextUtils.isEmpty(tabItem.title)) {
            tab.titleView.setVisibility(View.INVISIBLE);
        } else {
            tab.titleView.setText(tabItem.title);
        }

        // textSize comes from getDimensionPixelSize, so it is applied with COMPLEX_UNIT_PX.
        if(textSize != 0 ) {
            tab.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if(tabTextColor != null ) {
            tab.titleView.setTextColor(tabTextColor);
        }

        // The default white background id is positive, so every tab gets a background unless its
        // item sets an id of 0 or less.
        if (tabItem.backgroundResId > 0) {
            view.setBackgroundResource(tabItem.backgroundResId);
        }
        // An icon id of 0 or less hides the icon.
        if(tabItem.iconResId > 0) {
            tab.iconView.setImageResource(tabItem.iconResId);
        }else{
            tab.iconView.setVisibility(View.INVISIBLE);
        }
        // Only tabs with both icon ids become clickable and selectable; others are still shown but
        // never enter the map or tabHolderList.
        if(tabItem.iconResId > 0 && tabItem.iconSelectedResId > 0 ) {
            tabHolderByIndex.put(index, tab);
            view.setTag(tabHolderByIndex);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: introduce tapped at t=0 and again at t=250 ms; 250 <= 300, so the
                    // second tap only cancels any pending delayed news click and is neither
                    // forwarded nor selected. This check runs whether or not a click listener is
                    // set.
                    if (lastClickedTab == index && index == TAB_INTRODUCE) {
                        if (System.currentTimeMillis() - lastClickTime <= 300) {
                            LogUtil.d(LogUtil.getLogTag(CCPLauncherUITabView.class), "onMainTabDoubleClick");
                            clickHandler.removeMessages(0);
                            lastClickTime = System.currentTimeMillis();
                            lastClickedTab = index;
                            return;
                        }
                    }
                    // With a listener, a tap cancels a pending delayed news click, is forwarded at
                    // once and the tab is not selected here. The exception is TAB_NEWS right after
                    // TAB_INTRODUCE: that posts a 300 ms delayed click and falls through to local
                    // selection.
                    if (tabClickListener != null ) {
                        if (index == TAB_NEWS && lastClickedTab == TAB_INTRODUCE) {
                            clickHandler.sendEmptyMessageDelayed(0, 300);
                        } else {
                            clickHandler.removeMessages(0);
                            lastClickTime = System.currentTimeMillis();
                            lastClickedTab = index;
                            tabClickListener.onTabClick(index);
                            return;
                        }
                    }
                    // Reached without a click listener, or for the delayed news case; the tap time
                    // and tab are recorded, then the holder is looked up in the shared tag map,
                    // selected and reported to tabSelectListener.
                    lastClickTime = System.currentTimeMillis();
                    lastClickedTab = index;
                    tabHolderByIndex = (Map<Integer, TabHolder>) v.getTag();
                    if (tabHolderByIndex != null ) {
                        TabHolder tabHolder = tabHolderByIndex.get(index);
                        selectTabHolder(tabHolder);
                        if (tabSelectListener != null) {
                            tabSelectListener.onTabSelected(tabHolder);
                        }
                    }
                }
            });
            // Added in the same order as size() was read, so holder.index equals this tab's
            // position in the list.
            tabHolderList.add(tab);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

        return view;
    }

    /**  添加全部tab */
    private void addTabs(TabItem newsTabItem,TabItem introduceTabItem,
			TabItem productTabItem,TabItem friendsTabItem,TabItem myTabItem) {
    	
    	// Called from the constructor; each call appends one child, so the on-screen order is
    	// news, introduce, product, friends, my.
    	newsTabView = createTabView(TAB_NEWS,newsTabItem,R.layout.comui_tab_view);
    	introduceTabView = createTabView(TAB_INTRODUCE,introduceTabItem,R.layout.comui_tab_view);
    	productTabView = createTabView(TAB_PRODUCT,productTabItem,R.layout.comui_tab_view);
    	friendsTabView = createTabView(TAB_FRIENDS,friendsTabItem,R.layout.comui_tab_view);
    	myTabView = createTabView(TAB_MY,myTabItem,R.layout.comui_tab_view);
    	
    	setBackgroundResource(R.drawable.tab_item_bg);
    }

    /**
     * 修改选中的Tab的标签样式
     */
    private void setCurrSelectedTabByTag(String tag) {
        // Selecting the title that is already current does nothing, so repeated selection does not
        // reset icons.
        if(TextUtils.equals(currentTag, tag)) {
            return;
        }
        // One pass restores the old tab's normal icon and android_ciyao_text_color and gives the
        // new tab its selected icon and android_fen_color. Tabs are matched by title, so two tabs
        // sharing a title would change together. On the first call currentTag is null and matches
        // no titled tab, so only the new tab changes.
        for (final TabHolder tab : tabHolderList) {
            if (TextUtils.equals(currentTag, tab.title)) {
                tab.iconView.setImageResource(tab.item.iconResId);
                tab.titleView.setTextColor(getResources().getColor(R.color.android_ciyao_text_color));
            } else if (TextUtils.equals(tag, tab.title)) {
                tab.iconView.setImageResource(tab.item.iconSelectedResId);
                tab.titleView.setTextColor(getResources().getColor(R.color.android_fen_color));
            }
        }
        currentTag = tag;
    }

    /**
     * Describes one tab: icons, a title or title resource, and a background; constructors without
     * bgResId keep the white default.
     */
    public static class TabItem {
        public int iconResId ;
        public int iconSelectedResId;
        public String title;
        public int titleResId ;
        public int backgroundResId = android.R.color.white;

        public TabItem(int iconResId, int iconSelectedResId, int titleResId) {
            this.iconResId = iconResId;
            this.iconSelectedResId = iconSelectedResId;
            this.titleResId = titleResId;
        }

        public TabItem(int bgResId, int iconResId, int iconSelectedResId, int titleResId) {
            this.backgroundResId = bgResId;
            this.iconResId = iconResId;
            this.iconSelectedResId = iconSelectedResId;
            this.titleResId = titleResId;
        }
        public TabItem(int bgResId, int iconResId, int iconSelectedResId, String title) {
            this.backgroundResId = bgResId;
            this.iconResId = iconResId;
            this.iconSelectedResId = iconSelectedResId;
            this.title = title;
        }
        public TabItem(int iconResId, int iconSelectedResId, String title) {
            this.iconResId = iconResId;
            this.iconSelectedResId = iconSelectedResId;
            this.title = title;
        }
    }
    
    /** tab描述包含tab标题以及tab的角标值 */
    public final void notifyTabDesc() {
        // Passes this bar, the last tab's title text, the last tab's unread text and
        // defaultTabIndex to TabDescriptionHelper; setUnreadText triggers it after each visible
        // unread update.
        LogUtil.i(LogUtil.getLogTag(CCPTabView.class), "build " + defaultTabIndex + " desc , unread " + getUnreadText());
        com.quatenor.app.common.TabDescriptionHelper.getInstance().updateTabDescription(this, titleView.getText().toString(), getUnreadText().toString(), defaultTabIndex);
    }

    /** 设置当前Tab */
    public final void selectTab(int position) {
        // lastClickedTab changes even for positions matching no case, which feeds the next tap's
        // introduce and news timing checks.
        lastClickedTab = position ;
        switch (position) {
            case TAB_NEWS:
            	selectTabFromView(newsTabView, TAB_NEWS);
                break;

            case TAB_INTRODUCE:
            	selectTabFromView(introduceTabView, TAB_INTRODUCE);
                break;

            case TAB_PRODUCT:
            	selectTabFromView(productTabView, TAB_PRODUCT);
                break;

            case TAB_FRIENDS:
            	selectTabFromView(friendsTabView, TAB_FRIENDS);
                break;
                
            case TAB_MY:
            	selectTabFromView(myTabView, TAB_MY);
                break;

            default:
                break;
        }
    }

    /** 设置未读数量显示，0 和 0 以下不显示，大于 99 显示 ... */
    public final void setUnreadCount(int unread,int index) {
        LogUtil.i(LogUtil.getLogTag(CCPLauncherUITabView.class), "updateMainTabUnread unread count " + unread);
        // Boundaries: 99 shows "99", 100 shows "...", and 0 or -3 passes null, which hides the
        // count. index is a position in tabHolderList.
        if (unread > 0) {
            if (unread > 99) {
            	setUnreadText("...",index);
            } else {
            	setUnreadText(String.valueOf(unread),index);
            }
        } else {
        	setUnreadText(null,index);
        }
    }

    /** tab点击监听事件 */
    public interface OnTabClickListener {

        /**
         * tab被点击
         */
        void onTabClick(int tab);
    }

    /** 选中指定的tab */
    void selectTabHolder(TabHolder holder){
        // 优先设置当前被选择的 图片文字 标签
        setCurrSelectedTabByTag(holder.title);
        // 再记录当前被选择的Tab的位置值
        currentSelectedTab = holder.index;
    }

    /** 设置tab上的未读文字 */
    public final void setUnreadText(final String text,int index) {
    	// index is a position in tabHolderList, not a map key; a position outside the list makes
    	// List.get throw.
    	final TabHolder tab = tabHolderList.get(index) ;
        // Hiding happens at once and skips notifyTabDesc; the old text stays in the view.
        if (TextUtils.isEmpty(text)) {
            tab.unreadCountView.setVisibility(View.INVISIBLE);
        } else {
        	tab.unreadCountView.setVisibility(View.VISIBLE);

        	// The text is set and the description rebuilt later on the view's message queue, so
        	// the view becomes visible before its text changes.
        	tab.unreadCountView.post(new Runnable() {

                @Override
                public void run() {
                	tab.unreadCountView.setText(text);
                    notifyTabDesc();
                }
            });
        }
    }

    public int getCurrentSelectedTab() {
        return currentSelectedTab;
    }

    // tab未读数量
    public final CharSequence getUnreadText() {
       // Reads the shared unreadCountView, which belongs to the last created tab.
       return unreadCountView.getText().toString();
    }

    /**
     * 当前view被添加至ViewTree上时，选中待选或默认的tab
     */
    @Override
    protected void onAttachedToWindow() {
        // Both checks run on every attach: the five constructor tabs satisfy the first, and the
        // second throws unless the view's context is itself a FragmentActivity.
        super.onAttachedToWindow();
        // 判断是否设置了数据
        if(tabHolderList.size() == 0) {
            throw new RuntimeException("mViewHolderList.size Cannot be 0, Please call addTab()");
        }
        if(!(getContext() instanceof FragmentActivity)){
            throw new RuntimeException("parent activity must is extends FragmentActivity");
        }

        TabHolder tabHolder;
        if(!TextUtils.isEmpty(pendingTag)) {
            tabHolder = null;
            for (TabHolder tab : tabHolderList ) {
                if(TextUtils.equals(pendingTag, tab.title)){
                    tabHolder = tab;
                    pendingTag = null;
                    break;
                }
            }
        }else{
            // defaultTabIndex is used as a list position; it starts at TAB_NEWS and only
            // setDefaultSelectedTab changes it, always within range.
            tabHolder = tabHolderList.get(defaultTabIndex);
        }

        // 选择tab
        selectTabHolder(tabHolder);
    }

    /** 设置主tab被选中监听 */
    public void setTabSelectListener(OnTabSelectListener selectListener) {
        this.tabSelectListener = selectListener;
    }

    /** 设置主view监听 */
    public void setOnUITabViewClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /** 设置默认被选择的tab */
    public void setDefaultSelectedTab(int position) {
        // Out-of-range positions are ignored; a valid one becomes the default used on attach and
        // in notifyTabDesc and is selected at once, without notifying tabSelectListener.
        if(position < 0 || position >= tabHolderList.size()){
            return ;
        }
        defaultTabIndex = position ;
        TabHolder tabHolder = tabHolderList.get(position);
        selectTabHolder(tabHolder);
    }

    /** 设置当前选择的Tab */
    public void setCurrentSelectedTab(int position) {
        // Selects by list position without changing defaultTabIndex or lastClickedTab and without
        // notifying tabSelectListener.
        if (position >= 0 && position < tabHolderList.size()) {
            final TabHolder tabHolder = tabHolderList.get(position);
            selectTabHolder(tabHolder);
        }
    }

    /** 设置tab的角标显示或隐藏 */
    public final void setTabImageVisibility(boolean visible) {
        // Only the last created tab's dot view is toggled.
        unreadDotView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onClick(View v) {
    }

    /** 当前tab被选中监听 */
    public interface OnTabSelectListener {
        /**
         * Called from local tap selection and from selectTab, not from the setters or on attach.
         */
        void onTabSelected(TabHolder clickedTab);
    }


    /** Tab的视图持有者 */
    private static class TabHolder {
        /**
         * Position in tabHolderList at registration; selection copies it to currentSelectedTab.
         */
        public int index ;
        public TextView titleView;
        /**
         * The key that setCurrSelectedTabByTag matches on.
         */
        public String title;
        public TextView unreadCountView;
        public ImageView iconView;
        public ImageView unreadDotView;
        public TabItem item;
    }
}
