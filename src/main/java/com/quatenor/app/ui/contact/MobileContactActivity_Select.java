/*
 * Lets the user pick contacts from the local address book, shown as a grouped list with a pinned
 * header, and returns them under "Select_Conv_User" to start a group chat or invite members.
 * Checked state lives in checkedPositions, which holds one list of child indexes per group. Three
 * paths change it: tapping a list row, tapping an avatar in the horizontal strip of picked
 * contacts, and a contact returned by the search screen opened with request code 9. Each change
 * updates checkedPositions, passes it to the list adapter, keeps the avatar strip in step and
 * calls updateSelectedCount. Friendnames already in the group named by the "group_id" extra cannot
 * be picked.
 */
package com.quatenor.app.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.quatenor.app.R;
import com.quatenor.app.adapter.RecyclerAdapter;
import com.quatenor.app.adapter.ViewHolder;
import com.quatenor.app.callback.OnItemClickListener;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.common.utils.ToastUtil;
import com.quatenor.app.common.utils.StringUtil;
import com.quatenor.app.common.view.TopBarView;
import com.quatenor.app.core.ECArrayLists;
import com.quatenor.app.db.ContactSqlManager;
import com.quatenor.app.db.GroupMemberSqlManager;
import com.quatenor.app.ui.ECSuperActivity;
import com.quatenor.app.ui.settings.EditConfigureActivity;
import com.quatenor.app.helper.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群聊或 邀请群成员 的页面 ，
 *
 */
public class MobileContactActivity_Select extends ECSuperActivity implements View.OnClickListener{

  
	/**
	 * 日志标签对象
	 */
	private static final String TAG = "MobileContactActivity_Test";
	/**
	 * 标题
	 */
	private TopBarView topBar;
	/**
	 * 列表监听对象
	 */
	private ExpandableListView.OnChildClickListener childClickListener;
	/**
	 * 联系人列表控件
	 */
    private PinnedHeaderExpandableListView contactListView;
    public ContactExpandableAdapter contactAdapter;
    /**
     * Contacts per group, filled by initData; outer index matches groupTitles and
     * checkedPositions.
     */
    private ArrayList<ArrayList<ECContacts>> contactGroups;
    private ArrayList<String> groupTitles = new ECArrayLists<String>();
    ArrayList<String> existingMembers;//已经存在本群成员电话号码，不可重复邀请添加
    /**
    * 选中的联系人
    */
    private ArrayList<ECContacts> selectedContacts;
   
    /**
    * 当前选当前组索引下标
    */
    private int groupIndex;
   /**
    * 当前选当前列表条目索引下标
    */
    private int childIndex;
   
    /**选中是否联系人 id集合**/
    private ArrayList<ArrayList<Integer>> checkedPositions;
    /**选中联系人对象集合**/
    private RecyclerView selectedRecyclerView;
    private RecyclerAdapter<ECContacts> selectedAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        topBar = getTopBarView();
        // The confirm button starts with a count of 0 and disabled. updateSelectedCount later
        // rewrites the same format string with the real count.
        String notifyText=getString(R.string.radar_ok_count, getString(R.string.dialog_ok_button),0);
        topBar.setTopBarToStatus(1, R.drawable.topbar_back_bt, R.drawable.head_right_save_selector, null,notifyText, getString(R.string.select_contacts), null,this);
        topBar.setRightBtnEnable(false);
        
