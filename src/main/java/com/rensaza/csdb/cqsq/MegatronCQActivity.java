/*
 * Splash screen that shows the main layout and, after 5 seconds, opens TabHostActivity and closes
 * itself. On first launch it also seeds a private preferences file that maps each topic name
 * string to its icon string. The fields sp and isMemory are filled by saveZtIconName, which runs
 * inside onCreate before the delayed task is posted. The "ExitApp" receiver and the Handler task
 * both start in onCreate and are both torn down in onDestroy, so those two methods must stay
 * paired.
 */
package com.rensaza.csdb.cqsq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.rensaza.csdb.cqsq.business.TabHostActivity;

public class MegatronCQActivity extends Activity
{
	/**
	 * These are the two values of the "isMemory" flag. NO is also the default when the flag is
	 * missing, so a fresh install takes the seeding branch.
	 */
	static String YES="yes";
	static String NO="no";
	
	/**
	 * Both fields stay null and "" until saveZtIconName assigns them during onCreate.
	 */
	protected SharedPreferences sp = null;
	protected String isMemory = "";
	// 延时打开标签页的Handler，onDestroy时移除其中未执行的任务
	private Handler handler = new Handler();
	
	/**
	 * Finishes this activity when an "ExitApp" broadcast arrives. This means any sender of that
	 * action closes the splash too, even before its 5-second delay ends.
	 */
	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			MegatronCQActivity.this.finish();
		}
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // The filter matches only the "ExitApp" action string, so any other broadcast sent to this
        // receiver is ignored.
        IntentFilter filter=new IntentFilter();
        filter.addAction("ExitApp");
        // The registration is tied to this activity's context. onDestroy unregisters it, which
        // Android requires to avoid leaking the receiver.
        this.registerReceiver(broadcastReceiver, filter);
        
        // This runs synchronously on the main thread before the delayed task is posted. The
        // preferences are therefore already committed when the tab page opens.
        this.saveZtIconName();
        
        // The 5000 ms delay keeps the splash visible. onDestroy removes the runnable, so a splash
        // closed before the delay ends opens no tab page.
        handler.postDelayed(new Runnable() {
			
			// After 5 seconds, the tab page is started first and then the splash is finished. A
			// finished activity is gone, so pressing Back from the tab page does not return here.
			public void run() {
				toTabPage();
				finish();
			}
		}, 5000);
    }
    
    /**
     * 
     * @Description  保存专题图标名称
     */
    public void saveZtIconName(){
    	//获取专题图标名称保存文件
    	String ztFileName = this.getResources().getString(R.string.zt_icon_sp);
    	// The file name comes from a string resource, so any code that reads these icon entries
    	// must open the same resource-named file. MODE_PRIVATE limits access to this app.
    	sp = this.getSharedPreferences(ztFileName, Context.MODE_PRIVATE);
    	// "isMemory" shares the file with the topic entries as a reserved key. A missing key reads
    	// as NO.
    	isMemory = sp.getString("isMemory", NO);
    	
    	// Seeding runs only while the stored flag equals "no". Once YES has been committed, later
    	// launches skip every resource read below.
    	if(sp != null && isMemory.equals(NO)){
    		// Each *_mc resource is a topic name and becomes a preference key. The *_icon resource
    		// with the same prefix, read further down, becomes that key's value.
    		String zt_fdcsc_mc =  this.getResources().getString(R.string.zt_fdcsc_mc);
    		String zt_bx_mc =  this.getResources().getString(R.string.zt_bx_mc);
    		String zt_cz_mc  =  this.getResources().getString(R.string.zt_cz_mc);
    		String zt_csjmxfjg_mc =  this.getResources().getString(R.string.zt_csjmxfjg_mc);
    		String zt_dqsczz_mc =  this.getResources().getString(R.string.zt_dqsczz_mc);
    		String zt_dwjj_mc  =  this.getResources().getString(R.string.zt_dwjj_mc);
    		String zt_gsgy_mc =  this.getResources().getString(R.string.zt_gsgy_mc);
    		String zt_gysczjg_mc =  this.getResources().getString(R.string.zt_gysczjg_mc);
    		String zt_gz_mc =  this.getResources().getString(R.string.zt_gz_mc);
    		String zt_gdzctz_mc =  this.getResources().getString(R.string.zt_gdzctz_mc);
    		String zt_gnmy_mc  =  this.getResources().getString(R.string.zt_gnmy_mc);
    		String zt_jbdw_mc =  this.getResources().getString(R.string.zt_jbdw_mc);
    		String zt_jzy_mc =  this.getResources().getString(R.string.zt_jzy_mc);
    		String zt_jtysydy_mc =  this.getResources().getString(R.string.zt_jtysydy_mc);
    		String zt_jy_mc  =  this.getResources().getString(R.string.zt_jy_mc);
    		String zt_jr_mc =  this.getResources().getString(R.string.zt_jr_mc);
    		String zt_jmsr_mc =  this.getResources().getString(R.string.zt_jmsr_mc);
    		String zt_kfxjj_mc =  this.getResources().getString(R.string.zt_kfxjj_mc);
    		String zt_nz_mc =  this.getResources().getString(R.string.zt_nz_mc);
    		String zt_nyxf_mc  =  this.getResources().getString(R.string.zt_nyxf_mc);
    		String zt_ncpsczjgzs_mc =  this.getResources().getString(R.string.zt_ncpsczjgzs_mc);
    		String zt_ny_mc =  this.getResources().getString(R.string.zt_ny_mc);
    		String zt_rk_mc =  this.getResources().getString(R.string.zt_rk_mc);
    		String zt_shfl_mc =  this.getResources().getString(R.string.zt_shfl_mc);
    		String zt_ws_mc  =  this.getResources().getString(R.string.zt_ws_mc);
    		String zt_xk_mc =  this.getResources().getString(R.string.zt_xk_mc);
    		String zt_wh_mc =  this.getResources().getString(R.string.zt_wh_mc);
    		String zt_dwmy_mc =  this.getResources().getString(R.string.zt_dwmy_mc);
    		String zt_gljtysy_mc  =  this.getResources().getString(R.string.zt_gljtysy_mc);
    		String zt_gdzctzjgzs_mc =  this.getResources().getString(R.string.zt_gdzctzjgzs_mc);
    		String zt_nyhncjj_mc =  this.getResources().getString(R.string.zt_nyhncjj_mc);
    		String zt_qxjggcz_mc =  this.getResources().getString(R.string.zt_qxjggcz_mc);
    		String zt_rmsh_mc =  this.getResources().getString(R.string.zt_rmsh_mc);
    		String zt_jiuye_mc =  this.getResources().getString(R.string.zt_jiuye_mc);
    		
    		// These icon strings pair with the name strings by shared prefix. Adding a topic needs
    		// both resources plus a matching putString below.
    		String zt_fdcsc_icon =  this.getResources().getString(R.string.zt_fdcsc_icon);
    		String zt_bx_icon =  this.getResources().getString(R.string.zt_bx_icon);
    		String zt_cz_icon  =  this.getResources().getString(R.string.zt_cz_icon);
    		String zt_csjmxfjg_icon =  this.getResources().getString(R.string.zt_csjmxfjg_icon);
    		String zt_dqsczz_icon =  this.getResources().getString(R.string.zt_dqsczz_icon);
    		String zt_dwjj_icon  =  this.getResources().getString(R.string.zt_dwjj_icon);
    		String zt_gsgy_icon =  this.getResources().getString(R.string.zt_gsgy_icon);
    		String zt_gysczjg_icon =  this.getResources().getString(R.string.zt_gysczjg_icon);
    		String zt_gz_icon =  this.getResources().getString(R.string.zt_gz_icon);
    		String zt_gdzctz_icon =  this.getResources().getString(R.string.zt_gdzctz_icon);
    		String zt_gnmy_icon  =  this.getResources().getString(R.string.zt_gnmy_icon);
    		String zt_jbdw_icon =  this.getResources().getString(R.string.zt_jbdw_icon);
    		String zt_jzy_icon =  this.getResources().getString(R.string.zt_jzy_icon);
    		String zt_jtysydy_icon =  this.getResources().getString(R.string.zt_jtysydy_icon);
    		String zt_jy_icon  =  this.getResources().getString(R.string.zt_jy_icon);
    		String zt_jr_icon =  this.getResources().getString(R.string.zt_jr_icon);
    		String zt_jmsr_icon =  this.getResources().getString(R.string.zt_jmsr_icon);
    		String zt_kfxjj_icon =  this.getResources().getString(R.string.zt_kfxjj_icon);
    		String zt_nz_icon =  this.getResources().getString(R.string.zt_nz_icon);
    		String zt_nyxf_icon  =  this.getResources().getString(R.string.zt_nyxf_icon);
    		String zt_ncpsczjgzs_icon =  this.getResources().getString(R.string.zt_ncpsczjgzs_icon);
    		String zt_ny_icon =  this.getResources().getString(R.string.zt_ny_icon);
    		String zt_rk_icon =  this.getResources().getString(R.string.zt_rk_icon);
    		String zt_shfl_icon =  this.getResources().getString(R.string.zt_shfl_icon);
    		String zt_ws_icon  =  this.getResources().getString(R.string.zt_ws_icon);
    		String zt_xk_icon =  this.getResources().getString(R.string.zt_xk_icon);
    		String zt_wh_icon =  this.getResources().getString(R.string.zt_wh_icon);
    		String zt_dwmy_icon =  this.getResources().getString(R.string.zt_dwmy_icon);
    		String zt_gljtysy_icon  =  this.getResources().getString(R.string.zt_gljtysy_icon);
    		String zt_gdzctzjgzs_icon =  this.getResources().getString(R.string.zt_gdzctzjgzs_icon);
    		String zt_nyhncjj_icon =  this.getResources().getString(R.string.zt_nyhncjj_icon);
    		String zt_qxjggcz_icon =  this.getResources().getString(R.string.zt_qxjggcz_icon);
    		String zt_rmsh_icon =  this.getResources().getString(R.string.zt_rmsh_icon);
    		String zt_jiuye_icon =  this.getResources().getString(R.string.zt_jiuye_icon);
    		
    		// The editor batches every put, and nothing reaches the file until commit. If two name
    		// resources hold the same text, the later put replaces the earlier icon under that
    		// shared key.
    		SharedPreferences.Editor editor = sp.edit();
	        editor.putString(zt_fdcsc_mc, zt_fdcsc_icon);
	        editor.putString(zt_bx_mc, zt_bx_icon);
	        editor.putString(zt_cz_mc, zt_cz_icon);
	        editor.putString(zt_csjmxfjg_mc, zt_csjmxfjg_icon);
	        editor.putString(zt_dqsczz_mc, zt_dqsczz_icon);
	        editor.putString(zt_dwjj_mc, zt_dwjj_icon);
	        	
	        editor.putString(zt_gsgy_mc, zt_gsgy_icon);
	        editor.putString(zt_gysczjg_mc, zt_gysczjg_icon);
	        editor.putString(zt_gz_mc, zt_gz_icon);
	        editor.putString(zt_gdzctz_mc, zt_gdzctz_icon);
	        editor.putString(zt_gnmy_mc, zt_gnmy_icon);
	        editor.putString(zt_jbdw_mc, zt_jbdw_icon);
	        
	        editor.putString(zt_jzy_mc, zt_jzy_icon);
	        editor.putString(zt_jtysydy_mc, zt_jtysydy_icon);
	        editor.putString(zt_jy_mc, zt_jy_icon);
	        editor.putString(zt_jr_mc, zt_jr_icon);
	        editor.putString(zt_jmsr_mc, zt_jmsr_icon);
	        editor.putString(zt_kfxjj_mc, zt_kfxjj_icon);
	        	
	        editor.putString(zt_nz_mc, zt_nz_icon);
	        editor.putString(zt_nyxf_mc, zt_nyxf_icon);
	        editor.putString(zt_ncpsczjgzs_mc, zt_ncpsczjgzs_icon);
	        editor.putString(zt_ny_mc, zt_ny_icon);
	        editor.putString(zt_rk_mc, zt_rk_icon);
	        editor.putString(zt_shfl_mc, zt_shfl_icon);
	        	
	        editor.putString(zt_ws_mc, zt_ws_icon);
	        editor.putString(zt_xk_mc, zt_xk_icon);
	        editor.putString(zt_wh_mc, zt_wh_icon);
	        editor.putString(zt_dwmy_mc, zt_dwmy_icon);
	        editor.putString(zt_gljtysy_mc, zt_gljtysy_icon);
	        editor.putString(zt_gdzctzjgzs_mc, zt_gdzctzjgzs_icon);
	        	
	        editor.putString(zt_nyhncjj_mc, zt_nyhncjj_icon);
	        editor.putString(zt_qxjggcz_mc, zt_qxjggcz_icon);
	        editor.putString(zt_rmsh_mc, zt_rmsh_icon);
	        editor.putString(zt_jiuye_mc, zt_jiuye_icon);
	        
	        // The flag is written in the same batch as the pairs, so it becomes YES only together
	        // with them. commit writes synchronously on this thread.
	        editor.putString("isMemory", YES);
	        editor.commit();
    	}
    }
  
	public void toTabPage()
	{
		// The explicit intent carries no extras, so the tab page receives nothing from the splash.
		Intent intent = new Intent(MegatronCQActivity.this,TabHostActivity.class);
    	this.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This balances the registerReceiver call in onCreate; a receiver that was never
		// registered would make this call throw.
		this.unregisterReceiver(broadcastReceiver);
		// A null token matches every callback and message posted to this handler.
		handler.removeCallbacksAndMessages(null);
	}
	
}
