/*
 * Lists the user's saved favorites from SczbDao and opens a chosen item as a chart in GraphLayout.
 * A long press puts the list into selection mode, where taps toggle rows and the delete button
 * removes the checked rows after confirmation. SHOWPAGE tells the Back key whether the list (1) or
 * the chart (2) is showing, and open overlays close one at a time before the page changes.
 * onResume reloads the list unless the "isMemory" preference is not "yes". An "ExitApp" broadcast
 * finishes the activity.
 */
package com.rensaza.csdb.cqsq.business;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.rensaza.csdb.cqsq.R;
import com.rensaza.csdb.cqsq.adapter.SingleSelectScListViewAdapter;
import com.rensaza.csdb.cqsq.utils.GraphLayout;
import com.rensaza.csdb.cqsq.utils.MyRelativeLayout;
import com.rensaza.csdb.cqsq.utils.MySjqxglView;
import com.rensaza.csdb.cqsq.utils.SjqxglHeadListener;
import com.rensaza.csdb.cqsq.utils.ZbjsView;
import com.rensaza.csdb.cqsq.utils.ZbjsViewListener;
import com.rensaza.csdb.cqsq.utils.dao.SczbDao;

import java.util.ArrayList;
import java.util.Map;

/**
 * @ClassName: QueryWdsjActivity.java 
 * @Description: 我的收藏页面
 *
 */
public class QueryWdsjActivity  extends Activity implements SjqxglHeadListener, ZbjsViewListener{
	
