/*
 * Shows two pager pages, UndoneFragment and CompletedFragment, behind two tab labels, and keeps a
 * warn flag on the home screen in step with the chosen tab. onActivityCreated runs data, instance
 * and widget setup in that order, because the pager adapter reads the page list and the widget
 * step attaches that adapter to the pager. Tab taps and pager swipes both go through setView,
 * which restyles the two labels, moves the pager only on taps, and re-sends the home flag when the
 * first tab becomes current. setHomeWarn broadcasts the flag, and a receiver re-sends it whenever
 * a warn_appraisal broadcast arrives.
 */
package com.elmetec.teacher.activity.assess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AssessFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private View view;
	private TextView tvUndone, tvCompleted;
	private ViewPager vpContent;
	private VPContentAdpter contentAdpter;
	/**
	 * Pager pages in tab order: index 0 is UndoneFragment and index 1 is CompletedFragment; filled
	 * once in initialData and read by the adapter.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Selected tab, starting at 0 so the first tab counts as selected before any tap; both setView
	 * and setHomeWarn read it.
	 */
	private int position;
	private Reciver reciver;
	private ImageView ivWarnApp0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept in a field so initialWidget can find the child widgets after the
		// activity is created.
		view = inflater.inflate(R.layout.appraisal_fragment, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initialData();
		initialInstance();
		initialWidget();
		setHomeWarn();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(context); // 友盟session统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(context); // 友盟session统计
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only becoming visible sends the "assessFragment" broadcast; being hidden sends nothing.
		if (!hidden) {
			Intent intent = new Intent();
			intent.setAction("assessFragment");
			context.sendBroadcast(intent);
		}
	}

	@Override
	protected void delayLoad() {

	}

	@Override
	protected void initialData() {
		super.initialData();
		fragments.add(new UndoneFragment(null));
		fragments.add(new CompletedFragment());
	}

	@Override
	protected void initialInstance() {
		super.initialInstance();

		// The receiver is registered on the host activity, so each warn_appraisal broadcast
		// re-runs setHomeWarn and re-sends the home flag.
		reciver = new Reciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmetec.teacher.reciver.warn_appraisal");
		getActivity().registerReceiver(reciver, filter);

		// Uses the child fragment manager because the pages are fragments nested inside this
		// fragment.
		contentAdpter = new VPContentAdpter(getChildFragmentManager());
	}

	@Override
	protected void initialWidget() {
		super.initialWidget();
		tvUndone = (TextView) view.findViewById(R.id.tvUndone);
		tvUndone.setOnClickListener(this);
		ivWarnApp0 = (ImageView) view.findViewById(R.id.ivWarnApp0);
		tvCompleted = (TextView) view.findViewById(R.id.tvCompleted);
		tvCompleted.setOnClickListener(this);
		vpContent = (ViewPager) view.findViewById(R.id.vpContent);
		vpContent.setAdapter(contentAdpter);
		// Swipes arrive in onPageSelected, which calls setView without moving the pager again.
		vpContent.addOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvUndone:
			setView(0, true);
			break;
		case R.id.tvCompleted:
			setView(1, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setView(position, false);
	}

	private void setView(int position, boolean isClick) {
		// The guard makes a repeat selection a no-op and stops a loop: a tap stores the new
		// position first, so the onPageSelected fired by setCurrentItem finds the same position
		// and returns. Because position starts at 0, tapping the first tab before any change does
		// nothing.
		if(this.position != position){
			this.position = position;
			// Both tabs are reset to the outlined style first, so only the selected one ends up
			// filled with white text.
			tvUndone.setBackgroundResource(R.drawable._86af49_stroke_100r_left);
			tvUndone.setTextColor(ContextCompat.getColor(context, R.color._86af49));
			tvCompleted.setBackgroundResource(R.drawable._86af49_stroke_100r_right);
			tvCompleted.setTextColor(ContextCompat.getColor(context, R.color._86af49));
			if (position == 0) {
				tvUndone.setBackgroundResource(R.drawable._86af49_filling_100r_left);
				tvUndone.setTextColor(getResources().getColor(R.color._ffffff));
			} else {
				tvCompleted.setBackgroundResource(R.drawable._86af49_filling_100r_right);
				tvCompleted.setTextColor(getResources().getColor(R.color._ffffff));
			}
			if (isClick)
				vpContent.setCurrentItem(this.position, true);
			// Only a switch to tab 0 re-sends the home flag from here.
			if(this.position == 0){
				setHomeWarn();
			}
		}
	}

	private class VPContentAdpter extends FragmentPagerAdapter {

		public VPContentAdpter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The position maps straight to the fragments list, so the page count and order follow
			// initialData.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	/**设置主页的提示*/
	private void setHomeWarn() {
		boolean isModule;
		// Tab 0 hides the local warn icon and sends false; any other tab shows it and sends true.
		// For example, on tab 1 the broadcast carries warn_appraisal=true.
		if(position == 0){
			isModule = false;
			ivWarnApp0.setVisibility(View.GONE);
		}
		else{
			isModule = true;
			ivWarnApp0.setVisibility(View.VISIBLE);
		}
		// The home screen gets the flag with type "submitVideo" under the warn_appraisal extra.
		Intent intent = new Intent("com.elmetec.teacher.reciver.warn_home");
		intent.putExtra("type", "submitVideo");
		intent.putExtra("warn_appraisal", isModule);
		getActivity().sendBroadcast(intent);
	}
	
	private class Reciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are ignored; it only re-sends the flag for the current tab.
			setHomeWarn();
		}
	}
}
