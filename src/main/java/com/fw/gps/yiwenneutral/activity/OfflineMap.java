/*
 * Lets the user download and manage Baidu offline map packages by city. onCreate creates and
 * initialises the MKOfflineMap manager, and then initCityList loads two lists from it. One is
 * every downloadable city, shown by AllCityAdapter; the other is the packages already downloaded
 * or in progress, shown by LocalMapAdapter. A radio group switches which list is visible. Download
 * events arrive in onGetOfflineMapState, which reloads the downloaded list from the manager and
 * redraws it. The manager is destroyed in onDestroy.
 */
package com.fw.gps.yiwenneutral.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.fw.gps.yiwenneutral.R;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineMap extends BActivity implements MKOfflineMapListener
{
	private RadioGroup radioGroup;

	//离线地图管理类
	private MKOfflineMap offlineMapManager = null;
	//已下载的离线地图信息
	private ArrayList updateInfoList = null;

	/**
	 * Holds the same elements as updateInfoList, keyed by cityID as a string. It is rebuilt
	 * whenever that list is reloaded.
	 */
	private HashMap updateInfoMap = null;
	//保存全国城市的信息
	private ArrayList offlineCityList = null;
	//保存Local的城市下载情况
	private LocalMapAdapter localMapAdapter = null;
	/**
	 * 离线地图管理类实例化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offlinemap);

		radioGroup=(RadioGroup) this.findViewById(R.id.rg);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rbtn_cl)
				{
					showCityList();
				}else if(checkedId==R.id.rbtn_down)
				{
					showLocalMapList();
				}
			}
		});


		// The manager must be initialised before initCityList queries it. Passing this activity
		// registers it as the listener that receives onGetOfflineMapState.
		offlineMapManager = new MKOfflineMap();
		offlineMapManager.init(this);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}

		});
		//初始化全国AllCityList列表
		initCityList();

	}

	/*
	 *  对AllCityList对象的初始化，获取已下载的离线地图信息。
	 */
	private void initCityList()
	{
		ListView allCityListView = (ListView)this.findViewById(R.id.allcitylist);
		offlineCityList = offlineMapManager.getOfflineCityList();
		// A null result becomes an empty list, so getCount returns 0 instead of failing.
		if(offlineCityList == null) offlineCityList = new ArrayList();
		//获取全国城市信息列表
		allCityAdapter =new AllCityAdapter(OfflineMap.this);  //城市名字，大小
		allCityListView.setAdapter(allCityAdapter);

		allCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(OfflineMap.this);
				dialog.setMessage("确定要下载" + ((MKOLSearchRecord)offlineCityList.get(position)).cityName + "的离线地图吗");
				dialog.setTitle("提示");
				dialog.setPositiveButton("确定", new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// position is final so this handler can still read it. start begins the
						// download for that city's ID, and its progress is then reported to
						// onGetOfflineMapState.
						offlineMapManager.start(((MKOLSearchRecord)offlineCityList.get(position)).cityID);
					}
				});
				dialog.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}
				});
				dialog.create().show();

			}

		});
		//获取已下过的离线地图信息
		updateInfoMap = new HashMap();
		updateInfoList = offlineMapManager.getAllUpdateInfo();
		if(updateInfoList == null) updateInfoList = new ArrayList();
		// The same rebuild of the map appears here, in the remove handler and in
		// refreshUpdateInfo, so all three must stay in step.
		for (MKOLUpdateElement e : (ArrayList<MKOLUpdateElement>)updateInfoList) {
			updateInfoMap.put(String.valueOf(e.cityID), e);
		}

		ListView localMapListView = (ListView)findViewById(R.id.localmaplist);
		localMapAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(localMapAdapter);
		// The screen opens on the all-cities list.
		showCityList();
	}
	private AllCityAdapter allCityAdapter;
	/**
	 * Reads offlineCityList, which is assigned only in initCityList, so the row count stays fixed
	 * after loading.
	 */
	private class  AllCityAdapter extends BaseAdapter{

		private Context context;
		public AllCityAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return offlineCityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; getView reads offlineCityList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout relativeLayout;
			if (convertView == null) {
				relativeLayout = (RelativeLayout) LayoutInflater.from(context)
						.inflate(R.layout.offlinemap_all_item, parent, false);
			} else {
				relativeLayout = (RelativeLayout) convertView;
			}
			TextView textView = (TextView)  relativeLayout.findViewById(R.id.textView_title);
			textView.setText(((MKOLSearchRecord) offlineCityList.get(position)).cityName);
			TextView sizetv = (TextView)  relativeLayout.findViewById(R.id.textView_size);
			// The record size is in bytes and formatSize turns it into K or M, e.g. 2097152 shows
			// as 2.0M.
			sizetv.setText(formatSize(((MKOLSearchRecord) offlineCityList.get(position)).size));

			return relativeLayout;
		}
	}
	/**
	 * 显示全国各城市离线MapList
	 */
	public void showCityList()
	{
		LinearLayout cl=(LinearLayout) this.findViewById(R.id.citylist_layout);
		LinearLayout ll=(LinearLayout) this.findViewById(R.id.localmap_layout);
		ll.setVisibility(View.GONE);
		cl.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示已下载的离线MapList
	 */
	public void showLocalMapList(){
		LinearLayout cl=(LinearLayout) this.findViewById(R.id.citylist_layout);
		LinearLayout ll=(LinearLayout) this.findViewById(R.id.localmap_layout);
		ll.setVisibility(View.VISIBLE);
		cl.setVisibility(View.GONE);
	}

	/**
	 * Rows come from updateInfoList. That list is replaced rather than mutated on every reload, so
	 * each call here reads the current list.
	 */
	public class LocalMapAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return updateInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return updateInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MKOLUpdateElement e=(MKOLUpdateElement) getItem(position);
			View view = null;
			if (convertView == null) {
				view = View.inflate(OfflineMap.this, R.layout.offlinemap_loc_item,
						null);
			} else {
				view = convertView;
			}
			// A reused row is rebound in full, including fresh click listeners, so the buttons act
			// on this row's city and not a previous one.
			bindView(view,e);
			return view;
		}
		void bindView(View view,final MKOLUpdateElement updateElement){
			Button start=(Button) view.findViewById(R.id.start);
			Button remove=(Button) view.findViewById(R.id.remove);
			TextView title=(TextView) view.findViewById(R.id.title);
			TextView update=(TextView) view.findViewById(R.id.update);
			TextView ratio=(TextView) view.findViewById(R.id.ratio);

			// ratio is the download percentage, e.g. 45 shows as "45%".
			ratio.setText(updateElement.ratio+"%");
			title.setText(updateElement.cityName);
			if (updateElement.update) {
				update.setText("可更新");
			} else {
				update.setText("最新");
			}
			// 状态 3: 已暂停, 1: 下载中
			if(updateElement.status==3){
				start.setText("开始");
				start.setEnabled(true);
			}else if(updateElement.status==1){
				start.setText("暂停");
				start.setEnabled(true);
			}else {
				// For any other status, an available update shows Update, an unfinished download
				// shows Start, and a complete, current map shows a disabled Update button. For
				// example, ratio 100 with update false gives the disabled button.
				if (updateElement.update) {
					start.setText("更新");
					start.setEnabled(true);
				}else {
					if(updateElement.ratio<100){
						start.setText("开始");
						start.setEnabled(true);
					}else {
						start.setText("更新");
						start.setEnabled(false);
					}
				}
			}
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					offlineMapManager.remove(updateElement.cityID);
					// The list is reloaded from the manager rather than edited in place, so it
					// matches what the manager still holds after the removal.
					updateInfoList = offlineMapManager.getAllUpdateInfo();
					if(updateInfoList == null) updateInfoList = new ArrayList();
					updateInfoMap.clear();
					for (MKOLUpdateElement e : (ArrayList<MKOLUpdateElement>)updateInfoList) {
						updateInfoMap.put(String.valueOf(e.cityID), e);
					}
					localMapAdapter.notifyDataSetChanged();;
				}
			});

			start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts on the status captured when this row was bound, which can be older than
					// the manager's current state until the next refresh.
					int status=updateElement.status;
					if(status==3){
						//开始
						offlineMapManager.start(updateElement.cityID);
					}else if(status==1){
						//暂停
						offlineMapManager.pause(updateElement.cityID);
					}else {
						// For other statuses, an unfinished download (ratio below 100) is resumed
						// before the update flag is checked. An update removes the stored package
						// and downloads it again from the start.
						if(updateElement.ratio<100){
							//开始
							offlineMapManager.start(updateElement.cityID);
						}else if(updateElement.update){
							//更新
							offlineMapManager.remove(updateElement.cityID);
							offlineMapManager.start(updateElement.cityID);
						}
					}
					// Redraws from the cached list; new progress shows once refreshUpdateInfo
					// replaces that list after the manager reports it.
					localMapAdapter.notifyDataSetChanged();;
				}
			});
		}
	}


	/**
	 * 离线地图管理类，返回事件处理
	 */
	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For type 0, state is passed to getUpdateInfo as a city ID, and the list is reloaded only
		// when that returns an element. Type 6 only logs state as a count of added maps, and every
		// other type is ignored.
		switch (type) {
		case 0:
		{
			MKOLUpdateElement update = offlineMapManager.getUpdateInfo(state);
			if (update != null) {
				refreshUpdateInfo();
			}
		}
		break;
		case 6:
			Log.d("OfflineDemo", String.format("add offlinemap num:%d", state));
			break;
		default:
			break;
		}
	}
	/**
	 * 刷新离线下载数据，并通知列表更新
	 */
	public void refreshUpdateInfo() {
		// A null result is replaced by an empty list so that getCount stays usable.
		updateInfoList = offlineMapManager.getAllUpdateInfo();
		if(updateInfoList == null) updateInfoList = new ArrayList();
		updateInfoMap.clear();
		for (MKOLUpdateElement e : (ArrayList<MKOLUpdateElement>)updateInfoList) {
			updateInfoMap.put(String.valueOf(e.cityID), e);
		}
		localMapAdapter.notifyDataSetChanged();
	}

	/**
	 * Sizes below 1 MiB show whole kilobytes by integer division; larger ones show megabytes to
	 * one decimal. For example, 524288 gives 512K, 3670016 gives 3.5M, and anything under 1024
	 * gives 0K.
	 */
	public String formatSize(int size) {
		return (size < 1024 * 1024) ? (String.format("%dK", size / 1024))
				: (String.format("%.1fM", size / (1024 * 1024.0)));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Destroys the manager created in onCreate before the activity is torn down.
		offlineMapManager.destroy();
		super.onDestroy();
	}
}