	private static String TAG;
	// 常量SHOWPAGE判断在哪个页面
	private static int SHOWPAGE = 1;
	/**
	 * Static, like SHOWPAGE, so it outlives this instance. It is set from the tapped row just
	 * before showGraphPage reads it.
	 */
	private static String currentZbData = "";
	private String currentXzqhId;
	private String currentXzqhMc;
	private static String YES = "yes";
	// 头部布局
	private MyRelativeLayout myRelativeLayout;
	// 头部布局左上角按钮
	private Button headBackBtn;
	// 删除收藏按钮
	private Button delete_sc_button;
	// 收藏的ListView
	private ListView sczb_lv;
	// 收藏列表的适配器
	private SingleSelectScListViewAdapter sczbAdapter;
	// 列表的布局
	private LinearLayout listLayout;
	// 图形展示的布局
	private GraphLayout graph_layout;	
	// 用于存放从收藏页面中查询出来的收藏数据
	private ArrayList<Map<String, String>>  sczb_list = new ArrayList<Map<String,String>>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.querywdsj);
		// 初始化页面内容
		initPageContent();
		// Runs after initPageContent. headBackBtn is first read in showZdPage or showGraphPage,
		// which run only from onResume or user events, so it is set by then.
		initMyRelativeLayout();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		// Paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 
	 * @Description: 初始化头部布局
	 */
	private void initMyRelativeLayout() {
		// 初始化头部对象
		myRelativeLayout = (MyRelativeLayout) this
				.findViewById(R.id.myRelativeLayout);
		// 获取顶部返回按钮
		headBackBtn = myRelativeLayout.getButtonHeadBack();
	}

	/**
	 * @Description: 初始化页面内容
	 */
	public void initPageContent() {        
        // TAG is static, so each new instance overwrites it with the same resource string.
        TAG = this.getResources().getString(R.string.tag_querywdsjactivity);
		
		listLayout=(LinearLayout)this.findViewById(R.id.list_layout);
		// 添加ListView监听事件
		this.addListenerToScList();
		// 删除收藏数据
		delete_sc_button = (Button) findViewById(R.id.deletesc_button);
		delete_sc_button.setOnClickListener(this.deleteOnClickEvent);
		// 动态加载图形布局
		graph_layout = (GraphLayout) this.findViewById(R.id.graph_layout);
	}

	/**
	 * 
	 * @Description: 根据首选项中的isMemory决定是否重置为列表页
	 */
	protected void onResume(){
		super.onResume();
		//获取首选项的sharedpreferences对象
		String resumeFileName=getResources().getString(R.string.boolean_resume_sp);
		SharedPreferences sp=getSharedPreferences(resumeFileName,Activity.MODE_PRIVATE);
		
		// A missing value counts as "yes", so by default every resume closes any open overlays and
		// shows a freshly loaded list.
		String isMemory=sp.getString("isMemory", YES);//获取数据
		if (sp != null&&isMemory.equals(YES)) {
			//刷新头部布局
			myRelativeLayout.refreshMyRelativeLayout();
			//关闭图形页面
			graph_layout.cleanWebview();
			
			//关闭查询页面
			View view = findViewById(R.id.sjqxgl_content);
			if(view != null ){//表示不为空
				// The query content may sit inside a MySjqxglView wrapper. When it does, the
				// wrapper itself is detached from its parent so no empty wrapper stays on screen.
				if (view.getParent() instanceof MySjqxglView) {
					MySjqxglView mySjqxglView =(MySjqxglView) view.getParent();
					ViewGroup viewGroup = (ViewGroup) mySjqxglView.getParent();
					viewGroup.removeView(mySjqxglView);
				} else {
					ViewGroup viewGroup = (ViewGroup) view.getParent();
					viewGroup.removeView(view);
				}
			}
			//收藏详情页面
			this.removeZbjsPage();
			//重绘第一个页面
			this.showZdPage();
		}else {
			// When the stored value is not "yes", this resume keeps the current page. The flag is
			// then written back as "yes", so only this one resume is skipped.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("isMemory", YES);
			editor.commit();
		}
	}
	
	/**
	 * @Description:如果存在收藏详情的页面，则将其移除
	 */
	public void removeZbjsPage() {
		// 获取最外层布局对象
		View view = this
				.findViewById(R.id.zbjs_detail_layout);
		// This view exists only while the indicator explanation is open; its ZbjsView parent is
		// the part that gets detached.
		if (view != null) {// 判断是否为空(是否存在)
			// 获取竖放布局ZbjsView父布局
			ZbjsView myZbjsView = (ZbjsView) view.getParent();
			// 获取ScrollView父布局
			ViewGroup viewGroup = (ViewGroup) myZbjsView.getParent();
			// 移除ZbjsView
			viewGroup.removeView(myZbjsView);
		}
	}

	/**
	 * 
	 * @Description: 给收藏列表添加单击和长按事件
	 */
	public void addListenerToScList() {
		sczb_lv = (ListView) this
				.findViewById(R.id.sc_list);
		// 为收藏数据适配ListView
		sczbAdapter = new SingleSelectScListViewAdapter(this,
				new ArrayList<Map<String, String>>(),
				R.layout.sclist_item,new String[] { "ZB_MC","THEME_MC", "XZQH_MC" },
				new int[] { R.id.sczb_mc, R.id.sc_zd1});
		// Starts with an empty list; queryZdListsj fills it later through RefreashListPage.
		sczb_lv.setAdapter(sczbAdapter);
		// 设置点击每一条目的跳转事件
		sczb_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// In selection mode a tap toggles the row's check instead of opening it. Otherwise the
			// row's ZB_DATA, XZQH_ID and XZQH_MC are read from sczb_list, which must be the same
			// list the adapter shows so that positions match.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断下长按监听生效了没有，如果生效了那么就不会响应下面的点击事件
				if (sczbAdapter.showRadio) {
					//长按单选框生效了，不会再响应最下面的点击事件了
					sczbAdapter.checkedChange(position);//sczbAdapter是当前这个类中定义的
					sczbAdapter.notifyDataSetChanged();//更新数据
				} else {
					// 获取当前指标数据
					currentZbData = sczb_list.get(position).get("ZB_DATA");
					// 获取当前行政区划ID
					currentXzqhId = sczb_list.get(position).get("XZQH_ID");
					// 获取当前行政区划名称
					currentXzqhMc = sczb_list.get(position).get("XZQH_MC");
					// 展示图形化数据页面
					showGraphPage();
				}
			}

		});
		// 设置长按每一条目的跳转事件
		sczb_lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			//在长按了Item后，改变收藏界面的状态，单选框能进行操作
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				//显示删除按钮
				delete_sc_button.setVisibility(View.VISIBLE);
				//在长按了Item后，让收藏界面的单选框显示出来
				sczbAdapter.showRadio =true;
				//通知改变数据适配器
				sczbAdapter.notifyDataSetChanged();
			
				// Returning true consumes the long press, so the click listener does not also fire
				// for it.
				return true;
			}
		});

	}

	/**
	 * 
	 * @Description: 展示第一页
	 */
	public void showZdPage() {
		listLayout.setVisibility(View.VISIBLE);
		graph_layout.setVisibility(View.GONE);
		// The header back button is hidden on the list page because there is no earlier page to
		// return to.
		headBackBtn.setVisibility(View.INVISIBLE);
		graph_layout.initSxIndex();// 初始化参数为默认值
		
		//如果页面处于收藏界面的话，点击back键只能退出程序
		SHOWPAGE = 1;
		
		//查询收藏指标
		queryZdListsj();
	}
	 /**
     * 查询收藏指标数据
     */
    public void queryZdListsj(){
    	String[] args = {};  
		SczbDao scDao = new SczbDao(this);
		// Replaces sczb_list with a new query result each time. The click and delete handlers
		// index into this list, so it is passed to the adapter right away.
		sczb_list=scDao.getAllData(args);
		//刷新列表数据
		this.RefreashListPage();
    }
    
    /**
   * 
   * @Description: 删除收藏指标基数据
   */
  public void deleteZbListSj(String[] args){  
	SczbDao zbDao = new SczbDao(this);
	// args holds the SC_ID values of the rows to delete.
	zbDao.deleteData(args);
	
  }
    
    
    //查询收藏数据成功后刷新页面
	public void RefreashListPage(){
		this.sczbAdapter.setDataSource(this.sczb_list);
		this.sczbAdapter.notifyDataSetChanged();
	}
	/**
	 * @Title: showGraphPage
	 * @Description: 展示图形化数据页面
	 */
	public void showGraphPage() {
		// Relies on currentZbData, currentXzqhId and currentXzqhMc having been set by the item
		// click just before.
		SHOWPAGE = 2;//设置为第二个页面
		headBackBtn.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.GONE);
		graph_layout.setVisibility(View.VISIBLE);
		graph_layout.showGraph(currentZbData, currentXzqhId,
				currentXzqhMc,"");

	}

	/**
	 * 
	 * @Description: 监听全局按钮点击事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			if (SHOWPAGE == 1) {     // 第一页的时候
				//查找布局中是否含有查询的布局
				View sjqxgl_view = findViewById(R.id.sjqxgl_content);
				// Back first closes an open region query overlay, together with its MySjqxglView
				// wrapper when there is one. It asks whether to quit only when nothing is on top.
				if(sjqxgl_view != null){//表示不为空,需要先关闭区划查询页面
					//关闭地区查询页面（有MySjqxglView包装时关闭包装，否则关闭查询页面本身）
					View sjqxglView = sjqxgl_view.getParent() instanceof MySjqxglView ? (View) sjqxgl_view.getParent() : sjqxgl_view;
					ViewGroup viewGroup = (ViewGroup) sjqxglView.getParent();
					viewGroup.removeView(sjqxglView);
					return true;
				}else{
					new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.alert_title))
					.setMessage(getResources().getString(R.string.confirm_exit))
					.setPositiveButton(getResources().getString(R.string.button_ok),
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent();
							intent.setAction("ExitApp");
							sendBroadcast(intent);
							
							QueryWdsjActivity.super.finish();
								}
							})
						.setNegativeButton(getResources().getString(R.string.cancle_text),
							new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
					}).show();
					// super is not called, so Back does not close the activity while the dialog is
					// open.
					return false;
				}			
			} else if (SHOWPAGE == 2) {  //第二页的时候
				//查找布局中是否含有指标解释的布局
				View view=findViewById(R.id.zbjs_detail_layout);
				//查找布局中是否含有查询的布局
				View sjqxgl_view = findViewById(R.id.sjqxgl_content);
				// Overlays close from the top down. For example, with both the explanation and the
				// query open, the first Back removes the explanation, the second removes the
				// query, and the third returns to the list.
				if(view != null ){//表示不为空,需要先关闭指标解释页面				
					//获取竖放布局ZbjsView父布局
					ZbjsView myZbjsView=(ZbjsView) view.getParent(); 
					//获取ScrollView父布局
					ViewGroup viewGroup= (ViewGroup) myZbjsView.getParent();
					//移除ZbjsView
					viewGroup.removeView(myZbjsView);
					return true;
				}else if(sjqxgl_view != null){//表示不为空,需要先关闭区划查询页面
					//关闭地区查询页面（有MySjqxglView包装时关闭包装，否则关闭查询页面本身）
					View sjqxglView = sjqxgl_view.getParent() instanceof MySjqxglView ? (View) sjqxgl_view.getParent() : sjqxgl_view;
					ViewGroup viewGroup = (ViewGroup) sjqxglView.getParent();
					viewGroup.removeView(sjqxglView);
					return true;
				}
				//关闭图形页面
				graph_layout.cleanWebview();
				//展示第一页
				showZdPage();
				
				// Reaching here means no overlay was open, so the chart is cleared and the list is
				// reloaded.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	//收藏页面中点击删除收藏的响应事件
  View.OnClickListener deleteOnClickEvent = new View.OnClickListener() {
      @Override
      //在收藏数据的列表界面点击删除按钮后，删除数据列表中相应的收藏数据
      public void onClick(View v) {
      	 //在单选框能操作的情况下，点击删除键才起作用
      	if(sczbAdapter.showRadio)
      	{
      		//获取复选框中的选中状态
      		ArrayList<Boolean> checkList=sczbAdapter.getHasChecked();
      		// Flags from getHasChecked are matched to sczb_list by index, so flag i maps to row
      		// i's SC_ID. For example, flags [false, true, true] collect the SC_IDs of rows 1 and
      		// 2.
      		ArrayList<String> selectedIds = new ArrayList<String>();
      		//收集被选中的收藏数据，用来判断是否有数据需要删除
      		for(int i=0; i<checkList.size();i++)
      		{
      			boolean b=checkList.get(i);
      			if(b)
      			{
      				//获取收藏的唯一数据标识SC_ID
      				selectedIds.add(sczb_list.get(i).get("SC_ID"));	
      				
      			}
      		}
      		//如果没选择任何收藏数据而点击删除按钮的话
      		 if(selectedIds.size() == 0){
      			//不选中任何数据就点击删除，代表取消删除，退出编辑状态
				//设置数据不显示单选框的状态
				sczbAdapter.showRadio = false;
				//将选中key清空
				sczbAdapter.setAllUnChecked();
				//通知改变数据适配器
				sczbAdapter.notifyDataSetChanged();
					
				//在编辑状态点击删除按钮，就要隐藏删除收藏数据按钮，也就是“删除”按钮隐藏
				delete_sc_button.setVisibility(View.INVISIBLE);
				
      			// Pressing delete with nothing checked just leaves selection mode and hides the
      			// button.
      			return;
      		}
      		
      		
      		// Copied into a final array so that the dialog's listener can still use it after this
      		// onClick returns.
      		final String[] args=new String[selectedIds.size()];
      		for(int count=0;count<selectedIds.size();count++){
      			args[count]=selectedIds.get(count);
      		}

      		new AlertDialog.Builder(QueryWdsjActivity.this)
      			.setTitle(getResources().getString(R.string.alert_title))
      			.setMessage(getResources().getString(R.string.confirm_delete_msg))
      			.setPositiveButton(getResources().getString(R.string.button_ok),
      				new DialogInterface.OnClickListener() {
      						// Deletes the rows first, then leaves selection mode, then reloads the
      						// list from the database so the deleted rows disappear.
      						public void onClick(DialogInterface dialog,
      													int which) {
      						//删除数据
      						deleteZbListSj(args);
      						//设置数据不显示单选框的状态
      						sczbAdapter.showRadio = false;
      						//将选中key清空
      						sczbAdapter.setAllUnChecked();
      						//通知改变数据适配器
      						sczbAdapter.notifyDataSetChanged();
      						
      						//查询数据更新到前台
      						queryZdListsj();
      						
      						//数据删除后隐藏“删除”按钮
      						delete_sc_button.setVisibility(View.INVISIBLE);
      						
      						//显示删除收藏成功后提示
      						String msg=getResources().getString(R.string.delete_sc_succese_msg);
      						// The success message is shown centered on screen.
      						Toast toast = Toast.makeText(getApplicationContext(),
      		 						msg, Toast.LENGTH_SHORT);
      		                toast.setGravity(Gravity.CENTER, 0, 0);
      		                toast.show();
      	              			           
      					}
      				})
				.setNegativeButton(getResources().getString(R.string.cancle_text),
   					new DialogInterface.OnClickListener() {
   					public void onClick(DialogInterface dialog,
   							int whichButton) {
   					}
				}).show();
      	}
      }
  };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in onCreate.
		this.unregisterReceiver(broadcastReceiver);
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			QueryWdsjActivity.this.finish();
		}
	};
	
	@Override
	public void onSjqxglBack() {
	
		
	}
	//收藏详情界面监听返回按钮
	@Override
	public void onHeadBack() {
		//查找布局中是否含有指标解释的布局
		View view=findViewById(R.id.zbjs_detail_layout);	
		// The header back button closes the explanation first when it is open. Otherwise it leaves
		// the chart for the list, without checking SHOWPAGE.
		if(view!=null){
			//隐藏指标界面
			graph_layout.removeZbjsView();
		}else{
			//关闭图形页面并展示列表页
			graph_layout.cleanWebview();
			showZdPage();
		}
		
	}
	
	// 指标解释页面隐藏监听的响应事件
		@Override
		public void hideZbjsView() {
					//隐藏指标界面
					graph_layout.removeZbjsView();
			
		}
	@Override
	public void resetTitleMc(String titleStr) {
		

	}
	@Override
	public void showZtPage() {
		

	}
	@Override
	public void onHeadAdd() {
		

	}
	@Override
	public void onHeadComplete() {
		
		
	}
	

	
}