        // initView must run before initData, because initData sets the adapter on the list and
        // strip views that initView looks up.
        initView();
        initData();
    }
    
    /**
     * 初始化控件
     */
    private void initView()
    {
    	selectedRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    	LinearLayoutManager layoutManager = new LinearLayoutManager(MobileContactActivity_Select.this);
    	layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    	selectedRecyclerView.setLayoutManager(layoutManager);
    	
    	 // The click listener reads contactGroups, existingMembers and checkedPositions, which
    	 // initData fills after this method returns.
    	 contactListView = (PinnedHeaderExpandableListView) findViewById(R.id.explistview);
         childClickListener = new ExpandableListView.OnChildClickListener() {
             public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                     int childPosition, long id) {
                 //item列表点击响应
            	 ECContacts user = contactGroups.get(groupPosition).get(childPosition);
                 // Returning false leaves the click unhandled when the row has no contact or no
                 // friendname.
                 if (user == null||TextUtils.isEmpty(user.getFriendname())) {
                	 ToastUtil.show(R.string.contact_none);
                	return false;
                }
                 
				//好友不可重复邀请添加
				if(existingMembers.contains(user.getFriendname())) {
					// Existing members are consumed silently, so the tap does nothing.
					return true;
				}
                 
                 
                if (checkedPositions.get(groupPosition).contains(childPosition)) {
                	// Boxing with Integer.valueOf removes the value, not the index. For checked
                	// list [3], remove(3) would look for index 3 and throw, while remove(Integer
                	// 3) leaves an empty list.
                	checkedPositions.get(groupPosition).remove(Integer.valueOf(childPosition));//使用remove(object o) 而不是remove(int index )
                	selectedAdapter.removeData(user);
                	if (selectedAdapter != null&& selectedRecyclerView!=null) {
     		    	   if(selectedAdapter.getItemCount()==0) {
     		    		  selectedRecyclerView.setVisibility(View.GONE);
     		    	   }
     		       }
                 }else {
                	 checkedPositions.get(groupPosition).add(childPosition);
                	 if (selectedAdapter != null&& selectedRecyclerView!=null) {
         		    	   if(selectedRecyclerView.getVisibility()==View.GONE) {
         		    		  selectedRecyclerView.setVisibility(View.VISIBLE);
         		    	   }
         		       }
                	// Toggling adds to or removes from both checkedPositions and the strip, so the
                	// two hold the same contacts.
                	selectedAdapter.addData(user);
                 }
               //使用该方法更新定位
                contactAdapter.setCheckedPositions(checkedPositions);
               
                
                updateSelectedCount();
                return true;
             }
         };
         contactListView.setOnChildClickListener(childClickListener);
         
         findViewById(R.id.contact_layout_search).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MobileContactActivity_Select.this, EditConfigureActivity.class);
					intent.putExtra("edit_title", "搜索联系人");
					intent.putExtra("edit_hint", "请输入搜索内容");
					intent.putExtra("search_status", 2);
					intent.putExtra("hasKefu", false);
					// Request code 9 is the one onActivityResult checks for the contact returned
					// from search.
					startActivityForResult(intent, 9);
				}
			});

    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
    	//加载本地通讯录分组和数据
        if (!groupTitles.isEmpty()) {
            // groupTitles is passed to the loader together with the user name, so it is cleared
            // first and titles from an earlier load do not stay in it.
            groupTitles.clear();
        }
        contactGroups = ContactSqlManager.loadContactGroups(AccountHelper.getCurrentUserName(), groupTitles,false);
        
        //加载已经存在群聊的成员，不可重复添加
        existingMembers = GroupMemberSqlManager.getCurrentMemberNames(getIntent().getStringExtra("group_id"));
		if (existingMembers == null) {
			// An empty list stands in for null so that every later contains() check works.
			existingMembers=new ArrayList<String>();
		}
		checkedPositions = new ArrayList<ArrayList<Integer>>();
		// Adds one empty checked list per loaded group, so checkedPositions.get(group) is valid
		// for every group index.
		for (int i = 0; i < contactGroups.size(); i++) {
			checkedPositions.add(new ArrayList<Integer>());
		}
        //适配数据
        if (contactAdapter == null) {
            // The header view and adapter are created only on the first call. Later calls only
            // hand the adapter fresh data.
            contactListView.setHeaderView(LayoutInflater.from(this).inflate(R.layout.group_head, contactListView, false));
            contactAdapter = new ContactExpandableAdapter(this, contactListView, 2 ,existingMembers);
            contactAdapter.setData(groupTitles, contactGroups);
            contactListView.setAdapter(contactAdapter);
          
            
       } else {
           contactAdapter.setData(groupTitles, contactGroups);
       }
        
        
        if (selectedRecyclerView!=null&&selectedAdapter==null) {
        	// The strip adapter starts with an empty list and is built once. Each item shows only
        	// the contact's head image.
        	selectedAdapter = new RecyclerAdapter<ECContacts>(MobileContactActivity_Select.this, R.layout.add_group_menmber_item, new ArrayList<ECContacts>()) {

    			@Override
    			public void bindItem(ViewHolder holder, ECContacts item) {
    				holder.setImage(R.id.group_card_item_avatar_iv, item.getHeadimg());
    			}
    		};

    		selectedAdapter.setOnItemClickListener(new OnItemClickListener() {

    			@Override
    			public void onItemLongClick(int position) {
    			}

    			@Override
    			public void onItemClick(int position) {
    				ECContacts contact = selectedAdapter.getItem(position);
					// A strip item maps back to its list position through its friendname, so that
					// the same entry can be cleared from checkedPositions.
					locateContact(contact.getFriendname());
                	if (checkedPositions.get(groupIndex).contains(childIndex)) {
                		checkedPositions.get(groupIndex).remove(Integer.valueOf(childIndex));//使用remove(object o) 而不是remove(int index )
                    }
                   //使用该方法更新定位
                    contactAdapter.setCheckedPositions(checkedPositions);
                                     
                    updateSelectedCount();
                    // Drops the tapped strip item by position and hides the strip once it is
                    // empty, the same as unchecking the row.
                    selectedAdapter.removeAt(position);
                    
                    if (selectedAdapter.getItemCount()==0) {
        		    	   		     		    		  
        		    		  selectedRecyclerView.setVisibility(View.GONE);
    		       }
    			}
    		});

    		selectedRecyclerView.setAdapter(selectedAdapter);
        }
    }
    
  
    /**
	 * 根据出入电话号码定位通讯录列表中唯一号码
	 * @param phone 定位的手机号码
	 */
    public void locateContact(String phone){
    	// Linear search over all groups; the first friendname equal to phone wins. Contacts with a
    	// null friendname would make equals throw here.
    	for (int i = 0; i < contactGroups.size(); i++) {
    		 List<ECContacts> group = contactGroups.get(i);
    		 for (int j = 0; j < group.size(); j++) {
    			ECContacts contact = group.get(j);

                if(contact.getFriendname().equals(phone)){
                	groupIndex = i;
                	childIndex = j;
                	return;
                }
            }
		}
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_main_select;
    }
    
    /**
     * Sums the checked entries of every group. For example, groups holding [0, 2] and [5] give 3,
     * which enables the confirm button and puts 3 into its text.
     */
    public void updateSelectedCount() {
		int count = 0;
		for (int i = 0; i < checkedPositions.size(); i++) {
			count = count + checkedPositions.get(i).size();
		}
		topBar.setRightBtnEnable(count>0);
		String notifyText=getString(R.string.radar_ok_count, getString(R.string.dialog_ok_button),count);
		topBar.setRightButtonText(notifyText);
	}
    
    /**
     * 获取选择的联系人列表
     */
    public ArrayList<ECContacts> getSelectedContacts(){
    	// Rebuilt on each call from checkedPositions, so the order is by group, and within a group
    	// by the order of checking. A null child from the adapter is skipped.
    	selectedContacts = new ArrayList<ECContacts>();
    	for (int i = 0; i < checkedPositions.size(); i++)
        {
            for (int j = 0; j < checkedPositions.get(i).size(); j++)
            {
            	int checkedId = checkedPositions.get(i).get(j);
            	ECContacts contacts = (ECContacts) contactAdapter.getChild(i,checkedId);
            	if(contacts != null){
            		selectedContacts.add(contacts);
            	}
            }
        }
    	return selectedContacts;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == Activity.RESULT_OK && requestCode == 9 ) {
			// Only a RESULT_OK reply to request code 9 is handled. The picked contact arrives as
			// the "Select_User" parcelable.
			ECContacts contactsUser = data.getParcelableExtra("Select_User");
			 if (contactsUser != null) {
				 String phone = contactsUser.getFriendname();
				  //好友不可重复邀请添加
					if(existingMembers.contains(phone)) {
						String displayName=phone;
						// Display name choice: a comment that is empty or "0" falls back to the
						// nickname, or to StringUtils.toDisplayId of the friendname when the
						// nickname is empty. For example, comment "0" with nickname "Ann" shows
						// "Ann".
						if(!StringUtils.isNotEmpty(contactsUser.getComment())||"0".equals(contactsUser.getComment())) {
			        	   if(TextUtils.isEmpty(contactsUser.getNickname())) {
			        		   displayName= StringUtils.toDisplayId(contactsUser.getFriendname());
			        	   }else {
			        		   displayName=contactsUser.getNickname();
			        	   }
			           }else {
			        	   displayName=contactsUser.getComment();
			           }
						 ToastUtil.show(getString(R.string.group_member_exit, displayName));
						return ;
					}
				 
				 // After locating the searched contact in the list, the same toggle as a row tap
				 // is applied, so choosing an already checked contact from search unchecks it.
				 locateContact(contactsUser.getFriendname());
				 ECContacts user = (ECContacts) contactAdapter.getChild(groupIndex, childIndex);
                if (checkedPositions.get(groupIndex).contains(childIndex)) {
                	checkedPositions.get(groupIndex).remove(Integer.valueOf(childIndex));//使用remove(object o) 而不是remove(int index )
                	selectedAdapter.removeData(user);
                	if (selectedAdapter != null&& selectedRecyclerView!=null) {
     		    	   if(selectedAdapter.getItemCount()==0) {
     		    		  selectedRecyclerView.setVisibility(View.GONE);
     		    	   }
     		       }
                 }else {
                	 checkedPositions.get(groupIndex).add(childIndex);
                	 if (selectedAdapter != null&& selectedRecyclerView!=null) {
         		    	   if(selectedRecyclerView.getVisibility()==View.GONE) {
         		    		  selectedRecyclerView.setVisibility(View.VISIBLE);
         		    	   }
         		       }
                	 selectedAdapter.addData(user);
                 }
              //使用该方法更新定位
                contactAdapter.setCheckedPositions(checkedPositions);
                
                updateSelectedCount();
			 }
			
		}
    }
    
    
    

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Back hides the keyboard and finishes without setting a result.
			hideSoftKeyboard();
			finish();
			break;
		case R.id.text_right:
			Intent data = new Intent();
			// Confirm returns the contacts collected by getSelectedContacts as a parcelable list
			// with RESULT_OK.
			data.putParcelableArrayListExtra("Select_Conv_User", getSelectedContacts());
			setResult(Activity.RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}

    @Override
	protected void onResume() {
		super.onResume();
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed without further handling while StringUtil.isFastClick reports a
        // fast click.
        if (StringUtil.isFastClick()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
	
    
  
}
