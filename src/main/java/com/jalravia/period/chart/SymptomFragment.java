/*
 * Lists the symptoms recorded from 29 days before the current time up to now in a vertical
 * RecyclerView. onCreateView sets up the list and then loads the data once. Each symptom returned
 * by the note store is wrapped in a map with "type" 0 and "symp" set to the item, and the list of
 * maps goes to a new SympReportAdapter. Any exception while loading is printed, and the list then
 * has no adapter.
 */
package com.jalravia.period.chart;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.period.tracker.pinkpad.calendar.R;
import com.jalravia.period.BaseActivity;
import com.jalravia.period.adapter.SympReportAdapter;
import com.jalravia.period.database.AppSettings;
import com.jalravia.period.fragment.LocaleFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class SymptomFragment extends LocaleFragment {

	private View view;
	private BaseActivity baseActivity;
	private RecyclerView recyclerView;
	public final String title = "report 症状页";
	public SympReportAdapter symptomAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		baseActivity = (BaseActivity) getActivity();
		view = LayoutInflater.from(baseActivity).inflate(R.layout.npc_fragment_symp, null);
		initRecyclerView();
		loadSymptoms();
		return view;
	}

	private void initRecyclerView(){
		recyclerView = (RecyclerView)view.findViewById(R.id.symp_list);
		// 设置垂直listview效果
		LinearLayoutManager manager = new LinearLayoutManager(baseActivity);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setItemAnimator(null);
	}

	private void loadSymptoms() {
		try {

			Calendar cal = Calendar.getInstance();
			final long time = AppSettings.dateUtils.getCurrentTime();
			cal.setTimeInMillis(time);
			// The start of the window is the current time moved back 29 days; the variable named
			// year holds that start in millis.
			cal.add(Calendar.DAY_OF_MONTH, -29);
			long year = cal.getTimeInMillis();

			// The store gets the window's start and end in millis.
			ArrayList<?> sympList = AppSettings.noteStore.loadSymptoms(baseActivity, year, time);

			ArrayList<HashMap<String, Object>> data = new ArrayList<>();
			// Reads indexes 0 to 3 directly, so fewer than four results throw here; the catch
			// below then leaves the list without an adapter.
			for (int i = 0; i < 4; i++) {
				HashMap<String, Object> item = new HashMap<>();
				item.put("type",0);
				item.put("symp", sympList.get(i));
				data.add(item);
			}

			// Entries from index 4 on get the same shape, so the data list keeps the store's order
			// and size.
			for (int i = 4; i < sympList.size(); i++) {
				HashMap<String, Object> item = new HashMap<>();
				item.put("type",0);
				item.put("symp", sympList.get(i));
				data.add(item);
			}
			symptomAdapter = new SympReportAdapter(baseActivity, data);
			recyclerView.setAdapter(symptomAdapter);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
